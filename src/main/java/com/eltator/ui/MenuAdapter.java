/*
 * Backs a list-style menu with a list of UI config entries, drawing each row from a layout looked
 * up by name through TwUtils.addRInfo. New rows look up their child views once and keep them in a
 * ViewHolder stored in the row's tag, so recycled rows skip the lookups. Each row shows a label
 * and an icon loaded with Glide. setSelectedPosition marks one row and redraws the list, and
 * getView highlights that row and hides the dividers next to it.
 */
package com.eltator.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.eltator.gamesdk.net.model.PersonalCenterConfig;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.List;

public class MenuAdapter extends BaseAdapter {

    public List<PersonalCenterConfig.Data.UiConfig> items;
    /**
     * -1 matches no row, so every row draws with a transparent background and a visible divider
     * until a selection is set.
     */
    public int selectedPosition = -1; // 初始未选中
    public Context context;

    public MenuAdapter(Context context, List<PersonalCenterConfig.Data.UiConfig> items) {
        this.items = items;
        this.context = context;
    }

    /**
     * Redraws only when the value actually changes, so repeated taps on the same row cost nothing.
     */
    public void setSelectedPosition(int position) {
        if (selectedPosition != position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place in the list, not the
        // entry itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a freshly inflated row needs its views found; a recycled row gets them back from
        // its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            int layoutId = TwUtils.addRInfo(context, "layout", "eltator_list_item_home_menu");
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder.icon = convertView.findViewById(TwUtils.addRInfo(context, "id", "eltator_iv_icon"));
            holder.label = convertView.findViewById(TwUtils.addRInfo(context, "id", "eltator_tv_label"));
            holder.root = convertView.findViewById(TwUtils.addRInfo(context, "id", "eltator_rl_root"));
            holder.divider = convertView.findViewById(TwUtils.addRInfo(context, "id", "eltator_view_divider"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 设置文字标签
        holder.label.setText(items.get(position).getLabel());
        // This is a substring test, so any URL containing "gif" anywhere takes the GIF path, which
        // also caches the source data on disk.
        if(items.get(position).getIcon().contains("gif")){
            Glide.with(context).load(items.get(position).getIcon()).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.icon);
        }else {
            Glide.with(context).load(items.get(position).getIcon()).into(holder.icon);
        }
        if (selectedPosition == position) {
            holder.root.setBackgroundColor(Color.parseColor("#F4F4F4"));
            holder.divider.setVisibility(View.INVISIBLE);
        } else if (position == selectedPosition - 1) {
            holder.root.setBackgroundColor(Color.parseColor("#00000000"));
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.root.setBackgroundColor(Color.parseColor("#00000000"));
            holder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public List<PersonalCenterConfig.Data.UiConfig> getItems() {
        return this.items;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the list after swapping
     * items.
     */
    public void setItems(List<PersonalCenterConfig.Data.UiConfig> items) {
        this.items = items;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Holds a row's child views so that getView can rebind recycled rows without looking them up
     * again.
     */
    public class ViewHolder {
        public ImageView icon;
        public TextView label;
        public View root;
        public View divider;
    }
}
