/*
 * Signals a failed Twitter call and carries the ErrorReason behind it. No message goes to the
 * superclass, so getMessage returns null.
 */
package com.taldavex.smarttrend.api.twitter;

public class TwitterAPIException extends Exception{
	private ErrorReason reason;
	
	public TwitterAPIException(ErrorReason reason){
		this.reason = reason;
	}
	
	public ErrorReason getErrorReason(){
		return reason;
	}
}
