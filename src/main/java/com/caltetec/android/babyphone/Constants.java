/*
 * Holds the names, keys and limits shared by the activities and services: broadcast actions and
 * extras that link the services to the screens, preference keys, communication settings, and the
 * frame delay and low battery threshold.
 */
package com.caltetec.android.babyphone;

import java.util.UUID;

public class Constants {

	/**
	 * Not final, so it can be changed at runtime.
	 */
	public static String TAG = "BTBabyPhone";
	
	public static final long VIBRATION_DURATION = 100;

	/**
	 * Used as the delay in milliseconds between video frame sends in ChildActivity; 100 ms allows
	 * at most ten frames per second.
	 */
	public static final long FPS = 100;

	/**
	 * The preference key whose value is one of the BT or UDP types below; the default equals the
	 * UDP type.
	 */
	public static final String COMM_TYPE_KEY = "COM_TYPE";
	public static final String COMM_TYPE_DEFAULT = "UDP";
	public static final String COMM_TYPE_BLUETOOTH = "BT";
	public static final String COMM_TYPE_UDP = "UDP";

	/**
	 * CHILD and PARENT carry status and data to the matching screen, and VIDEO carries one camera
	 * frame under the VIDEO_FRAME extra.
	 */
	public static final String BROADCAST_ACTION_CHILD = "com.caltetec.android.babyphone.BROADCAST_ACTION_CHILD";
	public static final String BROADCAST_ACTION_VIDEO = "com.caltetec.android.babyphone.BROADCAST_ACTION_VIDEO";
	public static final String BROADCAST_ACTION_VIDEO_FRAME = "com.caltetec.android.babyphone.BROADCAST_ACTION_VIDEO_FRAME";
	public static final String BROADCAST_ACTION_PARENT = "com.caltetec.android.babyphone.BROADCAST_ACTION_PARENT";
	/**
	 * DATA holds a parcelable BabyPhoneData, and STATUS holds a BabyPhoneStatus name that
	 * receivers parse with valueOf.
	 */
	public static final String BROADCAST_DATA = "com.caltetec.android.babyphone.BROADCAST_DATA";
	public static final String BROADCAST_STATUS = "com.caltetec.android.babyphone.BROADCAST_STATUS";
	
	public static int PORT = 20002;
	public static final int TIMEOUT = 5000;

	// The RFCOMM service record that the child phone connects to and the parent phone listens on.
	public static final UUID BT_UUID = UUID.fromString("266f7f15-9f9b-4ff1-8437-761cbdbcfaf7");
	
	protected final static String PREFERENCES_ALARM_LEVEL = "PREFERENCES_ALARM_LEVEL";
	public final static String PREFERENCES_BATTERY_MELODY = "PREFERENCES_BATTERY_MELODY";
	public final static String PREFERENCES_CALL_MELODY = "PREFERENCES_CALL_MELODY";
	public final static String PREFERENCES_SMS_MELODY = "PREFERENCES_SMS_MELODY";
	public final static String PREFERENCES_ALARM_MELODY = "PREFERENCES_ALARM_MELODY";

	public final static String PREFERENCES_VIBRATION = "PREFERENCES_VIBRATION";
	public final static String PREFERENCES_SOUND = "PREFERENCES_SOUND";
	public final static String PREFERENCES_VIDEO = "PREFERENCES_VIDEO";
	public final static String PREFERENCES_ERROR_MELODY = "PREFERENCES_ERROR_MELODY";

	/**
	 * A percentage threshold: ParentActivity animates the battery icon when the level is below 15
	 * and the phone is not charging.
	 */
	public static int LOW_BATTERY_LEVEL = 15;

}
