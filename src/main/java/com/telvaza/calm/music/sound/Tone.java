/*
 * Generates a one-second stereo sine wave into a static AudioTrack, loops it, and fades it in and
 * out for ToneSound. Track gains come from ToneSound's calculateChannelGainsWithMaster with the
 * logarithmic mapping. Every fade step is scheduled on a Handler, pushed back into ToneSound
 * through setCurrentVolume and reported to the one optional listener. After release the track is
 * not touched again, because a pending ramp stops at its next tick.
 */
package com.telvaza.calm.music.sound;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

class Tone {

    static final int TONE_DURATION_MS = 1000;

    private short[] samples;

    private transient AudioTrack audioTrack;

    private ToneSound toneSound;

    private float currentVolume;

    private float playVolume;

    private float balance;

    /**
     * Created on the constructing thread, so ramp ticks run on that thread's Looper.
     */
    private Handler handler = new Handler();

    private Runnable rampRunnable;

    private int currentRampStep;

    /**
     * Checked by each pending ramp tick, so a ramp stops instead of touching a released track.
     */
    private boolean isReleased = false;

    private OnVolumeChangeListener onVolumeChangeListener;

    Tone(double hz, float playVolume, float balance, ToneSound toneSound) {
        this.toneSound = toneSound;

        int sampleRate = 44100;
        // 1000 * 44100 / 500 = 88200 shorts, which is 44100 stereo frames of two shorts each,
        // exactly one second.
        samples = new short[TONE_DURATION_MS * sampleRate / 500];
        for (int i = 0; i < samples.length; i += 2) {
            // The phase moves once per frame (i / 2), not once per short.
            short sample = (short) (Math.sin(2 * Math.PI * (i / 2) / (sampleRate / hz)) * 0x7FFF);
            samples[i] = sample;
            samples[i + 1] = sample;
        }

        // The buffer size is given in bytes, two per short, and static mode plays the samples
        // written once below.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, samples.length * 2,
                AudioTrack.MODE_STATIC);

        audioTrack.write(samples, 0, samples.length);
        currentVolume = 0;
        this.playVolume = playVolume;
        this.balance = balance;
        setChannelGainsAndApply();
    }

    void pause() {
        rampVolume(0, 1000, 50, true);
    }

    void play() {
        // Loop points count frames, so half the short count covers the whole second, and a loop
        // count of -1 repeats without end.
        audioTrack.setLoopPoints(0, samples.length / 2, -1);
        audioTrack.play();
        // The fade starts from whatever the current volume is, so a restart during a fade-out
        // continues from that level.
        rampVolume(playVolume, 1000, 50, false);
    }

    void release() {
        isReleased = true;
        // Gains are zeroed while the track is still valid, before it is released.
        setCurrentVolume(0);
        audioTrack.release();
    }

    void setCurrentVolume(float volume) {
        currentVolume = volume;
        setChannelGainsAndApply();
    }

    void setPlayVolume(float volume) {
        // Only stores the target for the next play; the level heard now is unchanged.
        playVolume = volume;
    }

    void setBalance(float balance) {
        this.balance = balance;
        setChannelGainsAndApply();
    }

    void setChannelGainsAndApply() {
        float[] gains = toneSound.calculateChannelGainsWithMaster(currentVolume, balance, true);
        audioTrack.setStereoVolume(gains[0], gains[1]);
    }

    private void rampVolume(final float targetVolume, final long rampMs, int refreshRateHz, final boolean isMuting) {
        final int refreshTimeMs = 1000 / refreshRateHz;
        // At 50 Hz each tick is 20 ms, so a 1000 ms ramp takes 50 steps, and a ramp from 0 to 60
        // adds 1.2 per step.
        final int totalSteps = (int) Math.ceil(rampMs / ((double) refreshTimeMs));

        final float volumeSteps = (targetVolume - currentVolume) / totalSteps;
        currentRampStep = 0;

        // Cancels any ramp still running, so two fades never step the same volume.
        handler.removeCallbacks(rampRunnable);

        rampRunnable = new Runnable() {
            @Override
            public void run() {

                if (isReleased) {
                    handler.removeCallbacks(this);
                    return;
                }

                currentRampStep++;
                if (currentRampStep <= totalSteps) {
                    // The next tick is posted before this tick's work, and the first tick runs one
                    // interval after the ramp starts.
                    handler.postDelayed(this, refreshTimeMs);
                    currentVolume += volumeSteps;
                    setChannelGainsAndApply();
                } else {
                    handler.removeCallbacks(this);
                    // One extra tick after the last step sets the target exactly, which removes
                    // any drift from summing float steps.
                    currentVolume = targetVolume;
                    setChannelGainsAndApply();
                    // Only a mute ramp to 0 pauses the track; every other ramp leaves it running.
                    if (isMuting && targetVolume == 0) {
                        audioTrack.pause();
                    }
                }
                // Mirrors the level into ToneSound so that its own volume state follows the fade.
                toneSound.setCurrentVolume(currentVolume);

                notifyListeners();
            }
        };
        handler.postDelayed(rampRunnable, refreshTimeMs);
    }

    void notifyListeners() {
        if (onVolumeChangeListener != null) {
            onVolumeChangeListener.onChange();
        }
    }

    void setOnVolumeChangeListener(OnVolumeChangeListener onVolumeChangeListener) {
        this.onVolumeChangeListener = onVolumeChangeListener;
    }

    interface OnVolumeChangeListener {
        void onChange();
    }

}
