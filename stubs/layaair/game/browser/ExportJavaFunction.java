/*
 * Stand-in for the LayaAir native runtime's layaair.game.browser.ExportJavaFunction, through which
 * Java hands results to the game's JavaScript. There is no script engine here: each call is recorded
 * (readable by a test or a launcher through getCalls) and printed to System.out.
 */
package layaair.game.browser;

import java.util.ArrayList;
import java.util.List;

public class ExportJavaFunction {

    /** One callback the game would have received. */
    public static final class Call {
        public final String className;
        public final String type;
        public final Object data;

        Call(String className, String type, Object data) {
            this.className = className;
            this.type = type;
            this.data = data;
        }

        @Override
        public String toString() {
            return type + " " + data;
        }
    }

    private static final List<Call> sCalls = new ArrayList<>();

    public static void CallBackToJS(Class<?> cls, String type, Object data) {
        Call call = new Call(cls == null ? "" : cls.getName(), type, data);
        synchronized (sCalls) {
            sCalls.add(call);
        }
        System.out.println("CallBackToJS " + call.className + " " + type + " " + data);
    }

    /** A copy of every callback recorded so far, oldest first. */
    public static List<Call> getCalls() {
        synchronized (sCalls) {
            return new ArrayList<>(sCalls);
        }
    }

    public static void clearCalls() {
        synchronized (sCalls) {
            sCalls.clear();
        }
    }
}
