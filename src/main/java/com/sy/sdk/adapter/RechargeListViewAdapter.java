/*
 * Shows a recharge history table whose first row is a header. getCount adds one row for the header
 * but returns 0 for a null or empty list, so a header never appears on its own. getItemViewType
 * treats position 0 as the header, and getView shifts later positions down by one to reach the
 * model. Each record row shows the time, the amount, and a state code that two parallel switches
 * map to a label and a color name.
 */
package com.sy.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sy.sdk.model.RechargeModel;
import com.sy.sdk.resloader.ReflectResource;

import java.util.ArrayList;

public class RechargeListViewAdapter extends BaseAdapter
{
    ArrayList<RechargeModel> models;
    Context                  mContext;

    ReflectResource resource;

    public RechargeListViewAdapter(Context cxt, ArrayList<RechargeModel> arrayList)
    {
        mContext = cxt;
        models = arrayList;

        resource = ReflectResource.getInstance(mContext);
    }

    /**
     * These are view-type codes; only position 0 is HEADER.
     */
    private final static int HEADER = 0;
    private final static int ITEM   = 1;

    @Override
    public int getCount()
    {
        // For example, three records give a count of 4, with the header at 0 and the records at 1
        // to 3.
        return models == null || models.isEmpty() ?
                0 : models.size() + 1;
    }

    @Override
    public Object getItem(int position)
    {
        return models == null ?
                null : models.get(position);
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

        if (convertView == null)
        {
            convertView = resource.getLayoutView("item_recharge");
            mViewHolder = new MViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else
        {
            mViewHolder = (MViewHolder) convertView.getTag();
        }

        if (HEADER == getItemViewType(position))
        {
            mViewHolder.timeTv.setText("充值时间");
            mViewHolder.moneyTv.setText("充值金额");
            mViewHolder.statusTv.setText("充值状态");
            // The header copies the time column's colors into the status column, which clears any
            // state color left on a recycled row.
            mViewHolder.statusTv.setTextColor(mViewHolder.timeTv.getTextColors());
        } else
        {
            // Position 1 maps to the first record, so one is subtracted.
            RechargeModel rechargeModel = models.get(position - 1);
            mViewHolder.timeTv.setText(rechargeModel.getTime());
            mViewHolder.moneyTv.setText(rechargeModel.getAmount());
            mViewHolder.statusTv.setText(getStatusText(rechargeModel.getState()));
            mViewHolder.statusTv.setTextColor(getColor(rechargeModel.getState()));
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position)
    {
        if (position == 0)
        {
            return HEADER;
        }

        return ITEM;
    }

    /**
     * Maps a state code to a color resource name: 0 red, 1 theme, 2 text, 3 defult_text. It must
     * use the same codes as getStatusText.
     */
    int getColor(int state)
    {
        String color = "";

        switch (state)
        {
            case 0:
                color = "red";
                break;
            case 1:
                color = "theme";
                break;
            case 2:
                color = "text";
                break;
            case 3:
                color = "defult_text";
                break;
            default:
                break;
        }
        return resource.getColor(color);

    }

    /**
     * Gives labels for the codes getColor uses: 0 failed, 1 succeeded, 2 shipping, 3 unpaid. Any
     * other code gives an empty label.
     */
    String getStatusText(int state)
    {
        String status = "";
        switch (state)
        {
            case 0:
                status = "失败";
                break;
            case 1:
                status = "成功";
                break;
            case 2:
                status = "发货中";
                break;
            case 3:
                status = "未支付";
                break;
            default:
                break;
        }

        return status;
    }


    class MViewHolder
    {
        TextView timeTv;
        TextView moneyTv;
        TextView statusTv;

        public MViewHolder(View view)
        {
            timeTv = resource.getWidgetView(view, "id_item_recharge_time");
            moneyTv = resource.getWidgetView(view, "id_item_recharge_money");
            statusTv = resource.getWidgetView(view, "id_item_recharge_status");
        }
    }
}
