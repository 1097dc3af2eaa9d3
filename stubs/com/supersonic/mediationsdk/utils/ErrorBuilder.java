package com.supersonic.mediationsdk.utils;

import com.supersonic.mediationsdk.logger.SupersonicError;

/** Builds the mediation SDK's errors. */
public class ErrorBuilder {
    public static final int ERROR_CODE_KEY_NOT_SET = 505;

    public static SupersonicError buildInvalidKeyValueError(String key, String provider, String reason) {
        return new SupersonicError(ERROR_CODE_KEY_NOT_SET,
                provider + ": invalid value for " + key + (reason != null ? " (" + reason + ")" : ""));
    }
}
