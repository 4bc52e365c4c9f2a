/*
 * Runs one task on the main thread after a delay and lets that delay be paused and resumed.
 * schedule records the start time and posts the task; pause removes it and takes the elapsed time
 * off the delay; resume posts it again with the time left, but never less than five seconds. stop
 * removes the task until schedule is called again.
 */
package com.bellemex.internal.util;

import android.os.Handler;
import android.os.Looper;

public class PausableTimer {

    private static final String TAG = PausableTimer.class.getSimpleName();
    private static final int BUFFER_WAIT_TIME = 5000;
    
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable task;
    private long startTimeMillis;
    private TimerState state;
    private long delayMillis;

    public enum TimerState {
        RUNNING, PAUSED, STOPPED
    }

    public void schedule(Runnable task, long delayMillis) {
    	this.delayMillis = delayMillis;
    	startTimeMillis = System.currentTimeMillis();
        handler.postDelayed(task, delayMillis);
        this.task = task;
        state = TimerState.RUNNING;
    }
    
    public synchronized void pause() {
        handler.removeCallbacks(task);
        if (state == TimerState.RUNNING) {
            // Only a running timer loses elapsed time, so a second pause doesn't count the paused
            // stretch. A 30000 ms delay paused after 12000 ms leaves 18000.
            delayMillis -= System.currentTimeMillis() - startTimeMillis;
        }
        state = TimerState.PAUSED;
    }
    
    public synchronized void resume() {
    	
        if (state == TimerState.PAUSED) {   
        	// A remaining 2000 ms, or a negative value, is raised to the 5000 ms floor.
        	long remainingTime = Math.max(delayMillis, BUFFER_WAIT_TIME);
        	startTimeMillis = System.currentTimeMillis();
            if (task != null) {
                handler.postDelayed(task, remainingTime);
            }
            state = TimerState.RUNNING;
        }
    }
    
    public synchronized void stop() {
        if (task != null) {
            handler.removeCallbacks(task);
        }
        state = TimerState.STOPPED;
    }


}
