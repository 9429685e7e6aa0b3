/*
 * Static string constants holding the app IDs, app keys and an app secret for several vendor push
 * services, with EMHWPushAppId standing alone without a key.
 */
package com.example.is.appUtil;

public class AppAboutConstant {
	public static final String vivoPushAppId = "YOUR_VIVO_PUSH_APP_ID";
	public static final String vivoPushAppKey = "YOUR_VIVO_PUSH_APP_KEY";

	public static final String MiPushAppId = "YOUR_MI_PUSH_APP_ID";
	public static final String MiPushAppKey = "YOUR_MI_PUSH_APP_KEY";

	public static final String OPPOPushAppKey = "YOUR_OPPO_PUSH_APP_KEY";
	public static final String OPPOPushAppSecret = "YOUR_OPPO_PUSH_APP_SECRET";

	public static final String MeiZuPushAppId = "YOUR_MEIZU_PUSH_APP_ID";
	public static final String MeiZuPushAppKey = "YOUR_MEIZU_PUSH_APP_KEY";

	public static final String EMHWPushAppId = "YOUR_HW_PUSH_APP_ID";
}
