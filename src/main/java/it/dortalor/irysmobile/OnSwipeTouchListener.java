/*
 * Records the finger's down point on each ACTION_DOWN and reports every ACTION_MOVE with that
 * origin to onActionMove. It also hands every event to a GestureDetector whose fling callback
 * picks one swipe method. Subclasses override the empty hooks they need.
 */
package it.dortalor.irysmobile;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a fling mainly along one axis into the matching swipe call, and reports each move of a
 * finger that is down, from the point where it went down.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    private static final int SWIPE_THRESHOLD = 100;          // px
    private static final int SWIPE_VELOCITY_THRESHOLD = 100; // px/s

    private final GestureDetector gestureDetector;
    /**
     * Set on ACTION_DOWN; a move before any down reports from 0,0.
     */
    private float startX, startY;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startX = event.getX();
            startY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            onActionMove(startX, startY, event.getX(), event.getY());
        }
        return gestureDetector.onTouchEvent(event);
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down makes onTouch return true for it, so the view keeps getting the
            // rest of the gesture and a fling can be detected.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            // The larger displacement picks the axis, and both distance and speed must exceed 100.
            // For example, diffX 150, diffY 40 and velocityX 300 calls onSwipeRight, while diffX
            // exactly 100 returns false.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) <= SWIPE_THRESHOLD || Math.abs(velocityX) <= SWIPE_VELOCITY_THRESHOLD)
                    return false;
                if (diffX > 0) onSwipeRight();
                else onSwipeLeft();
            } else {
                if (Math.abs(diffY) <= SWIPE_THRESHOLD || Math.abs(velocityY) <= SWIPE_VELOCITY_THRESHOLD)
                    return false;
                if (diffY > 0) onSwipeBottom();
                else onSwipeTop();
            }
            return true;
        }
    }

    public void onSwipeRight() {}

    public void onSwipeLeft() {}

    public void onSwipeTop() {}

    public void onSwipeBottom() {}

    public void onActionMove(float startX, float startY, float x, float y) {}
}
