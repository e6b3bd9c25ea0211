/*
 * Feeds AnnouncementFragment. loadData fetches one page of announcements. markAsRead reports an
 * announcement as read, then reloads the user overview into UserOverviewManager so unread counts
 * elsewhere can follow. Load errors are shown as toasts; read-report and overview failures are
 * only logged.
 */
package com.eltator.ui;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.business.BusinessRepository;
import com.eltator.gamesdk.data.source.business.Contract;
import com.eltator.gamesdk.net.model.AnnouncementListBean;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.net.model.UserOverviewBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.LogUtil;

/**
 * 公告列表页的数据：加载公告列表，上报已读并刷新未读角标。
 */
public class AnnouncementViewModel extends AbsViewModel<AnnouncementFragment> {

    /**
     * loadData asks only for page 1 with up to 50 items, so announcements past the first 50 are
     * not loaded here.
     */
    private static final int FIRST_PAGE = 1;
    private static final int PAGE_SIZE = 50;

    public AnnouncementViewModel(AnnouncementFragment view) {
        super(view);
    }

    public void loadData() {
        BusinessRepository.provide().loadAnnouncement(FIRST_PAGE, PAGE_SIZE, new Contract.GetAnnouncementListCallback() {
            @Override
            public void onAnnouncementListLoad(AnnouncementListBean bean) {
                // A null bean or null data is ignored without any message, leaving the list as it
                // was.
                if (isActive() && bean != null && bean.getData() != null) {
                    view.get().onAnnouncementsLoaded(bean);
                }
            }

            @Override
            public void onDataNotAvailable(int code, String message, String requestId) {
                if (isActive() && view.get().getActivity() != null) {
                    ToastUtils.toastShow(view.get().getActivity(), "错误码：" + code + " " + message + "[requestId=" + requestId + "]");
                }
            }
        });
    }

    /**
     * 上报公告已读；成功后重新拉取用户概览，让浮球和个人中心的未读角标随之更新。
     */
    public void markAsRead(String noticeId, String uid) {
        BusinessRepository.provide().reportReadAnnouncement(noticeId, uid, new Contract.GetDataCommonCallBack() {
            @Override
            public void onSuccess(BaseDataV2 data) {
                // The overview is reloaded only after the server accepts the read report, so
                // counts are not refreshed after a failed report.
                refreshUserOverview();
            }

            @Override
            public void onDataNotAvailable(int code, String message, String requestId) {
                LogUtil.e("announcement read report failed: " + code + " " + message + " [requestId=" + requestId + "]");
            }
        });
    }

    private void refreshUserOverview() {
        BusinessRepository.provide().loadUserOverview(new Contract.GetUserOverviewCallback() {
            @Override
            public void onUserOverviewSuccess(UserOverviewBean userOverviewBean) {
                // Stored even when the fragment is gone, since no isActive() check is made on this
                // path.
                UserOverviewManager.getInstance().setUserOverview(userOverviewBean);
            }

            @Override
            public void onDataNotAvailable(int code, String message, String requestId) {
                LogUtil.e("user overview failed: " + code + " " + message + " [requestId=" + requestId + "]");
            }
        });
    }
}
