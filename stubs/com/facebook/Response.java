package com.facebook;

/** Stand-in for a Graph API response; the stand-in's requests carry their results in callbacks. */
public class Response {
}
