/*
 * Shows a password-help tip with a button that opens the customer-service page in
 * TwCommonWebActivity. The page address is read once at construction from the JSON cached in
 * SPUtils under "INITLOGINDATA" and parsed into an InitBean. The click handler opens it only when
 * that address is non-empty, and otherwise toasts that no service link is configured.
 */
package com.eltator.gamesdk.internal.user.view.password;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;

public class ForgetPasswordServiceTipsView extends FrameLayout implements View.OnClickListener {

	private Button serviceButton;
	private String serviceUrl;

	public ForgetPasswordServiceTipsView(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		FrameLayout.inflate(context, TwUtils.addRInfo(context, "layout", "eltator_view_forget_password_sevice_tip"), this);
		serviceButton = (Button) findViewById(TwUtils.addRInfo(context, "id", "eltator_btn_service"));
		serviceButton.setOnClickListener(this);
		// Any failure while reading or parsing, including a null data or customer object, is
		// caught and printed; serviceUrl then stays null, which onClick treats as not configured.
		try {
			String json = (String) SPUtils.get(context, "INITLOGINDATA", "");
			LogUtil.e("init json = " + json);
			InitBean initBean = JsonUtils.fromJson(json,InitBean.class);
			if (initBean != null) {
				serviceUrl = initBean.getData().getCustomer().getOnkf();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == serviceButton) {
			LogReportUtils.getDefault().onIntervalReport("126");
			// Both a null and an empty address take the toast branch.
			if (!TextUtils.isEmpty(serviceUrl)) {
				Intent intent = new Intent(getContext(), TwCommonWebActivity.class);
				intent.putExtra("url", serviceUrl);
				getContext().startActivity(intent);
			} else {
				ToastUtils.toastShow(getContext(),"没配置客服链接");
			}
		}
	}
}
