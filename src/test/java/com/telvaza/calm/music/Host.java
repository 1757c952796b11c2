package com.telvaza.calm.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telvaza.calm.music.helper.SharedValues;
import com.telvaza.calm.music.sound.SoundBox;
import com.telvaza.calm.music.util.IabHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The host's part of a run, as Android does it: the service is created and started, its binder
 * answers bindService, and MainActivity is launched; then the main looper runs.
 */
final class Host {
    final ServiceController<MainService> serviceController;
    final MainService service;
    ActivityController<MainActivity> activityController;
    MainActivity activity;

    private Host(Intent launch) throws ReflectiveOperationException {
        newProcess();
        // A frame waits for its time to come, instead of moving the clock when it is asked for.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's MediaPlayer plays nothing: every source lasts two seconds.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        Intent serviceIntent = new Intent(app, MainService.class).setAction("com.telvaza.calm.music.default");
        serviceController = Robolectric.buildService(MainService.class, serviceIntent);
        service = serviceController.create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
                service.onBind(serviceIntent));
        launch(launch);
    }

    /** Starts the app from the launcher. */
    static Host start() throws ReflectiveOperationException {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    static Host start(Intent launch) throws ReflectiveOperationException {
        return new Host(launch.setClass(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    void launch(Intent launch) {
        activityController = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = activityController.get();
        run(100);
    }

    /** Lets the main looper run for the given time. */
    static void run(long millis) {
        // Frame by frame, so that time passes as it does on a device: a running animation moves
        // one frame a step and does not carry the clock past the given time.
        for (long step; millis > 0; millis -= step) {
            step = Math.min(millis, ShadowChoreographer.getFrameDelay().toMillis());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
    }

    SoundBox sound(int position) {
        return service.getSoundBoxOperator().getSoundBoxList().get(position);
    }

    /** The card at an adapter position. */
    View card(int position) {
        RecyclerView grid = activity.findViewById(R.id.rvSoundBoxes);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a card, as a user does, and lets the panel come in. */
    void tap(int position) {
        card(position).findViewById(R.id.rlSoundBox).performClick();
        run(100);
    }

    /** A view of the sound panel, or else of the main screen. */
    View view(int id) {
        View view = activity.findViewById(R.id.flItemController).findViewById(id);
        return view != null ? view : activity.findViewById(id);
    }

    /** The text of a view of the sound panel, or else of the main screen. */
    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    void click(int id) {
        view(id).performClick();
        run(100);
    }

    /** Drags a seek bar's thumb to a point along its width (0 to 1) and lets go. */
    static void drag(View seekBar, float fraction) {
        float x = seekBar.getWidth() * fraction;
        float y = seekBar.getHeight() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
            seekBar.dispatchTouchEvent(event);
        }
        run(100);
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a button of the dialog on screen and lets its action run. */
    static void press(int which) {
        dialog().getButton(which).performClick();
        run(100);
    }

    /** A new process: the app's static state starts over, stored preferences and rows stay. */
    private static void newProcess() throws ReflectiveOperationException {
        Field field = SharedValues.class.getDeclaredField("sharedValues");
        field.setAccessible(true);
        field.set(null, null);
        SharedValues.setActiveRecorder(-1);
        IabHelper.setTestPurchase(null);
    }
}
