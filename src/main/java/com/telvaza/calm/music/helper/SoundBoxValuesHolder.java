/*
 * Carries one sound slot's saved settings (id, volume, balance, frequency, file path, unlock and
 * favorite flags), read through getters. Only the unlocked flag can change after construction.
 */
package com.telvaza.calm.music.helper;

public class SoundBoxValuesHolder {
    private int id;
    private int playVolume;
    private int balance;
    private float frequency;
    private String filePath;
    private boolean isUnlocked;
    private boolean isFavorite;

    /**
     * frequency arrives as an int and is widened into the float field, so a fractional value can't
     * be passed in through this constructor.
     */
    public SoundBoxValuesHolder(int id, int playVolume, int balance, int frequency, String filePath, boolean isUnlocked, boolean isFavorite) {
        this.id = id;
        this.playVolume = playVolume;
        this.balance = balance;
        this.frequency = frequency;
        this.filePath = filePath;
        this.isUnlocked = isUnlocked;
        this.isFavorite = isFavorite;
    }

    public int getId() {
        return id;
    }

    public int getPlayVolume() {
        return playVolume;
    }

    public int getBalance() {
        return balance;
    }

    public float getFrequency() {
        return frequency;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isUnlocked() {
        return isUnlocked;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setUnlocked(boolean unlocked) {
        isUnlocked = unlocked;
    }
}
