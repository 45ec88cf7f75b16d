package com.sy.sdk.able;

import com.sy.sdk.model.AnnouncementModel;

import java.util.List;

/**
 * Receives the notices built from a reply's list.
 */
public interface AnnouncementModelStructureCallback
{
    /**
     * AnnouncementBiz calls this only for a non-null list; the list may be empty and keeps the
     * reply's order.
     */
    void onStructure(List<AnnouncementModel> models);
}
