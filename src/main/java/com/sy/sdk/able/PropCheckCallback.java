package com.sy.sdk.able;

/**
 * The prop the player picked from the prop list.
 */
public interface PropCheckCallback
{
    void onPropCheck(String propId, String propName);
}
