/*
 * Drives WHSdk the way a game would. onCreate starts init, init's Runnable starts login, and a
 * successful login chains into enterGame. Activity results, back presses, orientation changes,
 * resume and pause are all forwarded to the SDK. Each callback appends a line to events and logs
 * it, so the list keeps the order in which callbacks arrived. An exit from login, enterGame or the
 * back action finishes the activity.
 */
package com.rentario.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.rentario.api.EnterGameCallBack;
import com.rentario.api.LoginCallBack;
import com.rentario.api.WHSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * 示例游戏: 像游戏一样调用 WHSdk, 并记录各回调收到的内容
 */
public class ExampleActivity extends Activity {

    /*各回调收到的内容, 依次记录*/
    public final List<String> events = new ArrayList<>();

    /**
     * A successful login immediately requests enterGame with fixed example role and area
     * arguments, so enterGame is reached only after login succeeds.
     */
    private final LoginCallBack loginCallBack = new LoginCallBack() {
        @Override
        public void exit() {
            record("login exit");
            finish();
        }

        @Override
        public void success(String userName, String userId, String token) {
            record("login success: " + userName + ", userId " + userId + ", token " + token);
            WHSdk.enterGame(ExampleActivity.this, "1001", "勇士", "1", "一区", 1, enterGameCallBack);
        }

        @Override
        public void failed(String msg) {
            record("login failed: " + msg);
        }
    };

    /**
     * Receives the result of the enterGame call made in loginCallBack.success.
     */
    private final EnterGameCallBack enterGameCallBack = new EnterGameCallBack() {
        @Override
        public void success() {
            record("enterGame success");
        }

        @Override
        public void exit() {
            record("enterGame exit");
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Login is requested from inside the init Runnable, so it starts only after init reports
        // finished, and "init finished" is always recorded before it.
        WHSdk.init(this, WHSdk.LANDSCAPE, new Runnable() {
            @Override
            public void run() {
                record("init finished");
                WHSdk.login(ExampleActivity.this, loginCallBack, false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is handed to the SDK, whatever its requestCode.
        WHSdk.handleCHPayStatus(this, data, resultCode, 0);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the activity closes only if the SDK runs this
        // action.
        WHSdk.handleBackAction(this, () -> {
            record("exit");
            finish();
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WHSdk.orientationChanged(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WHSdk.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WHSdk.onPause(this);
    }

    /**
     * Writes to the list and to the log in one step, so both show the same order.
     */
    private void record(String event) {
        events.add(event);
        Log.i("ExampleGame", event);
    }
}
