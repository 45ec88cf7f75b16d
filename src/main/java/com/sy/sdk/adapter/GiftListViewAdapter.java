/*
 * Binds gift entries to rows that show the gift name, a progress bar and one action button. The
 * button's look depends on the model's status string. An empty status gives the theme background
 * and the "get" string resource; any other status gives the other background and the text "复制".
 * Taps are forwarded with the model at that position to the optional OnButtonClickListener; the
 * adapter itself does nothing with them.
 */
package com.sy.sdk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sy.sdk.model.GiftModel;
import com.sy.sdk.resloader.ReflectResource;

import java.util.ArrayList;

public class GiftListViewAdapter extends BaseAdapter
{
    ArrayList<GiftModel>   models;
    Context                mContext;
    ReflectResource resource;

    OnButtonClickListener onButtonClickListener;

    public GiftListViewAdapter(Context cxt, ArrayList<GiftModel> arrayList)
    {
        mContext = cxt;
        models = arrayList;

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

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        MViewHolder mViewHolder = null;

        if (convertView == null)
        {
            convertView = resource.getLayoutView("item_gift_recycler");
            mViewHolder = new MViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else
        {
            mViewHolder = (MViewHolder) convertView.getTag();
        }
        GiftModel giftModel = models.get(position);

        mViewHolder.textView.setText(giftModel.getGiftName());

        // Progress is the gift total minus the current count; for example, a total of 100 with a
        // current count of 30 sets progress to 70. The bar's own maximum decides how full that
        // looks.
        int progress = giftModel.getGiftNum() - giftModel.getCurrent();
        mViewHolder.progressBar.setProgress(progress);

        String   buttonText = "";
        Drawable bg        = null;

        // TextUtils.isEmpty treats null and "" alike, so a missing status also gives the get
        // button.
        if (TextUtils.isEmpty(giftModel.getStatu()))
        {
            bg = resource.getDrawable("shape_theme_radius");
            buttonText = resource.getString("get");
        } else
        {
            bg = resource.getDrawable("shape_cut_radius");
            buttonText = "复制";
        }

        // Gravity, text and background are set on every bind, so a recycled button never keeps
        // another row's state.
        mViewHolder.button.setGravity(Gravity.CENTER);
        mViewHolder.button.setText(buttonText);
        mViewHolder.button.setBackground(bg);

        // A new listener on each bind captures this row's position. The listener field is read at
        // tap time, so a listener set after rows are shown still takes effect.
        mViewHolder.button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (onButtonClickListener != null)
                {
                    onButtonClickListener.onClick(models.get(position));
                }
            }
        });

        return convertView;
    }

    class MViewHolder
    {
        ImageView   imageView;
        TextView    textView;
        ProgressBar progressBar;
        Button      button;

        public MViewHolder(View view)
        {
            imageView = resource.getWidgetView(view, "id_item_gift_img");
            textView = resource.getWidgetView(view, "id_item_gift_name");
            progressBar = resource.getWidgetView(view, "id_item_gift_progress");
            button = resource.getWidgetView(view, "id_item_gift_button");
        }
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener)
    {
        this.onButtonClickListener = onButtonClickListener;
    }

    /**
     * This is the host's hook for button taps. It receives the model, whose status also decided
     * which button text was shown.
     */
    public interface OnButtonClickListener
    {
        void onClick(GiftModel model);
    }
}
