/*
 * Receives payment outcomes on three separate paths: success, failure with a message, or
 * cancellation.
 */
package com.sy.sdk.able;

public interface PayCallback
{
    void onPaySuccess();
    void onPayFail(String msg);
    void onPayCancle();
}
