/*
 * Records microphone audio into an AAC file in the app's files directory and then loads that file
 * as this sound's media through prepareMedia. recordStart prepares the recorder, silences and
 * pauses playback, registers this id as the active recorder and starts a 200 ms timer reporting
 * elapsed time. recordStop ends capture, loads the file and clears the active recorder. Playback
 * is refused while recording, and releaseMedia stops any recording before releasing the recorder.
 */
package com.telvaza.calm.music.sound;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;

import com.telvaza.calm.music.helper.SharedValues;
import com.telvaza.calm.music.helper.SoundBoxValuesHolder;

import java.io.IOException;

public class RecordedSound extends StorageSound {
    private MediaRecorder mediaRecorder = new MediaRecorder();
    private String fileName;
    private boolean isRecording = false;
    private int audioSource = MediaRecorder.AudioSource.MIC;
    private Handler handler = new Handler();
    private Runnable recordTimeUpdater;
    private RecordTimeListener recordTimeListener;
    private long startRecordTime;

    public RecordedSound(Context context, int id, int type, String name, int iconResId, SoundBoxValuesHolder valuesHolder, boolean crossFadeSelf) {
        super(context, id, type, name, iconResId, valuesHolder, crossFadeSelf);
        // Recording again for the same id writes to the same path.
        fileName = context.getFilesDir() + "/record_" + id + ".aac";
        recordTimeUpdater = new Runnable() {
            @Override
            public void run() {
                // Reports the time since the start every 200 ms, e.g. 3200 after 3.2 s, until
                // recordStop removes it.
                handler.postDelayed(this, 200);
                if (recordTimeListener != null)
                    recordTimeListener.onTick(System.currentTimeMillis() - startRecordTime);
            }
        };
    }

    public boolean isRecording() {
        return isRecording;
    }

    private boolean resetAndPrepare() {
        // reset returns the recorder to its initial state so it can be set up again; the setters
        // then follow the order MediaRecorder requires: source, output format, encoder, output
        // file, then prepare.
        mediaRecorder.reset();
        mediaRecorder.setAudioSource(audioSource);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(fileName);
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            // On failure recordStart changes nothing and does not record.
            return false;
        }
        return true;
    }

    public void recordStart() {
        if (!isRecording) {
            if (resetAndPrepare()) {
                SharedValues.setActiveRecorder(getId());
                if (getPlayStatus() != PAUSED) {
                    // set the currentVolume field Zero even before pause's rampdown sequence completes
                    mediaPlayer.setVolume(0, 0);
                    setCurrentVolume(0);
                    pause();
                }
                mediaRecorder.start();
                isRecording = true;
                startRecordTime = System.currentTimeMillis();
                handler.postDelayed(recordTimeUpdater, 200);
            }
        }
    }

    public void recordStop() {
        handler.removeCallbacks(recordTimeUpdater);
        // stop throws when nothing was captured yet. The file is then not playable, and
        // prepareMedia leaves the sound unset.
        try {
            mediaRecorder.stop();
        } catch (RuntimeException ignore) {
        }
        prepareMedia(fileName);
        isRecording = false;
        // -1 replaces this id as the active recorder.
        SharedValues.setActiveRecorder(-1);
    }

    @Override
    public void play() {
        // While recording, play requests are ignored.
        if (!isRecording)
            super.play();
    }

    @Override
    public void releaseMedia() {
        super.releaseMedia();
        // Recording is stopped before the recorder is released, which also loads the captured file
        // through prepareMedia.
        if (isRecording)
            recordStop();
        mediaRecorder.release();
    }

    public void setRecordTimeListener(RecordTimeListener recordTimeListener) {
        this.recordTimeListener = recordTimeListener;
    }

    public void removeRecordTimeListener() {
        this.recordTimeListener = null;
    }

    public interface RecordTimeListener {
        void onTick(long elapsedMillis);
    }
}
