package com.sy.sdk.utls;

/**
 * Collects the parts of a string to sign (see ThreadManager.initRequest).
 */
public class UIStringBuilder {

    private final StringBuilder builder = new StringBuilder();

    /**
     * Returns this so parts can be chained; a null part is appended as the text "null".
     */
    public UIStringBuilder append(String s) {
        builder.append(s);
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
