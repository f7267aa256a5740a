/*
 * Checks that two rows of the main screen's drawer open pages through ACTION_VIEW intents, the
 * second being the app's store listing built from its package name.
 */
package com.belnenex.note.plus;

import static com.belnenex.note.plus.AppDriver.menuRow;
import static com.belnenex.note.plus.AppDriver.startMain;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Issue 6, job 4: the drawer's Privacy Policy and Rate App rows. */
@RunWith(RobolectricTestRunner.class)
public class DrawerLinksTest {

	@Test
	public void privacyAndRateRowsOpenTheirPages() {
		MainActivity main = startMain();
		ShadowActivity shadow = shadowOf(main);
		// Drains the activities started during startup, so the next intent read belongs to the
		// menu tap.
		while (shadow.getNextStartedActivity() != null)
			;

		// Rows 6 and 7 are positions in the drawer list, counted from 0.
		menuRow(main, 6);
		Intent privacy = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, privacy.getAction());
		assertEquals("http://www.notes-host.example/privacy/index.html", privacy.getDataString());

		menuRow(main, 7);
		Intent rate = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=" + main.getPackageName(), rate.getDataString());
	}
}
