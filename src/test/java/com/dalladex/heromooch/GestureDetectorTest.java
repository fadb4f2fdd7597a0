/*
 * Robolectric tests that feed hand-built MotionEvents to RotateGestureDetector and
 * MoveGestureDetector and record what their listeners report. Each listener appends its detector's
 * delta for one event to a list, and each test checks that list after a scripted run of finger
 * downs, moves and ups.
 */
package com.dalladex.heromooch;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GestureDetectorTest
{
    // a touch event with one pointer a pair of coordinates; pointer ids follow their index
    static MotionEvent touch(int action, float... xy)
    {
        // Coordinates come in x,y pairs, so four floats make two pointers, and an odd trailing
        // value is dropped.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(0, 0, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static int pointer(int action, int index)
    {
        // For example, pointer(ACTION_POINTER_DOWN, 1) is 5 | (1 << 8) = 261, so getActionIndex()
        // on the event returns 1.
        return action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    final List<Float> rotations = new ArrayList<>();
    final RotateGestureDetector rotate = new RotateGestureDetector(null, new RotateGestureDetector.SimpleOnRotateGestureListener() {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            // Each entry is the turn since the previous reported event, so the list reads as
            // increments, not a running angle.
            rotations.add(detector.getRotationDegreesDelta());
            return true;
        }
    });

    final List<String> moves = new ArrayList<>();
    final MoveGestureDetector move = new MoveGestureDetector(null, new MoveGestureDetector.SimpleOnMoveGestureListener() {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            moves.add(detector.getFocusDelta().x + "," + detector.getFocusDelta().y);
            return true;
        }
    });

    @Test
    public void rotationDeltaIsTheTurnOfTheFirstTwoFingersCounterClockwisePositive()
    {
        // The one-finger down and move report no rotation, because a rotation needs two fingers.
        rotate.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
        rotate.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 5, 5));
        rotate.onTouchEvent(touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 0, 0, 100, 0));
        // clockwise on screen by 90 degrees
        rotate.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0, 0, 100));
        // on by 91 degrees, then past the half turn: -179 to 179 is 2 degrees, not 358
        rotate.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0, -100, -1.745f));
        // At distance 100, an offset of 1.745 is a turn of about 1 degree (atan 0.01745), which
        // puts these points just either side of the half turn.
        rotate.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0, -100, 1.745f));
        // a third finger, and the first one going up, make no jump
        rotate.onTouchEvent(touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 0), 50, 50, 0, 0, -100, 1.745f));
        // Pointer ids follow their index here, so after this lift the two remaining fingers are
        // ids 0 and 1. The next move then reports 0, which shows the angle is measured again from
        // this new pair.
        rotate.onTouchEvent(touch(pointer(MotionEvent.ACTION_POINTER_UP, 1), 50, 50, 0, 0, -100, 1.745f));
        rotate.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 50, -100, 1.745f));

        // There is one report for each two-finger move. Pointer down and up events add none.
        assertEquals(4, rotations.size());
        assertEquals(-90, rotations.get(0), 0.01);
        assertEquals(-91, rotations.get(1), 0.01);
        assertEquals(2, rotations.get(2), 0.01);
        assertEquals(0, rotations.get(3), 0.01);
    }

    @Test
    public void focusDeltaIsTheMoveOfTheFingersMeanWithNoJumpWhenOneComesOrGoes()
    {
        move.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        move.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 25, 40));
        move.onTouchEvent(touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 25, 40, 125, 140));
        move.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 35, 50, 135, 150));
        move.onTouchEvent(touch(pointer(MotionEvent.ACTION_POINTER_UP, 0), 35, 50, 135, 150));
        move.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 140, 150));
        move.onTouchEvent(touch(MotionEvent.ACTION_UP, 140, 150));
        move.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0));

        // The focus goes from 10,10 to 25,40, giving 15,30. The mean of the two fingers goes from
        // 75,90 to 85,100, giving 10,10. After the lift, the remaining finger goes from 135,150 to
        // 140,150, giving 5,0. The move after ACTION_UP reports nothing.
        assertEquals("[15.0,30.0, 10.0,10.0, 5.0,0.0]", moves.toString());
    }
}
