package com.supersonic.mediationsdk.config;

import com.supersonic.mediationsdk.logger.SupersonicError;

/** Outcome of an adapter config's validation: valid until an error is set. */
public class ConfigValidationResult {
    private SupersonicError mError;

    public void setInvalid(SupersonicError error) {
        mError = error;
    }

    public boolean isValid() {
        return mError == null;
    }

    public SupersonicError getSupersonicError() {
        return mError;
    }
}
