/*
 * Shows and hides two floating overlays, the user-center SuspensionBall and the GMBall, through a
 * singleton. Visibility is tracked by BTSDKConstants flags, not by the static view references.
 * Clicking the suspension ball opens the user-center dialog and then hides the ball. Hiding the GM
 * ball also clears the GM init flag, so the GM poll in ThreadManager can show it again.
 */
package com.sy.sdk.ui.manager;

import android.annotation.SuppressLint;
import android.content.Context;

import com.sy.sdk.able.OnSuspensionBallClickListener;
import com.sy.sdk.model.BTSDKConstants;
import com.sy.sdk.ui.widget.GMBall;
import com.sy.sdk.ui.widget.SuspensionBall;
import com.sy.sdk.utls.DialogUtl;
import com.sy.sdk.utls.ScreenUtl;

@SuppressLint("ClickableViewAccessibility")
public class ViewManager implements OnSuspensionBallClickListener {

    // 全局变量
    private static SuspensionBall suspensionBall;
    /**
     * Static, so the views outlive any single ViewManager reference and are shared through the
     * singleton.
     */
    private static GMBall gmBall;

    private static ViewManager instance;

    public static ViewManager getInstance() {
        if (instance == null) {
            instance = new ViewManager();
        }
        return instance;
    }

    /**
     * 显示悬浮球
     *
     * @param context
     * @param x
     * @param y
     */
    public void showSuspensionBall(Context context, int x, int y) {
        // While the flag is set, a second call does nothing, even with new coordinates. Otherwise
        // a fresh view is built on each show.
        if (!BTSDKConstants.isShowBall()) {
            suspensionBall = new SuspensionBall(context);
            suspensionBall.setOnSuspensionBallClickListener(this);
            suspensionBall.show(x, y);
            BTSDKConstants.setShowBall(true);
        }
    }

    /**
     * 隐藏悬浮球
     */
    public void hideSuspensionBall() {
        if (BTSDKConstants.isShowBall()) {
            if (suspensionBall != null) {
                suspensionBall.hide();
                // Clearing the listener stops the hidden ball from keeping this manager as its
                // click target.
                suspensionBall.setOnSuspensionBallClickListener(null);
            }
            suspensionBall = null;
            BTSDKConstants.setShowBall(false);
        }
    }

    /**
     * 显示gm权限球
     */
    public void showGMBall(Context context) {

        // Zero means no position is stored yet. On a 1080x1920 screen this gives x = 1080*2/3 =
        // 720 and y = 1920/10 = 192, using integer division.
        if (BTSDKConstants.getGmbX() == 0) {
            BTSDKConstants.setGmbX(ScreenUtl.getInstance(context).getScreenWidth() * 2 / 3);
        }
        if (BTSDKConstants.getGmbY() == 0) {
            BTSDKConstants.setGmbY(ScreenUtl.getInstance(context).getScreenHeight() / 10);
        }

        if (!BTSDKConstants.isShowGMBall()) {
            // An existing view is reused, but hideGMBall sets gmBall to null, so a show after a
            // hide builds a new view.
            if (gmBall == null) {
                gmBall = new GMBall(context);
            }
            gmBall.show(BTSDKConstants.getGmbX(), BTSDKConstants.getGmbY());
            BTSDKConstants.setShowGMBall(true);
        }
    }

    public void hideGMBall() {
        if (BTSDKConstants.isShowGMBall()) {
            if (gmBall != null) {
                gmBall.hide();
            }
            gmBall = null;
            BTSDKConstants.setShowGMBall(false);
            // Resetting GM init lets a later ThreadManager GM poll grant permission and show the
            // ball again.
            BTSDKConstants.setGMInit(false);
        }
    }

    @Override
    public void onSuspensionBallClick(Context context) {
        // The dialog opens before the ball is hidden, and hiding clears the listener, so the ball
        // takes no further clicks until it is shown again.
        DialogUtl.showUserCenterDialog(context);
        hideSuspensionBall();
    }
}
