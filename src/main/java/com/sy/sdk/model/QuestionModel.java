package com.sy.sdk.model;

/**
 * One question type of the feedback form; exactly one is checked.
 */
public class QuestionModel {

    /**
     * Read and written only through the accessors below.
     */
    private int id;
    private String name;
    /**
     * A plain flag: keeping only one type checked is left to the code that sets it.
     */
    private boolean checked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
