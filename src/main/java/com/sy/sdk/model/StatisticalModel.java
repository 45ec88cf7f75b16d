package com.sy.sdk.model;

/**
 * One statistics setting from the init reply ("static_type": key and type).
 */
public class StatisticalModel {

    private String key;
    private String type;

    /**
     * Both values are set only here; the class has no setters.
     */
    public StatisticalModel(String key, String type) {
        this.key = key;
        this.type = type;
    }
}
