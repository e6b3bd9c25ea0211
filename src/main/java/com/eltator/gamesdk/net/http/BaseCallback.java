package com.eltator.gamesdk.net.http;

/**
 * Result of one SDK API request. The reply JSON is parsed into {@code clazz} and handed to
 * {@link #onNext(Object)}; a transport, HTTP or parse failure goes to
 * {@link #onError(int, String, String, String)} with the url and the parameter string sent.
 * {@link #requestId} holds the request_id the request carried (set before it is sent).
 */
public abstract class BaseCallback<T> {

    protected final Class<T> clazz;

    /** The request_id common parameter of the request this callback belongs to. */
    public String requestId = "";

    public BaseCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    public Class<T> getBeanClass() {
        return clazz;
    }

    public abstract void onError(int code, String msg, String url, String params);

    public abstract void onNext(T t);
}
