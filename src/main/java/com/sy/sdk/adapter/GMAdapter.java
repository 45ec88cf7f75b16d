/*
 * Drives the GM list. Each GearModel row shows a name with a checked or unchecked icon, a usage
 * label, and a checkbox that mirrors isExsits_pri. The status field marks the position shown as in
 * use; setStatus changes it and redraws the list. Two optional callbacks report user actions, and
 * both are read at click time. The inner layout reports clicks on unopened items. The outer group
 * reports a check with its position and then rewrites every model's check flag so that only the
 * tapped one is set.
 */
package com.sy.sdk.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sy.sdk.able.GMCheckedCallback;
import com.sy.sdk.able.GMClickCallback;
import com.sy.sdk.model.GearModel;
import com.sy.sdk.resloader.ReflectResource;

import java.util.List;

public class GMAdapter extends BaseAdapter
{

    private Context          mContext;
    private List<GearModel> models;
    /**
     * This position gets the checked icon and, for opened items, the "已使用" label. It defaults to
     * 0, so the first row looks selected until setStatus is called.
     */
    private int          status = 0;

    private GMClickCallback   callback;
    private GMCheckedCallback checkedCallback;

    private ReflectResource resource;

    public GMAdapter(Context context, List<GearModel> list)
    {
        this.mContext = context;
        this.models = list;

        resource = ReflectResource.getInstance(mContext);
    }

    @Override
    public Object getItem(int position)
    {
        return models.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        Holder holder = null;

        if (convertView == null)
        {
            convertView = resource.getLayoutView("item_gm_list");
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else
        {
            holder = (Holder) convertView.getTag();
        }

        Drawable drawable  = null;
        // The icon depends only on status, not on the model's check flag. With status 2, row 2
        // gets ic_checked and every other row gets ic_no_check.
        String   drawableName = position == status ? "ic_checked" : "ic_no_check";
        drawable = resource.getDrawable(drawableName);
        // setCompoundDrawables draws nothing unless bounds are set, so the icon is sized here to
        // its own minimum width and height.
        drawable.setBounds(0,
                           0,
                           drawable.getMinimumWidth(),
                           drawable.getMinimumHeight());

        GearModel model = models.get(position);
        holder.nameTv.setText(model.getName());
        holder.nameTv.setCompoundDrawables(drawable,
                                           null,
                                           null,
                                           null);
        // The label has three outcomes: "已使用" for an opened item at status, "未使用" for an opened
        // item at any other position, and "未开通" for an unopened item whatever the status.
        if (model.isExsits_pri())
        {
            holder.statusTv.setText(position == status ? "已使用" : "未使用");
        } else
        {
            holder.statusTv.setText("未开通");
        }

        holder.box.setChecked(model.isExsits_pri());

        // The layout click is attached only to unopened items; a recycled row drops it for an
        // opened item.
        if (!model.isExsits_pri())
        {
            holder.layout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (callback != null)
                    {
                        // The model is read again at click time by index, so the callback gets
                        // whatever item sits at that position when the row is tapped.
                        callback.onGmClick(models.get(position));
                    }
                }
            });
        } else
        {
            holder.layout.setOnClickListener(null);
        }

        // This listener is bound again on every call, so a recycled row always reports its current
        // position.
        holder.relativeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (checkedCallback != null)
                {
                    checkedCallback.onGmCheck(models.get(position), position);
                }
                // This loop runs after the callback, so the callback sees the check flags as they
                // were before this tap. Afterwards exactly one model is checked. The list is not
                // redrawn here.
                for (int i = 0; i < models.size(); i++)
                {
                    models.get(i)
                          .setCheck(position == i);
                }
            }
        });

        return convertView;
    }

    @Override
    public int getCount()
    {
        return models == null ? 0 : models.size();
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    class Holder
    {
        private TextView       nameTv;
        private TextView       statusTv;
        private CheckBox       box;
        private LinearLayout   layout;
        private RelativeLayout relativeLayout;

        public Holder(View view)
        {
            nameTv = resource.getWidgetView(view, "id_item_permission");
            statusTv = resource.getWidgetView(view, "id_item_status");
            box = resource.getWidgetView(view, "id_item_button");
            layout = resource.getWidgetView(view, "id_item_linear");
            relativeLayout = resource.getWidgetView(view, "id_item_group");
        }
    }

    public void setCallback(GMClickCallback callback)
    {
        this.callback = callback;
    }

    public void setCheckedCallback(GMCheckedCallback checkedCallback)
    {
        this.checkedCallback = checkedCallback;
    }

    public void setStatus(int status)
    {
        this.status = status;
        notifyDataSetChanged();
    }
}
