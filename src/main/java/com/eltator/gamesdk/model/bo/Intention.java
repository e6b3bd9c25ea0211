package com.eltator.gamesdk.model.bo;

import android.app.Activity;

/**
 * What a lifecycle event is about (a login, a purchase, a game action...), handed to the
 * FrameworkLifecycleObserver methods: a short text (ext, e.g. the pay channel), an object (e.g. the
 * TWPayParams) and the activity it happened in. Built fluently: {@code Intention.of().setExt(..).setObj(..)}.
 */
public class Intention {

    private String ext;
    private Object obj;
    private Activity activity;

    private Intention() {
    }

    public static Intention of() {
        return new Intention();
    }

    public String getExt() {
        return ext;
    }

    public Intention setExt(String ext) {
        this.ext = ext;
        return this;
    }

    public Object getObj() {
        return obj;
    }

    public Intention setObj(Object obj) {
        this.obj = obj;
        return this;
    }

    public Activity getActivity() {
        return activity;
    }

    public Intention setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    @Override
    public String toString() {
        return "Intention{ext=" + ext + ", obj=" + obj + "}";
    }
}
