/*
 * Checked exception signalling a sound playback failure, carrying only a message.
 */
package com.alvanix.violintools.sound;

public class CoreSoundException extends Exception
{
    public CoreSoundException(String message)
    {
        super(message);
    }
}
