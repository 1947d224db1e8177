/*
 * Captures mono 16-bit PCM from the microphone and hands it out as float samples through read.
 * Recording starts in the constructor, and stopRecording and resumeRecording pause and restart the
 * same AudioRecord. read returns -1 whenever it is not recording, which is what ends the loop in
 * Yin.processStream. Each read fills a reused byte buffer with two bytes per requested sample and
 * passes it to the converter.
 */
package com.alvanix.violintools.sound_analysis;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

public class AndroidAudioFloatInputStream implements IAudioFloatInputStream {

    AudioRecord audioRecord = null;
    /**
     * Bytes per sample for 16-bit mono PCM; byte counts are divided by it to get sample counts.
     */
    private static final int FRAME_SIZE_PC = 2;
    private byte[] buffer = null;
    private AudioFloatConverter converter;

    public AndroidAudioFloatInputStream(int sampleRate) {
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

        converter = new AudioFloatConverter();
        try {
            // A construction or start failure is only logged, leaving audioRecord null or idle, so
            // isRecording stays false and read returns -1.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
            audioRecord.startRecording();

        } catch (Exception e) {
            Log.e("ViolinTools", "Error initializing AudioFloatInputStream");
        }
    }

    @Override
    public void stopRecording() {
        if (isRecording()) {
            audioRecord.stop();
        }
    }

    @Override
    public void resumeRecording() {
        if (audioRecord != null && !isRecording())
            try {
                audioRecord.startRecording();
            } catch (Exception e) {

            }
    }

    @Override
    public boolean isRecording() {
        return audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
    }

    @Override
    public int read(float[] b, int off, int len) throws SoundException {
        if (isRecording()) {
            // For len 1024 this asks for 2048 bytes; the buffer only ever grows, so it is reused
            // across reads.
            int b_len = len * FRAME_SIZE_PC;
            if (buffer == null
                    || buffer.length < b_len) {
                buffer = new byte[b_len];
            }

            int ret = audioRecord.read(buffer, 0, b_len);

            if (ret == AudioRecord.ERROR_INVALID_OPERATION) {
                Log.e(this.getClass().getName(), "There is a problem reading from the microphone, read value return a  ERROR_INVALID_OPERATION value");
                throw new SoundException("PROPERTY_MICROPHONE_BLOCKED_EXCEPTION");
            } else if (ret == AudioRecord.ERROR_BAD_VALUE) {
                Log.e(this.getClass().getName(), "There is a problem reading from the microphone, read value return a  ERROR_BAD_VALUE value");
                throw new SoundException("PROPERTY_MICROPHONE_EXCEPTION");
            } else if (ret == -1) {
                return -1;
            }

            converter.toFloatArray(buffer, 0, b, off, ret / FRAME_SIZE_PC);
            return ret / FRAME_SIZE_PC;
        }
        return -1;
    }
}
