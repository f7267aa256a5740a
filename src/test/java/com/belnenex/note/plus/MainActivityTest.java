/*
 * Robolectric tests seed database rows through the AppDriver helpers, start the main activity with
 * startMain, and check what opens first, how the drawer moves the pager, how back is handled and
 * how the theme dialog colours the screens. Rows must be inserted before startMain for the launch
 * to show them. Each test starts a fresh activity, but the theme test's restart at the end reads
 * the colour saved earlier in the same test. color and res let an assertion compare a view's plain
 * background with a colour resource resolved to its ARGB value.
 */
package com.belnenex.note.plus;

import static com.belnenex.note.plus.AppDriver.click;
import static com.belnenex.note.plus.AppDriver.follow;
import static com.belnenex.note.plus.AppDriver.insert;
import static com.belnenex.note.plus.AppDriver.menuRow;
import static com.belnenex.note.plus.AppDriver.note;
import static com.belnenex.note.plus.AppDriver.notebook;
import static com.belnenex.note.plus.AppDriver.rows;
import static com.belnenex.note.plus.AppDriver.startMain;
import static com.belnenex.note.plus.AppDriver.tag;
import static com.belnenex.note.plus.AppDriver.tapRow;
import static com.belnenex.note.plus.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Jobs 1 (open), 2 (pages and back) and 3 (theme). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Casts the background to ColorDrawable, so this throws ClassCastException for any view whose
	 * background is not a plain colour.
	 */
	static int color(View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	/**
	 * Resolves a resource id to the ARGB int that color returns. The saved preference at the end
	 * of the theme test holds the resource id itself, not this value.
	 */
	static int res(int colorId) {
		return RuntimeEnvironment.getApplication().getResources().getColor(colorId);
	}

	@Test
	public void openShowsNotesPageTotalsAndMenu() {
		// Three notes are seeded but the third is marked inactive, so the grid count and the notes
		// counter both expect 2.
		insert("Notes", note("1001", "Milk", "501", "601"));
		insert("Notes", note("1002", "Bread", "501", "111"));
		ContentValues deleted = note("1003", "Old", "501", "111");
		deleted.put("status", "inactive");
		insert("Notes", deleted);
		notebook("501", "Work", 2);
		// Only tag 601 is used by a note, yet the tags counter expects 2, so every tag row is
		// counted whether or not a note uses it.
		tag("601", "home");
		tag("602", "office");

		MainActivity main = startMain();

		assertEquals(0, main.pager.getCurrentItem());
		assertEquals(View.VISIBLE, main.rltTopNote.getVisibility());
		assertEquals(2, main.fgNote.adapterNoteSippetes.getItemCount());
		assertEquals("2", text(main, R.id.textViewNoOfNotes));
		assertEquals("1", text(main, R.id.textViewNoOfNotebooks));
		assertEquals("2", text(main, R.id.textViewNoOfTags));
		// The sixth menu row has an empty name. menuRow positions used below follow this list: 1
		// Notebooks, 2 Tags, 3 Themes, 4 Setting.
		assertEquals(Arrays.asList("Notes", "Notebooks", "Tags", "Themes", "Setting", "", "Privacy Policy",
				"Rate App"), rows(main.menu_view, R.id.menu_name_view));
		// SyncService is started on launch.
		assertEquals(SyncService.class.getName(), org.robolectric.Shadows.shadowOf(main).getNextStartedService()
				.getComponent().getClassName());
	}

	@Test
	public void drawerPagesAndBackReturnToNotesThenAskToExit() {
		MainActivity main = startMain();

		menuRow(main, 1);
		assertEquals(1, main.pager.getCurrentItem());
		assertEquals(View.VISIBLE, main.rltTopNotebooks.getVisibility());
		assertEquals(View.GONE, main.rltTopNote.getVisibility());
		main.onBackPressed();
		assertEquals(0, main.pager.getCurrentItem());
		assertEquals(View.VISIBLE, main.rltTopNote.getVisibility());

		menuRow(main, 2);
		assertEquals(2, main.pager.getCurrentItem());
		assertEquals(View.VISIBLE, main.rltTopTags.getVisibility());
		// The Setting row is menu position 4 but pager page 3, because the Themes row opens a
		// dialog instead of a page.
		menuRow(main, 4);
		assertEquals(3, main.pager.getCurrentItem());
		assertEquals(View.VISIBLE, main.rltTopSetting.getVisibility());
		assertEquals(View.GONE, main.rltTopTags.getVisibility());
		// Back went from Tags to Setting to this point, yet it lands on page 0 rather than on
		// Tags.
		main.onBackPressed();
		assertEquals(0, main.pager.getCurrentItem());

		// Back first closes the notes search bar, then asks before leaving.
		click(main, R.id.rltSearchNote);
		assertEquals(View.VISIBLE, main.fgNote.rltTopSearch.getVisibility());
		main.onBackPressed();
		assertEquals(View.GONE, main.fgNote.rltTopSearch.getVisibility());
		assertEquals(View.VISIBLE, main.rltTopNote.getVisibility());
		assertFalse(main.isFinishing());
		// With the search bar already closed, back on the notes page shows the exit dialog instead
		// of finishing. Negative dismisses it and keeps the activity; positive finishes it.
		main.onBackPressed();
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		assertEquals("Do you really want to exit?", text(exit.findViewById(android.R.id.message)));
		click(exit.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(exit.isShowing());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(main.isFinishing());
	}

	@Test
	public void themeTileOkColoursBarsAndLaterScreensCancelRestores() {
		notebook("501", "Work", 0);
		MainActivity main = startMain();

		// The Themes row leaves the pager on page 0 and only shows a dialog.
		menuRow(main, 3);
		assertEquals(0, main.pager.getCurrentItem());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		click(dialog.findViewById(R.id.theme2));
		click(dialog.findViewById(R.id.btnok));
		assertFalse(dialog.isShowing());
		int teal = res(R.color.teal_theme);
		assertEquals(teal, color(main.rltTopNote));
		assertEquals(teal, color(main.rltTopNotebooks));
		assertEquals(teal, color(main.rltTopTags));
		// The preference stores the colour resource id. getInt's default of 0 is returned when
		// nothing was saved.
		assertEquals(R.color.teal_theme, PreferenceManager.getDefaultSharedPreferences(main)
				.getInt(MainActivity.THEME_COLOR_PREF, 0));

		// A tile changes the colour at once; Cancel brings the one the dialog opened with back.
		menuRow(main, 3);
		dialog = ShadowDialog.getLatestDialog();
		click(dialog.findViewById(R.id.theme3));
		assertEquals(res(R.color.pink_new_theme), color(main.rltTopNote));
		click(dialog.findViewById(R.id.btnCancel));
		assertFalse(dialog.isShowing());
		assertEquals(teal, color(main.rltTopNote));

		// A screen opened later takes the theme too.
		menuRow(main, 1);
		tapRow(main.fgNotebook.listViewNotebook, 0);
		DialogNotesList list = follow(main, DialogNotesList.class);
		assertEquals(teal, color(list.headingLayout));

		// OK with no tile tapped keeps the saved theme, in this run and after a restart.
		menuRow(main, 3);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btnok));
		assertEquals(teal, color(main.rltTopNote));
		// A new activity reads the saved theme on start, and OK without a tile still keeps teal
		// there.
		MainActivity again = startMain();
		menuRow(again, 3);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btnok));
		assertEquals(teal, color(again.rltTopNote));
	}
}
