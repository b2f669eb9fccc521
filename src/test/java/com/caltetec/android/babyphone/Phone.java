/*
 * Static helpers that fit Robolectric's bare phone for the tests. setUp must come first: it stores
 * SOUND as the notification sound and makes it playable, gives Wi-Fi a loopback DHCP address,
 * sends a battery at 80 percent on AC and sets the ring volume to 5. idle and await drive the main
 * looper so posted work and broadcasts run, and find searches the visible views for a text.
 */
package com.caltetec.android.babyphone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The phone's part that Robolectric leaves out, done as a real phone comes: a default
 * notification sound, a Wi-Fi network on loopback, a battery and the ringer's volume.
 */
public class Phone {

	public static final Uri SOUND = Uri.parse("content://media/internal/audio/media/1");

	public static Application setUp() {
		Application app = RuntimeEnvironment.getApplication();
		android.provider.Settings.System.putString(app.getContentResolver(),
				android.provider.Settings.System.NOTIFICATION_SOUND, SOUND.toString());
		addSound(app, SOUND);
		DhcpInfo dhcp = new DhcpInfo();
		// DhcpInfo keeps the first octet in the lowest byte, so 127 is the low 0x7f; the all-ones
		// mask makes the network just this address.
		dhcp.ipAddress = 0x0100007f; // 127.0.0.1
		dhcp.netmask = 0xffffffff;
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
		setBattery(app, 80, true);
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		return app;
	}

	public static void addSound(Context ctx, Uri uri) {
		// Robolectric's media player accepts only sources added this way; each gets a 60000 ms
		// duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, uri), new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	public static void setBattery(Context ctx, int level, boolean plugged) {
		// Sticky, so a receiver registered later still gets the last battery state; scale 100
		// makes the level a percentage.
		ctx.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_PLUGGED, plugged ? BatteryManager.BATTERY_PLUGGED_AC : 0));
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits, as the screen does, up to ten seconds for what the services do. */
	public static void await(BooleanSupplier condition) throws Exception {
		// At most 100 waits of Constants.FPS milliseconds, each followed by an idle; the assert
		// fails the test if the condition is still false.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(Constants.FPS);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The visible view that shows the given text, as a user finds a button. */
	public static View find(Activity activity, String text) {
		return find(activity.getWindow().getDecorView(), text);
	}

	private static View find(View view, String text) {
		// A hidden view hides its whole subtree; the search is depth first and returns the first
		// exact text match, or null.
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
			return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
