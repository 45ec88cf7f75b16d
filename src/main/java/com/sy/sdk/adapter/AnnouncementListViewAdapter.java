/*
 * Feeds a ListView with announcement titles. Each row is inflated from item_announcement through
 * ReflectResource, its title TextView is cached in a holder stored as the view tag, and the title
 * of the model at that position is shown. A null list counts as empty.
 */
package com.sy.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sy.sdk.model.AnnouncementModel;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.utls.ScreenUtl;

import java.util.ArrayList;

public class AnnouncementListViewAdapter extends BaseAdapter
{
    /**
     * The list is held by reference, not copied, so changes the owner makes appear after
     * notifyDataSetChanged.
     */
    ArrayList<AnnouncementModel> models;
    Context                      mContext;
    ReflectResource              resource;

    public AnnouncementListViewAdapter(Context cxt, ArrayList<AnnouncementModel> arrayList)
    {
        this.mContext = cxt;
        this.models = arrayList;
        resource = ReflectResource.getInstance(mContext);
    }

    @Override
    public int getCount()
    {
        return models == null ? 0 : models.size();
    }

    @Override
    public Object getItem(int position)
    {
        return models == null ? null : models.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        MViewHolder mViewHolder = null;

        // A holder is built only when no recycled row is offered; a recycled row already carries
        // its holder in the tag, so name lookups run once per row view.
        if (convertView == null)
        {
            convertView = resource.getLayoutView("item_announcement");
            mViewHolder = new MViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else
        {
            mViewHolder = (MViewHolder) convertView.getTag();
        }

        AnnouncementModel announcementModel = models.get(position);

        mViewHolder.textView.setText(announcementModel.getTitle());
        return convertView;
    }

    class MViewHolder
    {
        TextView textView;

        public MViewHolder(View view)
        {
            textView = resource.getWidgetView(view, "id_item_announcement_name");

            // Each newly built row gets its title height from dip2px(40), so all rows share one
            // fixed height.
            ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
            layoutParams.height = ScreenUtl.getInstance(mContext).dip2px(40);
            textView.setLayoutParams(layoutParams);
        }
    }
}
