/*
 * Starts the app as the launcher would and prints the screen that shows. Robolectric only records
 * an activity that MainActivity starts, so that recorded intent is built as the shown screen.
 * print then walks its visible views.
 */
package com.caltetec.android.babyphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on Robolectric's phone, as the launcher does, with the optional "mode" extra
 * (-Dmode=parent or -Dmode=child), and prints the screen that shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Phone.setUp();
		Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.caltetec.android.babyphone",
				MainActivity.class.getName());
		// The mode extra is added only when the system property is set.
		if (System.getProperty("mode") != null)
			intent.putExtra("mode", System.getProperty("mode"));
		Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Null when MainActivity stays the shown screen.
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null) {
			Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(screen, next).setup().get();
		}
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		// A hidden view is skipped with its whole subtree; check buttons print on or off and their
		// text, other text views their text, other leaves their class name, and groups only their
		// children, all at one indent, so the output is flat.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof CompoundButton) {
			System.out.println(indent + "[" + (((CompoundButton) view).isChecked() ? "on" : "off") + "] "
					+ ((TextView) view).getText());
		} else if (view instanceof TextView) {
			System.out.println(indent + "[" + ((TextView) view).getText() + "]");
		} else if (!(view instanceof ViewGroup)) {
			System.out.println(indent + view.getClass().getSimpleName());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
		}
	}
}
