/*
 * Turns a stream of touch events into drag offsets. On each move it takes the mean position of the
 * fingers that are down, compares it with the mean from the previous event, and passes the
 * difference to the listener. The focus field carries this state from one event to the next. Any
 * other action resets focus to null.
 */
package com.dalladex.heromooch;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * detects a drag: how far the focus point (the mean of the fingers down) moved since the previous event
 */
public class MoveGestureDetector
{
    public static class SimpleOnMoveGestureListener
    {
        public boolean onMove(MoveGestureDetector detector)
        {
            return false;
        }
    }

    private SimpleOnMoveGestureListener listener;
    private PointF focus = null;
    private PointF focusDelta = new PointF();

    public MoveGestureDetector(Context context, SimpleOnMoveGestureListener listener)
    {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_MOVE:
                PointF newFocus = focusOf(event);
                // The first move after a reset only records a focus, so no delta is ever reported
                // from a null start.
                if (focus != null)
                {
                    // Example: a focus of (100,100) and a new focus of (130,120) give a delta of
                    // (30,20).
                    focusDelta.set(newFocus.x - focus.x, newFocus.y - focus.y);
                    focus = newFocus;
                    return listener.onMove(this);
                }
                focus = newFocus;
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // a finger came or went: go on from the fingers that stay, so the focus does not jump
                focus = focusOf(event);
                break;
            default:
                focus = null;
        }
        return true;
    }

    private static PointF focusOf(MotionEvent event)
    {
        // On POINTER_UP the lifting finger is still in the event, so its index is skipped and the
        // mean covers only the fingers that stay.
        int up = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0, y = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++)
        {
            if (i != up)
            {
                x += event.getX(i);
                y += event.getY(i);
                count++;
            }
        }
        return new PointF(x / count, y / count);
    }

    public PointF getFocusDelta()
    {
        // The same PointF is overwritten on every move, so a caller that keeps the reference will
        // see later values.
        return focusDelta;
    }
}
