/*
 * A single callback with no arguments; listeners must read the new login data themselves.
 */
package com.eltator.gamesdk.status;

/**
 * 登录数据刷新监听（LoginReturnWrap.setInfoBean 后回调）。
 */
public interface ILoginReturnUpdateListener {

    void onUpdate();
}
