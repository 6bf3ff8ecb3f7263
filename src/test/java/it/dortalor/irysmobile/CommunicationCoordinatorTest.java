/*
 * Runs a CommunicationCoordinator on a thread of its own, with no activity. Each test drives it by
 * rewriting the device file and calling its start, stop and command methods. Each test waits on
 * getConnectionState through AppTest.waitFor, which sleeps and idles the main looper between
 * checks. The thread is interrupted and joined after each test.
 */
package it.dortalor.irysmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import it.dortalor.irysmobile.CommunicationCoordinator.ConnectionState;
import it.dortalor.irysmobile.CommunicationCoordinator.ExamGroup;
import it.dortalor.irysmobile.JNIWrapper.HyperionConnectionException.EHypConnError;
import it.dortalor.irysmobile.Models.ConfigurationManager;
import it.dortalor.irysmobile.Models.Constants;
import it.dortalor.irysmobile.Models.Constants.tHyperionError;

import org.junit.After;
import org.junit.Test;

/** The coordinator's rules, on its own thread against the device stand-in. */
public class CommunicationCoordinatorTest extends AppTest {
    private final CommunicationCoordinator coordinator = new CommunicationCoordinator();
    private final ConfigurationManager config = ConfigurationManager.getInstance();
    private Thread thread;

    private void startCoordinator() {
        thread = new Thread(coordinator);
        thread.start();
        coordinator.startConnection();
    }

    @After
    public void stopCoordinator() throws InterruptedException {
        // The interrupt ends run's loop, which then disconnects; join waits for that so no
        // connection outlives the test.
        thread.interrupt();
        thread.join();
    }

    private void waitForConnection() throws Exception {
        waitFor(() -> coordinator.getConnectionState() == ConnectionState.CONNECTED);
    }

    @Test
    public void ordersTheDeviceErrorsByImportance() throws Exception {
        // Each row drops the first flag of the row before it, so the expected error is the flag
        // earliest in readStatus's chain. The last row has no flag and so no error.
        Object[][] cases = {
            {"notoken standby resetting error=E service tomo prj", tHyperionError.kHyperionTokenError},
            {"standby resetting error=E service tomo prj", tHyperionError.kHyperionStandByError},
            {"resetting error=E service tomo prj", tHyperionError.kHyperionMovingError},
            {"error=E service tomo prj", tHyperionError.kHyperionGenericError},
            {"service tomo prj", tHyperionError.kHyperionServiceError},
            {"tomo prj", tHyperionError.kHyperionTomosynthesisError},
            {"prj", tHyperionError.kHyperionPrjError},
            {"", tHyperionError.kHyperionNoError},
        };
        storedDevice("127.0.0.1", "Room1");
        devices();
        startCoordinator();
        for (Object[] c : cases) {
            devices("127.0.0.1 m1 M1 Room1 s " + c[0]);
            // Stopping disconnects, so each case's flags come from a new connection instead of the
            // one left by the case before.
            coordinator.stopConnection(false);
            coordinator.startConnection();
            waitForConnection();
            assertEquals(c[0].toString(), c[1], coordinator.getHyperionErrorType());
        }
        // No case sets error=, so the string read at the end is empty.
        assertEquals("", coordinator.getErrorString());
    }

    @Test
    public void restartsToTheNowSelectedDevice() throws Exception {
        // group=1 and group=2 map by ordinal to GROUPTMJ and GROUPCBCT.
        devices("127.0.0.1 m1 M1 Room1 s group=1", "127.0.0.2 m2 M2 Room2 s group=2");
        storedDevice("127.0.0.1", "Room1");
        storedDevice("127.0.0.2", "Room2");
        startCoordinator();
        // The last device stored, Room2, is the selected one at start.
        waitForConnection();
        assertEquals(ExamGroup.GROUPCBCT, coordinator.getCurrentGroup());
        assertEquals("Room2", config.nameDeviceConnected());

        // Changing the selection while connected has no effect until the restart below.
        config.setIndexIpSelected(0);
        coordinator.stopConnection(false);
        assertEquals(ConnectionState.NOTCONNECTED, coordinator.getConnectionState());
        // The empty name that stopConnection stores reads back as No device.
        assertEquals("No device", config.nameDeviceConnected());
        assertFalse(JNIWrapper.isConnected());
        coordinator.startConnection();
        waitForConnection();
        assertEquals(ExamGroup.GROUPTMJ, coordinator.getCurrentGroup());
        assertEquals("Room1", config.nameDeviceConnected());
    }

    @Test
    public void keepsAConnectionErrorAndRetriesAfterTheDelay() throws Exception {
        devices("127.0.0.1 m1 M1 Room1 s devicedown");
        storedDevice("127.0.0.1", "Room1");
        startCoordinator();
        // devicedown makes the connect throw; the exception is kept while the coordinator keeps
        // retrying.
        waitFor(() -> coordinator.getHyperionConnectionException() != null);
        assertEquals(EHypConnError.errServerUpDeviceDown.getValue(), coordinator.getHyperionConnectionException().getErrorCode());

        devices("127.0.0.1 m1 M1 Room1 s");
        // kMaximumConnectionDelay has not passed on the test clock, so refresh still returns early
        // and the state stays INPROGRESS.
        Thread.sleep(500); // the clock stands still: no retry yet
        assertEquals(ConnectionState.INPROGRESS, coordinator.getConnectionState());
        // Moving the clock by the full delay lets the next refresh reconnect, now to a healthy
        // device.
        idle(Constants.kMaximumConnectionDelay);
        waitForConnection();
        // A successful connect does not clear the kept exception; only startConnection does.
        assertEquals(EHypConnError.errServerUpDeviceDown.getValue(), coordinator.getHyperionConnectionException().getErrorCode());
    }

    @Test
    public void keepsTheErrorOfACommandThatGetsNoAnswer() throws Exception {
        devices("127.0.0.1 m1 M1 Room1 s noresponse");
        storedDevice("127.0.0.1", "Room1");
        startCoordinator();
        waitForConnection();
        // send runs on the calling thread, so the exception is already stored when moveColumn
        // returns.
        coordinator.moveColumn(Constants.ColumnDirection.kUp.getValue());
        assertEquals(EHypConnError.errNotRespondingToCommand.getValue(), coordinator.getHyperionConnectionException().getErrorCode());
    }
}
