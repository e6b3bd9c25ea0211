/*
 * Shows an order confirmation dialog for a purchase, lets the user pay by Alipay (plain or with
 * the hb flag) or WeChat with an optional voucher, and follows the payment through to a result.
 * initView binds the views and ends with initPayData, which reads TWPayParams from the arguments
 * and the SDK init config to choose the layout, the offered methods, the highlighted icon and the
 * voucher state. A pay click saves the order locally, remembers the chosen method and sends a pay
 * type to the presenter. pay then takes a pay type with its recharge response and routes it to the
 * third-party helper, a web page, native Alipay or a QR code. Results come back through
 * onEventMainThread, onActivityResult and the query callbacks, and each is reported to the plugin
 * result listener as 10, 11 or 33 before the dialog closes. The flags wechatWebOpened,
 * alipayWebOpened, qrFallback and payFailed decide whether queryOrderStatus asks the server at
 * all.
 */
package com.eltator.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hardy.boom.Boom;
import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.game.sdk.connect.TwPayType;
import com.eltator.game.sdk.plugin.IThirdPayResultListener;
import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.activity.TwWebReActivity;
import com.eltator.gamesdk.base.AbsDialogFragmentViewController;
import com.eltator.gamesdk.eventbus.event.PayResultEvent;
import com.eltator.gamesdk.lifecycle.FrameworkLifecycleProxy;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.model.bo.Intention;
import com.eltator.gamesdk.net.image.ImageLoader;
import com.eltator.gamesdk.net.model.QueryOrderResultBean;
import com.eltator.gamesdk.net.model.RechargeWebJavaBean;
import com.eltator.gamesdk.net.model.TWOrder;
import com.eltator.gamesdk.sql.dao.Order;
import com.eltator.gamesdk.sql.utils.OrderDbUtils;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.CommonFunctionUtils;
import com.eltator.gamesdk.utils.Constants;
import com.eltator.gamesdk.utils.IsFastClickUtils;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwLogUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CustomNestRadioGroup;
import com.google.gson.Gson;
import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog fragment with PayPresenter as its presenter, used through viewModel. It is the click
 * listener for the close, pay, voucher, confirm and "more pay" views.
 */
public class PayDialog extends AbsDialogFragmentViewController<PayPresenter> implements View.OnClickListener {
    /**
     * Set from the init config. A value of 1 lets the remembered method be highlighted at level 2
     * instead of the recommended method.
     */
    private int payMemorySwitch;
    /**
     * Expected as "ali" or "wx". It highlights that icon at level 1 only when no remembered method
     * is used.
     */
    private String recommendedPayMethod;
    private ImageView closeButton;
    private TextView serviceNameView;
    private TextView gameNameView;
    private LinearLayout roleInfoLayout;
    private ViewGroup wxPayButton;
    private ViewGroup zfbPayButton;
    /**
     * These check views are hidden in initPayData when their method is missing from the configured
     * list. The hb view goes together with Alipay.
     */
    public View alipayCheckView;
    public View wechatCheckView;
    public View hbCheckView;
    /**
     * Backgrounds are level drawables: level 1 marks the recommended method and level 2 marks the
     * remembered one.
     */
    public View alipayIconState;
    public View wechatIconState;
    private TextView priceView;
    private TextView gameHintView;
    private TextView notifyView;
    private TextView discountPriceView;
    private RelativeLayout normalLayout;
    private RelativeLayout paySelectLayout;
    private RelativeLayout payCheckLayout;
    private LinearLayout payLayout;
    private CustomNestRadioGroup payRadioGroup;
    private Button selectPayButton;
    private ImageView notifyImage;
    private LinearLayout notifyLayout;
    /**
     * Looked up only in check mode 2 when the last successful payment was Alipay. It stays null
     * otherwise.
     */
    public TextView morePayView;
    private AnimationDrawable loadingAnim;
    /**
     * Created by startCountdown. dismiss cancels and clears it so polling stops once the dialog is
     * gone.
     */
    public CountDownTimer countDownTimer;

    private LinearLayout qrLayout;
    private ImageView qrImage;
    private TextView qrSelectText;
    private TextView qrServiceName;
    private TextView qrGameHint;
    private TextView qrRoleName;

    private LinearLayout couponLayout;
    private TextView couponPriceView;
    private TextView orPriceView;
    /**
     * Taken from payParams in showCoupons. applyVoucher keeps exactly the applied one marked
     * checked.
     */
    private List<TWOrder.VoucherBean> vouchers;

    public static final String WECHAT_TAG = "wechat";
    public static final String ALIPAY_TAG = "alipay";

    /**
     * Holds "wx" or "zfb". onClick sets it before payByX because savePayParams writes it into the
     * stored order, and onPaySuccess maps it to the last-success type.
     */
    public String paymentChannel = "";
    public TWPayParams payParams;
    private PayProgressHelper progressHelper;

    /**
     * wechatWebOpened, alipayWebOpened, qrFallback and payFailed only ever go from false to true
     * here. Any one of them being true lets queryOrderStatus reach the server.
     */
    private boolean wechatWebOpened = false;
    private boolean alipayWebOpened = false;
    private boolean payFailed = false;
    private boolean qrFallback = false;
    /**
     * Set on the first pay call and never cleared in this class, so a second pay call on the same
     * dialog only shows the "no repeat payment" toast.
     */
    private boolean payInProgress = false;
    /**
     * Read from getCloseTq. With 0 and a registered third-party helper, both payByAlipay and pay
     * route through that helper.
     */
    private int thirdPayMode = 0;
    /**
     * Read from getCheckUp. 0 keeps the button layout, nonzero values allow the radio check
     * layout, 2 may show morePayView, and any value above 0 lets onStart use the check-dialog
     * height.
     */
    private int payCheckMode = 0;
    /**
     * False while QR polling runs and set true just before the final query. onPayQueried drops
     * failures until then.
     */
    private boolean queryPending;


    @Override
    public PayPresenter provide() {
        // Supplies the presenter for this dialog, constructed with a reference back to it.
        return new PayPresenter(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Unregistering here as well as in onDestroyView stops PayResultEvents from reaching a
        // closed dialog.
        EventBus.getDefault().unregister(this);
        // Clears the global flag that onClick sets to true.
        Constants.TWPAYDIALOGSHOWING = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_pay_v2";
    }

    @Override
    public void initView(View v) {
        new TitleBarView(v).setBackVisible(false)
                .setTitle("确认订单")
                .setCloseVisible(true)
                .setRightVisible(false);
        // Reset to false every time the view is built, before any payment starts.
        Constants.ISPAYCALLBACK = false;
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Back reports the same cancel code (33) as the close button and closes the same
                // way, which stops the order polling. Menu is swallowed so it cannot act behind the
                // dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    LogUtil.i("onkeydown");
                    SDKPlugin.getInstance().getPluginResultListener().onResult(33, "pay cancel");
                    dismiss();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Registration is what delivers PayResultEvent to onEventMainThread. It must be in place
        // before any payment can finish.
        EventBus.getDefault().register(this);
        // Outside touches cannot close the dialog. Only the close button, the back key or a
        // payment outcome end it.
        getDialog().setCanceledOnTouchOutside(false);
        // Every view is found by resource name through TwUtils.addRInfo, so these names must match
        // the layout named in getLayoutId. The notify area stays hidden until
        // setLoadingIndicator(true).
        notifyLayout = v.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_dialog_pay_ll_notify"));
        notifyLayout.setVisibility(View.GONE);
        closeButton = v.findViewById(
                TwUtils.addRInfo(getActivity(), "id",
                        "eltator_dialog_pay_img_close"));
        closeButton.setOnClickListener(this);
        serviceNameView = v.findViewById(TwUtils.addRInfo(getActivity(),
                "id", "eltator_dialog_pay_tv_service_name"));
        gameNameView = v.findViewById(TwUtils.addRInfo(getActivity(),
                "id", "eltator_dialog_pay_tv_game_name"));
        wxPayButton = v.findViewById(TwUtils.addRInfo(getActivity(),
                "id", "eltator_dialog_pay_ll_wxpay"));
        wxPayButton.setOnClickListener(this);
        zfbPayButton = v.findViewById(TwUtils.addRInfo(getActivity(),
                "id", "eltator_dialog_pay_ll_zfbpay"));
        zfbPayButton.setOnClickListener(this);
        alipayCheckView = v.findViewById(TwUtils.addRInfo(getActivity(),
                "id", "eltator_rl_zfb_pay_check"));
        hbCheckView = v.findViewById(TwUtils.addRInfo(getActivity(),"id", "eltator_rl_hb_pay_check"));
        wechatCheckView = v.findViewById(TwUtils.addRInfo(getActivity(),
                "id", "eltator_rl_wx_pay_check"));
        alipayIconState = v.findViewById(TwUtils.addRInfo(getActivity(),
                "id", "eltator_view_alipay_icon_state"));
        wechatIconState = v.findViewById(TwUtils.addRInfo(getActivity(),
                "id", "eltator_view_wechat_icon_state"));
        priceView = v.findViewById(TwUtils.addRInfo(getActivity(),
                "id", "eltator_dialog_pay_tv_price"));
        gameHintView = v.findViewById(TwUtils.addRInfo(getActivity(),
                "id", "eltator_dialog_pay_tv_game_hint"));
        notifyView = v.findViewById(TwUtils.addRInfo(getActivity(),
                "id", "eltator_dialog_pay_tv_notify"));
        discountPriceView = v.findViewById(TwUtils.addRInfo(
                getActivity(), "id",
                "eltator_dialog_pay_tv_price_discount"));
        normalLayout = v.findViewById(TwUtils.addRInfo(getActivity(),
                "id", "eltator_dialog_pay_pll_normal"));
        paySelectLayout = v.findViewById(TwUtils.addRInfo(
                getActivity(), "id",
                "eltator_dialog_pay_ll_pay_select"));
        payLayout = v.findViewById(TwUtils.addRInfo(getActivity(),
                "id", "eltator_dialog_pay_ll_pay"));
        notifyImage = v.findViewById(TwUtils.addRInfo(getActivity(),
                "id", "eltator_dialog_pay_img_notify"));
        payCheckLayout = v.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_dialog_pay_rl_pay_check"));
        payRadioGroup = v.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_rg_pay"));
        selectPayButton = v.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_select_pay"));
        selectPayButton.setOnClickListener(this);
        roleInfoLayout = v.findViewById(TwUtils.addRInfo(getActivity(),
                "id", "eltator_dialog_pay_ll_role_info"));
        // Bound here, outside bindQrViews, but it must still exist before showQrPage copies the
        // role name into it.
        qrRoleName = v.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_dialog_pay_qr_role_name"));

        bindQrViews(v);
        bindCouponViews(v);

        // The frame animation shown in notifyImage while the third-party helper prepares a
        // payment.
        loadingAnim = (AnimationDrawable) getResources().getDrawable(
                TwUtils.addRInfo(getActivity(), "drawable",
                        "eltator_pay_notify_anim"));
        // Runs last because it fills the views bound above and may dismiss the dialog when there
        // are no pay params.
        initPayData(v);
    }

    private void bindQrViews(View v) {
        qrLayout = v.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_dialog_pay_ll_qr"));
        qrImage = v.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_dialog_pay_qr_img"));
        qrSelectText = v.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_dialog_pay_qr_tv_select"));
        qrServiceName = v.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_dialog_pay_qr_tv_service_name"));
        qrGameHint = v.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_dialog_pay_qr_tv_game_hint"));
    }

    private void bindCouponViews(View v) {
        couponLayout = v.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_ll_coupon"));
        orPriceView = v.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_or_price"));
        couponPriceView = v.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_coupon_price"));
        couponPriceView.setOnClickListener(this);
    }

    /**
     * With at least one voucher, the first is applied at once in red. With a null or empty list it
     * shows "暂无可用" in the normal text color, and payParams keeps no voucher code.
     */
    private void showCoupons(TWPayParams payParams) {
        vouchers = payParams.getVoucher();
        if (vouchers != null && vouchers.size() > 0) {
            couponPriceView.setTextColor(getResources().getColor(TwUtils.addRInfo(getActivity(), "color", "eltator_red")));
            applyVoucher(vouchers.get(0).getCode(), vouchers.get(0).getMoney());
        } else {
            couponPriceView.setText("暂无可用");
            couponPriceView.setTextColor(getResources().getColor(TwUtils.addRInfo(getActivity(), "color", "eltator_input_text_color")));
        }
    }

    /**
     * Uses the current session's uid and name. payParams already carries the voucher code and hb
     * flag set earlier.
     */
    private void requestPay(final String payType) {
        viewModel.requestPay(TwBaseInfo.gSessionObj.getUid(),
                TwBaseInfo.gSessionObj.getUname(), payType, payParams);
    }

    private void noOp() {
    }

    /**
     * Serializes payParams to JSON, adds paymentChannel, and stores it as an Order keyed by the
     * order id. If the JSON is empty nothing is saved. If it cannot be reparsed, it is saved
     * without the channel. onPaySuccess later asks the plugin listener to delete this order.
     */
    private void savePayParams() {
        String payInfoStr = JsonUtils.toJson(payParams);
        if (TextUtils.isEmpty(payInfoStr)) {
            TwLogUtils.w("payParams is null");
            return;
        }
        try {
            JSONObject payInfoJson = new JSONObject(payInfoStr);
            payInfoJson.put("paymentChannel", paymentChannel);
            payInfoStr = payInfoJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Order order = new Order();
        order.setOrderId(payParams.getOrderID());
        order.setPayParams(payInfoStr);
        OrderDbUtils.getDefault().saveOrderInfo(getActivity(), order);
    }


    /**
     * A null bitmap only shows a retry toast and leaves the current page. Otherwise the image is
     * set before the QR page starts polling.
     */
    private void showQrBitmap(String payType, Bitmap qrBitmap) {
        if (qrBitmap == null) {
            ToastUtils.toastShow(getActivity(), "获取二维码失败，请重试");
        } else {
            qrImage.setImageBitmap(qrBitmap);
            showQrPage(payType);
        }
    }

    // Polls the order status every 5 seconds for 2 minutes while the QR code is shown
    private void startCountdown() {
        // The interval of 120000 ms with ticks of 5000 ms gives roughly 24 onTick queries. None of
        // them can report failure because queryPending is false.
        countDownTimer = new CountDownTimer(120 * 1000, 5 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                queryOrderStatus(false);
            }

            @Override
            public void onFinish() {
                // Set before the last query so that only this final answer can turn a QR payment
                // into a failure in onPayQueried.
                queryPending = true;
                queryOrderStatus(false);
            }
        }.start();
    }

    /**
     * Stores the code on payParams and marks the matching voucher checked, unchecking the rest. A
     * discount is shown only when money > 0 and the code is non-empty. For example, price 30 with
     * money 6 shows 24.0, a "-￥6.0" voucher label and a struck-through original price. Otherwise
     * the full price and "N张可用" are shown, which is also the result of onNoneSelected calling it
     * with "" and 0.
     */
    private void applyVoucher(String couponId, float money) {
        payParams.setVoucherCode(couponId);
        LogUtil.i("voucher:" + couponId);
        for (int i = 0; i < vouchers.size(); i++) {
            if (vouchers.get(i).getCode().equals(couponId)) {
                vouchers.get(i).setChecked(true);
            } else {
                vouchers.get(i).setChecked(false);
            }
        }
        // Both conditions are needed: an empty code with money, or a code worth 0, falls back to
        // the undiscounted display.
        if (!(money > 0 && !TextUtils.isEmpty(couponId))) {
            couponPriceView.setText(vouchers.size() + "张可用");
            priceView.setText(payParams.getPrice() + "");
            orPriceView.setVisibility(View.GONE);
        } else {
            couponPriceView.setText("-￥" + money);
            priceView.setText((payParams.getPrice() - money) + "");
            orPriceView.setVisibility(View.VISIBLE);
            orPriceView.getPaint().setAntiAlias(true);
            orPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            orPriceView.setText("原价" + payParams.getPrice() + "元");
        }
    }

    /**
     * Copies the server, product hint and role name into the QR layout. The prompt defaults to
     * Alipay wording and switches to WeChat only for TYPE_PAY_WECHAT_QR. The price is read from
     * priceView, so any voucher discount is included.
     */
    private void showQrPage(String payType) {
        qrServiceName.setText(serviceNameView.getText().toString());
        qrGameHint.setText(gameHintView.getText().toString());
        qrRoleName.setText(gameNameView.getText().toString());

        String text = "使用<font color='#00a1f1'> 支付宝 </font>扫码，支付 <font color='#FFA201'>" + priceView.getText().toString();
        if (payType.equals(TwPayType.TYPE_PAY_WECHAT_QR)) {
            text = "使用<font color='#00d600'> 微信 </font>扫码，支付 <font color='#FFA201'>" + priceView.getText().toString();
        }
        qrSelectText.setText(Html.fromHtml(text));
        // Of the five layouts, only the QR layout stays visible.
        normalLayout.setVisibility(View.GONE);
        paySelectLayout.setVisibility(View.GONE);
        qrLayout.setVisibility(View.VISIBLE);
        payLayout.setVisibility(View.GONE);
        payCheckLayout.setVisibility(View.GONE);
        // Cleared before polling starts so that failures are held back until the final query.
        queryPending = false;
        startCountdown();
    }

    /**
     * An empty URL only shows a toast. Otherwise the QR image is loaded from the URL and the QR
     * page starts polling.
     */
    private void showQrUrl(String payType, String url) {
        if (TextUtils.isEmpty(url)) {
            ToastUtils.toastShow(getActivity(), "获取二维码失败，请重试");
        } else {
            ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(url, qrImage, true);
            showQrPage(payType);
        }
    }

    /**
     * Handles the third-party helper's result: QR types use the returned bitmap, and web types
     * open TwWebReActivity with request code 123, so onActivityResult follows. Each web flag is
     * set before the launch so the later query is allowed. Any other type does nothing.
     */
    private void handleThirdPayResult(String payType, String wapPayUrl, Bitmap qrBitmap) {
        if (TwPayType.TYPE_PAY_WECHAT_QR.equals(payType)) {
            showQrBitmap(payType, qrBitmap);
        } else if (TwPayType.TYPE_PAY_ALIPAY_QR.equals(payType)) {
            showQrBitmap(payType, qrBitmap);
        } else if (TwPayType.TYPE_PAY_WECHAT_WEB.equals(payType)) {
            wechatWebOpened = true;
            Intent intent = new Intent(getActivity(), TwWebReActivity.class);
            // The "bg" extra is "wei" for WeChat and ALIPAY_TAG for Alipay, with pay_url taken
            // from the helper.
            intent.putExtra("bg", "wei");
            intent.putExtra("pay_url", wapPayUrl);
            startActivityForResult(intent, 123);
            Boom.endEvent("pay", false, "web跳转微信 当前线程:" + Thread.currentThread().getName());
        } else if (TwPayType.TYPE_PAY_ALIPAY_WEB.equals(payType)) {
            alipayWebOpened = true;
            Intent intent = new Intent(getActivity(), TwWebReActivity.class);
            intent.putExtra("bg", ALIPAY_TAG);
            intent.putExtra("pay_url", wapPayUrl);
            startActivityForResult(intent, 123);
            Boom.endEvent("pay", false, "web跳转支付宝 当前线程:" + Thread.currentThread().getName());
        }
    }

    /**
     * Same routing as handleThirdPayResult, but QR images come from a URL in the response. It also
     * handles TYPE_PAY_ALIPAY by handing the app info to AlipayNativePayer, which sets none of the
     * query flags.
     */
    private void handlePayResponse(String payType, RechargeWebJavaBean data) {
        if (TwPayType.TYPE_PAY_WECHAT_QR.equals(payType)) {
            showQrUrl(payType, data.getData().getQrCode());
        } else if (TwPayType.TYPE_PAY_ALIPAY_QR.equals(payType)) {
            showQrUrl(payType, data.getData().getQrCode());
        } else if (TwPayType.TYPE_PAY_WECHAT_WEB.equals(payType)) {
            wechatWebOpened = true;
            Intent intent = new Intent(getActivity(), TwWebReActivity.class);
            intent.putExtra("bg", "wei");
            intent.putExtra("pay_url", data.getData().getPayUrl());
            startActivityForResult(intent, 123);
            Boom.endEvent("pay", false, "web跳转微信 当前线程:" + Thread.currentThread().getName());
        } else if (TwPayType.TYPE_PAY_ALIPAY_WEB.equals(payType)) {
            alipayWebOpened = true;
            Intent intent = new Intent(getActivity(), TwWebReActivity.class);
            intent.putExtra("bg", ALIPAY_TAG);
            intent.putExtra("pay_url", data.getData().getPayUrl());
            startActivityForResult(intent, 123);
            Boom.endEvent("pay", false, "web跳转支付宝 当前线程:" + Thread.currentThread().getName());
        } else if (TwPayType.TYPE_PAY_ALIPAY.equals(payType)) {
            AlipayNativePayer payer = new AlipayNativePayer(getActivity());
            payer.pay(data.getData().getAppInfo());
            Boom.endEvent("pay", false, "原生支付宝支付");
        }
    }

    /**
     * Reports SDK_PURCHASE with id "13", the order id and the given tag. onClick passes "roleo"
     * for Alipay and hb, and "rolet" for WeChat.
     */
    public void reportPayClick(String roleopen) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("SDK_PURCHASE_ID", "13");
            jsonObject.put("ornum", payParams.getOrderID());
            jsonObject.put("gameroleid", roleopen);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogReportUtils.getDefault().onReport("SDK_PURCHASE", jsonObject);
    }

    /**
     * With no arguments or no TWPayParams, it falls through to dismissAllowingStateLoss and ends
     * the "pay" event. Every successful path returns early.
     */
    private void initPayData(View v) {
        if (!TextUtils.isEmpty(TwBaseInfo.gSessionObj.getSessionid())) {
            noOp();
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            payParams = (TWPayParams) bundle.getSerializable("TWPayParams");
            if (payParams != null) {
                // Order id and price are also kept in the static PayInfoHolder fields.
                PayInfoHolder.price = payParams.getPrice();
                PayInfoHolder.orderId = payParams.getOrderID();
                serviceNameView.setText("[" + payParams.getServerName() + "]");
                gameNameView.setText(payParams.getRoleName());
                priceView.setText(payParams.getPrice() + "");
                gameHintView.setText(payParams.getProductName());
                // Each nested part of the init bean is null-checked. When the UI config is
                // missing, only the plain payLayout is shown, with no voucher or third-party
                // settings.
                if (TwConnectSDK.getInstance().getInitBean() != null && TwConnectSDK.getInstance().getInitBean().getData() != null && TwConnectSDK.getInstance().getInitBean().getData().getUiConfig() != null) {
                    if (TwConnectSDK.getInstance().getInitBean().getData().getUiConfig().getPayMethodConfig() != null) {
                        payCheckMode = TwConnectSDK.getInstance().getInitBean().getData().getUiConfig().getPayMethodConfig().getCheckUp();
                        int payChannelMode = TwConnectSDK.getInstance().getInitBean().getData().getUiConfig().getPayMethodConfig().getPayChannelMode();
                        List<String> payMethods = TwConnectSDK.getInstance().getInitBean().getData().getUiConfig().getPayMethodConfig().getPayMethods();
                        recommendedPayMethod = TwConnectSDK.getInstance().getInitBean().getData().getUiConfig().getPayMethodConfig().getRecommendedPayMethod();
                        payMemorySwitch = TwConnectSDK.getInstance().getInitBean().getData().getUiConfig().getPayMethodConfig().getPayMemorySwitch();
                        // Example: payChannelMode 0 with checkUp 2 selects the radio check layout
                        // and may show morePayView. Any nonzero payChannelMode, or checkUp 0,
                        // selects the button layout.
                        if (payChannelMode != 0 || payCheckMode == 0) {
                            payLayout.setVisibility(View.VISIBLE);
                            String lastPayType = (String) SPUtils.get(getActivity(), SPUtils.LAST_PAY_SELECT_TYPE, "");
                            // A remembered type is kept only while its method is still offered.
                            // "alipay" maps to "ali", and any other value maps to "wx". Otherwise
                            // the memory is wiped. Without a method list it is kept.
                            if (TextUtils.isEmpty(lastPayType) || payMethods == null || payMethods.contains("alipay".equals(lastPayType) ? "ali" : "wx")) {
                            } else {
                                lastPayType = "";
                                SPUtils.put(getActivity(), SPUtils.LAST_PAY_SELECT_TYPE, "");
                            }
                            // The remembered value uses "alipay"/"wechat", while the recommended
                            // value uses "ali"/"wx". The remembered one wins only with memory
                            // switch 1 and a value left after the check above.
                            if (payMemorySwitch == 1 && !TextUtils.isEmpty(lastPayType)) {
                                if ("alipay".equals(lastPayType)) {
                                    alipayIconState.getBackground().setLevel(2);
                                } else if ("wechat".equals(lastPayType)) {
                                    wechatIconState.getBackground().setLevel(2);
                                }
                            } else if (!TextUtils.isEmpty(recommendedPayMethod)) {
                                if ("ali".equals(recommendedPayMethod)) {
                                    alipayIconState.getBackground().setLevel(1);
                                } else if ("wx".equals(recommendedPayMethod)) {
                                    wechatIconState.getBackground().setLevel(1);
                                }
                            }
                        } else {
                            payCheckLayout.setVisibility(View.VISIBLE);
                            if (payCheckMode == 2) {
                                // Read through the application context. onPaySuccess writes
                                // ALIPAY_TAG or WECHAT_TAG here.
                                String lastSuccessPayType = (String) SPUtils.get(TWSDK.getInstance().getApplication(), SPUtils.LAST_PAY_SUCCESS_TYPE, "");
                                if (ALIPAY_TAG.equals(lastSuccessPayType)) {
                                    morePayView = v.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_more_pay"));
                                    if (morePayView != null) {
                                        morePayView.setVisibility(View.VISIBLE);
                                        morePayView.setOnClickListener(this);
                                    }
                                }
                            }
                        }
                        // A null list leaves both methods visible. A missing "ali" hides the
                        // Alipay button, its radio and the hb radio.
                        if (payMethods != null) {
                            if (!payMethods.contains("ali")) {
                                zfbPayButton.setVisibility(View.GONE);
                                alipayCheckView.setVisibility(View.GONE);
                                hbCheckView.setVisibility(View.GONE);
                            }
                            if (!payMethods.contains("wx")) {
                                wxPayButton.setVisibility(View.GONE);
                                wechatCheckView.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        payLayout.setVisibility(View.VISIBLE);
                    }

                    // Voucher UI appears only when use_voucher is exactly 1.
                    if (TwConnectSDK.getInstance().getInitBean().getData().getVoucherConfig() != null && TwConnectSDK.getInstance().getInitBean().getData().getVoucherConfig().getUse_voucher() == 1) {
                        couponLayout.setVisibility(View.VISIBLE);
                        showCoupons(payParams);
                    } else {
                        couponLayout.setVisibility(View.GONE);
                    }

                    if (TwConnectSDK.getInstance().getInitBean().getData().getPayConfig() != null) {
                        thirdPayMode = TwConnectSDK.getInstance().getInitBean().getData().getPayConfig().getCloseTq();
                    }
                } else {
                    payLayout.setVisibility(View.VISIBLE);
                }
                // Reports SDK_PURCHASE with id "12" for this order once the view has finished
                // inflating.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("SDK_PURCHASE_ID", "12");
                    jsonObject.put("ornum", payParams.getOrderID());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                addViewInflateFinishReport(v, true, "SDK_PURCHASE",
                        jsonObject);
                return;
            }
        }
        dismissAllowingStateLoss();
        Boom.endEvent("pay", false, "TWPayParams is null");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code and result code are only logged. Any return from the web page opens the
        // confirmation dialog, and confirming runs queryOrderStatus with a loading indicator.
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.e("网页支付回调 = " + requestCode + " " + resultCode);
        PayResultConfirmDialog dialog = new PayResultConfirmDialog();
        dialog.setListener(new PayResultConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                queryOrderStatus(true);
            }
        });
        dialog.show(getActivity(), "PayResultConfirmDialog");
    }

    public void payByAlipay() {
        // Clicks within 1000 ms of the previous one are ignored before anything is saved or
        // requested.
        if (IsFastClickUtils.isFastClick(1000)) {
            LogUtil.e("多次点击，返回...................");
            return;
        }
        savePayParams();
        // Remembered before the request, so the choice is kept even if the payment then fails.
        SPUtils.put(getActivity(), SPUtils.LAST_PAY_SELECT_TYPE, ALIPAY_TAG);
        // With Alipay installed: helper web pay if the helper is active, native SDK pay for
        // channels "1", "68" or isEltator, web pay otherwise. Without Alipay a QR code is used.
        if (CommonFunctionUtils.isAppInstalled(getActivity(), "com.eg.android.AlipayGphone")) {
            if (thirdPayMode == 0 && TwConnectSDK.getInstance().getThirdPayHelper("tw_third_pay_tianqiong") != null) {
                requestPay(TwPayType.TYPE_PAY_ALIPAY_WEB);
            } else {
                if (TwBaseInfo.gChannelId.equals("1") || TwBaseInfo.gChannelId.equals("68") || ChannelControlManager.isEltator()) {
                    requestPay(TwPayType.TYPE_PAY_ALIPAY);
                } else {
                    requestPay(TwPayType.TYPE_PAY_ALIPAY_WEB);
                }
            }
        } else {
            // Without the Alipay app the QR code is used. The flag lets both the polling and later
            // queries through.
            qrFallback = true;
            requestPay(TwPayType.TYPE_PAY_ALIPAY_QR);
        }

    }


    /**
     * Same debounce and save as payByAlipay. With WeChat installed it uses web pay, otherwise a QR
     * code with qrFallback set.
     */
    public void payByWechat() {
        if (IsFastClickUtils.isFastClick(1000)) {
            LogUtil.e("多次点击，返回...................");
            return;
        }
        savePayParams();
        SPUtils.put(getActivity(), SPUtils.LAST_PAY_SELECT_TYPE, WECHAT_TAG);
        if (CommonFunctionUtils.isAppInstalled(getActivity(), "com.tencent.mm")) {
            requestPay(TwPayType.TYPE_PAY_WECHAT_WEB);
        } else {
            qrFallback = true;
            requestPay(TwPayType.TYPE_PAY_WECHAT_QR);
        }
    }

    @Override
    public void onClick(View v) {
        // Any click, including close, sets the global showing flag to true.
        Constants.TWPAYDIALOGSHOWING = true;
        if (v == closeButton) {
            // The close button dismisses before reporting 33, while the back key reports first.
            // Both end with the same cancel code.
            dismiss();
            SDKPlugin.getInstance().getPluginResultListener().onResult(33, "pay cancel");
            Boom.endEvent("pay");
        } else if (v == wxPayButton) {
            paymentChannel = "wx";
            payByWechat();
            reportPayClick("rolet");
        } else if (v == zfbPayButton) {
            paymentChannel = "zfb";
            payByAlipay();
            reportPayClick("roleo");
        } else if (v == couponPriceView) {
            // The voucher picker opens only when vouchers exist. Its choice goes back through
            // applyVoucher, which updates the price and payParams.
            if (vouchers != null && vouchers.size() > 0) {
                CouponDialog dialog = new CouponDialog();
                Bundle args = new Bundle();
                args.putSerializable("BUNDLE_TWORDER_VOUCHER", (Serializable) vouchers);
                dialog.setArguments(args);
                dialog.setListener(new CouponDialog.CouponListener() {

                    @Override
                    public void onNoneSelected() {
                        applyVoucher("", 0);
                    }

                    @Override
                    public void onCouponSelected(String payCouponId, float money) {
                        applyVoucher(payCouponId, money);
                    }
                });
                dialog.show(getFragmentManager(), "twCouponDialog");
            } else {
                ToastUtils.toastShow(getActivity(), "暂无优惠券可用");
            }
        } else if (v == selectPayButton) {
            // -1 means no radio is checked. Each checked id is compared with ids resolved by name.
            int checkedPayId = payRadioGroup.getCheckedRadioButtonId();
            if (checkedPayId == -1) {
                ToastUtils.toastShow(getActivity(), "请选择支付方式");
            } else if (checkedPayId == TwUtils.addRInfo(getActivity(), "id", "eltator_rb_zfb_pay")) {
                paymentChannel = "zfb";
                payByAlipay();
                reportPayClick("roleo");
            } else if (checkedPayId == TwUtils.addRInfo(getActivity(), "id", "eltator_rb_hb_pay")) {
                paymentChannel = "zfb";
                // The hb option pays as Alipay with the "zfb" channel. The only difference is the
                // hb flag set on payParams before the request.
                payParams.setHb(true);
                payByAlipay();
                reportPayClick("roleo");
            } else if (checkedPayId == TwUtils.addRInfo(getActivity(), "id", "eltator_rb_wx_pay")) {
                paymentChannel = "wx";
                payByWechat();
                reportPayClick("rolet");
            }
        } else if (v == morePayView) {
            // Only hides the view. No payment is started.
            morePayView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Code 10 reports success, closes and toasts "支付成功". Code 11 marks payFailed and queries the
     * order with loading, then returns so the dialog waits for the query answer. Code 33 reports a
     * cancel, and 10033 shows the event's own message. Any other code shows an empty toast and
     * closes.
     */
    public void onEventMainThread(PayResultEvent event) {
        LogUtil.i("onEventMainThread - PayResultEvent=" + event.getPayCode());
        Boom.put("pay", "PayResultEvent", new Gson().toJson(event));
        String msg = "";
        if (event.getPayCode() == 10) {
            onPaySuccess();
            msg = "支付成功";
            dismiss();
            Boom.endEvent("pay");
        } else if (event.getPayCode() == 11) {
            payFailed = true;
            queryOrderStatus(true);
            return;
        } else if (event.getPayCode() == 33) {
            msg = "支付取消";
            SDKPlugin.getInstance().getPluginResultListener().onResult(33, "pay cancel");
        }
        if (event.getPayCode() == 10033) {
            msg = event.getMsg();
        }
        ToastUtils.toastShow(getActivity(), msg);
        dismiss();
    }

    /**
     * Reports success to the plugin listener, the lifecycle proxy and the log report, then deletes
     * the order saved by savePayParams. Last success is stored as ALIPAY_TAG only for "zfb". Any
     * other channel, including an empty one, is stored as WECHAT_TAG.
     */
    private void onPaySuccess() {
        SDKPlugin.getInstance().getPluginResultListener().onResult(10, "pay success");
        FrameworkLifecycleProxy.of().onPurchase(Intention.of().setExt(paymentChannel).setObj(payParams));
        LogReportUtils.getDefault().onPayReport(payParams, paymentChannel, true);
        SDKPlugin.getInstance().getPluginResultListener()
                .deleteDatabaseOrder(payParams);
        if ("zfb".equals(paymentChannel)) {
            SPUtils.put(getActivity(), SPUtils.LAST_PAY_SUCCESS_TYPE, ALIPAY_TAG);
        } else {
            SPUtils.put(getActivity(), SPUtils.LAST_PAY_SUCCESS_TYPE, WECHAT_TAG);
        }
    }

    /**
     * Returns without querying unless a web page was opened, a QR code was used or a failure event
     * arrived. For example, the native Alipay path with no failure event never queries.
     */
    private void queryOrderStatus(boolean needLoading) {
        if (!payFailed && !wechatWebOpened && !qrFallback && !alipayWebOpened) {
            return;
        }
        viewModel.queryOrder(payParams.getOrderID(), needLoading);
    }

    /**
     * The third-party route needs the tq config's notify URL, otherwise it shows a toast and does
     * nothing else. It passes the web pay URL and the money as strings. The loading indicator is
     * hidden on both the result and the failure callbacks.
     */
    public void pay(String payType, RechargeWebJavaBean data) {
        if (payInProgress) {
            ToastUtils.toastShow(getActivity(), "禁止重复发起支付，可重新进行下单");
            return;
        }
        payInProgress = true;
        // Same test as payByAlipay, so a helper present at request time also handles the response
        // here.
        if (thirdPayMode == 0 && TwConnectSDK.getInstance().getThirdPayHelper("tw_third_pay_tianqiong") != null) {
            if (data.getData().getTqConfig() == null || TextUtils.isEmpty(data.getData().getTqConfig().getNotifyUrl())) {
                ToastUtils.toastShow(getActivity(), "支付回调为空");
            } else {
                payParams.setPayNotifyUrl(data.getData().getTqConfig().getNotifyUrl());
                setLoadingIndicator(true);
                Map<String, String> params = new HashMap<>();
                params.put("web_pay_url", data.getData().getTqConfig().getWapPayUrl());
                params.put("money", data.getData().getMoney() + "");
                TwConnectSDK.getInstance().getThirdPayHelper("tw_third_pay_tianqiong").reqPay(getActivity(), payType, payParams, params, new IThirdPayResultListener() {
                    @Override
                    public void onPayResultData(String payType, String wapPayUrl, Bitmap qrBitmap) {
                        setLoadingIndicator(false);
                        handleThirdPayResult(payType, wapPayUrl, qrBitmap);
                    }

                    @Override
                    public void onPayFail(String msg) {
                        setLoadingIndicator(false);
                        ToastUtils.toastShow(getActivity(), msg);
                    }
                });
            }
        } else {
            handlePayResponse(payType, data);
        }
    }

    /**
     * Shows the notify area with the running animation, or stops it and hides the area. The two
     * calls must be paired so the animation does not keep running.
     */
    private void setLoadingIndicator(boolean show) {
        if (show) {
            notifyImage.setImageDrawable(loadingAnim);
            notifyLayout.setVisibility(View.VISIBLE);
            loadingAnim.start();
        } else {
            loadingAnim.stop();
            notifyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the progress, shows the code, message and id in a toast, reports 11 to the plugin
     * listener and closes.
     */
    public void onPayFailed(int code, String msg, String orderId) {
        PayProgressHelper.dismissProgress();
        ToastUtils.toastShow(getActivity(), "支付失败，错误码：" + code + " " + msg + "[requestId=" + orderId + "]");
        SDKPlugin.getInstance().getPluginResultListener().onResult(11, "pay fail");
        dismiss();
    }

    public void onPayQueried(int code, String msg, String orderId, String requestId) {
        // While a QR code is shown, failures are only reported once the polling has finished
        if (!queryPending && qrFallback) {
            return;
        }
        // Sends payParams JSON with the channel added to checkOrderResult, keyed by the order id's
        // hashCode. If the JSON cannot be reparsed, it is passed without the channel. It then
        // fails with requestId as the id shown in the toast.
        String payParamsStr;
        LogUtil.e("Payquery ret:" + code + ":" + msg);
        payParamsStr = JsonUtils.toJson(payParams);
        try {
            JSONObject payParamsJson = new JSONObject(payParamsStr);
            payParamsJson.put("paymentChannel", paymentChannel);
            payParamsStr = payParamsJson.toString();
        } catch (JSONException e) {
        }
        SDKPlugin.getInstance().getPluginResultListener().checkOrderResult(orderId.hashCode(), payParamsStr);
        onPayFailed(code, msg, requestId);
    }

    /**
     * Treats the query answer as success: it shows the server message, runs onPaySuccess and
     * closes.
     */
    public void onQueryResult(QueryOrderResultBean queryOrderResultBean) {
        ToastUtils.toastShow(getActivity(), queryOrderResultBean.getErrorMessage());
        onPaySuccess();
        dismiss();
    }


    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        try {
            float w = getResources().getDimension(
                    TwUtils.addRInfo(getActivity(), "dimen",
                            "eltator_pay_dialog_width"));
            float h = getResources().getDimension(
                    TwUtils.addRInfo(getActivity(), "dimen",
                            "eltator_pay_dialog_height"));
            if (w > 0 && h > 0) {
                if (payCheckMode > 0) {
                    float checkH = 0;
                    try {
                        checkH = getResources().getDimension(
                                TwUtils.addRInfo(getActivity(), "dimen",
                                        "eltator_pay_check_dialog_height"));
                    } catch (Exception e) {
                    }
                    if (checkH > 0) {
                        getDialog().getWindow().setLayout((int) w, (int) checkH);
                    } else {
                        getDialog().getWindow().setLayout((int) w, (int) h);
                    }
                } else {
                    getDialog().getWindow().setLayout((int) w, (int) h);
                }
                return;
            }
        } catch (Exception e) {
        }
        int minSide = Math.min(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
        getDialog().getWindow().setLayout((int) (minSide * 0.9f), (int) (minSide * 0.75f));
    }
}
