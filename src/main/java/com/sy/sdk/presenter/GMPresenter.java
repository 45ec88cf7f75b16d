/*
 * Requests GM privilege initialisation for the role's server (request code 2). When the server
 * returns status 1, the GM floating ball is shown, at most once, guarded by the global GM-init
 * flag.
 */
package com.sy.sdk.presenter;

import android.content.Context;
import android.util.Log;

import com.sy.sdk.able.RequestCallback;
import com.sy.sdk.model.BTSDKConstants;
import com.sy.sdk.model.ResultItem;
import com.sy.sdk.model.RoleInfo;
import com.sy.sdk.ui.manager.HttpManager;
import com.sy.sdk.ui.manager.ViewManager;

public class GMPresenter implements RequestCallback{

    Context context;
    RoleInfo info;
    public GMPresenter(Context context, RoleInfo info){
        this.context = context;
        this.info = info;
        HttpManager.initGM(2,this.context,this, this.info.getServerID(), BTSDKConstants.channelId, BTSDKConstants.appId, BTSDKConstants.appKey);
    }

    public static void init(Context context, RoleInfo info){
        // The new instance is not stored here. It takes part only as the RequestCallback passed to
        // HttpManager.initGM in the constructor.
        new GMPresenter(context,info);
    }

    @Override
    public void onSuccess(int what, ResultItem resultItem) {
        if(1 == resultItem.getIntValue("status")){
            // The flag check makes repeated successful inits show the ball only the first time.
            if(!BTSDKConstants.isGMInit()){
                ViewManager.getInstance().showGMBall(context);
                BTSDKConstants.setGMInit(true);
            }
        }else{
            Log.e("bisdk","gm权限初始化失败,原因是:"+resultItem.getString("msg"));
        }
    }

    @Override
    public void onError(int what, String error) {
        // A transport error also sets the GM-init flag, so a later successful init would not show
        // the ball.
        BTSDKConstants.setGMInit(true);
        Log.i("bisdk","gm权限初始化失败,原因是:"+error);
    }
}
