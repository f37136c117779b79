/*
 * Maps each failure kind of the API layer to a localized message string, which is resolved through
 * an Android Context when it is displayed.
 */
package com.taldavex.smarttrend.api.twitter;

import android.content.Context;

import com.taldavex.smarttrend.R;

public enum ErrorReason{
	FAILED_SIGNATURE(0, R.string.error_signature), 
	FAILED_GET_REQUEST_RESULT(1, R.string.error_get_request_result),
	NETWORK_ERROR(2, R.string.error_network);
	
	private final int errorCode;
	private final int resourceId;
	ErrorReason(int errorCode, int resourceId){
		this.errorCode = errorCode;
		this.resourceId = resourceId;
	}
	/**
	 * Needs a Context because the text is stored as a resource id, not as a string.
	 */
	public String getMessage(Context context){
		return context.getString(resourceId);
	}
}
