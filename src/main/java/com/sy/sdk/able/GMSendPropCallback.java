package com.sy.sdk.able;

import com.sy.sdk.model.RoleInfo;

/**
 * Told when a GM prop has been granted, with the tier, the prop and the role it went to.
 */
public interface GMSendPropCallback
{
    void onSendPropCallback(String gearId, String propId, RoleInfo roleInfo);
}
