package com.dranerel.android.businesscalendar.trail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part of starting the app: launcher intent, the activities it leads to (declining the
 * full-version offer on the way), the last screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = null;
		while (intent != null) {
			System.out.println("start " + intent.getComponent().getShortClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
			activity = controller.get();
			// As on a device, an activity that finished in onCreate is neither started nor resumed.
			if (!activity.isFinishing()) {
				controller.start().postCreate(null).resume().visible();
			}
			intent = shadowOf(activity).getNextStartedActivity();
			Dialog offer = ShadowDialog.getLatestDialog();
			if (intent == null && offer != null && offer.isShowing()) {
				// The full-version offer: print it, then decline it as a user would.
				print(offer.getWindow().getDecorView(), "  ");
				offer.findViewById(R.id.bmessageDialogNo).performClick();
				intent = shadowOf(activity).getNextStartedActivity();
			}
		}
		print(activity.getWindow().getDecorView(), "");
	}

	/** Prints the shown texts, and each row of a list as one line. */
	static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				System.out.println(indent + "row " + i + ": " + texts(list.getAdapter().getView(i, null, list)));
			}
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}

	static String texts(View view) {
		if (view instanceof TextView) {
			return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + " " : "";
		}
		StringBuilder out = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return out.toString();
	}
}
