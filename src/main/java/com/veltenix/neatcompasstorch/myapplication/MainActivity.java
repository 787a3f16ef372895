/*
 * Hosts the compass and torch screen. Orientation events rotate the compass image and show the
 * heading, and accelerometer events toggle a steady torch on a shake when the shake preference is
 * "On". The flash seek bar chooses a steady torch at level 0 or a FlashStrobe at other levels.
 * compassMode is set false when a steady torch is turned on or a strobe is started and true when
 * either is stopped, and the button and shake handlers read it to decide which way to toggle. The
 * camera field holds the steady-torch camera from turnTorchOn until turnTorchOff.
 */
package com.veltenix.neatcompasstorch.myapplication;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.multidex.MultiDex;

import com.veltenix.neatcompasstorch.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MainActivity extends AppCompatActivity implements SensorEventListener {

    private ImageView compassImage;
    private TextView degreeText;
    private TextView latText;
    private TextView longText;
    private TextView magnetText;
    private SensorManager sensorManager;
    private SeekBar flashTimerBar;
    boolean compassMode = true;
    private FlashStrobe flashStrobe;
    /**
     * Angle the last compass animation ended at, used as the start of the next one so each
     * animation continues from the previous angle.
     */
    private float currentRotation = 0f;
    public static boolean active = false;
    private float azimuthOffset = 0;
    private boolean pending = true;
    private float accelX = 0f;
    private float accelY = 0f;
    private float accelZ = 0f;
    private float lastAccelX = 0f;
    private float lastAccelY = 0f;
    private float lastAccelZ = 0f;
    /**
     * Starts at 0, so the first accelerometer event sees an elapsed time equal to the current
     * epoch milliseconds; its computed acceleration is then far below 800, and that event only
     * stores the first values.
     */
    private long lastSensorTime;
    /**
     * Seek bar level of the strobe last started; a release at this same level does nothing.
     */
    private int lastProgress = 0;
    Camera camera;
    private AdView adView;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Installs MultiDex support as soon as the base context is attached, which happens before
        // onCreate runs.
        MultiDex.install(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Initialize the Google Mobile Ads SDK
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });

        // Initialize UI components
        compassImage    = findViewById(R.id.iv_compass);
        degreeText      = findViewById(R.id.tv_degree);
        latText         = findViewById(R.id.tv_lat);
        longText        = findViewById(R.id.tv_long);
        magnetText      = findViewById(R.id.tv_magnetfield);

        // Initialize variables
        sensorManager   = (SensorManager)getSystemService(SENSOR_SERVICE);
        flashTimerBar   = findViewById(R.id.sb_flashtimer);

        // Banner Ad
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        flashTimerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                TextView tv = findViewById(R.id.tv_flash);
                // A steady torch still holds the camera, so it is released with the mode.
                if(camera != null){
                    turnTorchOff();
                }
                compassMode = true;

                // Level 0 sets the tv_flash label for a steady torch; any other level sets it for
                // the signal strobe.
                if(progress == 0){
                    tv.setText(getResources().getString(R.string.torch));
                }else{
                    tv.setText(getResources().getString(R.string.signal));
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar){
                // Stop a running strobe as soon as the user touches the bar
                if(!compassMode){
                    try {
                        if(flashStrobe != null){
                            flashStrobe.stopped = true;
                            flashStrobe = null;
                            compassMode = true;
                        }
                    } catch (Exception ex) {}
                }
            }

            public void onStopTrackingTouch(SeekBar seekBar){

                int newProgress = seekBar.getProgress();

                // If a strobe is still referenced, this release only stops it. Otherwise a new
                // strobe is prepared.
                if(newProgress != lastProgress){
                    if(flashStrobe != null){
                        flashStrobe.stopped = true;
                        flashStrobe = null;
                    }else{
                        flashStrobe = new FlashStrobe();
                        // The new strobe waits lastProgress * 200 ms on its own thread before
                        // it opens the camera again, e.g. 5 gives 1000 ms.
                        flashStrobe.startDelay = lastProgress * 200;
                        if(camera != null){
                            turnTorchOff();
                        }
                        compassMode = true;

                        // Level 0 leaves the new strobe unstarted and lastProgress unchanged. Any
                        // other level starts 50 flashes spaced newProgress * 100 ms apart; for
                        // example, level 3 gives one flash every 300 ms.
                        if(newProgress != 0) {
                            compassMode = false;
                            flashStrobe.start(50, newProgress * 100);
                            lastProgress = newProgress;
                        }
                    }
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public void openSettings(){
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item is consumed here, by opening SettingsActivity; other items go to
        // the superclass.
        switch (item.getItemId()) {
            case R.id.action_settings:
                openSettings();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Holds the opened camera in the field until turnTorchOff releases it and sets it to null.
     */
    public void turnTorchOn(){
        camera = Camera.open();
        Camera.Parameters p = camera.getParameters();
        p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(p);
        // compassMode false marks the torch as held, so the next level-0 button press or shake
        // turns it off.
        camera.unlock();
        compassMode = false;
    }

    /**
     * Needs a prior turnTorchOn, since camera is only assigned there; it is null again once released.
     */
    public void turnTorchOff(){
        camera.lock();
        camera.release();
        // Clearing the field lets the seek bar callbacks tell that no steady torch is held.
        camera = null;
        compassMode = true;
    }

    /**
     * At level 0 this toggles the steady torch, setting tv_flash to torch when it turns on and to
     * compass when it turns off. At other levels it only stops a running strobe through its flag.
     */
    public void turnFlashOn(View v){
        SeekBar sb = findViewById(R.id.sb_flashtimer);
        TextView tv = findViewById(R.id.tv_flash);
        int progress = sb.getProgress();

        if(progress == 0){
            if(compassMode == true){
                tv.setText(getResources().getString(R.string.torch));
                turnTorchOn();
            }else{
                tv.setText(getResources().getString(R.string.compass));
                turnTorchOff();
            }

        }else if(compassMode == false){
            // Only the flag is set and flashStrobe keeps its reference, so the next release at a
            // changed level takes the stop branch instead of starting a new strobe.
            flashStrobe.stopped = true;
            compassMode = true;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    protected void onPause() {
        // Both listeners are removed while paused and added back in onResume.
        sensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both sensors deliver to this activity's onSensorChanged at the game rate; the shake code
        // below throttles accelerometer readings further, to one per 250 ms.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
    }
    
    @Override
    public void onSensorChanged(SensorEvent event) {
        float azimuth;
        float rotation;
        Sensor sensor = event.sensor;
        float[] values = event.values;

        if (sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION) != null && sensor.getType() == Sensor.TYPE_ORIENTATION) {

            // Rounds and wraps the heading. For example, 359.6 plus an offset of 0 rounds to 360
            // and wraps to 0, while 123.4 shows as 123.
            azimuth = Math.round(event.values[0] + azimuthOffset) % 360;

            degreeText.setText(Integer.toString((int) azimuth) + (char) 0x00B0);

            // Negated so the image turns opposite to the heading; for example, a heading of 90
            // rotates it to -90 degrees about its centre.
            rotation = -azimuth;

            RotateAnimation ra = new RotateAnimation(
                    currentRotation,
                    rotation,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);

            ra.setDuration(1000);
            // Keeps the image at the end angle once the one-second animation finishes;
            // currentRotation then becomes the next start angle.
            ra.setFillAfter(true);
            compassImage.startAnimation(ra);
            currentRotation = rotation;
        }

        // The shake setting is read from the preference file and key both named by
        // preference_shake_key on every sensor event, so a change made in SettingsActivity applies
        // at once.
        SharedPreferences prefs = getSharedPreferences(getString(R.string.preference_shake_key), Context.MODE_PRIVATE);
        String state = prefs.getString(getString(R.string.preference_shake_key), "Off");

        if("On".equals(state)) {
            if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                long currentTime = System.currentTimeMillis();

                // Readings less than 250 ms after the last processed one are ignored, and the
                // stored last values change only on processed readings.
                if ((currentTime - lastSensorTime) > 250) {
                    long timeElapsed = currentTime - lastSensorTime;
                    lastSensorTime = currentTime;

                    accelX = values[0];
                    accelY = values[1];
                    accelZ = values[2];

                    final float currentAccel = (accelX + accelY + accelZ);
                    final float lastAccel = (lastAccelX + lastAccelY + lastAccelZ);
                    // Change of the summed axes per millisecond, times 10000. For example, sums of
                    // 9.8 then 30.0 over 250 ms give 20.2 / 250 * 10000 = 808, which is above the
                    // 800 threshold.
                    final float acceleration = Math.abs(currentAccel - lastAccel) / timeElapsed * 10000;

                    if (acceleration > 800) {
                        // Toggle the torch on a shake
                        try {
                            if (compassMode == true) {
                                turnTorchOn();
                            } else {
                                turnTorchOff();
                            }
                        } catch (Exception ex) {
                        }

                    }

                    // Stored after the threshold check so the next processed reading compares
                    // against this one.
                    lastAccelX = accelX;
                    lastAccelY = accelY;
                    lastAccelZ = accelZ;
                }

            }
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
}
