/*
 * Plays a bundled audio resource on a looping MediaPlayer, with volume changes eased by ramps that
 * tick every 20 ms on one Handler. play() builds a fresh player and ramps up to the play volume,
 * while pause() and globalPause() set the new status first and then ramp to zero. That final zero
 * step pauses and releases the player. With crossFadeSelf, a watcher polled every 200 ms hands the
 * last second of the track to dispatch(), which fades the old player out while a new one ramps in
 * from zero. The ramps share the base class's current volume and currentRampStep; each dispatch
 * keeps its own.
 */
package com.telvaza.calm.music.sound;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import com.telvaza.calm.music.helper.SoundBoxValuesHolder;

public class FactorySoundBackup extends SoundBox {
    MediaPlayer mediaPlayer;
    private int mediaResId;
    private transient Context context;
    private boolean crossFadeSelf;
    private transient boolean isMediaPlayerAlreadyStarted = false;
    /**
     * Bound to the constructing thread's looper; ramps, dispatches and the watcher all tick there
     * in sequence, so their shared fields see no concurrent writes.
     */
    private Handler handler = new Handler();
    private int currentRampStep;
    private Runnable rampRunnable;
    /**
     * True during a fade toward pause, so the watcher won't start a crossfade into a player that
     * is fading out.
     */
    boolean isStopping = false;
    private Runnable mpTimeWatcher;

    public FactorySoundBackup(Context context, int id, int type, String name, int iconResId, int mediaResId, SoundBoxValuesHolder valuesHolder, boolean crossFadeSelf) {
        super(context, id, type, name, iconResId, valuesHolder);
        this.context = context;
        this.mediaResId = mediaResId;
        this.crossFadeSelf = crossFadeSelf;
        if (crossFadeSelf) {
            mpTimeWatcher = new Runnable() {
                @Override
                public void run() {
                    // Reposted before anything else, so the watcher keeps polling until one of the
                    // pause paths or onDestroy removes it.
                    handler.postDelayed(this, 200);
                    // A track of 1000 ms or less is skipped, as the crossfade window would span
                    // all of it.
                    if (mediaPlayer.getDuration() > 1000) {
                        try {
                            int currentPosition = mediaPlayer.getCurrentPosition();
                            if (!isStopping && currentPosition > (mediaPlayer.getDuration() - 1000)) {
                                Log.i("sounddebug", "dispatch ");
                                // Called before the field is replaced and before the volume is
                                // zeroed, because dispatch captures both the old player and the
                                // current volume for its fade.
                                dispatch(mediaPlayer, 1000, 50);
                                // create a new mediaPlayer, rampUp the volume from zero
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
     * The new player starts with whatever gains are held now and loops, so without the watcher the
     * loop restarts abruptly.
     */
    void prepareNewMediaPlayer() {
        mediaPlayer = MediaPlayer.create(context, mediaResId);
        mediaPlayer.setVolume(getGainLeft(), getGainRight());
        mediaPlayer.setLooping(true);
    }

    @Override
    public void pause() {
        Log.i("sounddebug", "pause " + mediaResId % 10);
        if (getPlayStatus() == PLAYING) {
            isStopping = true;
            // Marking PAUSED before the fade means a volume or balance change during it no longer
            // pushes gains over the fading ones, since updateVolumeAndBalance acts only while
            // PLAYING.
            setPlayStatus(PAUSED);
            rampVolume(0, 1000, 50, true, true);
            if (crossFadeSelf)
                handler.removeCallbacks(mpTimeWatcher);
        } else if (getPlayStatus() == GLOBAL_PAUSED) {
            setPlayStatus(PAUSED);
            notifyListeners();
            if (crossFadeSelf)
                handler.removeCallbacks(mpTimeWatcher);
        }
    }

    @Override
    public void play() {
        // The old player is released and a fresh one created on every start, so playback begins at
        // the resource start.
        if (getPlayStatus() != PLAYING) {
            Log.i("sounddebug", "play " + mediaResId % 10);
            setPlayStatus(PLAYING);

            mediaPlayer.release();
            prepareNewMediaPlayer();
            mediaPlayer.start();
            isMediaPlayerAlreadyStarted = true;

            // Example: refreshTimeMs = 20 and totalSteps = 50, so going from 0 to a play volume of
            // 60 rises 1.2 per tick and settles after about one second.
            rampVolume(getPlayVolume(), 1000, 50, false, true);
            if (crossFadeSelf)
                handler.postDelayed(mpTimeWatcher, 200);
        }
    }

    @Override
    public void globalPause() {
        // Mirrors pause but records GLOBAL_PAUSED; from PAUSED only the status and view change,
        // and other states are left as they are.
        if (getPlayStatus() == PLAYING) {
            Log.i("sounddebug", "globalPause while playing");
            setPlayStatus(GLOBAL_PAUSED);
            rampVolume(0, 1000, 50, true, true);
            if (crossFadeSelf)
                handler.removeCallbacks(mpTimeWatcher);
        } else if (getPlayStatus() == PAUSED) {
            Log.i("sounddebug", "globalPause while paused");
            setPlayStatus(GLOBAL_PAUSED);
            notifyListeners();
            if (crossFadeSelf)
                handler.removeCallbacks(mpTimeWatcher);
        }
    }

    @Override
    public int getProgress() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getTotalLength() {
        // A getDuration that throws, as on a released player, is reported as length 0.
        int i = 0;
        try {
            i = mediaPlayer.getDuration();
        } catch (Exception ignore) {
        }
        return i;
    }

    @Override
    public void releaseMedia() {
        mediaPlayer.release();
    }

    @Override
    public void onDestroy() {
        // Clearing every pending runnable first keeps a ramp or dispatch tick from calling into
        // the released player.
        handler.removeCallbacksAndMessages(null);
        releaseMedia();
    }

    @Override
    public void updateVolumeAndBalance() {
        super.updateVolumeAndBalance();
        // Outside PLAYING the player is not touched; its volume changes again only through a ramp
        // or a freshly prepared player.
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
     * Each tick adds volumeSteps to the volume held at that moment, and the tick after totalSteps
     * sets targetVolume exactly, absorbing rounding. Example: with 1000 ms at 50, volumeSteps for
     * 80 to 0 is -80 / 50 = -1.6.
     */
    void rampVolume(final float targetVolume, long rampTimeMs, int refreshRate, final boolean pauseOnZero, final boolean notifyListeners) {
        final int refreshTimeMs = 1000 / refreshRate;
        final int totalSteps = (int) Math.ceil((double) rampTimeMs / refreshTimeMs);
        final float volumeSteps = (targetVolume - getCurrentVolume()) / totalSteps;
        currentRampStep = 0;

        // Only one ramp may be pending: a new ramp cancels the old one and resets the shared step
        // counter.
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
                    // Stopping the player requires a zero target, a ramp that asked for it, and a
                    // player that has been started; play() re-creates it later.
                    if (pauseOnZero && targetVolume == 0 && isMediaPlayerAlreadyStarted) {
                        mediaPlayer.pause();
                        mediaPlayer.release();
                    }
                    // Any finished ramp re-enables the crossfade watcher.
                    isStopping = false;
                }
                if (notifyListeners)
                    notifyListeners();
            }
        };
        handler.postDelayed(rampRunnable, refreshTimeMs);
    }

    /**
     * Fades the passed player, not the field, from the current volume to zero in totalSteps ticks,
     * then releases it. Example: at 80, the step is 80 / 50 = 1.6.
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
                    // Uses the fade's private volume with the live balance, so the shared gains
                    // stay with the incoming player's ramp.
                    float[] gains = calculateChannelGainsWithMaster(dispatcherCurrentVolume, getBalance(), false);
                    mediaPlayer.setVolume(gains[0], gains[1]);
                } else {
                    // stop the ramp and release the resources
                    handler.removeCallbacks(this);
                    mediaPlayer.release();
                }
                // Listeners hear every tick of the fade, including the final release.
                notifyListeners();
            }
        };
        handler.postDelayed(dispatchRunnable, refreshTimeMs);
    }

    private void notifyListeners() {
        // Nothing is sent unless a requester is set and the box is showing.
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
