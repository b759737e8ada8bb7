/*
 * Exercises FeedList on stored articles: row order and styling, the hide-read setting, the two
 * empty-list messages and the options menu items. Each test adds articles through AppTestCase and
 * opens the list with openList, which waits for the loading thread to finish. It then inspects
 * adapter rows, visible messages or started activities.
 */
package com.pelmevan.blogg.wis_caboruivo_ch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class FeedListTest extends AppTestCase {

	/**
	 * Builds a new row view for the given position straight from the adapter, so the list does not
	 * need to be laid out.
	 */
	private View row(FeedList list, int position) {
		return list.getListAdapter().getView(position, null, list.getListView());
	}

	/**
	 * A row counts as unread when its title is drawn bold; a missing typeface counts as not bold.
	 */
	private boolean bold(View row) {
		Typeface typeface = ((TextView) row.findViewById(R.id.contactname)).getTypeface();
		return typeface != null && typeface.getStyle() == Typeface.BOLD;
	}

	/**
	 * Encodes which empty-list message is visible: 1 for no_items_at_all, 2 for no_unread_items, 3
	 * for both, 0 for neither.
	 */
	private int shown(FeedList list) {
		return (list.findViewById(R.id.no_items_at_all).getVisibility() == View.VISIBLE ? 1 : 0)
				+ (list.findViewById(R.id.no_unread_items).getVisibility() == View.VISIBLE ? 2 : 0);
	}

	@Test
	public void listsNewestFirstWithReadOnesPlainAndHidesThemWhenSet() throws Exception {
		addArticle("Old", 1);
		// Middle, from 2 March, is marked read, so it becomes the second row once the list sorts
		// newest first.
		dh.updateIsReadFromId(addArticle("Middle", 2), true);
		addArticle("New", 3);

		FeedList list = openList();
		assertEquals("New Middle Old", titles(list));
		View unread = row(list, 0), read = row(list, 1);
		assertTrue(bold(unread));
		assertFalse(bold(read));
		assertEquals(R.drawable.item_icon, shadowOf(((ImageView) unread.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.is_read_icon, shadowOf(((ImageView) read.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
		// Row dates use yyyy-MM-dd HH:mm; New was stored at noon on 3 March.
		assertEquals("2011-03-03 12:00", ((TextView) unread.findViewById(R.id.date)).getText().toString());
		assertEquals(0, shown(list));

		setPref(R.string.prefkey_hideread, true);
		// A new list is opened after the setting changes, and Middle, the read one, drops out.
		assertEquals("New Old", titles(openList()));
	}

	@Test
	public void anEmptyListSaysWhetherThereAreNoArticlesOrNoUnreadOnes() throws Exception {
		setPref(R.string.prefkey_hideread, true);
		// With no articles at all, only the no_items_at_all message shows.
		assertEquals(1, shown(openList()));

		dh.updateIsReadFromId(addArticle("Read", 1), true);
		// With one article that is read and hidden, the no_unread_items message shows instead.
		assertEquals(2, shown(openList()));
	}

	@Test
	public void markAllAsReadAndResetRefreshTheList() throws Exception {
		addArticle("One", 1);
		addArticle("Two", 2);
		FeedList list = openList();

		// Mark all as read updates both the database and the rows of the open list without
		// reopening it.
		shadowOf(list).clickMenuItem(R.id.mark_all_as_read);
		assertFalse(bold(row(list, 0)));
		assertEquals(0, dh.countUnreadtems());

		// Reset empties the open list and shows the no-articles message.
		shadowOf(list).clickMenuItem(R.id.reset);
		assertEquals(0, list.getListAdapter().getCount());
		assertEquals(1, shown(list));
	}

	@Test
	public void aboutShowsTheVersionAndTexts() throws Exception {
		shadowOf(openList()).clickMenuItem(R.id.about);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("About wis.caboruivo.ch", shadowOf(about).getTitle().toString());
		String text = ((TextView) shadowOf(about).getView()).getText().toString();
		// Only the start of the text is checked, so anything after the feed paragraph may vary.
		assertTrue(text, text.startsWith("Version 1.0\n\n" + app.getString(R.string.about_text) + "\n\n" + app.getString(R.string.about_feed)));
	}

	@Test
	public void settingsOpensPreferencesFromTheListAndTheStartScreen() throws Exception {
		FeedList list = openList();
		shadowOf(list).clickMenuItem(R.id.settings);
		assertEquals(Preferences.class, nextStarted(list));

		StartScreen start = Robolectric.buildActivity(StartScreen.class).setup().get();
		shadowOf(start).clickMenuItem(R.id.settings);
		assertEquals(Preferences.class, nextStarted(start));
	}
}
