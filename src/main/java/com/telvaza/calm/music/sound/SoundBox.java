/*
 * Holds the shared state of one playable sound: its identity, stored play volume and balance, a
 * live current volume, and the left and right gains derived from them together with the master
 * volume and balance read from SharedValues. Playback is left to subclasses, which move the live
 * level through setCurrentVolume; each call recomputes the gains, and subclasses read them through
 * getGainLeft and getGainRight. Play status holds one of the three status constants. View
 * refreshes go through notifyRequester only while the sound is marked as showing.
 */
package com.telvaza.calm.music.sound;

import android.content.Context;

import com.telvaza.calm.music.MainActivity;
import com.telvaza.calm.music.helper.SharedValues;
import com.telvaza.calm.music.helper.SoundBoxValuesHolder;

public abstract class SoundBox {

    public static final int UNIDENTIFIED_SOUND = 0;

    public static final int FACTORY_SOUND = 1;

    public static final int TONE_SOUND = 2;

    public static final int STORAGE_SOUND = 3;

    public static final int RECORDED_SOUND = 4;

    /**
     * GLOBAL_PAUSED is kept apart from PAUSED so a subclass can tell a sound paused on its own
     * from one paused by globalPause.
     */
    public static final int PAUSED = 0;

    public static final int PLAYING = 1;

    public static final int GLOBAL_PAUSED = 2;

    private int id;

    private int type;

    private String name;

    private int iconResId;

    /**
     * The level heard right now, on the 0..100 scale; it follows fades, while playVolume is the
     * level a playing sound aims for.
     */
    private float currentVolume;

    private float playVolume;

    /**
     * Positive values attenuate the left channel and negative values attenuate the right.
     */
    private float balance;

    private float gainLeft;

    private float gainRight;

    private boolean isUnlocked;

    private boolean isFavorite;

    private int adapterPosition;

    private int playStatus = PAUSED;

    private boolean isShowing = false;

    private Context context;

    MainActivity.NotifyRequester notifyRequester;

    SoundBox(Context context, int id, int type, String name, int iconResId, SoundBoxValuesHolder soundBoxValuesHolder) {
        this.context = context;
        this.id = id;
        this.type = type;
        this.name = name;
        this.iconResId = iconResId;

        // Starts silent, so the gains computed below are 0 until the current volume is raised.
        currentVolume = 0;
        playVolume = soundBoxValuesHolder.getPlayVolume();
        balance = soundBoxValuesHolder.getBalance();
        isUnlocked = soundBoxValuesHolder.isUnlocked();
        isFavorite = soundBoxValuesHolder.isFavorite();

        setChannelGains();
    }

    public abstract void play();

    public abstract void pause();

    public abstract void globalPause();

    public abstract void releaseMedia();

    public abstract void onDestroy();

    public abstract int getProgress();

    public abstract int getTotalLength();

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }

    public float getCurrentVolume() {
        return currentVolume;
    }

    public float getPlayVolume() {
        return playVolume;
    }

    public float getBalance() {
        return balance;
    }

    public boolean isUnlocked() {
        return isUnlocked;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public int getAdapterPosition() {
        return adapterPosition;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
        // A refresh is requested only when a requester is attached and the sound is on screen;
        // otherwise the flag is just stored.
        if (notifyRequester != null && isShowing()) {
            notifyRequester.requestVolumeViewRefresh(this);
        }
    }

    public void setAdapterPosition(int adapterPosition) {
        this.adapterPosition = adapterPosition;
    }

    public void setShowing(boolean showing) {
        isShowing = showing;
    }

    boolean isShowing() {
        return isShowing;
    }

    /**
     * Recomputes the gains so that changes to the master volume or balance in SharedValues take
     * effect, since those are read only when gains are calculated.
     */
    public void updateVolumeAndBalance() {
        setChannelGains();
    }

    public int getPlayStatus() {
        return playStatus;
    }

    void setPlayStatus(int playStatus) {
        this.playStatus = playStatus;
    }

    void setCurrentVolume(float currentVolume) {
        this.currentVolume = currentVolume;
        setChannelGains();
    }

    /**
     * A playing sound jumps to the new level at once without a fade, while a paused one keeps its
     * current volume.
     */
    public void setPlayVolume(int playVolume) {
        this.playVolume = playVolume;
        if (getPlayStatus() == PLAYING) {
            setCurrentVolume(playVolume);
        }
    }

    public void setBalance(int balance) {
        this.balance = balance;
        setChannelGains();
    }

    /**
     * Uses the linear mapping, whereas Tone asks for the logarithmic one when it sets its own
     * track gains.
     */
    void setChannelGains() {
        float[] gains = calculateChannelGainsWithMaster(currentVolume, balance, false);
        gainLeft = gains[0];
        gainRight = gains[1];
    }

    float[] calculateChannelGainsWithMaster(float volume, float balance, boolean isExpVolumeMapped) {
        return calculateChannelGains(volume, balance,
                SharedValues.getSharedValues(context).getMasterVolume(),
                SharedValues.getSharedValues(context).getMasterBalance(),
                isExpVolumeMapped);
    }

    private float[] calculateChannelGains(float volume, float balance, float masterVolume, float masterBalance, boolean isExpVolumeMapped) {
        // Both levels scale to 0..1 and multiply, so volume 50 under master 80 gives 0.5 * 0.8 =
        // 0.4.
        float volumeGain = volume / 100f;
        float masterGain = masterVolume / 100f;
        if (isExpVolumeMapped) {
            // Logarithmic mapping of the 0..100 volume range onto a 0..1 gain
            volumeGain = Math.min(1, 1 - (float) (Math.log(100f - volume) / Math.log(100)));
            // Volume 50 maps to 1 - ln 50 / ln 100, about 0.15, and volume 100 makes the log
            // infinite, so min caps the gain at 1.
            masterGain = Math.min(1, 1 - (float) (Math.log(100f - masterVolume) / Math.log(100)));
        }

        float combinedGain = volumeGain * masterGain;

        float gainLeft;
        float gainRight;
        // Balance only ever attenuates. Positive balance lowers the left channel by that percent,
        // so a combined gain of 0.4 with balance 25 gives left 0.3 and right 0.4. Zero falls to
        // the else branch and changes nothing.
        if (balance > 0) {
            gainRight = combinedGain;
            gainLeft = combinedGain - (balance / 100f) * combinedGain;
        } else {
            gainLeft = combinedGain;
            gainRight = combinedGain + (balance / 100f) * combinedGain;
        }

        // Master balance then scales the already balanced gains the same way, so with both
        // balances positive the left gain is cut twice.
        if (masterBalance > 0) {
            gainLeft = gainLeft - (masterBalance / 100f) * gainLeft;
        } else {
            gainRight = gainRight + (masterBalance / 100f) * gainRight;
        }

        return new float[]{gainLeft, gainRight};
    }

    float getGainLeft() {
        return gainLeft;
    }

    float getGainRight() {
        return gainRight;
    }

    public void setNotifyRequester(MainActivity.NotifyRequester notifyRequester) {
        this.notifyRequester = notifyRequester;
    }

}
