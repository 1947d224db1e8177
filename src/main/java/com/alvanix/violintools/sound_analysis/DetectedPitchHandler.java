package com.alvanix.violintools.sound_analysis;

/**
 * Yin.processStream calls this once for each analysed window, on the thread that runs the stream
 * loop.
 */
public interface DetectedPitchHandler {
	/**
	 * @param timeStamp The time stamp, expressed in seconds, since the start of the stream.
	 * @param pitch     The pitch detected, expressed as frequency between 0 and (some) Hertz. Can be -1 if no pitch was detected.
	 */
	void handleDetectedPitch(float timeStamp, float pitch);
}
