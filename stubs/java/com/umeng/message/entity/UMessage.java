// Stand-in for the Umeng push SDK's message (com.umeng.message.entity.UMessage): the fields the app reads, filled in by whoever delivers it.
package com.umeng.message.entity;

public class UMessage {

	/** display_type of a message the app handles itself instead of a notification. */
	public static final String DISPLAY_TYPE_CUSTOM = "custom";
	public static final String DISPLAY_TYPE_NOTIFICATION = "notification";

	public String display_type = DISPLAY_TYPE_NOTIFICATION;
	public String title;
	public String text;
	public String custom;
	/** Which notification layout the app builds; 0 is the SDK's own. */
	public int builder_id;
}
