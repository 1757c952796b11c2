/*
 * Plays a bundled audio resource through a looping MediaPlayer, fading the volume in and out with
 * handler-driven ramps instead of jumping. play() re-creates the player and ramps up to the play
 * volume; pause() and globalPause() ramp down to zero, after which the ramp pauses and releases
 * the player. With crossFadeSelf, a watcher polled every 200 ms spots the last second of the
 * track. It fades the old player out through dispatch() and starts a fresh one fading in,
 * smoothing the loop seam. Ramps, fades and the watcher run on one Handler and share the base
 * class's current volume.
 */
package com.telvaza.calm.music.sound;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

import com.telvaza.calm.music.helper.SoundBoxValuesHolder;

public class FactorySound extends SoundBox {
    MediaPlayer mediaPlayer;
    private int mediaResId;
    private transient Context context;
    private boolean crossFadeSelf;
    private transient boolean isMediaPlayerAlreadyStarted = false;
    /**
     * Handler() binds to the looper of the constructing thread, so every tick below runs there,
     * one at a time.
     */
    private Handler handler = new Handler();
    private int currentRampStep;
    /**
     * Set while a fade toward pause runs; it blocks the crossfade watcher and is cleared when a
     * ramp finishes.
     */
    boolean isStopping = false;
    private Runnable mpTimeWatcher;
    private Runnable rampRunnable;

    public FactorySound(Context context, int id, int type, String name, int iconResId, int mediaResId, SoundBoxValuesHolder valuesHolder, boolean crossFadeSelf) {
        super(context, id, type, name, iconResId, valuesHolder);
        this.context = context;
        this.mediaResId = mediaResId;
        this.crossFadeSelf = crossFadeSelf;
        if (crossFadeSelf) {
            mpTimeWatcher = new Runnable() {
                @Override
                public void run() {
                    // Rescheduled before the check, so polling goes on every 200 ms until pause,
                    // globalPause or onDestroy removes it.
                    handler.postDelayed(this, 200);
                    // Tracks of 1000 ms or less are never crossfaded, since the one-second window
                    // would cover the whole track.
                    if (mediaPlayer.getDuration() > 1000) {
                        try {
                            int currentPosition = mediaPlayer.getCurrentPosition();
                            if (!isStopping && currentPosition > (mediaPlayer.getDuration() - 1000)) {
                                // fade out the old player while a fresh one fades in from zero
                                dispatch(mediaPlayer, 1000, 50);
                                // dispatch must run first: it reads the current volume for its
                                // start and step size before setCurrentVolume(0) resets it, and it
                                // keeps hold of the old player while this line replaces the field.
                                prepareNewMediaPlayer();
                                setCurrentVolume(0);
                                mediaPlayer.setVolume(0, 0);
                                mediaPlayer.start();
                                rampVolume(getPlayVolume(), 1000, 50, false, false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
        }
        prepareNewMediaPlayer();
    }

    /**
     * Used for the first player, each restart and each crossfade; the new player gets the gains
     * held at this moment and loops on its own.
     */
    void prepareNewMediaPlayer() {
        mediaPlayer = MediaPlayer.create(context, mediaResId);
        mediaPlayer.setVolume(getGainLeft(), getGainRight());
        mediaPlayer.setLooping(true);
    }

    @Override
    public void pause() {
        // Only a playing sound is faded. From GLOBAL_PAUSED, listeners are just told of the
        // change, and any other state becomes PAUSED without touching the player.
        if (getPlayStatus() == PLAYING) {
            isStopping = true;
            rampVolume(0, 1000, 50, true, true);
        } else if (getPlayStatus() == GLOBAL_PAUSED) {
            notifyListeners();
        }
        setPlayStatus(PAUSED);
        if (crossFadeSelf)
            handler.removeCallbacks(mpTimeWatcher);
    }

    @Override
    public void play() {
        if (getPlayStatus() != PLAYING) {
            setPlayStatus(PLAYING);
            // Releasing and re-creating makes playback start at the beginning of the resource, and
            // gives a usable player after a fade-out has released the previous one.
            mediaPlayer.release();
            prepareNewMediaPlayer();
            mediaPlayer.start();

            isMediaPlayerAlreadyStarted = true;
            // With refresh rate 50, each tick is 20 ms over 50 ticks, so going from 0 to 80 climbs
            // 1.6 per tick.
            rampVolume(getPlayVolume(), 1000, 50, false, true);
            if (crossFadeSelf)
                handler.postDelayed(mpTimeWatcher, 200);
        }
    }

    @Override
    public void globalPause() {
        // Same fade as pause, but the state becomes GLOBAL_PAUSED; a sound already PAUSED only has
        // its listeners refreshed.
        if (getPlayStatus() == PLAYING) {
            rampVolume(0, 1000, 50, true, true);
            if (crossFadeSelf)
                handler.removeCallbacks(mpTimeWatcher);
        } else if (getPlayStatus() == PAUSED) {
            notifyListeners();
        }
        setPlayStatus(GLOBAL_PAUSED);
        if (crossFadeSelf)
            handler.removeCallbacks(mpTimeWatcher);
    }

    @Override
    public int getProgress() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getTotalLength() {
        // Any exception from getDuration, such as on a released player, yields 0 instead of
        // propagating.
        int duration = 0;
        try {
            duration = mediaPlayer.getDuration();
        } catch (Exception ignore) {
        }
        return duration;
    }

    @Override
    public void releaseMedia() {
        mediaPlayer.release();
    }

    @Override
    public void onDestroy() {
        // Pending ramps, fades and watcher ticks are all dropped before release, so none runs
        // against the released player.
        handler.removeCallbacksAndMessages(null);
        releaseMedia();
    }

    @Override
    public void updateVolumeAndBalance() {
        super.updateVolumeAndBalance();
        // Only a playing sound gets the new gains at once; otherwise the player keeps its volume
        // until a ramp or a new player applies them.
        if (getPlayStatus() == PLAYING) {
            mediaPlayer.setVolume(getGainLeft(), getGainRight());
        }
    }

    @Override
    public void setPlayVolume(int volume) {
        super.setPlayVolume(volume);
        updateVolumeAndBalance();
        notifyListeners();
    }

    @Override
    public void setBalance(int balance) {
        super.setBalance(balance);
        updateVolumeAndBalance();
        notifyListeners();
    }

    /**
     * Steps are relative: each tick adds volumeSteps to whatever volume is held then, and one
     * extra tick after totalSteps snaps to targetVolume. Example: refreshTimeMs = 1000 / 50 = 20,
     * totalSteps = ceil(1000 / 20) = 50, and 80 to 0 gives -1.6 per tick.
     */
    void rampVolume(final float targetVolume, long rampTimeMs, int refreshRate, final boolean pauseOnZero, final boolean notifyListeners) {
        final int refreshTimeMs = 1000 / refreshRate;
        final int totalSteps = (int) Math.ceil((double) rampTimeMs / refreshTimeMs);
        final float volumeSteps = (targetVolume - getCurrentVolume()) / totalSteps;
        currentRampStep = 0;

        // Cancels a pending ramp so only one runs, since currentRampStep is shared.
        handler.removeCallbacks(rampRunnable);

        rampRunnable = new Runnable() {
            @Override
            public void run() {
                // change volume here
                currentRampStep = currentRampStep + 1;
                float newValue = 0f;
                if (currentRampStep <= totalSteps) {
                    // reschedule the runnable
                    handler.postDelayed(this, refreshTimeMs);
                    newValue = getCurrentVolume() + volumeSteps;
                    setCurrentVolume(newValue);
                    setChannelGains();
                    mediaPlayer.setVolume(getGainLeft(), getGainRight());
                } else {
                    // stop the ramp and release the resources
                    handler.removeCallbacks(this);
                    newValue = targetVolume;
                    setCurrentVolume(newValue);
                    setChannelGains();
                    mediaPlayer.setVolume(getGainLeft(), getGainRight());
                    // The player is paused and released only for ramps asked to stop at zero, and
                    // only once it has started.
                    if (pauseOnZero && targetVolume == 0 && isMediaPlayerAlreadyStarted) {
                        mediaPlayer.pause();
                        mediaPlayer.release();
                    }
                    isStopping = false;
                }
                if (notifyListeners)
                    notifyListeners();
            }
        };
        handler.postDelayed(rampRunnable, refreshTimeMs);
    }

    /**
     * Fades the given player from the current volume to zero, then releases it. The parameter
     * shadows the field, so replacing the field doesn't redirect this fade.
     */
    void dispatch(final MediaPlayer mediaPlayer, long rampTimeMs, int refreshRate) {
        final int refreshTimeMs = 1000 / refreshRate;
        final int totalSteps = (int) Math.ceil((double) rampTimeMs / refreshTimeMs);
        final float volumeSteps = getCurrentVolume() / totalSteps;

        Runnable dispatchRunnable = new Runnable() {
            // Each dispatch keeps its own volume and step, so an overlapping one leaves them alone.
            private float dispatcherCurrentVolume = getCurrentVolume();
            private int dispatcherCurrentRampStep = 0;

            @Override
            public void run() {
                // change volume here
                dispatcherCurrentRampStep = dispatcherCurrentRampStep + 1;
                if (dispatcherCurrentRampStep <= totalSteps) {
                    handler.postDelayed(this, refreshTimeMs);
                    dispatcherCurrentVolume = dispatcherCurrentVolume - volumeSteps;
                    // Gains come from this fade's own volume and the current balance, leaving the
                    // shared gains to the new player's ramp.
                    float[] gains = calculateChannelGainsWithMaster(dispatcherCurrentVolume, getBalance(), false);
                    mediaPlayer.setVolume(gains[0], gains[1]);
                } else {
                    // stop the ramp and release the resources
                    handler.removeCallbacks(this);
                    mediaPlayer.release();
                }
                notifyListeners();
            }
        };
        handler.postDelayed(dispatchRunnable, refreshTimeMs);
    }

    private void notifyListeners() {
        // Refreshes only when a requester is set and the box is showing; otherwise the update is
        // dropped.
        if (notifyRequester != null && isShowing()) {
            notifyRequester.requestVolumeViewRefresh(this);
        }
    }

    private void notifyNewTime(int timeMilli) {
        if (notifyRequester != null && isShowing()) {
            notifyRequester.requestMediaTimeViewRefresh(getAdapterPosition(), timeMilli, mediaPlayer.getDuration());
        }
    }
}
