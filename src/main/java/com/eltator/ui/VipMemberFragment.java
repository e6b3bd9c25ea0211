/*
 * Shows the VIP page: level name, points, a growth progress bar and a list of rights. onCreateView
 * finds the views and sets a list adapter whose rows load icons with Glide. It fills the header
 * from the passed VipInfoBean when that carries data, or asks the view model to fetch it; the
 * rights list is always fetched. The view model calls back showVipInfo, showVipRights or
 * showErrorToast when each request finishes.
 */
package com.eltator.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.net.model.VipInfoBean;
import com.eltator.gamesdk.net.model.VipRightsBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * 会员特权：当前等级、成长进度和各项会员特权。参数 "VipInfoBean" 是账号页已取到的会员信息，
 * 没有时本页自己去取。
 */
public class VipMemberFragment extends AbsFragmentController<VipMemberViewModel> implements View.OnClickListener {

    /**
     * Argument key under which a caller passes a Serializable VipInfoBean.
     */
    public static final String KEY_VIP_INFO = "VipInfoBean";

    private View backButton;
    private TextView vipNameText;
    private TextView pointsText;
    private ProgressBar vipProgressBar;
    private TextView progressText;
    private ListView rightsListView;
    private TextView emptyView;
    private BaseListAdapter<VipRightsBean.Data> adapter;

    @Override
    public VipMemberViewModel provide() {
        return new VipMemberViewModel(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity activity = getActivity();
        View rootView = inflater.inflate(TwUtils.addRInfo(activity, "layout", "eltator_fragment_vip_member"), container, false);
        backButton = rootView.findViewById(TwUtils.addRInfo(activity, "id", "eltator_iv_back"));
        vipNameText = rootView.findViewById(TwUtils.addRInfo(activity, "id", "eltator_tv_vip_name"));
        pointsText = rootView.findViewById(TwUtils.addRInfo(activity, "id", "eltator_tv_points"));
        vipProgressBar = rootView.findViewById(TwUtils.addRInfo(activity, "id", "eltator_pb_vip"));
        progressText = rootView.findViewById(TwUtils.addRInfo(activity, "id", "eltator_tv_progress"));
        rightsListView = rootView.findViewById(TwUtils.addRInfo(activity, "id", "eltator_list_view_vip_rights"));
        emptyView = rootView.findViewById(TwUtils.addRInfo(activity, "id", "eltator_tv_nodata_tips"));
        backButton.setOnClickListener(this);

        adapter = new BaseListAdapter<VipRightsBean.Data>(activity, TwUtils.addRInfo(activity, "layout", "eltator_list_item_vip_rights")) {
            @Override
            public void convert(ViewHolder holder, VipRightsBean.Data data, int position, View itemView) {
                holder.setText(TwUtils.addRInfo(activity, "id", "eltator_tv_name"), data.getName());
                holder.setText(TwUtils.addRInfo(activity, "id", "eltator_tv_desc"), data.getDesc());
                ImageView icon = holder.getView(TwUtils.addRInfo(activity, "id", "eltator_iv_icon"));
                if (TextUtils.isEmpty(data.getIcon())) {
                    // Clearing the drawable stops a recycled row from keeping the previous right's
                    // icon when this one has none.
                    icon.setImageDrawable(null);
                } else {
                    Glide.with(activity).load(data.getIcon()).into(icon);
                }
            }
        };
        rightsListView.setAdapter(adapter);

        // A bean without data is treated like a missing one, so the page falls back to the network
        // request.
        VipInfoBean vipInfo = getArguments() != null ? (VipInfoBean) getArguments().getSerializable(KEY_VIP_INFO) : null;
        if (vipInfo != null && vipInfo.getData() != null) {
            showVipInfo(vipInfo);
        } else {
            viewModel.loadVipInfo();
        }
        viewModel.loadVipRights();
        return rootView;
    }

    public void showVipInfo(VipInfoBean vipInfoBean) {
        VipInfoBean.Data data = vipInfoBean.getData();
        // vipNameText is null before onCreateView has run, so a result arriving that early is
        // ignored.
        if (data == null || vipNameText == null) {
            return;
        }
        vipNameText.setText(data.getVipName());
        pointsText.setText("积分：" + data.getPoints());
        // The fraction is scaled by 100 and truncated: 0.456 becomes 45.
        vipProgressBar.setProgress((int) (data.getBar() * 100));
        progressText.setText("还差" + data.getVipUpNeed() + "成长值可升级到" + data.getVipNextLevel());
    }

    public void showVipRights(VipRightsBean vipRightsBean) {
        if (adapter == null) {
            return;
        }
        adapter.setData(vipRightsBean.getData());
        // The empty-data tip shows whenever the adapter ends up with no rows, including when the
        // response list is empty.
        emptyView.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
    }

    public void showErrorToast(int code, String message, String requestId) {
        if (getActivity() != null) {
            // The toast carries the code, message and request id, so a reported failure can be
            // matched to its request.
            ToastUtils.toastShow(getActivity(), "错误码：" + code + " " + message + "[requestId=" + requestId + "]");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            // Back pops this fragment off the back stack rather than closing the host activity.
            getFragmentManager().popBackStack();
        }
    }
}
