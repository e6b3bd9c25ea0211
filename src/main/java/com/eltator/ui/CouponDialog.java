/*
 * Lists the order's vouchers and reports a choice through CouponListener. initView reads the list
 * from the arguments and builds a title bar with only a close button. It also attaches
 * VoucherAdapter, which shows each voucher's amount and code and ticks those whose checked flag is
 * set. Tapping a row or the "none" button first dismisses the dialog, then calls the listener if
 * one is set. onStart sizes the window from the shorter screen side, so it keeps the same shape in
 * portrait and landscape.
 */
package com.eltator.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.net.model.TWOrder;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the order's vouchers (argument {@code BUNDLE_TWORDER_VOUCHER}) with the one in use
 * checked. Picking a voucher, or "no voucher", tells the listener, which updates the price shown.
 */
public class CouponDialog extends BaseDialogFragment {

    /**
     * Each tap that reaches the listener calls exactly one of these methods, after the dialog has
     * been dismissed.
     */
    public interface CouponListener {
        void onNoneSelected();

        /**
         * payCouponId receives the voucher's code, and money its amount as a float.
         */
        void onCouponSelected(String payCouponId, float money);
    }

    /**
     * Optional: with no listener, a pick only closes the dialog.
     */
    private CouponListener listener;
    /**
     * Starts empty, so the adapter and the click handler work on an empty list when the argument
     * is missing.
     */
    private List<TWOrder.VoucherBean> vouchers = new ArrayList<>();

    public void setListener(CouponListener listener) {
        this.listener = listener;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_coupon";
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initView(View view) {
        Bundle args = getArguments();
        // The cast is unchecked. A list with another element type would fail only later, when a
        // row is read as VoucherBean.
        if (args != null && args.getSerializable("BUNDLE_TWORDER_VOUCHER") != null) {
            vouchers = (List<TWOrder.VoucherBean>) args.getSerializable("BUNDLE_TWORDER_VOUCHER");
        }
        new TitleBarView(view).setBackVisible(false)
                .setTitle("选择优惠券")
                .setCloseVisible(true)
                .setRightVisible(false)
                .setOnCloseClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
        ListView listView = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_lv_coupon"));
        listView.setAdapter(new VoucherAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // position indexes the same list the adapter draws from, so the tapped row maps
                // straight to its voucher.
                TWOrder.VoucherBean voucher = vouchers.get(position);
                // Dismissal comes before the callback, so the dialog is already closing when the
                // listener updates the price.
                dismiss();
                if (listener != null) {
                    listener.onCouponSelected(voucher.getCode(), voucher.getMoney());
                }
            }
        });
        view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_coupon_none"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (listener != null) {
                            listener.onNoneSelected();
                        }
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Example: on a 1080 x 2340 screen minSide is 1080, which gives a 972 x 810 window in
            // either orientation.
            int minSide = Math.min(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
            getDialog().getWindow().setLayout((int) (minSide * 0.9f), (int) (minSide * 0.75f));
        }
    }

    private class VoucherAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return vouchers.size();
        }

        @Override
        public Object getItem(int position) {
            return vouchers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View item = convertView;
            if (item == null) {
                // Inflated with no parent, so the row root's own layout params are not applied and
                // the ListView supplies defaults.
                item = View.inflate(parent.getContext(), TwUtils.addRInfo(parent.getContext(), "layout", "eltator_item_coupon"), null);
            }
            TWOrder.VoucherBean voucher = vouchers.get(position);
            // Child views are looked up by name on every bind, with no holder, and each recycled
            // row is fully overwritten below.
            TextView moneyView = item.findViewById(TwUtils.addRInfo(parent.getContext(), "id", "eltator_tv_coupon_money"));
            TextView codeView = item.findViewById(TwUtils.addRInfo(parent.getContext(), "id", "eltator_tv_coupon_code"));
            CompoundButton checkView = item.findViewById(TwUtils.addRInfo(parent.getContext(), "id", "eltator_cb_coupon"));
            // The amount prints as a float, e.g. a money of 5 shows as ￥5.0.
            moneyView.setText("￥" + voucher.getMoney());
            codeView.setText(voucher.getCode());
            // The tick only mirrors the checked flag from the argument; picking a row changes no
            // flag because the dialog closes.
            checkView.setChecked(voucher.isChecked());
            return item;
        }
    }
}
