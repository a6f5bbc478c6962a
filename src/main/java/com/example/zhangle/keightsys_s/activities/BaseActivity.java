/*
 * Common base for the app's screens. It registers each instance with BaseActivityManager on create
 * and removes it on destroy, which lets removeALL finish the whole stack. It also holds the shared
 * key strings for intent extras and stored values, and it swallows a touch-down that arrives
 * within 300 ms of the previous one.
 */
package com.example.zhangle.keightsys_s.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.Window;

import com.example.zhangle.keightsys_s.manager.BaseActivityManager;

public class BaseActivity extends FragmentActivity {

    /**
     * Key names that subclasses use for intent extras and stored values; each field's value equals
     * its name.
     */
    public String AccountType = "AccountType";
    public String token = "token";
    public String Account = "Account";
    public String PSW = "PSW";
    public String LoginType = "LoginType";
    public String News = "News";
    public String Notice = "Notice";
    public String Analyze = "Analyze";
    public String UserInfo = "UserInfo";
    public int requestCode = 0;
    public int resultCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every instance is tracked from here until onDestroy removes it.
        BaseActivityManager.getInstance().addActivity(this);
        // A window feature must be requested before content is set, so subclasses must set their
        // layout after this call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, and returning true consumes the event so no child view
        // receives it.
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            if(isFastDoubleClick()){
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    long lastClickTime;
    /**
     * lastClickTime is updated on every call, blocked or not: touches at 1000, 1250 and 1500 ms
     * give gaps of 250 and 250, so both later touches are blocked. The first touch is compared
     * with 0 and passes.
     */
    public boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        lastClickTime = time;
        if ( timeD <= 300 ) {
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseActivityManager.getInstance().removeActivity(this);
    }

    public void removeALL(){
        BaseActivityManager.getInstance().finishAllActivity();
    }
}
