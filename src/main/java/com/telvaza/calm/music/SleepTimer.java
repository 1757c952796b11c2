/*
 * Keeps a sleep timer whose start time and duration live in SharedValues, so a timer set earlier
 * can be resumed by checkPreviousTimer. A dialog built around a circular seek bar picks minutes 0
 * to 59 while lap counts whole hours; pressing Set stores now as the start and the chosen
 * duration, then calls setTimer. setTimer reposts a runnable every 200 ms that passes the
 * remaining milliseconds to every listener, and at expiry globally pauses the sounds and calls
 * onFinish. Stop clears the stored values and also calls onFinish, without pausing.
 */
package com.telvaza.calm.music;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvaza.calm.music.helper.SharedValues;
import com.devadvance.circularseekbar.CircularSeekBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

class SleepTimer {
    private SoundBoxOperator soundBoxOperator;
    private SharedValues sharedValues;
    /**
     * Decides whether the dialog opens on the remaining time or on the one-hour default.
     */
    private boolean isTimerOn = false;
    /**
     * Blocks a second dialog while one is showing; the dismiss listener clears it.
     */
    private boolean isDialogOpen = false;

    //This handler will be used to trigger a "runnableTimer" to notify [this] every 200ms.
    private Handler handler = new Handler();
    /**
     * The tick currently scheduled; each setTimer replaces it after removing the pending one.
     */
    private Runnable runnableTimer;
    private List<OnTimerTickListener> onTimerTickListenerList = new ArrayList<>();

    /**
     * Minute position of the seek bar, 0 to 59; lap below holds whole hours and never drops under
     * 0.
     */
    private int lastProgress;
    private int lap;

    //SleepTimer's job is to switch off the [globalPlayPause] at the specified time.
    //Listeners are informed on every tick and when the timer finishes or is stopped.
    public interface OnTimerTickListener {
		void onTick(long millisUntilFinished);
		void onFinish();
	}

    SleepTimer(SoundBoxOperator soundBoxOperator) {
        this.soundBoxOperator = soundBoxOperator;
        this.sharedValues = soundBoxOperator.getSharedValues();
    }

    void checkPreviousTimer()
    {
        // Remaining time = start + duration - now; e.g. start 1,000,000, duration 600,000, now
        // 1,300,000 gives 300,000 and the timer resumes, while a stopped timer (both 0) gives a
        // negative value.
        long nextStop = sharedValues.getTimerStartAt() + sharedValues.getTimerDuration() - System.currentTimeMillis();

        if (nextStop > 0)
            setTimer();
    }

    void openTimerDialog(Context context)
    {
        if (isDialogOpen == false)
        {
            isDialogOpen = true;

            if (isTimerOn)
            {
                // Clamped at 0 for an expired timer whose last tick has not run yet; e.g.
                // 5,430,000 ms gives hours 1 and minutes 90 - 60 = 30, and leftover seconds are
                // dropped.
                long currentTimerRange = Math.max(sharedValues.getTimerStartAt() + sharedValues.getTimerDuration() - System.currentTimeMillis(), 0);
                long hours = TimeUnit.MILLISECONDS.toHours(currentTimerRange);
                long minutes = TimeUnit.MILLISECONDS.toMinutes(currentTimerRange) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(currentTimerRange));

                lap = (int) hours;
                lastProgress = (int) minutes;
            }
            else {
                // With no timer running, the picker starts at one hour and zero minutes.
                lap = 1;
                lastProgress = 0;
            }

            // inflate the time picker layout
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            //show the dialog, calculate the duration that the timerCounter should run, update the timerText
            if (inflater != null) {
                View dialogLayout = inflater.inflate(R.layout.time_picker, null);

                final CircularSeekBar circularSeekBar = dialogLayout.findViewById(R.id.circularSeekBar);
                final TextView tvMinutes = dialogLayout.findViewById(R.id.tvMinutes);
                final TextView tvDetails = dialogLayout.findViewById(R.id.tvDetails);
                Button btHourDecrease = dialogLayout.findViewById(R.id.btHourDecrease);
                Button btTwoHour = dialogLayout.findViewById(R.id.btTwoHour);
                Button btHourIncrease = dialogLayout.findViewById(R.id.btHourIncrease);

                View.OnClickListener onHourClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.btHourDecrease:
                                // Decrease stops at 0 hours; increase has no upper limit.
                                lap--;
                                if (lap < 0)
                                    lap = 0;
                                break;

                            case R.id.btTwoHour:
                                // The two-hour preset also resets the minutes to zero.
                                lap = 2;
                                lastProgress = 0;
                                circularSeekBar.setProgress(0);
                                break;

                            case R.id.btHourIncrease:
                                lap++;
                                break;
                        }

                        updateTimePickerViews(tvMinutes, tvDetails, circularSeekBar);
                    }
                };

                btHourDecrease.setOnClickListener(onHourClickListener);
                btTwoHour.setOnClickListener(onHourClickListener);
                btHourIncrease.setOnClickListener(onHourClickListener);

                circularSeekBar.setProgress(lastProgress);
                circularSeekBar.setMax(59);
                circularSeekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
                        //determine the "direction" of the actual progress
                        //forward: update "lap += 1" when progress crosses 60 from 0
                        //reverse: update "lap -= 1" when progress crosses 0 from 60

                        //forward
                        if (46 <= lastProgress && lastProgress <= 59 && 0 <= progress && progress <= 14)
                            lap += 1;

                            //reverse
                        else if (0 <= lastProgress && lastProgress <= 14 && 46 <= progress && progress <= 59) {
                            // Both windows span 14 minutes each side of the top of the dial; e.g.
                            // lastProgress 58 then progress 2 adds an hour, lastProgress 3 then
                            // progress 55 removes one, and a move from 20 to 40 changes neither.
                            lap -= 1;
                            if (lap < 0)
                                lap = 0;
                        }

                        // Stored after the checks so the next callback compares against this
                        // position.
                        lastProgress = progress;
                        updateTimePickerViews(tvMinutes, tvDetails, circularSeekBar);
                    }

                    @Override
                    public void onStartTrackingTouch(CircularSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(CircularSeekBar seekBar) {

                    }
                });
                updateTimePickerViews(tvMinutes, tvDetails, circularSeekBar);   //to force initial update
                AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogDark)
                        .setTitle("Set Timer")
                        .setView(dialogLayout)
                        .setPositiveButton("Set", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // e.g. lap 1 and lastProgress 30 give 3,600,000 + 1,800,000 =
                                // 5,400,000 ms.
                                final long duration = lap * 60 * 60 * 1000 + lastProgress * 60 * 1000;

                                // Stored in SharedValues so both the tick and checkPreviousTimer
                                // compute remaining time from the same values.
                                sharedValues.setTimerStartAt(System.currentTimeMillis());
                                sharedValues.setTimerDuration(duration);

                                setTimer();
                            }
                        })
                        .setNegativeButton("Stop", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Stop cancels any running timer; Cancel only closes the dialog.
                                stopTimer();
                            }
                        })
                        .setNeutralButton("Cancel", null)
                        .show();

                //set dismiss listener
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Set after show, and resets the guard however the dialog closes, so the
                        // next open is allowed.
                        isDialogOpen = false;
                    }
                });
            }
        }
    }

    private void updateTimePickerViews(TextView tvMinutes, TextView tvDetails, CircularSeekBar circularSeekBar)
    {
        // e.g. lap 2 and lastProgress 15 show 135.
        final int totalMinutes = lap * 60 + lastProgress;
        tvMinutes.setText(String.valueOf(totalMinutes));

        // Plurals are used only above 1, and the detail line stays empty under one hour.
        String hourString = lap > 1 ? "Hours" : "Hour";
        String minuteString = lastProgress > 1 ? "Minutes" : "Minute";
        tvDetails.setText(lap == 0 ? "" : lap + " " + hourString + " " + lastProgress + " "  + minuteString);

        //change color of the SeekBar
        int halfwayProgress = (lastProgress + 30) % 60;
        // Six hue degrees per minute covers 0 to 354; e.g. minute 10 gives hue 60 and its halfway
        // partner 40 gives hue 240.
        int primaryColor = Color.HSVToColor(new float[] {lastProgress * 6, 1, 1});
        int secondaryColor = Color.HSVToColor(new float[] {halfwayProgress * 6, 1, 1});

        // A black circle marks a duration under one hour.
        if (lap == 0)
            circularSeekBar.setCircleColor(Color.BLACK);
        else
            circularSeekBar.setCircleColor(primaryColor);
        circularSeekBar.setCircleProgressColor(primaryColor);
        circularSeekBar.setPointerColor(secondaryColor);
        circularSeekBar.setPointerHaloColor(primaryColor);
    }

    private void setTimer()
    {
        // Set at once, so a dialog opened before the first tick already shows the remaining time.
        isTimerOn = true;

        //drop a still pending run of a previous timer
        if (runnableTimer != null)
            handler.removeCallbacks(runnableTimer);

        runnableTimer = new Runnable() {
            @Override
            public void run() {
                // Recomputed on each run from stored values, so a new Set while running takes
                // effect on the next tick.
                long currentRange = sharedValues.getTimerStartAt() + sharedValues.getTimerDuration() - System.currentTimeMillis();

                if (currentRange > 0) {
                    //calls itself again every 200ms
                    handler.postDelayed(runnableTimer, 200);
                    notifyListenersOnTick(currentRange);
                }
                else {
                    //timer finished
                    handler.removeCallbacks(runnableTimer);
                    // Pauses first, so listeners' onFinish (e.g. MainService's status update) sees
                    // the sounds stopped.
                    soundBoxOperator.globalPause();
                    notifyListenersOnFinish();

                    isTimerOn = false;
                }
            }
        };

        handler.postDelayed(runnableTimer, 200);
    }

    private void stopTimer()
    {
        // Zeroing both makes the remaining time negative, so checkPreviousTimer will not resume
        // it.
        sharedValues.setTimerStartAt(0);
        sharedValues.setTimerDuration(0);

        handler.removeCallbacks(runnableTimer);
        isTimerOn = false;
        // Listeners get onFinish for Stop as for expiry, but no global pause happens here.
        notifyListenersOnFinish();
    }

    /**
     * The same listener can be added more than once.
     */
    void addOnTimerTickListener(OnTimerTickListener onTimerTickListener) {
        this.onTimerTickListenerList.add(onTimerTickListener);
    }

    void removeOnTimerTickListener(OnTimerTickListener onTimerTickListener) {
        // List.remove drops only the first occurrence of a listener that was added more than once.
        this.onTimerTickListenerList.remove(onTimerTickListener);
    }

    private void notifyListenersOnTick(long millisUntilFinished) {
        // Listeners are called in the order they were added, on the handler's thread.
        for (int x = 0; x < onTimerTickListenerList.size(); x++)
            onTimerTickListenerList.get(x).onTick(millisUntilFinished);
    }

    private void notifyListenersOnFinish() {
        for (int x = 0; x < onTimerTickListenerList.size(); x++)
            onTimerTickListenerList.get(x).onFinish();
    }
}
