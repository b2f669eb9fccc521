/*
 * Keeps the baby phone's user preferences in persistent key-value storage through PreferencesUtil,
 * with every key taken from Constants and every method static, so callers share state only through
 * storage. Boolean and integer settings come back with hard-coded defaults when they were never
 * written. Each alert melody is stored as a URI string, turned back into a Uri on read, and turned
 * into a display title through RingtoneManager, with a localized silent label as the fallback.
 * init is meant to run before these readers so that a first launch has its melodies seeded.
 */
package com.caltetec.android.babyphone;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.caltetec.android.utils.storage.PreferencesUtil;

public class Settings {

	/**
	 * True only when the stored connection type equals COMM_TYPE_UDP, so COMM_TYPE_BLUETOOTH, the
	 * default and any other stored string all give false.
	 */
	public static boolean isWifiSelected(Context ctx) {
		return Constants.COMM_TYPE_UDP.equals(PreferencesUtil.getString(ctx,
				Constants.COMM_TYPE_KEY, Constants.COMM_TYPE_DEFAULT));
	}

	/**
	 * Vibration and sound default to on when never written, while video below defaults to off.
	 */
	public static boolean isVibrationOn(Context ctx) {
		return PreferencesUtil.getBoolean(ctx,
				Constants.PREFERENCES_VIBRATION, true);
	}

	public static void setVibration(Context ctx, boolean value) {
		PreferencesUtil.putBoolean(ctx, Constants.PREFERENCES_VIBRATION,
				value);
	}

	public static boolean isSoundOn(Context ctx) {
		return PreferencesUtil.getBoolean(ctx, Constants.PREFERENCES_SOUND,
				true);
	}

	public static void setSoundOn(Context ctx, boolean value) {
		PreferencesUtil.putBoolean(ctx, Constants.PREFERENCES_SOUND, value);
	}

	/**
	 * Any exception from Uri.parse is swallowed and null is returned, so each melody getter can
	 * yield null and callers must treat null as no melody.
	 */
	private static Uri parse(String str) {
		Uri ret = null;
		try {
			ret = Uri.parse(str);
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * The five melody getters differ only in key; an unset key reads as null and passes through
	 * parse.
	 */
	public static Uri getSoundAlertUri(Context ctx) {
		return parse(PreferencesUtil.getString(ctx,
				Constants.PREFERENCES_ALARM_MELODY, null));
	}

	public static Uri getCallAlertUri(Context ctx) {
		return parse(PreferencesUtil.getString(ctx,
				Constants.PREFERENCES_CALL_MELODY, null));
	}

	public static Uri getSmsAlertUri(Context ctx) {
		return parse(PreferencesUtil.getString(ctx,
				Constants.PREFERENCES_SMS_MELODY, null));
	}

	public static Uri getErrorAlertUri(Context ctx) {
		return parse(PreferencesUtil.getString(ctx,
				Constants.PREFERENCES_ERROR_MELODY, null));
	}

	public static Uri getBatteryAlertUri(Context ctx) {
		return parse(PreferencesUtil.getString(ctx,
				Constants.PREFERENCES_BATTERY_MELODY, null));
	}

	/**
	 * Defaults to 10 when no level was stored; the value is returned as stored, with no range
	 * check here.
	 */
	public static int getAlarmLevel(Context ctx) {
		return PreferencesUtil.getInt(ctx,
				Constants.PREFERENCES_ALARM_LEVEL, 10);
	}

	public static void setSoundAlertUri(Context ctx, String uri) {
		PreferencesUtil.putString(ctx, Constants.PREFERENCES_ALARM_MELODY,
				uri);
	}

	public static void setBatteryAlertUri(Context ctx, String uri) {
		PreferencesUtil.putString(ctx,
				Constants.PREFERENCES_BATTERY_MELODY, uri);
	}

	public static void setCallAlertUri(Context ctx, String uri) {
		PreferencesUtil.putString(ctx, Constants.PREFERENCES_CALL_MELODY,
				uri);
	}

	public static void setSmsAlertUri(Context ctx, String uri) {
		PreferencesUtil
				.putString(ctx, Constants.PREFERENCES_SMS_MELODY, uri);
	}

	public static void setErrorAlertUri(Context ctx, String uri) {
		PreferencesUtil.putString(ctx, Constants.PREFERENCES_ERROR_MELODY,
				uri);
	}

	/**
	 * Takes the raw connection-type string rather than a boolean; isWifiSelected reports true only
	 * when this is COMM_TYPE_UDP.
	 */
	public static void setWifiSelected(Context ctx, String value) {
		PreferencesUtil.putString(ctx, Constants.COMM_TYPE_KEY, value);
	}

	public static boolean isVideoOn(Context ctx) {
		return PreferencesUtil.getBoolean(ctx,
				Constants.PREFERENCES_VIDEO, false);
	}

	public static void setVideoOn(Context ctx, boolean value) {
		PreferencesUtil.putBoolean(ctx, Constants.PREFERENCES_VIDEO, value);
	}

	/**
	 * A null Ringtone, as for an unset or unusable URI, shows the localized silent string instead
	 * of a title.
	 */
	public static String getAlarmMelodyTitle(Context ctx) {
		Ringtone ringTone = RingtoneManager.getRingtone(ctx,
				getSoundAlertUri(ctx));
		return ringTone != null ? ringTone.getTitle(ctx) : ctx
				.getString(R.string.silent);
	}

	public static CharSequence getBatteryMelodyTitle(Context ctx) {
		Ringtone ringTone = RingtoneManager.getRingtone(ctx,
				getBatteryAlertUri(ctx));
		return ringTone != null ? ringTone.getTitle(ctx) : ctx
				.getString(R.string.silent);
	}

	public static CharSequence getCallMelodyTitle(Context ctx) {
		Ringtone ringTone = RingtoneManager.getRingtone(ctx,
				getCallAlertUri(ctx));
		return ringTone != null ? ringTone.getTitle(ctx) : ctx
				.getString(R.string.silent);
	}

	public static CharSequence getSmsMelodyTitle(Context ctx) {
		Ringtone ringTone = RingtoneManager.getRingtone(ctx,
				getSmsAlertUri(ctx));
		return ringTone != null ? ringTone.getTitle(ctx) : ctx
				.getString(R.string.silent);
	}

	public static CharSequence getErrorMelodyTitle(Context ctx) {
		Ringtone ringTone = RingtoneManager.getRingtone(ctx,
				getErrorAlertUri(ctx));
		return ringTone != null ? ringTone.getTitle(ctx) : ctx
				.getString(R.string.silent);
	}

	/**
	 * Stores whatever int it is given, with no clamping.
	 */
	public static void setAlarmLevel(Context ctx, int progress) {
		PreferencesUtil.putInt(ctx, Constants.PREFERENCES_ALARM_LEVEL,
				progress);
	}

	/**
	 * On first start, sets all melodies to the default notification sound.
	 */
	public static void init(Context ctx) {

		// The "started" flag makes seeding happen once per installation's preference storage.
		if (!PreferencesUtil.getBoolean(ctx, "started", false)) {
			// The flag is set before the default sound is looked up, so a device without a default
			// sound is not retried on later launches.
			PreferencesUtil.putBoolean(ctx, "started", true);

			// All five melodies start as the device's current default notification sound, stored
			// as a string.
			// A device with no default sound leaves them unset, which reads as silent.
			if (RingtoneManager.getActualDefaultRingtoneUri(ctx, RingtoneManager.TYPE_NOTIFICATION) != null) {
				setBatteryAlertUri(ctx, RingtoneManager.getActualDefaultRingtoneUri(
						ctx, RingtoneManager.TYPE_NOTIFICATION).toString());
				setCallAlertUri(ctx, RingtoneManager.getActualDefaultRingtoneUri(
						ctx, RingtoneManager.TYPE_NOTIFICATION).toString());
				setErrorAlertUri(ctx, RingtoneManager.getActualDefaultRingtoneUri(
						ctx, RingtoneManager.TYPE_NOTIFICATION).toString());
				setSmsAlertUri(ctx, RingtoneManager.getActualDefaultRingtoneUri(
						ctx, RingtoneManager.TYPE_NOTIFICATION).toString());
				setSoundAlertUri(ctx, RingtoneManager.getActualDefaultRingtoneUri(
						ctx, RingtoneManager.TYPE_NOTIFICATION).toString());
			}

		}

	}
}
