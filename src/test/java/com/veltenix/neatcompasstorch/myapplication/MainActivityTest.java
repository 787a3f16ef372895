package com.veltenix.neatcompasstorch.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.veltenix.neatcompasstorch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithItsLayoutAndRequestsTheBanner() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Compass", ((TextView) activity.findViewById(R.id.tv_flash)).getText().toString());
        assertTrue(activity.findViewById(R.id.adView).getTag() instanceof AdRequest);
    }
}
