package com.telvaza.calm.music;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The host's AudioTrack: Robolectric's takes no 16-bit samples, so a static track (a Tone) would
 * never count as loaded. This one takes them all, as a device does, and keeps the last ones.
 */
@Implements(AudioTrack.class)
public class StaticAudioTrack extends ShadowAudioTrack {
    static short[] lastWritten;

    @Implementation
    protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
        lastWritten = audioData;
        return sizeInShorts;
    }
}
