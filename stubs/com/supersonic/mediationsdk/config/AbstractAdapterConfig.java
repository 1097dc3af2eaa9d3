package com.supersonic.mediationsdk.config;

import com.supersonic.mediationsdk.utils.ErrorBuilder;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Host part of an ad network adapter's settings: the settings JSON and its validation, mandatory
 * fields first (each present, then checked by the adapter), then the optional fields present,
 * then the adapter's post-validation.
 */
public abstract class AbstractAdapterConfig {
    protected static final String KEY_MAX_VIDEOS = "maxVideosPerSession";

    protected JSONObject mJsonSettings = new JSONObject();

    protected abstract ArrayList<String> initializeMandatoryFields();

    protected abstract ArrayList<String> initializeOptionalFields();

    protected abstract String getProviderName();

    protected abstract void validateMandatoryField(JSONObject settings, String key, ConfigValidationResult result);

    protected abstract void validateOptionalField(JSONObject settings, String key, ConfigValidationResult result);

    protected abstract void adapterPostValidation(JSONObject settings, ConfigValidationResult result);

    public ConfigValidationResult isConfigValid() {
        ConfigValidationResult result = new ConfigValidationResult();
        for (String key : initializeMandatoryFields()) {
            if (!mJsonSettings.has(key)) {
                result.setInvalid(ErrorBuilder.buildInvalidKeyValueError(key, getProviderName(), "missing"));
                return result;
            }
            validateMandatoryField(mJsonSettings, key, result);
            if (!result.isValid()) {
                return result;
            }
        }
        for (String key : initializeOptionalFields()) {
            if (mJsonSettings.has(key)) {
                validateOptionalField(mJsonSettings, key, result);
                if (!result.isValid()) {
                    return result;
                }
            }
        }
        adapterPostValidation(mJsonSettings, result);
        return result;
    }

    /** Drops each of these optional keys whose value does not validate. */
    public void validateOptionalKeys(ArrayList<String> keys) {
        for (String key : keys) {
            if (mJsonSettings.has(key)) {
                ConfigValidationResult result = new ConfigValidationResult();
                validateOptionalField(mJsonSettings, key, result);
                if (!result.isValid()) {
                    mJsonSettings.remove(key);
                }
            }
        }
    }

    protected void validateNonEmptyString(String key, String value, ConfigValidationResult result) {
        if (value == null || value.trim().isEmpty()) {
            result.setInvalid(ErrorBuilder.buildInvalidKeyValueError(key, getProviderName(), "empty"));
        }
    }

    protected void validateBoolean(String key, String value, ConfigValidationResult result) {
        if (!"true".equalsIgnoreCase(value) && !"false".equalsIgnoreCase(value)) {
            result.setInvalid(ErrorBuilder.buildInvalidKeyValueError(key, getProviderName(), "not a boolean"));
        }
    }

    protected void validateMaxVideos(int maxVideos, ConfigValidationResult result) {
        if (maxVideos <= 0) {
            result.setInvalid(ErrorBuilder.buildInvalidKeyValueError(KEY_MAX_VIDEOS, getProviderName(), "not positive"));
        }
    }

    public void setMaxVideos(int maxVideos) {
        try {
            mJsonSettings.put(KEY_MAX_VIDEOS, maxVideos);
        } catch (Exception e) {
        }
    }

    /** The session cap, or no cap when the setting is absent. */
    protected int getMaxVideosToPresent() {
        return mJsonSettings.optInt(KEY_MAX_VIDEOS, Integer.MAX_VALUE);
    }
}
