package launcher;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.eltator.stub.server.SdkStubServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import demo.JSBridge;
import demo.MainActivity;

/**
 * The start command: runs the app under Robolectric (the Android host) against the stand-in SDK server,
 * then reads steps from standard input, one a line:
 * a JSBridge call (`login`, `pay {json}`, `submitExtendData {json}`, ...), `click <view id name>`,
 * `type <view id name> <text>`, `back` or `wait <seconds>`. Time passes for the app with each step (see
 * {@link #settle}); `wait` moves its clock on further. After each step it prints the windows that
 * show with their visible texts, and new toasts; the engine stand-in prints what the game receives.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private int toasts;

    @Test
    public void run() throws Exception {
        SdkStubServer.start();
        try {
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            settle(Duration.ofSeconds(1));
            print(activity, "start");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                try {
                    step(line);
                } catch (Exception e) {
                    System.out.println("! " + line + ": " + e);
                }
                print(activity, line);
            }
        } finally {
            SdkStubServer.stop();
        }
    }

    /** Runs one step, as the start command reads it, then lets the app settle. Tests drive the app the same way. */
    public static void step(String line) throws Exception {
        String[] parts = line.split(" ", 2);
        String command = parts[0];
        String arg = parts.length > 1 ? parts[1] : null;
        switch (command) {
            case "click":
                shown(arg).performClick();
                break;
            case "type": {
                String[] idText = arg.split(" ", 2);
                ((TextView) shown(idText[0])).setText(idText.length > 1 ? idText[1] : "");
                break;
            }
            case "back": {
                View top = null;
                for (View window : windows()) {
                    // Keys go to the topmost window that can take focus, as on a device.
                    if (window.isShown() && (((WindowManager.LayoutParams) window.getLayoutParams()).flags
                            & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                        top = window;
                    }
                }
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            }
            case "wait":
                ShadowLooper.idleMainLooper((long) (Double.parseDouble(arg) * 1000), java.util.concurrent.TimeUnit.MILLISECONDS);
                break;
            default:
                callBridge(command, arg);
        }
        settle(Duration.ofMillis(500));
    }

    /** Calls the JSBridge method of that name, converting the one argument to its parameter type. */
    private static void callBridge(String name, String arg) throws Exception {
        for (Method method : JSBridge.class.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != (arg == null ? 0 : 1)) {
                continue;
            }
            Object result;
            if (arg == null) {
                result = method.invoke(null);
            } else {
                Class<?> type = method.getParameterTypes()[0];
                Object value = type == String.class ? arg
                        : type == double.class ? Double.parseDouble(arg)
                        : type == boolean.class ? Boolean.parseBoolean(arg)
                        : type == int.class ? Integer.parseInt(arg)
                        : new JSONArray(arg);
                result = method.invoke(null, value);
            }
            if (method.getReturnType() != void.class) {
                System.out.println("< " + name + " returned " + result);
            }
            return;
        }
        throw new IllegalArgumentException("no such step");
    }

    /**
     * Lets the main looper and the SDK's worker threads run until the given time has passed; the looper's
     * clock moves on with the time each pass sleeps, as the app's clock does on a device.
     */
    public static void settle(Duration time) throws InterruptedException {
        for (long passed = 0; passed < time.toMillis(); passed += 20) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper();
    }

    private static List<View> windows() {
        return new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
    }

    /** Waits (10 s at most) for the view a user's step acts on, as a user waits for it to show. */
    private static View shown(String idName) throws InterruptedException {
        for (int i = 0; ; i++) {
            try {
                return find(idName);
            } catch (IllegalArgumentException e) {
                if (i == 50) {
                    throw e;
                }
            }
            settle(Duration.ofMillis(200));
        }
    }

    /** The shown view with that id name, searched from the topmost window down. */
    public static View find(String idName) {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = id == 0 ? null : windows.get(i).findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        throw new IllegalArgumentException("no shown view " + idName);
    }

    private void print(Activity activity, String step) {
        System.out.println("== after " + step);
        List<String> fragments = new ArrayList<>();
        collectFragments(activity.getFragmentManager(), fragments);
        System.out.println("  fragments: " + fragments + (activity.isFinishing() ? " (activity finishing)" : ""));
        for (View window : windows()) {
            if (!window.isShown()) {
                continue;
            }
            int type = ((WindowManager.LayoutParams) window.getLayoutParams()).type;
            StringBuilder texts = new StringBuilder();
            collectTexts(window, texts);
            System.out.println("  [" + (type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? "activity"
                    : type == WindowManager.LayoutParams.TYPE_APPLICATION ? "dialog" : "popup") + "] " + texts);
        }
        int count = ShadowToast.shownToastCount();
        if (count > toasts) {
            StringBuilder text = new StringBuilder();
            if (ShadowToast.getTextOfLatestToast() == null) {
                collectTexts(ShadowToast.getLatestToast().getView(), text);
            } else {
                text.append(ShadowToast.getTextOfLatestToast());
            }
            System.out.println("  toast: " + text);
            toasts = count;
        }
        android.content.Intent started;
        while ((started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("  started: " + started + " " + started.getExtras());
        }
    }

    /** The visible texts of every shown window, as the start command prints them. */
    public static String screen() {
        StringBuilder texts = new StringBuilder();
        for (View window : windows()) {
            collectTexts(window, texts);
        }
        return texts.toString();
    }

    private static void collectFragments(FragmentManager manager, List<String> out) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment.isAdded()) {
                out.add(fragment.getClass().getSimpleName());
                collectFragments(fragment.getChildFragmentManager(), out);
            }
        }
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String idName = view.getId() > 0 ? idName(view) : "";
            out.append(idName).append('"').append(((TextView) view).getText()).append("\" ");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId()) + "=";
        } catch (Exception e) {
            return "";
        }
    }
}
