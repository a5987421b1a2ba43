/*
 * Tracks whether the app is in the foreground by counting started activities, keyed by class name,
 * through lifecycle callbacks registered on the application. The shared single instance holds the
 * count and state, while the inner tracker updates them and calls the enter methods, which log,
 * set the state and notify the ad manager.
 */
package ad.feed;

import ad.feed.log.AdLogger;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class ForegroundTracker {

    /** 应用前后台状态 */
    public enum ForegroundState {
        /** 后台 */
        BACKGROUND,
        /** 前台 */
        FOREGROUND,
    }

    /** 单例持有者 */
    private static class InstanceHolder {
        private static final ForegroundTracker INSTANCE = new ForegroundTracker();
    }

    public static ForegroundTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /** 应用前后台状态（默认在后台） */
    private ForegroundState state = ForegroundState.BACKGROUND;


    private ForegroundTracker() { }

    /** 统计处于 started 状态的 activity 数量 */
    private int startedActivityCount = 1;

    /** 监控应用生命周期的入口 */
    private ActivityTracker activityTracker;

    /** 监控 activity 的 started 状态 */
    public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

        /**
         * Holds local class names of started activities, so two instances of one activity class
         * share one entry and count once.
         */
        private List<String> startedActivityNames = new ArrayList<String>();

        public ActivityTracker() {
            seedFromCurrentActivity();
        }

        /**
         * Treats the current activity as already started and marks the app as foreground, so that
         * activity's later stop balances the count.
         */
        private void seedFromCurrentActivity() {
            startedActivityCount = 1;
            startedActivityNames.clear();
            Activity current = AdManager.getInstance().getCurrentActivity();
            if (current != null) {
                startedActivityNames.add(current.getLocalClassName());
                onEnterForeground();
            }
        }
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }
        @Override
        public void onActivityStarted(Activity activity) {
            if (!startedActivityNames.contains(activity.getLocalClassName())) {
                startedActivityNames.add(activity.getLocalClassName());
                startedActivityCount++;
                // 非前台 转 前台
                if (startedActivityCount == 1 && !isForeground()) {
                    onEnterForeground();
                }
            }
        }
        @Override
        public void onActivityResumed(Activity activity) {
        }
        @Override
        public void onActivityPaused(Activity activity) {
        }
        @Override
        public void onActivityStopped(Activity activity) {
            if (!startedActivityNames.contains(activity.getLocalClassName()))
                return;
            // 计数不小于 0
            startedActivityCount--;
            // Clamping at zero keeps an extra stop from pushing the count negative and blocking
            // the later return to 1.
            if (startedActivityCount < 0) {
                startedActivityCount = 0;
            }
            if (startedActivityCount == 0 && isForeground()) {
                onEnterBackground();
            }
            // Removing the name lets a later start of the same class count again.
            startedActivityNames.remove(activity.getLocalClassName());
        }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /** 注册应用生命周期回调接口 */
    public void register() {
        // Without a current activity no callbacks are registered, and the state stays background.
        if (AdManager.getInstance().getCurrentActivity() != null) {
            activityTracker = new ActivityTracker();
            AdManager.getInstance().getCurrentActivity().getApplication().registerActivityLifecycleCallbacks(activityTracker);
        }
    }

    /** 是否处于前台 */
    public boolean isForeground() {
        // Relies on enum order: FOREGROUND has ordinal 1, which is above BACKGROUND's 0.
        return state.ordinal() > ForegroundState.BACKGROUND.ordinal();
    }

    /** 进入前台 */
    public void onEnterForeground() {
        AdLogger.logEnterForeground();
        state = ForegroundState.FOREGROUND;
        AdManager.getInstance().onAppForeground();
    }

    /** 进入后台 */
    public void onEnterBackground() {
        AdLogger.logEnterBackground();
        state = ForegroundState.BACKGROUND;
        AdManager.getInstance().onAppBackground();
    }
}
