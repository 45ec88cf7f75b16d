/*
 * Shows ticket types as a grid of labels whose look follows each QuestionModel's checked flag. The
 * constructor resolves two backgrounds and two text colours once by resource name, and getView
 * only chooses between them. Changing a model's flag and then notifying the adapter is enough to
 * restyle its cell.
 */
package com.sy.sdk.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sy.sdk.model.QuestionModel;
import com.sy.sdk.resloader.ReflectResource;

import java.util.ArrayList;

/**
 * Grid of ticket types for the feedback form; the checked type is highlighted.
 */
public class QuestionAdapter extends BaseAdapter {

    /**
     * Held as given, not copied, so flags changed on these same models show at the next redraw.
     */
    private ArrayList<QuestionModel> models;
    private ReflectResource resource;
    /**
     * One instance of each style is resolved here and set on every cell in that state, rather than
     * looked up per cell.
     */
    private Drawable checkedDrawable;
    private Drawable defaultDrawable;
    private int checkedColor;
    private int defaultColor;

    /**
     * All four styles must resolve before any cell is drawn, since getView uses them without
     * checks.
     */
    public QuestionAdapter(Context context, ArrayList<QuestionModel> models) {
        this.models = models;
        resource = ReflectResource.getInstance(context);
        // Same two styles as the face-value grid of the card payment page.
        checkedDrawable = resource.getDrawable("shape_theme_radius");
        defaultDrawable = resource.getDrawable("border_radius_gray");
        checkedColor = resource.getColor("white");
        defaultColor = resource.getColor("text");
    }

    @Override
    public int getCount() {
        return models == null ? 0 : models.size();
    }

    @Override
    public Object getItem(int position) {
        return models == null ? null : models.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Only a fresh cell is inflated and gets a Holder. A recycled cell takes its Holder from
        // the tag, which skips the widget lookup.
        if (convertView == null) {
            convertView = resource.getLayoutView("item_question_type");
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Read on every call, because a recycled cell still holds the name and state of its last
        // model.
        QuestionModel model = models.get(position);
        holder.textView.setText(model.getName());
        // Both branches set background and colour so a recycled cell never keeps another's style.
        if (model.isChecked()) {
            holder.textView.setBackground(checkedDrawable);
            holder.textView.setTextColor(checkedColor);
        } else {
            holder.textView.setBackground(defaultDrawable);
            holder.textView.setTextColor(defaultColor);
        }
        return convertView;
    }

    /**
     * Inner, so it can use the adapter's resource to find the label.
     */
    class Holder {
        TextView textView;

        Holder(View view) {
            textView = resource.getWidgetView(view, "id_item_question_name");
        }
    }
}
