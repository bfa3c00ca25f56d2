/*
 * Shows the birds whose records match a search term as a grid of rounded icons with names in
 * Chinese or English, and lets the user search again, switch language or open a bird's details.
 * onCreate reads the language and term from the intent extras, queries the database once, and
 * turns each result row into a map in items. Two MyGridAdapter instances share that list and
 * differ only in which name they show, so switching language just swaps adapters. A sliding drawer
 * holds the search field, and while it is open the other toolbar buttons are hidden.
 */
package com.norlefen.birds.of.sabah;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultActivity extends Activity {
	/**
	 * Holds "chi" or "eng"; each language branch below checks only these two values, and the
	 * language button flips it between them.
	 */
	private String lang = "eng";
	private ImageView btn_search;
	private ImageView btn_back;
	private ImageView btn_home;
	private ImageView btn_note;
	private ImageView btn_language;
	private TextView empty_text;
	private SlidingDrawer slidingdrawer;
	private EditText et_search;
	/**
	 * One map per database row, in the same order as the query result, so a grid position is also
	 * a row index into result.
	 */
	private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	private String search_target = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gridmenu);
		
		final Bundle bundle_searchresult = this.getIntent().getExtras();
		if (bundle_searchresult != null) {
			lang = bundle_searchresult.getString("lang");
			search_target = bundle_searchresult.getString("searchtarget");
		}

		btn_search = (ImageView) this.findViewById(R.id.btn_search);
		btn_back = (ImageView) this.findViewById(R.id.btn_back);
		btn_home = (ImageView) this.findViewById(R.id.btn_home);
		btn_note = (ImageView) this.findViewById(R.id.btn_note);
		btn_language = (ImageView) this.findViewById(R.id.btn_language);
		empty_text = (TextView) this.findViewById(R.id.empty_text);
		slidingdrawer = (SlidingDrawer)this.findViewById(R.id.slidingdrawer);
		et_search = (EditText) this.findViewById(R.id.et_search);
		
		// Empty-result text is built as prefix + search term + suffix in the current language.
		if (lang.equals("chi")) {
			btn_language.setImageResource(R.drawable.btn_english);
			et_search.setHint(getString(R.string.searchbar_hint_chi));
			empty_text.setText(getString(R.string.searchresult_noresult_chi_a) + search_target + getString(R.string.searchresult_noresult_chi_b));
		}
		if (lang.equals("eng")) {
			btn_language.setImageResource(R.drawable.btn_chinese);
			et_search.setHint(getString(R.string.searchbar_hint_eng));	
			empty_text.setText(getString(R.string.searchresult_noresult_eng_a) + search_target + getString(R.string.searchresult_noresult_eng_b));
		}
		
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchResultActivity.this.onBackPressed();
			}
		});
		
		btn_home.setOnClickListener(new OnClickListener() {
			public void onClick(View v)	{
				final Intent intent_main = new Intent(SearchResultActivity.this, MainActivity.class);
				final Bundle bundle_main = new Bundle();
				
				bundle_main.putString("lang", lang);
				intent_main.putExtras(bundle_main);
				// CLEAR_TOP removes any activities stacked above an existing MainActivity, and
				// finish() drops this screen as well.
				intent_main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				startActivity(intent_main);
				finish();
			}
		});
		
		btn_note.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				final Intent intent_birdnote = new Intent(SearchResultActivity.this, BirdNoteActivity.class);
				final Bundle bundle_birdnote = new Bundle();
				
				bundle_birdnote.putString("lang", lang);		
				intent_birdnote.putExtras(bundle_birdnote);
				
				// This screen is not finished, so back returns from the notes to these results.
				startActivity(intent_birdnote);
			}});
		
		btn_search.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The search button has three roles: open a closed drawer, submit a non-empty
				// term, or close the drawer when the field is empty.
				if  (slidingdrawer.isOpened() == false) {
					slidingdrawer.animateToggle();
					btn_back.setVisibility(View.INVISIBLE);
					btn_home.setVisibility(View.INVISIBLE);
					btn_note.setVisibility(View.INVISIBLE);
					btn_language.setVisibility(View.INVISIBLE);
				} else if (et_search.getText().toString() != null && et_search.getText().toString().equals("") == false) {
					// Each new search opens another instance of this activity on top of this one,
					// so back steps through earlier result lists.
					final Intent intent_search = new Intent(SearchResultActivity.this, SearchResultActivity.class);
					final Bundle bundle_search = new Bundle();
										
					bundle_search.putString("lang", lang);
					bundle_search.putString("searchtarget", et_search.getText().toString());
					
					intent_search.putExtras(bundle_search);
					
					slidingdrawer.animateToggle();
					
					startActivity(intent_search);
				} else {
					slidingdrawer.animateToggle();
					btn_back.setVisibility(View.VISIBLE);
					btn_home.setVisibility(View.VISIBLE);
					btn_note.setVisibility(View.VISIBLE);
					btn_language.setVisibility(View.VISIBLE);
					et_search.setText(null);
				}
			}
		});
		
		// Also runs when the user drags the drawer shut, so the toolbar comes back however the
		// drawer is closed.
		slidingdrawer.setOnDrawerCloseListener(new OnDrawerCloseListener(){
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
	            // Only ACTION_DOWN is handled, so one Enter press submits once rather than again
	            // on key up; returning true consumes the key either way.
	            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
	            	if (!(et_search.getText().toString() != null && et_search.getText().toString().equals("") == false)) {
	            		et_search.setText(null);
		            } else {
		            	final Intent intent_search = new Intent(SearchResultActivity.this, SearchResultActivity.class);		            	
		            	final Bundle bundle_search = new Bundle();
		            	
		            	bundle_search.putString("lang", lang);
		            	bundle_search.putString("searchtarget", et_search.getText().toString());

		            	intent_search.putExtras(bundle_search);
		            	
		            	slidingdrawer.animateToggle();
		            	
		            	startActivity(intent_search);
		            }
	                
	                return true;
	            }
	            
	            return false;
	        }
		});
		
		MyDatabaseAdapter myDbHelper = new MyDatabaseAdapter(this);
		String[][] result;
		
		try {
			// The database must be created and opened before the query, and it is closed straight
			// after because rows are copied into result.
			myDbHelper.createdatabase();
			myDbHelper.open();
			
			result = myDbHelper.getsearchresult(search_target);
			myDbHelper.close();
			
		} catch(IOException ioe) {
			// An IOException here ends the activity with an Error instead of showing an empty or
			// partial grid.
			throw new Error("Unable to create database");
		}
		
		if (result.length == 0) {
			empty_text.setVisibility(View.VISIBLE);
		} else {
			empty_text.setVisibility(View.GONE);
		}
		
		for (int i = 0; i < result.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			
			// Row columns are used as [0] Chinese name, [1] English name, [2] drawable name. The
			// grid label cuts the Chinese name at the bracket and also drops the one character
			// before it, e.g. "ABC (x)" has the bracket at index 4 and becomes "ABC".
			if (result[i][0].contains("(")) {
				item.put("name_chi", result[i][0].substring(0, result[i][0].indexOf("(")-1));
			} else if (result[i][0].contains("\u00ef\u00bc\u02c6")) {
				item.put("name_chi", result[i][0].substring(0, result[i][0].indexOf("\u00ef\u00bc\u02c6")-1));
			} else {
				item.put("name_chi", result[i][0]);
			}
			
			item.put("name_eng", result[i][1]);
			
			// getIdentifier returns 0 when no drawable has that name, in which case the dummy_icon
			// image is used.
			if (getResources().getIdentifier(result[i][2], "drawable", getPackageName()) != 0) {
				item.put("imgcode", getResources().getIdentifier(result[i][2], "drawable", getPackageName()));
			} else {
				item.put("imgcode", getResources().getIdentifier("dummy_icon", "drawable", getPackageName()));
			}

			items.add(item);
		}
		
		final GridView gridView = (GridView)this.findViewById(R.id.gridView);		
		final MyGridAdapter adapter_chi = new MyGridAdapter(this, "chi");
		final MyGridAdapter adapter_eng = new MyGridAdapter(this, "eng");
		
		Display display = this.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		// Three columns up to 1080px wide, otherwise one column per 320px
		if (size.x <= 1080) {
			gridView.setNumColumns(3);
		} else {
			// Integer division, e.g. a 1440px wide screen gives 1440/320 = 4 columns.
			gridView.setNumColumns(size.x/320);
		}
		
		if (lang.equals("chi")) {
			gridView.setAdapter(adapter_chi);
		}
		
		if (lang.equals("eng")) {
			gridView.setAdapter(adapter_eng);
		}
		
		// The intent and bundle are reused across clicks; each click overwrites the same three
		// keys before starting the details screen.
		final Intent intent_birdinfo = new Intent(this, BirdInfoActivity.class);
		final Bundle bundle_birdinfo = new Bundle();
		
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				bundle_birdinfo.putString("lang", lang);
				// Reads result directly by position, which works because items has one entry per
				// result row in the same order.
				bundle_birdinfo.putString("name_chi", result[position][0]);
				bundle_birdinfo.putString("name_eng", result[position][1]);
				
				intent_birdinfo.putExtras(bundle_birdinfo);
				
				startActivity(intent_birdinfo);
			}
		});
		
		btn_language.setOnClickListener(new OnClickListener() {
			private int scrollposition;

			@Override
			public void onClick(View v) {
				if (lang.equals("chi")) {
					btn_language.setImageResource(R.drawable.btn_chinese);
					et_search.setHint(getString(R.string.searchbar_hint_eng));	
					empty_text.setText(getString(R.string.searchresult_noresult_eng_a) + search_target + getString(R.string.searchresult_noresult_eng_b));
					
					// The first visible position is saved before the adapter swap and restored
					// after it, so the grid stays at the same place after a language change.
					scrollposition = gridView.getFirstVisiblePosition();
					
					gridView.setAdapter(adapter_eng);
					gridView.invalidate();
					gridView.setSelection(scrollposition);
					
					lang = "eng";
				} else if (lang.equals("eng")) {
					btn_language.setImageResource(R.drawable.btn_english);
					et_search.setHint(getString(R.string.searchbar_hint_chi));
					empty_text.setText(getString(R.string.searchresult_noresult_chi_a) + search_target + getString(R.string.searchresult_noresult_chi_b));
					
					scrollposition = gridView.getFirstVisiblePosition();
					
					gridView.setAdapter(adapter_chi);
					gridView.invalidate();
					gridView.setSelection(scrollposition);
					
					lang = "chi";
				}
			}
		});
	}
	
	/**
	 * Adapts the activity's shared items list to grid cells, showing the Chinese or English name
	 * chosen by the lang passed to the constructor.
	 */
	public class MyGridAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private String lang = "";
		
		public MyGridAdapter(Context c, String lang)
		{
			mInflater = LayoutInflater.from(c);
			this.lang = lang;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Item and id are not used; the click handler looks rows up by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new cell is inflated and its child views cached in a ViewHolder tag only when no
			// recycled view is given.
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.griditem, null);
				holder.gridimg = (ImageView) convertView.findViewById(R.id.gridimg);
				holder.gridframe = (LinearLayout) convertView.findViewById(R.id.gridframe);
				holder.gridtext = (TextView) convertView.findViewById(R.id.gridtext);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
				
				holder.gridimg.setImageResource(R.drawable.ic_launcher);
				holder.gridtext.setText("Hello");
			}
			
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			
			// The icon is decoded anew from its resource on every getView call and drawn with
			// rounded corners.
			holder.gridimg.setImageBitmap(customIcon.getRoundedCornerBitmap(readBitMap(SearchResultActivity.this, (Integer) items.get(position).get("imgcode")), 20, 10, Color.DKGRAY, Color.GRAY));
			
			// Cell size follows screen width and the column count set in onCreate: e.g. 720px
			// gives 720/3.2 = 225 wide by 240 high; 1440px gives 1440/(4+0.2) = 342 wide by 360
			// high.
			if (size.x <= 1080) {
				holder.gridimg.setLayoutParams(new RelativeLayout.LayoutParams((int)(size.x/3.2), size.x/3));
				holder.gridframe.setLayoutParams(new RelativeLayout.LayoutParams((int)(size.x/3.2), size.x/3));
			} else {
				holder.gridimg.setLayoutParams(new RelativeLayout.LayoutParams((int)(size.x/(size.x /320+0.2)), size.x/(size.x /320)));
				holder.gridframe.setLayoutParams(new RelativeLayout.LayoutParams((int)(size.x/(size.x /320+0.2)), size.x/(size.x /320)));
			}
			
			if (lang.equals("chi")) {
				holder.gridtext.setText((String)items.get(position).get("name_chi"));
				// Chinese labels use 14sp and English labels 10sp.
				holder.gridtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			}
			
			if (lang.equals("eng")) {
				holder.gridtext.setText((String)items.get(position).get("name_eng"));
				holder.gridtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			}

            return convertView;
		}

	}
	
	/**
	 * Holds a cell's child views so recycled cells skip the findViewById lookups.
	 */
	static class ViewHolder {
		public ImageView gridimg;
		public LinearLayout gridframe;
		public TextView gridtext;
	}
	
	/**
	 * Back first closes an open drawer and restores the toolbar; only with the drawer closed does
	 * it leave the screen.
	 */
	public void onBackPressed() {
		if  (slidingdrawer.isOpened() == false) {
			this.finish();
		} else {
			slidingdrawer.animateToggle();
			btn_back.setVisibility(View.VISIBLE);
			btn_home.setVisibility(View.VISIBLE);
			btn_note.setVisibility(View.VISIBLE);
			btn_language.setVisibility(View.VISIBLE);
			et_search.setText(null);
		}
	}

	/**
	 * Decodes a raw resource into a bitmap using RGB_565, which stores 2 bytes per pixel and has
	 * no alpha channel.
	 */
	public static Bitmap readBitMap(Context context, int resId){
		  BitmapFactory.Options opt = new BitmapFactory.Options();
		  opt.inPreferredConfig = Bitmap.Config.RGB_565; 
		  opt.inPurgeable = true;
		  opt.inInputShareable = true;
		  
		  InputStream is = context.getResources().openRawResource(resId);
		  Bitmap bitmap = BitmapFactory.decodeStream(is,null,opt);
		  // The stream is closed after decoding, and the bitmap is returned whether or not close
		  // succeeds.
		  try {
			  is.close();
		  } catch (IOException e) {
			  // The picture is already decoded, so a failed close loses nothing.
		  }
		  return bitmap;
	}
}
