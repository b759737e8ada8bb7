/*
 * Shows one stored article at a time in three web views inside a view flipper: the current article
 * sits in one slot, and its older and newer neighbours are preloaded into the slots on either
 * side. The post id comes from a bundle in the starting intent. Each story is built by filling an
 * HTML asset template with the post's fields and the app's style strings. Swipes, caught by the
 * activity's gesture detector or by each web view's own touch handling, call go_forward or
 * go_back. These rotate the slot index, update currentId, load the next neighbour into the slot
 * just left behind and mark the new article read.
 */
package com.pelmevan.blogg.wis_caboruivo_ch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.pelmevan.blogg.Data.DataHelper;
import com.pelmevan.blogg.Data.MobilizeAPI;
import com.pelmevan.blogg.RSS.Article;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ShowDescription extends MyActivity {
	private ViewFlipper viewFlipper;
    /**
     * Thresholds for onFling in pixels (velocity in pixels per second): a fling must cover more
     * than 120 px horizontally, drift at most 250 px vertically and move faster than 200 px/s.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;    
    private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;
    private Animation slideLeftIn;
    private Animation slideLeftOut;
    private Animation slideRightIn;
    private Animation slideRightOut;
    /**
     * The three slots of the ring. Slot i is the view added to the i-th layout
     * (webview1..webview3), so this order must match those layouts.
     */
    ArrayList<WebView> mWebView = new ArrayList<WebView>();
    /**
     * Slot index 0..2 of the visible article. It starts at 0, so the first article goes into the
     * first layout.
     */
    private int currentWebView = 0;
    private String theStory;
	/**
	 * Gate go_back and go_forward. They are set here from neighbour lookups and changed on every
	 * successful move.
	 */
	private Boolean hasOlderPost = false;
	private Boolean hasNewerPost = false;
	private int currentId;
	MotionEvent evt;
	DataHelper dh;

	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
	  // Push the Content View
	  setContentView(R.layout.showdescription);	  
	  MyInit();
	  
	  //Track the View so we can see how many times it gets looked at
	  TrackView("/"+ getPackageName() +"/Article");
	  
	  // Make sure we have the database setup
	  dh = DataHelper.getDataHelper(getApplicationContext());
	  
	  ((ImageView) findViewById(R.id.HeaderButton)).setOnClickListener(new OnClickListener() {

		public void onClick(View view) {
		  Intent i = new Intent(view.getContext(), FeedList.class);
		  startActivity(i);
		}
	  });		  
	  
	  Intent intent = getIntent();
	  // If the intent or its bundle is missing, currentId stays 0 and theStory's message is
	  // overwritten by the first SetStory call below.
	  if (!(intent == null)) {
		// Get the Intent that started this activity and extract the int
		Bundle myBundle = intent.getBundleExtra(Intent.EXTRA_INTENT);
		if (myBundle == null) {
		  theStory = "bad bundle?";
		  
		} else {
		  currentId = myBundle.getInt("id");
		}

	  } else {
		theStory = "Information Not Found.";
	  }

	  // Setup Ads
	  if(!MobilizeAPI.Instans(ShowDescription.this).LoadSettings().getBoolean("disableAds", false)) {
		  // Must run after dh and currentId are set, because the ad keywords come from the current
		  // post.
		  setupAds();
	  }
	  
	  // Setup and add webviews
	  mWebView.add(new MyWebView(this));
	  mWebView.add(new MyWebView(this));
	  mWebView.add(new MyWebView(this));
	  LinearLayout layout1 = (LinearLayout) findViewById(R.id.webview1);
	  LinearLayout layout2 = (LinearLayout) findViewById(R.id.webview2);
	  LinearLayout layout3 = (LinearLayout) findViewById(R.id.webview3);	  
	  layout1.addView(mWebView.get(0));
	  layout2.addView(mWebView.get(1));
	  layout3.addView(mWebView.get(2));
	  // Setup the WebViews
	  SetupWebView(mWebView.get(0));
	  SetupWebView(mWebView.get(1));
	  SetupWebView(mWebView.get(2));
	  // The current article goes into slot 0 and is marked read before any neighbour is loaded.
	  SetStory(currentWebView, currentId);
	  dh.updateIsReadFromId(currentId, true);

	  //Setup viewFlipper
	  viewFlipper = (ViewFlipper) findViewById(R.id.flipper);
	  
	  // Setup animations
	  slideLeftIn = AnimationUtils
	            .loadAnimation(this, R.anim.slide_left_in);
	  slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
	  slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
	  slideRightOut = AnimationUtils.loadAnimation(this,
	            R.anim.slide_right_out);
	  
	  // Setup Gesture Detection
	  gestureDetector = new GestureDetector(new MyGestureDetector());
	  gestureListener = new OnTouchListener() {
		
	public boolean onTouch(View v, MotionEvent event) {
	    return gestureDetector.onTouchEvent(event);
	}
};	
	  // An id of 0 or less means there is no neighbour. With the current article in slot 0, the
	  // older one is loaded into slot 2 and the newer one into slot 1.
	  int prevId = GetOlderId(currentId);
	  if(prevId > 0) {
		  hasOlderPost = true;
		  SetStory(GetOlderWebViewId(currentWebView), prevId);
	  }
	  
	  int nextId = GetNextId(currentId);
	  if(nextId > 0) {
		  hasNewerPost = true;
		  SetStory(GetNewerWebViewId(currentWebView), nextId);
	  }
	}

	private void setupAds() {
		RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adContainer);
		MyAdMob adView = new MyAdMob(this, AdSize.BANNER);
		adContainer.addView(adView);
		String keywords = dh.getKeywordsOfId(currentId);
		AdRequest request = new AdRequest();
		request.addKeyword(keywords);
		// Test ads are requested only when the is_test string is exactly "true".
		request.setTesting(getString(R.string.is_test).equals("true")? true: false);
		adView.loadAd(request);
	}
	
	private int GetNextId(int inId) {
		return dh.GetNextId(inId);
	}

	private int GetOlderId(int inId) {
		return dh.GetPrevId(inId);
	}

	// The three web views are used as a ring buffer
	private int GetNewerWebViewId(int inId) {
		// Wraps forward: 0→1, 1→2, 2→0.
		if(inId == 2) {
			return 0;
		} else {
			return inId + 1;
		}
	}
	
	private int GetOlderWebViewId(int inId) {
		// Wraps backward: 2→1, 1→0, 0→2.
		if(inId == 0) {
			return 2;
		} else {
			return inId - 1;
		}
	}

	/**
	 * inId is a slot index and inPostId a post id. theStory keeps the last HTML built, which is
	 * not necessarily the visible article.
	 */
	private void SetStory(int inId, int inPostId) {
		theStory = GetStory(inPostId);
		// The base URL lets relative paths in the template resolve against the assets' html
		// folder.
		mWebView.get(inId).loadDataWithBaseURL("file:///android_asset/html/", theStory, "text/html", "utf-8", "about:blank");
	}

	private String GetStory(int inId) {
	  String data = "";
	  String text_dir = getString(R.string.text_direction);
	  // Drops the alpha byte of the ARGB color, e.g. 0xFF336699 → "ff336699" → "336699". This
	  // assumes an alpha of at least 0x10 so the hex string has eight digits.
	  String css_color = Integer.toHexString(
			  getResources().getColor(R.color.text)).substring(2, 8);

	  Article rssfeed = this.dh.getPostById(inId);
	  
	  String css = getString(R.string.ArticleCSS);
	  String extra = getString(R.string.ArticleExtraHeader);
	  String title = rssfeed.getTitle();
	  CharSequence date = DateFormat.format(getString(R.string.app_date_format), rssfeed.getPubDate());
	  String content = rssfeed.getEncodedContent();
	  String link = rssfeed.getUrl().toString();
	  String mr_text = getString(R.string.read_more);
	  
	  // the post content goes into an HTML template
	  try {
		// If the template can't be read, data stays empty, String.format returns an empty string
		// and the web view shows a blank page.
		data = readTextFile(getAssets().open("html/article.html"));
	  } catch (IOException e) {
		
		Log.e("tag", e.getMessage());
	  }
	  
	  // The template's placeholders take these nine values in exactly this order.
	  String returnValue = String.format(data, text_dir, css_color, css, extra, title, date, content, link, mr_text);
	  
	  return returnValue;
	  
	}

	/**
	 * Copies the stream in 1 KB chunks and decodes it with the platform default charset. On an
	 * IOException it returns whatever was read before the error.
	 */
	private String readTextFile(InputStream inputStream) {
	  ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	  byte buf[] = new byte[1024];
	  int len;
	  try {
	    while ((len = inputStream.read(buf)) != -1) {
	      outputStream.write(buf, 0, len);
	    }
	    outputStream.close();
	    inputStream.close();
	  } catch (IOException e) {
	  }
	  return outputStream.toString();
	}

	/**
	 * The parameter shadows the mWebView list field, so inside this method it means the single
	 * view being configured.
	 */
	private void SetupWebView(WebView mWebView) {
	  mWebView.setBackgroundColor(Color.TRANSPARENT);
	  WebSettings settings = mWebView.getSettings();
	  settings.setSavePassword(false);
	  settings.setSaveFormData(false);
	  settings.setJavaScriptEnabled(true);
	  settings.setSupportZoom(false);
	  settings.setPluginsEnabled(true);
	  mWebView.setWebChromeClient(new WebChromeClient());
	}

	/**
	 * Detects quick horizontal swipes inside the page itself. On release, a move of more than 100
	 * px in under 220 ms navigates. Example: down at x=300, up at x=150 after 180 ms gives
	 * distance 150, right to left, so go_forward runs.
	 */
	public class MyWebView extends WebView {
		float downXValue;
		long downTime;
		
		public MyWebView(Context context) {
			super(context);
		}
		
	    private boolean hasMoved = false;
	    private float lastTouchX;
	    private float lastTouchY;
	    @Override
	    public boolean onTouchEvent(MotionEvent event) {        
	    	
	        // The WebView's own handling runs first, so scrolling and links still work alongside
	        // swipe detection.
	        boolean superValue = super.onTouchEvent(event);

	        if (isClickable()) {

	            switch (event.getAction()) {
	                case MotionEvent.ACTION_DOWN:
	                	downXValue = event.getX();
	                	downTime = event.getEventTime();
	                	lastTouchX = event.getX();
	                	lastTouchY = event.getY();
	                	hasMoved = false;
	                	break;

	                case MotionEvent.ACTION_UP:
		        	    float currentX = event.getX();
	        	        long currentTime = event.getEventTime();
	        	        float distance = Math.abs(downXValue - currentX);
	        	        long duration = currentTime - downTime;
	        	        
	        	        Log.i("Touch Event:", "Distance: "+ distance +"px Time: "+duration+"ms");
	                	
                    	// Left to Right Touch.
                    	if ( downXValue < currentX && duration < 220 && distance > 100) {
                    		go_back();
                    	}
                    	
                    	// Right to Left Touch.
                    	if ( downXValue > currentX && duration < 220 && distance > 100) {
                    		go_forward();
                    	}
	            				                	
	                    break;

	                case MotionEvent.ACTION_MOVE:
	                    // Once the pointer leaves the 10 px box around the down point, hasMoved
	                    // stays true until the next ACTION_DOWN resets it.
	                    hasMoved = moved(event);
	                    break;
	            }
	        }

	        // Returning true while clickable claims the gesture, so the later MOVE and UP events
	        // reach this view.
	        return superValue || isClickable();
	    }
	    
	    private boolean moved(MotionEvent event) {
	        return hasMoved || Math.abs(event.getX() - lastTouchX) > 10 || Math.abs(event.getY() - lastTouchY) > 10;
	    }
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
	    super.onPrepareOptionsMenu(menu);
	    
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The Screenshot item is hidden unless the debug-mode preference is on; the inflated menu
		// must contain that item.
		if( !prefs.getBoolean(getString(R.string.prefkey_debugmode), false)) {
		    MenuItem o = menu.findItem(R.id.Screenshot);
		    o.setVisible(false);
		}		
	    return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.article_menu, menu);		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean value = false;
		switch (item.getItemId()) {
		case R.id.share:
			share(currentId);
			value=true;
			break;
		case R.id.Screenshot:
			//Take screen shot and post it to the logging system
			ScreenDumper.ScreenShot(this, getWindow(), getWindowManager().getDefaultDisplay());
			value=true;
			break;
		default:
			value = super.onOptionsItemSelected(item);
			break;
		}
		return value;
	}

	/**
	 * Sends plain text through a chooser. The subject and body come from format strings filled
	 * with the post's title and URL.
	 */
	private void share(int postId) {
		Article rssfeed = this.dh.getPostById(postId);
		String title = rssfeed.getTitle();
	    String link = rssfeed.getUrl().toString();		
		
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.share_title),title));
		sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.share_message),link));
		startActivity(Intent.createChooser(sendIntent, "Share"));
	}

	class MyGestureDetector extends SimpleOnGestureListener {
      @Override
      public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
          // A vertical drift over 250 px rejects the fling. Otherwise, e1 x=400 and e2 x=200 with
          // a speed above 200 gives 200 > 120, so go_forward runs. Any exception is swallowed, and
          // false is always returned.
          if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
            return false;
          }
          // right to left swipe
          if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
              && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
        	  go_forward();
          } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
              && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
        	  go_back();
          }
        } catch (Exception e) {
        }
        return false;
      }
	}
	
	private void go_forward() {
		// Moving forward leaves the old article behind as an older neighbour, so hasOlderPost
		// becomes true. showNext must stay in step with currentWebView.
		if(hasNewerPost) {
			hasOlderPost = true;
			viewFlipper.setInAnimation(slideLeftIn);
			viewFlipper.setOutAnimation(slideLeftOut);
			viewFlipper.showNext();
			// currentId must advance before the next lookup so that lookup starts from the new
			// article. Example: slot 0 current, slot 1 newer, slot 2 older; after the move, slot 1
			// is current and the next newer post overwrites slot 2.
			currentId = GetNextId(currentId);
			currentWebView = GetNewerWebViewId(currentWebView);
			//Get id so we can load the next webview
			int nextId = GetNextId(currentId);
			  
			if(nextId > 0) {
				hasNewerPost = true;
				SetStory(GetNewerWebViewId(currentWebView), nextId);
			} else {
				hasNewerPost = false;
			}
			dh.updateIsReadFromId(currentId, true);
		}		
	}
	
	private void go_back() {
		// Mirror of go_forward. The article left behind becomes the newer neighbour, and the next
		// older post is loaded into the slot before the new current one.
		if(hasOlderPost) {
			hasNewerPost = true;
			viewFlipper.setInAnimation(slideRightIn);
			viewFlipper.setOutAnimation(slideRightOut);
			viewFlipper.showPrevious();
			currentId = GetOlderId(currentId);
			currentWebView = GetOlderWebViewId(currentWebView);
			//Get id so we can load the previous webview
			int prevId = GetOlderId(currentId);
			  
			if(prevId > 0) {
				hasOlderPost = true;
				SetStory(GetOlderWebViewId(currentWebView), prevId);
			} else {
				hasOlderPost = false;
			}
			dh.updateIsReadFromId(currentId, true);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity go to the gesture detector, which calls onFling above.
		return gestureDetector.onTouchEvent(event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}	
}
