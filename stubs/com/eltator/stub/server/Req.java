package com.eltator.stub.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the stand-in for the SDK's API server (see {@link SdkStubServer}): one decoded API
 * request (its form parameters, the host it was sent to) and the reply helpers every endpoint uses.
 */
final class Req {
    final String api;
    final Map<String, String> params;
    /** "http://<Host header>/", the base the client used, for URLs handed back to it. */
    final String base;
    final String remoteAddress;
    final StubState state;

    Req(String api, Map<String, String> params, String base, String remoteAddress, StubState state) {
        this.api = api;
        this.params = params;
        this.base = base;
        this.remoteAddress = remoteAddress;
        this.state = state;
    }

    String p(String key) {
        String v = params.get(key);
        return v == null ? "" : v;
    }

    boolean has(String key) {
        String v = params.get(key);
        return v != null && !v.trim().isEmpty();
    }

    /** First non-empty value among the given keys. */
    String any(String... keys) {
        for (String k : keys) {
            if (has(k)) {
                return params.get(k).trim();
            }
        }
        return "";
    }

    int intParam(String key, int def) {
        try {
            return Integer.parseInt(p(key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The session named by the request ("sessionid", the common param), or null. */
    StubState.Session session() {
        return state.session(any("sessionid", "session_id"));
    }

    // ---- replies ----

    Map<String, Object> ok(Object data) {
        return ok(data, "");
    }

    Map<String, Object> ok(Object data, String sessionId) {
        Map<String, Object> m = envelope(0, "");
        m.put("session_id", sessionId == null ? "" : sessionId);
        if (data != null) {
            m.put("data", data);
        }
        return m;
    }

    Map<String, Object> err(int code, String message) {
        Map<String, Object> m = envelope(code, message);
        m.put("session_id", "");
        return m;
    }

    private Map<String, Object> envelope(int code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("error_code", code);
        m.put("error_message", message);
        m.put("request_id", p("request_id"));
        return m;
    }

    /** Builds a map from alternating key/value arguments. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return m;
    }
}
