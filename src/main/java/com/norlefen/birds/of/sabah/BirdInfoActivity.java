/*
 * Shows one bird's details in Chinese or English. It reads the language and bird name from the
 * launching intent's extras, loads that bird's row of strings through MyDatabaseAdapter, and maps
 * fixed array slots onto labelled text views and two images. The lang field is shared state: it
 * picks which name and slots are shown, and the language button flips it, so later note toasts,
 * searches and home navigation follow the new choice. A sliding drawer holds a search box; opening
 * it hides the header buttons, and every close path shows them again and clears the text.
 */
package com.norlefen.birds.of.sabah;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

public class BirdInfoActivity extends Activity {

	/**
	 * The back, home, note and language buttons are hidden while the search drawer is open and
	 * made visible again on each path that closes it.
	 */
	private ImageView btn_back;
	private ImageView btn_home;
	private ImageView btn_language;
	private ImageView btn_note;
	private ImageView btn_search;
	private EditText et_search;
	private SlidingDrawer slidingdrawer; 
	/**
	 * Only "chi" and "eng" are handled; the value comes from the extras and is flipped by the
	 * language button.
	 */
	private String lang = "eng";
	
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_info);    
	    
	    // current_bird stays "" when there are no extras or lang is neither value, and that empty
	    // name is what gets looked up.
	    Bundle bundle_birdinfo = getIntent().getExtras(); 
	    String current_bird = "";
	    if (bundle_birdinfo!=null) { 
	    	lang = bundle_birdinfo.getString("lang");
	    	if (lang.equals("chi")){
	    		current_bird = bundle_birdinfo.getString("name_chi");
	    	}
	    	if (lang.equals("eng")){
	    		current_bird = bundle_birdinfo.getString("name_eng");
	    	}
	    }
	    btn_back = (ImageView) findViewById(R.id.btn_back); 
	    btn_home = (ImageView) findViewById(R.id.btn_home);
	    btn_search = (ImageView) findViewById(R.id.btn_search);
	    btn_note = (ImageView) findViewById(R.id.btn_note);
	    // Appends one row to the note table in a private note.db, holding the date, the time, the
	    // Chinese name with any bracketed suffix cut off, and the English name.
	    btn_note.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				SQLiteDatabase db = openOrCreateDatabase("note.db", Context.MODE_PRIVATE, null);
				//create a time object and get current time
				Time today = new Time(Time.getCurrentTimezone());
				today.setToNow();		
				// Time.month is zero-based, so month index 2 is written as 3, giving
				// day/month/year with no zero padding.
				String date =  today.monthDay + "/" + (today.month+1) + "/" + today.year;
				// %k is the 0-23 hour padded with a space rather than a zero, so nine o'clock
				// gives " 9:05:07".
				String time =  today.format("%k:%M:%S");			  
				// Chinese name without its bracketed part
				String name_chi;
				// The cut stops one character before the bracket, dropping the separator before
				// it: for "Abc (x)" indexOf gives 4 and substring(0, 3) gives "Abc".
				if(bundle_birdinfo.getString("name_chi").contains("(")){
				name_chi = bundle_birdinfo.getString("name_chi").substring(0, bundle_birdinfo.getString("name_chi").indexOf("(")-1);
				}
				else if(bundle_birdinfo.getString("name_chi").contains(getString(R.string.fullblanket))){
					name_chi = bundle_birdinfo.getString("name_chi").substring(0, bundle_birdinfo.getString("name_chi").indexOf(getString(R.string.fullblanket))-1);
				}
				else name_chi = bundle_birdinfo.getString("name_chi");
				// The insert needs an existing note table with exactly four columns.
				// String.valueOf turns a missing name into the text "null".
				db.execSQL("INSERT INTO note VALUES (?, ?, ?, ?);", new Object[]{date, time, String.valueOf(name_chi),
						 String.valueOf(bundle_birdinfo.getString("name_eng"))});
				// The database is opened and closed on each tap, so no handle outlives the click.
				db.close();
				if (lang.equals("chi")) Toast.makeText(BirdInfoActivity.this, getString(R.string.birdrecord_chi)+" "+bundle_birdinfo.getString("name_chi"), Toast.LENGTH_SHORT).show();
				if (lang.equals("eng")) Toast.makeText(BirdInfoActivity.this, bundle_birdinfo.getString("name_eng")+" "+getString(R.string.birdrecord_eng), Toast.LENGTH_SHORT).show();
			}
	    });
	    slidingdrawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);
	    et_search = (EditText) findViewById(R.id.et_search);
		btn_language = (ImageView) findViewById(R.id.btn_language);
		// Sets the language button to offer the other language and localises the search hint.
		if (lang.equals("chi")) { 
			btn_language.setImageResource(R.drawable.btn_english);
			et_search.setHint(getString(R.string.searchbar_hint_chi));
		}
		if (lang.equals("eng")) {
			btn_language.setImageResource(R.drawable.btn_chinese);
			et_search.setHint(getString(R.string.searchbar_hint_eng));
		}
		  /**
		    * Back Button
		    * 
		    */
	    btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routed through onBackPressed so an open drawer is closed before the activity is
				// finished.
				onBackPressed();
			}
	      });	    
	  // End of back Button
	  
		  /**
		    * Home Button
		    * 
		    */
	    btn_home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_main = new Intent(BirdInfoActivity.this, MainActivity.class);
				Bundle bundle_main = new Bundle();
				bundle_main.putString("lang", lang);
				intent_main.putExtras(bundle_main);
				// CLEAR_TOP removes activities stacked above an existing MainActivity instead of
				// adding another on top; the current lang goes with it.
				intent_main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent_main);
				finish();
			}
	      });	    
	  // End of Home Button
	  
		  /**
		    * Search Button
		    * 
		    */
	    btn_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A single button drives three states: a closed drawer opens; an open drawer with
				// empty text closes; an open drawer with text starts a search.
				if (slidingdrawer.isOpened() == false){
					slidingdrawer.animateToggle();
					btn_back.setVisibility(View.INVISIBLE); 
				    btn_home.setVisibility(View.INVISIBLE);
				    btn_note.setVisibility(View.INVISIBLE);
					btn_language.setVisibility(View.INVISIBLE);
				}
				else if (et_search.getText().toString()==null || et_search.getText().toString().equals("")){
				    slidingdrawer.animateToggle();
				    btn_back.setVisibility(View.VISIBLE); 
				    btn_home.setVisibility(View.VISIBLE);
				    btn_note.setVisibility(View.VISIBLE);
				    btn_language.setVisibility(View.VISIBLE);
				    et_search.setText(null);
				}
				else{
				    Intent intent_search = new Intent(BirdInfoActivity.this, SearchResultActivity.class);
					Bundle bundle_search = new Bundle();
					 bundle_search.putString("lang", lang);
					 // The query is copied into the bundle before the toggle, because the close
					 // listener clears the box once the drawer shuts.
					 bundle_search.putString("searchtarget", et_search.getText().toString());
					 intent_search.putExtras(bundle_search);
				     slidingdrawer.animateToggle();
					 startActivity(intent_search);
				}
			}
	    });
	    // Covers closes from the search button, Enter, back and dragging alike, restoring the
	    // buttons and clearing the box.
	    slidingdrawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {
				@Override
				public void onDrawerClosed() {
					btn_back.setVisibility(View.VISIBLE); 
				    btn_home.setVisibility(View.VISIBLE);
				    btn_note.setVisibility(View.VISIBLE);
				    btn_language.setVisibility(View.VISIBLE);
				    et_search.setText(null);
				}
		      });	
	    et_search.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
			    // If the event is a key-down event on the "enter" button
			    if ((event.getAction() == KeyEvent.ACTION_DOWN)&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
			    	if (et_search.getText().toString()==null || et_search.getText().toString().equals("")) et_search.setText(null);
			    	else {
						Intent intent_search = new Intent(BirdInfoActivity.this, SearchResultActivity.class);
						Bundle bundle_search = new Bundle();
						bundle_search.putString("lang", lang);
						bundle_search.putString("searchtarget", et_search.getText().toString());
						intent_search.putExtras(bundle_search);
						slidingdrawer.animateToggle();
						startActivity(intent_search);
			    	}
			      return true;
			    }
			    // Other keys and the Enter key-up return false so the EditText handles them
			    // normally.
			    return false;
			  }
			});
	    
	    // createdatabase must run before open. getbirdinfo is read while the helper is open, and
	    // close releases it right after.
	    MyDatabaseAdapter myDbHelper = new MyDatabaseAdapter(this);
	    String[] birdinfo;
	     
	     try {
	     
	          myDbHelper.createdatabase();
	     
	     } catch (IOException ioe) {
	     
	          // The checked IOException is rethrown as an Error, which stops onCreate.
	          throw new Error("Unable to create database");
	     
	     }
	      
	     try {
	     
	          myDbHelper.open();
	     
	     }catch (SQLException sqle){
	    	     
	          throw sqle;
	     
	     }
	         
	     // The returned slots are read below as pairs, Chinese then English, for name (0/1),
	     // family (3/4), status (6/7), features (11/12) and description (13/14). Slots 2 and 8 are
	     // shared, and 15 and 16 name drawables.
	     birdinfo = myDbHelper.getbirdinfo(current_bird);
	     myDbHelper.close();	     
	     TextView sciname = (TextView) findViewById(R.id.sciname);
	     TextView family = (TextView) findViewById(R.id.family);
	     TextView status = (TextView) findViewById(R.id.status);
	     TextView bodylength = (TextView) findViewById(R.id.bodylength);
	     TextView bodyfeatures = (TextView) findViewById(R.id.bodyfeatures);
	     TextView description = (TextView) findViewById(R.id.description);
	     
	     TextView content_name = (TextView) findViewById(R.id.name);
	     TextView content_sciname = (TextView) findViewById(R.id.content_sciname);
	     TextView content_family = (TextView) findViewById(R.id.content_family);
	     TextView content_status = (TextView) findViewById(R.id.content_status);
	     TextView content_bodylength = (TextView) findViewById(R.id.content_bodylength);
	     TextView content_bodyfeatures = (TextView) findViewById(R.id.content_bodyfeatures);
	     TextView content_description = (TextView) findViewById(R.id.content_description);
	     
	     ImageView img1 = (ImageView) findViewById(R.id.img1);
	     ImageView img2 = (ImageView) findViewById(R.id.img2);	     
			// Headings come from language-specific string resources, and the content comes from
			// the matching slot of each pair.
			if (lang.equals("chi")){
				sciname.setText(R.string.chi_sciname);
				family.setText(R.string.chi_family);
				status.setText(R.string.chi_status);
				bodylength.setText(R.string.chi_bodylength);
				bodyfeatures.setText(R.string.chi_bodyfeatures);
				description.setText(R.string.chi_description);
				
				content_name.setText(birdinfo[0]);
				content_sciname.setText(birdinfo[2]);
				content_family.setText(birdinfo[3]);
				content_status.setText(birdinfo[6]);
				content_bodylength.setText(birdinfo[8]);
				content_bodyfeatures.setText(birdinfo[11]);
				content_description.setText(birdinfo[13]);
			}
			if (lang.equals("eng")){
				sciname.setText(R.string.eng_sciname);
				family.setText(R.string.eng_family);
				status.setText(R.string.eng_status);
				bodylength.setText(R.string.eng_bodylength);
				bodyfeatures.setText(R.string.eng_bodyfeatures);
				description.setText(R.string.eng_description);
				
				content_name.setText(birdinfo[1]);
				content_sciname.setText(birdinfo[2]);
				content_family.setText(birdinfo[4]);
				content_status.setText(birdinfo[7]);
				content_bodylength.setText(birdinfo[8]);
				content_bodyfeatures.setText(birdinfo[12]);
				content_description.setText(birdinfo[14]);
			}
		// The screen width in pixels is used below to size both images.
		WindowManager manager = (WindowManager)getSystemService(WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(dm);

		// getIdentifier returns 0 when no drawable has that name, and then the dummy_icon drawable
		// is shown instead.
		if (getResources().getIdentifier(birdinfo[15], "drawable", getPackageName())!=0){
			img1.setImageResource(getResources().getIdentifier(birdinfo[15], "drawable", getPackageName()));
		}
		else{
			img1.setImageResource(getResources().getIdentifier("dummy_icon", "drawable", getPackageName()));
		}
		// The image is made square at screen width, so a 1080-pixel-wide display gives a 1080x1080
		// image.
		img1.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels, dm.widthPixels));
		// The second image is shown only when slot 16 is non-null; otherwise GONE removes it from
		// the layout.
		if (birdinfo[16]!=null){
			img2.setVisibility(View.VISIBLE);
			if (getResources().getIdentifier(birdinfo[16], "drawable", getPackageName())!=0){
				img2.setImageResource(getResources().getIdentifier(birdinfo[16], "drawable", getPackageName()));
			}
			else{
				img2.setImageResource(getResources().getIdentifier("dummy_icon", "drawable", getPackageName()));
			}
			img2.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels, dm.widthPixels));
		}
		else img2.setVisibility(View.GONE);
	     // Swaps every heading and content view to the other language using the same slot pairs,
	     // and updates the hint and the button icon to match.
	     btn_language.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (lang.equals("chi")){
						et_search.setHint(getString(R.string.searchbar_hint_eng));
						btn_language.setImageResource(R.drawable.btn_chinese);
						sciname.setText(R.string.eng_sciname);
						family.setText(R.string.eng_family);
						status.setText(R.string.eng_status);
						bodylength.setText(R.string.eng_bodylength);
						bodyfeatures.setText(R.string.eng_bodyfeatures);
						description.setText(R.string.eng_description);
						
						content_name.setText(birdinfo[1]);
						content_sciname.setText(birdinfo[2]);
						content_family.setText(birdinfo[4]);
						content_status.setText(birdinfo[7]);
						content_bodylength.setText(birdinfo[8]);
						content_bodyfeatures.setText(birdinfo[12]);
						content_description.setText(birdinfo[14]);
						// lang is updated only after the views change, so the branch taken matches
						// the language being left.
						lang="eng";
					}
					else if (lang.equals("eng")){
						et_search.setHint(getString(R.string.searchbar_hint_chi));
						btn_language.setImageResource(R.drawable.btn_english);
						sciname.setText(R.string.chi_sciname);
						family.setText(R.string.chi_family);
						status.setText(R.string.chi_status);
						bodylength.setText(R.string.chi_bodylength);
						bodyfeatures.setText(R.string.chi_bodyfeatures);
						description.setText(R.string.chi_description);
						
						content_name.setText(birdinfo[0]);
						content_sciname.setText(birdinfo[2]);
						content_family.setText(birdinfo[3]);
						content_status.setText(birdinfo[6]);
						content_bodylength.setText(birdinfo[8]);
						content_bodyfeatures.setText(birdinfo[11]);
						content_description.setText(birdinfo[13]);
						lang="chi";
					}
				}
		      });	
	  }
	  
	@Override
	public void onBackPressed(){
		// An open drawer is closed and the header restored first; only a second back press with
		// the drawer shut finishes the activity.
		if(slidingdrawer.isOpened()){
			slidingdrawer.animateToggle();
			btn_back.setVisibility(View.VISIBLE); 
			btn_home.setVisibility(View.VISIBLE);
			btn_note.setVisibility(View.VISIBLE);
			btn_language.setVisibility(View.VISIBLE);
			et_search.setText(null);
		}
		else finish();  
	}
}
