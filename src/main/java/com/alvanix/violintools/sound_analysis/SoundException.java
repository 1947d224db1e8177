/*
 * Checked exception thrown by the sound classes, carrying only a message.
 */
package com.alvanix.violintools.sound_analysis;

public class SoundException extends Exception {
    public SoundException(String message) {
        super(message);
    }
}
