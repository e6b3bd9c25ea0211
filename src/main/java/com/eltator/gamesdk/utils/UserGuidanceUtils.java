/*
 * Turns the agreement notice from the initialization data into clickable, coloured text on a
 * TextView, where each keyword opens its URL in TwCommonWebActivity. Text and keywords come from
 * GameAgreementTips when present. Otherwise they come from UserOnceDetail keywords mapped to two
 * fixed labels. getSpannableString finds each keyword in the text and puts a click span and a
 * colour span over the same range. StrokeSpan is a separate replacement span that draws outlined
 * text.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.widget.TextView;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.net.model.InitBeforeBean;

import java.util.ArrayList;
import java.util.List;

public class UserGuidanceUtils {

    /**
     * Any exception, including a null bean, is printed and leaves the TextView unchanged apart
     * from the transparent highlight colour set first.
     */
    public static void handlerAgreementOnUserGuidance(Context context, TextView tvGuidance) {
        try {
            tvGuidance.setHighlightColor(Color.TRANSPARENT);

            // 拿到初始化参数
            InitBeforeBean initBeforeBean = TwConnectSDK.getInstance().getInitBeforeBean();
            InitBeforeBean.DataDTO.GameAgreementTips gameAgreementTips = initBeforeBean.getData().getGameAgreementTips();
            if (gameAgreementTips != null) {
                List<InitBeforeBean.DataDTO.GameAgreementTips.Keyword> keywords = gameAgreementTips.getKeyword();
                List<String> kw = new ArrayList<>(); // 关键字（样式：《xx协议》  《xx政策》）
                List<String> kw_url = new ArrayList<>(); // url地址
                // The two lists stay index-aligned, so the i-th keyword opens the i-th URL.
                for (int i = 0; i < keywords.size(); i++) {
                    kw.add(keywords.get(i).getName());
                    kw_url.add(keywords.get(i).getUrl());
                }
                // 返回一个SpannableString对象
                SpannableString spannableString = getSpannableString(context, gameAgreementTips.getTitle(), kw.toArray(new String[0]), kw_url.toArray(new String[0]));
                tvGuidance.setText(spannableString);

                //设置了这个方法就可以进行跳转了，如果不设置默认无响应
                tvGuidance.setMovementMethod(LinkMovementMethod.getInstance());
            } else {

                InitBeforeBean.DataDTO.UserOnceDetailDTO userOnceDetail = initBeforeBean.getData().getUserOnceDetail();
                if (userOnceDetail.getKeyword() != null) {
                    List<InitBeforeBean.DataDTO.UserOnceDetailDTO.Keyword> keywords = userOnceDetail.getKeyword();
                    List<String> kw = new ArrayList<>(); // 关键字（样式：《xx协议》  《xx政策》）
                    List<String> kw_url = new ArrayList<>(); // url地址
                    for (int i = 0; i < keywords.size(); i++) {
                        // A name containing both "服务" and "隐私" adds two entries, and a name
                        // containing neither adds none.
                        if (keywords.get(i).getName().contains("服务")) {
                            kw.add("用户服务协议");
                            kw_url.add(keywords.get(i).getUrl());
                        }
                        if (keywords.get(i).getName().contains("隐私")) {
                            kw.add("隐私政策");
                            kw_url.add(keywords.get(i).getUrl());
                        }
                    }
                    // The title is built from the first two labels, so fewer than two matches
                    // makes kw.get(1) throw, and the view is left unchanged. For example, the
                    // labels "用户服务协议" and "隐私政策" give "已同意用户服务协议并阅读隐私政策", which contains both.
                    SpannableString spannableString = getSpannableString(context, "已同意" + kw.get(0) + "并阅读" + kw.get(1), kw.toArray(new String[0]), kw_url.toArray(new String[0]));
                    tvGuidance.setText(spannableString);
                    //设置了这个方法就可以进行跳转了，如果不设置默认无响应
                    tvGuidance.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 字符串对对应关键字加上点击事件并包含其他样式
     *
     * @param context                       context
     * @param string                        初始字符串
     * @param keywords                      关键字
     * @param kw_url                        关键字对应的url地址
     */
    private static SpannableString getSpannableString(Context context, String string, String[] keywords, String[] kw_url) {

        try {
            //把传入的字符串设置给SpannableString对象
            SpannableString spannableString = new SpannableString(string);

            //设置关键字及其点击事件
            for (int i = 0; i < keywords.length; i++) {
                // Only the first occurrence of each keyword is linked. A keyword absent from the
                // text gives index -1, so setSpan throws and the method returns null, which makes
                // setText clear the view.
                int index = string.indexOf(keywords[i]);
                int length = index + keywords[i].length();
                // The anonymous span needs an effectively final copy of the loop index to pick its
                // URL when clicked.
                int finalI = i;
                spannableString.setSpan(new InnerClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        //点击时触发的事件
                        context.startActivity(new Intent(context, TwCommonWebActivity.class).putExtra("url", kw_url[finalI]));
                    }

                }, index, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                //设置关键字的颜色

                String colorName = "eltator_forget_password";
                // The colour resource id is looked up by name through TwUtils.addRInfo. It is read
                // as a string for Color.parseColor, so the resource must hold a colour string such
                // as "#RRGGBB". A lookup or parse failure makes the method return null.
                int colorId = TwUtils.addRInfo(context, "color", colorName);

                String colorText = context.getResources().getString(colorId);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(colorText));
                spannableString.setSpan(colorSpan, index, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            return spannableString;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Base for the keyword click spans: subclasses supply only onClick, and drawing always uses
     * this look.
     */
    public abstract static class InnerClickableSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);//设置字体颜色为链接颜色
            ds.setUnderlineText(false);//隐藏连接的下划线，默认是有下划线的

        }
    }

    /**
     * Draws its text twice at the same position and baseline: first an outline in strokeColor,
     * strokeWidth pixels wide, then the fill in contentColor on top.
     */
    public static class StrokeSpan extends ReplacementSpan {

        public int strokeWidth = 0;
        public int strokeColor;
        public int contentColor;

        public StrokeSpan(Context mContext, int color) {
            // getDimension converts the resource to pixels, and the cast truncates it to an int.
            strokeWidth = (int) mContext.getResources().getDimension(TwUtils.addRInfo(mContext, "dimen", "tw_dp_2"));
            strokeColor = Color.parseColor("#2B2B2B");
            contentColor = color;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // The width is the plain text width: the stroke is not added and fm is left untouched,
            // so line height follows the normal font metrics.
            return (int) paint.measureText(text, start, end);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            paint.setStyle(Paint.Style.STROKE); //空心
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            canvas.drawText(text, start, end, x, y, paint);

            // The fill pass reuses the caller's Paint, so after draw the paint is left in FILL
            // style with contentColor.
            paint.setStyle(Paint.Style.FILL); //实心
            paint.setColor(contentColor);
            canvas.drawText(text, start, end, x, y, paint);

        }


    }

}
