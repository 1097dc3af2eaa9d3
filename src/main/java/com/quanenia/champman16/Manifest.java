/*
 * Exposes the app's C2D_MESSAGE permission name as a constant.
 */
package com.quanenia.champman16;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.quanenia.champman16.permission.C2D_MESSAGE";
    }
}
