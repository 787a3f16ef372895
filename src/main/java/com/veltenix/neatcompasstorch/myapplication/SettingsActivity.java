/*
 * Lets the user set the compass accuracy level and the shake toggle, each stored in its own
 * preference file under a key of the same name. onCreate restores both controls from storage
 * first, then attaches listeners that write every change back with commit. MainActivity reads the
 * shake value as the string "On" or "Off".
 */
package com.veltenix.neatcompasstorch.myapplication;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.veltenix.neatcompasstorch.R;

public class SettingsActivity extends AppCompatActivity{

    private SharedPreferences accuracyPrefs;
    private SharedPreferences shakePrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        SeekBar accuracy = findViewById(R.id.sb_accuracy);
        Switch shakeActivation = findViewById(R.id.sw_shake_switch);

        accuracyPrefs = getSharedPreferences(getString(R.string.preference_accuracy_key), Context.MODE_PRIVATE);
        shakePrefs = getSharedPreferences(getString(R.string.preference_shake_key), Context.MODE_PRIVATE);

        // Defaults are 1 for accuracy and "Off" for shake when nothing has been stored yet.
        int currentAccuracy = accuracyPrefs.getInt(getString(R.string.preference_accuracy_key), 1);
        String currentShake = shakePrefs.getString(getString(R.string.preference_shake_key), "Off");

        // Set before the listener is attached, so restoring the value does not write it back; the
        // tv_accuracy label is set to the restored level here.
        accuracy.setProgress(currentAccuracy);
        TextView accuracyText = findViewById(R.id.tv_accuracy);
        // The stored level indexes low, medium and high in that order, so only 0 to 2 are valid
        // here.
        accuracyText.setText(new int[]{R.string.low, R.string.medium, R.string.high}[currentAccuracy]);

        // Checking the switch before its listener is attached likewise writes nothing back to
        // storage.
        if("On".equals(currentShake)){
            shakeActivation.setChecked(true);
        }else{
            shakeActivation.setChecked(false);
        }

        accuracy.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                TextView tv = findViewById(R.id.tv_accuracy);
                SharedPreferences.Editor editor = accuracyPrefs.edit();

                // Levels 0 to 2 each set their label and store the same number. Any other progress
                // matches no case, so commit writes an empty edit.
                switch(progress) {
                    case 0:
                        tv.setText(getResources().getString(R.string.low));
                        editor.putInt(getString(R.string.preference_accuracy_key), 0);
                        break;
                    case 1:
                        tv.setText(getResources().getString(R.string.medium));
                        editor.putInt(getString(R.string.preference_accuracy_key), 1);
                        break;
                    case 2:
                        tv.setText(getResources().getString(R.string.high));
                        editor.putInt(getString(R.string.preference_accuracy_key), 2);
                        break;
                }
                editor.commit();
            }
            public void onStartTrackingTouch(SeekBar seekBar){
            }
            public void onStopTrackingTouch(SeekBar seekBar){
            }
        });

        shakeActivation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // One editor is created together with the listener and reused for every toggle. Each
            // commit writes synchronously on the UI thread.
            SharedPreferences.Editor editor = shakePrefs.edit();

            @Override

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    editor.putString(getString(R.string.preference_shake_key), "On");
                }else{
                    editor.putString(getString(R.string.preference_shake_key), "Off");
                }
                editor.commit();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the settings_layout background to Color.BLUE, whatever view is passed in.
     */
    public void onSetColorRed(View view) {
        RelativeLayout rl = findViewById(R.id.settings_layout);
        rl.setBackgroundColor(Color.BLUE);
    }

}
