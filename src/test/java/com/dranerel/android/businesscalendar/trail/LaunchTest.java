package com.dranerel.android.businesscalendar.trail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	static String target(Activity activity) {
		return next(activity).getComponent().getClassName();
	}

	@Test
	public void firstRunLeadsToLanguageListThenTheDefaultView() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Intent languages = next(main);
		assertEquals(LanguageList.class.getName(), languages.getComponent().getClassName());

		LanguageList list = Robolectric.buildActivity(LanguageList.class, languages).setup().get();
		ListView rows = list.findViewById(android.R.id.list);
		shadowOf(rows).performItemClick(1);
		assertEquals("fr", Preferences.getLanguageCode(list));
		Intent calendar = next(list);
		assertEquals(CalendarStyle.class.getName(), calendar.getComponent().getClassName());
		Robolectric.buildActivity(CalendarStyle.class, calendar).setup();

		assertEquals(CalendarStyle.class.getName(), target(Robolectric.buildActivity(Main.class).setup().get()));
	}
}
