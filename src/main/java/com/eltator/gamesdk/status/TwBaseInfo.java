package com.eltator.gamesdk.status;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * SDK 全局状态：当前会话、应用上下文及初始化时读出的应用配置。
 * 由初始化流程（TwAPI / TWSDK）填写，其余模块只读。
 */
public class TwBaseInfo {

    /** 当前登录会话（登录返回数据的封装，持久化在 SP "global_session"）。 */
    public static LoginReturnWrap gSessionObj = new LoginReturnWrap();

    /** 应用上下文（初始化时写入 Application Context）。 */
    @SuppressLint("StaticFieldLeak")
    public static Context gContext;

    /** 应用 id（manifest meta-data ELTATOR_APP_ID）。 */
    public static String gAppId = "";

    /** 渠道 id（manifest meta-data ELTATOR_GAME_CHANNEL_ID）。 */
    public static String gChannelId = "";

    /** 设备描述（模拟器检测上报使用，非空时才上报）。 */
    public static String gDes = "";

    /** 本机公网 IPv4 / IPv6（由 BaseService.API_IPV4 / API_IPV6 查询得到）。 */
    public static String IPV4 = "";
    public static String IPV6 = "";

    /** "1" 表示使用渠道版悬浮球图标。 */
    public static String gEltatorLogo = "";

    private TwBaseInfo() {
    }
}
