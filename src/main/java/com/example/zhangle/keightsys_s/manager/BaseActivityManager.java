package com.example.zhangle.keightsys_s.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities so that all of them can be finished at once (logout, exit).
 */
public class BaseActivityManager {

    private static BaseActivityManager instance;

    private List<Activity> activities = new ArrayList<>();

    public static BaseActivityManager getInstance() {
        if (instance == null) {
            instance = new BaseActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishAllActivity() {
        // 复制一份再遍历：finish 之后 onDestroy 会调用 removeActivity
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
