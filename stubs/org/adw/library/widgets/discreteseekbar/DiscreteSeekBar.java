// Stand-in for the discrete seek bar library (not served by the registries): an
// android.widget.SeekBar with a minimum that may be negative. A progress set in code is reported
// to the listener like a user's, with fromUser false.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;

/**
 * Wraps a platform `SeekBar` whose range is 0 to max minus min, shifting values by min in both
 * directions. For example, with min −5 and max 5, value 0 is progress 5. Unlike the library, no
 * floating value bubble appears while dragging.
 */
public class DiscreteSeekBar extends FrameLayout {
    private final SeekBar seekBar;
    private int min = 0;
    private int max = 100;
    private OnProgressChangeListener listener;

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        seekBar = new SeekBar(context);
        seekBar.setMax(max - min);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (listener != null) listener.onProgressChanged(DiscreteSeekBar.this, progress + min, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (listener != null) listener.onStartTrackingTouch(DiscreteSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (listener != null) listener.onStopTrackingTouch(DiscreteSeekBar.this);
            }
        });
    }

    public void setMin(int min) {
        this.min = min;
        seekBar.setMax(max - min);
    }

    public void setMax(int max) {
        this.max = max;
        seekBar.setMax(max - min);
    }

    public void setProgress(int value) {
        seekBar.setProgress(Math.max(min, Math.min(max, value)) - min);
    }

    public int getProgress() {
        return seekBar.getProgress() + min;
    }

    /**
     * The colour of the filled part of the track.
     */
    public void setScrubberColor(int color) {
        seekBar.setProgressTintList(ColorStateList.valueOf(color));
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }
}
