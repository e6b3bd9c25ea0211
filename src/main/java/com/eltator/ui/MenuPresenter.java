/*
 * Fetches the personal-center menu data through BusinessRepository. The menu config goes to the
 * HomeMenuDialog this presenter holds. The user overview goes to the UserOverviewManager singleton
 * instead of the dialog. A callback touches the dialog only after isActive() holds, because a
 * reply can arrive after the dialog is gone.
 */
package com.eltator.ui;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.business.BusinessRepository;
import com.eltator.gamesdk.data.source.business.Contract;
import com.eltator.gamesdk.net.model.PersonalCenterConfig;
import com.eltator.gamesdk.net.model.UserOverviewBean;
import com.eltator.gamesdk.utils.LogUtil;

/**
 * 个人中心菜单的数据：菜单配置（活动、第三方页面）与用户概览（未读公告角标）。
 */
public class MenuPresenter extends AbsViewModel<HomeMenuDialog> {

    public MenuPresenter(HomeMenuDialog view) {
        super(view);
    }

    /**
     * 拉取个人中心菜单配置，成功后交给对话框填充菜单列表。
     */
    public void loadMenuConfig() {
        BusinessRepository.provide().loadPersonalCenterConfig(new Contract.GetPersonalCenterConfigCallback() {
            @Override
            public void onPersonalCenterConfigSuccess(PersonalCenterConfig config) {
                // A reply with a null config or null data is dropped silently: the menu stays as
                // it was and no toast is shown.
                if (isActive() && config != null && config.getData() != null) {
                    view.get().loadMenuConfig(config);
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

    /**
     * 拉取用户概览；结果交给 UserOverviewManager，由它通知对话框和浮球刷新未读角标。
     */
    public void loadUserOverview() {
        BusinessRepository.provide().loadUserOverview(new Contract.GetUserOverviewCallback() {
            @Override
            public void onUserOverviewSuccess(UserOverviewBean userOverviewBean) {
                // There is no isActive check on this path, so the overview is stored in the
                // singleton whether or not the dialog is still showing.
                UserOverviewManager.getInstance().setUserOverview(userOverviewBean);
            }

            @Override
            public void onDataNotAvailable(int code, String message, String requestId) {
                // A failure is only logged. No toast is shown, and setUserOverview is not called,
                // so the manager keeps whatever overview it had.
                LogUtil.e("user overview failed: " + code + " " + message + " [requestId=" + requestId + "]");
            }
        });
    }
}
