/*
 * Stand-in for the device's speaker: each sound writes its plays and stops, with its file name,
 * to the app's log. MediaPlayer, on Robolectric's shadow, learns a MIDI file's length from the
 * file itself.
 */
package device;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.files.FileHandle;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;

import javax.sound.midi.MidiSystem;

public class Speaker extends MockAudio {

    public Speaker() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                long micros = MidiSystem.getSequence(new File((String) ReflectionHelpers.getField(source, "dataSource"))).getMicrosecondLength();
                return new ShadowMediaPlayer.MediaInfo((int) (micros / 1000), 0);
            } catch (Exception notMidi) {
                return null;
            }
        });
    }

    @Override
    public Sound newSound(FileHandle file) {
        return (Sound) Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class<?>[] { Sound.class },
                (proxy, method, args) -> {
                    String name = method.getName();
                    if (name.equals("play") || name.equals("loop") || name.equals("stop")) {
                        Gdx.app.log("Speaker", (name.equals("stop") ? "stop " : "play ") + file.name());
                    }
                    return method.getReturnType() == long.class ? (Object) 1L : null;
                });
    }
}
