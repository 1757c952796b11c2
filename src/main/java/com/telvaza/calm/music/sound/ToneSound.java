/*
 * Presents a generated sine tone as a SoundBox, keeping the current frequency and a ring of up to
 * four Tone objects. Changing the frequency fades out the playing tone and builds a new Tone in
 * the next ring slot. If the old tone was playing, the new one starts at once, so the two fades
 * overlap. Play, pause and globalPause move the status between the three play states and fade the
 * active tone only when entering or leaving PLAYING. Volume and balance changes go to the active
 * tone and are announced through the view refresh listener.
 */
package com.telvaza.calm.music.sound;

import android.content.Context;

import com.telvaza.calm.music.helper.SoundBoxValuesHolder;

import java.util.ArrayList;
import java.util.List;

public class ToneSound extends SoundBox {

    public static final int FREQ_HZ_DECIMAL = 0;

    private static final int MAX_BUFFER = 4;

    /**
     * currentBufferId names the active tone. Older entries are kept, not released, so a fade-out
     * can finish before the slot is reused.
     */
    private List<Tone> toneBuffer = new ArrayList<>();

    private float freqHz;

    /**
     * Starts at -1 so the first prepareNewIndex lands on slot 0; once the constructor has run, the
     * index always points at a valid tone.
     */
    private int currentBufferId = -1;

    private boolean isAllBufferFilled = false;

    public static final float MAX_FREQ_HZ = 80f;

    public static final float MIN_FREQ_HZ = 1f;


    public ToneSound(Context context, int id, int soundTypeId, String name, int iconResId,
                     SoundBoxValuesHolder soundBoxValuesHolder) {
        super(context, id, soundTypeId, name, iconResId, soundBoxValuesHolder);
        freqHz = soundBoxValuesHolder.getFrequency();
        // Clamps the stored frequency to 1..80 Hz, so 120 becomes 80 and 0 becomes 1.
        freqHz = Math.max(freqHz, MIN_FREQ_HZ);
        freqHz = Math.min(freqHz, MAX_FREQ_HZ);

        setNewTone(freqHz);
    }

    public void setNewTone(float freqHz) {
        this.freqHz = freqHz;
        boolean isRestartNeeded = false;

        // The outgoing tone's listener is detached before its fade-out, so only the new tone
        // refreshes the view.
        if (currentBufferId >= 0 && getActiveTone() != null && getPlayStatus() == PLAYING) {
            getActiveTone().setOnVolumeChangeListener(null);
            getActiveTone().pause();
            isRestartNeeded = true;
        }

        prepareNewIndex();
        // Before the ring wraps, the new index equals the list size, so add places the tone at
        // that index.
        if (!isAllBufferFilled) {
            toneBuffer.add(new Tone(freqHz, getPlayVolume(), getBalance(), this));
        } else {
            // Once the ring has wrapped, the Tone from four changes ago is released before its
            // slot is reused.
            toneBuffer.get(currentBufferId).release();
            toneBuffer.set(currentBufferId,
                    new Tone(freqHz, getPlayVolume(), getBalance(), this));
        }

        getActiveTone().setOnVolumeChangeListener(new Tone.OnVolumeChangeListener() {
            @Override
            public void onChange() {
                if (notifyRequester != null && isShowing()) {
                    notifyRequester.requestVolumeViewRefresh(ToneSound.this);
                }
            }
        });

        // A fresh Tone starts silent and fades up to the play volume.
        if (isRestartNeeded) {
            getActiveTone().play();
        }
    }

    @Override
    public void pause() {
        if (getPlayStatus() == PLAYING) {
            setPlayStatus(PAUSED);
            getActiveTone().pause();
        } else if (getPlayStatus() == GLOBAL_PAUSED) {
            setPlayStatus(PAUSED);
            getActiveTone().notifyListeners();
        }
    }

    @Override
    public void play() {
        if (getPlayStatus() != PLAYING) {
            setPlayStatus(PLAYING);
            try {
                getActiveTone().play();
            } catch (Exception e) {
                setNewTone(freqHz);
            }
        }
    }

    @Override
    public void globalPause() {
        if (getPlayStatus() == PLAYING) {
            setPlayStatus(GLOBAL_PAUSED);
            getActiveTone().pause();
        } else if (getPlayStatus() == PAUSED) {
            setPlayStatus(GLOBAL_PAUSED);
            getActiveTone().notifyListeners();
        }
    }

    @Override
    public void releaseMedia() {
        // Every buffered tone holds a track of its own.
        for (Tone tone : toneBuffer)
            tone.release();
    }

    @Override
    public void onDestroy() {
        releaseMedia();
    }

    @Override
    public void updateVolumeAndBalance() {
        super.updateVolumeAndBalance();
        if (getPlayStatus() == PLAYING) {
            // Reapplies the track gains while playing, so new master values in SharedValues reach
            // the audio.
            getActiveTone().setChannelGainsAndApply();
        }
    }

    @Override
    public void setPlayVolume(int playVolume) {
        super.setPlayVolume(playVolume);
        getActiveTone().setPlayVolume(playVolume);
        // A playing tone jumps straight to the new level without a ramp.
        if (getPlayStatus() == PLAYING) {
            getActiveTone().setCurrentVolume(playVolume);
        }
        getActiveTone().notifyListeners();
    }

    @Override
    public void setBalance(int balance) {
        super.setBalance(balance);
        getActiveTone().setBalance(balance);
        getActiveTone().notifyListeners();
    }

    @Override
    public int getProgress() {
        // Both length methods return the one-second tone length, so a tone always reports full
        // progress.
        return Tone.TONE_DURATION_MS;
    }

    @Override
    public int getTotalLength() {
        return Tone.TONE_DURATION_MS;
    }

    public float getFreqHz() {
        return freqHz;
    }

    private Tone getActiveTone() {
        return toneBuffer.get(currentBufferId);
    }

    /**
     * The index cycles 0, 1, 2, 3, 0, and the first wrap marks the ring as full for good.
     */
    private void prepareNewIndex() {
        currentBufferId++;
        if (currentBufferId >= MAX_BUFFER) {
            currentBufferId = 0;
            isAllBufferFilled = true;
        }
    }

}
