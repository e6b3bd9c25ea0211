/*
 * Stand-in for the "Boom" event timing tracker (com.hardy.boom), an outside library the SDK uses
 * to time flows such as ordering and paying. This replacement keeps the same calls: an event is
 * started by its first put (or startEvent), collects key/value records, and is finished by
 * endEvent with its outcome; each finished event is logged with its duration and kept in memory.
 */
package com.hardy.boom;

import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Boom {

    private static final String TAG = "Boom";
    private static final int MAX_FINISHED = 100;

    /** One timed event. */
    public static final class Event {
        public final String name;
        public final long startTime;
        public final Map<String, String> records = new LinkedHashMap<>();
        public long duration = -1;
        public boolean success;
        public String message = "";

        Event(String name, long startTime) {
            this.name = name;
            this.startTime = startTime;
        }

        @Override
        public String toString() {
            return "Event{" + name + ", success=" + success + ", duration=" + duration + "ms, message='" + message
                    + "', records=" + records + "}";
        }
    }

    private static final Map<String, Event> RUNNING = new HashMap<>();
    private static final List<Event> FINISHED = new ArrayList<>();

    private Boom() {
    }

    /** Starts (or restarts) timing an event. */
    public static synchronized void startEvent(String event) {
        RUNNING.put(event, new Event(event, SystemClock.elapsedRealtime()));
    }

    /** Adds a record to an event, starting it if it is not running. */
    public static synchronized void put(String event, String key, String value) {
        Event e = RUNNING.get(event);
        if (e == null) {
            e = new Event(event, SystemClock.elapsedRealtime());
            RUNNING.put(event, e);
        }
        e.records.put(key, value);
        Log.d(TAG, event + " put " + key + " = " + value);
    }

    /** Ends an event as a success. */
    public static void endEvent(String event) {
        endEvent(event, true, "");
    }

    public static void endEvent(String event, boolean success) {
        endEvent(event, success, "");
    }

    /** Ends an event with its outcome; an event that was never started gets duration 0. */
    public static synchronized void endEvent(String event, boolean success, String message) {
        long now = SystemClock.elapsedRealtime();
        Event e = RUNNING.remove(event);
        if (e == null) {
            e = new Event(event, now);
        }
        e.duration = now - e.startTime;
        e.success = success;
        e.message = message == null ? "" : message;
        FINISHED.add(e);
        if (FINISHED.size() > MAX_FINISHED) {
            FINISHED.remove(0);
        }
        Log.i(TAG, "end " + e);
    }

    /** Finished events, oldest first (at most the last 100). */
    public static synchronized List<Event> getFinishedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(FINISHED));
    }
}
