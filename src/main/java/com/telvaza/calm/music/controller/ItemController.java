/*
 * Builds and runs a floating control panel inside a FrameLayout for one sound item at a time.
 * drawController inflates a layout for the item's type, wires the volume and balance sliders plus
 * controls for tone, storage file or recording, and then slides the panel into view. While the
 * panel is shown, a Handler runnable checks every 200 ms and hides the panel once 5 s pass with no
 * action; slider changes and touches refresh that timestamp. The panel can be dragged up or down,
 * and letting go after a drag hides it. File picking and recording go through MainActivity's
 * activity-result listener, and the permission request codes 789 and 678 re-run the button click
 * once the result comes back.
 */
package com.telvaza.calm.music.controller;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvaza.calm.music.MainActivity;
import com.telvaza.calm.music.R;
import com.telvaza.calm.music.helper.Converter;
import com.telvaza.calm.music.helper.SharedValues;
import com.telvaza.calm.music.sound.RecordedSound;
import com.telvaza.calm.music.sound.SoundBox;
import com.telvaza.calm.music.sound.StorageSound;
import com.telvaza.calm.music.sound.ToneSound;
import com.nbsp.materialfilepicker.MaterialFilePicker;

import java.util.regex.Pattern;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class ItemController {

    /**
     * Cast to MainActivity for permission checks, the file picker and the replace dialog, so it
     * must be that activity; context is used for the inflater and toasts.
     */
    private Context activityContext;
    private Context context;

    /**
     * Distance between the finger's raw Y at ACTION_DOWN and the panel's top margin, which keeps
     * the panel fixed relative to the finger: down at 300 with margin 50 gives 250, and a move to
     * 420 sets the margin to 170.
     */
    private int deltaY;
    private ConstraintLayout.LayoutParams layoutParams;
    private ViewMethods viewMethods;
    /**
     * Reset on ACTION_DOWN and set on ACTION_MOVE; ACTION_UP hides the panel only when it is true.
     */
    private boolean isMoved;

    /**
     * Created without a Looper argument, so it posts to the looper of the thread that builds this
     * controller.
     */
    private Handler handler = new Handler();
    private Runnable timer;
    /**
     * Wall-clock time in milliseconds of the last user action; the timer compares it with now.
     */
    private long lastAction;
    private FrameLayout itemControllerLayout;

    private ActionListener actionListener;

    /**
     * Item shown by the latest drawController; hideView and aRecordingIsStoppedFromOutside read
     * it.
     */
    private SoundBox soundBox;


    public ItemController(Context activityContext, Context context, FrameLayout itemControllerLayout) {
        this.activityContext = activityContext;
        this.context = context;
        this.itemControllerLayout = itemControllerLayout;

        viewMethods = new ViewMethods();

        // The runnable reposts itself before it checks, so it loops until hideView calls
        // removeCallbacks, and that call also cancels the repost made a moment earlier. With the
        // last action at 0 ms, the check at 5000 is not yet greater, so the panel hides at the
        // next tick.
        timer = new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(this, 200);
                if (System.currentTimeMillis() > lastAction + 5000) hideView();
            }
        };
    }

    private void setLastActionTime() {
        lastAction = System.currentTimeMillis();
    }

    /**
     * The top margin goes back to 0 so that a drag offset left from an earlier showing is dropped
     * before the panel slides back to translation 0 and the idle timer starts.
     */
    private void showView() {
        setLastActionTime();
        layoutParams = (ConstraintLayout.LayoutParams) itemControllerLayout.getLayoutParams();
        layoutParams.topMargin = 0;
        itemControllerLayout.setLayoutParams(layoutParams);

        itemControllerLayout.animate()
                .translationY(0).alpha(1).setDuration(1000)
                .setInterpolator(new AnticipateOvershootInterpolator());
        handler.postDelayed(timer, 200);
    }

    public void hideView() {
        handler.removeCallbacks(timer);
        // The recorder's tick listener writes into this panel's info text, so it is detached
        // once the panel hides.
        if (soundBox != null && soundBox.getType() == SoundBox.RECORDED_SOUND) {
            ((RecordedSound) soundBox).removeRecordTimeListener();
        }
        layoutParams = (ConstraintLayout.LayoutParams) itemControllerLayout.getLayoutParams();
        // The panel moves up by its own height, plus any positive margin left from a drag: a
        // height of 400 and a margin of 150 give -550, which takes it fully off the top.
        int hideTranslation = -itemControllerLayout.getHeight();
        if (layoutParams.topMargin > 0) hideTranslation -= layoutParams.topMargin;
        itemControllerLayout.animate()
                .translationY(hideTranslation).alpha(1).setDuration(1000)
                .setInterpolator(new AnticipateOvershootInterpolator());
    }

    @SuppressLint("InflateParams")
    public void drawController(final SoundBox soundBox) {
        this.soundBox = soundBox;
        LayoutInflater layoutInflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If there is no inflater, nothing is drawn and the panel is not shown.
        if (layoutInflater != null) {
            itemControllerLayout.removeAllViews();
            View layout;
            if (soundBox.getType() == SoundBox.TONE_SOUND)
                layout = layoutInflater.inflate(R.layout.controller_tone, null);
            else if (soundBox.getType() == SoundBox.STORAGE_SOUND)
                layout = layoutInflater.inflate(R.layout.controller_storage, null);
            else if (soundBox.getType() == SoundBox.RECORDED_SOUND)
                layout = layoutInflater.inflate(R.layout.controller_recorder, null);
            else if (soundBox.getType() == SoundBox.FACTORY_SOUND)
                layout = layoutInflater.inflate(R.layout.controller_factory, null);
            else layout = layoutInflater.inflate(R.layout.blank, null);
            itemControllerLayout.addView(layout);
            // The container itself handles dragging; flTouchListener only refreshes the idle
            // timer.
            itemControllerLayout.setOnTouchListener(viewMethods.onLayoutTouchListener);
            // The unidentified type gets the blank layout and is only slid in. Every other layout
            // must contain all the ids read below, because the results are used without null
            // checks.
            if (soundBox.getType() != SoundBox.UNIDENTIFIED_SOUND) {
                ImageView ivIcon = layout.findViewById(R.id.ivIcon);
                TextView tvName = layout.findViewById(R.id.tvName);
                final DiscreteSeekBar sbVolume = layout.findViewById(R.id.sbVolume);
                final DiscreteSeekBar sbBalance = layout.findViewById(R.id.sbBalance);
                TextView tvVolumeValue = layout.findViewById(R.id.tvVolumeValue);
                TextView tvBalanceValue = layout.findViewById(R.id.tvBalanceValue);
                final ImageView ivMinimize = layout.findViewById(R.id.ivMinimize);
                ImageView ivResetBalance = layout.findViewById(R.id.ivResetBalance);
                final ImageView ivFavorite = layout.findViewById(R.id.ivFavorite);
                FrameLayout flTouchListener = layout.findViewById(R.id.flTouchListener);
                ivIcon.setImageResource(soundBox.getIconResId());
                tvName.setText(soundBox.getName());
                // Listeners are built first but attached only after the initial setProgress calls,
                // so loading the saved values never reaches these listeners or writes back into
                // the sound.
                viewMethods.setVolumeAndBalanceSeekBarChangeListener(soundBox, tvVolumeValue, tvBalanceValue);
                // Volume runs from 0 to 100; the stored float is cut to an int for the slider and
                // label.
                sbVolume.setMax(100);
                sbVolume.setProgress((int) soundBox.getPlayVolume());
                tvVolumeValue.setText(String.valueOf((int) soundBox.getPlayVolume()));
                sbVolume.setOnProgressChangeListener(viewMethods.sbVolumeListenerTempRef);
                // Balance runs from -100 (left) to 100 (right), with 0 as the center, which is
                // what the reset button restores.
                sbBalance.setMin(-100);
                sbBalance.setMax(100);
                sbBalance.setProgress((int) soundBox.getBalance());
                sbBalance.setScrubberColor(0);
                tvBalanceValue.setText(makeBalanceString(soundBox.getBalance()));
                sbBalance.setOnProgressChangeListener(viewMethods.sbBalanceListenerTempRef);
                if (soundBox.getType() == SoundBox.TONE_SOUND) {
                    final ToneSound toneSound = (ToneSound) soundBox;
                    DiscreteSeekBar sbFrequency = layout.findViewById(R.id.sbFrequency);
                    TextView tvFrequencyValue = layout.findViewById(R.id.tvFrequencyValue);
                    viewMethods.setToneSoundSeekBarChangeListener(toneSound, tvFrequencyValue);
                    // With FREQ_HZ_DECIMAL 0 the factor is 1, so the frequency range is 1 to 80 and
                    // progress equals the value in hertz.
                    sbFrequency.setMin((int) (ToneSound.MIN_FREQ_HZ * Math.pow(10, ToneSound.FREQ_HZ_DECIMAL)));
                    sbFrequency.setMax((int) (ToneSound.MAX_FREQ_HZ * Math.pow(10, ToneSound.FREQ_HZ_DECIMAL)));
                    // Progress is the frequency times the scale factor, matching the min and max
                    // set above.
                    sbFrequency.setProgress((int) (toneSound.getFreqHz() * Math.pow(10, ToneSound.FREQ_HZ_DECIMAL)));
                    int freq = (int) (toneSound.getFreqHz() / Math.pow(10, ToneSound.FREQ_HZ_DECIMAL));
                    tvFrequencyValue.setText(freq + " hz");
                    sbFrequency.setOnProgressChangeListener(viewMethods.sbFrequencyListenerTempRef);
                } else if (soundBox.getType() == SoundBox.STORAGE_SOUND) {
                    final StorageSound storageSound = (StorageSound) soundBox;
                    final Button btOpen = layout.findViewById(R.id.btOpen);
                    final TextView tvFileName = layout.findViewById(R.id.tvFileName);
                    tvFileName.setText(storageSound.getFileName());
                    tvFileName.setSelected(true);
                    // The listener set at each click replaces whatever result handler MainActivity
                    // held, so only the latest click's handler gets results.
                    final MainActivity activity = (MainActivity) activityContext;
                    btOpen.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.setOnActivityResultListener(new MainActivity.OnActivityResultListener() {
                                @Override
                                public void onActivityResult(int requestCode, Intent data) {

                                    // 789 is the storage permission request made below; re-running
                                    // the click now finds the permission granted and opens the
                                    // picker. Every other code is handled as a picker result,
                                    // whose request code is the item's adapter position and is
                                    // passed on to onNewMedia.
                                    if (requestCode == 789/*permission code*/) {
                                        btOpen.callOnClick();//to open file picker after permission granted
                                    } else {
                                        // Path of the chosen file, read from the picker's result
                                        // extra and stored as the sound's new media.
                                        String filePath = data.getStringExtra("result_file_path");
                                        storageSound.setNewMedia(filePath);
                                        tvFileName.setText(storageSound.getFileName());
                                        actionListener.onNewMedia(requestCode);
                                    }
                                }
                            });
                            // Below API 23, permissions are granted at install, so the picker
                            // opens directly.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
                                    // The answer comes back through the listener above with code
                                    // 789.
                                    activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 789);
                                } else
                                    openFile(storageSound.getAdapterPosition(), storageSound.getFolderPath());
                            } else openFile(storageSound.getAdapterPosition(), storageSound.getFolderPath());
                        }
                    });
                } else if (soundBox.getType() == SoundBox.RECORDED_SOUND) {
                    final RecordedSound recordedSound = (RecordedSound) soundBox;
                    final Button btRecord = layout.findViewById(R.id.btRecord);
                    final TextView tvRecordInfo = layout.findViewById(R.id.tvRecordInfo);
                    tvRecordInfo.setSelected(true);
                    // The tick listener writes into this panel's text view; it is set again on
                    // every draw and removed in hideView.
                    recordedSound.setRecordTimeListener(new RecordedSound.RecordTimeListener() {
                        @Override
                        public void onTick(long millis) {
                            String recordedSeconds = "Recording: " + Converter.millisToTimeString(millis);
                            tvRecordInfo.setText(recordedSeconds);
                        }
                    });
                    final MainActivity activity = (MainActivity) activityContext;
                    btRecord.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.setOnActivityResultListener(new MainActivity.OnActivityResultListener() {
                                @Override
                                public void onActivityResult(int requestCode, Intent data) {
                                    // Other request codes are ignored here.
                                    if (requestCode == 678/*permission code*/) {
                                        btRecord.callOnClick();//to retry recording after permission granted
                                    }
                                }
                            });
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                                    activity.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO);
                                    activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 678);
                                    // Returning skips onRecordAction until the retry click after
                                    // the permission is granted.
                                    return;
                                } else onButtonRecord(recordedSound, btRecord, tvRecordInfo);
                            } else onButtonRecord(recordedSound, btRecord, tvRecordInfo);
                            // Runs right after onButtonRecord, even when that only showed the
                            // replace dialog or the toast about another recorder.
                            actionListener.onRecordAction(recordedSound);
                        }
                    });
                    // Sets the button label and the duration text from the current recording
                    // state.
                    setRecordedSoundView(recordedSound, btRecord, tvRecordInfo);
                }

                ivMinimize.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideView();
                    }
                });
                ivResetBalance.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The sound's balance changes only through sbBalance's change listener;
                        // this line sets nothing on soundBox directly.
                        sbBalance.setProgress(0);
                        Toast.makeText(context, "Balance reset to center", Toast.LENGTH_LONG).show();
                    }
                });
                setFavoriteIcon(soundBox,ivFavorite);
                ivFavorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the flag and then redraws the star so the icon matches the new
                        // state.
                        soundBox.setFavorite(!soundBox.isFavorite());
                        setFavoriteIcon(soundBox,ivFavorite);
                    }
                });
                // This listener returns false, so touches still reach the controls underneath; it
                // only keeps the panel from timing out.
                flTouchListener.setOnTouchListener(viewMethods.onTouchSetLastActionTime);
            }
            showView();
        }
    }

    /**
     * Uses the platform's star drawables: on for a favorite, off otherwise.
     */
    private void setFavoriteIcon(SoundBox soundBox, ImageView ivFavorite) {
        if (soundBox.isFavorite()) {
            ivFavorite.setImageResource(android.R.drawable.star_big_on);
        } else {
            ivFavorite.setImageResource(android.R.drawable.star_big_off);
        }
    }

    /**
     * The magnitude is cut toward zero and the side comes from the sign: 37.8 gives "37 R", -12
     * gives "12 L", and exactly 0 gives "C". A value such as -0.4 gives "0 L", since the sign test
     * uses the float.
     */
    static String makeBalanceString(float value) {
        String balanceString = String.valueOf((int) Math.abs(value));
        if (value > 0) {
            balanceString = balanceString + " R";
        } else if (value < 0) {
            balanceString = balanceString + " L";
        } else {
            balanceString = "C";
        }
        return balanceString;
    }

    /**
     * The request code is the item's adapter position, and MainActivity hands the result to the
     * listener set in the open button's click. Only names ending in lowercase .mp3, .ogg or .wav
     * are listed, and directories stay visible.
     */
    private void openFile(int requestCode, String folderPath) {
        new MaterialFilePicker()
                .withActivity((MainActivity) activityContext)
                .withTitle("Select File")
                .withPath(folderPath)
                .withRequestCode(requestCode)
                .withFilter(Pattern.compile(".*\\.(mp3|ogg|wav)$")) // Filtering files and directories by file name using regexp
                .withFilterDirectories(false) // Set directories filterable
                .withHiddenFiles(true) // Show hidden files and folders
                .withCloseMenu(true)
                .start();
    }

    /**
     * Stops a running recording, or else starts one. Starting needs getActiveRecorder to be -1;
     * any other value is shown in a toast. When the item already has media, a dialog asks first,
     * and only Yes starts recording.
     */
    private void onButtonRecord(final @NonNull RecordedSound recordedSound,
                                final @NonNull Button btRecord,
                                final @NonNull TextView tvRecordInfo) {
        if (recordedSound.isRecording()) {
            recordedSound.recordStop();
            setRecordedSoundView(recordedSound, btRecord, tvRecordInfo);
        } else {
            if (SharedValues.getActiveRecorder() == -1) {
                if (recordedSound.isMediaSet()) {
                    new AlertDialog.Builder(activityContext, R.style.AlertDialogDark)
                            .setTitle("Replace old recording?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    startRecord(recordedSound, btRecord, tvRecordInfo);
                                }
                            }).setNegativeButton("Cancel", null).show();
                } else {
                    startRecord(recordedSound, btRecord, tvRecordInfo);
                }
            } else {
                Toast.makeText(context, "A Recorder is already running at: " +
                        SharedValues.getActiveRecorder(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Starts the recorder, then relabels the button to Stop.
     */
    private void startRecord(final @NonNull RecordedSound recordedSound,
                             final @NonNull Button btRecord,
                             final @NonNull TextView tvRecordInfo) {
        recordedSound.recordStart();
        setRecordedSoundView(recordedSound, btRecord, tvRecordInfo);
    }

    /**
     * Called when a recording ends outside this panel; it redraws only if the panel still shows
     * the item at that adapter position, which refreshes the button label and the duration.
     */
    public void aRecordingIsStoppedFromOutside(int adapterPos) {
        if(soundBox.getAdapterPosition() == adapterPos){
            drawController(soundBox);
        }
    }

    /**
     * While recording, only the label changes, because the tick listener fills the info text; once
     * stopped, the info shows the total recorded length.
     */
    private void setRecordedSoundView(final @NonNull RecordedSound recordedSound,
                                      final @NonNull Button btRecord,
                                      final @NonNull TextView tvRecordInfo) {
        if (recordedSound.isRecording()) {
            btRecord.setText("Stop");
        } else {
            btRecord.setText("Record");
            tvRecordInfo.setText("Recorded duration: " +
                    Converter.millisToTimeString(recordedSound.getTotalLength()));
        }
    }

    /**
     * Must be set before a file is picked or the record button is clicked, since both call it
     * without a null check.
     */
    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Callbacks to the owner: the adapter position of an item that got a new file, and the sound
     * after each record click.
     */
    public interface ActionListener {
        void onNewMedia(int adapterPosition);

        void onRecordAction(RecordedSound recordedSound);
    }

    /**
     * Inner class, so its listeners update the outer panel's timestamp, layout params and drag
     * state directly.
     */
    class ViewMethods {
        /**
         * Hold the listeners built by the setter methods below; each drawController overwrites
         * them and attaches them to the new seek bars right away.
         */
        DiscreteSeekBar.OnProgressChangeListener sbFrequencyListenerTempRef;
        DiscreteSeekBar.OnProgressChangeListener sbVolumeListenerTempRef;
        DiscreteSeekBar.OnProgressChangeListener sbBalanceListenerTempRef;

        /**
         * Each volume or balance step updates its label and the sound at once and refreshes the
         * idle timer.
         */
        private void setVolumeAndBalanceSeekBarChangeListener(final SoundBox soundBox,
                                                              final TextView tvVolumeValue,
                                                              final TextView tvBalanceValue) {
            sbVolumeListenerTempRef = new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    tvVolumeValue.setText(String.valueOf(value));
                    soundBox.setPlayVolume(value);
                    setLastActionTime();
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            };
            sbBalanceListenerTempRef = new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    tvBalanceValue.setText(makeBalanceString(value));
                    soundBox.setBalance(value);
                    setLastActionTime();
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            };
        }

        /**
         * The label follows each step while the new tone is applied only when the drag ends.
         */
        private void setToneSoundSeekBarChangeListener(final ToneSound toneSound,
                                                       final TextView tvFrequencyValue) {
            sbFrequencyListenerTempRef = new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    // The progress is divided by the same factor used to build it, turning it back
                    // into hertz for the label.
                    int freq = (int) (value / Math.pow(10, ToneSound.FREQ_HZ_DECIMAL));
                    tvFrequencyValue.setText(freq + " hz");
                    setLastActionTime();
                }

                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                    // The tone is applied only when the drag ends, while the label follows every
                    // step; the scale factor is 1, so progress is used directly.
                    toneSound.setNewTone((float) (seekBar.getProgress() / Math.pow(10,
                            ToneSound.FREQ_HZ_DECIMAL)));
                }
            };
        }

        /**
         * Returns true for every event, so the container keeps the whole gesture; performClick is
         * called so the touch also counts as a click.
         */
        View.OnTouchListener onLayoutTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.performClick();
                setLastActionTime();
                final int rawY = (int) event.getRawY();
                // ACTION_MASK strips the pointer index, so pointer down and up events from extra
                // fingers land in their own cases.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        layoutParams = (ConstraintLayout.LayoutParams) itemControllerLayout.getLayoutParams();
                        deltaY = rawY - layoutParams.topMargin;
                        isMoved = false;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    case MotionEvent.ACTION_UP:
                        // A tap with no movement leaves the panel open; a drag of any size hides
                        // it on release.
                        if (isMoved) hideView();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        layoutParams = (ConstraintLayout.LayoutParams) itemControllerLayout.getLayoutParams();
                        // Only the top margin changes during a drag; showView sets it back to 0,
                        // and hideView adds it to the hide distance.
                        layoutParams.topMargin = rawY - deltaY;
                        itemControllerLayout.setLayoutParams(layoutParams);
                        isMoved = true;
                        break;
                }
                return true;
            }
        };

        /**
         * Refreshes the idle timer without using the touch, so child views still get the touch.
         */
        View.OnTouchListener onTouchSetLastActionTime = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.performClick();
                setLastActionTime();
                return false;
            }
        };
    }
}
