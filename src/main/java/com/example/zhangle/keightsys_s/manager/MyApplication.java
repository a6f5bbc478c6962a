/*
 * Sets up the CatchThreable singleton with the application context when the process starts, before
 * any activity runs.
 */
package com.example.zhangle.keightsys_s.manager;

import android.app.Application;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        //初始化捕获对象
        CatchThreable catchThreable = CatchThreable.getInstance();
        catchThreable.init(this.getApplicationContext());

    }
}
