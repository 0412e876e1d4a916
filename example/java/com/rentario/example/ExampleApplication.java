/*
 * Hands the Application to WHSdk.applicationCreate right after the framework's onCreate, before
 * any activity of the app is created.
 */
package com.rentario.example;

import android.app.Application;

import com.rentario.api.WHSdk;

/*示例游戏的 Application: 启动时通知 SDK*/
public class ExampleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        WHSdk.applicationCreate(this);
    }
}
