/*
 * A small floating button drawn from the gm_ball drawable is added straight to the window manager
 * at a given screen position, and a click on it opens the GM dialog through DialogUtl. Dragging
 * moves it by changing its layout params within the screen, and each release stores the position
 * in BTSDKConstants. Any touch makes it fully opaque. Three seconds after show or release, a
 * one-shot Timer sends ALPHA to alphaHandler, which dims it to 0.8 on the handler's thread. show
 * and hide use isShow so that addView and removeView each run once per cycle, and they mirror the
 * state into the BTSDKConstants flag.
 */
package com.sy.sdk.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.sy.sdk.model.BTSDKConstants;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.utls.DialogUtl;
import com.sy.sdk.utls.ScreenUtl;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({"InlinedApi","ClickableViewAccessibility","HandlerLeak","NewApi"})
public class GMBall extends View{
  //属性
  public int width=150;
  // init replaces these defaults with 60 by 20 dp in pixels; onMeasure, the scaled bitmap and the
  // drag bounds all use those values.
  public int height=50;
  public int screenWidth;
  public int screenHeight;
  // True only while the view is attached; show, hide and update check it.
  private boolean isShow=false;
  
  private ReflectResource resource;
  private Bitmap bitmap;
  private Paint ballPaint;
  private Rect rect;
  private WindowManager windowManager;
  private WindowManager.LayoutParams gmBallParams;
  private Context mContext;
  private ScreenUtl screenUtl;
  // Message codes for alphaHandler: ALPHA dims the view, and NOALPHA or any other code makes it
  // opaque.
  private static final int ALPHA=-1;
  private static final int NOALPHA=-2;
  
  public GMBall(Context context) {
      super(context);
      init(context);
  }
  
  public GMBall(Context context, AttributeSet attrs) {
      super(context, attrs);
      init(context);
  }
  
  public GMBall(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      init(context);
  }
  //初始化方法
  private void init(Context context) {
      mContext=context;
      windowManager=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      screenUtl=ScreenUtl.getInstance(mContext);
      screenWidth=screenUtl.getScreenWidth();
      screenHeight=screenUtl.getScreenHeight();
      width=screenUtl.dip2px(60);
      height=screenUtl.dip2px(20);
      resource=ReflectResource.getInstance(context);
      ballPaint=new Paint();
      Bitmap initBitmap=BitmapFactory.decodeResource(resource.getResource(), resource.getDrawableId("gm_ball" ));
      // The drawable is scaled to exactly width by height, so onDraw can use one rect as both
      // source and destination.
      bitmap=Bitmap.createScaledBitmap(initBitmap, width, height, true);
      rect=new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    
      if(gmBallParams==null){
          gmBallParams=new WindowManager.LayoutParams();
          gmBallParams.width=width;
          gmBallParams.height=height;
          gmBallParams.gravity=Gravity.START|Gravity.TOP;
          gmBallParams.type=WindowManager.LayoutParams.TYPE_APPLICATION;
          gmBallParams.flags=WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
          gmBallParams.format=PixelFormat.RGBA_8888;
          // Start position until show overrides it: two thirds across and one tenth down, e.g.
          // 720, 192 on a 1080 by 1920 screen.
          gmBallParams.x=screenWidth*2/3;
          gmBallParams.y=screenHeight/10;
      }
      setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogUtl.showGMDialog(mContext, "", "");
        }
      });
  }
  
  public void show(int x,int y){
      if(windowManager!=null&&!isShow){
          isShow=true;
          gmBallParams.x=x;
          gmBallParams.y=y;
          windowManager.addView(this,gmBallParams);
          setViewAlpha(ALPHA);
      }
      // The flag is set even when the view was already shown or no window manager was found.
      BTSDKConstants.setShowGMBall(true);
  }
  
  public void hide(){
      if(windowManager!=null&&isShow){
          windowManager.removeView(this);
          isShow=false;
      }
      BTSDKConstants.setShowGMBall(false);
  }
  
  public void update(){
      // Only while attached, because the layout of a view that is not in the window cannot be
      // updated.
      if(windowManager!=null&&isShow){
          windowManager.updateViewLayout(this,gmBallParams);
      }
  }
  
  private Timer timer;
  private TimerTask timerTask;
  // ALPHA cancels any earlier timer and starts a one-shot 3000 ms one, so the view dims three
  // seconds after the last such call. Any other code makes it opaque at once.
  private void setViewAlpha(int what){
      if(ALPHA==what){
          if(timer!=null) {timer.cancel(); timer=null;}
          if(timerTask!=null){ timerTask.cancel(); timerTask=null;}
          timer=new Timer();
          timerTask=new TimerTask() {
            @Override
            public void run() {
                // Sent through the handler, so setAlpha and invalidate run on the handler's thread
                // instead of the Timer thread.
                alphaHandler.sendEmptyMessage(ALPHA);
            }
          };
          timer.schedule(timerTask, 3000);
      }else{
          alphaHandler.sendEmptyMessage(NOALPHA);
      }
      
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Ignores the parent's measure specs and always takes the fixed ball size.
      setMeasuredDimension(width, height);
  }
  
  @Override
  protected void onDraw(Canvas canvas) {
      canvas.drawBitmap(bitmap, rect, rect, ballPaint);
  }
  
  @Override
  protected void onConfigurationChanged(Configuration newConfig) {
      // Rereads the screen size after a configuration change and pulls the params back inside it.
      // For example, x 1800 on a 1920-wide landscape screen becomes 1080 minus width on a
      // 1080-wide portrait screen.
      screenWidth=screenUtl.getScreenWidth();
      screenHeight=screenUtl.getScreenHeight();
       //控件复位
      if(gmBallParams.x<0) gmBallParams.x=0;
      else if(gmBallParams.x>screenWidth-width) gmBallParams.x=screenWidth-width;
      if(gmBallParams.y<0) gmBallParams.y=0;
      else if(gmBallParams.y>screenHeight-height) gmBallParams.y=screenHeight-height;
      windowManager.updateViewLayout(this, gmBallParams);
      super.onConfigurationChanged(newConfig);
  }
  
  private float startX;
  private float startY;
  private float tempX;
  private float tempY;
  @Override
  public boolean onTouchEvent(MotionEvent event) {
      // Every touch event makes the view opaque; release schedules the fade again.
      setViewAlpha(NOALPHA);
      switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
          startX=event.getRawX();
          startY=event.getRawY();
          //第一次坐标
          tempX=event.getRawX();
          tempY=event.getRawY();
          break;
      case MotionEvent.ACTION_MOVE:
          if(windowManager!=null){
              // This is the delta since the last handled move, because startX and startY are reset
              // after each update.
              float tranX=event.getRawX()-startX;
              float tranY=event.getRawY()-startY;
              int[] location=new int[2];
              getLocationOnScreen(location);
              int paramX=location[0];
              int paramY=location[1];
              // Moves whose raw x lies outside the screen width are ignored and leave the
              // reference point unchanged. The edge checks use the view's on-screen position
              // before this step, pinning it to 0 or to screen size minus view size.
              if(event.getRawX()>0&&event.getRawX()<screenWidth){
                  //屏幕左右判断
                  if(paramX<0) {
                      gmBallParams.x=0;
                  }else if(paramX>screenWidth-width) {
                      gmBallParams.x=screenWidth-width;
                  }else{
                      // The compound assignment truncates the float delta to int, e.g. x 100 plus
                      // 3.7 gives 103, and plus -3.7 gives 96.
                      gmBallParams.x+=tranX;
                  }
                  //屏幕上下判断
                  if(paramY<0) {
                      gmBallParams.y=0;
                  }else if(paramY>screenHeight-height) {
                      gmBallParams.y=screenHeight-height;
                  }else{
                      gmBallParams.y+=tranY;
                  }
                  update();
                  //重设初始坐标
                  startX=event.getRawX();
                  startY=event.getRawY();
              }
              location=null;
          }
          break;
      case MotionEvent.ACTION_UP:
          // The release point is compared with the down point below. More than 6 px of travel on
          // either axis returns true and skips the click that super.onTouchEvent would perform;
          // for example, down at 100,200 and up at 104,209 moves 9 px on y.
          float endX=event.getRawX();
          float endY=event.getRawY();
          setViewAlpha(ALPHA);
          BTSDKConstants.setGmbX(gmBallParams.x);
          BTSDKConstants.setGmbY(gmBallParams.y);
          //点击判断:拖动时不触发点击
          if((Math.abs(endX-tempX)>6||Math.abs(endY-tempY)>6)) return true;
          break;
      default:
          break;
      }
      
      // For a tap, the default handling performs the click on release.
      return super.onTouchEvent(event);
  }
  
  Handler alphaHandler=new Handler(){
      public void handleMessage(Message msg) {
          if(ALPHA==msg.what){
              setAlpha(0.8f);
          }else{
              setAlpha(1f);
          }
          invalidate();
          super.handleMessage(msg);
      };
  };
}
