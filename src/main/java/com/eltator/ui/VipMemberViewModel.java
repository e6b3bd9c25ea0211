/*
 * Fetches VIP info and VIP rights through the business repository and hands each result to the
 * fragment. The two requests are independent, so their callbacks may arrive in either order.
 */
package com.eltator.ui;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.business.BusinessRepository;
import com.eltator.gamesdk.data.source.business.Contract;
import com.eltator.gamesdk.net.model.VipInfoBean;
import com.eltator.gamesdk.net.model.VipRightsBean;

/**
 * 会员特权页的数据：会员等级信息与特权列表。
 */
public class VipMemberViewModel extends AbsViewModel<VipMemberFragment> {

    public VipMemberViewModel(VipMemberFragment view) {
        super(view);
    }

    public void loadVipInfo() {
        BusinessRepository.provide().loadVipInfo(new Contract.GetVipInfoCallBack() {
            @Override
            public void onVipInfoSuccess(VipInfoBean vipInfoBean) {
                // Results are delivered only while isActive() holds; a null bean is ignored rather
                // than shown.
                if (isActive() && vipInfoBean != null) {
                    view.get().showVipInfo(vipInfoBean);
                }
            }

            @Override
            public void onDataNotAvailable(int code, String message, String requestId) {
                // Failures of either request go to the same error toast.
                if (isActive()) {
                    view.get().showErrorToast(code, message, requestId);
                }
            }
        });
    }

    public void loadVipRights() {
        BusinessRepository.provide().loadVipRights(new Contract.GetVipRightsCallBack() {
            @Override
            public void onVipRights(VipRightsBean vipRightsBean) {
                if (isActive() && vipRightsBean != null) {
                    view.get().showVipRights(vipRightsBean);
                }
            }

            @Override
            public void onDataNotAvailable(int code, String message, String requestId) {
                if (isActive()) {
                    view.get().showErrorToast(code, message, requestId);
                }
            }
        });
    }
}
