/*
 * Stand-in for WeChat's open SDK (an outside sharing service), with just the members that the app calls.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject {

	public String text;
}
