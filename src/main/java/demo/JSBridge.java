/*
 * Static entry points that the game script calls into, with results sent back to it through
 * callBackJS. Most methods post their work to a Handler on the main looper, so the SDK and UI
 * calls in MainActivity run on the UI thread. getAgreement, getDeviceLevel, copy, isSimulator and
 * restartApp instead run on the caller's thread. Account, payment and device calls go through the
 * static mMainActivity, which MainActivity.onCreate sets. The splash methods use
 * MainActivity.mSplashDialog. userID and token are shared with MainActivity's login and logout
 * callbacks.
 */
package demo;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import layaair.game.browser.ExportJavaFunction;

import org.json.JSONArray;
import org.json.JSONException;

public class JSBridge
{
	public static MainActivity mMainActivity = null;
	public static String userID = "";
	public static String token = "";
	public static Handler m_Handler = new android.os.Handler(Looper.getMainLooper());
	/**
	 * Messages are dropped, not queued, until MainActivity.initEngine sets isLoad after installing
	 * the engine view, so SDK events raised before the engine starts never reach the script.
	 */
	public static void callBackJS( String type, String data ) {
		if (MainActivity.isLoad)
			ExportJavaFunction.CallBackToJS( JSBridge.class, type, data );
	}


	public static void login(){
		m_Handler.post(new Runnable(){
			@Override
			public void run(){
				mMainActivity.login();
			}
		});
	}
	/**
	 * The cached credentials are cleared at once on the caller's thread, before the posted SDK
	 * logout runs; onLogoutResult clears them again when the SDK reports back.
	 */
	public static void logout(){
		userID = "";
		token = "";
		m_Handler.post(new Runnable(){
			@Override
			public void run(){
				mMainActivity.logout();
			}
		});
	}
   	public static void showPersonalCenter(){
   		m_Handler.post(new Runnable(){
            @Override
            public void run(){
                mMainActivity.showPersonalCenter();
            }
        });
   	}
   	public static void startGameCenter(){
   		m_Handler.post(new Runnable(){
            @Override
            public void run(){
                mMainActivity.startGameCenter();
            }
        });
   	}


	public static void showAgreementDialog(){
		m_Handler.post(new Runnable(){
            @Override
            public void run(){
                mMainActivity.showAgreementDialog();
            }
        });
	}
	/**
	 * Runs synchronously so it can return a value to the caller; any exception, including one from
	 * a still-null mMainActivity, becomes "".
	 */
	public static String getAgreement(){
		try {
			return mMainActivity.getAgreement();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	/**
	 * Passes through MainActivity's "memoryMB#cores" string, or "" if the call throws.
	 */
	public static String getDeviceLevel(){
		try {
			return mMainActivity.getDeviceLevel();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	/**
	 * The JSON text is handed over unparsed; MainActivity.pay reads the fields.
	 */
	public static void pay(final String json){
		m_Handler.post(new Runnable(){
			@Override
			public void run(){
				mMainActivity.pay(json);
			}
		});
	}

	public static void deleteAccount(){
		m_Handler.post(new Runnable(){
			@Override
			public void run(){
				mMainActivity.deleteAccount();
			}
		});
	}

	public static void openURL(final String url){
		m_Handler.post(new Runnable(){
			@Override
			public void run(){
				mMainActivity.openURL(url);
			}
		});
	}

	public static void submitExtendData(final String json){
		m_Handler.post(new Runnable(){
            @Override
            public void run(){
                mMainActivity.submitExtendData(json);
            }
        });
	}

	public static void copy(String content) {
		ClipboardManager cmb = (ClipboardManager) mMainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setPrimaryClip(ClipData.newPlainText("Label", content));
	}

	/**
	 * Three checks, and any one of them marks an emulator: no activity can handle a dial intent, a
	 * known build-property pattern, or a network operator named "android". The result is returned
	 * as the string "1" or "0". If a step throws, the value reached so far is returned.
	 */
	public static String isSimulator() {
		// 判断是否是真机运行
		// true为模拟器，false为真机
		boolean isEmulator = false;
		try {
			Intent intent = new Intent();
			intent.setData(Uri.parse("tel:" + "123456")); // 1.能否拨号
			intent.setAction(Intent.ACTION_DIAL);
			// canDial is false when no installed activity resolves ACTION_DIAL for a tel: URI; it
			// is only acted on in the operator check below.
			boolean canDial = intent.resolveActivity(mMainActivity.getPackageManager()) != null;
			//2.基本特征
			if(
					Build.FINGERPRINT.startsWith("generic")
						|| Build.FINGERPRINT.toLowerCase().contains("vbox")
						|| Build.FINGERPRINT.toLowerCase().contains("test-keys")
				    || Build.MODEL.contains("google_sdk")
					|| Build.MODEL.contains("Emulator")
					|| Build.MODEL.contains("MuMu")
					|| Build.MODEL.contains("virtual")
					|| Build.SERIAL.equalsIgnoreCase("android")
					|| Build.MANUFACTURER.contains("Genymotion")
					|| (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
					|| "google_sdk".equals(Build.PRODUCT)) {
				isEmulator = true;
			}
			//3.判断运营商是否为android，或无法拨号
			TelephonyManager telephonyManager = (TelephonyManager) mMainActivity.getSystemService(Context.TELEPHONY_SERVICE);
			String operator = telephonyManager.getNetworkOperatorName();
			// The operator name is lowercased, so "Android" matches too. A device with no dialer
			// is flagged even when every Build field looks ordinary.
			if (operator.toLowerCase().equals("android") || !canDial) {
				isEmulator = true;
			}
		} catch (Exception e) {
		}
		Log.i("myLch","isSimulator:" + isEmulator );
		return isEmulator?"1":"0";
	}

	/**
	 * The restart runs synchronously on the caller's thread, not through the Handler; the data
	 * argument is not read.
	 */
	public static void restartApp( final String data ) {
		try
		{
			mMainActivity.restartApp();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The array is copied to a String[] on the UI thread. If any element fails getString, the
	 * whole update is skipped and the splash keeps its previous tips.
	 */
	public static void setTips(final JSONArray tips	) {
		m_Handler.post(new Runnable(){
			@Override
			public void run(){
				try
				{
					int length = tips.length();
					String [] tipsArray = new String[length];
					for (int index = 0; index < length; ++index)
					{
						tipsArray[index] = tips.getString( index );
					}
					MainActivity.mSplashDialog.setTips(tipsArray);
				}
				catch ( JSONException e )
				{
					e.printStackTrace();
				}
			}
		});
	}

	public static void hideSplash() {
		m_Handler.post(new Runnable(){
			@Override
			public void run()
			{
				MainActivity.mSplashDialog.dismissSplash();
			}
		});
	}


	public static void loading( final double percent ){
		m_Handler.post(new Runnable(){
			@Override
			public void run()
			{
				// The cast truncates toward zero, so 42.9 shows as 42.
				MainActivity.mSplashDialog.setPercent( (int) percent );
			}
		});
	}
	public static void bgColor( final String color ) {
		m_Handler.post(new Runnable(){
			@Override
			public void run()
			{
				// Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB". An unparseable
				// string throws IllegalArgumentException inside this Runnable, where it is not
				// caught.
				MainActivity.mSplashDialog.setBackgroundColor( Color.parseColor(color) );
			}
		});
	}
	public static void setFontColor( final String color ) {
		m_Handler.post(new Runnable(){
			@Override
			public void run()
			{
				MainActivity.mSplashDialog.setFontColor( Color.parseColor(color) );
			}
		});
	}
	public static void showTextInfo( final boolean isShow ) {
		m_Handler.post(new Runnable(){
			@Override
			public void run()
			{
				MainActivity.mSplashDialog.showTextInfo( isShow );
			}
		});
	}


}
