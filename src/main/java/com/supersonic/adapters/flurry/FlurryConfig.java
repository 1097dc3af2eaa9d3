/*
 * Holds the Flurry adapter's settings (API key, ad space, test mode and session video limit) in
 * one lazily created shared instance. Values are stored as strings in the inherited mJsonSettings
 * through SupersonicUtils. The API key and ad space are required, while maxVideosPerSession and
 * testMode are optional. The overridden validation hooks mark a field invalid on a missing key or
 * a wrong JSON type, and otherwise pass the value to the inherited validateNonEmptyString,
 * validateBoolean or validateMaxVideos checks.
 */
package com.supersonic.adapters.flurry;

import android.text.TextUtils;

import com.supersonic.mediationsdk.config.AbstractAdapterConfig;
import com.supersonic.mediationsdk.config.ConfigValidationResult;
import com.supersonic.mediationsdk.utils.ErrorBuilder;
import com.supersonic.mediationsdk.utils.SupersonicUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FlurryConfig extends AbstractAdapterConfig {

    public static final String PROVIDER_NAME = "Flurry";

    public static final String KEY_API_KEY = "apiKey";
    public static final String KEY_AD_SPACE = "adSpace";
    public static final String KEY_TEST_MODE = "testMode";

    private static FlurryConfig mInstance = null;

    //singleton - prevent direct instantiation
    private FlurryConfig() {
    }

    /**
     * Synchronized method to get the singleton instance
     * @return config instance
     */
    public static synchronized FlurryConfig getConfigObj() {
        // Because the method locks on the class, concurrent first callers still share a single
        // instance.
        if (mInstance == null) {
            mInstance = new FlurryConfig();
        }
        return mInstance;
    }

    @Override
    protected void adapterPostValidation(JSONObject config, ConfigValidationResult validationResult){

    }

    public String getApiKey() {
        return SupersonicUtils.get(mJsonSettings, KEY_API_KEY);
    }

    public void setApiKey(String apiKey) {
        SupersonicUtils.put(mJsonSettings, KEY_API_KEY, apiKey);
    }

    public String getAdSpace() {
        return SupersonicUtils.get(mJsonSettings, KEY_AD_SPACE);
    }

    public void setAdSpace(String adSpace) {
        SupersonicUtils.put(mJsonSettings, KEY_AD_SPACE, adSpace);
    }

    public boolean isEnabledTestMode() {
        String testMode = SupersonicUtils.get(mJsonSettings, KEY_TEST_MODE);
        // A missing or empty value means false; otherwise Boolean.valueOf is true only for "true"
        // in any case, so "yes" or "1" give false.
        return TextUtils.isEmpty(testMode) ? false : Boolean.valueOf(testMode);
    }

    public void setTestMode(boolean isTestMode) {
        // Stored as the string "true" or "false" so that isEnabledTestMode can parse it back.
        SupersonicUtils.put(mJsonSettings, KEY_TEST_MODE, String.valueOf(isTestMode));
    }

    /**
     * Package-private so the adapter can read the limit it passes to RewardedVideoHelper.
     */
    int getMaxVideos() {
        return super.getMaxVideosToPresent();
    }

    @Override
    protected String getProviderName() {
        return PROVIDER_NAME;
    }

    @Override
    protected ArrayList<String> initializeMandatoryFields() {
        ArrayList<String> mandatoryFields = new ArrayList<>();
        // Both keys must be present and non-empty strings for the config to pass validation.
        mandatoryFields.add(KEY_API_KEY);
        mandatoryFields.add(KEY_AD_SPACE);
        return mandatoryFields;
    }

    @Override
    protected ArrayList<String> initializeOptionalFields() {
        ArrayList<String> optionalFields = new ArrayList<>();
        // The key is written as a literal here and matched against the same literal in
        // validateOptionalField.
        optionalFields.add("maxVideosPerSession");
        optionalFields.add(KEY_TEST_MODE);
        return optionalFields;
    }

    @Override
    protected void validateMandatoryField(JSONObject config, String fieldKey, ConfigValidationResult validationResult) {
        try {
            // A missing key throws JSONException. A non-string value, such as the number 5, fails
            // the cast with ClassCastException, which the Throwable catch also reports as an
            // invalid key.
            String fieldValue = (String) config.get(fieldKey);
            if(KEY_API_KEY.equals(fieldKey)) {
                validateApiKey(fieldValue, validationResult);
            }
            else if(KEY_AD_SPACE.equals(fieldKey)){
                validateAdSpace(fieldValue, validationResult);
            }

        } catch (JSONException e) {
            validationResult.setInvalid(ErrorBuilder.buildInvalidKeyValueError(fieldKey, getProviderName(), null));
            e.printStackTrace();
        } catch (Throwable e) {
            validationResult.setInvalid(ErrorBuilder.buildInvalidKeyValueError(fieldKey, getProviderName(), null));
        }
    }

    @Override
    protected void validateOptionalField(JSONObject config, String fieldKey, ConfigValidationResult validationResult) {
        try {
            if("maxVideosPerSession".equals(fieldKey)){
                // getInt accepts a number or a numeric string like "3"; anything else throws
                // JSONException and marks the field invalid.
                int maxVideoPerSession = config.getInt(fieldKey);
                validateMaxVideos(maxVideoPerSession, validationResult);
            }
            else if(KEY_TEST_MODE.equals(fieldKey))
            {
                // testMode must be a JSON string such as "true"; a JSON boolean true fails this
                // cast and is reported invalid.
                String testMode = (String) config.get(fieldKey);
                validateTestMode(testMode, validationResult);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            validationResult.setInvalid(ErrorBuilder.buildInvalidKeyValueError(fieldKey, getProviderName(), null));
        } catch (Throwable e) {
            validationResult.setInvalid(ErrorBuilder.buildInvalidKeyValueError(fieldKey, getProviderName(), null));
        }

    }

    private void validateApiKey(String apiKey, ConfigValidationResult validationResult) {
        validateNonEmptyString(KEY_API_KEY, apiKey, validationResult);
    }

    private void validateTestMode(String testMode, ConfigValidationResult validationResult) {
        validateBoolean(KEY_TEST_MODE, testMode, validationResult);
    }

    private void validateAdSpace(String adSpace, ConfigValidationResult validationResult) {
        validateNonEmptyString(KEY_AD_SPACE, adSpace, validationResult);
    }
}
