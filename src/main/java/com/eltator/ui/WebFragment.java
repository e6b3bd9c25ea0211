package com.eltator.ui;

/**
 * 公告详情等处使用的网页页名称；与 ChildPageWebViewFragment 是同一个页面，参数相同
 * （"url" / "html_content" / "title" / "hide_titleBar"）。
 */
public class WebFragment extends ChildPageWebViewFragment {
}
