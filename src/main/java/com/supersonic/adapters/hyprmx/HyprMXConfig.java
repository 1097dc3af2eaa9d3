/*
 * Holds the HyprMX provider settings as a lazily created singleton on top of the mediation config
 * base class. It declares propertyId and distributorId as mandatory and maxVideosPerSession as
 * optional, and checks that each mandatory key holds a non-empty string. The optional-field and
 * post-validation hooks accept anything. The getters and setters read and write the same
 * mJsonSettings that HyprMXAdapter reads during init, after validation passes.
 */
package com.supersonic.adapters.hyprmx;

import com.supersonic.mediationsdk.config.AbstractAdapterConfig;
import com.supersonic.mediationsdk.config.ConfigValidationResult;
import com.supersonic.mediationsdk.utils.ErrorBuilder;
import com.supersonic.mediationsdk.utils.SupersonicUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HyprMXConfig extends AbstractAdapterConfig {
	public static final String PROVIDER_NAME = "HyprMX";
	private final static String KEY_DISTRIBUTOR_ID = "distributorId";
	private final static String KEY_PROPERTY_ID = "propertyId";
	public static HyprMXConfig mInstance = null;
	
	/**
	 * Synchronized so concurrent first calls still create a single instance.
	 */
	public static synchronized HyprMXConfig getConfigObj() {
		if(mInstance == null) {
			mInstance = new HyprMXConfig();
		}
		
		return mInstance;
	}
	
	private HyprMXConfig() {
	}
	
	@Override
	protected ArrayList<String> initializeMandatoryFields() {
		ArrayList<String> mandatoryFields = new ArrayList<>();

		// These two keys must be present, and validateMandatoryField checks their values.
		mandatoryFields.add(KEY_PROPERTY_ID);
		mandatoryFields.add(KEY_DISTRIBUTOR_ID);

		return mandatoryFields;
	}

	@Override
	protected ArrayList<String> initializeOptionalFields() {
		ArrayList<String> optionalFields = new ArrayList<>();

		optionalFields.add("maxVideosPerSession");

		return optionalFields;
	}
	
	@Override
	protected String getProviderName() {
		return PROVIDER_NAME;
	}
	
	@Override
	protected void validateMandatoryField(JSONObject providerSettings, String key, ConfigValidationResult info) {
		// A missing key raises JSONException; a non-string value, such as a number, fails the
		// String cast and is caught by the Throwable branch, so both are reported as the same
		// invalid-key error.
		try {
			// Get the value in settings for a given key
			String value = (String) providerSettings.get(key);

			if (KEY_DISTRIBUTOR_ID.equals(key)) {
				validateNonEmptyString(KEY_DISTRIBUTOR_ID, value, info);
			} else if (KEY_PROPERTY_ID.equals(key)) {
				validateNonEmptyString(KEY_PROPERTY_ID, value, info);
			}

		} catch (JSONException e) {
			info.setInvalid(ErrorBuilder.buildInvalidKeyValueError(key, getProviderName(), null));
			e.printStackTrace();
		} catch (Throwable e) {
			info.setInvalid(ErrorBuilder.buildInvalidKeyValueError(key, getProviderName(), null));
		}
	}

	@Override
	protected void validateOptionalField(JSONObject providerSettings, String key, ConfigValidationResult info) {
	}

	@Override
	protected void adapterPostValidation(JSONObject providerSettings, ConfigValidationResult info) {
	}
	
	/**
	 * HyprMXAdapter passes this cap to RewardedVideoHelper.setMaxVideo on every init.
	 */
	int getMaxVideos() {
		return getMaxVideosToPresent();
	}
	
	public String getPropertyId() {
		// Read by initRewardedVideo only after validation has confirmed a non-empty value.
		return SupersonicUtils.get(mJsonSettings, KEY_PROPERTY_ID);
	}
	
	public String getDistributorId() {
		return SupersonicUtils.get(mJsonSettings, KEY_DISTRIBUTOR_ID);
	}
	
	public void setPropertyId(String value) {
		SupersonicUtils.put(mJsonSettings, KEY_PROPERTY_ID, value);
	}
	
	public void setDistributorId(String value) {
		SupersonicUtils.put(mJsonSettings, KEY_DISTRIBUTOR_ID, value);
	}
}
