/*
 * Serves RSSHandler a fixed RSS 2.0 document from a local MockWebServer and checks the ArticleList
 * it builds. The checks cover item fields, date offsets, the syndication update settings and their
 * defaults, and a null result for a reply that is not a feed. FEED has one %s slot inside channel,
 * ahead of the items, where a test puts syndication elements or nothing; AppTestCase reuses FEED
 * for the app's own feed.
 */
package com.pelmevan.blogg.RSS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RSSHandlerTest {
	/**
	 * The second item has no category and no content:encoded, so both are expected as null; its
	 * +0100 date tests offset handling.
	 */
	public static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\""
			+ " xmlns:sy=\"http://purl.org/rss/1.0/modules/syndication/\"><channel>"
			+ "<title>Blog</title><link>http://blog.example/</link>%s"
			+ "<item><title>First post</title><link>http://blog.example/first</link>"
			+ "<description><![CDATA[<p>Short one</p>]]></description><category>News</category>"
			+ "<pubDate>Mon, 07 Mar 2011 10:15:30 +0000</pubDate>"
			+ "<content:encoded><![CDATA[<p>Full one</p>]]></content:encoded></item>"
			+ "<item><title>Second &amp; last</title><link>http://blog.example/second</link>"
			+ "<description>Short two</description><pubDate>Tue, 08 Mar 2011 23:00:00 +0100</pubDate></item>"
			+ "</channel></rss>";

	/**
	 * A new server is created per test, started in setUp and shut down in tearDown, so queued
	 * replies never carry over between tests.
	 */
	private MockWebServer server;

	@Before
	public void setUp() throws Exception {
		server = new MockWebServer();
		server.start();
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
	}

	/**
	 * Queues one reply with the given body, then has RSSHandler fetch /feed from this server and
	 * returns what it parsed.
	 */
	private ArticleList serve(String body) {
		server.enqueue(new MockResponse().setBody(body));
		return new RSSHandler().getLatestArticles(server.url("/feed").toString());
	}

	@Test
	public void readsItemsAndSyndication() throws Exception {
		ArticleList list = serve(String.format(FEED,
				"<sy:updatePeriod>daily</sy:updatePeriod><sy:updateFrequency>4</sy:updateFrequency>"));

		// updateFrequency 4 is read as a number, hence the comparison with 4.0 at zero tolerance.
		assertEquals("daily", list.updatePeriod);
		assertEquals(4.0, list.updateFrequncy, 0);
		assertEquals(2, list.articles.size());

		// Dates are formatted in UTC so the expected strings do not depend on the machine's time
		// zone.
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		Article first = list.articles.get(0);
		assertEquals("First post", first.getTitle());
		assertEquals("http://blog.example/first", first.getUrl().toString());
		assertEquals("<p>Short one</p>", first.getDescription());
		assertEquals("News", first.getCategory());
		assertEquals("2011-03-07 10:15:30", utc.format(first.getPubDate()));
		assertEquals("<p>Full one</p>", first.getEncodedContent());

		Article second = list.articles.get(1);
		// The &amp; entity in the title is decoded to a plain ampersand.
		assertEquals("Second & last", second.getTitle());
		assertEquals("http://blog.example/second", second.getUrl().toString());
		assertNull(second.getCategory());
		// Tue 23:00 at +0100 is 22:00 UTC on the same day.
		assertEquals("2011-03-08 22:00:00", utc.format(second.getPubDate()));
		assertNull(second.getEncodedContent());
	}

	@Test
	public void keepsDefaultsWithoutSyndication() {
		ArticleList list = serve(String.format(FEED, ""));

		// Without sy elements the list keeps hourly and a frequency of 1.
		assertEquals("hourly", list.updatePeriod);
		assertEquals(1.0, list.updateFrequncy, 0);
		assertEquals(2, list.articles.size());
	}

	@Test
	public void givesNothingForAReplyThatIsNotAFeed() {
		// A JSON body is not an RSS document, and getLatestArticles gives null for it rather than
		// an empty list.
		assertNull(serve("{\"not\": \"a feed\"}"));
	}
}
