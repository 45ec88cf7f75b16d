package com.sy.sdk.able;

import com.sy.sdk.model.GearModel;

/**
 * The GM tier the player selected, with its position in the list.
 */
public interface GMCheckedCallback
{
    void onGmCheck(GearModel gearModel, int position);
}
