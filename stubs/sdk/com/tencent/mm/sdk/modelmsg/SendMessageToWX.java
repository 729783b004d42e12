/*
 * Stand-in for WeChat's open SDK (an outside sharing service), with just the members that the app calls:
 * a request to send a message to a chat (scene 0) or to the timeline.
 */
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

	public static class Req {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene = WXSceneSession;
	}
}
