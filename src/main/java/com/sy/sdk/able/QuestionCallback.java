package com.sy.sdk.able;

import java.util.ArrayList;

/**
 * Receives the items built from a support reply.
 */
public interface QuestionCallback<T>
{
    /**
     * An ArrayList rather than a List, so the result can be handed to QuestionAdapter unchanged.
     */
    void onCall(ArrayList<T> array);
}
