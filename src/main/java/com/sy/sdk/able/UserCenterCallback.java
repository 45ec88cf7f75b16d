package com.sy.sdk.able;

/**
 * Asks the user centre to close.
 */
public interface UserCenterCallback
{
    void onCall();
}
