/*
 * Turns touches on a view into swipe callbacks. The view's touches feed a GestureDetector, whose
 * inner fling listener picks the dominant axis and direction. It then calls one of four empty
 * hooks that a subclass overrides.
 */
package com.alsalor.indianmemekeyboard.Utilities;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeGestureListener implements View.OnTouchListener {
private final GestureDetector gestureDetector;

public SwipeGestureListener(Context context) {
        gestureDetector = new GestureDetector(context, new FlingListener());
        }

@Override
public boolean onTouch(View v, MotionEvent event){
        return gestureDetector.onTouchEvent(event);
        }

private final class FlingListener extends GestureDetector.SimpleOnGestureListener {

private static final int SWIPE_THRESHOLD = 100;
private static final int VELOCITY_THRESHOLD = 100;

@Override
public boolean onDown(MotionEvent e) {
        // Claiming the down event keeps the detector receiving the rest of the gesture. Without
        // it, no fling would be reported.
        return true;
        }

@Override
public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;

        try{
        float diffY = e2.getY() - e1.getY();
        float diffX = e2.getX() - e1.getX();
        // The larger displacement sets the axis. Example: diffX 150, diffY -40 and velocityX 300
        // pass both 100 thresholds and call onSwipeRight. With diffX -80, the distance check fails
        // and nothing fires.
        if(Math.abs(diffX) > Math.abs(diffY)){
        if(Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > VELOCITY_THRESHOLD){
        if(diffX > 0){
        onSwipeRight();
        }else{
        onSwipeLeft();
        }
        result = true;
        }
        }else{
        if(Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > VELOCITY_THRESHOLD){
        if(diffY > 0){
        onSwipeDown();
        }else{
        onSwipeUp();
        }
        result = true;
        }
        }
        }catch (Exception e){
        e.printStackTrace();
        }
        return result;
        }
        }

/**
 * Empty by default; a subclass overrides only the directions it needs.
 */
public void onSwipeRight(){
        }

public void onSwipeLeft(){
        }

public void onSwipeUp(){
        }

public void onSwipeDown(){
        }
        }
