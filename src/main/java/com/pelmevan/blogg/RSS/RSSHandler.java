/*
 * Fetches an RSS feed from a URL and parses it with a namespace-aware SAX parser that calls back
 * into this handler. startElement opens an Article for each plain item element. characters gathers
 * text into a shared buffer, and endElement copies that text into the open article or into the
 * list's syndication fields. An article is added to the list only when its item closes.
 */
package com.pelmevan.blogg.RSS;

import com.pelmevan.blogg.Data.Logger;

import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

// Reads an RSS 2.0 feed into an ArticleList
public class RSSHandler extends DefaultHandler {
	private static final String CONTENT_NS = "http://purl.org/rss/1.0/modules/content/";
	private static final String SY_NS = "http://purl.org/rss/1.0/modules/syndication/";

	private ArticleList articleList;
	private Article currentArticle;
	/**
	 * Holds the text of the element being read. It is cleared at every start and end tag so one
	 * element's text never leaks into the next.
	 */
	private StringBuilder text = new StringBuilder();

	/**
	 * Each call replaces articleList, so the handler keeps only the latest result. Any exception
	 * gives null, not a partial list.
	 */
	public ArticleList getLatestArticles(String feedUrl) {
		articleList = new ArticleList();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Without namespace awareness, uri and localName would not be filled in reliably, and
			// endElement depends on them to tell content and syndication tags apart from plain RSS
			// tags.
			factory.setNamespaceAware(true);
			InputStream in = new URL(feedUrl).openStream();
			try {
				factory.newSAXParser().parse(in, this);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Logger.e("could not read feed " + feedUrl + ": " + e);
			return null;
		}
		return articleList;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
		// Only an item with no namespace starts an article.
		if (uri.length() == 0 && localName.equals("item")) {
			currentArticle = new Article();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String value = text.toString().trim();
		text.setLength(0);

		if (SY_NS.equals(uri)) {
			if (localName.equals("updatePeriod")) {
				articleList.updatePeriod = value;
			} else if (localName.equals("updateFrequency")) {
				// A non-numeric value throws NumberFormatException out of the parse, so
				// getLatestArticles returns null.
				articleList.updateFrequncy = Double.parseDouble(value);
			}
			return;
		}
		// Channel-level tags such as the feed's own title land here and are ignored.
		if (currentArticle == null) {
			return;
		}
		if (CONTENT_NS.equals(uri) && localName.equals("encoded")) {
			currentArticle.setEncodedContent(value);
		}
		// Other namespaced tags are skipped; content:encoded was already stored above.
		if (uri.length() > 0) {
			return;
		}
		if (localName.equals("item")) {
			articleList.articles.add(currentArticle);
			currentArticle = null;
		} else if (localName.equals("title")) {
			currentArticle.setTitle(value);
		} else if (localName.equals("description")) {
			currentArticle.setDescription(value);
		} else if (localName.equals("link")) {
			try {
				// A bad link is logged and left unset, but the article is still kept.
				currentArticle.setUrl(new URL(value));
			} catch (Exception e) {
				Logger.e("bad link in feed: " + value);
			}
		} else if (localName.equals("category")) {
			currentArticle.setCategory(value);
		} else if (localName.equals("pubDate")) {
			try {
				// The English locale lets day and month names parse on any device. A bad date is
				// logged and the field stays null.
				currentArticle.setPubDate(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).parse(value));
			} catch (ParseException e) {
				Logger.e("bad date in feed: " + value);
			}
		}
	}
}
