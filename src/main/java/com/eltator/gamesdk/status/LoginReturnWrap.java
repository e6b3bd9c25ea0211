/*
 * Caches the login response in memory and persists it as JSON in shared preferences under
 * "global_session". getInfoBean loads it lazily under a private lock, and the field getters read
 * through it. setInfoBean saves a new bean and then notifies the registered listeners, or clears
 * storage and cache on null.
 */
package com.eltator.gamesdk.status;

import android.content.Context;
import android.text.TextUtils;

import com.eltator.gamesdk.net.model.LoginInfoBean;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 提供login方法返回的数据封装类
 * 提供刷新前端信息的功能
 */
public class LoginReturnWrap {

    /**
     * Keyed by the listener's class name, so at most one listener per class is kept.
     */
    private ConcurrentHashMap<String, ILoginReturnUpdateListener> listenerMap = new ConcurrentHashMap<String, ILoginReturnUpdateListener>();
    private List<ILoginReturnUpdateListener> listeners = new ArrayList<>();
    public LoginInfoBean infoBean = null;

    /**
     * Guards the lazy load in getInfoBean and the save-and-notify step in setInfoBean, so they do
     * not interleave.
     */
    private final Object lock = new Object();

    /**
     * 添加监听，同一类只保留一个。
     */
    public void addOnUpdateListener(ILoginReturnUpdateListener listener) {
        // Remove then put means a newer instance of the same class replaces the older one.
        if (listenerMap.containsKey(listener.getClass().getName())) {
            listenerMap.remove(listener.getClass().getName());
        }
        listenerMap.put(listener.getClass().getName(), listener);
    }

    public int getAge() {

        // Requires the bean's data object to be present; only getUid and getUname check it for
        // null.
        return getInfoBean().getData().getAge();
    }

    public int getBindPhone() {

        return getInfoBean().getData().getBindPhone();
    }

    public int getCancel_reset_login() {

        return getInfoBean().getData().getCancelResetLogin();
    }

    public String getCancel_reset_msg() {

        return getInfoBean().getData().getCancelResetMsg();
    }


    public String getFcm() {
        // The boolean flag is exposed as the string "1" or "0".
        if (getInfoBean().getData().isFcm()) {
            return "1";
        }
        return "0";
    }

    /**
     * 使用私有锁，避免重复去文件中读取对象
     */
    public LoginInfoBean getInfoBean() {
        synchronized (lock) {
            if (null == infoBean) {
                // Without a global context an empty bean is cached. A context set later does not
                // trigger a reload until setInfoBean clears or replaces it.
                if (TwBaseInfo.gContext == null) {
                    infoBean = new LoginInfoBean();

                } else {

                    String sessionJson = (String) SPUtils.get(TwBaseInfo.gContext.getApplicationContext(), "global_session", "");

                    if (!TextUtils.isEmpty(sessionJson)) {
                        infoBean = JsonUtils.fromJson(sessionJson, LoginInfoBean.class);
                    } else {
                        // 如果文件为空情况下，生成一个空对象。
                        infoBean = new LoginInfoBean();
                    }
                }

            }
        }


        return infoBean;
    }

    public String getPhone() {

        return getInfoBean().getData().getPhone();
    }

    public String getPwd() {
        return getInfoBean().getData().getPwd();
    }


    public int getReg() {
        return getInfoBean().getData().getReg();
    }

    public String getSessionid() {
        return getInfoBean().getSessionId();
    }

    public String getUid() {
        // The uid is turned into a string by concatenation; with no data object the result is "".
        return getInfoBean().getData() != null ? getInfoBean().getData().getUid() + "" : "";
    }

    public String getUname() {

        return getInfoBean().getData() != null ? getInfoBean().getData().getUname() : "";
    }

    public void setBindPhone(int bindPhone) {

        getInfoBean().getData().setBindPhone(bindPhone);
    }

    public void setFcm(String fcm) {
        // Only "1" sets the flag; any other value leaves it unchanged, so this cannot turn it off.
        // A null argument throws.
        if (fcm.equals("1")) {
            getInfoBean().getData().setFcm(true);
        }

    }

    /**
     * 刷新login数据并保存，为null时清除存储
     */
    public void setInfoBean(Context context, LoginInfoBean infoBean) {
        // Clearing drops both the stored JSON and the cache, so the next getInfoBean sees empty
        // storage and builds a fresh bean. Listeners are not told of a clear.
        if (null == infoBean) {
            // 清除存储
            SPUtils.remove(context, "global_session");
            this.infoBean = null;

        } else {

            synchronized (lock) {
                // Persisted before the cache is replaced. Listeners then run synchronously on the
                // caller's thread while the lock is still held.
                SPUtils.put(context.getApplicationContext(), "global_session", JsonUtils.toJson(infoBean));
                this.infoBean = infoBean;

                for (ILoginReturnUpdateListener listener : listenerMap.values()) {
                    listener.onUpdate();
                }
            }


        }


    }

}
