/*
 * Runs a blink cycle on a dedicated thread with its own Looper. start stores count and period,
 * then after startDelay ms a runnable opens the camera in torch mode, releases it again and
 * reposts itself every delay ms. Other threads end the cycle through stopped, and flashCount ends
 * it once count runs are done.
 */
package com.veltenix.neatcompasstorch.myapplication;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

// Blinks the torch on its own looper thread, every `delay` ms, until `count` is reached or it is stopped.
public class FlashStrobe {
    int count;
    int delay;
    int flashCount = 1;
    /**
     * Milliseconds before the first flash.
     */
    int startDelay = 0;
    Camera camera;
    /**
     * Volatile because the UI thread sets it while the strobe thread reads it at the end of each
     * run.
     */
    volatile boolean stopped = false;

    public void start(final int count, final int delay){
        this.count = count;
        this.delay = delay;

        Thread thread = new Thread(new Runnable() {
            public void run() {
                // The Handler below binds to this thread's Looper, so prepare must come first, and
                // loop then blocks until a quit call.
                Looper.prepare();
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        camera = Camera.open();
                        Camera.Parameters p = camera.getParameters();
                        p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(p);
                        camera.unlock();

                        // flashCount starts at 1, so with count 50 the fiftieth run asks the
                        // looper to quit.
                        if(flashCount >= FlashStrobe.this.count){
                            Looper.myLooper().quit();
                        }

                        camera.lock();
                        camera.release();

                        flashCount++;

                        handler.postDelayed(this, FlashStrobe.this.delay);

                        if(stopped == true){
                            Looper.myLooper().quit();
                        }
                    }

                }, startDelay);
                Looper.loop();
            }
        });
        thread.start();
    }
}
