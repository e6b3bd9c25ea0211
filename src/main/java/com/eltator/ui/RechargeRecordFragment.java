/*
 * Lists the current session's recharge orders for this app over the last 90 days. onCreateView
 * sets up a ListView with a BaseListAdapter that fills one row per record, puts a loading text in
 * the empty view and starts loadRecords. The reply either fills the adapter and hides the empty
 * view, or turns the empty view into a no-records or load-failed message. Both callbacks return
 * early once the fragment is detached.
 */
package com.eltator.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.business.BusinessRepository;
import com.eltator.gamesdk.data.source.business.Contract;
import com.eltator.gamesdk.net.model.PayRecordBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 充值记录：当前账号在本游戏最近 90 天的充值订单。
 */
public class RechargeRecordFragment extends AbsFragmentController<AbsViewModel> implements View.OnClickListener {

    /**
     * Length of the query window in days; the no-records text shows it too.
     */
    private static final int RECORD_DAYS = 90;

    private View backButton;
    private ListView listView;
    private TextView emptyView;
    private BaseListAdapter<PayRecordBean.Data> adapter;

    @Override
    public AbsViewModel provide() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity activity = getActivity();
        View rootView = inflater.inflate(TwUtils.addRInfo(activity, "layout", "eltator_fragment_recharge_record"), container, false);
        backButton = rootView.findViewById(TwUtils.addRInfo(activity, "id", "eltator_iv_back"));
        listView = rootView.findViewById(TwUtils.addRInfo(activity, "id", "eltator_list_view_recharge_record"));
        emptyView = rootView.findViewById(TwUtils.addRInfo(activity, "id", "eltator_tv_nodata_tips"));
        backButton.setOnClickListener(this);

        // Each row shows the product name, the amount with a 元 suffix, the pay time, the status
        // and the order id, all as returned, with no further formatting.
        adapter = new BaseListAdapter<PayRecordBean.Data>(activity, TwUtils.addRInfo(activity, "layout", "eltator_list_item_recharge_record")) {
            @Override
            public void convert(ViewHolder holder, PayRecordBean.Data data, int position, View itemView) {
                holder.setText(TwUtils.addRInfo(activity, "id", "eltator_tv_product_name"), data.getProductName());
                holder.setText(TwUtils.addRInfo(activity, "id", "eltator_tv_money"), data.getMoney() + "元");
                holder.setText(TwUtils.addRInfo(activity, "id", "eltator_tv_pay_time"), data.getPayTime());
                holder.setText(TwUtils.addRInfo(activity, "id", "eltator_tv_status"), data.getStatus());
                holder.setText(TwUtils.addRInfo(activity, "id", "eltator_tv_order_id"), "订单号：" + data.getOrderId());
            }
        };
        listView.setAdapter(adapter);
        // The empty view also serves as the loading indicator until a reply arrives.
        emptyView.setText("加载中...");
        emptyView.setVisibility(View.VISIBLE);
        loadRecords();
        return rootView;
    }

    private void loadRecords() {
        // Both ends of the range are formatted as yyyy-MM-dd from the device's current calendar.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar calendar = Calendar.getInstance();
        String endTime = format.format(calendar.getTime());
        // Calendar.add rolls over month and year boundaries, so going back 90 days from an
        // early-January date lands in the previous year.
        calendar.add(Calendar.DAY_OF_YEAR, -RECORD_DAYS);
        String startTime = format.format(calendar.getTime());
        // The user name, uid and app id are read from the global session at request time, so a
        // logged-in session is needed.
        BusinessRepository.provide().loadRechargeRecord(TwBaseInfo.gSessionObj.getUname(), TwBaseInfo.gSessionObj.getUid(),
                TwBaseInfo.gAppId, startTime, endTime, new Contract.GetRechargeRecordCallBack() {
            @Override
            public void onRechargeRecordLoad(PayRecordBean payRecordBean) {
                if (!isAdded()) {
                    return;
                }
                // getCount after setData decides which state shows: 0 rows shows the 90-day
                // no-records text, and any rows hide the empty view.
                adapter.setData(payRecordBean.getData());
                if (adapter.getCount() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setText("近" + RECORD_DAYS + "天暂无充值记录");
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onDataNotAvailable(int code, String message, String requestId) {
                if (!isAdded()) {
                    return;
                }
                // On failure the list keeps what it had, the empty view reports the failure, and a
                // toast adds the code, message and request id.
                emptyView.setText("充值记录加载失败");
                emptyView.setVisibility(View.VISIBLE);
                ToastUtils.toastShow(getActivity(), "错误码：" + code + " " + message + "[requestId=" + requestId + "]");
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            getFragmentManager().popBackStack();
        }
    }
}
