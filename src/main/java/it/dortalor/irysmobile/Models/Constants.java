/*
 * Holds shared constants: a connection delay limit, a demo password string and two enums.
 * getInstance lazily creates one shared instance with double-checked locking on a volatile field.
 */
package it.dortalor.irysmobile.Models;

public class Constants
{
    final public static long kMaximumConnectionDelay = 3000;

    /**
     * Not static, so it is read through an instance such as the one from getInstance().
     */
    final public String kDemoPsw = "My2012";

    // custom columns direction
    public static enum ColumnDirection
    {
        kUp(0),
        kLeft(1),
        kRight(2),
        kDown(3);

        final int value; private ColumnDirection(int x) { value = x; }
        public int getValue() { return value; }
    }

    public static enum tHyperionError
    {
        kHyperionNoError,
        kHyperionGenericError,
        kHyperionServiceError,
        kHyperionTomosynthesisError,
        kHyperionStandByError,
        kHyperionMovingError,
        kHyperionPrjError,
        kHyperionTokenError;
        /**
         * Every constant is declared without an argument, so each value is 0.
         */
        final int value; tHyperionError() { value = 0; } tHyperionError(int x) { value = x; }
        public int getValue() { return value; }
    }

    private static volatile Constants instance;

    public static Constants getInstance()
    {
        if (instance == null)
        {
            synchronized (Constants.class)
            {
                if (instance == null)
                {
                    instance = new Constants();
                }
            }
        }
        return instance;
    }

    public Constants() { super(); }
}
