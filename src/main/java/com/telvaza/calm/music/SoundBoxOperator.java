/*
 * Builds and owns the full list of sound tiles and runs the actions that affect every sound at
 * once. At construction it loads all saved per-sound values from the database, then creates each
 * factory, tone, storage and recorded sound, giving each either its saved values or defaults. The
 * list order set here is the order the adapter shows. Global pause state is kept in SharedValues
 * as 0 for paused and 1 for playing, which both this class and the adapter read.
 */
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

class SoundBoxOperator {

    private Context context;
    private DatabaseHelper databaseHelper;
    private List<SoundBox> soundBoxList;
    /**
     * Filled once by getDB with one entry per saved row, then searched by id in addSound.
     */
    private List<SoundBoxValuesHolder> soundBoxValuesHolderList = new ArrayList<>();
    private SharedValues sharedValues;
    private SleepTimer sleepTimer;

    SoundBoxOperator(Context context) {

        this.context = context;
        sharedValues = SharedValues.getSharedValues(context);
        databaseHelper = new DatabaseHelper(context);
        // Must run before the addSound calls, because each sound looks up its saved values in this
        // list.
        getDB();

        soundBoxList = new ArrayList<>();
        sleepTimer = new SleepTimer(this);
        // The order of these calls sets list order and adapter position. Ids are not in order:
        // storage ids 30 to 35 come before recorded ids 25 to 29 and 36.
        addSound(1, SoundBox.FACTORY_SOUND, "Beach", R.drawable.ic_beach, R.raw.pattaya_beach_waves, true, true);
        addSound(2, SoundBox.FACTORY_SOUND, "Rain", R.drawable.ic_rain, R.raw.rain, true, true);
        addSound(3, SoundBox.FACTORY_SOUND, "Wind", R.drawable.ic_wind, R.raw.wind, true, true);
        addSound(4, SoundBox.FACTORY_SOUND, "Birds", R.drawable.ic_bird, R.raw.birds, true, true);
        addSound(5, SoundBox.FACTORY_SOUND, "Flute", R.drawable.ic_flute, R.raw.flute_dreamland, true, true);
        addSound(6, SoundBox.FACTORY_SOUND, "Crickets", R.drawable.ic_cricket, R.raw.crickets, true, true);
        addSound(7, SoundBox.FACTORY_SOUND, "Piano", R.drawable.ic_piano2, R.raw.infinite_piano, true, true);
        addSound(8, SoundBox.FACTORY_SOUND, "Forest", R.drawable.ic_windy_trees, R.raw.forest, true, true);
        addSound(9, SoundBox.FACTORY_SOUND, "Guitar", R.drawable.ic_guitar, R.raw.guitar_sunriseintheeast, true, true);
        addSound(10, SoundBox.FACTORY_SOUND, "Thunder", R.drawable.ic_thunder, R.raw.thunder, true, true);
        addSound(11, SoundBox.FACTORY_SOUND, "Music Box", R.drawable.ic_music_box, R.raw.music_box_menuet, true, true);
        addSound(12, SoundBox.FACTORY_SOUND, "River", R.drawable.ic_river, R.raw.river, true, true);
        addSound(13, SoundBox.FACTORY_SOUND, "Vocal", R.drawable.ic_vocal, R.raw.vocal_ageoftheholy, true, true);
        addSound(14, SoundBox.FACTORY_SOUND, "Camp Fire", R.drawable.ic_fire, R.raw.camp_fire_burning, true, true);
        addSound(15, SoundBox.FACTORY_SOUND, "Goose", R.drawable.ic_goose, R.raw.goose, true, true);
        addSound(16, SoundBox.FACTORY_SOUND, "Piano", R.drawable.ic_piano, R.raw.accousticpiano_tranquilstateofmind, true, true);
        addSound(17, SoundBox.FACTORY_SOUND, "Seagulls", R.drawable.ic_seagull, R.raw.seagulls, true, true);
        addSound(18, SoundBox.FACTORY_SOUND, "Harp", R.drawable.ic_harp, R.raw.harp_orientalparadise, true, true);
        addSound(19, SoundBox.FACTORY_SOUND, "Owl", R.drawable.ic_owl, R.raw.owl, true, true);
        addSound(20, SoundBox.FACTORY_SOUND, "Frog", R.drawable.ic_frog, R.raw.frog, true, true);
        addSound(21, SoundBox.FACTORY_SOUND, "Wolf", R.drawable.ic_wolf, R.raw.wolf_howl, true, true);
        // Tone, storage and recorded sounds pass 0 as the sound resource; addSound uses that
        // resource only for factory sounds.
        addSound(22, SoundBox.TONE_SOUND, "Tone 1", R.drawable.ic_tone, 0, true, true);
        addSound(23, SoundBox.TONE_SOUND, "Tone 2", R.drawable.ic_tone, 0, false, true);
        addSound(24, SoundBox.TONE_SOUND, "Tone 3", R.drawable.ic_tone, 0, false, true);
        addSound(30, SoundBox.STORAGE_SOUND, "Storage 1", R.drawable.ic_music_file, 0, true, true);
        addSound(31, SoundBox.STORAGE_SOUND, "Storage 2", R.drawable.ic_music_file, 0, false, true);
        addSound(32, SoundBox.STORAGE_SOUND, "Storage 3", R.drawable.ic_music_file, 0, false, true);
        addSound(33, SoundBox.STORAGE_SOUND, "Storage 4", R.drawable.ic_music_file, 0, false, true);
        addSound(34, SoundBox.STORAGE_SOUND, "Storage 5", R.drawable.ic_music_file, 0, false, true);
        addSound(35, SoundBox.STORAGE_SOUND, "Storage 6", R.drawable.ic_music_file, 0, false, true);
        addSound(25, SoundBox.RECORDED_SOUND, "Record 1", R.drawable.ic_record, 0, true, true);
        addSound(26, SoundBox.RECORDED_SOUND, "Record 2", R.drawable.ic_record, 0, false, true);
        addSound(27, SoundBox.RECORDED_SOUND, "Record 3", R.drawable.ic_record, 0, false, true);
        addSound(28, SoundBox.RECORDED_SOUND, "Record 4", R.drawable.ic_record, 0, false, true);
        addSound(29, SoundBox.RECORDED_SOUND, "Record 5", R.drawable.ic_record, 0, false, true);
        addSound(36, SoundBox.RECORDED_SOUND, "Record 6", R.drawable.ic_record, 0, false, true);
    }

    /**
     * The unlocked argument can only unlock a sound: if saved values exist, a saved true stays
     * true, and a saved false is raised to true only when unlocked is true.
     */
    private void addSound(final int id, int soundType, String name, int iconResId, int soundResId, boolean unlocked, boolean repeat) {

        SoundBoxValuesHolder soundBoxValuesHolder;
        SoundBox soundBox = null;

        soundBoxValuesHolder = getValues(id);

        if(soundBoxValuesHolder == null) {
            // Defaults used when the database has no row for this id; the unlocked flag comes from
            // the call.
            soundBoxValuesHolder = new SoundBoxValuesHolder(id, 100, 0, 50, null, unlocked, false);
        } else {
            if(unlocked) {
                soundBoxValuesHolder.setUnlocked(true);
            }
        }

        // An unknown type leaves soundBox null, so nothing is added.
        switch (soundType) {
            case SoundBox.FACTORY_SOUND:
                soundBox = new FactorySound(context, id, soundType, name, iconResId, soundResId, soundBoxValuesHolder, repeat);
                break;

            case SoundBox.TONE_SOUND:
                soundBox = new ToneSound(context, id, soundType, name, iconResId, soundBoxValuesHolder);
                break;

            case SoundBox.STORAGE_SOUND:
                soundBox = new StorageSound(context, id, soundType, name, iconResId, soundBoxValuesHolder, repeat);
                break;

            case SoundBox.RECORDED_SOUND:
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
     * Only PLAYING counts as not stopped, so an all GLOBAL_PAUSED list returns true.
     */
    boolean isAllStopped() {

        boolean isAllStopped = true;

        for (int i = 0; i < soundBoxList.size(); i++) {
            if (soundBoxList.get(i).getPlayStatus() == SoundBox.PLAYING) {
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
     * Calls play on every favourite without checking the master global pause status.
     */
    void playAllFavoriteSounds() {

        for (int i = 0; i < soundBoxList.size(); i++) {
            if (soundBoxList.get(i).isFavorite()) {
                soundBoxList.get(i).play();
            }
        }
    }

    void globalPause() {

        // The master status is set to 0 first, so sounds the adapter starts after this become
        // GLOBAL_PAUSED.
        sharedValues.setMasterGlobalPauseStatus(0);

        for(int i = 0; i < soundBoxList.size(); i++) {
            if(soundBoxList.get(i).getPlayStatus() == SoundBox.PLAYING) {
                soundBoxList.get(i).globalPause();
            }
        }
    }

    void toggleGlobalPlayPause() {
        // Status 0 means globally paused: setting it to 1 resumes only the GLOBAL_PAUSED sounds
        // and leaves sounds that were paused one by one untouched.
        if (sharedValues.getMasterGlobalPauseStatus() == 0) {

            sharedValues.setMasterGlobalPauseStatus(1);

            for (int i = 0; i < soundBoxList.size(); i++) {
                if (soundBoxList.get(i).getPlayStatus() == SoundBox.GLOBAL_PAUSED) {
                    soundBoxList.get(i).play();
                }
            }
        } else {
            globalPause();
        }
    }

    /**
     * Passes the same requester to every sound so that each one can ask MainActivity for updates.
     */
    void setNotifyRequester(MainActivity.NotifyRequester notifyRequester) {
        for(int i = 0; i < soundBoxList.size(); i++) {
            soundBoxList.get(i).setNotifyRequester(notifyRequester);
        }
    }

    /**
     * Forwards destruction to each sound so it can release its own resources.
     */
    void onDestroy() {

        for (int i = 0; i < soundBoxList.size(); i++) {
            soundBoxList.get(i).onDestroy();
        }
    }

    /**
     * Linear search that returns the first entry with a matching id, or null when the id has no
     * saved row.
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

        // Each row is copied into a values holder. Column 1 is skipped, and columns 6 and 7 become
        // booleans that are true when nonzero.
        Cursor cursor = databaseHelper.get();

        while(cursor.moveToNext()) {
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
        // The cursor is closed only after the loop completes normally.
        cursor.close();
    }
}
