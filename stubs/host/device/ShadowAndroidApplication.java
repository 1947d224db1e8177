/*
 * Stand-in for the device display. The Android host (Robolectric) has no GPU or screen, so
 * AndroidApplication.initialize, which needs EGL, runs the listener on libGDX's headless backend
 * instead, on a 480x720 touchscreen with a GL20 that draws nothing and the speaker stand-in.
 * Everything else is the Android host's: the launcher's onCreate, preferences, files and network.
 */
package device;

import android.app.Activity;
import android.os.Environment;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidNet;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@Implements(AndroidApplication.class)
public class ShadowAndroidApplication extends ShadowActivity {

    @RealObject
    AndroidApplication activity;
    Host host;

    @Implementation
    protected void __constructor__() {
        // A phone's external storage has a DCIM folder; the host's starts empty.
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).mkdirs();
        Shadow.invokeConstructor(AndroidApplication.class, activity);
    }

    @Implementation
    public void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
        host = new Host(new Device(listener, activity, config));
    }

    @Implementation
    protected void onResume() {
        called();
        if (host != null) host.postRunnable(() -> host.getApplicationListener().resume());
    }

    @Implementation
    protected void onPause() {
        called();
        if (host != null) host.postRunnable(() -> host.getApplicationListener().pause());
    }

    @Implementation
    protected void onDestroy() {
        called();
        if (host != null) host.close();
    }

    private void called() {
        ReflectionHelpers.setField(Activity.class, activity, "mCalled", true);
    }

    /** The headless loop; its preferences are the activity's SharedPreferences. */
    class Host extends HeadlessApplication {

        Host(ApplicationListener device) {
            super(device, new HeadlessApplicationConfiguration());
        }

        @Override
        public Preferences getPreferences(String name) {
            return activity.getPreferences(name);
        }

        void close() {
            exit();
            try {
                mainLoopThread.join(10000);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /** Puts the device's parts in place on the loop's thread before the listener is created. */
    static class Device implements ApplicationListener {
        final ApplicationListener listener;
        final AndroidApplication activity;
        final AndroidApplicationConfiguration config;

        Device(ApplicationListener listener, AndroidApplication activity, AndroidApplicationConfiguration config) {
            this.listener = listener;
            this.activity = activity;
            this.config = config;
        }

        @Override
        public void create() {
            Gdx.gl = Gdx.gl20 = Display.GL;
            Gdx.graphics = new Display();
            Gdx.input = new Display.Touchscreen();
            Gdx.audio = new Speaker();
            Gdx.net = new AndroidNet(activity, config);
            listener.create();
        }

        @Override
        public void resize(int width, int height) {
            listener.resize(width, height);
        }

        @Override
        public void render() {
            listener.render();
        }

        @Override
        public void pause() {
            listener.pause();
        }

        @Override
        public void resume() {
            listener.resume();
        }

        @Override
        public void dispose() {
            listener.dispose();
        }
    }
}
