package com.belnenex.note.plus;

/**
 * Told which compound drawable of a LinedTextView was tapped.
 */
public interface DrawableClickListener {

    enum DrawablePosition { LEFT, TOP, RIGHT, BOTTOM }

    void onClick(DrawablePosition target);
}
