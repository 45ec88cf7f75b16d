package com.sy.sdk.able;

/**
 * Told when the player has signed in to another account; hands back its user name and token.
 */
public interface OnSwitchCallback
{
    void onSwitchCallback(String userName, String token);
}
