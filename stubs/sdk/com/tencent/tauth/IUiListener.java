/*
 * Stand-in for Tencent's QQ SDK (an outside sign-in and sharing service), with just the members that the app calls.
 */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
