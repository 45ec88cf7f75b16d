/*
 * Shows a list of props by name. getView inflates the item_prop layout by resource name through
 * ReflectResource, keeps the name TextView in a Holder stored as the row's tag, and fills it from
 * the item's "name" key on every call.
 */
package com.sy.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sy.sdk.model.ResultItem;
import com.sy.sdk.resloader.ReflectResource;

import java.util.List;

/**
 * Lists the props of a GM tier by name; the items are the gm_get_prop ResultItems ("id", "name").
 */
public class PropAdapter extends BaseAdapter {

    /**
     * Held as given, not copied. A null list makes getCount 0, so getView is not asked for rows
     * then.
     */
    private List<ResultItem> items;
    private ReflectResource resource;

    public PropAdapter(Context context, List<ResultItem> items) {
        this.items = items;
        // Resolves layouts and widgets from their resource names, both here and in Holder.
        resource = ReflectResource.getInstance(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Only a fresh row is inflated and gets a new Holder. A recycled row reuses the Holder
        // from its tag, so the widget lookup runs once per row view.
        if (convertView == null) {
            convertView = resource.getLayoutView("item_prop");
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Set on every call, because a recycled row still shows the text of the item it last
        // displayed.
        holder.textView.setText(items.get(position).getString("name"));
        return convertView;
    }

    /**
     * Inner, not static, so it can reach the adapter's resource for the lookup.
     */
    class Holder {
        TextView textView;

        Holder(View view) {
            textView = resource.getWidgetView(view, "id_item_prop_name");
        }
    }
}
