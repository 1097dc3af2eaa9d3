package com.facebook.model;

/** Stand-in for a Facebook user as the Graph API gives it. */
public interface GraphUser {
    String getId();

    String getName();

    String getFirstName();

    String getLastName();
}
