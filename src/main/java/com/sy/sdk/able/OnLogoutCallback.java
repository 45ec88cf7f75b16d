package com.sy.sdk.able;

/**
 * Told when the player logs out from the user centre.
 */
public interface OnLogoutCallback
{
    void onLogout();
}
