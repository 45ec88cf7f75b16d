package com.sy.sdk.able;

/**
 * Asks the payment dialog to close.
 */
public interface PayDialogCallback
{
    void onCall();
}
