package com.norlezo.ventas.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * Search and form field with suggestions whose left and right compound drawables act as buttons
 * (clear, filter, etc.). A tap that ends on a drawable's side goes to the DrawableClickListener
 * instead of moving the cursor.
 */
public class CustomEditText extends AppCompatAutoCompleteTextView {

    /**
     * Extra touch slop around a drawable, in pixels, so small icons are easy to hit.
     */
    private static final int EXTRA_TAPPABLE_AREA = 13;

    private DrawableClickListener mClickListener;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A null listener makes the drawables plain images again.
     */
    public void setDrawableClickListener(DrawableClickListener listener) {
        this.mClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mClickListener != null) {
            DrawableClickListener.DrawablePosition position = touchedDrawable(event);
            if (position != null) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mClickListener.onClick(position);
                }
                // The whole gesture on a drawable is kept from the text field.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private DrawableClickListener.DrawablePosition touchedDrawable(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        Drawable[] drawables = getCompoundDrawables();
        Drawable left = drawables[0];
        Drawable right = drawables[2];

        if (right != null) {
            Rect bounds = right.getBounds();
            int start = getWidth() - getPaddingRight() - bounds.width() - EXTRA_TAPPABLE_AREA;
            if (x >= start && x <= getWidth() && y >= 0 && y <= getHeight()) {
                return DrawableClickListener.DrawablePosition.RIGHT;
            }
        }
        if (left != null) {
            Rect bounds = left.getBounds();
            int end = getPaddingLeft() + bounds.width() + EXTRA_TAPPABLE_AREA;
            if (x >= 0 && x <= end && y >= 0 && y <= getHeight()) {
                return DrawableClickListener.DrawablePosition.LEFT;
            }
        }
        return null;
    }
}
