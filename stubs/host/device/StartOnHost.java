/*
 * The start command's runner (not part of the test run): starts AndroidLauncher on the Robolectric
 * host with the ad server stand-in up, keeps it running for -Dseconds and prints the app's log.
 */
package device;

import adserver.AdServerStandIn;

import android.os.Looper;

import com.alvanix.violintools.AndroidLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartOnHost {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        AdServerStandIn.start();
        ActivityController<AndroidLauncher> launcher = Robolectric.buildActivity(AndroidLauncher.class).setup();
        long end = System.currentTimeMillis() + 1000L * Long.getLong("seconds", 20);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        launcher.pause().stop().destroy();
        AdServerStandIn.stop();
    }
}
