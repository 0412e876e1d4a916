/*
 * Runs the full SDK start-up once per launch. launch resets and re-initialises SdkState on the
 * caller's thread, then starts a task whose background step runs every init step and whose UI-side
 * step shows the storage warning and runs the caller's onDone. The steps pass data to each other
 * only through SdkState, so their order in runInitSteps is what carries the dependencies.
 */
package com.rentario.moduel.init;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.rentario.api.WHException;
import com.rentario.core.SdkState;
import com.rentario.moduel.sms.SmsCodeManager;
import com.rentario.util.Stopwatch;

import java.util.Objects;

public class InitTask extends BaseInitTask {

    private Runnable onDone;

    public static void launch(final Activity activity, int orientation, Runnable onDone) {
        // Resetting before init keeps values from a previous launch, such as a user list or device
        // number, out of this run.
        SdkState.reset();
        SdkState.init(activity, orientation);
        InitTask task = new InitTask(activity);
        task.setOnDone(onDone);
        task.start();
    }

    private InitTask(Activity activity) {
        super(activity);
    }

    @Override
    public void onPrepare() {
        SmsCodeManager.init();
    }

    @Override
    public Object doInBackground() {
        // The stopwatch is started before the steps and waited on after them, so any delay it adds
        // comes after the init work, not before it.
        Stopwatch stopwatch = new Stopwatch(2000L);
        stopwatch.start();
        runInitSteps();
        stopwatch.waitRemaining();
        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (onDone != null) {
            onDone.run();
        }
    }

    /**
     * Order matters: loadMetaData sets the appId that initDeviceNo reads, and saveMac sets the
     * MAC that activateDevice sends. loadUserList must run before initRuntime reads
     * hasUserList.
     */
    private void runInitSteps() {
        // checkAppId runs first, so a missing WH_RY_AppID throws out of runInitSteps before any
        // other step runs.
        checkAppId();
        loadUserList();
        loadMetaData();
        saveMac();
        initDeviceNo();
        checkHtmlZip();
        initRuntime();
    }

    private void initRuntime() {
        // The activateSdk result is not checked, so onDone runs whether the request succeeded or
        // not.
        InitRequests.activateSdk(SdkState.getInstance().hasUserList());
    }

    private void setOnDone(Runnable onDone) {
        this.onDone = onDone;
    }

    private void checkAppId() {
        String packageName = getActivity().getPackageName();
        try {
            ApplicationInfo appInfo = getActivity().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // A manifest with no meta-data block counts as an empty id instead of causing a
            // NullPointerException.
            String appIdStr = appInfo.metaData == null ? "" : Objects.toString(appInfo.metaData.get("WH_RY_AppID"), "");
            if (TextUtils.isEmpty(appIdStr)) {
                throw new WHException("Should configure AndroidManifest meteData <WH_RY_AppID>");
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
    }
}
