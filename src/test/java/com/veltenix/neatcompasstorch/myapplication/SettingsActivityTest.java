/*
 * Opens SettingsActivity under Robolectric and works its accuracy bar, shake switch, background
 * and menu. It reads the stored values back through the same preferences files the activities use.
 * Each open() builds a new instance that reads those files afresh, so opening a second activity
 * within a test shows what the first one stored.
 */
package com.veltenix.neatcompasstorch.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.veltenix.neatcompasstorch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** The preferences file named by the key, as the activities open it. */
    private static SharedPreferences prefs(Context context, int key) {
        // The file name and the key within it are the same string.
        return context.getSharedPreferences(context.getString(key), Context.MODE_PRIVATE);
    }

    @Test
    public void accuracyBarShowsAndStoresItsLevel() {
        SettingsActivity activity = open();
        SeekBar bar = activity.findViewById(R.id.sb_accuracy);
        TextView label = activity.findViewById(R.id.tv_accuracy);
        String key = activity.getString(R.string.preference_accuracy_key);
        String[] words = {"Low", "Medium", "High"};

        // The order 0, 2, 1 makes every step a real change of progress and covers both ends and
        // the middle.
        for (int level : new int[] {0, 2, 1}) {
            bar.setProgress(level);
            assertEquals(words[level], label.getText().toString());
            // The default -1 tells a missing value apart from a stored 0.
            assertEquals(level, prefs(activity, R.string.preference_accuracy_key).getInt(key, -1));
        }
    }

    @Test
    public void accuracyBarAndLabelOpenWhereTheyWereStored() {
        SettingsActivity first = open();
        // With nothing stored, the bar opens at 1, which shows as Medium.
        assertEquals(1, ((SeekBar) first.findViewById(R.id.sb_accuracy)).getProgress());

        ((SeekBar) first.findViewById(R.id.sb_accuracy)).setProgress(2);
        SettingsActivity reopened = open();
        assertEquals(2, ((SeekBar) reopened.findViewById(R.id.sb_accuracy)).getProgress());
        // The label must show the stored level as soon as the activity opens, not only after the
        // bar moves.
        assertEquals("High", ((TextView) reopened.findViewById(R.id.tv_accuracy)).getText().toString());
    }

    @Test
    public void shakeSwitchStoresOnOrOffAndOpensAsStored() {
        SettingsActivity activity = open();
        Switch shake = activity.findViewById(R.id.sw_shake_switch);
        String key = activity.getString(R.string.preference_shake_key);
        // With nothing stored, the switch opens unchecked.
        assertFalse(shake.isChecked());

        shake.setChecked(true);
        // The state is stored as the strings On and Off, which MainActivityTest's setShake also
        // writes.
        assertEquals("On", prefs(activity, R.string.preference_shake_key).getString(key, null));
        Switch reopened = open().findViewById(R.id.sw_shake_switch);
        assertTrue(reopened.isChecked());

        reopened.setChecked(false);
        // The first activity's context reaches the same file the reopened activity wrote.
        assertEquals("Off", prefs(activity, R.string.preference_shake_key).getString(key, null));
        assertFalse(((Switch) open().findViewById(R.id.sw_shake_switch)).isChecked());
    }

    @Test
    public void tappingTheBackgroundTurnsItBlue() {
        SettingsActivity activity = open();

        activity.findViewById(R.id.settings_layout).performClick();
        // The click must leave the layout's background a ColorDrawable of pure blue.
        assertEquals(Color.BLUE, ((ColorDrawable) activity.findViewById(R.id.settings_layout).getBackground()).getColor());
    }

    @Test
    public void menuHoldsTheSettingsItemAndHandlesIt() {
        SettingsActivity activity = open();
        RoboMenu menu = new RoboMenu(activity);

        assertTrue(activity.onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(R.id.action_settings));
        // Both calls must return true for the settings item.
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
    }
}
