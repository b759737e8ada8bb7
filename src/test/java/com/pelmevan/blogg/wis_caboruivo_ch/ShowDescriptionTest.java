/*
 * Tests ShowDescription, the article screen: opening it from a FeedList row, the HTML loaded into
 * its web views, swiping between neighbouring articles while marking each read, and sharing. With
 * the middle article open, web view 1 holds the newer neighbour and web view 2 the older one.
 */
package com.pelmevan.blogg.wis_caboruivo_ch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ShowDescriptionTest extends AppTestCase {

	/**
	 * Reads the HTML last loaded into one of the activity's web views, picked by index.
	 */
	private String page(ShowDescription article, int webView) {
		return shadowOf(article.mWebView.get(webView)).getLastLoadDataWithBaseURL().data;
	}

	// A finger flung across the screen; the web views let it through to the activity's gesture detector.
	private void swipe(ShowDescription article, float fromX, float toX) {
		// All three events share one down time, so they form a single gesture: a move halfway
		// across, then a lift 100 ms after the press, all at height 100.
		long now = SystemClock.uptimeMillis();
		article.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		article.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		article.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void tappingARowOpensTheArticleAndMarksItRead() throws Exception {
		addArticle("Hello", 1);
		FeedList list = openList();
		ListView rows = list.getListView();
		// Clicking the first row must start ShowDescription, and that same intent is then used to
		// build the activity.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		Intent opened = shadowOf(list).getNextStartedActivity();
		assertEquals(ShowDescription.class.getName(), opened.getComponent().getClassName());

		ShowDescription article = Robolectric.buildActivity(ShowDescription.class, opened).setup().get();
		String page = page(article, 0);
		assertTrue(page, page.startsWith("<html dir=\"ltr\">"));
		assertTrue(page, page.contains("body { color: #ffffff; }"));
		// The page shows the title, the date as yyyy-MM-dd HH:mm and the stored content, in that
		// order.
		assertTrue(page, page.contains("<h2>Hello</h2>\n<p>2011-03-01 12:00</p>\n<p>Hello text</p>"));
		assertTrue(page, page.contains("<a href=\"http://wis.caboruivo.ch/1\">Read more</a>"));
		// Opening the article marks it read; it has id 1 as the only article stored.
		assertTrue(dh.getPostById(1).isRead());

		article.findViewById(R.id.HeaderButton).performClick();
		assertEquals(FeedList.class, nextStarted(article));
	}

	@Test
	public void swipesMoveAlongTheRingAndMarkEachArticleRead() throws Exception {
		addArticle("Older", 1);
		int middle = addArticle("Middle", 2);
		addArticle("Newer", 3);
		ShowDescription article = Robolectric.buildActivity(ShowDescription.class, articleIntent(middle)).setup().get();
		ViewFlipper flipper = (ViewFlipper) article.findViewById(R.id.flipper);
		assertTrue(page(article, 1).contains("Newer"));
		assertTrue(page(article, 2).contains("Older"));

		// A right-to-left swipe, from x 300 to 50, shows child 1, the newer article, and marks
		// that one read but not the older one.
		swipe(article, 300, 50);
		assertEquals(1, flipper.getDisplayedChild());
		assertTrue(dh.getPostById(3).isRead());
		assertFalse(dh.getPostById(1).isRead());

		// Two left-to-right swipes go back past the middle article and wrap to child 2, the older
		// one, so the three children form a ring.
		swipe(article, 50, 300);
		swipe(article, 50, 300);
		assertEquals(2, flipper.getDisplayedChild());
		assertTrue(dh.getPostById(1).isRead());
	}

	@Test
	public void shareSendsTheTitleAndLink() throws Exception {
		ShowDescription article = Robolectric.buildActivity(ShowDescription.class, articleIntent(addArticle("Hello", 1))).setup().get();
		shadowOf(article).clickMenuItem(R.id.share);
		Intent chooser = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Hello", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text puts "Read this: " before the article's link.
		assertEquals("Read this: http://wis.caboruivo.ch/1", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
