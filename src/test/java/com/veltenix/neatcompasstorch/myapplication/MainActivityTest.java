/*
 * Drives MainActivity under Robolectric through shadowed sensors, a shadowed seek bar and view
 * clicks. It then checks the label text, the compass rose's rotation, the camera the activity
 * holds, and its compassMode and flashStrobe fields. Every test calls start() first, since the
 * sensor shadow, the activity and the label are only set there. The shake setting is written
 * straight into the preferences file the activity reads.
 */
package com.veltenix.neatcompasstorch.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.animation.Animation;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.veltenix.neatcompasstorch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private ShadowSensorManager sensors;
    private MainActivity activity;
    private TextView label;

    /** Builds MainActivity through setup(), with both sensors present so that onResume listens to them. */
    private void start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // controller.get() gives the activity before any lifecycle call, so its sensor manager can
        // be shadowed and stocked before setup() runs.
        sensors = shadowOf(controller.get().getSystemService(SensorManager.class));
        sensors.addSensor(orientation);
        sensors.addSensor(accelerometer);
        activity = controller.setup().get();
        label = activity.findViewById(R.id.tv_flash);
    }

    private void send(Sensor sensor, float... values) {
        // The event goes to every registered listener, so it reaches the activity only for a
        // sensor it registered for.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    private void setShake(String state) {
        String key = activity.getString(R.string.preference_shake_key);
        // The file is named by the key string and holds the value under that same key. commit()
        // writes at once, so the next sample already sees the value.
        activity.getSharedPreferences(key, Context.MODE_PRIVATE).edit().putString(key, state).commit();
    }

    /** An accelerometer sample whose axes sum to `sum`, taken `afterMillis` after the last one (the code reads real time). */
    private void sample(long afterMillis, float sum) throws InterruptedException {
        Thread.sleep(afterMillis);
        // Only the first axis carries the value, so the sum of the axes is exactly sum.
        send(accelerometer, sum, 0f, 0f);
    }

    /** A touch on the bar that lets it go at `progress`. */
    private static void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        // This setProgress is not from the user. If progress equals the bar's current value, the
        // listener gets only the touch start and stop.
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    private static float degrees(Animation rotation, String field) {
        // Reads the private start and end angles of the rotation animation by field name.
        return ReflectionHelpers.getField(rotation, field);
    }

    @Test
    public void startsWithItsLayoutAndRequestsTheBanner() {
        start();

        assertEquals("Compass", label.getText().toString());
        // The AdView stub keeps its last request as its tag, so this shows that loadAd was called
        // with an AdRequest.
        assertTrue(activity.findViewById(R.id.adView).getTag() instanceof AdRequest);
    }

    @Test
    public void orientationTurnsTheRoseFromWhereItLastStopped() {
        start();
        TextView degree = activity.findViewById(R.id.tv_degree);

        // A heading of 90.4 reads as 90°, and the rose turns from 0 to -90, the negative of the
        // heading.
        send(orientation, 90.4f, 0f, 0f);
        assertEquals("90°", degree.getText().toString());
        Animation first = activity.findViewById(R.id.iv_compass).getAnimation();
        assertEquals(0f, degrees(first, "mFromDegrees"), 0f);
        assertEquals(-90f, degrees(first, "mToDegrees"), 0f);

        // 359.6 must read as 0°, and the rose turns from -90, where the last turn ended, to 0
        // rather than to -360.
        send(orientation, 359.6f, 0f, 0f);
        assertEquals("0°", degree.getText().toString());
        Animation second = activity.findViewById(R.id.iv_compass).getAnimation();
        assertEquals(-90f, degrees(second, "mFromDegrees"), 0f);
        assertEquals(0f, degrees(second, "mToDegrees"), 0f);
    }

    @Test
    public void tappingTheLabelTogglesTheSteadyTorch() {
        start();

        label.performClick();
        assertEquals("Torch", label.getText().toString());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, activity.camera.getParameters().getFlashMode());
        // Keeps the camera itself, because the second tap must release that same object.
        Camera held = activity.camera;
        assertFalse(shadowOf(held).isReleased());

        label.performClick();
        assertEquals("Compass", label.getText().toString());
        assertTrue(shadowOf(held).isReleased());
    }

    @Test
    public void releasingTheBarStartsAStrobeThatTouchOrTapStops() {
        start();
        SeekBar bar = activity.findViewById(R.id.sb_flashtimer);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();

        // Progress 10 gives a delay of 1000 ms and progress 1 gives 100, so the delay is progress
        // × 100. The count is 50.
        drag(bar, 10);
        assertEquals("Signal", label.getText().toString());
        FlashStrobe strobe = ReflectionHelpers.getField(activity, "flashStrobe");
        assertEquals(50, strobe.count);
        assertEquals(1000, strobe.delay);

        // A touch alone, before any release, must already set stopped on the running strobe.
        listener.onStartTrackingTouch(bar);
        assertTrue(strobe.stopped);

        bar.setProgress(1);
        long before = System.currentTimeMillis();
        listener.onStopTrackingTouch(bar);
        // The old strobe's delay is 1000 ms, so a release that waited on it would take at least
        // that long.
        assertTrue("the screen waited for the old strobe", System.currentTimeMillis() - before < 1000);
        // Each release puts a new FlashStrobe in the field, so next is not strobe.
        FlashStrobe next = ReflectionHelpers.getField(activity, "flashStrobe");
        assertEquals(100, next.delay);
        label.performClick();
        assertTrue(next.stopped);
    }

    @Test
    public void touchingTheBarWithoutMovingItEndsTheStrobeAndTheLabelStillTaps() {
        start();
        SeekBar bar = activity.findViewById(R.id.sb_flashtimer);
        drag(bar, 3);
        FlashStrobe strobe = ReflectionHelpers.getField(activity, "flashStrobe");

        // Progress is already 3, so only touch and release happen. The strobe must still stop, and
        // the tap that follows must end in compass mode.
        drag(bar, 3);
        assertTrue(strobe.stopped);
        label.performClick();
        assertTrue(activity.compassMode);
    }

    @Test
    public void theBarReleasesASteadyTorchWhenItResetsTheMode() {
        start();
        SeekBar bar = activity.findViewById(R.id.sb_flashtimer);
        label.performClick();
        Camera moved = activity.camera;
        drag(bar, 2);
        // Starting a strobe must release the camera the steady torch held.
        assertTrue(shadowOf(moved).isReleased());

        // The bar ends at 0, so the drag at the second drag(bar, 0) fires no progress change.
        drag(bar, 0);
        label.performClick();
        Camera touched = activity.camera;
        drag(bar, 0);   // 0 differs from the last strobe's 2, so the release resets the mode
        assertTrue(shadowOf(touched).isReleased());
        label.performClick();
        assertFalse(activity.compassMode);
    }

    @Test
    public void shakeTogglesTheTorchOnlyWhenSwitchedOn() throws InterruptedException {
        start();

        // With shake not yet On, the swings 0→40 and 40→0 each score 40 / 300 × 10000 = 1333, over
        // 800, yet no camera is opened.
        sample(0, 0f);
        sample(300, 40f);
        setShake("Off");
        sample(300, 0f);
        assertNull(activity.camera);

        setShake("On");
        // Once On, the same swings open a camera and leave compass mode.
        sample(300, 40f);
        sample(300, 0f);
        assertNotNull(activity.camera);
        assertFalse(activity.compassMode);
    }

    @Test
    public void shakeNeedsOver800AndSamplesMoreThan250MsApart() throws InterruptedException {
        start();
        setShake("On");

        sample(0, 0f);
        sample(300, 20f);   // at most 20 / 300 * 10000 = 667
        sample(100, 60f);   // too soon: dropped
        assertNull(activity.camera);

        // The dropped sample did not replace the last one, so the difference is 60 − 20 over the
        // 300 ms since the 20.
        sample(200, 60f);   // 40 / 300 * 10000 = 1333
        assertNotNull(activity.camera);
    }

    @Test
    public void settingsItemOfTheMenuOpensSettings() {
        start();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);

        // Selecting the item must report it handled and queue an intent for SettingsActivity.
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
    }
}
