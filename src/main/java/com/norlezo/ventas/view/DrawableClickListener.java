package com.norlezo.ventas.view;

/**
 * Told which compound drawable of a CustomEditText was tapped.
 */
public interface DrawableClickListener {

    enum DrawablePosition {LEFT, RIGHT}

    void onClick(DrawablePosition target);
}
