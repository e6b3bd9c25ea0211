/*
 * Reaches an optional safeverify library and optional game engines only through reflection, so the
 * SDK builds and runs whether or not they are bundled. Every method catches its own failures: a
 * missing class or method yields null, nothing, or a skipped step. The MAC address lookup caches a
 * non-empty result in a static field shared by all callers. The two resume helpers act only after
 * a class-presence probe succeeds.
 */
package com.eltator.gamesdk.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.json.JSONObject;

public final class SafeLibUtil {

    /**
     * Cached result of getMacAddress. It stays null or empty until a lookup returns a non-empty
     * string, so a failed lookup is retried on the next call.
     */
    private static String MAC_ADDRESS;

    /**
     * Invokes the static SafeManager.env(Context) and returns its JSONObject. If the class, the
     * method or the call fails, it prints the stack trace and returns null.
     */
    public static JSONObject env(Context context) {
        try {
            Class<?> manager = Class.forName("org.hardy.safeverify.SafeManager");
            Method method = manager.getDeclaredMethod("env", Context.class);
            method.setAccessible(true);
            return (JSONObject) method.invoke(null, context);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a dynamic proxy that implements SafeManager$CallBack, so the caller receives
     * callbacks through its own InvocationHandler without compiling against that interface. The
     * given classLoader must be able to see the CallBack class, and failures are silently ignored.
     */
    public static void env(Context context, final InvocationHandler handler, ClassLoader classLoader) {
        try {
            Class<?> manager = Class.forName("org.hardy.safeverify.SafeManager");
            Class<?> callback = Class.forName("org.hardy.safeverify.SafeManager$CallBack");

            Method method = manager.getMethod("env", Context.class, callback);
            method.invoke(null, context, Proxy.newProxyInstance(
                    classLoader,
                    new Class<?>[]{callback},
                    handler
            ));
        } catch (Exception e) {
        }
    }

    public static String getMacAddress(Context context) {

        try {
            if (TextUtils.isEmpty(MAC_ADDRESS)) {

                Class<?> manager = Class.forName("org.hardy.safeverify.device.macaddress.MacAddressUtils");
                Method method = manager.getDeclaredMethod("getMacAddress", Context.class);
                MAC_ADDRESS = (String) method.invoke(null, context);
            }
        } catch (Exception e) {
        }
        return MAC_ADDRESS;
    }

    /**
     * Sends a window-focus-gained event only when the Cocos2dx activity class is on the classpath.
     * If it is absent, Class.forName throws and nothing happens.
     */
    public static void resumeCocos2dx(Activity activity) {
        try {
            // only proceeds when the Cocos2dx engine is present
            Class.forName("org.cocos2dx.lib.Cocos2dxActivity");

            if (activity != null) {
                if (!activity.hasWindowFocus()) {
                    activity.onWindowFocusChanged(true);
                }
            }
        } catch (Exception e) {
        }
    }

    @Deprecated
    public static void resumeUnityPlayer(Activity activity) {

        if (activity != null) {

            try {

                // only proceeds when the Unity player is present
                Class.forName("com.unity3d.player.UnityPlayerActivity");

                // Walks up the activity's class hierarchy until a class declaring mUnityPlayer is
                // found, stopping at Object, because the field may sit on a superclass.
                Class<? extends Activity> currentActivity = activity.getClass();

                Field field = null;
                do {

                    if ((Class<?>) currentActivity == Object.class)
                        break;

                    try {
                        field = currentActivity.getDeclaredField("mUnityPlayer");
                        break;
                    } catch (Exception e) {
                        currentActivity = (Class<? extends Activity>) currentActivity.getSuperclass();
                    }
                } while (true);

                if (field != null) {
                    field.setAccessible(true);
                    Object obj = field.get(activity);

                    // Calls the player's public resume() and then reports focus gained. A null
                    // field value throws here, and the exception is caught.
                    Method resume = obj.getClass().getMethod("resume");

                    resume.invoke(obj);

                    activity.onWindowFocusChanged(true);
                }

            } catch (Exception e) {
            }
        }
    }

}
