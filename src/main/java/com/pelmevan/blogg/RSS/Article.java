/*
 * Holds one feed item: its id, title, description, link, category, publish date, encoded content
 * and a read flag that starts false. The publish date can be set either as a Date or as text,
 * which is parsed with a fixed pattern.
 */
package com.pelmevan.blogg.RSS;

import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Article {
	private Integer id;
	private String title;
	private String description;
	private URL url;
	private String category;
	private Date pubDate;
	private String encodedContent;
	private Boolean read = false;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public URL getUrl() {
		return url;
	}

	public void setUrl(URL url) {
		this.url = url;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public Date getPubDate() {
		return pubDate;
	}

	public void setPubDate(Date pubDate) {
		this.pubDate = pubDate;
	}

	// the database keeps the date as text, see DataHelper
	public void setPubDate(String pubDate) {
		try {
			// Text must match "yyyy-MM-dd HH:mm:ss" exactly. Locale.ENGLISH keeps parsing the same
			// whatever the device locale is.
			this.pubDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(pubDate);
		} catch (ParseException e) {
			// Unparsable text clears any earlier date instead of keeping it.
			this.pubDate = null;
		}
	}

	public String getEncodedContent() {
		return encodedContent;
	}

	public void setEncodedContent(String encodedContent) {
		this.encodedContent = encodedContent;
	}

	/**
	 * The field is unboxed here, so read must not be null.
	 */
	public boolean isRead() {
		return read;
	}

	public void setIsRead(Boolean read) {
		this.read = read;
	}
}
