/*
 * Runs as an Android service that owns a single SoundBoxOperator, created on the first start
 * command and reused afterwards. Start intents with the play/pause action toggle global playback,
 * inform the optional listener and refresh the notification with id 99999, which the sleep timer
 * also retitles on each tick. Bound clients get the service instance through the binder, and
 * isBound together with the operator's idle state decides, 1.5 s after updateStatus, whether to
 * stop or change foreground mode. On destroy, shared values are saved and each sound box is
 * written to the database.
 */
package com.telvaza.calm.music;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDelegate;

import com.telvaza.calm.music.helper.Converter;
import com.telvaza.calm.music.helper.DatabaseHelper;
import com.telvaza.calm.music.helper.NotificationHelper;
import com.telvaza.calm.music.sound.RecordedSound;
import com.telvaza.calm.music.sound.SoundBox;
import com.telvaza.calm.music.sound.StorageSound;
import com.telvaza.calm.music.sound.ToneSound;

import java.util.List;

public class MainService extends Service {
    /**
     * Handed to every binding client, so each one receives the same service instance.
     */
    private final IBinder serviceBinder = new MainServiceBinder();

    /**
     * Guards operator creation so later start commands reuse the operator and its sleep timer
     * instead of replacing them.
     */
    private boolean isStarted = false;
    /**
     * Read only by updateStatus; Android calls onUnbind once all clients have unbound, which
     * clears it.
     */
    private boolean isBound = false;

    private OnGlobalPlayPauseListener onGlobalPlayPauseListener;
    private SoundBoxOperator soundBoxOperator;

    static {
        // Runs once, when the class loads, so vector drawables from resources are available before
        // any notification is built.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        isBound = true;
        return serviceBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        isBound = false;
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The start mode chosen by the base class is kept and returned unchanged.
        int value = super.onStartCommand(intent, flags, startId);

        if (!isStarted)
        {
            soundBoxOperator = new SoundBoxOperator(this);
            isStarted = true;

            // Added with the operator, so one listener serves every start.
            //if timer is on, keep updating the notification's title
            soundBoxOperator.getSleepTimer().addOnTimerTickListener(new SleepTimer.OnTimerTickListener() {
                @Override
                @SuppressLint("DefaultLocale")
                public void onTick(long millisUntilFinished) {
                    // Same notification id as toForeground, so the running foreground notification
                    // is retitled rather than a new one posted.
                    NotificationHelper.updateCustomNotification(99999, "Timer off in " + Converter.millisToTimeString(millisUntilFinished));
                }

                @Override
                public void onFinish() {
                    // Expiry or Stop may leave nothing playing, so the service gets the chance to
                    // leave the foreground or stop before the text changes.
                    updateStatus();

                    NotificationHelper.updateCustomNotification(99999, "Have a nice day!");
                    // false shows the paused state, matching the global pause the timer has just
                    // applied.
                    NotificationHelper.refreshPlayPauseButton(99999, false);
                }
            });
        }

        if (intent != null && intent.getAction() != null)
        {
            // The default action only starts the service; of the actions checked here, just
            // play/pause changes anything.
            if (!intent.getAction().equals("com.telvaza.calm.music.default"))
                if (intent.getAction().equals("com.telvaza.calm.music.play.pause"))
                {
                    soundBoxOperator.toggleGlobalPlayPause();
                    if (onGlobalPlayPauseListener != null)
                        onGlobalPlayPauseListener.onGlobalPlayPauseChange();

                    // Passes true only when the master global pause status equals 1.
                    NotificationHelper.refreshPlayPauseButton(99999, soundBoxOperator.getSharedValues().getMasterGlobalPauseStatus() == 1);
                }
        }

        return value;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A service that was only bound never got its operator, so there is nothing to save.
        if (soundBoxOperator == null)
            return;

        // Save the sounds and their properties to local storage so that they can be restored later
        soundBoxOperator.onDestroy();
        // Saved after the operator's own onDestroy, so state it settles on shutdown is included.
        soundBoxOperator.getSharedValues().savePersistently();
        DatabaseHelper databaseHelper = new DatabaseHelper(this);

        List<SoundBox> list = soundBoxOperator.getSoundBoxList();
        for (int x = 0; x < list.size(); x++)
        {
            SoundBox soundBox = list.get(x);
            // Defaults for types that carry neither a frequency nor a file: 0 Hz and no path.
            float freq = 0; String filePath = null;

            if (soundBox.getType() == SoundBox.TONE_SOUND)
                freq = ((ToneSound) soundBox).getFreqHz();
            else if (soundBox.getType() == SoundBox.STORAGE_SOUND) {
                filePath = ((StorageSound) soundBox).getFilePath();
            }
            else if (soundBox.getType() == SoundBox.RECORDED_SOUND) {
                filePath = ((RecordedSound) soundBox).getFilePath();
            }

            // Acts as an upsert: a sound box with no existing row (zero rows updated) is inserted
            // instead.
            if (databaseHelper.update(soundBox, freq, filePath) == 0)
                databaseHelper.insert(soundBox, freq, filePath);
        }
    }

    public SoundBoxOperator getSoundBoxOperator() {
        return soundBoxOperator;
    }

    public void toForeground()
    {
        // Uses the id that NotificationHelper updates elsewhere, so later title and button changes
        // hit this notification.
        startForeground(99999, NotificationHelper.createNotification(this));
    }

    public void toBackground()
    {
        stopForeground(false);  // keep the notification when leaving the foreground
    }

    public void stopService()
    {
        stopSelf();
    }

    public void updateStatus()
    {
        //wait for a short period of time to see whether the sounds restart
        //if not, stop the service
        new Handler().postDelayed(new Runnable() {
            // Runs on the handler of the thread that called updateStatus, 1500 ms later.
            @Override
            public void run() {
                //stopping the service is only allowed
                //when no component is bound and all sounds are stopped
                if (!isBound && isIdle())
                    stopService();

                //start/stop foreground based on sounds status
                if (isIdle())
                    toBackground();
                else
                    toForeground();
            }
        }, 1500);
    }

    public boolean isIdle()
    {
        // Delegates to the operator, so it needs onStartCommand to have run first.
        return soundBoxOperator.isAllStopped();
    }

    public void setOnGlobalPlayPauseListener(OnGlobalPlayPauseListener onGlobalPlayPauseListener)
    {
        // Holds one listener; each call replaces the previous one and null removes it.
        this.onGlobalPlayPauseListener = onGlobalPlayPauseListener;
    }

    class MainServiceBinder extends Binder
    {
        /**
         * Gives bound clients the enclosing service so they can call its public methods directly.
         */
        MainService getService() {
            return MainService.this;
        }
    }

    public interface OnGlobalPlayPauseListener {
        void onGlobalPlayPauseChange();
    }
}
