/*
 * A round floating ball drawn from the ball drawable is added to the window manager at a given
 * position; the user can drag it, and it docks half off-screen at the left or right edge.
 * Releasing it past an edge docks it at once, and releasing it within 20 px of an edge posts
 * TO_SIDE to handler, which docks it three seconds later. Three seconds after show or release,
 * alphaHandler fades it to 0.3. Any touch cancels both pending messages and restores full opacity.
 * Clicks reach the registered OnSuspensionBallClickListener only while the ball is not docked, and
 * every release stores the position in BTSDKConstants.
 */
package com.sy.sdk.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.sy.sdk.able.OnSuspensionBallClickListener;
import com.sy.sdk.model.BTSDKConstants;
import com.sy.sdk.resloader.ReflectResource;
import com.sy.sdk.utls.ScreenUtl;

@SuppressLint("NewApi")
public class SuspensionBall extends View{
    //属性
    public int width=150;
    /**
     * init replaces these defaults with 60 dp in pixels for both sides, matching the window
     * params.
     */
    public int height=150;
    public int screenWidth;
    public int screenHeight;
    private ReflectResource resource;
    private Bitmap bitmap;
    private Paint ballPaint;
    private Rect rect;
    private WindowManager windowManager;
    private WindowManager.LayoutParams suspensionBallParams;
    private Context mContext;
    private ScreenUtl screenUtl;
    /**
     * Delay in milliseconds shared by the docking timer and the fade.
     */
    private static final long HIDETIME=3000;
    private static final int TO_SIDE=2;
    /**
     * The x last written by toSide. onTouchEvent declares a local of the same name for the
     * on-screen position.
     */
    private int paramX;
    /**
     * Set once toSide succeeds and cleared by any move inside the screen. While it is true, clicks
     * are ignored and a release near an edge starts no new docking timer.
     */
    private boolean isSide=false;
    /**
     * Side picked on the last release near an edge; toSide reads it.
     */
    private boolean isLeft=true;
    /**
     * False only between a successful addView in show and the next hide.
     */
    private boolean isHide=true;
    private OnSuspensionBallClickListener onSuspensionBallClickListener;
    /**
     * startX and startY are the last handled touch point; tempX and tempY keep the down point for
     * the click test.
     */
    float startX;
    float startY;
    float tempX;
    float tempY;
    
    public SuspensionBall(Context context) {
        this(context,null);
    }
    
    public SuspensionBall(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }
    
    public SuspensionBall(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    /**
     * Public and the only place windowManager is set, so calling it again after hide makes the
     * ball showable once more.
     */
    public void init(Context context) {
        mContext=context;
        windowManager=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The params are sized 60 dp, as the view measures below, not from the field default of 150.
        if(suspensionBallParams==null){
            suspensionBallParams=new WindowManager.LayoutParams();
            suspensionBallParams.width=ScreenUtl.getInstance(context).dip2px(60);
            suspensionBallParams.height=suspensionBallParams.width;
            suspensionBallParams.gravity=Gravity.START|Gravity.TOP;
            suspensionBallParams.type=WindowManager.LayoutParams.TYPE_APPLICATION;
            suspensionBallParams.flags=WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            suspensionBallParams.format=PixelFormat.RGBA_8888;
        }
        screenUtl=ScreenUtl.getInstance(mContext);
        screenWidth=screenUtl.getScreenWidth();
        screenHeight=screenUtl.getScreenHeight();
        width=screenUtl.dip2px(60);
        height=width;
        resource=ReflectResource.getInstance(context);
        ballPaint=new Paint();
        Bitmap initBitmap=BitmapFactory.decodeResource(resource.getResource(), resource.getDrawableId("ball"));
        // Scaled to exactly width by height, so onDraw uses one rect as both source and
        // destination.
        bitmap=Bitmap.createScaledBitmap(initBitmap, width, height, true);
        rect=new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        //设置点击监听
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 吸附在边上时不响应
                if(!isSide&&onSuspensionBallClickListener!=null)
                    onSuspensionBallClickListener.onSuspensionBallClick(mContext);
            }
        });
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(width, height);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, rect, rect, ballPaint);
    }
    
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Rereads the screen size and clamps the params into the new bounds. The bottom check
        // compares with width, which equals height here.
        screenWidth=screenUtl.getScreenWidth();
        screenHeight=screenUtl.getScreenHeight();
        //FloatBall复位
        if(suspensionBallParams.x<0) suspensionBallParams.x=0;
        else if(suspensionBallParams.x>screenWidth-width) suspensionBallParams.x=screenWidth-width;
        if(suspensionBallParams.y<0) suspensionBallParams.y=0;
        else if(suspensionBallParams.y>screenHeight-width) suspensionBallParams.y=screenHeight-height;
        windowManager.updateViewLayout(this, suspensionBallParams);
        super.onConfigurationChanged(newConfig);
    }
    
    private void setTimer(){
        // Each call queues another TO_SIDE; cancelTimer removes all of them.
        handler.sendEmptyMessageDelayed(TO_SIDE, HIDETIME);
    }   
    /**
     * 设置点击事件监听
     */
    public void setOnSuspensionBallClickListener(OnSuspensionBallClickListener onSuspensionBallClickListener) {
        this.onSuspensionBallClickListener = onSuspensionBallClickListener;
    }
    //取消屏幕吸附计时器
    private void cancelTimer(){
        // Runs on every touch and on hide, so a dock or fade queued earlier cannot fire during a
        // drag.
        if(handler!=null&&handler.hasMessages(TO_SIDE)) handler.removeMessages(TO_SIDE);
        if(alphaHandler!=null&&alphaHandler.hasMessages(TO_SIDE)) alphaHandler.removeMessages(TO_SIDE);
        if(alphaHandler!=null&&alphaHandler.hasMessages(ALPHA)) alphaHandler.removeMessages(ALPHA);
    }

    //监听
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event, including each move, drops the pending dock and fade and makes the ball
        // opaque.
        cancelTimer();
        cancelViewAlpha();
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
                float tranX=event.getRawX()-startX;
                float tranY=event.getRawY()-startY;
                int[] location=new int[2];
                getLocationOnScreen(location);
                int paramX=location[0];
                int paramY=location[1];
                if(event.getRawX()>0&&event.getRawX()<screenWidth){
                    // Any move inside the screen undocks the ball. A docked ball, whose x is
                    // negative or past the right edge, is first pulled to 0 or to screenWidth
                    // minus width.
                    isSide=false;
                    //屏幕左右判断
                    if(paramX<0) {
                        suspensionBallParams.x=0;
                    }else if(paramX>screenWidth-width) {
                        suspensionBallParams.x=screenWidth-width;
                    }else{
                        // The compound assignment truncates the float delta to int.
                        suspensionBallParams.x+=tranX;
                    }
                    //屏幕上下判断
                    if(paramY<0) {
                        suspensionBallParams.y=0;
                    }else if(paramY>screenHeight-height) {
                        suspensionBallParams.y=screenHeight-height;
                    }else{
                        suspensionBallParams.y+=tranY;
                    }
                    windowManager.updateViewLayout(this, suspensionBallParams);
                    //重设初始坐标
                    startX=event.getRawX();
                    startY=event.getRawY();
                }
                location=null;
            }
            break;
        case MotionEvent.ACTION_UP:
            float endX=event.getRawX();
            float endY=event.getRawY();
            // Docking choice with width 180 on a 1080-wide screen: x below 0 docks left now at
            // -90, and 0 to 19 docks left after three seconds. Above 900 docks right now at 990,
            // and 881 to 900 docks right after three seconds. Any other x stays put.
            int[] ballPosition=new int[2];
            getLocationOnScreen(ballPosition);
            // This local tempX, the ball's on-screen x, hides the field; this.tempX below is still
            // the down point.
            int tempX=ballPosition[0];
            int tempY=ballPosition[1];
            if(tempX<0){isLeft=true;toSide();}//边缘 设置贴边事件
            //边缘设置计时器
            else if((0<=tempX)&&(tempX<20)){isLeft=true;if(!isSide) setTimer();}
            else if(tempX>screenWidth-width){isLeft=false;toSide();}
            else if(tempX>screenWidth-width-20){isLeft=false;if(!isSide) setTimer();}
            // y is clamped, or else gets the motion since the final move, whose point startY still
            // holds.
            if(tempY<0){suspensionBallParams.y=0;}
            else if(tempY>screenHeight-width){suspensionBallParams.y=screenHeight-height;}
            else{suspensionBallParams.y+=(endY-startY);}
            // Stored on every release, including right after an immediate dock, so the saved x can
            // be the half off-screen value.
            BTSDKConstants.setBallX(suspensionBallParams.x);
            BTSDKConstants.setBallY(suspensionBallParams.y);
            // Fade is queued after every release, taps included; three seconds later the ball
            // drops to 0.3 alpha unless touched again.
            setViewAlpha();
            ballPosition=null;
            //点击判断:拖动时不触发点击
            if((Math.abs(endX-this.tempX)>6||Math.abs(endY-this.tempY)>6)) return true;
            break;
        default:
            break;
        }
        
        return super.onTouchEvent(event);
    }
    
    private static final int ALPHA=-1;
    private static final int NoALPHA=-2;
    private void setViewAlpha(){
        alphaHandler.sendEmptyMessageDelayed(ALPHA, HIDETIME);
    }
    private void cancelViewAlpha(){
        alphaHandler.sendEmptyMessage(NoALPHA);
    }
    
    Handler alphaHandler=new Handler(){
        public void handleMessage(Message msg) {
            // Codes other than ALPHA and NoALPHA leave the alpha unchanged and only redraw.
            super.handleMessage(msg);
            switch (msg.what) {
            case ALPHA:
                setAlpha(0.3f);
                break;
            case NoALPHA:
                setAlpha(1f); 
                break;
            }
            invalidate();
        };
    };
    
    /**
     * 展示悬浮球
     */
    public void show(int x,int y){
        try {
            // mContext is cast to Activity. A failed cast or addView is caught and printed, and
            // isHide then stays true. show does nothing after hide, because hide clears
            // windowManager.
            if(((Activity)mContext).isFinishing()) return;
            Log.i("ball","show");
            if(windowManager!=null&&suspensionBallParams!=null){
                suspensionBallParams.x=x;
                suspensionBallParams.y=y;
                windowManager.addView(this,suspensionBallParams);
                isHide=false;
                setViewAlpha();
            }
        } catch (Exception e) {      
             e.printStackTrace();
        }
    }
    /**
     * 隐藏悬浮球
     */
    public void hide(){
        // The pending dock and fade go first. windowManager is cleared after removal, so show and
        // the TO_SIDE handler do nothing until init runs again.
        cancelTimer();
        try {
            if(windowManager!=null){
                windowManager.removeView(this);
                isHide=true;
                windowManager=null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 设置悬浮球吸附到边缘
     */
    public void toSide(){
        try {
            if(((Activity)mContext).isFinishing()) return;
            if(isLeft){
                // Half the ball sits off the left edge: width 180 gives x -90.
                paramX=-width/2;
                suspensionBallParams.x=paramX;
                windowManager.updateViewLayout(this, suspensionBallParams);
            }else{
                // Right dock at screenWidth minus half the width, e.g. 1080 - 90 = 990.
                paramX=screenWidth-width/2;
                suspensionBallParams.x=paramX;
                windowManager.updateViewLayout(this, suspensionBallParams);
            }
            // Reached only when updateViewLayout succeeds; an IllegalArgumentException skips it
            // and leaves isSide unchanged.
            isSide=true;
        } catch (IllegalArgumentException e) {
             e.printStackTrace();
        }
    }
    
    @SuppressLint("HandlerLeak") Handler handler=new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case TO_SIDE:
                // Ignored after hide, which clears windowManager.
                if(windowManager!=null&&suspensionBallParams!=null){
                    cancelTimer();
                    toSide();
                }
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        };
    };
    
    /**
     * 是否隐藏
     */
    public boolean isHide() {
        return isHide;
    }
}
