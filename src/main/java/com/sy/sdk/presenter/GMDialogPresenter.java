/*
 * Drives the GM dialog, where a player picks a privilege tier, then a prop and a quantity, and
 * either pays for a tier or sends the prop. init() requests the tier list (request code 2). That
 * reply is parsed on a DataThread and handed to the Handler, which fills the adapter and enables
 * the controls. Adapter callbacks (onGmClick, onGmCheck) and the prop dialog callback
 * (onPropCheck) update the shared fields prop_id, gear_id and position. onClick reads those fields
 * to send the prop (request code -1), and onSuccess routes each reply by its request code.
 */
package com.sy.sdk.presenter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sy.sdk.SYSdk;
import com.sy.sdk.able.GMCheckedCallback;
import com.sy.sdk.able.GMClickCallback;
import com.sy.sdk.able.PropCheckCallback;
import com.sy.sdk.able.RequestCallback;
import com.sy.sdk.adapter.GMAdapter;
import com.sy.sdk.model.BTSDKConstants;
import com.sy.sdk.model.GearModel;
import com.sy.sdk.model.PayParams;
import com.sy.sdk.model.ResultItem;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.ui.dialog.GMDialog;
import com.sy.sdk.ui.manager.CallbackManager;
import com.sy.sdk.ui.manager.HttpManager;
import com.sy.sdk.utls.DialogUtl;
import com.sy.sdk.utls.ToastUtls;
import com.sy.sdk.view.GMView;

import java.util.ArrayList;
import java.util.List;

@TargetApi(16)
public class GMDialogPresenter extends BasePrsenter implements GMClickCallback,RequestCallback,View.OnClickListener,GMCheckedCallback , PropCheckCallback {

    private GMView gmView;
    private PayParams payParams;
    private GMAdapter adapter;
    private Context mContext;
    private GMDialog dialog;
    private ArrayList<GearModel> gearModels = new ArrayList<>();
    private String prop_id;
    private String prop_name;
    private String gear_id;
    /**
     * Index of the selected tier in gearModels. It starts at 0, so the first tier counts as
     * selected until onGmCheck changes it.
     */
    private int position = 0;
    private ReflectResource resource;
    public GMDialogPresenter(Context context,GMView gmView,GMDialog dialog,String prop_id,String prop_name){
        payParams = new PayParams();
        this.gmView = gmView;
        this.dialog = dialog;
        this.mContext = context;
        this.prop_id = prop_id;
        this.prop_name = prop_name;
        resource = ReflectResource.getInstance(mContext);
    }

    public void init(){
        // The send button starts grey and unclickable. The Handler enables it only once the tier
        // list has arrived and the tier has the privilege flag set.
        button().setBackground(resource.getDrawable("shape_gray_radius"));
        button().setClickable(false);
        // Request code 2 sends the reply to the case 2 branch of onSuccess, which builds the tier
        // list.
        HttpManager.initGM(2,mContext,this , SYSdk.getInstance().getRoleInfo().getServerID(), BTSDKConstants.channelId, BTSDKConstants.appId, BTSDKConstants.appKey);
        accountTV().setText(SYSdk.getInstance().getRoleInfo().getUserNAME());
        serverTv().setText(SYSdk.getInstance().getRoleInfo().getServerNAME());
        adapter = new GMAdapter(mContext,gearModels);
        listView().setAdapter(adapter);
        adapter.setCallback(this);
        adapter.setCheckedCallback(this);
        // A prop name passed in counts as preselected, so the quantity defaults to "1". Otherwise
        // the field is left empty with only a hint.
        if(!TextUtils.isEmpty(prop_name)){
            propsTv().setText(prop_name);
            numET().setText("1");
        }else{
            propsTv().setText("请选择道具");
            numET().setHint("请输入数量");
        }
        button().setOnClickListener(this);

        // The prop selector stays disabled until the Handler has filled gearModels. The click
        // handler also returns early while the list is empty.
        propsTv().setClickable(false);
        propsTv().setFocusable(false);
        propsTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(gearModels.isEmpty()){
                    return;
                }
                // The prop dialog is opened for the tier at the current position. Its choice comes
                // back through onPropCheck.
                gear_id = gearModels.get(position).getId();
                DialogUtl.showPropDialog(mContext,gear_id, GMDialogPresenter.this);
            }
        });
        imageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private EditText numET(){
        return gmView.numET();
    }

    private ListView listView(){
        return gmView.listView();
    }

    private TextView accountTV(){
        return gmView.accountTV();
    }

    private TextView serverTv(){
        return gmView.serverTv();
    }

    private TextView propsTv(){
        return gmView.propsTv();
    }

    private Button button(){
        return gmView.button();
    }

    public ImageView imageView(){
        return gmView.imageView();
    }


    @Override
    @SuppressLint("NewApi")
    public void onGmClick(GearModel gearModel) {
        // Integer.valueOf parses the tier's money string. A value that is not numeric throws
        // NumberFormatException before any request is sent.
        payParams.setAmount(Integer.valueOf(gearModel.getMoney()));
        payParams.setProductID(gearModel.getId());
        payParams.setProductNAME(gearModel.getName());
        payParams.setRoleID(SYSdk.getInstance().getRoleInfo().getRoleID());
        payParams.setRoleNAME(SYSdk.getInstance().getRoleInfo().getRoleNAME());
        payParams.setServerID(SYSdk.getInstance().getRoleInfo().getServerID());
        payParams.setServerNAME(SYSdk.getInstance().getRoleInfo().getServerNAME());
        payParams.setExtension("gm支付");
        // Request code 1 makes onSuccess open the pay dialog with this same payParams. The GM
        // dialog is dismissed straight away, without waiting for the reply.
        HttpManager.gmPay(mContext,payParams,this);
        dialog.dismiss();
    }

    @Override
    public void onSuccess(int what, ResultItem resultItem) {
        // Only status 1 is routed by request code: 1 is the pay order, 2 is the tier list and -1
        // is the prop send. Any other status shows the server's msg instead.
        if(1 == resultItem.getIntValue("status")){
            switch (what){
                case 1:
                    DialogUtl.showPayDialog(mContext,payParams,2);
                    break;
                case 2:
                    // An empty or absent data list leaves the tier list and button state as init()
                    // set them.
                    if(null!=resultItem.getItems("data") && !resultItem.getItems("data").isEmpty()){
                        new DataThread(resultItem.getItems("data")).start();
                    }
                    break;
                case -1:
                    showToast(mContext,"道具发放成功");
                    if(CallbackManager.gmSendPropCallback != null){
                        // The current gear_id and prop_id, plus the role info, are passed to the
                        // external callback only when one is registered.
                        CallbackManager.gmSendPropCallback.onSendPropCallback(gear_id,prop_id, SYSdk.getInstance().getRoleInfo());
                    }
                    dialog.dismiss();
                    break;
            }
        }else{
            ToastUtls.getInstance().showToast(mContext,resultItem.getString("msg"));
        }
    }

    @Override
    public void onError(int what, String error) {
        ToastUtls.getInstance().showToast(mContext,error);
    }

    /**
     * Turns the raw tier items into GearModel objects off the UI thread and posts the finished
     * list to the Handler as message 0.
     */
    class DataThread extends Thread{
        List<ResultItem> items;
        public DataThread(List<ResultItem> items){
            this.items = items;
        }

        @Override
        public void run() {
            // The adapter's list is only changed on the UI thread, in the handler.
            ArrayList<GearModel> models = new ArrayList<>();
            for (ResultItem item : items) {
                GearModel gearModel = new GearModel();
                gearModel.setExsits_pri(item.getBooleanValue("exsits_pri",1));
                gearModel.setId(item.getString("gear_id"));
                gearModel.setMoney(item.getString("gear_money"));
                gearModel.setName(item.getString("gear_name"));
                models.add(gearModel);
            }
            // If the first tier has the privilege, its id is preselected as gear_id. This matches
            // position's default of 0, so the send button can work without an explicit tier tap.
            if(models.get(0).isExsits_pri()){
                gear_id = models.get(0).getId();
            }
            handler.obtainMessage(0, models).sendToTarget();
            super.run();
        }
    }
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            gearModels.clear();
            gearModels.addAll((List<GearModel>) msg.obj);
            adapter.notifyDataSetChanged();
            // The button state follows the first tier, which is the default selection at position
            // 0.
            String imgName = gearModels.get(0).isExsits_pri()?"shape_theme_radius":"shape_gray_radius";
            propsTv().setClickable(true);
            propsTv().setFocusable(true);
            button().setBackground(resource.getDrawable(imgName));
            button().setClickable(gearModels.get(0).isExsits_pri());
        }
    };


    @Override
    public void onClick(View view) {
        // Checks run in order: list loaded, selected tier has the privilege, prop chosen, tier id
        // set, quantity entered. The first failure shows a toast and stops.
        if(gearModels == null || gearModels.isEmpty()){
            return;
        }
        if(!gearModels.get(position).isExsits_pri()){
            ToastUtls.getInstance().showToast(mContext,"未开通该权限");
            return;
        }
        if(TextUtils.isEmpty(prop_id)){
            ToastUtls.getInstance().showToast(mContext,"请选择道具");
            return;
        }
        if(TextUtils.isEmpty(gear_id)){
            ToastUtls.getInstance().showToast(mContext,"请选择GM权限档位");
            return;
        }
        if(TextUtils.isEmpty(numET().getText().toString())){
            ToastUtls.getInstance().showToast(mContext,"请输入道具数量");
            return;
        }
        // The quantity is sent as the raw text from the field. Request code -1 routes the reply to
        // the success toast and callback in onSuccess.
        HttpManager.send_prop(-1,mContext,this,BTSDKConstants.appId, BTSDKConstants.appKey,gear_id,prop_id,numET().getText().toString(), SYSdk.getInstance().getRoleInfo());
    }

    @Override
    public void onGmCheck(GearModel gearModel,int position) {
        // Choosing another tier clears the chosen prop and quantity, since the prop dialog is
        // opened per gear_id and an earlier choice may not apply to the new tier.
        prop_id = "";
        propsTv().setText("请选择道具");
        numET().setText("");
        gear_id = gearModel.getId();
        String imgName = gearModel.isExsits_pri()?"shape_theme_radius":"shape_gray_radius";
        button().setBackground(resource.getDrawable(imgName));
        button().setClickable(gearModel.isExsits_pri());
        this.position = position;
        // The adapter is told the selected index, and position stays in step with it so that
        // onClick and the prop selector read the same tier.
        adapter.setStatus(position);

    }

    @Override
    public void onPropCheck(String prop_id, String prop_name) {
        // Called by the prop dialog. Only prop_id and the label change; gear_id and the quantity
        // are left as they were.
        this.prop_id = prop_id;
        propsTv().setText(prop_name);
    }
}
