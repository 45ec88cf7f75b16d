package com.sy.sdk.able;

import com.sy.sdk.model.QuestionModel;
import com.sy.sdk.model.ResultItem;

/**
 * Builds the question types from a reply and hands them to the callback.
 */
public interface FeedbackInputAble
{
    /**
     * The callback's ArrayList can go straight to QuestionAdapter, which takes the same type.
     */
    void construction(ResultItem result, QuestionCallback<QuestionModel> callback);
}
