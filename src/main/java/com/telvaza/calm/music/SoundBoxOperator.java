package com.telvaza.calm.music;

import android.content.Context;
import android.database.Cursor;

import com.telvaza.calm.music.helper.DatabaseHelper;
import com.telvaza.calm.music.helper.SharedValues;
import com.telvaza.calm.music.helper.SoundBoxValuesHolder;
import com.telvaza.calm.music.sound.FactorySound;
import com.telvaza.calm.music.sound.RecordedSound;
import com.telvaza.calm.music.sound.SoundBox;
import com.telvaza.calm.music.sound.StorageSound;
import com.telvaza.calm.music.sound.ToneSound;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the fixed list of sounds, restoring each sound's stored values by id, and applies global
 * play and pause across all of them.
 */
class SoundBoxOperator {

    private Context context;
    private DatabaseHelper databaseHelper;
    private List<SoundBox> soundBoxList;
    private List<SoundBoxValuesHolder> soundBoxValuesHolderList = new ArrayList<>();
    private SharedValues sharedValues;
    private SleepTimer sleepTimer;

    SoundBoxOperator(Context context) {

        this.context = context;
        sharedValues = SharedValues.getSharedValues(context);
        databaseHelper = new DatabaseHelper(context);
        // Must run before the addSound calls, which look up the stored values loaded here.
        getDB();

        soundBoxList = new ArrayList<>();
        sleepTimer = new SleepTimer(this);
        // sound types: 1 factory, 2 tone, 3 storage, 4 recorded
        addSound(1, 1, "Beach", R.drawable.ic_beach, R.raw.pattaya_beach_waves, true, true);
        addSound(2, 1, "Rain", R.drawable.ic_rain, R.raw.rain, true, true);
        addSound(3, 1, "Wind", R.drawable.ic_wind, R.raw.wind, true, true);
        addSound(4, 1, "Birds", R.drawable.ic_bird, R.raw.birds, true, true);
        addSound(5, 1, "Flute", R.drawable.ic_flute, R.raw.flute_dreamland, true, true);
        addSound(6, 1, "Crickets", R.drawable.ic_cricket, R.raw.crickets, true, true);
        addSound(7, 1, "Piano", R.drawable.ic_piano2, R.raw.infinite_piano, true, true);
        addSound(8, 1, "Forest", R.drawable.ic_windy_trees, R.raw.forest, true, true);
        addSound(9, 1, "Guitar", R.drawable.ic_guitar, R.raw.guitar_sunriseintheeast, true, true);
        addSound(10, 1, "Thunder", R.drawable.ic_thunder, R.raw.thunder, true, true);
        addSound(11, 1, "Music Box", R.drawable.ic_music_box, R.raw.music_box_menuet, true, true);
        addSound(12, 1, "River", R.drawable.ic_river, R.raw.river, true, true);
        addSound(13, 1, "Vocal", R.drawable.ic_vocal, R.raw.vocal_ageoftheholy, true, true);
        addSound(14, 1, "Camp Fire", R.drawable.ic_fire, R.raw.camp_fire_burning, true, true);
        addSound(15, 1, "Goose", R.drawable.ic_goose, R.raw.goose, true, true);
        addSound(16, 1, "Piano", R.drawable.ic_piano, R.raw.accousticpiano_tranquilstateofmind, true, true);
        addSound(17, 1, "Seagulls", R.drawable.ic_seagull, R.raw.seagulls, true, true);
        addSound(18, 1, "Harp", R.drawable.ic_harp, R.raw.harp_orientalparadise, true, true);
        addSound(19, 1, "Owl", R.drawable.ic_owl, R.raw.owl, true, true);
        addSound(20, 1, "Frog", R.drawable.ic_frog, R.raw.frog, true, true);
        addSound(21, 1, "Wolf", R.drawable.ic_wolf, R.raw.wolf_howl, true, true);
        addSound(22, 2, "Tone 1", R.drawable.ic_tone, 0, true, true);
        addSound(23, 2, "Tone 2", R.drawable.ic_tone, 0, false, true);
        addSound(24, 2, "Tone 3", R.drawable.ic_tone, 0, false, true);
        addSound(30, 3, "Storage 1", R.drawable.ic_music_file, 0, true, true);
        addSound(31, 3, "Storage 2", R.drawable.ic_music_file, 0, false, true);
        addSound(32, 3, "Storage 3", R.drawable.ic_music_file, 0, false, true);
        addSound(33, 3, "Storage 4", R.drawable.ic_music_file, 0, false, true);
        addSound(34, 3, "Storage 5", R.drawable.ic_music_file, 0, false, true);
        addSound(35, 3, "Storage 6", R.drawable.ic_music_file, 0, false, true);
        addSound(25, 4, "Record 1", R.drawable.ic_record, 0, true, true);
        addSound(26, 4, "Record 2", R.drawable.ic_record, 0, false, true);
        addSound(27, 4, "Record 3", R.drawable.ic_record, 0, false, true);
        addSound(28, 4, "Record 4", R.drawable.ic_record, 0, false, true);
        addSound(29, 4, "Record 5", R.drawable.ic_record, 0, false, true);
        addSound(36, 4, "Record 6", R.drawable.ic_record, 0, false, true);
    }

    /**
     * An unknown soundType adds nothing. repeat is not passed to tone sounds.
     */
    private void addSound(final int id, int soundType, String name, int iconResId, int soundResId, boolean unlocked, boolean repeat) {

        SoundBoxValuesHolder soundBoxValuesHolder;
        SoundBox soundBox = null;

        soundBoxValuesHolder = getValues(id);

        if(soundBoxValuesHolder == null) {
            // Defaults used when the database has no row for this id.
            soundBoxValuesHolder = new SoundBoxValuesHolder(id, 100, 0, 50, null, unlocked, false);
        } else {
            // The stored flag can only be raised here. unlocked true forces it, and false keeps
            // the stored state, so a sound unlocked earlier stays unlocked.
            if(unlocked) {
                soundBoxValuesHolder.setUnlocked(true);
            }
        }

        switch (soundType) {
            case 1 :
                soundBox = new FactorySound(context, id, soundType, name, iconResId, soundResId, soundBoxValuesHolder, repeat);
                break;

            case 2 :
                soundBox = new ToneSound(context, id, soundType, name, iconResId, soundBoxValuesHolder);
                break;

            case 3 :
                soundBox = new StorageSound(context, id, soundType, name, iconResId, soundBoxValuesHolder, repeat);
                break;

            case 4 :
                soundBox = new RecordedSound(context, id, soundType, name, iconResId, soundBoxValuesHolder, repeat);
                break;
        }

        if(soundBox != null) {
            soundBoxList.add(soundBox);
        }
    }

    List<SoundBox> getSoundBoxList() {
        return soundBoxList;
    }

    SharedValues getSharedValues() {
        return sharedValues;
    }

    SleepTimer getSleepTimer() {
        return sleepTimer;
    }

    /**
     * Only status 1 counts as playing, so a set where every sound is globally paused counts as
     * stopped.
     */
    boolean isAllStopped() {

        boolean isAllStopped = true;

        for (int i = 0; i < soundBoxList.size(); i++) {
            // play status 1: playing
            if (soundBoxList.get(i).getPlayStatus() == 1) {
                isAllStopped = false;
            }
        }

        return isAllStopped;
    }

    void updateVolumesAndBalances() {

        for (int i = 0; i < soundBoxList.size(); i++) {
            soundBoxList.get(i).updateVolumeAndBalance();
        }
    }

    /**
     * Plays every favorite whatever its current status. It skips the adapter's 5 or 30 limit and
     * the master pause check.
     */
    void playAllFavoriteSounds() {

        for (int i = 0; i < soundBoxList.size(); i++) {
            if (soundBoxList.get(i).isFavorite()) {
                soundBoxList.get(i).play();
            }
        }
    }

    void globalPause() {

        // Master status 0 is set first, so sounds activated through the adapter from now on start
        // globally paused.
        sharedValues.setMasterGlobalPauseStatus(0);

        for(int i = 0; i < soundBoxList.size(); i++) {
            // Only playing sounds move to global pause; stopped ones stay stopped.
            if(soundBoxList.get(i).getPlayStatus() == 1) {
                soundBoxList.get(i).globalPause();
            }
        }
    }

    void toggleGlobalPlayPause() {
        // Master 0 means globally paused. Resuming restarts only the sounds in status 2 and leaves
        // stopped sounds alone.
        if (sharedValues.getMasterGlobalPauseStatus() == 0) {

            sharedValues.setMasterGlobalPauseStatus(1);

            for (int i = 0; i < soundBoxList.size(); i++) {
                // play status 2: globally paused
                if (soundBoxList.get(i).getPlayStatus() == 2) {
                    soundBoxList.get(i).play();
                }
            }
        } else {
            globalPause();
        }
    }

    void setNotifyRequester(MainActivity.NotifyRequester notifyRequester) {
        for(int i = 0; i < soundBoxList.size(); i++) {
            soundBoxList.get(i).setNotifyRequester(notifyRequester);
        }
    }

    void onDestroy() {

        for (int i = 0; i < soundBoxList.size(); i++) {
            soundBoxList.get(i).onDestroy();
        }
    }

    /**
     * Linear search; if the database holds duplicate ids, the first matching holder wins.
     */
    private SoundBoxValuesHolder getValues(int id) {

        for(int i = 0; i < soundBoxValuesHolderList.size(); i++) {
            if(soundBoxValuesHolderList.get(i).getId() == id) {
                return soundBoxValuesHolderList.get(i);
            }
        }

        return null;
    }

    private void getDB() {

        // An empty result leaves the holder list empty, so every sound gets defaults.
        Cursor cursor = databaseHelper.get();

        while(cursor.moveToNext()) {
            // Column 1 is not read. Columns 6 and 7 become booleans, where any nonzero value means
            // true.
            soundBoxValuesHolderList.add(new SoundBoxValuesHolder(
                    cursor.getInt(0),
                    cursor.getInt(2),
                    cursor.getInt(3),
                    cursor.getInt(4),
                    cursor.getString(5),
                    cursor.getInt(6) != 0,
                    cursor.getInt(7) != 0)
            );
        }
        cursor.close();
    }
}
