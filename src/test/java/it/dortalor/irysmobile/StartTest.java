/*
 * Starts the app with no stored device and checks what greets the user: the custom application
 * class, a "No device" header, the black cover shown and an open dialog asking to add a device.
 */
package it.dortalor.irysmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTest {

    @Test
    public void startsWithNoDeviceAndAsksForOne() {
        start();

        assertTrue(RuntimeEnvironment.getApplication() instanceof CustomApplication);
        assertEquals("No device", ((TextView) view(R.id.deviceName)).getText().toString());
        assertTrue(shown(view(R.id.blackLayout)));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Add new device", shadowOf(dialog).getMessage().toString());
    }
}
