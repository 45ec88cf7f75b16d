/*
 * Receives an image load result: the Bitmap on success, or a message string on failure.
 */
package com.sy.sdk.able;

import android.graphics.Bitmap;

public interface ImageLoadCallback
{
    void onLoadSuccess(Bitmap bitmap);
    void onLoadFail(String msg);
}
