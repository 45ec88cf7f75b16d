package com.sy.sdk.able;

import android.content.Context;

/**
 * Click on the floating ball.
 */
public interface OnSuspensionBallClickListener
{
    void onSuspensionBallClick(Context context);
}
