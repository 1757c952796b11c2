package com.telvaza.calm.music.sound;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.shadows.ShadowMediaPlayer;

/** What a sound's player is set to, for tests outside this package. */
public final class SoundProbe {
    public static ShadowMediaPlayer player(SoundBox soundBox) {
        return shadowOf(((FactorySound) soundBox).mediaPlayer);
    }
}
