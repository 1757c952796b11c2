/*
 * Checks how SoundBox.calculateChannelGainsWithMaster combines a sound's volume and balance with
 * the master volume and balance set through SharedValues into left and right gains. The last
 * argument selects the linear mapping (false) or the tone's logarithmic one (true).
 */
package com.telvaza.calm.music.sound;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;

import com.telvaza.calm.music.helper.SharedValues;
import com.telvaza.calm.music.helper.SoundBoxValuesHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Channel gains from a sound's volume and balance and the master volume and balance. */
@RunWith(RobolectricTestRunner.class)
public class SoundBoxGainsTest {

    @Test
    public void balanceCutsOneSideAndMasterBalanceCutsItsSideOnTop() {
        Context context = RuntimeEnvironment.getApplication();
        SharedValues master = SharedValues.getSharedValues(context);
        SoundBox sound = new ToneSound(context, 22, 2, "Tone", 0, new SoundBoxValuesHolder(22, 100, 0, 50, null, true, false));
        master.setMasterVolume(80);
        master.setMasterBalance(0);
        // 50% of master 80% gives 0.4 on the louder side; balance 40 cuts the left by 40%, so 0.4
        // × 0.6 = 0.24.
        assertArrayEquals(new float[]{0.24f, 0.4f}, sound.calculateChannelGainsWithMaster(50, 40, false), 1e-4f);
        master.setMasterBalance(50);
        // Master balance 50 halves the left again on top of the sound's cut: 0.24 × 0.5 = 0.12,
        // while the right stays 0.4.
        assertArrayEquals(new float[]{0.12f, 0.4f}, sound.calculateChannelGainsWithMaster(50, 40, false), 1e-4f);
        master.setMasterBalance(-50);
        // Negating both balances gives the mirror image, so the right side takes both cuts
        // instead.
        assertArrayEquals(new float[]{0.4f, 0.12f}, sound.calculateChannelGainsWithMaster(50, -40, false), 1e-4f);

        // the logarithmic mapping of the tones: 90 of 100 is half the gain, full volume all of it
        master.setMasterVolume(100);
        master.setMasterBalance(0);
        assertArrayEquals(new float[]{0.5f, 0.5f}, sound.calculateChannelGainsWithMaster(90, 0, true), 1e-4f);
        assertArrayEquals(new float[]{1f, 1f}, sound.calculateChannelGainsWithMaster(100, 0, true), 1e-4f);
        // Volume 0 must give exactly 0 on both sides under the logarithmic mapping too.
        assertArrayEquals(new float[]{0f, 0f}, sound.calculateChannelGainsWithMaster(0, 0, true), 1e-4f);
    }
}
