/*
 * Repeats the init steps after an account switch, behind a loading dialog that onPrepare shows and
 * onPostExecute dismisses before the caller's callback runs. Unlike InitTask, it neither checks
 * WH_RY_AppID nor sends the SDK activation request. It also calls SdkState.initialize instead of
 * reset and init.
 */
package com.rentario.moduel.init;

import android.app.Activity;

import com.rentario.api.SwitchAccountCallBack;
import com.rentario.core.SdkState;
import com.rentario.ui.widget.LoadingDialog;

public class SwitchAccountTask extends BaseInitTask {

    private SwitchAccountCallBack callBack;

    public static void launch(Activity activity, SwitchAccountCallBack callBack) {
        SdkState.initialize(activity);
        SwitchAccountTask task = new SwitchAccountTask(activity);
        task.setCallBack(callBack);
        task.start();
    }

    private SwitchAccountTask(Activity activity) {
        super(activity);
    }

    @Override
    public void onPrepare() {
        LoadingDialog.show(getActivity());
    }

    @Override
    public Object doInBackground() {
        loadUserList();
        loadMetaData();
        saveMac();
        initDeviceNo();
        checkHtmlZip();
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        LoadingDialog.dismiss();
        if (callBack != null) {
            callBack.finish();
        }
    }

    public void setCallBack(SwitchAccountCallBack callBack) {
        this.callBack = callBack;
    }
}
