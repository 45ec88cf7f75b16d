package com.sy.sdk.able;

import com.sy.sdk.model.GearModel;

/**
 * Click on a GM tier the player does not own yet.
 */
public interface GMClickCallback
{
    void onGmClick(GearModel gearModel);
}
