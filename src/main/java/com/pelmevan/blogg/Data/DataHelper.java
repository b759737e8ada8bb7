/*
 * Stores posts in a local SQLite table and reads them back as Article objects. One shared instance
 * opens the writable database once and compiles the insert and update statements, which every
 * later write rebinds. Writes go through addOrUpdatePost, which uses the link to choose between
 * update and insert. Reads build Article objects, and GetNextId and GetPrevId step through posts
 * by publish date. Dates are saved as "yyyy-MM-dd HH:mm:ss" text, so comparing or sorting that
 * column as strings follows time order.
 */
package com.pelmevan.blogg.Data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.pelmevan.blogg.Data.Post.Posts;
import com.pelmevan.blogg.RSS.Article;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DataHelper {
	
	private static final String TABLE_NAME = "posts";
	/**
	 * Raising DATABASE_VERSION makes OpenHelper.onUpgrade run, which drops and recreates the table
	 * and discards every stored post.
	 */
	private static final String DATABASE_NAME = "blogdb.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TAG = "DataHelper";
	
	/**
	 * Compiled once in the constructor and reused; each insertNewBlog call rebinds all six
	 * parameters in the order of the column list.
	 */
	private SQLiteStatement insertNewBlogStmt;	
	private static final String InsertNewBlog = "insert into "
			+ TABLE_NAME + "(title,description,link,category,pubdate,fullContent)"
			+ " values (?,?,?,?,?,?)";
	
	/**
	 * The link is the WHERE key, so it is bound last as parameter 6 while the other fields take
	 * parameters 1 to 5.
	 */
	private static final String updateBlog = "update "
			+ TABLE_NAME + " set title = ?, description = ?, category = ?, pubdate = ?, fullContent = ? where link=?";
	private SQLiteStatement updateBlogStmt;	
	
	private SQLiteDatabase db;
	
	private static DataHelper dataHelper = null; 
    /**
     * Lazily builds one shared instance; the context passed on the first call opens the database,
     * and contexts passed later are ignored.
     */
    public static DataHelper getDataHelper(Context context){  
    	if(dataHelper==null)
    		dataHelper = new DataHelper(context);
  
        return dataHelper;
    } 
	
	/**
	 * Opening the writable database runs OpenHelper.onCreate on first use, so the table exists
	 * before the statements are compiled against it.
	 */
	public DataHelper(Context context) {
		OpenHelper openHelper = new OpenHelper(context);		
		this.db = openHelper.getWritableDatabase();
		this.insertNewBlogStmt = this.db.compileStatement(InsertNewBlog);
		this.updateBlogStmt = this.db.compileStatement(updateBlog);		
		
	}
	
	/**
	 * Overwrites the stored fields of the row whose link matches; a missing category is stored as
	 * "Uncategorized".
	 */
	public void updateBlog(String title, String description,String category, Date pubDate, String fullContent, String link){
		// Zero-padded fields, largest unit first, make string order match time order: "2013-02-01
		// 08:00:00" sorts after "2013-01-31 23:59:59". The navigation queries rely on this.
		SimpleDateFormat simpleDate =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		
		updateBlogStmt.bindString(1, title);
		updateBlogStmt.bindString(2, description);
		updateBlogStmt.bindString(3, (category == null ? "Uncategorized" : category));	
		if(pubDate != null) //crash on input of null 
			updateBlogStmt.bindString(4, simpleDate.format(pubDate));	
		updateBlogStmt.bindString(5, fullContent);	
		updateBlogStmt.bindString(6, link);	
		
		updateBlogStmt.execute();		
	}
	
	/**
	 * Returns the new row's _id from executeInsert. pubDate is formatted directly, so it must be
	 * non-null here; addOrUpdatePost substitutes the current time beforehand.
	 */
	public long insertNewBlog(String title, String description, String link,String category, Date pubDate, String fullContent) {
		SimpleDateFormat simpleDate =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

		insertNewBlogStmt.bindString(1, title);
		insertNewBlogStmt.bindString(2, description);
		insertNewBlogStmt.bindString(3, link);
		insertNewBlogStmt.bindString(4, (category == null ? "Uncategorized" : category));			
		
		insertNewBlogStmt.bindString(5, simpleDate.format(pubDate));	
		insertNewBlogStmt.bindString(6, fullContent);	
		
		
		return this.insertNewBlogStmt.executeInsert();
	}	

	/**
	 * A null WHERE clause removes every row; because _id is AUTOINCREMENT, new rows still get ids
	 * above those that were deleted.
	 */
	public void deleteAllBlogs() {
		this.db.delete(TABLE_NAME, null, null);
	}
	
	/**
	 * Returns true only when a new row was inserted. An existing link yields false whether or not
	 * its update succeeded, and a failed insert also yields false. Write errors are logged, not
	 * thrown.
	 */
	public Boolean addOrUpdatePost(String title, String description, String link,String category, Date pubDate, String fullContent){
		// A missing date becomes now, and missing full content falls back to the description, so
		// both bind as non-null strings.
		if(pubDate == null)
			pubDate = new Date();
		if(fullContent == null)
			fullContent = description;
			
		// The link alone decides identity: a post with the same link but a changed title is
		// updated in place.
		if(this.isPostInDB(link)){
            try{
            	this.updateBlog(title, description, category, pubDate, fullContent, link);
            }catch(Exception ex){
            	Logger.e(ex.getMessage());
            }
            return false;
        }else{
            try{
                this.insertNewBlog(title, description, link, category, pubDate, fullContent);
            }catch(Exception ex){
            	Logger.e(ex.getMessage());
            	return false;
            }
            return true;
        }
		
	}
	
	/**
	 * A null selection updates every row; the boolean is stored as 1 in the read column.
	 */
	public void markAllAsRead(){
		ContentValues values = new ContentValues();
		values.put(Posts.READ, true);
		this.db.update(TABLE_NAME, values, null, null);
	}
	
	public void updateIsReadFromId(Integer id, Boolean read){
		ContentValues values = new ContentValues();
		values.put(Posts.READ, read);
		// The id is embedded as quoted text; SQLite converts it to a number when comparing it with
		// the integer _id column.
		this.db.update(TABLE_NAME, values, Posts.NOTE_ID + "='" + id +"'", null);
	}
	
	/**
	 * True when at least one row carries this link; the loop walks every matching row, and the
	 * cursor is closed before returning.
	 */
	public boolean isPostInDB(String link){
		Boolean isInDb = false;
		
		Cursor cur = this.db.query(TABLE_NAME,
				null, 
				Posts.LINK + "=?",
				new String[] { String.valueOf(link) }, 
				null, 
				null, 
				null);
		
		if (cur != null) {
			while (cur.moveToNext()) {
				isInDb=true;
			}
		}
		if (cur != null && !cur.isClosed()) {
            cur.close();
        }
		
		return isInDb;
	}
	
	/**
	 * Returns a blank Article, not null, when no row has this id; the limit of 1 means at most one
	 * row is copied.
	 */
	public Article getPostById(Integer id){
		Article article = new Article();
		
		String[] FULL_PROJECTION = new String[] {
			Posts.NOTE_ID,
			Posts.TITLE,
			Posts.DESCRIPTION,
			Posts.LINK,
			Posts.CATEGORY,
			Posts.PUBDATE,
			Posts.FULLCONTENT,
			Posts.READ
		};		 
		
		Cursor cur = this.db.query(TABLE_NAME, 
				FULL_PROJECTION, 
				Posts.NOTE_ID + "=" + id, 
				null, 
				null, 
				null, 
				Posts.PUBDATE + " DESC", 
				"1");		
		
		if (cur.moveToFirst()) {
			do{
				int iRow = cur.getColumnIndex(Posts.NOTE_ID);
				int iTitle = cur.getColumnIndex(Posts.TITLE);			    
			    int iDesc = cur.getColumnIndex(Posts.DESCRIPTION);
			    int iLink = cur.getColumnIndex(Posts.LINK);
			    int iCategory = cur.getColumnIndex(Posts.CATEGORY);
			    int iPubDate = cur.getColumnIndex(Posts.PUBDATE);
			    int iFullContent = cur.getColumnIndex(Posts.FULLCONTENT);
			    int iRead = cur.getColumnIndex(Posts.READ);
			    
			    Integer _id = cur.getInt(iRow);
			    String title = cur.getString(iTitle);
			    String description = cur.getString(iDesc);
			    String link = cur.getString(iLink);
			    String category = cur.getString(iCategory);
			    String pubDateString = cur.getString(iPubDate);
			    String encodedContent = cur.getString(iFullContent);
			    // The read column holds 0 or 1; any positive value counts as read.
			    Boolean read = cur.getInt(iRead) > 0;
			    					  	
			  	article.setId(_id);
			  	article.setTitle(title);
			  	article.setDescription(description);
			    // A link that does not parse as a URL is printed and leaves the URL unset, while
			    // the other fields are still filled.
			    try {
					article.setUrl(new URL(link));
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			    article.setCategory(category);
			    article.setPubDate(pubDateString);
			    article.setEncodedContent(encodedContent);
			    article.setIsRead(read);
			    
						  			  			
			} while (cur.moveToNext());
		}
		
		if (cur != null && !cur.isClosed()) {
            cur.close();
        }
		
		return article;
	}
	
	
	
	
	/**
	 * Joins the title with the tag-stripped description. The non-greedy pattern removes each <...>
	 * on its own, so "<p>Hi <b>you</b></p>" becomes "Hi you".
	 */
	public String getKeywordsOfId(Integer id){
		Article article = this.getPostById(id);
		
		String keywords = article.getTitle() + " " + article.getDescription().replaceAll("\\<.*?>","");		
		
		return keywords;
	}
	
	/**
	 * Picks the post with the newest pubdate, not the highest _id; returns 0 when the table is
	 * empty.
	 */
	public int GetLatestId(){
		String[] FULL_PROJECTION = new String[] {
			Posts.NOTE_ID				
		};		 
		
		Cursor cur = this.db.query(TABLE_NAME, 
				FULL_PROJECTION, 
				Posts.NOTE_ID + " > " + 0, 
				null, 
				null, 
				null, 
				Posts.PUBDATE + " DESC", 
				"1");		
		
		int latestId = 0;				
		if (cur.moveToFirst()) {
			do{
				int iRow = cur.getColumnIndex(Posts.NOTE_ID);			    
			    latestId = cur.getInt(iRow);
			} while (cur.moveToNext());
		}
		
		if (cur != null && !cur.isClosed()) {
            cur.close();
        }
		
		return latestId;
	}
	
	/**
	 * Finds the post published right after currentId's date, using ascending pubdate with a limit
	 * of 1, and returns 0 when none is newer. A post with an identical timestamp is not matched
	 * because the comparison is strict.
	 */
	public int GetNextId(int currentId){
		int nextId = 0;
		
		String puDateCurrentId = this.GetPuDateOfPost(currentId);
		
		String[] FULL_PROJECTION = new String[] {
			Posts.NOTE_ID
		};		 
			
		Cursor cur = this.db.query(TABLE_NAME, 
				FULL_PROJECTION, 
				Posts.PUBDATE + " > '" + puDateCurrentId + "'", 
				null, 
				null, 
				null, 
				Posts.PUBDATE, 
				"1");		
				
		if (cur.moveToFirst()) {
			do{
				int iRow = cur.getColumnIndex(Posts.NOTE_ID);			    
				nextId = cur.getInt(iRow);
			} while (cur.moveToNext());
		}
		
		if (cur != null && !cur.isClosed()) {
            cur.close();
        }
		
		return nextId;
	}
	
	/**
	 * Mirrors GetNextId: a strict less-than with descending order returns the closest older post,
	 * or 0.
	 */
	public int GetPrevId(int currentId){
		int prevId = 0;
		
		String puDateCurrentId = this.GetPuDateOfPost(currentId);
		
		String[] FULL_PROJECTION = new String[] {
			Posts.NOTE_ID
		};		 
			
		Cursor cur = this.db.query(TABLE_NAME, 
				FULL_PROJECTION, 
				Posts.PUBDATE + " < '" + puDateCurrentId + "'", 
				null, 
				null, 
				null, 
				Posts.PUBDATE + " DESC", 
				"1");		
				
		if (cur.moveToFirst()) {
			do{
				int iRow = cur.getColumnIndex(Posts.NOTE_ID);			    
				prevId = cur.getInt(iRow);
			} while (cur.moveToNext());
		}
		
		if (cur != null && !cur.isClosed()) {
            cur.close();
        }
		
		return prevId;
	}
	
	/**
	 * Falls back to the epoch string when the id is absent. GetNextId then returns the oldest post
	 * after that date, and GetPrevId usually returns 0.
	 */
	public String GetPuDateOfPost(int id){
		String pudate = "1970-01-01 00:00:00";
		
		String[] FULL_PROJECTION = new String[] {
			Posts.PUBDATE
		};		 
			
		Cursor cur = this.db.query(TABLE_NAME, 
				FULL_PROJECTION, 
				Posts.NOTE_ID + " = " + id, 
				null, 
				null, 
				null, 
				Posts.PUBDATE + " DESC", 
				"1");		
				
		if (cur.moveToFirst()) {
			do{				
				int iPubDate = cur.getColumnIndex(Posts.PUBDATE);			    
				pudate = cur.getString(iPubDate);
			} while (cur.moveToNext());
		}
		
		if (cur != null && !cur.isClosed()) {
            cur.close();
        }
		
		return pudate;
	}
	
	/**
	 * Returns a newest-first list of at most nrOfItems rows, optionally only rows whose read value
	 * is 0. Only id, title, link, date and read state are loaded; description, category and
	 * content stay unset.
	 */
	public List<Article> selectBlogs(Boolean onlyUnread,Integer nrOfItems){
		List<Article> blogs = new ArrayList<Article>();
		
		String[] FULL_PROJECTION = new String[] {
			Posts.NOTE_ID,
			Posts.TITLE,
			Posts.READ,
			Posts.PUBDATE,
			Posts.LINK
		};		 
		
		String selection = null;
		if(onlyUnread){
			selection = Posts.READ + "='0'";
		}	
		
		Cursor cur = db.query(TABLE_NAME, 
				FULL_PROJECTION, 
				selection, 
				null, 
				null, 
				null, 
				Posts.PUBDATE + " DESC", 
				nrOfItems.toString());
		if (cur.moveToFirst()) {
			do{								
				Article blog = new Article();	
				
			    int iRow = cur.getColumnIndex(Posts.NOTE_ID);
			    int iTitle = cur.getColumnIndex(Posts.TITLE);
			    int iLink = cur.getColumnIndex(Posts.LINK);
			    int iRead = cur.getColumnIndex(Posts.READ);
			    int iPubDate = cur.getColumnIndex(Posts.PUBDATE);
			    
			    Integer _id = cur.getInt(iRow);
			    String title = cur.getString(iTitle);
			    String link = cur.getString(iLink);
			    Boolean read = cur.getInt(iRead) > 0;
			    String pubDateString = cur.getString(iPubDate);
			    
			 
			  	blog.setId(_id);
			    blog.setTitle(title);
			    try {
					blog.setUrl(new URL(link));
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			    blog.setPubDate(pubDateString);
			    blog.setIsRead(read);	
			  	
			  		
			  	blogs.add(blog);	  			
			} while (cur.moveToNext());
		}
		
		if (cur != null && !cur.isClosed()) {
            cur.close();
        }
		
		return blogs;
	}
	
	/**
	 * count(title) counts only rows whose title is not NULL. The aggregate always yields exactly
	 * one row, which is read at index 0.
	 */
	public int countUnreadtems(){	
		
		String[] FULL_PROJECTION = new String[] {
			"count(" + Posts.TITLE + ") as " + Posts.TITLE			
		};		 
		
		int count = 0;
		Cursor cur = this.db.query(TABLE_NAME, 
				FULL_PROJECTION, 
				Posts.READ + "='0'", 
				null, 
				null, 
				null, 
				null);
		
		if (cur.moveToFirst()) {
			do{
			   
			    count = cur.getInt(0);
																	  			
			} while (cur.moveToNext());
		}
		
		if (cur != null && !cur.isClosed()) {
            cur.close();
        }
		
		return count;
	}
	
	/**
	 * Same count with no filter, so it covers both read and unread rows that have a non-null
	 * title.
	 */
	public int countAlltems(){	
		
		String[] FULL_PROJECTION = new String[] {
			"count(" + Posts.TITLE + ") as " + Posts.TITLE			
		};		 
		
		int count = 0;
		Cursor cur = this.db.query(TABLE_NAME, 
				FULL_PROJECTION, 
				null, 
				null, 
				null, 
				null, 
				null);
		
		if (cur.moveToFirst()) {
			do{
			   
			    count = cur.getInt(0);
																	  			
			} while (cur.moveToNext());
		}
		
		if (cur != null && !cur.isClosed()) {
            cur.close();
        }
		
		return count;
	}
	
	/**
	 * Creates the posts table on the first open; a version change drops it and builds it again.
	 */
	private static class OpenHelper extends SQLiteOpenHelper {
		
		OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.w(TAG, "creating table " + TABLE_NAME);
			
			// _id autoincrements, pubdate holds the formatted text from the write methods, and
			// read defaults to 0 so new posts start unread.
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (" +
					Posts.NOTE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
					Posts.TITLE + " VARCHAR(255)," +
					Posts.DESCRIPTION + " LONGTEXT," +
					Posts.LINK + " VARCHAR(255)," +
					Posts.CATEGORY + " VARCHAR(255)," +
					Posts.PUBDATE + " datetime," +
					Posts.FULLCONTENT + " LONGTEXT," +
					Posts.READ + " BOOLEAN default 0" +
					");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
			
			// Kill the old tables
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

            // Try to build a new one
            onCreate(db);

		}
	}
}
