/*
 * Holds the column names of the posts table that DataHelper uses for its schema and queries; the
 * id column reuses BaseColumns._ID, and the private constructor prevents Posts instances.
 */
package com.pelmevan.blogg.Data;

import android.provider.BaseColumns;

public class Post {	
	
	public Post(){        
	}
	
	//Table for saving post		
	public static final class Posts implements BaseColumns {
		
		private Posts() {}

		public static final String TITLE = "title";
		public static final String DESCRIPTION = "description";
		public static final String LINK = "link";
		public static final String CATEGORY = "category";
		public static final String PUBDATE = "pubdate";
		public static final String NOTE_ID = BaseColumns._ID;
		public static final String READ = "read";
		public static final String FULLCONTENT = "fullContent";		
		
	}
	

}
