/*
 * Lists feedback entries, showing the title, time and status of each one. Rows are inflated from
 * item_feedback_list, and their three text views are cached in a holder kept in the view tag. The
 * status color is looked up per row from the color name that each model supplies.
 */
package com.sy.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sy.sdk.model.FeedbackModel;
import com.sy.sdk.resloader.ReflectResource;

import java.util.ArrayList;
import java.util.List;

public class FeedbackListAdapter extends BaseAdapter
{
    private Context                context;
    /**
     * The constructor replaces this empty default with its argument, so the list passed in must be
     * non-null: getCount and getItem call it directly.
     */
    private List<FeedbackModel>  models = new ArrayList<>();
    private ReflectResource resource;

    public FeedbackListAdapter(Context cxt, List<FeedbackModel> list)
    {
        this.context = cxt;
        this.models = list;

        resource = ReflectResource.getInstance(context);
    }

    @Override
    public int getCount()
    {
        return models.size();
    }

    @Override
    public Object getItem(int position)
    {
        return models.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (null == convertView)
        {
            convertView = resource.getLayoutView("item_feedback_list");
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        FeedbackModel model = models.get(position);
        holder.titleTv.setText(model.getTitle());
        holder.timeTv.setText(model.getTime());
        holder.stateTv.setText(model.getStatus());
        // The color is resolved by name on every bind rather than cached, because each model may
        // name a different color.
        holder.stateTv.setTextColor(resource.getColor(model.getStateColorIdName()));

        return convertView;
    }


    private class ViewHolder
    {
        private TextView titleTv;
        private TextView timeTv;
        private TextView stateTv;

        public ViewHolder(View v)
        {
            titleTv = resource.getWidgetView(v, "id_feedback_list_title");
            timeTv = resource.getWidgetView(v, "id_feedback_list_time");
            stateTv = resource.getWidgetView(v, "id_feedback_list_state");
        }
    }
}
