package com.eltator.testing;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records the calls made on a callback interface, and waits for them while the main looper runs. */
public final class Calls {

    /** One recorded call: the method's name and its arguments. */
    public static final class Call {
        public final String method;
        public final Object[] args;

        Call(String method, Object[] args) {
            this.method = method;
            this.args = args == null ? new Object[0] : args;
        }

        @SuppressWarnings("unchecked")
        public <T> T arg(int index) {
            return (T) args[index];
        }
    }

    private final List<Call> calls = new CopyOnWriteArrayList<>();

    @SuppressWarnings("unchecked")
    public <T> T of(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : System.identityHashCode(proxy);
            }
            calls.add(new Call(method.getName(), args));
            return null;
        });
    }

    /** Idles the main looper until the next call arrives (10 s at most) and returns it. */
    public Call next() throws InterruptedException {
        return await(this, 10_000);
    }

    private static Call await(Calls c, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (c.calls.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        if (c.calls.isEmpty()) {
            throw new AssertionError("no callback within " + millis + " ms");
        }
        return c.calls.remove(0);
    }

    /** Idles the main looper and the SDK's workers for the given time. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }
}
