package com.sy.sdk.able;

/**
 * Told that the data behind a list has changed and should be loaded again.
 */
public interface OnDataChangeListener
{
    void onDataChange();
}
