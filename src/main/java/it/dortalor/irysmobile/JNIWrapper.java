/*
 * Bridges Java to a native device library. A static block loads the native libraries, and most
 * members are static native calls that query or command a device; several of them can throw
 * HyperionConnectionException. Host name and user name are kept in static fields here, while the
 * application UUID is stored in the shared ConfigurationManager. The instance methods wrap the
 * native calls: connectToSelectDevice connects to an AddressInfo's IP, and moveColumn turns a
 * Constants.ColumnDirection value into a step command only when the matching limit query says the
 * axis is not at its end.
 */
package it.dortalor.irysmobile;

import it.dortalor.irysmobile.Models.AddressInfo;
import it.dortalor.irysmobile.Models.ConfigurationManager;
import it.dortalor.irysmobile.Models.Constants;

public class JNIWrapper
{
    //--------------------------------------------------------------------------------------------------------------------------------------
    //                                      Loading native library
    //--------------------------------------------------------------------------------------------------------------------------------------

    static {
        // Each library loads in its own try, so a missing library is only logged and the class
        // still initialises; a native method whose library did not load throws
        // UnsatisfiedLinkError when it is called.
        try {
            System.loadLibrary("crystax");
        } catch (UnsatisfiedLinkError e) {
            System.err.println("CrystaX NDK - Native code library failed to load.\n" + e);
        }
        try {
            System.loadLibrary("iRYSMobile");
        } catch (UnsatisfiedLinkError e) {
            System.err.println("iRYSMobile - Native code library failed to load.\n" + e);
        }
    }
    //--------------------------------------------------------------------------------------------------------------------------------------

    private static final ConfigurationManager config = ConfigurationManager.getInstance();

    // exception Error of HyperionConnectionException
    //----------------------------------------------------------------------------------------
    public static class HyperionConnectionException extends Exception
    {
        /**
         * Stays 0 when the no-argument or message-only constructor is used.
         */
        private int errorCode;
        /**
         * Holds the same text as getMessage() for the constructors that take a message, and null
         * for the no-argument one.
         */
        private String errorMessage;

        public HyperionConnectionException() {}
        public HyperionConnectionException(String message)
        {
            super(message);
            errorMessage = message;
        }
        public HyperionConnectionException(int errorCode, String message)
        {
            super(message);
            this.errorCode = errorCode;
            this.errorMessage = message;
        }
        public int getErrorCode() { return errorCode; }
        public String getErrorMessage() { return errorMessage; }

        //----------------------------------------------------------------------------------------
        public enum EPrefixError
        {
              ID_PREFIX_SYS
            , ID_PREFIX_FW_DEV
            , ID_PREFIX_HYP_CONN
            , ID_PREFIX_HYB_CONN
            , ID_PREFIX_HYB_SW
        }

        //----------------------------------------------------------------------------------------
        // exception Error Set
        //----------------------------------------------------------------------------------------
        public enum EHypConnError
        {
              /**
               * Codes run from 1 to 13 in order; fromValue maps a code back to its constant.
               */
              errMsgSize(1)
            , errNumberOfBytesSent(2)
            , errBadMsg(3)
            , errDeviceHasClosedConnection(4)
            , errNotRespondingToCommand(5)
            , errNotRespondingToPing(6)
            , errTimeoutConnection(7)
            , errInvalidSocket(8)
            , errEthernetNotInitialized(9)
            , errWrongDevice(10)
            , errDownloadImageTimeout(11)
            , errServerUpDeviceDown(12)
            , errNotAuthorized(13);

            final int value;

            EHypConnError(int x){value=x;}
            EHypConnError(){value=0;}

            static EHypConnError fromValue(int value)
            {
                // A linear scan; an unknown code such as 0 or 14 gives null rather than an
                // exception.
                for (EHypConnError e : values())
                    if(e.value==value)
                        return e;
                return null;
            }

            public int getValue()
            {
                return value;
            }
        }
    }

    //----------------------------------------------------------------------------------------

    //----------------------------------------------------------------------------------------
    public static class Address
    {
        /**
         * The fields are final and package-private, filled once by the constructor.
         */
        final String ip;
        final String service;  //The service may or may not be enabled
        final String mac;
        final String machine;
        final String desc;

        /**
         * Arguments come in the order ip, mac, machine, desc, service, which differs from the
         * field order, so every call must follow this signature.
         */
        Address(String ip, String mac,String machine, String desc, String service)
        {
            this.ip = ip;
            this.service = service;
            this.mac = mac;
            this.machine = machine;
            this.desc = desc;
        }
    }
        //----------------------------------------------------------------------------------------

    public static native boolean isConnected();

    public static native boolean isRxReady();

    public static native int getExamGroup() throws HyperionConnectionException;

    public static native boolean isPrjRun();

    public static native boolean isErrorStatus();

    public static native boolean isServiceStatus();

    public static native boolean isTomosynthesisMode();

    public static native boolean isStandByMode();

    public static native boolean isReset();

    public static native boolean isResetting();

    public static native boolean isColumnPosUpMax() ;

    public static native boolean isColumnPosDownMax() ;

    public static native boolean isYPosPositiveMax();                 //Positive Right , move to - "negative". Limit for stop command

    public static native boolean isYPosNegativeMax();                 //negative left, move to + "positive". Limit for stop command

    public static native void setColumnCommandStep(boolean direction) throws HyperionConnectionException;       //step up "true" and step down "false"

    public static native void setStepYCorr(boolean dirX) throws HyperionConnectionException;            //step right "true" or step left "false"

    public static native void resetAxes() throws HyperionConnectionException;

    public static native void refreshStatus() throws HyperionConnectionException;

    public static native boolean hasToken();

    public static native void takeToken() throws HyperionConnectionException;

    public static native void wakeUp() throws HyperionConnectionException;

    public static native boolean delete();

    public static native String getErrorString();

    //try connect to Hyperion
    public static native void connect(String ip) throws HyperionConnectionException;

    public static void setHostName(String value)
    {
        hostName = value;
        return;
    }

    public static String getHostName()
    {
        return hostName;
    }
    /**
     * Starts empty and changes only through setHostName; no native call shown here reads it.
     */
    private static String hostName = "";


    public static void setCurrentUserName(String value)
    {
        currentUserName = value;
        return;
    }

    public static String getCurrentUserName()
    {
        return currentUserName;
    }

    /**
     * Starts empty and changes only through setCurrentUserName.
     */
    private static String currentUserName = "";


    /**
     * Stored in the shared ConfigurationManager instance, unlike the host and user names, so other
     * code that reads the configuration sees the same value.
     */
    public static void setApplicationUUID(String value)
    {
        config.setApplicationUUID(value);
        return;
    }

    public static String getApplicationUUID()
    {
       return config.getApplicationUUID();
    }


    //disconnect from Current Hyperion
    public static native void disconnectDevice();

    //find Hyperion in Network
    public static native Address[] searchDevice();

    //Connect to the device selected
    public void connectToSelectDevice(AddressInfo _addressSelected) throws HyperionConnectionException
    {
        // Only the IP address of the AddressInfo is used; a failed connect propagates as
        // HyperionConnectionException.
        connect(_addressSelected.ipAddress);
        return;
    }

    // Disconnect to the device selected
    public void disconnect ()
    {
        // Forwards to the static native disconnectDevice.
        disconnectDevice();
        return;
    }

    // Move Column
    public void moveColumn(int direction) throws HyperionConnectionException
    {
        // Each direction checks its limit first: at the limit nothing is sent and no error is
        // raised. Up and down send column steps, left and right send Y steps, and a value that
        // matches no direction is ignored.
        if (direction == Constants.ColumnDirection.kUp.getValue())
        {
            if (!isColumnPosUpMax())
                setColumnCommandStep(true);
        }
        else if (direction == Constants.ColumnDirection.kDown.getValue() )
        {
            if (!isColumnPosDownMax())
                setColumnCommandStep(false);
        }
        else if (direction == Constants.ColumnDirection.kLeft.getValue() )
        {
            // Left moves towards negative Y, so its stop limit is isYPosNegativeMax.
            if (!isYPosNegativeMax())
                setStepYCorr(false);
        }
        else if (direction == Constants.ColumnDirection.kRight.getValue() )
        {
            if (!isYPosPositiveMax())
                setStepYCorr(true);
        }

        return;
    }



}
