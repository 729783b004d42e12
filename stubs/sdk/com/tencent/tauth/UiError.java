/*
 * Stand-in for Tencent's QQ SDK (an outside sign-in and sharing service): the error that a call reports.
 */
package com.tencent.tauth;

public class UiError {

	public int errorCode;
	public String errorMessage;
	public String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}

	@Override
	public String toString() {
		return "UiError " + errorCode + ": " + errorMessage + " (" + errorDetail + ")";
	}
}
