/*
 * Covers three paths through the running activity: the search list that fills the add form, demo
 * mode, and swipes on the pad. The search test uses devices(...) to set what the search finds,
 * picks one result and checks which of its fields reach the form. Robolectric records the demo
 * screen's launch but does not start it, so demo builds that activity from the recorded intent and
 * passes its result back by hand. The swipe test feeds raw touch events to the pad and reads the
 * step state from JNIWrapper.
 */
package it.dortalor.irysmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** The search's device list, demo mode and the pad's swipes: DeviceListAdapter, DemoModeActivity, OnSwipeTouchListener. */
public class SmallerClassesTest extends AppTest {

    @Test
    public void searchesDevicesAndConfirmsOneIntoTheForm() throws Exception {
        // Fields per device are address, an identifier, a symbolic name, a description and a last
        // field; the second device's description is "-".
        devices("127.0.0.1 00:aa M1 Room1 s1", "127.0.0.2 00:bb M2 - s2");
        start();
        click(R.id.settingsButton);
        click(R.id.addDeviceBtn);
        click(R.id.searchBtn);

        ListView found = view(R.id.deviceListView);
        assertEquals(2, found.getAdapter().getCount());
        // The row puts the description in text1 and the address in text2, so a "-" description is
        // shown as is.
        View row = found.getAdapter().getView(1, null, found);
        assertEquals("-", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("127.0.0.2", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        // Going back and searching again builds a new list, so the list view is fetched again
        // below.
        click(R.id.backButton);
        click(R.id.searchBtn);

        found = view(R.id.deviceListView);
        // Choosing the first result and pressing done copies its address, description (fourth
        // field) and symbolic name (third field) into the form, and switches dynamic IP on.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        click(R.id.doneButton);
        assertEquals("127.0.0.1", text(R.id.addressETxt));
        assertEquals("Room1", text(R.id.inputDeviceDesc));
        assertEquals("M1", text(R.id.symbolicNameTxt));
        assertTrue(((Switch) view(R.id.dynamicIpSwitch)).isChecked());

        // With nothing to find, the search shows a dialog instead of a list.
        devices();
        click(R.id.searchBtn);
        assertEquals("No device found.", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
    }

    /** Opens DemoModeActivity from the settings menu, sets the switch, and hands its result back. */
    private DemoModeActivity demo(boolean on, String password) {
        click(R.id.menuBtn);
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener()
                .onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.demo));
        // The intent the main activity started for a result is reused, so the demo screen gets the
        // same extras it would get in the app.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        DemoModeActivity demo = Robolectric.buildActivity(DemoModeActivity.class, request).setup().get();
        ((Switch) demo.findViewById(R.id.demoSwitch)).setChecked(on);
        ((EditText) demo.findViewById(R.id.passwordETxt)).setText(password);
        demo.findViewById(R.id.confirmButton).performClick();
        // Only a finishing demo screen has a result to deliver; when the password is refused it
        // stays open and nothing is passed back.
        if (demo.isFinishing())
            shadowOf(activity).receiveResult(request, shadowOf(demo).getResultCode(), shadowOf(demo).getResultIntent());
        // The idle lets the main activity act on the result it has just received.
        idle(1000);
        return demo;
    }

    @Test
    public void turnsDemoModeOnWithThePasswordAndOffAgain() throws Exception {
        devices();
        storedDevice("127.0.0.1", "Room1");
        start();
        cover = view(R.id.blackLayout);
        click(R.id.settingsButton);

        // A wrong password keeps the demo screen open and shows the same warning as the add form.
        DemoModeActivity refused = demo(true, "wrong");
        assertFalse(refused.isFinishing());
        assertEquals("Some information is missing or wrong.",
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());

        // With the right password the cover hides and the header reads "Demo". The connection
        // button shows connected, yet JNIWrapper reports no real connection.
        demo(true, "My2012");
        waitFor(() -> !shown(cover));
        assertEquals("Demo", text(R.id.deviceName));
        assertTrue(view(R.id.connectionButton).isSelected());
        assertFalse(JNIWrapper.isConnected());

        // Switching demo off needs no password; it returns RESULT_OK, the cover comes back and the
        // header reads "No device".
        DemoModeActivity off = demo(false, "");
        assertEquals(Activity.RESULT_OK, shadowOf(off).getResultCode());
        waitFor(() -> shown(cover));
        assertEquals("No device", text(R.id.deviceName));
    }

    private static void swipe(View pad, float fromY, float toY) {
        // Down, a move to the midpoint and up, 10 ms apart and all at x=100, so only the vertical
        // distance counts; obtain takes down time, event time, action, x, y and meta state.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void aSwipeOnThePadSendsAStep() throws Exception {
        connectTo("127.0.0.1 m1 M1 Room1 s");

        View pad = view(R.id.tpBgImage);
        // Three upward swipes (y 400 to 100) step the column up until it reports its upper limit;
        // one downward swipe leaves that limit.
        for (int i = 0; i < 3; i++)
            swipe(pad, 400, 100);
        assertTrue(JNIWrapper.isColumnPosUpMax());
        swipe(pad, 100, 400);
        assertFalse(JNIWrapper.isColumnPosUpMax());
    }
}
