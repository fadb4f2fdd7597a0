package com.dalladex.heromooch;

import android.content.Context;
import android.view.MotionEvent;

/**
 * detects a two-finger twist: how far the line through the first two fingers turned since the previous event
 */
public class RotateGestureDetector
{
    public static class SimpleOnRotateGestureListener
    {
        public boolean onRotate(RotateGestureDetector detector)
        {
            return false;
        }
    }

    private SimpleOnRotateGestureListener listener;
    // angle of the line through the first two fingers, NaN while fewer than two are down
    private float angle = Float.NaN;
    private float rotationDegreesDelta = 0.f;

    public RotateGestureDetector(Context context, SimpleOnRotateGestureListener listener)
    {
        this.listener = listener;
    }

    /**
     * ACTION_DOWN falls to default, because one finger has no angle.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_MOVE:
                float newAngle = angleOf(event);
                float oldAngle = angle;
                angle = newAngle;
                // Example: fingers at (0,100),(300,100) give 0 degrees, then at
                // (150,-50),(150,250) give 90, so the delta is -90, a clockwise quarter turn.
                if (!Float.isNaN(oldAngle) && !Float.isNaN(newAngle))
                {
                    // counter-clockwise on screen (y grows downwards) counts positive
                    rotationDegreesDelta = oldAngle - newAngle;
                    // atan2 gives -180..180, so a raw step can pass 180; wrap it to the short way.
                    // Example: old 170, new -170 gives 340, wrapped to -20.
                    if (rotationDegreesDelta > 180) rotationDegreesDelta -= 360;
                    if (rotationDegreesDelta < -180) rotationDegreesDelta += 360;
                    return listener.onRotate(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // a finger came or went: go on from the fingers that stay, so the angle does not jump
                angle = angleOf(event);
                break;
            default:
                angle = Float.NaN;
        }
        return true;
    }

    private static float angleOf(MotionEvent event)
    {
        int up = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int first = -1, second = -1;
        // Takes the first two fingers by index, skipping the one being lifted, and stops once two
        // are found.
        for (int i = 0; i < event.getPointerCount() && second < 0; i++)
        {
            if (i == up)
                continue;
            if (first < 0)
                first = i;
            else
                second = i;
        }
        // With fewer than two fingers left, NaN makes the next move report no turn.
        if (second < 0)
            return Float.NaN;
        return (float) Math.toDegrees(Math.atan2(event.getY(second) - event.getY(first), event.getX(second) - event.getX(first)));
    }

    /**
     * Holds the last reported turn until the next one, so read it inside onRotate.
     */
    public float getRotationDegreesDelta()
    {
        return rotationDegreesDelta;
    }
}
