/*
 * Checks that a post stored through DataHelper comes back unchanged when read by id and when
 * listed, using the DataHelper that AppTestCase rebuilds before each test.
 */
package com.pelmevan.blogg.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.pelmevan.blogg.RSS.Article;
import com.pelmevan.blogg.wis_caboruivo_ch.AppTestCase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

public class DataHelperTest extends AppTestCase {

	@Test
	public void pubDateRoundTripsThroughTheDatabase() throws Exception {
		Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse("2011-03-07 10:15:30");
		// The category is passed as null, and the assertions below expect the stored post to come
		// back as "Uncategorized" and unread.
		dh.addOrUpdatePost("Title", "Desc", "http://blog.example/a", null, date, "Full");
		// The result of addOrUpdatePost is not used, so the id of the new post is taken from
		// GetLatestId.
		int id = dh.GetLatestId();

		Article article = dh.getPostById(id);
		assertEquals(date, article.getPubDate());
		assertEquals("Title", article.getTitle());
		assertEquals("Full", article.getEncodedContent());
		assertEquals("Uncategorized", article.getCategory());
		assertFalse(article.isRead());

		// Exactly one row is expected, the post added above, with the same date and link it was
		// stored with.
		List<Article> listed = dh.selectBlogs(false, 10);
		assertEquals(1, listed.size());
		assertEquals(date, listed.get(0).getPubDate());
		assertEquals("http://blog.example/a", listed.get(0).getUrl().toString());
	}
}
