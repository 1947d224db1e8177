package com.alvanix.violintools.sound_analysis;

/**
 * One static instance holds the buffers and the stream. running is volatile so that stop() on
 * another thread ends the processStream loop.
 */
public class Yin {

    private final int bufferSize;
    private final int overlapSize;
    private final float sampleRate;
    private final float[] inputBuffer;
    private final float[] yinBuffer;
    /**
     * The first dip of the normalised difference below this value is taken as the period.
     */
    private final double threshold = 0.15;
    private volatile boolean running;
    private IAudioFloatInputStream inputStream;
    private static Yin _instance = null;
    public static final int SAMPLE_RATE = 22050;


    private Yin(float sampleRate, IAudioFloatInputStream inputStream) {
        this.sampleRate = sampleRate;

        // A 1024-sample window with 50% overlap: each step reads 512 new samples, about 23 ms at
        // 22050 Hz.
        this.bufferSize = 1024;
        this.overlapSize = bufferSize / 2;
        this.running = true;

        inputBuffer = new float[bufferSize];
        // Half the window. This caps tau at 511, so j + tau stays at or below 1022 inside
        // inputBuffer. The lowest pitch before interpolation is about 22050 / 511 ≈ 43 Hz.
        yinBuffer = new float[bufferSize / 2];
        this.inputStream = inputStream;
    }

    /**
     * Keeps any existing instance. recreateInstance below replaces it unconditionally.
     */
    public static void createInstance(float sampleRate, IAudioFloatInputStream inputStream) {
        if (_instance == null)
            _instance = new Yin(sampleRate, inputStream);
    }

    public static void recreateInstance(float sampleRate, IAudioFloatInputStream inputStream) {
        _instance = new Yin(sampleRate, inputStream);
    }

    /**
     * Step 2 of YIN: compute the difference function.
     * {@latex.inline $$d_t(\\tau) = \\displaystyle\\sum_{j=1}^{W}(y_j - y_{j+\\tau})^2$$}
     */
    private void difference() {
        int tau;
        // Cleared first because the loop below adds into each slot.
        for (tau = 0; tau < yinBuffer.length; tau++) {
            yinBuffer[tau] = 0;
        }
        for (tau = 1; tau < yinBuffer.length; tau++) {
            for (int j = 0; j < yinBuffer.length; j++) {
                float delta = inputBuffer[j] - inputBuffer[j + tau];
                yinBuffer[tau] += delta * delta;
            }
        }
    }

    /**
     * Step 3 of YIN: compute the cumulative mean on the normalised difference function.
     * {@latex.inline $$d'_t(\\tau) = \\left \\{ \\begin{array}{l l} 1 & \\quad \\text{if}\\ \\tau = 0\\\\ d_t(\\tau)/\\left [(1/\\tau) \\displaystyle\\sum_\\limits{j=1}^{\\tau}d_t(j) \\right ] & \\quad \\text{otherwise}\\\\ \\end{array} \\right .$$}
     */
    private void cumulativeMeanNormalizedDifference() {
        yinBuffer[0] = 1;
        // yinBuffer[1] is saved into the sum before it is overwritten with 1. On silent input the
        // sum is 0, the products become NaN, no comparison passes, and the pitch is -1.
        float runningSum = yinBuffer[1];
        yinBuffer[1] = 1;
        for (int tau = 2; tau < yinBuffer.length; tau++) {
            runningSum += yinBuffer[tau];
            yinBuffer[tau] *= tau / runningSum;
        }

    }

    /**
     * Step 4 of YIN: compute the absolute threshold.
     */
    private int absoluteThreshold() {
        int tau;
        // find first tau value below threshold
        for (tau = 1; tau < yinBuffer.length; tau++) {
            if (yinBuffer[tau] < threshold) {
                // After crossing the threshold, keeps moving while values still fall, so tau lands
                // on the local minimum.
                while (tau + 1 < yinBuffer.length && yinBuffer[tau + 1] < yinBuffer[tau]) {
                    tau++;
                }
                // tau is now at first minima
                break;
            }
        }
        // The loop ran to the end without a break, meaning no value was below the threshold.
        if (tau == yinBuffer.length) {
            tau = -1;
        }

        return tau;
    }

    /**
     * Step 5 of YIN: compute the parabolic interpolation.
     *
     * @param tauEstimate The estimated peak (tau value).
     * @return A better, more precise tau value.
     */
    private float parabolicInterpolation(int tauEstimate) {
        float betterTau;
        int x0;
        int x2;

        if (tauEstimate < 1) {
            x0 = tauEstimate;
        } else {
            x0 = tauEstimate - 1;
        }


        if (tauEstimate + 1 < yinBuffer.length) {
            x2 = tauEstimate + 1;
        } else {
            x2 = tauEstimate;
        }

        if (x0 == tauEstimate) {
            betterTau = yinBuffer[tauEstimate] <= yinBuffer[x2] ? tauEstimate : x2;

        } else if (x2 == tauEstimate) {
            betterTau = yinBuffer[tauEstimate] <= yinBuffer[x0] ? tauEstimate : x0;
        } else {
            float s0, s1, s2;
            s0 = yinBuffer[x0];
            s1 = yinBuffer[tauEstimate];
            s2 = yinBuffer[x2];
            // use of the parabola vertex formula 
            // f(x) = a(x-h)^2 + k, h is the x-position of the vertex
            // if you put the three points on a piecewise function they form a parabola, 
            // where the vertex is an interpolated minimum
            // vertex = tauEstimate + (s2 - s0) / (2 * (2 * s1 - s2 - s0))            
            betterTau = tauEstimate + (s2 - s0) / (2 * (2 * s1 - s2 - s0));
        }

        return betterTau;
    }

    /**
     * The main flow of the YIN algorithm. Returns a pitch value in Hz or -1 if no pitch is detected.
     *
     * @return a pitch value in Hz or -1 if no pitch is detected.
     */
    private float getPitch() {

        float pitchInHertz = -1;

        difference();
        cumulativeMeanNormalizedDifference();
        int tauEstimate = absoluteThreshold();

        // For example, betterTau 50.1 gives 22050 / 50.1 ≈ 440.1 Hz.
        if (tauEstimate != -1) {
            float betterTau = parabolicInterpolation(tauEstimate);

            // pitch = sampleRate / tau
            pitchInHertz = sampleRate / betterTau;
        }

        return pitchInHertz;
    }

    /**
     * Used when processStream receives a null handler. It ignores every result.
     */
    public static DetectedPitchHandler IGNORE_DETECTED_PITCH_HANDLER = new DetectedPitchHandler() {
        @Override
        public void handleDetectedPitch(float time, float pitch) {
        }
    };

    public static void processStream(DetectedPitchHandler pitchHandler)
            throws SoundException {

        // Returns at once when there is no instance or the stream is not recording.
        if (_instance == null || !_instance.inputStream.isRecording()) {
            return;
        }

        final double frameSize = 2;
        final double srate = SAMPLE_RATE;

        if (pitchHandler == null) {
            pitchHandler = IGNORE_DETECTED_PITCH_HANDLER;
        }

        final float timeCalculationDivider = (float) (frameSize * srate / 2.0);
        long floatsProcessed = 0;
        // The divider is 2 * 22050 / 2 = 22050, so time = samples / 22050 s. The first window
        // reports about 0.046 s, the end of the window.
        final int bufferStepSize = (_instance.bufferSize - _instance.overlapSize);

        // read the first (bufferSize length) samples
        boolean hasMoreBytes = _instance.inputStream.read(_instance.inputBuffer, 0, _instance.bufferSize) != -1;

        floatsProcessed += _instance.inputBuffer.length;

        // As long as there are bytes to process and the detection is running.
        while (hasMoreBytes && _instance.running) {
            // The handler runs synchronously, so a slow handler delays the next read.
            float pitch = _instance.getPitch();
            float time = floatsProcessed / timeCalculationDivider;
            pitchHandler.handleDetectedPitch(time, pitch);

            // shift the buffer (mind the overlap!)
            for (int i = 0; i < bufferStepSize; i++) {
                // bufferStepSize equals overlapSize (512), so the upper half moves down and the
                // next read refills indices 512 to 1023.
                _instance.inputBuffer[i] = _instance.inputBuffer[_instance.overlapSize + i];
            }

            hasMoreBytes = _instance.inputStream.read(_instance.inputBuffer, _instance.overlapSize, bufferStepSize) != -1;
            floatsProcessed += bufferStepSize;
        }
    }

    public static void stop() {
        if (_instance != null && _instance.inputStream != null) {
            // The loop ends after its current window. Stopping the stream also makes later reads
            // return -1.
            _instance.running = false;
            _instance.inputStream.stopRecording();
        }
    }

    public static boolean isRecording() {
        return _instance != null && _instance.inputStream != null
                ? _instance.inputStream.isRecording() : false;
    }

    public static void resumeRecording() {
        if (_instance != null && _instance.inputStream != null) {
            // This does not restart a loop that has already ended; processStream must be called
            // again.
            _instance.running = true;
            _instance.inputStream.resumeRecording();
        }
    }
}
