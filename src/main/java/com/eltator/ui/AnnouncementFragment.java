/*
 * Lists announcements in a ListView, fills it when AnnouncementViewModel reports data through
 * onAnnouncementsLoaded, and opens a tapped item in a WebFragment. onCreateView builds the views
 * and adapter only once but asks the view model to load data every time it runs, so the list
 * refreshes when the fragment returns from the back stack. Tapping an item also asks the view
 * model to mark it read for the logged-in user.
 */
package com.eltator.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.net.model.AnnouncementListBean;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * 公告列表
 */
public class AnnouncementFragment extends AbsFragmentController<AnnouncementViewModel> {

    public static final String TAG = "AnnouncementFragment";

    private View rootView;
    private BaseListAdapter<AnnouncementListBean.Data> adapter;
    private ListView listView;
    private TextView emptyView;

    @Override
    public AnnouncementViewModel provide() {
        return new AnnouncementViewModel(this);
    }

    private void initAdapter() {
        // Each row shows the title, the push time and an unread marker; the marker is hidden for
        // read items and is touched only when its id resolves to a positive value, so a row layout
        // without it still works.
        adapter = new BaseListAdapter<AnnouncementListBean.Data>(getActivity(), TwUtils.addRInfo(getActivity(), "layout", "eltator_list_item_announcement")) {
            @Override
            public void convert(ViewHolder holder, AnnouncementListBean.Data data, int position, View itemView) {
                holder.setText(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_title"), data.getTitle());
                holder.setText(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_date"), data.getPushTime());
                int vId = TwUtils.addRInfo(getActivity(), "id", "eltator_view_is_read");
                if (vId > 0) {
                    if (data.isRead()) {
                        holder.getView(vId).setVisibility(View.GONE);
                    } else {
                        holder.getView(vId).setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The detail page replaces whatever is in this fragment's parent container, and
                // the back-stack entry lets back return to the list.
                AnnouncementListBean.Data data = (AnnouncementListBean.Data) adapter.getItem(position);
                ViewGroup viewGroup = (ViewGroup) getView().getParent();
                AbsFragmentController webPageFragment = new WebFragment();
                Bundle bundle = new Bundle();
                bundle.putString("title","公告详情");
                // An empty url means the item carries inline HTML, passed as html_content;
                // otherwise only the url is passed and the content is left out.
                if(TextUtils.isEmpty(data.getUrl())){
                    bundle.putString("html_content",data.getContent());
                }else{
                    bundle.putString("url",data.getUrl());
                }
                webPageFragment.setArguments(bundle);
                getFragmentManager().beginTransaction()
                        .replace(viewGroup.getId(), webPageFragment)
                        .addToBackStack("ChildPageWebViewFragment")
                        .commitAllowingStateLoss();
                //标记已读
                if (TWSDK.getInstance().getUser() != null)
                    viewModel.markAsRead(String.valueOf(data.getId()), String.valueOf(TWSDK.getInstance().getUser().getUserID()));
            }
        });
    }

    /**
     * Replaces the adapter data with the loaded list and shows the empty-state text only when the
     * list has no entries; getData is expected to return a non-null list here.
     */
    public void onAnnouncementsLoaded(AnnouncementListBean announcementListBean) {
        adapter.setData(announcementListBean.getData());
        if (announcementListBean.getData().size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and adapter survive across onCreateView calls, so later calls reuse them instead
        // of inflating again.
        if (rootView == null) {
            rootView = inflater.inflate(TwUtils.addRInfo(getActivity(), "layout", "eltator_fragment_announcement"), container, false);
            listView = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_list_view_announcement"));
            emptyView = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_nodata_tips"));
            initAdapter();
        }
        viewModel.loadData();
        // Reports that the root view has been inflated, with a single code string.
        addViewInflateFinishReport(rootView, new String[]{
                "465"
        });
        return rootView;
    }


}
