/*
 * Polls for the payment status of one order and reports the outcome to the registered pay
 * callback. onStartCommand starts a Timer whose ticks are posted to handler. There, request calls
 * HttpManager.payQuery with the order id, the app key and this service as the RequestCallback
 * whose onSuccess reads the reply. A completed order (order_status 1 or 2) loads the returned url
 * into the PayDialog WebView and sends SUCCESS to mHandler. When a pay callback is registered,
 * mHandler reports once, ends polling and stops the service. If nothing has ended polling within
 * ten minutes, the timeout message reports a failure instead.
 */
package com.sy.sdk.ui.server;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.sy.sdk.able.RequestCallback;
import com.sy.sdk.model.BTSDKConstants;
import com.sy.sdk.model.ResultItem;
import com.sy.sdk.ui.dialog.PayDialog;
import com.sy.sdk.ui.manager.CallbackManager;
import com.sy.sdk.ui.manager.HttpManager;

import java.util.Timer;
import java.util.TimerTask;

public class PayQueryServer extends Service implements RequestCallback{
  /**
   * Static, so every instance shares it. It is set by cancleTimer and cleared by onDestroy, and
   * while it is true ticks send no query and mHandler skips the callback.
   */
  private static boolean isSuccess=false;//轮询结束后为true

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
  
  private Context context;
  private String orderId="";
  private static final int SUCCESS=1;
  private static final int FAIL=3;
  private static final int CANCLE=4;
  private PayDialog dialog=null;
  private WebView webView;
  private String url;
  private Timer timer;
  private TimerTask task;
  /**
   * Polling period in milliseconds: the first query goes out after 100 ms, then one every 5
   * seconds.
   */
  private int time=5000;
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
      if(intent!=null){
          if(intent.hasExtra("orderId")){
              context=getApplicationContext();
              dialog=PayDialog.getPayDialog();//单例模式
              orderId=intent.getStringExtra("orderId");
              // A new order replaces one still polling: its timer and its timeout go first.
              if(timer!=null) timer.cancel();
              handler.removeMessages(-1);
              timer=new Timer();
              task=new TimerTask() {//定时任务
                
                @Override
                public void run() {
                  // The Timer thread only posts; request runs on the thread that owns handler. A
                  // tick already queued when polling ends finds isSuccess true and sends nothing.
                  handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(!isSuccess) request();
                    }
                  });
                }
              };
              timer.schedule(task,100, time);//延时100毫秒开始轮询
              Message message=new Message();
              message.what=-1;
              // 600000 ms is ten minutes. If polling is still running then, handler reports
              // failure and stops the service.
              handler.sendMessageDelayed(message, 600000L);
          }
      }
      // The default result lets the system restart the service with a null intent, which the null
      // check above skips.
      return super.onStartCommand(intent, flags, startId);
  }
  
  int loadTimece=0;
  @Override
  public void onSuccess(int what, ResultItem resultItem) {
    Log.i("SYSDK", "返回");
      // Only status 1 carries data. Any other status is logged, and polling goes on with the next
      // tick.
      int status=resultItem.getIntValue("status");
      if(1==status){
          ResultItem data=resultItem.getItem("data");
          url=data.getString("url");
          Log.i("SYSDK", "加载网页地址为url:"+url);
          int order_status=data.getIntValue("order_status");
          if(1==order_status||2==order_status){//订单完成
              loadWeb();
              // loadWeb runs first, so the result page starts loading in the dialog before the
              // success message is handled.
              mHandler.sendEmptyMessage(SUCCESS);       
          }
      }else{
          String msg=resultItem.getString("msg");
          Log.i("SYSDK", "错误信息为:"+msg);
      }
  }
  /**
   * 取消计时
   */
  private void cancleTimer(){
      if(task!=null){
          task.cancel();
          task=null;
      }
      if(timer!=null){
          timer.cancel();
          timer=null;
      }
      // Setting the flag here is what makes only the first SUCCESS reach the callback, since
      // mHandler checks it before reporting.
      isSuccess=true;
      handler.removeMessages(-1);
  }
  /**
   * 加载webView
   */
  private void loadWeb(){
      Log.i("SYSDK", "加载网页");
      // Skipped when the dialog singleton is null or the reply gave an empty url.
      if(dialog!=null&&!TextUtils.isEmpty(url)){
          webView=dialog.webView;
          if(webView!=null) webView.loadUrl(url);
      }
}

  @Override
  public void onError(int what, String error) {
  }
  
  /**
   * Built on the thread that constructs the service, so posted ticks and the timeout run there
   * rather than on the Timer thread.
   */
  @SuppressLint("HandlerLeak") Handler handler=new Handler(){
      public void handleMessage(android.os.Message msg) {
          // Timeout path. The failure is reported only when a pay callback is registered; the
          // service stops itself either way.
          if(-1==msg.what){
              cancleTimer();
              if(CallbackManager.payCallback!=null){
                  CallbackManager.payCallback.onPayFail("");
              }
              stopSelf();
          }
          super.handleMessage(msg);
      };
  };  
  
  void request(){
      Log.i("SYSDK", "request");
      HttpManager.payQuery(1, context, this, orderId, BTSDKConstants.appKey);
  }
  
  @SuppressLint("HandlerLeak") Handler mHandler=new Handler(){
      public void handleMessage(Message msg) {
          // With no pay callback registered the message is dropped, and the timer keeps polling
          // until the timeout stops the service.
          if(CallbackManager.getPayCallback()!=null){
            Log.i("SYSDK", "isSuccess is   "+isSuccess);
              if(!isSuccess){//轮询已结束时不再回调
                  switch (msg.what) {
                  case SUCCESS:
                      Log.i("SYSDK", "pay success call");
                      CallbackManager.getPayCallback().onPaySuccess();
                      break;
                  case FAIL:
                      Log.i("SYSDK", "pay fail call");
                      CallbackManager.getPayCallback().onPayFail("");
                      break;
                  case CANCLE:
                      CallbackManager.getPayCallback().onPayCancle();
                      break;
                  }
              }
              // Polling ends and the service stops here even when isSuccess already suppressed the
              // callback.
              cancleTimer();
              stopSelf();
          }
      }
  };
  
  public void onDestroy() {
    // Reset so that the next start of the service polls again, because the static flag outlives
    // this instance.
    isSuccess=false;
    super.onDestroy();
  }
}
