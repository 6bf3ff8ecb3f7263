/*
 * Runs a loop on its own thread. Every 200 ms while a connection is wanted, it connects to the
 * selected device, refreshes its status, and copies the exam group, reset flag, error string and
 * most important error into volatile fields that the GUI reads without a lock. startConnection
 * only marks the link as wanted, so the next refresh does the connecting, while stopConnection
 * disconnects at once. Commands go out through one synchronized send, so they never interleave
 * with a refresh. A failed connection is kept for the GUI and retried after
 * Constants.kMaximumConnectionDelay.
 */
package it.dortalor.irysmobile;

import it.dortalor.irysmobile.Models.AddressInfo;
import it.dortalor.irysmobile.Models.ConfigurationManager;
import it.dortalor.irysmobile.Models.Constants;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Keeps the link with the selected device on its own thread: it connects after startConnection(),
 * refreshes the device's state while connected and passes the GUI's commands on. MainActivity
 * reads the state once a second from the UI thread, so what it reads is volatile.
 */
public class CommunicationCoordinator implements Runnable {

    public enum ConnectionState { NOTCONNECTED, INPROGRESS, CONNECTED }

    /**
     * The device's exam group number is the ordinal; any other number is GROUPUNKNOWN.
     */
    public enum ExamGroup { GROUPUNKNOWN, GROUPTMJ, GROUPCBCT }

    private static final long kRefreshPeriod = 200; // ms, well under the GUI's one-second poll

    /**
     * Codes read only by send's switch; moveColumn is the only command that uses the direction
     * argument.
     */
    private static final int kCommandTakeToken = 0;
    private static final int kCommandWakeUp = 1;
    private static final int kCommandResetAxes = 2;
    private static final int kCommandMove = 3;

    private final ConfigurationManager config = ConfigurationManager.getInstance();
    private final JNIWrapper device = new JNIWrapper();

    // guarded by this
    private boolean connectionWanted = false;
    /**
     * Earliest System.currentTimeMillis value of the next attempt. It is 0 for an immediate
     * attempt, is set only after a failure, and startConnection resets it.
     */
    private long nextConnectionTime = 0;

    /**
     * Written under the lock by the coordinator thread and by start/stop, but read by the GUI
     * without it. Volatile makes each write visible, but the fields are not updated together as
     * one snapshot.
     */
    private volatile ConnectionState connectionState = ConnectionState.NOTCONNECTED;
    private volatile ExamGroup currentGroup = ExamGroup.GROUPUNKNOWN;
    private volatile Constants.tHyperionError hyperionErrorType = Constants.tHyperionError.kHyperionNoError;
    private volatile JNIWrapper.HyperionConnectionException hyperionConnectionException = null;
    private volatile boolean reset = true;
    private volatile String errorString = "";

    @Override
    public void run() {
        try {
            // An interrupt during sleep throws and leaves the loop through the catch. One during
            // refresh keeps the flag set, so the next sleep throws at once.
            while (!Thread.currentThread().isInterrupted()) {
                refresh();
                Thread.sleep(kRefreshPeriod);
            }
        } catch (InterruptedException e) {
            // forced stop
        }
        // Reached on either exit, so the device is disconnected and the connected name cleared
        // when the thread ends.
        stopConnection(true);
    }

    /**
     * Clearing nextConnectionTime skips any pending retry delay, and clearing the exception drops
     * the last failure, so the GUI shows only what follows this start.
     */
    public synchronized void startConnection() {
        connectionWanted = true;
        nextConnectionTime = 0;
        hyperionConnectionException = null;
        connectionState = ConnectionState.INPROGRESS;
    }

    /**
     * Disconnects on the caller's thread. Being synchronized, it first waits for any refresh or
     * command in progress.
     */
    public synchronized void stopConnection(boolean force) {
        connectionWanted = false;
        device.disconnect();
        config.setNameDeviceConnected("");
        connectionState = ConnectionState.NOTCONNECTED;
    }

    private synchronized void refresh() {
        // Nothing happens until a connection is wanted and any retry delay has passed.
        if (!connectionWanted || System.currentTimeMillis() < nextConnectionTime)
            return;
        if (config.isDemoModeEnabled()) {
            // Demo mode reports CONNECTED and returns before any connect or status read, so the
            // status fields keep their last values.
            connectionState = ConnectionState.CONNECTED; // demo mode looks connected with no device
            return;
        }
        try {
            // Connects only when not already connected, so a link lost on the previous refresh
            // (state INPROGRESS) gets a full reconnect here.
            if (connectionState != ConnectionState.CONNECTED)
                connect();
            JNIWrapper.refreshStatus();
            if (JNIWrapper.isConnected()) {
                readStatus();
                connectionState = ConnectionState.CONNECTED;
            }
            else connectionState = ConnectionState.INPROGRESS; // link lost: connect again
        } catch (JNIWrapper.HyperionConnectionException e) {
            // kept for the GUI; the next try comes after the delay
            hyperionConnectionException = e;
            // Drops any half-open link so the next try starts fresh. The state stays INPROGRESS so
            // the GUI keeps waiting instead of showing NOTCONNECTED.
            device.disconnect();
            connectionState = ConnectionState.INPROGRESS;
            // For example, a failure at time t makes refresh return early until t +
            // kMaximumConnectionDelay.
            nextConnectionTime = System.currentTimeMillis() + Constants.kMaximumConnectionDelay;
        }
    }

    private void connect() throws JNIWrapper.HyperionConnectionException {
        AddressInfo address = config.addressInfoSelected();
        JNIWrapper.setHostName(config.getDeviceName());
        JNIWrapper.setCurrentUserName(config.getCurrentUsername());
        // Generated once and kept: later connects find it non-empty and reuse it.
        if (JNIWrapper.getApplicationUUID().length() == 0)
            JNIWrapper.setApplicationUUID(UUID.randomUUID().toString());
        device.connectToSelectDevice(address);
        // Set only after connectToSelectDevice returns; if it throws, the stored name stays as it
        // was.
        config.setNameDeviceConnected(address.description);
    }

    private void readStatus() throws JNIWrapper.HyperionConnectionException {
        int group = JNIWrapper.getExamGroup();
        // The number maps by ordinal: 1 gives GROUPTMJ and 2 gives GROUPCBCT, while 0, 3 or -1
        // give GROUPUNKNOWN.
        currentGroup = (group >= 0 && group < ExamGroup.values().length) ? ExamGroup.values()[group] : ExamGroup.GROUPUNKNOWN;
        reset = JNIWrapper.isReset();
        errorString = JNIWrapper.getErrorString();

        // in order of importance
        if (!JNIWrapper.hasToken())
            hyperionErrorType = Constants.tHyperionError.kHyperionTokenError;
        else if (JNIWrapper.isStandByMode())
            hyperionErrorType = Constants.tHyperionError.kHyperionStandByError;
        else if (JNIWrapper.isResetting())
            hyperionErrorType = Constants.tHyperionError.kHyperionMovingError;
        else if (JNIWrapper.isErrorStatus())
            hyperionErrorType = Constants.tHyperionError.kHyperionGenericError;
        else if (JNIWrapper.isServiceStatus())
            hyperionErrorType = Constants.tHyperionError.kHyperionServiceError;
        else if (JNIWrapper.isTomosynthesisMode())
            hyperionErrorType = Constants.tHyperionError.kHyperionTomosynthesisError;
        else if (JNIWrapper.isPrjRun())
            hyperionErrorType = Constants.tHyperionError.kHyperionPrjError;
        else
            hyperionErrorType = Constants.tHyperionError.kHyperionNoError;
    }

    // Commands: sent only while connected to a device; an exception becomes the pending one
    public void takeToken() { send(kCommandTakeToken, 0); }

    public void wakeUp() { send(kCommandWakeUp, 0); }

    public void resetAxes() { send(kCommandResetAxes, 0); }

    public void moveColumn(int direction) { send(kCommandMove, direction); }

    /**
     * Called from the GUI thread; sharing the lock with refresh, it waits while a connect or
     * status read is running.
     */
    private synchronized void send(int command, int direction) {
        // Commands are dropped silently while not connected or in demo mode.
        if (connectionState != ConnectionState.CONNECTED || config.isDemoModeEnabled())
            return;
        try {
            switch (command) {
                case kCommandTakeToken: JNIWrapper.takeToken(); break;
                case kCommandWakeUp: JNIWrapper.wakeUp(); break;
                case kCommandResetAxes: JNIWrapper.resetAxes(); break;
                case kCommandMove: device.moveColumn(direction); break;
            }
        } catch (JNIWrapper.HyperionConnectionException e) {
            // The state is left as is; the next refresh decides whether the link is still up.
            hyperionConnectionException = e;
        }
    }

    /**
     * The devices found on the network; their IP is dynamic, since it was found there.
     */
    public ArrayList<AddressInfo> searchDevices() {
        // A null search result gives an empty list. This method is not synchronized, so it can run
        // while refresh is working.
        ArrayList<AddressInfo> devices = new ArrayList<AddressInfo>();
        JNIWrapper.Address[] found = JNIWrapper.searchDevice();
        if (found != null)
            for (JNIWrapper.Address a : found)
                devices.add(new AddressInfo(a.ip, a.service, a.mac, a.machine, a.desc, true));
        return devices;
    }

    public ConnectionState getConnectionState() { return connectionState; }

    public ExamGroup getCurrentGroup() { return currentGroup; }

    public Constants.tHyperionError getHyperionErrorType() { return hyperionErrorType; }

    public JNIWrapper.HyperionConnectionException getHyperionConnectionException() { return hyperionConnectionException; }

    public void setHyperionConnectionException(JNIWrapper.HyperionConnectionException e) { hyperionConnectionException = e; }

    public void forceHyperionConnectionException(JNIWrapper.HyperionConnectionException e) { hyperionConnectionException = e; }

    public boolean isReset() { return reset; }

    public String getErrorString() { return errorString; }
}
