/*
 * Hosts the game. On launch it shows a splash and asks TwAPI to show its agreement. Only when the
 * user accepts does it initialise the SDK, and the GameEngine plugin starts only from the SDK's
 * init callback. Activity lifecycle, permission, result and configuration events go to the TwAPI
 * singleton, and the plugin's pause, resume and destroy calls start once isLoad is set. JSBridge
 * reaches this activity through the static JSBridge.mMainActivity and mostly calls it via the UI
 * thread. The SDK callbacks here pass login and logout results to the script through
 * JSBridge.callBackJS.
 */
package demo;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.game.sdk.TwSDKAgreementCallBack;
import com.eltator.game.sdk.TwSDKCallBack;
import com.eltator.gamesdk.TwAPI;
import com.eltator.gamesdk.callback.AuthenticationCallBack;
import com.eltator.gamesdk.net.model.AuthenticationBean;
import com.eltator.gamesdk.net.model.ExtensionBean;
import com.eltator.gamesdk.net.model.TwUser;

import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;
import layaair.game.Market.GameEngine;
import layaair.game.config.config;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MainActivity extends Activity{
    public static final int AR_CHECK_UPDATE = 1;
    /**
     * Static, so it outlives this instance; in the shown code only initEngine sets it and nothing
     * resets it. It gates both plugin lifecycle forwarding and JSBridge.callBackJS.
     */
    public static boolean isLoad = false;
    private IPlugin mPlugin = null;
    private IPluginRuntimeProxy mProxy = null;
    boolean isExit = false;
    /**
     * Static so that JSBridge's splash methods can reach it without an activity reference; it is
     * created in onCreate.
     */
    public static SplashDialog mSplashDialog;
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        // When a second instance opens on top of an existing task, it finishes here before
        // touching JSBridge.mMainActivity or the splash. The running instance and its game keep
        // their state.
        if (!isTaskRoot()) //放在super.onCreate(savedInstanceState)之后
        {
            finish();
            return;
        }
        // Kept for initEltaTorSDK, which runs later from the agreement callback, after this method
        // has returned.
        this.savedInstanceState = savedInstanceState;

        TwAPI.getInstance().setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // requestFeature must come before any setContentView. That holds here because the content
        // view is only set later, in initEngine.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideSystemUI();
        // Set before the agreement and SDK flow starts, because SDK callbacks and script calls
        // both route through JSBridge's statics.
        JSBridge.mMainActivity = this;
        mSplashDialog = new SplashDialog(this);
        mSplashDialog.showSplash();
        // Starts the chain twAgreement, then onAccept, then initEltaTorSDK, then onInitResult,
        // then initEngine. Until the last step the splash is the only UI.
        twAgreement();
    }
    private void hideSystemUI()
    {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // On API 28 and above, lets the landscape content extend into short-edge display cutouts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        // IMMERSIVE, not the sticky variant, keeps the bars visible after a swipe until the flags
        // are applied again. onWindowFocusChanged reapplies them on every focus change.
        int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        getWindow().getDecorView().setSystemUiVisibility( flag );
    }
    /**
     * Creates the runtime proxy and the engine, and sets every option before game_plugin_init. The
     * script URL gets the current millisecond time as a query string, so each launch requests a
     * URL different from the last.
     */
    public void initEngine(){
        mProxy = new demo.RuntimeProxy(this);
        mPlugin = new GameEngine(this);
        mPlugin.game_plugin_set_runtime_proxy(mProxy);
        mPlugin.game_plugin_set_option("localize", "false");
        mPlugin.game_plugin_set_option("gameUrl","https://cdn.game.example/index_native_xydl_lymb.js?"+System.currentTimeMillis());
        mPlugin.game_plugin_init(3);
        // The engine view replaces the splash-era content. isLoad is set only after this, so
        // script callbacks and lifecycle forwarding begin once the view exists.
        setContentView(mPlugin.game_plugin_get_view());
        isLoad = true;
    }
    @Override
    protected void onResume(){
        super.onResume();
        // Both checks matter: isLoad is static and can be true from an earlier instance in the
        // same process, while mPlugin belongs to this instance and stays null until initEngine.
        if (isLoad && mPlugin != null) mPlugin.game_plugin_onResume();
        TwAPI.getInstance().onResume();
    }
    @Override
    protected void onRestart(){
        super.onRestart();
        TwAPI.getInstance().onRestart();
    }
    @Override
    protected void onStart(){
        super.onStart();
        TwAPI.getInstance().onStart();
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        hideSystemUI();
        TwAPI.getInstance().onWindowFocusChanged(hasFocus);
    }
    @Override
    protected void onPause(){
        super.onPause();
        if (isLoad && mPlugin != null) mPlugin.game_plugin_onPause();
        TwAPI.getInstance().onPause();
    }
    @Override
    protected void onStop(){
        super.onStop();
        TwAPI.getInstance().onStop();
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        if (isLoad && mPlugin != null)
            mPlugin.game_plugin_onDestory();
        TwAPI.getInstance().onDestroy();
    }
    //处理返回结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TwAPI.getInstance().onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onBackPressed() {
        Log.i("eltatorLog", "onBackPressed");
        TwAPI.getInstance().exit(MainActivity.this);
    }
    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:
                Log.i("eltatorLog", "onKeyDown KEYCODE_BACK");
                TwAPI.getInstance().exit(MainActivity.this);
                break;
        }
        return false;
    }
    /**
     * Reports connected without checking when config's m_bCheckNetwork is off. Otherwise it needs
     * an active network that is both available and connected, and no active network gives false.
     */
    public boolean isOpenNetwork(Context context) {
        if(!config.GetInstance().m_bCheckNetwork)
        {
            return true;
        }
        ConnectivityManager connManager  = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (connManager.getActiveNetworkInfo() != null && connManager.getActiveNetworkInfo().isAvailable() && connManager.getActiveNetworkInfo().isConnected());
    }
    //--声明系统回调--
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TwAPI.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        //将MainActivity的状态保存起来
        //把保存状态传送给SDK
        TwAPI.getInstance().onSaveInstanceState(outState);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        TwAPI.getInstance().onConfigurationChanged(newConfig);
    }
    /**
     * The context is cast to Activity in both buttons, so it must be one. "Yes" opens wireless
     * settings under request code id, and the result arrives in onActivityResult, which forwards
     * it to TwAPI. "No" cancels the dialog and finishes that activity.
     */
    public void settingNetwork(final Context context ,final int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("连接失败，请检查网络或与开发商联系").setMessage("是否对网络进行设置?");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = null;
                //判断手机系统的版本  即API大于10 就是3.0或以上版本
                try {
                    // Build.VERSION.SDK is a string parsed here. A non-numeric value throws
                    // NumberFormatException, which is caught below, and then no settings screen
                    // opens.
                    if(Integer.valueOf(android.os.Build.VERSION.SDK).intValue() > Build.VERSION_CODES.GINGERBREAD_MR1) {
                        intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    } else {
                        intent = new Intent();
                        ComponentName component = new ComponentName("com.android.settings","com.android.settings.WirelessSettings");
                        intent.setComponent(component);
                        intent.setAction("android.intent.action.VIEW");
                    }
                    ((Activity) context).startActivityForResult(intent,id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                ((Activity) context).finish();
            }
        });
        AlertDialog dialog = builder.create();
        // A tap outside does not dismiss the dialog, but back can still cancel it, since
        // setCancelable is left at its default.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    public void login(){
        TwAPI.getInstance().login(this);
    }
    public void logout(){
        TwAPI.getInstance().logout(this);
    }
    /**
     * CLEAR_TASK with NEW_TASK relaunches the app in a fresh task, and killing the process makes
     * statics such as isLoad and JSBridge's fields start over. If getLaunchIntentForPackage
     * returns null, addFlags throws, and JSBridge.restartApp catches it.
     */
    public void restartApp(){
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    public void showPersonalCenter(){
        TwAPI.getInstance().showPersonalCenter(MainActivity.this);
    }
    public void showAgreementDialog(){
        Log.i("eltatorLog", "showAgreementDialog");
        TwAPI.getInstance().showAgreementDialog();
    }
    public String getAgreement(){
        try {

            return TwAPI.getInstance().getAgreement();

        }catch (Exception e){
            e.printStackTrace();
            return "";
        }

    }
    public String getDeviceLevel(){
        try {
            ActivityManager am  = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            // Integer division by 1,048,576 gives whole megabytes. For example, 8,000,000,000
            // bytes and 8 cores give 7629 and 8, returned as "7629#8".
            return mi.totalMem / (1024 * 1024) +"#"+ Runtime.getRuntime().availableProcessors() ;
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }

    }
    /**
     * Every listed key is required. A missing key or wrong type throws JSONException, which is
     * logged, and no payment starts. A top-level JSON value that is not an object throws
     * ClassCastException instead, which this catch does not cover.
     */
    public void pay(String json){
        try {
            JSONTokener jsonpar = new JSONTokener(json);
            JSONObject object = (JSONObject) jsonpar.nextValue();
            String userID = object.getString("userID");
            String extension = object.getString("extension");
            // The double is narrowed to float, so prices with many significant digits may lose
            // precision.
            float price = (float) object.getDouble("price");
            String productId = object.getString("productId");
            String productName = object.getString("productName");
            String productDesc = object.getString("productDesc");
            String roleId = object.getString("roleId");
            int roleLevel = object.getInt("roleLevel");
            String roleName = object.getString("roleName");
            String serverId = object.getString("serverId");
            String serverName = object.getString("serverName");
            String vip = object.getString("vip");
            TWPayParams params = new TWPayParams();
            params.setUserId(userID);
            // Buy count and coin count are fixed here rather than read from the JSON.
            params.setBuyNum(1);
            params.setCoinNum(100);
            params.setExtension(extension);
            params.setPrice(price);
            params.setProductId(productId);
            params.setProductName(productName);
            params.setProductDesc(productDesc);
            params.setRoleId(roleId);
            params.setRoleLevel(roleLevel);
            params.setRoleName(roleName);
            params.setServerId(serverId);
            params.setServerName(serverName);
            params.setVip(vip);
            // The payment outcome arrives later in onPayResult, where it is only logged and not
            // passed to the script.
            TwAPI.getInstance().payV2(this,params);

        }catch (JSONException e){
            e.printStackTrace();
        }

    }
    public void deleteAccount(){
        TwAPI.getInstance().deleteAccount(this);
    }
    public void startGameCenter(){
        Log.i("eltatorLog", "startGameCenter");
        TwAPI.getInstance().startGameCenter();
    }
    public void openURL( String url ) {
        Log.i("eltatorLog", "openURL");
        // JSBridge already posts this call to the main thread, so runOnUiThread runs the block
        // immediately. A null or unparseable url throws inside the try and is only logged.
        MainActivity.this.runOnUiThread(() -> {
            try
            {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // A chooser lets the user pick among apps handling ACTION_VIEW for the URI. The
                // resolveActivity check decides between starting it and showing the toast.
                Intent choosedirect = Intent.createChooser(intent, "选择浏览器");
                // 确保应用可以处理该Intent
                if (choosedirect.resolveActivity(getPackageManager()) != null)
                {
                    startActivity(choosedirect);
                }
                else
                {
                    // 处理未找到合适Activity的情况
                    Toast.makeText(MainActivity.this, "未找到可用的浏览器", Toast.LENGTH_SHORT).show();
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        });
    }
    /**
     * Reads the role fields from the JSON, fills a TWUserExtraData with them plus fixed values for
     * the fields the JSON does not carry, and submits it to TwAPI. A missing key or wrong type
     * throws JSONException, which is logged, and nothing is submitted.
     */
    public void submitExtendData(String json){
        try {
            JSONTokener jsonpar = new JSONTokener(json);
            JSONObject object = (JSONObject) jsonpar.nextValue();
            //需要游戏提供的参数
            int dataType = object.getInt("dataType");
            // Read as int, so a non-numeric or out-of-int-range uid throws JSONException and the
            // whole submission is skipped.
            int userID = object.getInt("userID");//用户的uid
            String serverId = object.getString("serverId");//服务器id
            String serverName = object.getString("serverName");//服务器名称
            String roleName = object.getString("roleName");//角色名称
            String roleLevel = object.getString("roleLevel");   //角色等级
            String roleId = object.getString("roleId");//角色id
            String moneyNum = object.getString("moneyNum");      //游戏币数量(必填)
            int roleCreateTime = object.getInt("roleCreateTime");
            String guildId = object.getString("guildId");        //游戏公会ID，非公会游戏，可以不填或者传空字符串
            // An empty guild ID becomes null, for example "guildId":"" gives null. guildName and
            // guildLeader get the same treatment below, but guildLevel is passed through even when
            // empty.
            if("".equals(guildId)){
                guildId = null;
            }
            String guildName = object.getString("guildName");     //游戏公会名
            if("".equals(guildName))
                guildName = null;

            String guildLevel = object.getString("guildLevel");
            String guildLeader = object.getString("guildLeader");
            if("".equals(guildLeader))
                guildLeader = null;
            int power = object.getInt("power");
            int professionid = object.getInt("professionid");
            String profession = object.getString("profession");
            int vip = object.getInt("vip");
            String roleGradeDesc = object.getString("roleGradeDesc");
            //以下是统计需要的参数
            TWUserExtraData extraData = new TWUserExtraData();
            extraData.setDataType(dataType);                                                        //(必填)数据类型
            extraData.setEventType("");                                  //(必填)事件类型
            extraData.setAdditionalParameters("");                       //(选填)额外参数，不需要则传空字符串
            extraData.setUserID(userID);                                   //(必填)用户的uid
            extraData.setServerID(serverId);                                   //(必填)服务器id
            extraData.setServerName(serverName);                             //(必填)服务器名称
            extraData.setRoleName(roleName);   //(必填)角色名称
            extraData.setRoleLevel(roleLevel);                                  //(必填)角色等级
            extraData.setRoleID(roleId);                                //（必填）角色id
            extraData.setMoneyNum(moneyNum);                                                   //(必填)游戏币数量(必填)
            extraData.setRoleCreateTime(roleCreateTime);                          //(必填)角色创建的时间戳
            extraData.setGuildId(guildId);                                //（必填）游戏公会ID，非公会游戏，可以不填写或者传空
            extraData.setGuildName(guildName);                                   //（必填）游戏公会名，非公会游戏，可以不填写或者传空
            extraData.setGuildLevel(guildLevel);                                //（必填）公会等级
            extraData.setGuildLeader(guildLeader);                                //（必填）游戏公会会长，非公会游戏，可以不填或者传空字符串
            extraData.setPower(power);                                //（必填）战斗力
            extraData.setProfessionid(professionid);                           //（必填）职业id
            extraData.setProfession(profession);                          //（必填）职业的名字
            // Gender, transfer count and name, grade time, balance, pay total and online time are
            // constants here, not taken from the JSON.
            extraData.setRoleGender(1);                                //（必填）角色的性别
            extraData.setProfessionroleid(0);                        //（选填）角色的转数
            extraData.setProfessionrolename("无");                //（角色的转数的名字）
            extraData.setVip(vip);                                      //（必填）Vip等级
            extraData.setRoleGradeDesc(roleGradeDesc);                        //（必填）角色自定义等级的描述
            extraData.setRoleGradeUTime(0L);                         //（必填）角色自定义等级的时间戳

            extraData.setBalance("金币，钻石，绑定钻石，荣誉值，战盟贡献，荣耀通宝，阵营贡献，竞猜骰子，巅峰币，绑定巅峰币，铜币");
            extraData.setTotalPayAmount("0");
            extraData.setTotalOnlineTime(0L);

            TwAPI.getInstance().submitExtendData(this ,extraData);

        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * Written in onCreate and read by initEltaTorSDK once the agreement is accepted.
     */
    private Bundle savedInstanceState;
    private void twAgreement(){
        Log.i("eltatorLog", "showAgreement");
        // Only onAccept is implemented, so the SDK and then the engine start only after the user
        // accepts.
        TwAPI.getInstance().showAgreement(this, new TwSDKAgreementCallBack() {
            @Override
            public void onAccept() {
                initEltaTorSDK();
            }
        });

    }
    private void initEltaTorSDK() {
        Log.i("eltatorLog", "initSDK");
        TwAPI.getInstance().initSDK(this, savedInstanceState, new TwSDKCallBack() {
            @Override
            public void onInitResult(int resultCode) {
                Log.i("eltatorLog", "init success");
                initEngine();

            }

            @Override
            public void onExitResult(boolean resultCode) {
            }

            @Override
            public void onLoginResult(TwUser twUser) {
                // The numeric uid is turned into a string by concatenation. The statics stay set
                // until logout or onLogoutResult clears them.
                JSBridge.userID = twUser.getUserID() + "";
                JSBridge.token = twUser.getToken();
                final String ELTATOR_GAME_CHANNEL_ID = "ELTATOR_GAME_CHANNEL_ID";
                String packageName = getPackageName();
                PackageManager packageManager = MainActivity.this.getPackageManager();
                final AuthenticationBean result = TwAPI.getInstance().getAuthenticationBean();
                int channelID = twUser.getChannelID();
                try {
                    // Manifest meta-data overrides the SDK's channel ID whenever the bundle
                    // exists. If the key is absent, getInt returns 0, so a bundle without it sets
                    // channelID to 0. A lookup failure keeps the SDK's value.
                    ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName,
                            PackageManager.GET_META_DATA);
                    Bundle metaData = appInfo.metaData;
                    int value = 0;
                    if (metaData != null) {
                        value = metaData.getInt(ELTATOR_GAME_CHANNEL_ID);
                        channelID = value;
                        Log.i("eltatorLog", "ELTATOR_GAME_CHANNEL_ID : " + value);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
                Log.i("eltatorLog", "my log"+JSBridge.userID);
                // Four fields joined by "____". For example, uid 123, token "abc", auth code 1 and
                // channel 5 give "123____abc____1____5". The message is dropped if the engine is
                // not loaded yet.
                JSBridge.callBackJS("login",JSBridge.userID+"____"+JSBridge.token+"____"+  result.getCode()+"____"+channelID);
                Log.i("eltatorLog", "time : " + System.currentTimeMillis());
                Log.i("eltatorLog", "userid : " + twUser.getUserID());
                // Registered again on every login. The check reads the bean fresh from TwAPI, but
                // the value sent is the code from the bean fetched at login time.
                TwAPI.getInstance().setAuthenticationCallBack(new AuthenticationCallBack() {
                    @Override
                    public void realNameAuthenticatSucc(int status, String statusText) {
                        if (TwAPI.getInstance().getAuthenticationBean().getCode() == 1) {
                            JSBridge.callBackJS("nameadd",result.getCode()+"");
                        }
                    }
                    @Override
                    public void realNameAuthenticatError(int status, String statusText) {}
                });
            }

            @Override
            public void onLogoutResult(int resultCode) {
                // The script receives "logout" with an empty payload after the credentials are
                // cleared.
                JSBridge.userID = "";
                JSBridge.token = "";
                Log.i("eltatorLog", "logout success");
                JSBridge.callBackJS("logout", "");
            }

            @Override
            public void onPayResult(int resultCode) {
                // 10: 成功, 11: 失败, 33: 取消
                switch (resultCode){
                    case 11:
                        Log.i("eltatorLog", "pay fail");
                        break;
                    case 33:
                        Log.i("eltatorLog", "pay cancel");
                        break;
                    case 10:
                        Log.i("eltatorLog", "pay success");
                        break;
                }
            }



            @Override
            public void onExtension(ExtensionBean extensionBean) {

            }

            @Override
            public void onDeleteAccountResult(boolean resultCode) {
            }
        });
    }



}
