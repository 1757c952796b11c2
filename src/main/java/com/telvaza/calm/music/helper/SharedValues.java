/*
 * Holds app-wide settings in one lazily built instance that mirrors a SharedPreferences file.
 * Setters change memory only, so a value survives a new process only if savePersistently ran after
 * it was set. activeRecorder is a separate static that is never stored. The sleep timer is kept as
 * a start time plus a duration.
 */
package com.telvaza.calm.music.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide values: pro status, the card tap counter, the master controls and the sleep timer.
 * They are loaded from SharedPreferences on first use and written back by savePersistently.
 */
public class SharedValues {

    /**
     * Built once per process; the context of the first caller opens the preferences, and later
     * callers' contexts are ignored.
     */
    private static SharedValues sharedValues;

    // id of the recording sound, -1 when none records
    private static int activeRecorder = -1;

    private SharedPreferences preferences;
    private boolean isPro;
    private int clickCounter;
    private float masterVolume;
    private float masterBalance;
    private int masterGlobalPauseStatus;
    private long timerStartAt;
    private long timerDuration;

    private SharedValues(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("shared_values", Context.MODE_PRIVATE);
        isPro = preferences.getBoolean("isPro", false);
        clickCounter = preferences.getInt("clickCounter", 0);
        // Defaults for a fresh install are volume 100, a centered balance of 0, status playing,
        // and a timer of zero duration.
        masterVolume = preferences.getFloat("masterVolume", 100);
        masterBalance = preferences.getFloat("masterBalance", 0);
        // 1 playing, 0 globally paused
        masterGlobalPauseStatus = preferences.getInt("masterGlobalPauseStatus", 1);
        timerStartAt = preferences.getLong("timerStartAt", 0);
        timerDuration = preferences.getLong("timerDuration", 0);
    }

    public static SharedValues getSharedValues(Context context) {
        if (sharedValues == null) {
            sharedValues = new SharedValues(context);
        }
        return sharedValues;
    }

    public void savePersistently() {
        // Every field is rewritten on each save, changed or not; apply writes in the background
        // and reports no failure.
        preferences.edit()
                .putBoolean("isPro", isPro)
                .putInt("clickCounter", clickCounter)
                .putFloat("masterVolume", masterVolume)
                .putFloat("masterBalance", masterBalance)
                .putInt("masterGlobalPauseStatus", masterGlobalPauseStatus)
                .putLong("timerStartAt", timerStartAt)
                .putLong("timerDuration", timerDuration)
                .apply();
    }

    /**
     * Static and never saved, so it goes back to -1 only when the process starts over or someone
     * sets it.
     */
    public static int getActiveRecorder() {
        return activeRecorder;
    }

    public static void setActiveRecorder(int activeRecorder) {
        SharedValues.activeRecorder = activeRecorder;
    }

    public boolean isPro() {
        return isPro;
    }

    public void setPro(boolean pro) {
        isPro = pro;
    }

    public int getClickCounter() {
        return clickCounter;
    }

    public void setClickCounter(int clickCounter) {
        this.clickCounter = clickCounter;
    }

    public float getMasterVolume() {
        return masterVolume;
    }

    public void setMasterVolume(float masterVolume) {
        this.masterVolume = masterVolume;
    }

    public float getMasterBalance() {
        return masterBalance;
    }

    public void setMasterBalance(float masterBalance) {
        this.masterBalance = masterBalance;
    }

    public int getMasterGlobalPauseStatus() {
        return masterGlobalPauseStatus;
    }

    public void setMasterGlobalPauseStatus(int masterGlobalPauseStatus) {
        this.masterGlobalPauseStatus = masterGlobalPauseStatus;
    }

    public long getTimerStartAt() {
        return timerStartAt;
    }

    public void setTimerStartAt(long timerStartAt) {
        this.timerStartAt = timerStartAt;
    }

    public long getTimerDuration() {
        return timerDuration;
    }

    public void setTimerDuration(long timerDuration) {
        this.timerDuration = timerDuration;
    }
}
