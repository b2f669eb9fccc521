package com.caltetec.android.babyphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.caltetec.android.utils.activity.annotations.ResourceItem;
import com.caltetec.android.utils.activity.annotations.ResourceItemUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private Application app;

	@Before
	public void setUp() {
		app = Phone.setUp();
	}

	private MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private void click(Activity activity, int textId) {
		Phone.find(activity, activity.getString(textId)).performClick();
	}

	private Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	private void running(Class<?>... services) {
		List<ActivityManager.RunningServiceInfo> infos = new ArrayList<ActivityManager.RunningServiceInfo>();
		for (Class<?> service : services) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app, service);
			infos.add(info);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
	}

	@Test
	public void opensFullScreenWithButtonsAndBanner() {
		MainActivity activity = launch();
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		for (int id : new int[] { R.string.parent_phone, R.string.child_phone, R.string.settings, R.string.share }) {
			assertTrue(Phone.find(activity, activity.getString(id)).isClickable());
		}
		assertEquals(1, activity.banner.getChildCount());
	}

	@Test
	public void firstStartSetsAllMelodiesToTheDefaultSoundOnce() {
		launch();
		assertEquals(Phone.SOUND, Settings.getSoundAlertUri(app));
		assertEquals(Phone.SOUND, Settings.getBatteryAlertUri(app));
		assertEquals(Phone.SOUND, Settings.getCallAlertUri(app));
		assertEquals(Phone.SOUND, Settings.getSmsAlertUri(app));
		assertEquals(Phone.SOUND, Settings.getErrorAlertUri(app));
		Settings.setSmsAlertUri(app, null);
		launch();
		assertNull(Settings.getSmsAlertUri(app));

		// a new install on a phone whose default notification sound is none
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		android.provider.Settings.System.putString(app.getContentResolver(),
				android.provider.Settings.System.NOTIFICATION_SOUND, null);
		launch();
		assertNull(Settings.getSoundAlertUri(app));
		assertNull(Settings.getErrorAlertUri(app));
	}

	@Test
	public void parentOpensTheParentScreenUnlessTheChildServiceRuns() {
		MainActivity activity = launch();
		click(activity, R.string.parent_phone);
		assertEquals(ParentActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		running(BTTransmitterService.class);
		click(activity, R.string.parent_phone);
		assertNull(nextStarted(activity));
		assertEquals(app.getString(R.string.child_phone_already_active), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void childOpensTheChildScreenUnlessTheParentServiceRuns() {
		MainActivity activity = launch();
		click(activity, R.string.child_phone);
		assertEquals(ChildActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		running(BTReceiverService.class);
		click(activity, R.string.child_phone);
		assertNull(nextStarted(activity));
		assertEquals(app.getString(R.string.parent_phone_already_active), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsOpenOnlyWhileNoServiceRuns() {
		MainActivity activity = launch();
		click(activity, R.string.settings);
		assertEquals(SettingsActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		running(BTReceiverService.class);
		click(activity, R.string.settings);
		assertNull(nextStarted(activity));
		assertEquals(app.getString(R.string.parent_phone_already_active), ShadowToast.getTextOfLatestToast());
		running(BTTransmitterService.class);
		click(activity, R.string.settings);
		assertNull(nextStarted(activity));
		assertEquals(app.getString(R.string.child_phone_already_active), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareOffersTheShareText() {
		MainActivity activity = launch();
		click(activity, R.string.share);
		Intent chooser = nextStarted(activity);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(app.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void modeExtraGoesStraightToThatSide() {
		for (String mode : new String[] { "parent", "child" }) {
			Intent intent = new Intent(app, MainActivity.class).putExtra("mode", mode);
			MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
			Class<?> side = "parent".equals(mode) ? ParentActivity.class : ChildActivity.class;
			assertEquals(side.getName(), nextStarted(activity).getComponent().getClassName());
		}
		// a new intent to the running screen
		ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).setup();
		running.newIntent(new Intent(app, MainActivity.class).putExtra("mode", "child"));
		assertEquals(ChildActivity.class.getName(), nextStarted(running.get()).getComponent().getClassName());
	}

	static class Injected extends Activity {
		@ResourceItem
		ViewGroup banner;
		@ResourceItem(resourceId = R.id.banner)
		View byId;
		@ResourceItem
		View noSuchId;
		View notAnnotated;
	}

	@Test
	public void resourceItemsAreBoundByFieldNameOrGivenId() {
		Injected activity = Robolectric.buildActivity(Injected.class).setup().get();
		activity.setContentView(R.layout.main);
		ResourceItemUtils.init(activity, R.id.class);
		View banner = activity.findViewById(R.id.banner);
		assertTrue(banner instanceof ViewGroup);
		assertSame(banner, activity.banner);
		assertSame(banner, activity.byId);
		assertNull(activity.noSuchId);
		assertNull(activity.notAnnotated);
	}
}
