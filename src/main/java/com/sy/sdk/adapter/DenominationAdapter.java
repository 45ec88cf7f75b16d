/*
 * Shows a list of integer amounts with at most one position highlighted. The constructor resolves
 * the drawables and colors for the checked and default looks once. getView chooses between them by
 * comparing the row position with currentItem. setCurrentItem and setDenominations redraw all rows
 * through notifyDataSetChanged.
 */
package com.sy.sdk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sy.sdk.resloader.ReflectResource;

@SuppressLint("NewApi")
public class DenominationAdapter extends BaseAdapter
{
    private int[]   denominations;
    /**
     * This is the highlighted position. It starts at 0, so the first amount is selected before any
     * call to setCurrentItem. A value outside 0..count-1 leaves every row unselected.
     */
    private int     currentItem = 0;
    private Drawable checkedDrawable;
    private Drawable defaultDrawable;
    private int      checkedColor;
    private int      defaultColor;

    private ReflectResource resource;

    public DenominationAdapter(int[] denominations, Context context)
    {
        this.denominations = denominations;

        resource = ReflectResource.getInstance(context);

        checkedDrawable = resource.getDrawable("shape_theme_radius");
        defaultDrawable = resource.getDrawable("border_radius_gray");
        checkedColor = resource.getColor("white");
        defaultColor = resource.getColor("text");
    }

    @Override
    public int getCount()
    {
        return denominations == null ? 0 : denominations.length;
    }

    @Override
    public Object getItem(int position)
    {
        return denominations == null ? null : denominations[position];
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Holder holder = null;

        if (convertView == null)
        {
            convertView = resource.getLayoutView("item_denomination");
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else
        {
            holder = (Holder) convertView.getTag();
        }

        if (denominations != null)
        {
            // Appending an empty string turns the int into its decimal text; for example, 100 is
            // shown as "100".
            holder.textView.setText(denominations[position] + "");

            // Both branches set the background and the text color, so a recycled view never keeps
            // the highlight of the row it showed before.
            if (currentItem == position)
            {
                holder.textView.setBackground(checkedDrawable);
                holder.textView.setTextColor(checkedColor);
            } else
            {
                holder.textView.setBackground(defaultDrawable);
                holder.textView.setTextColor(defaultColor);
            }
        }

        return convertView;
    }

    class Holder
    {
        TextView textView;

        public Holder(View view)
        {
            textView = resource.getWidgetView(view, "id_item_denomination");
        }
    }

    /**
     * This only stores the index. The caller must pass a valid position, and every row is then
     * redrawn.
     */
    public void setCurrentItem(int currentItem)
    {
        this.currentItem = currentItem;
        notifyDataSetChanged();
    }

    public void setDenominations(int[] denominations)
    {
        this.denominations = denominations;
        notifyDataSetChanged();
    }
}
