/*
 * Binds articles to list rows, showing each article's title, publication date and an icon that
 * reflect whether it has been read. getView reuses a recycled row or inflates premble_entry. It
 * then fills whichever of the title, date and icon views the layout contains.
 */
package com.pelmevan.blogg.wis_caboruivo_ch;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevan.blogg.RSS.Article;

import java.util.List;

public class FeedAdapter extends ArrayAdapter<Article> {
	
	/**
	 * Date format comes from the app_date_format string, and an empty value hides the date view
	 * instead.
	 */
	private String    dtf = null;
	private List<Article> items = null; 
	
	public FeedAdapter(Context context, int textViewResourceId, List<Article> items) {
		super(context, textViewResourceId, items);
		this.dtf   = context.getString(R.string.app_date_format);
		this.items = items;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A null convertView means no recycled row is available, so a new one is inflated.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.premble_entry, null);
		}
		
		 Article item = items.get(position);
         
         if (item != null) {
                        
             TextView tt = (TextView) v.findViewById(R.id.contactname);
             TextView bt = (TextView) v.findViewById(R.id.date);
             ImageView iv = (ImageView) v.findViewById(R.id.icon);
             
             if (tt != null) {
                   tt.setText(item.getTitle());
                   
                   // Unread titles are bold and read ones normal. Both branches set the style
                   // because a recycled row keeps the typeface of the article it showed before.
                   if (!item.isRead()) {
                       tt.setTypeface(null, Typeface.BOLD);
                   } else {
                	   tt.setTypeface(null, Typeface.NORMAL);
                   }
             }
                        
             if(bt != null){
            	 
            	 if (dtf.equals("")) {
                     bt.setVisibility(View.GONE);
            	 } else {
                     bt.setText(DateFormat.format(dtf, item.getPubDate()));                	 
            	 }
            	 
             }
            
             if(iv != null){
            	 // The icon follows the same read state: is_read_icon for read articles, item_icon
            	 // for unread ones.
            	 if (item.isRead())
            		 iv.setImageResource(R.drawable.is_read_icon);
            	 else
            		 iv.setImageResource(R.drawable.item_icon);
             }
         }
         
		
		return v;
	}
}
