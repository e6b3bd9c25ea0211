/*
 * Gives login code a create entry point that returns the same AuthenticationDialogFragment that
 * newInstance builds.
 */
package com.eltator.ui;

/**
 * 实名认证框的另一个名字：登录流程用 create，悬浮窗用 AuthenticationDialogFragment.newInstance，
 * 两者是同一个框（AuthenticationDialogFragment）。
 */
public final class AuthenticationDialog {

    private AuthenticationDialog() {
    }

    public static AuthenticationDialogFragment create(String msg) {
        return AuthenticationDialogFragment.newInstance(msg);
    }
}
