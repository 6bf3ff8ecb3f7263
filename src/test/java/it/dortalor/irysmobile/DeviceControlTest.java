/*
 * Drives MainActivity end to end. Each test writes device lines whose flags set the device's
 * state, waits for the cover to go, then presses buttons or dispatches taps. It then checks views,
 * drawables and the JNIWrapper state. Helpers read a view's drawable resource and window position
 * and synthesize taps; a double tap on doubleLayout opens the reset panel.
 */
package it.dortalor.irysmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import it.dortalor.irysmobile.Models.ConfigurationManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Connecting, moving, resetting, the device's state on screen and the exam group: MainActivity with CommunicationCoordinator and the device stand-in. */
public class DeviceControlTest extends AppTest {

    private int image(int id) {
        // The drawable's source resource id, so an image can be compared with R.drawable
        // constants.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private static int top(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return at[1];
    }

    private static boolean within(View v, View frame) {
        // True when v is laid out and its vertical span lies inside frame's. For example, a frame
        // at 100 with height 500 contains v at 550 with height 50, but not with height 60.
        return v.getHeight() > 0 && top(v) >= top(frame) && top(v) + v.getHeight() <= top(frame) + frame.getHeight();
    }

    private static void tap(View v, long at) {
        // Both events are at (10,10) in view coordinates, with the up 50 ms after the down.
        v.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** A double tap on the pad's reset strip. */
    private void openResetPanel() {
        long now = SystemClock.uptimeMillis();
        tap(view(R.id.doubleLayout), now);
        // The second tap starts 100 ms after the first, close enough to count as a double tap.
        tap(view(R.id.doubleLayout), now + 100);
        idle(1000);
    }

    @Test
    public void connectsAndDisconnectsWithTheHeaderButton() throws Exception {
        connectTo("127.0.0.1 m1 M1 Room1 s");
        View button = view(R.id.connectionButton);
        assertTrue(button.isSelected());
        assertEquals("Room1", text(R.id.deviceName));
        assertEquals("Room1", text(R.id.deviceConnectNameTxt));

        // A press while connected disconnects: the cover returns and the header name falls back to
        // No device.
        button.performClick();
        waitFor(() -> shown(cover));
        assertFalse(button.isSelected());
        assertEquals("No device", text(R.id.deviceName));
        assertFalse(JNIWrapper.isConnected());

        button.performClick();
        waitFor(() -> !shown(cover));
        // Pausing drops the link and resuming brings it back.
        controller.pause();
        assertFalse(JNIWrapper.isConnected());
        controller.resume();
        waitFor(JNIWrapper::isConnected);
    }

    @Test
    public void movesToAndAwayFromALimit() throws Exception {
        connectTo("127.0.0.1 m1 M1 Room1 s");
        // Three up presses reach the upper limit, and the up arrow then dims to alpha 0.2.
        for (int i = 0; i < 3; i++)
            view(R.id.buttonUp).performClick();
        assertTrue(JNIWrapper.isColumnPosUpMax());
        assertEquals(0.2f, view(R.id.upImageView).getAlpha(), 0);
        assertEquals(R.drawable.up, image(R.id.upImageView));

        // Moving down leaves the limit, restores the up arrow and lights the down arrow, which
        // reverts within a second.
        view(R.id.buttonDown).performClick();
        assertFalse(JNIWrapper.isColumnPosUpMax());
        assertEquals(1f, view(R.id.upImageView).getAlpha(), 0);
        assertEquals(R.drawable.down_active, image(R.id.downImageView));
        idle(1000);
        assertEquals(R.drawable.down, image(R.id.downImageView));

        view(R.id.buttonRight).performClick();
        assertEquals(R.drawable.forward_active, image(R.id.rightImageView));
    }

    @Test
    public void resetsTheAxesFromTheResetPanel() throws Exception {
        // error=Anode_Error puts the device in error, and the notice shows the device's error
        // string unchanged.
        connectTo("127.0.0.1 m1 M1 Room1 s error=Anode_Error");
        final View notice = view(R.id.resetLayout);
        waitFor(() -> shown(notice));
        assertEquals("Anode_Error", text(R.id.messageTextView));

        View panel = view(R.id.resetFrame);
        openResetPanel();
        // A negative translation means the panel has slid up into view.
        assertTrue(panel.getTranslationY() < 0);
        // open, the whole frame stands over the home screen, its switch and Back area within it
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels - activity.statusBarHeight, panel.getHeight());
        assertEquals(top(view(R.id.homeFragment)), top(panel));
        assertTrue(within(view(R.id.switchEnable), panel));
        assertTrue(within(view(R.id.closeResetLayout), panel));

        // Switching on asks for a reset: the panel slides back, the switch returns to off and the
        // device reports reset, after which the notice goes.
        view(R.id.switchEnable).performClick();
        idle(1000);
        assertEquals(0, panel.getTranslationY(), 0);
        assertFalse(((Switch) view(R.id.switchEnable)).isChecked());
        assertTrue(JNIWrapper.isReset());
        waitFor(() -> !shown(notice));

        openResetPanel();
        // A tap on the close area also slides the panel back, without a reset.
        tap(view(R.id.closeResetLayout), SystemClock.uptimeMillis());
        idle(1000);
        assertEquals(0, panel.getTranslationY(), 0);
    }

    @Test
    public void keepsOneOfEachPanelWhenRecreated() throws Exception {
        connectTo("127.0.0.1 m1 M1 Room1 s notreset");
        // Recreating must not add panels: each fragment kind exists once, and the reset switch
        // still reaches the device.
        controller.recreate();
        activity = controller.get();
        cover = view(R.id.blackLayout);
        waitFor(() -> !shown(cover));
        List<Class<?>> kinds = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            kinds.add(f.getClass());
        assertEquals(1, kinds.stream().filter(ResetFragment.class::equals).count());
        assertEquals(1, kinds.stream().filter(SettingsFragment.class::equals).count());
        assertEquals(1, kinds.stream().filter(ErrorFragment.class::equals).count());

        openResetPanel();
        view(R.id.switchEnable).performClick();
        waitFor(JNIWrapper::isReset);
    }

    @Test
    public void releasesItsLocksPollAndBlinkingWhenDestroyed() throws Exception {
        devices("127.0.0.1 m1 M1 Room1 s devicedown");
        storedDevice("127.0.0.1", "Room1");
        start();
        // devicedown keeps the connection failing, so the header's error blink and the retry poll
        // are running when the activity is destroyed.
        waitFor(() -> shown(view(R.id.errorLayout))); // the header blinks while it retries
        List<Throwable> thrown = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions thrown on other threads during teardown; any would fail the first
        // assert below.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            controller.pause().stop().destroy();
            controller = null;
            Thread.sleep(700);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(List.of(), thrown);
        // Destroying releases the wake lock and every Wi-Fi lock.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(0, shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).getActiveLockCount());
        idle(5000);
        // After five idle seconds nothing is scheduled on the main looper, so the poll and the
        // blinking have stopped.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /** Makes the stored device at index the active one, as a restart with the header button. */
    private void restartWith(int index) {
        // The first click disconnects and the second connects to the newly selected device.
        ConfigurationManager.getInstance().setIndexIpSelected(index);
        view(R.id.connectionButton).performClick();
        view(R.id.connectionButton).performClick();
    }

    @Test
    public void showsTheDeviceStateOnScreen() throws Exception {
        // stored in this order: 127.0.0.2, 127.0.0.3, 127.0.0.1 (active)
        storedDevice("127.0.0.2", "Room2");
        storedDevice("127.0.0.3", "Room3");
        connectTo("127.0.0.1 m1 M1 Room1 s notoken", "127.0.0.2 m2 M2 Room2 s tomo", "127.0.0.3 m3 M3 Room3 s wrongdevice");
        final View alert = view(R.id.alertLayout);
        waitFor(() -> shown(alert));
        assertEquals("This app does not hold the device's token.", text(R.id.alertMessageTextView));
        // The alert button takes the token, after which the alert goes.
        view(R.id.alertButton).performClick();
        waitFor(() -> !shown(alert));
        assertTrue(JNIWrapper.hasToken());

        restartWith(0);
        waitFor(() -> text(R.id.errorBlackText).equals("The device is in tomosynthesis mode."));
        // A device in tomosynthesis mode stays behind the cover, with the reason written on it.
        assertTrue(shown(cover));

        restartWith(1);
        final View error = view(R.id.errorLayout);
        waitFor(() -> shown(error));
        assertEquals("Wrong device.", text(R.id.errorViewTxt));
        // One tap dismisses the error banner.
        tap(error, SystemClock.uptimeMillis());
        assertFalse(shown(error));
    }

    @Test
    public void showsTheExamGroupOnThePad() throws Exception {
        // Before any connection the group reads 0, the ordinal of GROUPUNKNOWN.
        assertEquals(0, JNIWrapper.getExamGroup());
        connectTo("127.0.0.1 m1 M1 Room1 s group=2");
        // Group 2 is CBCT: the pad shows the CBCT background and hides the left arrow, and left
        // presses do not bring the Y axis to its negative limit.
        waitFor(() -> image(R.id.tpBgImage) == R.drawable.cbct);
        assertEquals(View.GONE, view(R.id.leftImageView).getVisibility());
        for (int i = 0; i < 3; i++)
            view(R.id.buttonLeft).performClick();
        assertFalse(JNIWrapper.isYPosNegativeMax());
    }
}
