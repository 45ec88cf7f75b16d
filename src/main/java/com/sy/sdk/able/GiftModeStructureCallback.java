package com.sy.sdk.able;

import com.sy.sdk.model.GiftModel;

import java.util.List;

/**
 * Receives the gifts built from a reply's list.
 */
public interface GiftModeStructureCallback
{
    /**
     * GiftStructureBiz calls this only for a non-null list; the list may be empty and keeps the
     * reply's order.
     */
    void onStructure(List<GiftModel> models);
}
