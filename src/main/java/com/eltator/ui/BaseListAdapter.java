/*
 * Backs a ListView with its own copy of a list and a single row layout. setData replaces that copy
 * and refreshes the list. getView inflates a row only when the ListView passes no recycled view,
 * and stores a ViewHolder as the row's tag. The holder caches child lookups, so the subclass's
 * convert only fills in one item's values.
 */
package com.eltator.ui;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 单一行布局的列表适配器：子类在 convert 中把一条数据填进行视图。
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected final int layoutId;
    /**
     * Owned by the adapter: setData copies the caller's elements in, so later changes to the
     * caller's list reach the ListView only through another setData call.
     */
    protected final List<T> data = new ArrayList<>();

    public BaseListAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    /**
     * 替换全部数据并刷新列表；null 视为空列表。
     */
    public void setData(List<T> list) {
        // Clearing before adding makes setData a full replacement, so passing the same list twice
        // does not duplicate rows.
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a row only until the data is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries the holder set as its tag below, so inflation and holder
        // creation happen once per row view, not once per bind.
        if (convertView == null) {
            // Inflating against parent with attachToRoot false applies the row layout's params
            // while leaving the ListView to add the view itself.
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        convert(holder, data.get(position), position, convertView);
        return convertView;
    }

    public abstract void convert(ViewHolder holder, T data, int position, View itemView);

    /**
     * 行视图的子视图缓存，按 id 查找一次后复用。
     */
    public static class ViewHolder {
        private final View itemView;
        private final SparseArray<View> views = new SparseArray<>();

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            // Found views are cached by id. An id with no match stores null, and get returns null
            // again, so that search repeats on every call.
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            // Unchecked cast: if the caller's V does not match the real view type, the
            // ClassCastException surfaces where the result is used.
            return (V) view;
        }

        /**
         * 设置文字；行布局里没有该 id 的视图时不做任何事。
         */
        public ViewHolder setText(int id, CharSequence text) {
            View view = getView(id);
            if (view instanceof TextView) {
                ((TextView) view).setText(text);
            }
            return this;
        }
    }
}
