package com.eltator.gamesdk.callback;

/**
 * Told the outcome of a real-name authentication the player filled in (set through
 * TwAPI.setAuthenticationCallBack).
 */
public interface AuthenticationCallBack {

    void realNameAuthenticatSucc(int status, String statusText);

    void realNameAuthenticatError(int status, String statusText);
}
