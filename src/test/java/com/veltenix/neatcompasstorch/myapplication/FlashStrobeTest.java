/*
 * Runs a FlashStrobe on its own thread and steps it one tick at a time. The helper waits in real
 * time for the next flash, checks that the camera it used was left in torch mode and released,
 * then advances Robolectric's clock by one delay. The tests check that a strobe ends after its
 * count, and that setting stopped ends it one flash later.
 */
package com.veltenix.neatcompasstorch.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FlashStrobeTest {

    private final FlashStrobe strobe = new FlashStrobe();

    /** Waits, in real time, for the strobe's own thread to finish `flashes` flashes, then moves the clock to the next tick. */
    private void flashed(int flashes) throws InterruptedException {
        // The loop waits at most 200 × 10 ms, about two seconds. flashCount reads one ahead, so
        // flashed(1) waits for 2.
        for (int i = 0; i < 200 && strobe.flashCount <= flashes; i++) {
            Thread.sleep(10);
        }
        assertEquals(flashes + 1, strobe.flashCount);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, strobe.camera.getParameters().getFlashMode());
        assertTrue(shadowOf(strobe.camera).isReleased());
        ShadowSystemClock.advanceBy(Duration.ofMillis(strobe.delay));
    }

    @Test
    public void givesExactlyCountFlashes() throws InterruptedException {
        strobe.start(3, 100);

        flashed(1);
        flashed(2);
        flashed(3);
        // Real time passes but the clock is not moved, so a count of 3 must leave flashCount at 4.
        Thread.sleep(200);
        assertEquals(4, strobe.flashCount);
    }

    @Test
    public void endsAtItsNextTickOnceStopped() throws InterruptedException {
        strobe.start(50, 100);

        flashed(1);
        strobe.stopped = true;
        // The clock already stands at the second tick, so that flash still comes; only the tick
        // after it ends the run.
        flashed(2);
        Thread.sleep(200);
        assertEquals(3, strobe.flashCount);
    }
}
