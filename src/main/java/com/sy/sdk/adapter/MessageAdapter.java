/*
 * Renders messages in two layouts chosen by each model's type: CUSTOMER rows use
 * item_message_type1 and USER rows use item_message_type2. Every getView call inflates a new row
 * and ignores the recycled view. The holders are built only to find the text view for that one
 * bind and are not kept.
 */
package com.sy.sdk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sy.sdk.model.MessageModel;
import com.sy.sdk.resloader.ReflectResource;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter
{
    private Context context;
    private List<MessageModel> models = new ArrayList<>();

    /**
     * getItemViewType returns these codes straight from the model, and getView picks a layout by
     * comparing against them.
     */
    private final static int USER     = 1;
    private final static int CUSTOMER = 2;

    private ReflectResource resource;


    public MessageAdapter(Context cxt, List<MessageModel> list)
    {
        context = cxt;
        models = list;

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
        CustomerViewHolder customerHolder = null;
        UserViewHolder userHolder = null;
        // The recycled view is discarded, so a row inflated for one type is never reused for the
        // other.
        convertView = null;

        MessageModel model = models.get(position);
        if (CUSTOMER == getItemViewType(position))
        {
            convertView = resource.getLayoutView("item_message_type1");
            customerHolder = new CustomerViewHolder(convertView);
            customerHolder.textView.setText(model.getMessage());
        }
        if (USER == getItemViewType(position))
        {
            convertView = resource.getLayoutView("item_message_type2");
            userHolder = new UserViewHolder(convertView);
            userHolder.textView.setText(model.getMessage());
        }

        return convertView;
    }

    /**
     * Returns the model's own type code, for example 1 for a user message and 2 for a customer
     * one, so each position maps directly to a layout.
     */
    @Override
    public int getItemViewType(int position)
    {
        return models.get(position)
                     .getType();
    }

    /**
     * Only wraps the inflated view and its text field; no RecyclerView uses it here.
     */
    private class CustomerViewHolder extends RecyclerView.ViewHolder
    {
        TextView textView;

        public CustomerViewHolder(View view)
        {
            super(view);
            textView = resource.getWidgetView(view, "id_message_type1");
        }
    }

    private class UserViewHolder extends RecyclerView.ViewHolder
    {
        TextView textView;

        public UserViewHolder(View view)
        {
            super(view);
            textView = resource.getWidgetView(view, "id_message_type2");
        }
    }
}
