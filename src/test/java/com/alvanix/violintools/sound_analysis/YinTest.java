/*
 * Runs the static Yin detector over synthetic sine streams at 22050 Hz. It checks the pitch and
 * time of each window, that silence gives -1, and that a stopped Yin reads nothing. Each test
 * calls recreateInstance first so that Yin reads that test's own stream.
 */
package com.alvanix.violintools.sound_analysis;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

public class YinTest {

    /** A recording stream of a given length: a sine tone, or silence at 0 Hz. */
    private static class Stream implements IAudioFloatInputStream {
        final double frequency;
        /**
         * Counts down as samples are handed out, and the tests read it afterwards.
         */
        int samplesLeft;
        boolean recording = true;

        Stream(double frequency, int samples) {
            this.frequency = frequency;
            this.samplesLeft = samples;
        }

        public void stopRecording() {
            recording = false;
        }

        public void resumeRecording() {
            recording = true;
        }

        public boolean isRecording() {
            return recording;
        }

        public int read(float[] b, int off, int len) {
            // A request for more samples than are left ends the stream with -1, so a short last
            // block is never returned.
            if (samplesLeft < len) return -1;
            for (int i = 0; i < len; i++, samplesLeft--) {
                // The phase uses the countdown, so the wave runs backwards in time, which leaves
                // its frequency unchanged. A frequency of 0 gives all zeros.
                b[off + i] = (float) (0.5 * Math.sin(2 * Math.PI * frequency * samplesLeft / 22050));
            }
            return len;
        }
    }

    private static List<float[]> pitches(Stream stream) throws SoundException {
        List<float[]> pitches = new ArrayList<>();
        Yin.recreateInstance(22050.0F, stream);
        Yin.processStream((time, pitch) -> pitches.add(new float[] { time, pitch }));
        return pitches;
    }

    @Test
    public void findsThePitchOfEachWindowAndItsTime() throws SoundException {
        for (double frequency : new double[] { 196, 440, 987.8 }) {
            List<float[]> pitches = pitches(new Stream(frequency, 22050));
            // 42 is what 1024-sample windows stepping by 512 give: 1024 + 41 × 512 = 22016 of the
            // 22050 samples.
            assertEquals(42, pitches.size());
            assertEquals(1024 / 22050f, pitches.get(0)[0], 1e-6);
            // The tolerance is 0.5%, for example ±2.2 Hz at 440.
            for (float[] pitch : pitches) assertEquals(frequency, pitch[1], frequency * 0.005);
        }
    }

    @Test
    public void silenceHasNoPitch() throws SoundException {
        for (float[] pitch : pitches(new Stream(0, 4096))) assertEquals(-1, pitch[1], 0);
    }

    @Test
    public void stoppedYinReadsNothingUntilResumed() throws SoundException {
        Stream stream = new Stream(440, 22050);
        Yin.recreateInstance(22050.0F, stream);
        Yin.stop();
        assertFalse(Yin.isRecording());
        Yin.processStream((time, pitch) -> fail("read while stopped"));
        // The count is untouched, so not one sample was read while Yin was stopped.
        assertEquals(22050, stream.samplesLeft);
        Yin.resumeRecording();
        List<Float> pitches = new ArrayList<>();
        Yin.processStream((time, pitch) -> pitches.add(pitch));
        assertEquals(42, pitches.size());
    }
}
