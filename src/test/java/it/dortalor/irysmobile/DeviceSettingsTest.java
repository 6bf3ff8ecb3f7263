/*
 * Drives the device part of the settings panel through the running activity with Robolectric,
 * using AppTest helpers to start it, click views, idle and wait. Each test sets up its devices in
 * one of two ways: by typing into the add form, or by storing devices before start and letting the
 * last stored one connect. It then checks the list rows, the selection held by
 * ConfigurationManager and the state of the connection button.
 */
package it.dortalor.irysmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import it.dortalor.irysmobile.Models.ConfigurationManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Adding, choosing and deleting the stored devices, through the settings panel. */
public class DeviceSettingsTest extends AppTest {

    /**
     * Builds a new row from the adapter with no recycled view, so it shows the adapter's data as
     * it is at the time of the call; the tests call it again after each change.
     */
    private View row(int position) {
        ListView list = view(R.id.deviceConList);
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowName(View row) {
        return ((TextView) row.findViewById(R.id.deviceName)).getText().toString();
    }

    /**
     * Each call clicks the menu button again and returns the popup Robolectric saw last, so its
     * items show the current edit state, as the check of the renamed Edit item needs.
     */
    private PopupMenu menu() {
        click(R.id.menuBtn);
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    @Test
    public void addsADeviceByHand() {
        start();
        click(R.id.settingsButton);
        click(R.id.addDeviceBtn);

        // Pressing done on the empty form adds nothing and shows a warning; the dialog is
        // dismissed before the form is filled.
        click(R.id.doneButton);
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Some information is missing or wrong.", shadowOf(warning).getMessage().toString());
        warning.dismiss();

        ((EditText) view(R.id.inputDeviceDesc)).setText("Room1");
        ((Switch) view(R.id.dynamicIpSwitch)).setChecked(false);
        ((EditText) view(R.id.addressETxt)).setText("127.0.0.1");
        // A description plus a fixed address (dynamic IP switched off) is enough for done to store
        // the device and return to the list.
        click(R.id.doneButton);

        ListView list = view(R.id.deviceConList);
        // The first device added by hand becomes both the only row and the selected address.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Room1", rowName(row(0)));
        assertEquals("127.0.0.1", ConfigurationManager.getInstance().addressInfoSelected().ipAddress);

        // Opening the form again and leaving it with back returns to the list without adding a
        // second entry.
        click(R.id.addDeviceBtn);
        click(R.id.backButton);
        assertTrue(shown(view(R.id.deviceConList)));
    }

    /** Room1 and Room2 stored, Room2 (the last added) active and connected. */
    private void startWithTwoDevices() throws Exception {
        // Each string lists the fields of one reachable device, separated by spaces: address
        // first, a symbolic name third and the description fourth.
        devices("127.0.0.1 m1 M1 Room1 s", "127.0.0.2 m2 M2 Room2 s");
        storedDevice("127.0.0.1", "Room1");
        storedDevice("127.0.0.2", "Room2");
        startAndWaitForConnection();
    }

    @Test
    public void choosesTheActiveDevice() throws Exception {
        startWithTwoDevices();
        final TextView name = view(R.id.deviceName);
        assertEquals("Room2", name.getText().toString());
        click(R.id.settingsButton);
        // The check mark marks the active device, here the second row.
        assertTrue(shown(row(1).findViewById(R.id.checkImgView)));

        ListView list = view(R.id.deviceConList);
        // Clicking the first row makes Room1 active; the connection button clears at once, and the
        // idle lets the switch finish.
        list.performItemClick(row(0), 0, 0);
        assertFalse(view(R.id.connectionButton).isSelected()); // stopped, whenever the next poll comes
        idle(1000);

        // A translation of zero means the main layout has slid back and the settings panel is
        // closed.
        assertEquals(0, view(R.id.mainLayout).getTranslationX(), 0);
        assertTrue(shown(row(0).findViewById(R.id.checkImgView)));
        assertFalse(shown(row(1).findViewById(R.id.checkImgView)));
        ConfigurationManager.getInstance().setContext(activity);
        assertEquals(0, ConfigurationManager.getInstance().indexIpSelected);
        // The header name changes only after the new connection is made, so the test waits for it.
        waitFor(() -> name.getText().toString().equals("Room1"));
    }

    @Test
    public void deletesDevicesInEditMode() throws Exception {
        // Stored before the other two, Room3 becomes row 0, giving the order Room3, Room1, Room2;
        // devices() makes only the first two addresses reachable.
        storedDevice("127.0.0.3", "Room3");
        startWithTwoDevices();
        View connection = view(R.id.connectionButton);
        click(R.id.settingsButton);

        PopupMenu popup = menu();
        MenuItem edit = popup.getMenu().findItem(R.id.edit);
        assertEquals("Edit", edit.getTitle().toString());
        assertTrue(edit.isEnabled());
        // Picking Edit through the popup's recorded listener turns on edit mode, and the item's
        // title then reads "End editing".
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(edit);
        assertEquals("End editing", menu().getMenu().findItem(R.id.edit).getTitle().toString());

        // Room3 is above the active Room2: Room2 stays active and connected
        row(0).findViewById(R.id.deleteButton).performClick();
        idle(1000);
        // Removing Room3 moves Room2 from row 2 to row 1, but the selection still points to Room2.
        assertEquals("Room2", ConfigurationManager.getInstance().addressInfoSelected().description);
        assertTrue(connection.isSelected());

        // Room2, the active device, is now row 1; deleting it drops the connection.
        View active = row(1);
        assertTrue(shown(active.findViewById(R.id.deleteButton)));
        active.findViewById(R.id.deleteButton).performClick();
        idle(1000);
        assertFalse(connection.isSelected());
        assertEquals(1, ((ListView) view(R.id.deviceConList)).getAdapter().getCount());
        assertEquals("Room1", rowName(row(0)));

        // Deleting Room1, the last device, empties the manager's list, and Edit is disabled
        // because nothing is left to edit.
        row(0).findViewById(R.id.deleteButton).performClick();
        assertEquals(0, ConfigurationManager.getInstance().addresses.size());
        assertFalse(menu().getMenu().findItem(R.id.edit).isEnabled());
    }
}
