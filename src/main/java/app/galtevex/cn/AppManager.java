/*
 * Keeps one process-wide stack of live screens: each pushes itself when created and drops out when
 * destroyed, and AppExit pops and finishes them newest first.
 */
package app.galtevex.cn;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import java.util.Stack;

/** The stack of open screens; AppExit finishes them all and ends the app. */
public class AppManager {
    private static final AppManager INSTANCE = new AppManager();
    private final Stack<Activity> activityStack = new Stack<>();

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public void AppExit(Context context) {
        while (!activityStack.isEmpty()) {
            activityStack.pop().finish();
        }
        // This runs only once the stack is empty, so every tracked screen has been asked to finish
        // before the process ends.
        Process.killProcess(Process.myPid());
    }
}
