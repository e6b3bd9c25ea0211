/*
 * Lists legal documents and opens the tapped one in ChildPageWebViewFragment. collectArticles
 * merges name and URL pairs from two lists in the init data, then adds the privacy policy if its
 * URL is still missing. Entries are keyed by URL in a LinkedHashMap, so the first name seen for a
 * URL wins and order is kept. Each entry becomes a String[] of {name, url}. The adapter shows
 * index 0, and onItemClick passes index 1 as the page URL and index 0 as its title.
 */
package com.eltator.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.net.model.InitBeforeBean;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 法律条款：列出初始化下发的协议（用户协议、隐私政策等），点一项在内嵌网页中打开。
 * 没有下发时至少列出隐私政策（BaseService.XIEYIHTML）。
 */
public class LawArticleFragment extends AbsFragmentController<AbsViewModel>
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    private View backButton;
    private ListView listView;
    /**
     * Rows are the {name, url} pairs built by collectArticles.
     */
    private BaseListAdapter<String[]> adapter;

    @Override
    public AbsViewModel provide() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity activity = getActivity();
        View rootView = inflater.inflate(TwUtils.addRInfo(activity, "layout", "eltator_fragment_law_article"), container, false);
        backButton = rootView.findViewById(TwUtils.addRInfo(activity, "id", "eltator_iv_back"));
        listView = rootView.findViewById(TwUtils.addRInfo(activity, "id", "eltator_list_view_law_article"));
        backButton.setOnClickListener(this);

        adapter = new BaseListAdapter<String[]>(activity, TwUtils.addRInfo(activity, "layout", "eltator_list_item_law_article")) {
            @Override
            public void convert(ViewHolder holder, String[] article, int position, View itemView) {
                // Only the name is shown; the URL stays in the array for the click handler.
                holder.setText(TwUtils.addRInfo(activity, "id", "eltator_tv_title"), article[0]);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Filled once when the view is created, so later changes to the init data are not shown
        // until the view is rebuilt.
        adapter.setData(collectArticles());
        return rootView;
    }

    /**
     * 协议列表，每项为 {名称, 地址}，按地址去重。
     */
    private List<String[]> collectArticles() {
        // Keyed by URL rather than by name, so two entries for the same page collapse into one
        // row. Order is the first list's entries, then the second's, then the fallback.
        Map<String, String> articles = new LinkedHashMap<>();
        InitBeforeBean initBeforeBean = TwConnectSDK.getInstance().getInitBeforeBean();
        if (initBeforeBean != null && initBeforeBean.getData() != null) {
            InitBeforeBean.DataDTO data = initBeforeBean.getData();
            if (data.getUserOnceDetail() != null && data.getUserOnceDetail().getKeyword() != null) {
                for (InitBeforeBean.DataDTO.UserOnceDetailDTO.Keyword keyword : data.getUserOnceDetail().getKeyword()) {
                    putArticle(articles, keyword.getName(), keyword.getUrl());
                }
            }
            if (data.getGameAgreementTips() != null && data.getGameAgreementTips().getKeyword() != null) {
                for (InitBeforeBean.DataDTO.GameAgreementTips.Keyword keyword : data.getGameAgreementTips().getKeyword()) {
                    putArticle(articles, keyword.getName(), keyword.getUrl());
                }
            }
        }
        // Example: if the init data already lists the privacy page URL, no second row is added; if
        // the init data is null, this is the only row.
        if (!articles.containsKey(BaseService.XIEYIHTML)) {
            putArticle(articles, "《隐私政策》", BaseService.XIEYIHTML);
        }
        List<String[]> list = new ArrayList<>();
        for (Map.Entry<String, String> entry : articles.entrySet()) {
            // The map holds url to name, so each pair is flipped here into {name, url}.
            list.add(new String[]{entry.getValue(), entry.getKey()});
        }
        return list;
    }

    private static void putArticle(Map<String, String> articles, String name, String url) {
        // Entries with an empty name or URL are skipped, and a later duplicate URL never
        // overwrites the first name.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(name) && !articles.containsKey(url)) {
            articles.put(url, name);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String[] article = (String[]) adapter.getItem(position);
        ChildPageWebViewFragment fragment = new ChildPageWebViewFragment();
        Bundle args = new Bundle();
        args.putString(ChildPageWebViewFragment.KEY_URL, article[1]);
        args.putString(ChildPageWebViewFragment.KEY_TITLE, article[0]);
        fragment.setArguments(args);
        // The container is found through this view's parent, so the web page replaces this
        // fragment in the same place.
        ViewGroup parentView = (ViewGroup) getView().getParent();
        // Added to the back stack so back returns to the list. commitAllowingStateLoss lets the
        // transaction run even after state is saved, at the risk of it being lost if the Activity
        // is restored.
        getFragmentManager().beginTransaction()
                .replace(parentView.getId(), fragment)
                .addToBackStack("ChildPageWebViewFragment")
                .commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            getFragmentManager().popBackStack();
        }
    }
}
