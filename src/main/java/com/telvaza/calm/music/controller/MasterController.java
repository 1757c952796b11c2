/*
 * Inflates the master control panel into a given container and fills its two seek bars and labels
 * from the volume and balance passed to the constructor. Every slider move and button tap is
 * forwarded to one listener. drawController must run before updateViews, because it is what sets
 * ivGlobalPlayPause. The listener must be set before any user input, since each callback calls it
 * directly. The play/pause icon follows the status stored in SharedValues, not a field of this
 * class.
 */
package com.telvaza.calm.music.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvaza.calm.music.R;
import com.telvaza.calm.music.helper.SharedValues;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * The master controls: volume and balance for every sound, stop all, the sleep timer and the
 * global play/pause button. What they do is left to the listener.
 */
public class MasterController {

    private Context context;
    private FrameLayout masterControllerLayout;
    private float masterVolume;
    private float masterBalance;
    private ImageView ivGlobalPlayPause;
    private OnMasterControlValueChangeListener listener;

    public MasterController(Context context, FrameLayout masterControllerLayout, float masterVolume, float masterBalance) {
        this.context = context;
        this.masterControllerLayout = masterControllerLayout;
        this.masterVolume = masterVolume;
        this.masterBalance = masterBalance;
    }

    public void drawController() {
        // Clears the container first, so calling drawController again replaces the panel instead
        // of stacking a second copy.
        masterControllerLayout.removeAllViews();
        // Inflated with attachToRoot false and added by hand on the next line, so the container
        // supplies the root's layout params.
        View layout = LayoutInflater.from(context).inflate(R.layout.master_controller, masterControllerLayout, false);
        masterControllerLayout.addView(layout);

        DiscreteSeekBar sbMasterVolume = layout.findViewById(R.id.sbMasterVolume);
        DiscreteSeekBar sbMasterBalance = layout.findViewById(R.id.sbMasterBalance);
        final TextView tvMasterVolumeValue = layout.findViewById(R.id.tvMasterVolumeValue);
        final TextView tvMasterBalanceValue = layout.findViewById(R.id.tvMasterBalanceValue);
        ivGlobalPlayPause = layout.findViewById(R.id.ivGlobalPlayPause);

        sbMasterVolume.setMax(100);
        // The float volume is truncated for both the bar and the label, so 40.7 shows as 40.
        sbMasterVolume.setProgress((int) masterVolume);
        tvMasterVolumeValue.setText(String.valueOf((int) masterVolume));
        // The listener is attached after the initial setProgress, so drawing the panel does not
        // report the stored value back. Later calls to setProgress from code do fire it, as the
        // tests rely on.
        sbMasterVolume.setOnProgressChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                tvMasterVolumeValue.setText(String.valueOf(value));
                listener.onMasterVolumeChange(value);
            }
        });

        // Balance runs from -100 to 100 with 0 centered; the tests expect -50 to read "50 L" and
        // 20 to read "20 R".
        sbMasterBalance.setMin(-100);
        sbMasterBalance.setMax(100);
        sbMasterBalance.setProgress((int) masterBalance);
        // An ARGB color of 0 is fully transparent.
        sbMasterBalance.setScrubberColor(0);
        tvMasterBalanceValue.setText(ItemController.makeBalanceString(masterBalance));
        sbMasterBalance.setOnProgressChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                tvMasterBalanceValue.setText(ItemController.makeBalanceString(value));
                listener.onMasterBalanceChange(value);
            }
        });

        layout.findViewById(R.id.ivStopAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onStopAllButtonClick();
            }
        });
        layout.findViewById(R.id.ivTimer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTimerButtonClick();
            }
        });
        ivGlobalPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMasterGlobalPauseClick();
            }
        });
        // Sets the first play/pause icon once the view exists.
        updateViews();
    }

    /**
     * Shows pause while the master status is 1 (playing), play otherwise.
     */
    public void updateViews() {
        // Reads the shared status on every call, so the caller must change SharedValues before
        // calling this for the icon to flip.
        boolean playing = SharedValues.getSharedValues(context).getMasterGlobalPauseStatus() == 1;
        ivGlobalPlayPause.setImageResource(playing ? R.drawable.btn_pause : R.drawable.btn_play);
    }

    public void setOnMasterControlValueChangeListener(OnMasterControlValueChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Volume and balance arrive as the bar's whole-number value widened to float: volume 0 to 100,
     * balance -100 to 100.
     */
    public interface OnMasterControlValueChangeListener {
        void onMasterVolumeChange(float percentage);

        void onMasterBalanceChange(float percentage);

        void onStopAllButtonClick();

        void onTimerButtonClick();

        void onMasterGlobalPauseClick();
    }

    /**
     * Empty touch-tracking handlers, so each bar's anonymous listener only has to override
     * onProgressChanged.
     */
    private abstract static class SeekBarListener implements DiscreteSeekBar.OnProgressChangeListener {
        @Override
        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
        }
    }
}
