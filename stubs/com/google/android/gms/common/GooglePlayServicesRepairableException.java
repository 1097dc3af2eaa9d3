package com.google.android.gms.common;

/** Stand-in: Play services need repair before use. */
public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
