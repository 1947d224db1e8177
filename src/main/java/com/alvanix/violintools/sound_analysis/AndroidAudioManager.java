/*
 * Records the microphone into 3GPP files with the AMR-NB encoder and plays such files back, all
 * under one folder on external storage that the constructor creates if it is absent. Every
 * operation takes a file name relative to that folder. startRecording and startPlaying each refuse
 * a second start until the matching stop has run. Each stop releases its MediaRecorder or
 * MediaPlayer and clears the flag, so it may also be called when nothing was started.
 */
package com.alvanix.violintools.sound_analysis;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;

import com.badlogic.gdx.Gdx;

import java.io.File;
import java.io.IOException;

public class AndroidAudioManager implements IAudioManager {

    private MediaRecorder mRecorder = null;
    private MediaPlayer mPlayer = null;
    /**
     * Ends with a slash, so callers pass plain file names that are appended directly.
     */
    private String baseFolder;
    private boolean isRecording = false;
    private boolean isPlaying = false;

    public AndroidAudioManager() {
        baseFolder = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/ViolinTools/";
        this.ensureDirectoryExist();
    }

    public void deleteAudioFile(String filename) {
        File audioFile = new File(baseFolder + filename);
        if (audioFile.exists()) {
            audioFile.delete();
        }
    }

    public void startRecording(String filename) throws SoundException {
        Gdx.app.log("ViolinTools", "Storage State: " + Environment.getExternalStorageState());
        if (isRecording)
            throw new SoundException("Audio Manager is already recording");

        // Set before prepare so a second call fails fast; the prepare failure path resets it.
        isRecording = true;

        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setOutputFile(baseFolder + filename);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mRecorder.setAudioEncodingBitRate(96000);

        // A failed prepare frees the recorder and is thrown to the caller, and nothing records.
        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Gdx.app.log("ViolinTools", "AndroidAudioManager recorder prepare call failed");
            mRecorder.release();
            mRecorder = null;
            isRecording = false;
            throw new SoundException("AndroidAudioManager recorder prepare call failed");
        }

        mRecorder.start();
    }

    @Override
    public void stopRecording() {

        // Cleared before stop, so a stop that throws still lets startRecording run again.
        isRecording = false;

        // stop() throws when nothing was recorded yet; the recorder is released all the same.
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } finally {
                mRecorder.release();
                mRecorder = null;
            }
        }
    }

    @Override
    public void startPlaying(String filename) throws SoundException {
        if (isPlaying)
            throw new SoundException("AudioManager is already playing!");

        // Unlike isPlaying(), this flag stays true after the file ends, so another startPlaying
        // throws until stopPlaying is called.
        isPlaying = true;
        mPlayer = new MediaPlayer();

        try {
            mPlayer.setDataSource(baseFolder + filename);
            mPlayer.prepare();
            mPlayer.start();

        } catch (IOException e) {
            Gdx.app.log("Violin Tools", "AndroidAudioManager player prepare call failed");
            // Nothing plays, so the player is freed and the caller told.
            stopPlaying();
            throw new SoundException("AndroidAudioManager player prepare call failed");
        }
    }

    public boolean isPlaying() {
        // Reports the player's own state, so it turns false once playback finishes.
        return mPlayer != null ? mPlayer.isPlaying() : false;
    }

    @Override
    public void stopPlaying() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        isPlaying = false;
    }

    //private functions

    private void ensureDirectoryExist() {
        // mkdir creates only the last folder level, so the parent storage folder must already
        // exist.
        File folder = new File(this.baseFolder);
        if (!folder.exists()) {
            folder.mkdir();
        }
    }
}
