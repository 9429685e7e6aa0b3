package com.obvalia.base.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Static registry of live activities. The base activities add themselves in onCreate and remove
 * themselves one by one in onDestroy.
 */
public class ActivityController {

    public static List<Activity> isActivityList = new ArrayList<>();

    /**
     * @Title: addActivity
     * @Description: 将activity加入到队列中
     * @param activity to be add
     * @return void
     */
    public static void addActivity(Activity activity) {
        // Skips duplicates, so a single remove in finishSingleActivity clears the entry.
        if (!isActivityList.contains(activity)) {
            isActivityList.add(activity);
        }
    }

    /**
     * @Title: finishAll
     * @Description: finish 所有activity
     */
    public static void finishAll() {
        // Loops over a copy so removals from isActivityList during the loop do not disturb
        // iteration. Entries are not removed here; each leaves when its onDestroy runs.
        List<Activity> copy = new ArrayList<>();
        copy.addAll(isActivityList);
        for (Activity cop : copy) {
            if (!cop.isFinishing()) {
                cop.finish();
            }
        }
    }

    /**
     * @Title: finishAllWithoutClass
     * @Description: finish 除了传入类以外的所有 Activities
     * @param cls
     */
    public static void finishAllWithoutClass(Class<?> cls) {
        List<Activity> copy = new ArrayList<>();
        copy.addAll(isActivityList);
        for (Activity cop : copy) {
            // Compares the exact runtime class, so subclasses of cls are finished too.
            if (!cop.getClass().equals(cls) && !cop.isFinishing()){
                cop.finish();
            }
        }
    }

    /**
     * @Title: finishAllWithoutClass
     * @Description: finish 除了传入 activity 以外的所有 Activities
     * @param activity
     */
    public static void finishAllWithoutClass(Activity activity) {
        List<Activity> copy = new ArrayList<>();
        copy.addAll(isActivityList);
        for (Activity cop : copy) {
            if (!cop.equals(activity) && !cop.isFinishing()){
                cop.finish();
            }
        }
    }

    /**
     * @Title: finishSingleActivity
     * @Description: finish 传入的 Activity
     * @param activity
     */
    public static void finishSingleActivity(Activity activity) {
        if (activity != null) {
            if (isActivityList.contains(activity)) {
                isActivityList.remove(activity);
            }
            activity.finish();
        }
    }

    /**
     * @Title: finishSingleActivityByClass
     * @Description: finish 指定类
     * @param cls
     * @return void
     */
    public static void finishSingleActivityByClass(Class<?> cls) {
        Activity tempActivity = null;
        // If several activities match, the last one in the list wins. With no match, null is
        // passed on and nothing happens.
        for (Activity activity : isActivityList) {
            if (activity.getClass().equals(cls)) {
                tempActivity = activity;
            }
        }

        finishSingleActivity(tempActivity);
    }

    /**
     * @Title: getFirstActivity
     * @Description: 获取最后一个进入栈的 Activity
     * @return
     * @throws Exception
     */
    public static Activity getFirstActivity() throws Exception{
        // Returns the most recently added entry. Throws IndexOutOfBoundsException when the list is
        // empty.
        return isActivityList.get(isActivityList.size() - 1);
    }
}
