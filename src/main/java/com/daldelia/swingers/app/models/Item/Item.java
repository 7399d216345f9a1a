package com.daldelia.swingers.app.models.Item;

import java.io.Serializable;

/**
 * One option of a selection list: its id as the server knows it, the text shown, and whether the
 * user ticked it.
 */
public class Item implements Serializable {

    /**
     * This is the server's id for the option, not its position in the list.
     */
    private int id;
    private String description;
    /**
     * Starts false, and only setIsSelected changes it, so a new list has nothing ticked.
     */
    private boolean isSelected;

    public Item(int id, String description) {
        this.id = id;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    // Spinners built on an ArrayAdapter<Item> show this text.
    @Override
    public String toString() {
        return description;
    }
}
