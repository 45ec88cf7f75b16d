package com.sy.sdk.able;

/**
 * Told when the player has left the account, after the SDK's screens are closed.
 */
public interface ExitCallback
{
    void logout();
}
