package com.caltetec.android.babyphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import ads.AdBanner;

/**
 * Helpers shared by the screens and the services.
 */
public class BTUtils {

	private static Ringtone alert;

	/**
	 * Sets the background of the view and starts it when it is an animation.
	 */
	public static void setBg(View view, int drawableId) {
		view.setBackgroundResource(drawableId);
		if (view.getBackground() instanceof AnimationDrawable) {
			((AnimationDrawable) view.getBackground()).start();
		}
	}

	/**
	 * Puts the ad banner into the layout's banner group.
	 */
	public static void addBanner(Activity activity, ViewGroup banner) {
		if (banner != null) {
			banner.addView(new AdBanner(activity));
		}
	}

	/**
	 * Plays the melody unless one is already playing; a silent (null) melody plays nothing.
	 */
	public static synchronized void playAlert(Context ctx, Uri uri) {
		if (uri == null || (alert != null && alert.isPlaying())) {
			return;
		}
		alert = RingtoneManager.getRingtone(ctx, uri);
		if (alert != null) {
			alert.play();
		}
	}

	/**
	 * Stops the melody that is playing.
	 */
	public static synchronized void stopAlert() {
		if (alert != null) {
			alert.stop();
			alert = null;
		}
	}

	/**
	 * Hands the data and the service's status on to the screen.
	 */
	public static void broadcast(Context ctx, String action, BabyPhoneData data, BabyPhoneStatus status) {
		Intent intent = new Intent(action);
		intent.setPackage(ctx.getPackageName());
		intent.putExtra(Constants.BROADCAST_DATA, (Parcelable) data);
		intent.putExtra(Constants.BROADCAST_STATUS, status.name());
		ctx.sendBroadcast(intent);
	}
}
