/*
 * Plays an audio file from storage on a looping MediaPlayer, on top of the playback that
 * FactorySound provides. The file path comes either from the stored values at construction or from
 * setNewMedia. In both cases prepareMedia records the file, passes the current player to dispatch
 * and builds a fresh prepared player. isMediaSet records whether that last preparation succeeded,
 * and it gates both play and setNewMedia.
 */
package com.telvaza.calm.music.sound;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.telvaza.calm.music.helper.SoundBoxValuesHolder;

import java.io.File;

public class StorageSound extends FactorySound {

    private Context context;

    private File mediaFile;

    private boolean isMediaSet = false;

    public StorageSound(Context context, int id, int soundTypeId, String name, int iconResId, SoundBoxValuesHolder soundBoxValuesHolder, boolean crossFadeSelf) {
        super(context, id, soundTypeId, name, iconResId, 0, soundBoxValuesHolder, crossFadeSelf);

        this.context = context;
        // A player must exist before prepareMedia runs, because prepareMedia hands the current one
        // to dispatch.
        mediaPlayer = new MediaPlayer();
        if (soundBoxValuesHolder.getFilePath() != null && !soundBoxValuesHolder.getFilePath().equals("")) {
            prepareMedia(soundBoxValuesHolder.getFilePath());
        }
    }

    @Override
    public void play() {
        // Without a prepared file there is nothing to start, so the call is ignored.
        if (isMediaSet) {
            super.play();
        }
    }

    @Override
    public void prepareNewMediaPlayer() {
        // With no file recorded this does nothing, and isMediaSet keeps its previous value.
        if (mediaFile != null) {
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(context, Uri.fromFile(mediaFile));
                mediaPlayer.prepare();
                // The player starts at the current gains, which stay 0 until the volume has been
                // raised.
                mediaPlayer.setVolume(getGainLeft(), getGainRight());
                mediaPlayer.setLooping(true);
                isMediaSet = true;
            } catch (Exception e) {
                e.printStackTrace();
                // A failed preparation leaves isMediaSet false, so play and setNewMedia skip this
                // player.
                isMediaSet = false;
            }
        }
    }

    public String getFilePath() {
        // Each path getter returns an empty string rather than null when no file has been set.
        return mediaFile != null ? mediaFile.getPath() : "";
    }

    public String getFolderPath() {
        return mediaFile != null ? mediaFile.getParent() : "";
    }

    public String getFileName() {
        return mediaFile != null ? mediaFile.getName() : "";
    }

    public boolean isMediaSet() {
        return isMediaSet;
    }

    /**
     * Starts the new file as playing (status 1) at zero gain and then ramps up to the play volume
     * over 1000 ms at 50 Hz. A file that cannot be prepared is not started.
     */
    public void setNewMedia(String filePath) {
        prepareMedia(filePath);
        if (!isMediaSet)
            return;
        mediaPlayer.setVolume(0, 0);
        mediaPlayer.start();
        setPlayStatus(PLAYING);
        rampVolume(getPlayVolume(), 1000, 50, false, false);
    }

    void prepareMedia(String filePath) {
        mediaFile = new File(filePath);
        // isStopping is set before dispatch receives the outgoing player, and the replacement is
        // built only afterwards.
        isStopping = true;
        dispatch(mediaPlayer, 1000, 50);
        prepareNewMediaPlayer();
    }

}
