/*
 * Exposes the platform's internet permission name as a string constant.
 */
package it.dortalor.irysmobile;

public final class Manifest {
    public static final class permission {
        public static final String INTERNET="android.permission.INTERNET";
    }
}
