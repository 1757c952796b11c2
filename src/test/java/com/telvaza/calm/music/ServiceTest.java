/*
 * Checks what outlives a single screen: the sleep timer kept by the service, the foreground
 * notification, and settings kept in preferences and the sounds table. Some tests destroy the
 * activity and the service and call Host.start again. That clears static state but keeps stored
 * preferences and rows, so the second host must read back what the first saved.
 */
package com.telvaza.calm.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.devadvance.circularseekbar.CircularSeekBar;
import com.telvaza.calm.music.helper.DatabaseHelper;
import com.telvaza.calm.music.sound.ToneSound;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** What the service carries: the sleep timer, the notification and the values kept between runs. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    @Test
    public void sleepTimerCountsDownAndPausesEverythingWhenItRunsOut() throws Exception {
        Host host = Host.start();
        host.tap(0);
        host.click(R.id.ivTimer);
        AlertDialog dialog = Host.dialog();
        // The timer dialog opens at 60 minutes.
        assertEquals("60", text(dialog, R.id.tvMinutes));
        View circle = dialog.findViewById(R.id.circularSeekBar);
        long now = SystemClock.uptimeMillis();
        // A tap near the top of the circle at 60% of its width moves the minutes within the
        // current hour, so 60 becomes 62. One hour decrease then leaves 2.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            circle.dispatchTouchEvent(MotionEvent.obtain(now, now, action, circle.getWidth() * 0.6f, 0, 0));
        }
        assertEquals("62", text(dialog, R.id.tvMinutes));
        dialog.findViewById(R.id.btHourDecrease).performClick();
        assertEquals("2", text(dialog, R.id.tvMinutes));
        // OK starts a 2-minute timer, and after one second the label has counted down into
        // 00:01:5x.
        Host.press(DialogInterface.BUTTON_POSITIVE);
        Host.run(1000);
        assertTrue(host.text(R.id.tvSleepTimer).startsWith("Timer off: 00:01:5"));

        // Two more minutes pass the end: the label clears, sound 0 is paused (2) and the master
        // status becomes 0.
        Host.run(2 * 60 * 1000);
        assertEquals("", host.text(R.id.tvSleepTimer));
        assertEquals(2, host.sound(0).getPlayStatus());
        assertEquals(0, host.activity.sharedValues.getMasterGlobalPauseStatus());
    }

    @Test
    public void stopClearsTheTimerAndAStoredTimerResumesAfterARestart() throws Exception {
        Host host = Host.start();
        host.click(R.id.ivTimer);
        // Accepting the default starts a 60-minute timer.
        Host.press(DialogInterface.BUTTON_POSITIVE);
        Host.run(1000);
        assertTrue(host.text(R.id.tvSleepTimer).startsWith("Timer off: 00:59:5"));
        host.activityController.pause().stop().destroy();
        // With both destroyed, the next Host.start has fresh static state, so the running timer
        // can only come back from stored values.
        host.serviceController.destroy();

        // Launching with the timer action resumes the stored countdown and opens the timer dialog
        // set to the 59 minutes left.
        host = Host.start(new Intent("com.telvaza.calm.music.timer"));
        Host.run(1000);
        assertTrue(host.text(R.id.tvSleepTimer).startsWith("Timer off: 00:59:5"));
        AlertDialog dialog = Host.dialog();
        assertEquals("Set Timer", shadowOf(dialog).getTitle().toString());
        assertEquals("59", text(dialog, R.id.tvMinutes));
        // The negative button cancels the timer, which clears the label and sets the stored
        // duration to 0.
        Host.press(DialogInterface.BUTTON_NEGATIVE);
        Host.run(1000);
        assertEquals("", host.text(R.id.tvSleepTimer));
        assertEquals(0, host.activity.sharedValues.getTimerDuration());

        // A new timer intent to the running activity opens a fresh dialog rather than reusing the
        // old one.
        host.activityController.newIntent(new Intent("com.telvaza.calm.music.timer"));
        assertTrue(Host.dialog() != dialog && Host.dialog().isShowing());
    }

    @Test
    public void timerCircleCountsAnHourEachTimeItWrapsAndNeverBelowNone() throws Exception {
        Host host = Host.start();
        host.click(R.id.ivTimer);
        AlertDialog dialog = Host.dialog();
        CircularSeekBar circle = dialog.findViewById(R.id.circularSeekBar);
        // Each pair is {circle progress, expected minutes}. Crossing the top forward adds an hour
        // and crossing back removes one. So 50 gives 50; 5 wraps to 65; 30 gives 90; 55 gives 115;
        // 3 wraps to 123; 58 wraps back to 118; 10 wraps to 130; 50 goes back to 110; 5 wraps to
        // 125.
        int[][] steps = {{50, 50}, {5, 65}, {30, 90}, {55, 115}, {3, 123}, {58, 118}, {10, 130}, {50, 110}, {5, 125}};
        for (int[] step : steps) {
            circle.setProgress(step[0]);
            assertEquals(String.valueOf(step[1]), text(dialog, R.id.tvMinutes));
        }
        // Two hour decreases take 125 down to 5, and at 5 minutes the details line is empty.
        dialog.findViewById(R.id.btHourDecrease).performClick();
        dialog.findViewById(R.id.btHourDecrease).performClick();
        assertEquals("5", text(dialog, R.id.tvMinutes));
        assertEquals("", text(dialog, R.id.tvDetails));
        circle.setProgress(55);
        assertEquals("55", text(dialog, R.id.tvMinutes));
        // The two-hour shortcut sets 120 minutes, which the details line shows as "2 Hours 0
        // Minute".
        dialog.findViewById(R.id.btTwoHour).performClick();
        assertEquals("2 Hours 0 Minute", text(dialog, R.id.tvDetails));
    }

    @Test
    public void notificationIsPostedWhileASoundPlaysAndItsButtonTogglesPlayback() throws Exception {
        Host host = Host.start();
        // With nothing playing, two seconds pass without a foreground notification.
        Host.run(2000);
        assertNull(shadowOf(host.service).getLastForegroundNotification());
        host.tap(0);
        // After a tap and 1.6 s, the service is in the foreground with a notification.
        Host.run(1600);
        Notification notification = shadowOf(host.service).getLastForegroundNotification();
        assertNotNull(notification);

        // Cleared so that the next started service found is the one the notification button sends.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        FrameLayout parent = new FrameLayout(host.activity);
        // Inflates the notification's RemoteViews into real views so their click pending intents
        // can fire.
        View views = notification.contentView.apply(host.activity, parent);
        views.findViewById(R.id.ivNotificationPlayPause).performClick();
        Intent playPause = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.telvaza.calm.music.play.pause", playPause.getAction());
        // Robolectric only records the started-service intent, so the test delivers it to the
        // service itself.
        host.serviceController.withIntent(playPause).startCommand(0, 2);
        Host.run(100);
        assertEquals(2, host.sound(0).getPlayStatus());
        assertEquals("All sounds is paused", ShadowToast.getTextOfLatestToast());
        // After the pause and another 1.6 s, the service has left the foreground.
        Host.run(1600);
        assertTrue(shadowOf(host.service).isForegroundStopped());

        views.findViewById(R.id.ivNotificationTimer).performClick();
        assertEquals("com.telvaza.calm.music.timer", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void valuesSetInOneRunComeBackAfterTheServiceIsDestroyed() throws Exception {
        Host host = Host.start();
        // Changes sound 0's volume, balance and favorite through the panel the tap opened, then
        // sound 21's tone and the master values. The second Host.start must read every one of them
        // back.
        host.tap(0);
        ((DiscreteSeekBar) host.view(R.id.sbVolume)).setProgress(30);
        ((DiscreteSeekBar) host.view(R.id.sbBalance)).setProgress(-40);
        host.click(R.id.ivFavorite);
        ((ToneSound) host.sound(21)).setNewTone(20);
        ((DiscreteSeekBar) host.view(R.id.sbMasterVolume)).setProgress(40);
        ((DiscreteSeekBar) host.view(R.id.sbMasterBalance)).setProgress(20);
        host.activityController.pause().stop().destroy();
        host.serviceController.destroy();

        host = Host.start();
        assertEquals(30f, host.sound(0).getPlayVolume(), 0);
        assertEquals(-40f, host.sound(0).getBalance(), 0);
        assertTrue(host.sound(0).isFavorite());
        // Sound 1 shows the favorite went only to the tapped sound.
        assertFalse(host.sound(1).isFavorite());
        assertEquals(20f, ((ToneSound) host.sound(21)).getFreqHz(), 0);
        assertEquals(40, ((DiscreteSeekBar) host.view(R.id.sbMasterVolume)).getProgress());
        assertEquals("20 R", host.text(R.id.tvMasterBalanceValue));
    }

    @Test
    public void aStoredRowCanOnlyUnlockASound() throws Exception {
        DatabaseHelper database = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // file_path is left out, so it is NULL in these rows; the third value sets unlocked.
        String insert = "INSERT INTO sounds (id, type, play_volume, balance, frequency, unlocked, favorite) VALUES (?, ?, 100, 0, 50, ?, 0)";
        database.getWritableDatabase().execSQL(insert, new Object[]{23, 2, 1});
        database.getWritableDatabase().execSQL(insert, new Object[]{1, 1, 0});
        // Closed so the app's own helper opens the database fresh.
        database.close();
        Host host = Host.start();
        // The test expects the row with id 23 and unlocked 1 to unlock position 22 and hide its
        // lock icon.
        assertTrue(host.sound(22).isUnlocked());
        assertEquals(View.INVISIBLE, host.card(22).findViewById(R.id.ivLocked).getVisibility());
        // Row 1 stores unlocked 0, yet sound 0 stays unlocked, so a stored 0 does not lock a
        // sound.
        assertTrue(host.sound(0).isUnlocked());
        assertFalse(host.sound(23).isUnlocked());
    }

    @Test
    public void aScreenOrABindingThatEndsEarlyLetsGoOfTheServiceAndTheNextScreenRuns() throws Exception {
        Host host = Host.start();
        TextView closedLabel = host.activity.findViewById(R.id.tvSleepTimer);
        // The first screen is destroyed, then a second is created and destroyed before it can
        // bind. A third launch must still reach the service and run the timer.
        host.activityController.pause().stop().destroy();
        Robolectric.buildActivity(MainActivity.class).create().destroy();
        host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        host.click(R.id.ivTimer);
        Host.press(DialogInterface.BUTTON_POSITIVE);
        Host.run(1000);
        assertTrue(host.text(R.id.tvSleepTimer).startsWith("Timer off: 00:59:5"));
        // The first screen's label, whose activity was destroyed, is left untouched by the running
        // timer.
        assertEquals("", closedLabel.getText().toString());

        // A service that is only bound and unbound, never started, must still go through destroy.
        Robolectric.buildService(MainService.class).create().bind().unbind().destroy();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
