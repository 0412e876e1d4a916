/*
 * Runs LoginApi.registerFast off the UI thread and hands the string it returns to the callback's
 * onSuccess when the task finishes. deliver only calls onSuccess, so a null result reaches
 * onSuccess as well, and nothing here calls onFailure.
 */
package com.rentario.moduel.login;

import com.rentario.base.AsyncTaskBase;
import com.rentario.net.ResponseCallback;
import com.rentario.util.Logger;

public class TokenFetchTask extends AsyncTaskBase<String> {

    private static final String TAG = TokenFetchTask.class.getSimpleName();

    @Override
    public void onPostExecute(String result) {
        deliver(result);
    }

    @Override
    public String doInBackground() {
        return fetchAccount();
    }

    @Override
    public void onPrepare() {

    }

    private ResponseCallback<String> callback;

    public TokenFetchTask(ResponseCallback<String> callback) {
        this.callback = callback;
    }

    public String fetchAccount() {
        Logger.debug(TAG, "doInBackground");
        return LoginApi.registerFast();
    }

    public void deliver(String result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }
}
