package com.evdenex.inspektors;

/**
 * A row of the filter screens: a code, the text shown, a drawable id (0 for none) and whether it
 * is chosen.
 */
public class ListItem {
    public String code = null;
    public String name = null;
    public int image = 0;
    public boolean selected = false;

    /**
     * The fields stay public because the adapter reads them directly. isSelected and setSelected
     * act on the same field.
     */
    public ListItem(String code, String name, int image, boolean selected) {
        this.code = code;
        this.name = name;
        this.image = image;
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
