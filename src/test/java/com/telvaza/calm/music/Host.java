package com.telvaza.calm.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.telvaza.calm.music.helper.SharedValues;
import com.telvaza.calm.music.util.IabHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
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

    private Host(Intent launch) {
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
    static Host start() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    static Host start(Intent launch) {
        return new Host(launch.setClass(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    void launch(Intent launch) {
        activityController = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = activityController.get();
        run(100);
    }

    /** Lets the main looper run for the given time. */
    static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A new process: the app's static state starts over, stored preferences and rows stay. */
    static void newProcess() throws ReflectiveOperationException {
        Field field = SharedValues.class.getDeclaredField("sharedValues");
        field.setAccessible(true);
        field.set(null, null);
        SharedValues.setActiveRecorder(-1);
        IabHelper.setTestPurchase(null);
    }
}
