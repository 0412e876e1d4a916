/*
 * Shared start-up steps for the SDK's background tasks, each of which writes its result into the
 * SdkState singleton rather than returning it. Subclasses call the protected steps from
 * doInBackground in an order of their own: loadMetaData stores the appId that initDeviceNo then
 * reads, and saveMac stores the MAC that the device activation request sends. checkHtmlZip leaves
 * a code in checkResult, which onPostExecute reads on the UI side to decide whether to warn about
 * storage. Errors from the manifest and asset reads are logged inside loadMetaData rather than
 * thrown to the subclass.
 */
package com.rentario.moduel.init;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.rentario.api.WHException;
import com.rentario.base.AsyncTaskBase;
import com.rentario.core.HtmlPackage;
import com.rentario.core.SdkState;
import com.rentario.core.UserDatabase;
import com.rentario.moduel.login.LoginAccount;
import com.rentario.ui.widget.ToastUtils;
import com.rentario.util.AccountUtils;
import com.rentario.util.DeviceNoStore;
import com.rentario.util.Logger;
import com.rentario.util.UserInfoParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Objects;

public abstract class BaseInitTask extends AsyncTaskBase<Object> {

    private static final String TAG = BaseInitTask.class.getSimpleName();

    /**
     * Set only by checkHtmlZip from unzipHtml. It stays 0 when no copy was needed, so the storage
     * warning appears only after an unzip that returned 1.
     */
    private int checkResult;

    private Activity activity;

    public BaseInitTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onPostExecute(Object object) {
        // Skips the toast once the activity is finishing, since the toast uses the activity as its
        // context.
        if (!activity.isFinishing() && checkResult == 1) {
            ToastUtils.showToast(getContext(), "当前存储空间不足,可能引起运行不正常");
        }
    }

    protected Context getContext() {
        return activity;
    }

    protected Activity getActivity() {
        return activity;
    }

    protected void loadUserList() {
        List<LoginAccount> accounts = UserDatabase.getUserList(getContext());
        SdkState.getInstance().setUserList(accounts);
    }

    protected void loadMetaData() {
        String packageName = getContext().getPackageName();
        // readMetaData runs first; if it throws, readSourceInfo is skipped and this run stores
        // neither appId nor appKey.
        try {
            readMetaData(getContext(), packageName);
            readSourceInfo(getContext());
        } catch (Exception e) {
            Logger.error(TAG, "loadDataFromResource:" + e.getMessage() + "," + e.toString());
        }
    }


    protected void saveMac() {
        String mac = resolveMac();
        // An empty result leaves any MAC already held in SdkState unchanged.
        if (!TextUtils.isEmpty(mac)) {
            SdkState.getInstance().setMac(mac);
        }
    }

    /**
     * Tries four sources in order, and the first non-empty one wins. Returns null when all are
     * empty; saveMac then leaves the MAC unchanged.
     */
    private String resolveMac() {
        String mac = AccountUtils.getMac(activity);
        if (TextUtils.isEmpty(mac)) {
            mac = AccountUtils.getMacFromStorage();
            if (TextUtils.isEmpty(mac)) {
                mac = AccountUtils.getMacFromFile();
                if (TextUtils.isEmpty(mac)) {
                    mac = AccountUtils.getMacFromSystem();
                    if (TextUtils.isEmpty(mac)) {
                        return null;
                    }
                }
            }
        }
        return mac;
    }

    /**
     * Device numbers are kept per appId and reused once stored. A new one is saved only after
     * activateDevice succeeds. The value ends up in SdkState as the device number.
     */
    protected void initDeviceNo() {
        int appId = SdkState.getInstance().getAppId();
        String deviceNo = DeviceNoStore.load(getContext(), appId);
        if (TextUtils.isEmpty(deviceNo)) {
            deviceNo = AccountUtils.createDeviceNo(getContext());
            saveDeviceNo(deviceNo, appId);
        }
        SdkState.getInstance().setDeviceNo(deviceNo);
        Logger.debug(TAG, "deviceNo:" + deviceNo);
    }

    protected void checkHtmlZip() {

        HtmlPackage htmlPackage = new HtmlPackage(getContext());
        if (htmlPackage.needsCopy()) {
            Logger.debug(TAG, "needCopyHtmlZip");
            checkResult = htmlPackage.unzipHtml();
        } else {
            Logger.debug(TAG, "no needCopyHtmlZip");
        }
    }

    private void saveDeviceNo(String deviceNo, int appId) {
        boolean success = InitRequests.activateDevice(deviceNo);
        if (success) {
            DeviceNoStore.save(getContext(), deviceNo, appId);
        }
    }

    private void readMetaData(Context context, String packageName) throws PackageManager.NameNotFoundException {
        ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        // The meta-data value goes through String.valueOf, so a manifest integer 1234 becomes
        // "1234" and then 1234; a missing key gives "null", which makes Integer.valueOf throw.
        int appId = Integer.valueOf(String.valueOf(applicationInfo.metaData.get("WH_AppID")));
        String appKey = Objects.toString(applicationInfo.metaData.get("WH_AppKey"), "");
        // A zero appId or an empty appKey fails here, before anything is written to SdkState, so
        // the two values are only ever stored as a pair.
        if (appId == 0 || TextUtils.isEmpty(appKey)) {
            throw new WHException("Should configure AndroidManifest meteData <WH_AppID> and <WH_AppKey>");
        }
        SdkState.getInstance().setAppKey(appKey);
        SdkState.getInstance().setAppId(appId);
        Log.d(TAG, "read MeteData,WH_AppID:" + appId + ",WH_AppKey:***");
    }

    private void readSourceInfo(Context context) {
        InputStream is = null;
        try {
            is = context.getAssets().open("WHSDK/SourceInfo.xml");
            SourceInfo sourceInfo = UserInfoParser.parseUserInfo(is);
            // Stored even when the parser returns null, which replaces any earlier source info.
            SdkState.getInstance().setSourceInfo(sourceInfo);
            if (sourceInfo != null) {
                Logger.debug(TAG, "read SourceInfo.xml,UserId:" + sourceInfo.userId + ", SourceId:" + sourceInfo.sourceId + ", Version:" + sourceInfo.version);
            }
        } catch (IOException e) {
            // Any IOException, from opening or from parsing, becomes the unchecked WHException,
            // which loadMetaData then catches and logs.
            throw new WHException("Should put resource file(WHSDK/SourceInfo.xml) in asset directory, and check the content!!!");
        } finally {
            if (is != null) {
                // A failure while closing is ignored, because by then the data has been parsed or
                // the read has already failed.
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

}
