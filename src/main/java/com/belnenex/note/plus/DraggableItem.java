package com.belnenex.note.plus;

/**
 * One line of text on the merge board, with its colour tag: "conflict" for a line found only on
 * the Drive side, "notconflict" otherwise.
 */
public class DraggableItem {
    long id;
    String text, color;

    public DraggableItem(long id, String text, String color) {
        this.id = id;
        this.text = text;
        this.color = color;
    }

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getColor() {
        return color;
    }
}
