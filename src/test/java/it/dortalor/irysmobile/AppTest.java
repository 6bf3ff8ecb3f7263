package it.dortalor.irysmobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import it.dortalor.irysmobile.Models.AddressInfo;
import it.dortalor.irysmobile.Models.ConfigurationManager;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Starts MainActivity as the host does, with the device stand-in reading a device file that the
 * test writes, and stops it (and the coordinator's thread) after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static final String DEVICES = "irys.devices";
    private final String defaultDevices = System.getProperty(DEVICES);
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected View cover;

    @After
    public void stopApp() {
        if (controller != null)
            controller.pause().stop().destroy();
        System.setProperty(DEVICES, defaultDevices);
    }

    /** The device file of the stand-in: one device a line. */
    protected static void devices(String... lines) throws IOException {
        File file = File.createTempFile("devices", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), Arrays.asList(lines));
        System.setProperty(DEVICES, file.getPath());
    }

    /** A device stored before the app starts, as an earlier run of it would leave it. */
    protected static void storedDevice(String ip, String description) {
        ConfigurationManager config = ConfigurationManager.getInstance();
        config.setContext(RuntimeEnvironment.getApplication());
        config.addNewAddressInfo(new AddressInfo(ip, "", "", "", description, false));
    }

    protected MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(100);
        return activity;
    }

    /** Starts with Room1 (127.0.0.1) stored, and waits until the cover is gone. */
    protected void connectTo(String... deviceLines) throws Exception {
        devices(deviceLines);
        storedDevice("127.0.0.1", "Room1");
        startAndWaitForConnection();
    }

    protected void startAndWaitForConnection() throws Exception {
        start();
        cover = view(R.id.blackLayout);
        waitFor(() -> !shown(cover));
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the coordinator's thread work and the GUI poll it, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            idle(1000);
        }
        assertTrue(condition.call());
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /** A click, and a second for what it starts (animations, transactions, a poll). */
    protected void click(int id) {
        view(id).performClick();
        idle(1000);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected static boolean shown(View v) {
        return v.getVisibility() == View.VISIBLE;
    }
}
