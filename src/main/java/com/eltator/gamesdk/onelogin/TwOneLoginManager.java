/*
 * Keeps one process-wide manager that hands out a one-login helper. getHelper falls back to an
 * empty anonymous AbstractOneLoginHelper subclass when no helper is set. init replaces it with an
 * instance of a class loaded by name, so init must run first for callers to get that
 * implementation. A failed load is only printed.
 */
package com.eltator.gamesdk.onelogin;

/**
 * <p>
 * 一键登录管理类
 * </p>
 */
public class TwOneLoginManager {

    private AbstractOneLoginHelper mAbstractOneLoginHelper;
    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * instance to another thread.
     */
    private volatile static TwOneLoginManager sOneLoginManager = null;

    public  static TwOneLoginManager getInstance() {
        if (sOneLoginManager == null) {
            synchronized (TwOneLoginManager.class) {
                if (sOneLoginManager == null) {
                    sOneLoginManager = new TwOneLoginManager();
                }
            }
        }
        return sOneLoginManager;
    }

    public AbstractOneLoginHelper getHelper() {
        if (mAbstractOneLoginHelper == null) {
            mAbstractOneLoginHelper = new AbstractOneLoginHelper() {
            };
        }
        return mAbstractOneLoginHelper;
    }

    public void init() {
        try {
            Class<?> aClass = Class.forName("com.eltator.onelogin.TwOneLoginHelper");
            mAbstractOneLoginHelper = (AbstractOneLoginHelper) aClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
