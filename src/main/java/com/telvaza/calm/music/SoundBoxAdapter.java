/*
 * Binds a fixed list of sound tiles to a RecyclerView grid and turns taps into play, pause and
 * stop-recording actions. The view holder sizes each tile from the parent's measured height and
 * span count, then reads the current list item on each tap. A tap checks whether the sound is
 * unlocked and how many sounds are active, starts it in the current global play or pause state,
 * and notifies the registered click listener. setViews redraws a holder's icons and left and right
 * level bars from the sound's status, volume and balance. A click counter kept in SharedValues
 * triggers an interstitial ad on every fourth tap.
 */
package com.telvaza.calm.music;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.telvaza.calm.music.helper.AdManager;
import com.telvaza.calm.music.helper.Converter;
import com.telvaza.calm.music.helper.SharedValues;
import com.telvaza.calm.music.sound.RecordedSound;
import com.telvaza.calm.music.sound.SoundBox;
import com.telvaza.calm.music.sound.StorageSound;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

/**
 * Owns no playback itself: it calls play, pause, globalPause and recordStop on the SoundBox items,
 * and reports each change through the two listener interfaces.
 */
public class SoundBoxAdapter extends RecyclerView.Adapter<SoundBoxAdapter.SoundBoxViewHolder> {

    interface OnStopRecordingListener {
        /**
         * Receives the position of the recorded sound whose recording was just stopped from its
         * tile.
         */
        void onStopRecording(int position);
    }

    interface OnSoundBoxViewClickListener {
        /**
         * play is true when the tile body was tapped and false when the stop icon was tapped.
         */
        void onClick(int position, boolean play);
    }

    private List<SoundBox> soundBoxList;
    /**
     * The number of grid rows; the parent height is divided by it to size each tile's icon.
     */
    private int spanCount;
    private Context context;
    private OnSoundBoxViewClickListener onSoundBoxViewClickListener;
    private OnStopRecordingListener onStopRecordingListener;

    /**
     * Set in onCreateViewHolder just before a holder is built, because the holder constructor
     * reads it to size the icon.
     */
    private int parentHeightPx;
    private int parentWidthPx;
    private SharedValues sharedValues;
    private InterstitialAd interstitialAd;
    /**
     * Level bar colour used only for sounds in the GLOBAL_PAUSED state.
     */
    private int mutedOutputColor;

    SoundBoxAdapter(Context context, List<SoundBox> soundBoxList, int spanCount, SharedValues sharedValues) {

        this.context = context;
        this.soundBoxList = soundBoxList;
        this.spanCount = spanCount;
        this.sharedValues = sharedValues;
        mutedOutputColor = context.getResources().getColor(R.color.colorOutputIndicatorMuted);
        // May be null or not yet loaded; showInterstitial checks both before using it.
        interstitialAd = AdManager.getAd();
    }

    /**
     * Finds and sizes the views once; the soundBox field is reassigned on every bind.
     */
    class SoundBoxViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rlSoundBox;
        ImageView ivStop;
        ImageView ivStopRecording;
        ImageView ivLocked;
        ImageView ivFavorite;
        ImageView ivIcon;
        RoundCornerProgressBar pbMediaPosition;
        RoundCornerProgressBar pbOutputLeft;
        RoundCornerProgressBar pbOutputRight;
        TextView tvName;
        TextView tvInfo;

        /**
         * Set by onBindViewHolder and read by the stop-recording handler and by onViewRecycled.
         */
        SoundBox soundBox;

        SoundBoxViewHolder(View itemView) {
            super(itemView);

            /* find views */
            rlSoundBox = itemView.findViewById(R.id.rlSoundBox);
            ivStop = itemView.findViewById(R.id.ivStop);
            ivStopRecording = itemView.findViewById(R.id.ivStopRecording);
            ivLocked = itemView.findViewById(R.id.ivLocked);
            ivFavorite = itemView.findViewById(R.id.ivFavorite);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            pbMediaPosition = itemView.findViewById(R.id.pbMediaPosition);
            pbOutputLeft = itemView.findViewById(R.id.pbOutputLeft);
            pbOutputRight = itemView.findViewById(R.id.pbOutputRight);
            tvName = itemView.findViewById(R.id.tvName);
            tvInfo = itemView.findViewById(R.id.tvInfo);

            /* adjusting view according to screen size */

            int frameMarginPx = Converter.dpToPx(context, 12);

            // Half of one row's height; for example, a 1000 px parent with spanCount 4 gives 250 ×
            // 0.5 = 125 px.
            int iconSizePx = (int) (Math.floor(parentHeightPx / spanCount) * 0.5);

            ((RelativeLayout.LayoutParams) rlSoundBox.getLayoutParams()).setMargins(frameMarginPx, 0, frameMarginPx, 0);

            ivIcon.getLayoutParams().width = iconSizePx;
            ivIcon.getLayoutParams().height = iconSizePx;

            /* adjust others */

            tvInfo.setText("");
            tvInfo.setSelected(true);
            tvName.setSelected(true);
            // All three bars use a 0 to 100 range, so the levels computed in setViews can be
            // passed in directly.
            pbOutputLeft.setMax(100);
            pbOutputRight.setMax(100);
            pbMediaPosition.setMax(100);
            pbMediaPosition.setProgressColor(Color.CYAN);

            /* setup listeners */

            rlSoundBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reads the position at tap time rather than bind time, so the sound that is
                    // fetched matches the tile's current place in the list.
                    SoundBox soundBox = soundBoxList.get(getAdapterPosition());

                    if(soundBox.isUnlocked()) {
                        if(soundBox.getPlayStatus() == SoundBox.PAUSED) {

                            if(sharedValues.isPro()) {
                                // Sounds that are PLAYING or GLOBAL_PAUSED count toward the limit:
                                // 30 with pro, 5 without.
                                if(getNumberOfPlayingSoundBox() < 30) {
                                    activateSoundBox(soundBox);

                                    if (onSoundBoxViewClickListener != null) {
                                        onSoundBoxViewClickListener.onClick(getAdapterPosition(), true);
                                    }
                                } else {
                                    showSystemMaxSoundReachedDialog();
                                }
                            }

                            else {

                                if(getNumberOfPlayingSoundBox() < 5) {
                                    activateSoundBox(soundBox);

                                    if (onSoundBoxViewClickListener != null) {
                                        onSoundBoxViewClickListener.onClick(getAdapterPosition(), true);
                                    }
                                } else {
                                    showTrialMaxSoundReachedDialog();
                                }
                            }

                        } else {

                            if (onSoundBoxViewClickListener != null) {
                                onSoundBoxViewClickListener.onClick(getAdapterPosition(), true);
                            }
                        }
                    } else {

                        // The positive button casts context to MainActivity, so this adapter must
                        // be created with that activity as its context.
                        new AlertDialog.Builder(context, R.style.AlertDialogDark)
                                .setTitle("Premium sound")
                                .setMessage(soundBox.getName() + " is locked. Do you want to unlock it?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ((MainActivity)context).proClicked();
                                    }
                                })
                                .setNegativeButton("Later", null)
                                .show();
                    }

                    // Counts every tile tap, including taps on locked sounds and taps refused by a
                    // limit; for example, a stored value of 3 becomes 4, which shows an ad and
                    // stores 0.
                    int clickCounter = sharedValues.getClickCounter() + 1;
                    if(clickCounter == 4) {
                        showInterstitial();
                        clickCounter = 0;
                    }
                    sharedValues.setClickCounter(clickCounter);
                }
            });

            ivStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sound is paused before the listener is told, so the listener sees the
                    // new status.
                    soundBoxList.get(getAdapterPosition()).pause();

                    if(onSoundBoxViewClickListener != null) {
                        onSoundBoxViewClickListener.onClick(getAdapterPosition(), false);
                    }
                }
            });

            ivStopRecording.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The type is checked on the bound soundBox, but recordStop is called on the
                    // item at the current adapter position. setOnStopRecordingListener must have
                    // been called before this runs.
                    if(soundBox.getType() == SoundBox.RECORDED_SOUND) {

                        ((RecordedSound) soundBoxList.get(getAdapterPosition())).recordStop();
                        ivStopRecording.setVisibility(View.INVISIBLE);

                        onStopRecordingListener.onStopRecording(soundBox.getAdapterPosition());
                    }
                }
            });
        }

        void setTvInfoText(String text) {
            tvInfo.setText(text);
        }

        /**
         * Uses INVISIBLE rather than GONE, so the tile layout does not shift.
         */
        void setStopRecordingButtonVisible(boolean visible) {
            if(visible) {
                ivStopRecording.setVisibility(View.VISIBLE);
            } else {
                ivStopRecording.setVisibility(View.INVISIBLE);
            }
        }
    }

    @NonNull
    @Override
    public SoundBoxViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Stores the parent's measured size for the holder constructor that runs next.
        parentWidthPx = parent.getMeasuredWidth();
        parentHeightPx = parent.getMeasuredHeight();

        /* inflates sound box view */
        return new SoundBoxViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_sound_box_horizontal, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SoundBoxViewHolder holder, final int position) {

        /* get a sound box */
        SoundBox soundBox = soundBoxList.get(position);

        // Stores the position on the sound and marks it as shown; onViewRecycled clears the shown
        // flag.
        soundBox.setAdapterPosition(position);
        soundBox.setShowing(true);

        /* set view holder */
        holder.soundBox = soundBox;

        holder.ivIcon.setImageResource(soundBox.getIconResId());
        holder.tvName.setText(soundBox.getName());

        // Only storage sounds show a file name here; other types clear the text left over from a
        // recycled holder.
        if(soundBox.getType() == SoundBox.STORAGE_SOUND) {
            holder.tvInfo.setText(((StorageSound) soundBox).getFileName()) ;
        } else {
            holder.tvInfo.setText("");
        }

        setViews(holder, soundBox);
    }

    @Override
    public int getItemCount() {
        return soundBoxList.size();
    }

    @Override
    public void onViewRecycled(@NonNull SoundBoxViewHolder holder) {
        super.onViewRecycled(holder);

        holder.soundBox.setShowing(false);
    }

    /**
     * Can also be called outside binding to refresh a tile after its sound's state changes.
     */
    void setViews(SoundBoxViewHolder holder, SoundBox soundBox) {

        holder.ivLocked.setVisibility(soundBox.isUnlocked() ? View.INVISIBLE : View.VISIBLE);
        holder.ivFavorite.setVisibility(soundBox.isFavorite() ? View.VISIBLE : View.INVISIBLE);
        holder.ivStop.setVisibility(soundBox.getPlayStatus() == SoundBox.PAUSED ? View.INVISIBLE : View.VISIBLE);
        // The media position bar is always hidden here.
        holder.pbMediaPosition.setVisibility(View.INVISIBLE);

        holder.ivStopRecording.setVisibility(soundBox.getType() == SoundBox.RECORDED_SOUND && ((RecordedSound) soundBox).isRecording() ? View.VISIBLE : View.INVISIBLE);

        /* get left, right enhancement */
        float balance = soundBox.getBalance();
        int leftEnhancement, rightEnhancement;

        // Positive balance dims the left side and negative balance dims the right. For example,
        // balance 30 gives left 70 and right 100, and balance -20 gives left 100 and right 80.
        if(balance > 0) {
            leftEnhancement = (int) (100 - balance);
            rightEnhancement = 100;
        } else {
            leftEnhancement = 100;
            rightEnhancement = (int) (100 + balance);
        }

        /* set color and progress according to volume */
        float volume = soundBox.getCurrentVolume();
        int hue = (int) ((volume / 100) * 120); // hue from red (0) at silence to green (120) at full volume

        int leftOutputLevel = 0, rightOutputLevel = 0;

        // With left enhancement 70 and volume 50, the left level is 70 × 50 / 100 = 35 and the hue
        // is 60. Playing and paused tiles differ only in icon alpha.
        if (soundBox.getPlayStatus() == SoundBox.PLAYING) {
            holder.ivIcon.setAlpha(1f);
            leftOutputLevel = (int) (leftEnhancement * soundBox.getCurrentVolume() / 100);
            rightOutputLevel = (int) (rightEnhancement * soundBox.getCurrentVolume() / 100);
            holder.pbOutputLeft.setProgressColor(Color.HSVToColor(new float[]{hue, 1, 1}));
            holder.pbOutputRight.setProgressColor(Color.HSVToColor(new float[]{hue, 1, 1}));
        } else if (soundBox.getPlayStatus() == SoundBox.PAUSED) {
            holder.ivIcon.setAlpha(0.7f);
            leftOutputLevel = (int) (leftEnhancement * soundBox.getCurrentVolume() / 100);
            rightOutputLevel = (int) (rightEnhancement * soundBox.getCurrentVolume() / 100);
            holder.pbOutputLeft.setProgressColor(Color.HSVToColor(new float[]{hue, 1, 1}));
            holder.pbOutputRight.setProgressColor(Color.HSVToColor(new float[]{hue, 1, 1}));
        } else if (soundBox.getPlayStatus() == SoundBox.GLOBAL_PAUSED) {
            holder.ivIcon.setAlpha(0.7f);
            leftOutputLevel = (int) (leftEnhancement * soundBox.getPlayVolume() / 100);
            rightOutputLevel = (int) (rightEnhancement * soundBox.getPlayVolume() / 100);
            holder.pbOutputLeft.setProgressColor(mutedOutputColor);
            holder.pbOutputRight.setProgressColor(mutedOutputColor);
        }

        // A status not matched above leaves both levels at 0 and keeps the bar colours from
        // earlier.
        holder.pbOutputLeft.setProgress(leftOutputLevel);
        holder.pbOutputRight.setProgress(rightOutputLevel);
    }

    /**
     * A master status of 1 means sounds are playing globally, so a newly started sound joins that
     * state, or becomes GLOBAL_PAUSED when everything is globally paused.
     */
    private void activateSoundBox(SoundBox soundBox) {
        if(sharedValues.getMasterGlobalPauseStatus() == 1) {
            soundBox.play();
        } else {
            soundBox.globalPause();
        }
    }

    /**
     * Counts PLAYING and GLOBAL_PAUSED items together, so the limits hold across a global pause.
     */
    private int getNumberOfPlayingSoundBox() {
        int count = 0;
        for(int i = 0; i < soundBoxList.size(); i++) {
            if(soundBoxList.get(i).getPlayStatus() == SoundBox.PLAYING
                    || soundBoxList.get(i).getPlayStatus() == SoundBox.GLOBAL_PAUSED) {
                count++;
            }
        }
        return count;
    }

    /**
     * Shown when a non-pro user would exceed 5 active sounds; "Yes" opens the pro flow in
     * MainActivity.
     */
    private void showTrialMaxSoundReachedDialog() {
        new AlertDialog.Builder(context, R.style.AlertDialogDark)
                .setTitle("Max playing sound reached")
                .setMessage("Max sound playing is 5, you can play up to 30 sounds if you use the unlocked version. Do you want to unlock now?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((MainActivity) context).proClicked();
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }

    private void showSystemMaxSoundReachedDialog() {
        new AlertDialog.Builder(context, R.style.AlertDialogDark)
                .setTitle("Max playing sound reached")
                .setMessage("Max sound playing is 30")
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Shows an ad only when one is loaded and the user is not pro; otherwise the counter reset
     * still happens in the caller.
     */
    private void showInterstitial() {
        if(interstitialAd != null && interstitialAd.isLoaded()) {
            if(!sharedValues.isPro()) {
                interstitialAd.show();
            }
        }
    }

    void setOnSoundBoxViewClicked(OnSoundBoxViewClickListener listener) {
        onSoundBoxViewClickListener = listener;
    }

    void setOnStopRecordingListener(OnStopRecordingListener listener) {
        onStopRecordingListener = listener;
    }
}
