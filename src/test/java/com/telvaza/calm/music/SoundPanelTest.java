/*
 * Drives the app's sound panel under Robolectric through the Host helper. Each test starts the
 * activity, taps a sound card by its index, works the panel's views, and then checks both the
 * sound object and what the panel and the card show. Tone output is read back from
 * StaticAudioTrack.lastWritten, and media playback is read through SoundProbe's shadow player.
 * Several recorder checks read state kept in SharedValues. These checks depend on the order of
 * clicks, because each click on the record button changes what the next click does.
 */
package com.telvaza.calm.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nbsp.materialfilepicker.ui.FilePickerActivity;
import com.telvaza.calm.music.helper.SharedValues;
import com.telvaza.calm.music.sound.RecordedSound;
import com.telvaza.calm.music.sound.SoundProbe;
import com.telvaza.calm.music.sound.ToneSound;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

/** The sound panel (ItemController) for each kind of sound. */
@RunWith(RobolectricTestRunner.class)
public class SoundPanelTest {

    @Test
    public void panelSetsVolumeBalanceResetAndFavorite() throws Exception {
        Host host = Host.start();
        host.tap(0);
        assertEquals("Beach", host.text(R.id.tvName));
        ((DiscreteSeekBar) host.view(R.id.sbVolume)).setProgress(30);
        ((DiscreteSeekBar) host.view(R.id.sbBalance)).setProgress(-40);
        // The seek bars' progress goes through unscaled: 30 becomes play volume 30 and -40 becomes
        // balance -40.
        assertEquals(30f, host.sound(0).getPlayVolume(), 0);
        assertEquals(-40f, host.sound(0).getBalance(), 0);
        // A negative balance is shown as its magnitude with L, so -40 reads 40 L; the centre reads
        // C, as checked after the reset.
        assertEquals("40 L", host.text(R.id.tvBalanceValue));

        host.click(R.id.ivResetBalance);
        assertEquals(0f, host.sound(0).getBalance(), 0);
        assertEquals("C", host.text(R.id.tvBalanceValue));
        assertEquals("Balance reset to center", ShadowToast.getTextOfLatestToast());

        // Favourite is checked on the sound object and on the card's own icon in the list, which
        // must become visible.
        host.click(R.id.ivFavorite);
        assertTrue(host.sound(0).isFavorite());
        assertEquals(View.VISIBLE, host.card(0).findViewById(R.id.ivFavorite).getVisibility());
    }

    @Test
    public void panelHidesOnMinimizeAfterFiveIdleSecondsAndWhenDragged() throws Exception {
        Host host = Host.start();
        View panel = host.activity.findViewById(R.id.flItemController);
        host.tap(0);
        // After a tap, the panel is expected fully shown, at translation 0, once 1500 ms have run.
        Host.run(1500);
        assertEquals(0f, panel.getTranslationY(), 0);
        host.click(R.id.ivMinimize);
        Host.run(1500);
        // Hidden means shifted up by the panel's whole height, so translationY equals -height.
        assertEquals(-panel.getHeight(), panel.getTranslationY(), 0);

        host.tap(0);
        // 4000 ms is still inside the five idle seconds, so the panel must show; 4000 + 2500 =
        // 6500 ms is past them, so it must be hidden.
        Host.run(4000);
        assertEquals(0f, panel.getTranslationY(), 0);
        Host.run(2500);
        assertEquals(-panel.getHeight(), panel.getTranslationY(), 0);

        host.tap(0);
        Host.run(1500);
        long now = SystemClock.uptimeMillis();
        // A 50 px downward drag at x 4: down at y 10, then move and up at y 60, all with the same
        // time stamp.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_UP, 60}}) {
            panel.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], 4, step[1], 0));
        }
        Host.run(1500);
        // Only a negative offset is asserted, so a partial slide upward passes as well as a full
        // hide.
        assertTrue(panel.getTranslationY() < 0);
    }

    @Test
    public void toneFrequencySeekBarSetsANewTone() throws Exception {
        Host host = Host.start();
        host.tap(21);
        ToneSound tone = (ToneSound) host.sound(21);
        // The tone at index 21 starts at 50 Hz before its bar is touched.
        assertEquals(50f, tone.getFreqHz(), 0);
        DiscreteSeekBar frequency = (DiscreteSeekBar) host.view(R.id.sbFrequency);
        // A drag to a quarter of the bar; the exact value depends on the bar's range and padding,
        // so anything from 11 to 29 is accepted.
        Host.drag(frequency, 0.25f);
        int value = frequency.getProgress();
        assertTrue(value > 10 && value < 30);
        assertEquals(value + " hz", host.text(R.id.tvFrequencyValue));
        assertEquals(value, tone.getFreqHz(), 0);
        assertEquals(1, tone.getPlayStatus());
        // One second of stereo frames, left channel: a wave of value hertz rises through zero value times.
        int rises = 0;
        // Starting at 2 and stepping by 2 compares each left sample with the left sample of the
        // frame before it.
        for (int i = 2; i < StaticAudioTrack.lastWritten.length; i += 2) {
            if (StaticAudioTrack.lastWritten[i - 2] < 0 && StaticAudioTrack.lastWritten[i] >= 0) rises++;
        }
        // A tolerance of one rise allows for where the one-second buffer cuts the wave; at 20 Hz,
        // 19 to 21 rises pass.
        assertEquals(value, rises, 1);
        // Reopening the panel on the same tone must show the chosen frequency, not the 50 Hz it
        // started with.
        host.tap(21);
        assertEquals(value, frequency.getProgress());
        assertEquals(value + " hz", host.text(R.id.tvFrequencyValue));
    }

    @Test
    public void storageOpensThePickerOncePermittedAndPlaysTheChosenFile() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Music");
        // The folder gets one mp3 and one text file, so the picker list can be checked to show
        // only one of them.
        assertTrue(folder.mkdirs() && new File(folder, "calm.mp3").createNewFile() && new File(folder, "notes.txt").createNewFile());
        Host host = Host.start();
        host.tap(24);
        assertEquals(0, host.sound(24).getPlayStatus());
        host.click(R.id.btOpen);
        // The open button first asks for storage permission with request code 789; the picker
        // intent is looked up only after the grant is delivered.
        assertEquals(789, shadowOf(host.activity).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        host.activity.onRequestPermissionsResult(789, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        Intent pick = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(FilePickerActivity.class, pick).setup().get();
        ListView list = picker.findViewById(android.R.id.list);
        assertEquals("Music/", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        // The folder holds two files, but only one entry is listed inside it.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        shadowOf(host.activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Host.run(100);
        assertEquals("calm.mp3", host.text(R.id.tvFileName));
        assertEquals("calm.mp3", ((TextView) host.card(24).findViewById(R.id.tvInfo)).getText().toString());
        ShadowMediaPlayer player = SoundProbe.player(host.sound(24));
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertTrue(player.getSourceUri().getPath().endsWith("Music/calm.mp3"));
        assertEquals(1, host.sound(24).getPlayStatus());
        Host.run(1000);
        assertEquals(View.VISIBLE, host.card(24).findViewById(R.id.ivStop).getVisibility());
        host.click(R.id.ivStopAll);
        Host.press(DialogInterface.BUTTON_POSITIVE);
        // Stop all asks for confirmation; pressing its positive button sets status 2 at once.
        assertEquals(2, host.sound(24).getPlayStatus());
        Host.run(1100);
        // The player volumes are checked only after 1100 ms, so reaching 0 may take up to about a
        // second after the status change.
        assertEquals(0f, player.getLeftVolume(), 0);
        assertEquals(0f, player.getRightVolume(), 0);

        File broken = new File(folder, "broken.mp3");
        ShadowMediaPlayer.addException(DataSource.toDataSource(host.activity, Uri.fromFile(broken)), new IOException());
        // The broken file's data source throws IOException, and its path is delivered straight in
        // the result_file_path extra without the picker; status stays 2, so a failing file does
        // not start playback.
        shadowOf(host.activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result_file_path", broken.getPath()));
        assertEquals(2, host.sound(24).getPlayStatus());
    }

    @Test
    public void recorderRecordsWithElapsedTimeStopsAndPlaysItsOwnRecording() throws Exception {
        // Recording permission is granted before start, so the first click on the record button is
        // expected to start recording directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Host host = Host.start();
        host.tap(30);
        RecordedSound recorder = (RecordedSound) host.sound(30);
        host.click(R.id.btRecord);
        assertTrue(recorder.isRecording());
        assertEquals("Stop", host.text(R.id.btRecord));
        assertEquals(View.VISIBLE, host.card(30).findViewById(R.id.ivStopRecording).getVisibility());
        Host.run(1100);
        // After 1100 ms, the elapsed time shows one whole second in hours, minutes and seconds.
        assertEquals("Recording: 00:00:01", host.text(R.id.tvRecordInfo));

        host.click(R.id.btRecord);
        assertFalse(recorder.isRecording());
        assertEquals("Record", host.text(R.id.btRecord));
        // The file is numbered 25, not by the card index 30; the refusal toast in the next test
        // names the same 25.
        assertTrue(recorder.getFilePath().endsWith("/record_25.aac"));
        host.card(30).findViewById(R.id.ivStop).performClick();
        host.tap(30);
        assertEquals(1, recorder.getPlayStatus());
        assertTrue(SoundProbe.player(recorder).getSourceUri().getPath().endsWith("/record_25.aac"));
    }

    @Test
    public void oneRecorderAtATimeEachInItsOwnFileAndAnOldRecordingIsReplacedOnlyOnYes() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Host host = Host.start();
        RecordedSound first = (RecordedSound) host.sound(30);
        RecordedSound second = (RecordedSound) host.sound(31);
        host.tap(30);
        host.click(R.id.btRecord);
        // drawController switches the panel to the second recorder without a tap, so btRecord now
        // acts on sound 31 while sound 30 still records.
        host.activity.itemController.drawController(second);
        host.click(R.id.btRecord);
        assertFalse(second.isRecording());
        assertEquals("A Recorder is already running at: 25", ShadowToast.getTextOfLatestToast());

        host.card(30).findViewById(R.id.ivStopRecording).performClick();
        assertFalse(first.isRecording());
        // Stopping from the card sets the shared active recorder to -1, which lets the second
        // recorder start.
        assertEquals(-1, SharedValues.getActiveRecorder());
        // Two clicks start and then stop the second recorder, giving it a recording of its own.
        host.click(R.id.btRecord);
        host.click(R.id.btRecord);
        assertNotEquals(first.getFilePath(), second.getFilePath());
        // Each recorder's player points at its own file, record_25 and record_26, so neither
        // recording overwrites the other.
        assertTrue(SoundProbe.player(first).getSourceUri().getPath().endsWith("/record_25.aac"));
        assertTrue(SoundProbe.player(second).getSourceUri().getPath().endsWith("/record_26.aac"));

        host.click(R.id.btRecord);
        // A further click on a recorder that already has a file asks first, and recording starts
        // only after the positive button.
        assertEquals("Replace old recording?", shadowOf(Host.dialog()).getTitle().toString());
        assertFalse(second.isRecording());
        Host.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(second.isRecording());
    }
}
