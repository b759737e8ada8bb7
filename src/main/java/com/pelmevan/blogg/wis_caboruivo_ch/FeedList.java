/*
 * Shows stored articles in a list, opening a detail screen on tap and offering sync, reset,
 * mark-all-read, settings, about and screenshot actions from the menu. Every rebuild goes through
 * populateBlogList, which reads up to 100 articles from DataHelper into a new FeedAdapter.
 * StartThread shows a progress dialog and runs this activity's run() on a worker thread. run
 * optionally performs the RSS sync, then posts to handler, which on the UI thread dismisses the
 * dialog and rebuilds the list.
 */
package com.pelmevan.blogg.wis_caboruivo_ch;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.pelmevan.blogg.Data.DataHelper;
import com.pelmevan.blogg.Data.Logger;
import com.pelmevan.blogg.Data.MobilizeAPI;
import com.pelmevan.blogg.RSS.Article;
import com.pelmevan.blogg.RSS.RSSSync;

import java.util.ArrayList;
import java.util.List;

public class FeedList extends MyListActivity implements Runnable  {
	
	/**
	 * Holds the list last returned by DataHelper. The click listener indexes it by adapter
	 * position, which lines up because populateBlogList adds the same articles to the adapter in
	 * the same order.
	 */
	private List<Article> Articles = null;
	private DataHelper dh;
	private ProgressDialog pd;
	String domain = "";
	
	private AdapterView.OnItemClickListener listlistener = new  AdapterView.OnItemClickListener() {	
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		 // The tapped row switches to read style (read icon, normal title) at once, before the
		 // detail screen opens. The list itself is rebuilt only in onResume.
		 ImageView iv = (ImageView) view.findViewById(R.id.icon);
		 TextView tx = (TextView) view.findViewById(R.id.contactname);
		
		 if (iv != null) 
    	   iv.setImageResource(R.drawable.is_read_icon);
		 
		  if (tx != null)
			  tx.setTypeface(null, Typeface.NORMAL);
		
		
		 
	      Intent intent = new Intent(getApplicationContext(), ShowDescription.class);
	      Bundle bundle = new Bundle();
	   
	      // Only the article id is passed, in a Bundle stored under Intent.EXTRA_INTENT, for
	      // ShowDescription to load by.
	      bundle.putInt("id", Articles.get(position).getId());
	      intent.putExtra(Intent.EXTRA_INTENT, bundle);
	   
	      startActivity(intent);
		}
	};
	
	private Boolean _syncArticles   = false;
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * the dialog and views after the worker thread posts.
	 */
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
               pd.dismiss();
               refresh_listview();
        }
  };
	
	@Override
   public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dh = DataHelper.getDataHelper(getApplicationContext());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        
        // Articles are not synced at startup: run skips the sync and only posts to the handler,
        // which dismisses the dialog and reloads the list.
        StartThread(false,true);
        
		       
        // Ads are set up unless the settings loaded through MobilizeAPI have disableAds set to
        // true.
        if(!MobilizeAPI.Instans(this).LoadSettings().getBoolean("disableAds", false))
        {
        	setupAds();
        }
   
        populateBlogList();
        
        getListView().setOnItemClickListener(listlistener);
   
        MyInit();
        
        TrackView("/" + this.getPackageName() + "/ArticleList");
  }

	private void setupAds() {
		
		RelativeLayout layoutContainer = (RelativeLayout)findViewById(R.id.adContainer);
		
        MyAdMob ad = new MyAdMob(this, AdSize.BANNER);
        
        layoutContainer.addView(ad);
        
        
        // The ad keyword comes from the newest stored row when one exists (id above 0), otherwise
        // from the feedDescription string.
        int rowId 			= dh.GetLatestId();
		String descrription = "";
		
        if(rowId > 0 ) {
           descrription = dh.getKeywordsOfId(rowId);
        }else  descrription = getString(R.string.feedDescription);
               
        AdRequest request = new AdRequest();
        request.addKeyword(descrription);
        // Test mode is on only when the is_test string is exactly "true".
        request.setTesting(getString(R.string.is_test).equals("true") ? true : false);
        ad.loadAd(request);
		
	}
  
   
  @Override
  protected void onResume() {
	super.onResume();
	// Rebuilding here picks up read-state changes made in the detail screen or in settings.
	refresh_listview();
  }
  
  private void populateBlogList() {
	  Articles = new ArrayList<Article>();
	  
	  // The adapter starts over a fresh empty list, and the loaded articles are then added to it
	  // one by one.
	  FeedAdapter blogsAdapter = new FeedAdapter(this, R.layout.premble_entry, Articles);
	  setListAdapter(blogsAdapter);	    		
	  
	  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);		
	  // The hide-read preference (default false) is passed to selectBlogs along with a limit of
	  // 100 rows.
	  Boolean showReadArticles =  prefs.getBoolean(this.getString(R.string.prefkey_hideread), false);
	  
	  Articles = dh.selectBlogs(showReadArticles,100);
	  
	  if ( Articles != null && Articles.size() > 0 ) {
	            
	    	 blogsAdapter.notifyDataSetChanged();
                 
	         for (Article o : Articles) { blogsAdapter.add(o);}
	         
	         hideEmptyListMessage();
        }
	    else  {  
	    	displayEmptyListMessage();
	    }
	    
	  blogsAdapter.notifyDataSetChanged();
  }
  
  private void displayEmptyListMessage() {
	  
    	TextView txtNoItemsAtAll = ( TextView ) findViewById(R.id.no_items_at_all );
    	TextView txtNoUnreadItems = ( TextView ) findViewById(R.id.no_unread_items );	

    	// Tells "nothing stored" apart from "everything filtered out". With 5 stored rows the
    	// no-unread message shows, and with 0 the no-items message shows.
    	Integer numItems = dh.countAlltems();
    	
    	if(numItems > 0) {
            txtNoItemsAtAll.setVisibility(TextView.GONE);
    		txtNoUnreadItems.setVisibility(TextView.VISIBLE);
    	}
    	else {
    	    txtNoItemsAtAll.setVisibility(TextView.VISIBLE);
    		txtNoUnreadItems.setVisibility(TextView.GONE);
    	}}
  
  private void hideEmptyListMessage() {
	  
	  TextView txtNoItemsAtAll = ( TextView ) findViewById(R.id.no_items_at_all );
      TextView txtNoUnreadItems = ( TextView ) findViewById(R.id.no_unread_items );	
    	
      txtNoItemsAtAll.setVisibility(TextView.GONE);
      txtNoUnreadItems.setVisibility(TextView.GONE);
      
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
	super.onPrepareOptionsMenu(menu);
	
    // The screenshot item stays visible only while debug mode is on in the preferences.
    if(!PreferenceManager.getDefaultSharedPreferences(this)
    		.getBoolean(this.getString(R.string.prefkey_debugmode), false)) {
	   menu.findItem(R.id.Screenshot).setVisible(false);
   }
	
   return true;
  }  
  
  public boolean onCreateOptionsMenu(Menu menu) {
	   MenuInflater inflater = getMenuInflater();
	   inflater.inflate(R.menu.feedlist_menu, menu);
	   return true;
  }
	  
  public boolean onOptionsItemSelected(MenuItem item) {
	  switch (item.getItemId()) {
	  case R.id.sync_now:
		 // Here the worker thread runs the full RSS sync before the list is rebuilt.
		 StartThread(true,false);
		 return true;
		  
	  case R.id.reset:
	      // Reset and mark-all-read change the database directly, so the list is rebuilt right
	      // after.
	      dh.deleteAllBlogs();
	      refresh_listview();
	     return true;
	  case R.id.settings:
		    showSettings();
		  return true;
	  case R.id.mark_all_as_read:
		  dh.markAllAsRead();
		  refresh_listview();
		  return true;
	  case R.id.about:  
		  try {
			AboutDialogBuilder.create(this).show();
		  } catch (PackageManager.NameNotFoundException e) {
			  Logger.Log(this, "Could not create about menu " + e.getMessage());
		  }
		  return true;
		  
	  case R.id.Screenshot:
		  ScreenDumper.ScreenShot(this, this.getWindow(),this.getWindowManager().getDefaultDisplay());
		  return true;
		  
		  default:
			return super.onOptionsItemSelected(item);
	  }
  }
  
  private void showSettings()
  {
	  startActivity(new Intent(getBaseContext(), Preferences.class));
  }
  
  private void refresh_listview()
  {
	   populateBlogList();
  }
  
  private void StartThread(Boolean syncArticles, Boolean syncComments) {
      
    	// Set before the thread starts, so run reads the request made by this call.
    	_syncArticles   	= syncArticles;
    
    	// The dialog is indeterminate and not cancelable, so it stays up until the handler
    	// dismisses it after run finishes.
    	pd = ProgressDialog.show(FeedList.this, null, getString(R.string.pregress_dialog_message), true, false);
        Thread thread = new Thread(this);
        thread.start();
  }
  
  public void run() {
	   
      // Runs off the UI thread so the network sync does not block the screen. The handler message
      // is sent whether or not a sync ran, so the dialog is always dismissed.
      if (_syncArticles)
      RSSSync.InitialSync(FeedList.this);
      
      handler.sendEmptyMessage(0);
  }
}
