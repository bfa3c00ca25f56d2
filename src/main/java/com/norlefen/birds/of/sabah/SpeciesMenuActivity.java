/*
 * Shows a grid of bird species loaded from a database for the Chinese name and type passed in the
 * launching intent, labels each cell in Chinese or English, and opens a detail screen when a cell
 * is tapped. onCreate reads the extras, wires the toolbar buttons, the sliding search drawer and
 * the Enter key, then loads rows into the shared items list and attaches one of two grid adapters
 * that both read that list. The lang field is shared state: the language button swaps adapters and
 * flips it, and every intent started afterwards carries its current value. While the search drawer
 * is open the other toolbar buttons are hidden, and closing it restores them and clears the typed
 * text.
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

public class SpeciesMenuActivity extends Activity
{
	/**
	 * Only "chi" and "eng" are acted on; any other value leaves the language icon and search hint
	 * at their layout defaults and sets no grid adapter.
	 */
	private String lang = "eng";
	private ImageView btn_search,btn_back,btn_home,btn_note,btn_language;
	private SlidingDrawer slidingdrawer;
	private EditText et_search;
	/**
	 * One map per species row with keys name_chi, name_eng and imgcode, built in onCreate before
	 * either adapter is attached, in the same order as the species array so a grid position
	 * indexes both.
	 */
	private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	private String current_species_chi = "";
	private String current_species_eng = "";
	private String current_type = "";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gridmenu);
		Bundle bundle_speciesmenu = this.getIntent().getExtras(); 
		if( bundle_speciesmenu != null )
		{
			lang = bundle_speciesmenu.getString("lang");
			current_species_chi = bundle_speciesmenu.getString("name_chi");
			current_species_eng = bundle_speciesmenu.getString("name_eng");
			current_type = bundle_speciesmenu.getString("type");
		}
		btn_search = (ImageView)findViewById(R.id.btn_search);
		btn_back = (ImageView)findViewById(R.id.btn_back);
		btn_home = (ImageView)findViewById(R.id.btn_home);
		btn_note = (ImageView)findViewById(R.id.btn_note);
		btn_language = (ImageView)findViewById(R.id.btn_language);
		slidingdrawer = (SlidingDrawer)findViewById(R.id.slidingdrawer);
		et_search = (EditText)findViewById(R.id.et_search);
		// The button shows the icon of the language it switches to, so Chinese mode shows the
		// English button.
		if ( lang.equals("chi") ) {
			btn_language.setImageResource(R.drawable.btn_english);
			et_search.setHint(getString(R.string.searchbar_hint_chi));
		}
		if ( lang.equals("eng") ) {
			btn_language.setImageResource(R.drawable.btn_chinese);
			et_search.setHint(getString(R.string.searchbar_hint_eng));
		}
		//--------------------------------------------------
		//Back Button Clicked
		//--------------------------------------------------
		btn_back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		//--------------------------------------------------
		//Home Button Clicked
		//--------------------------------------------------
		btn_home.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent_main = new Intent( SpeciesMenuActivity.this,MainActivity.class ); 
				Bundle bundle_main = new Bundle();
				bundle_main.putString("lang", lang);
				intent_main.putExtras(bundle_main);
				intent_main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent_main);
				finish();
			}
		});
		//--------------------------------------------------
		//Note Button Clicked
		//--------------------------------------------------
		btn_note.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent_birdnote = new Intent( SpeciesMenuActivity.this,BirdNoteActivity.class );
				Bundle bundle_birdnote = new Bundle();
				bundle_birdnote.putString("lang", lang);
				intent_birdnote.putExtras(bundle_birdnote);
				startActivity(intent_birdnote);
			}
		});
		//--------------------------------------------------
		//Search Button Clicked
		//--------------------------------------------------
		btn_search.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Two-step search: the first press opens the drawer and hides the other buttons; a
				// press with the drawer open searches if text was typed, otherwise closes the
				// drawer and restores the buttons.
				if (!slidingdrawer.isOpened()) {
					slidingdrawer.animateToggle();
					btn_back.setVisibility(View.INVISIBLE);
					btn_home.setVisibility(View.INVISIBLE);
					btn_note.setVisibility(View.INVISIBLE);
					btn_language.setVisibility(View.INVISIBLE);
				} else {
					if (et_search.getText().toString() != null && !(et_search.getText().toString().equals(""))) {
						Intent intent_search = new Intent( SpeciesMenuActivity.this,SearchResultActivity.class );
						Bundle bundle_search = new Bundle();
						bundle_search.putString("lang", lang);
						bundle_search.putString("searchtarget", et_search.getText().toString());
						intent_search.putExtras(bundle_search);
						// Closing the drawer before leaving lets the close listener restore the
						// hidden buttons and clear the text, so the screen is back to normal on
						// return.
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
			}
		});
		//--------------------------------------------------
		//Slider On Closed
		//--------------------------------------------------
		slidingdrawer.setOnDrawerCloseListener(new OnDrawerCloseListener(){
			// Runs whenever the drawer finishes closing, whatever closed it, so no path leaves the
			// toolbar buttons hidden.
			public void onDrawerClosed() {
				btn_back.setVisibility(View.VISIBLE);
				btn_home.setVisibility(View.VISIBLE);
				btn_note.setVisibility(View.VISIBLE);
				btn_language.setVisibility(View.VISIBLE);
				et_search.setText(null);
			}
		});
		//--------------------------------------------------
		//Press Enter at Search Bar
		//--------------------------------------------------
		et_search.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down event triggers a search, so one Enter press starts one search;
				// returning true consumes the press.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						 && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					if (et_search.getText().toString() != null && !(et_search.getText().toString().equals(""))) {
						Intent intent_search = new Intent( SpeciesMenuActivity.this,SearchResultActivity.class );
						Bundle bundle_search = new Bundle();
						bundle_search.putString("lang", lang);
						bundle_search.putString("searchtarget", et_search.getText().toString());
						intent_search.putExtras(bundle_search);
						slidingdrawer.animateToggle();
						startActivity(intent_search);
					} else {
						// An empty Enter press clears the field and leaves the drawer open.
						et_search.setText(null);
					}
					return true;
				}
				return false;
			}
		});
		//--------------------------------------------------
		//Fetch Species List
		//--------------------------------------------------
		MyDatabaseAdapter myDbHelper = new MyDatabaseAdapter(this);
		// The database must be created and opened before querying; it is closed right after the
		// fetch because the rows stay in the species array. An IOException is rethrown as an
		// Error, which ends the activity.
		try {
			myDbHelper.createdatabase();
			myDbHelper.open();
			// Each row holds the Chinese name at index 0, the English name at 1 and a drawable
			// resource name at 2, as read below; final so the grid click listener can index it.
			final String[][] species = myDbHelper.getspecies(current_species_chi,current_type);
			myDbHelper.close();
			for (int i = 0;i<species.length;i++) {
			    Map<String, Object> item = new HashMap<String, Object>();
				// The Chinese label is cut before a bracket: " (" is checked first so the space
				// goes too, e.g. "ABC (x)" has "(" at 4 and becomes "ABC"; "ABC(x)" also becomes
				// "ABC". For the third marker one extra character before it is dropped, and names
				// with no marker are kept whole.
				if (species[i][0].contains(" (")) {
					item.put("name_chi", species[i][0].substring(0, species[i][0].indexOf("(")-1));	
				}
				else {
					if (species[i][0].contains("(")) {
						item.put("name_chi", species[i][0].substring(0, species[i][0].indexOf("(")));
					} else {
						if (species[i][0].contains("\u00ef\u00bc\u02c6")) {
							item.put("name_chi", species[i][0].substring(0, species[i][0].indexOf("\u00ef\u00bc\u02c6")-1));
						} else {
							item.put("name_chi", species[i][0]);
						}
					}
				}
				item.put("name_eng", species[i][1]);
				// getIdentifier returns 0 when no drawable has that name, in which case the cell
				// uses dummy_icon.
				if ( this.getResources().getIdentifier(species[i][2], "drawable", this.getPackageName()) != 0 ) {
					item.put("imgcode", this.getResources().getIdentifier(species[i][2], "drawable",this.getPackageName()));
				} else {
					item.put("imgcode", this.getResources().getIdentifier("dummy_icon", "drawable",this.getPackageName()));
				}
				items.add(item);
			}
			//--------------------------------------------------
			//Show Species List GridView
			//--------------------------------------------------
			final GridView gridView = (GridView)findViewById(R.id.gridView);
			final MyGridAdapter adapter_chi = new MyGridAdapter(this,"chi");
			final MyGridAdapter adapter_eng = new MyGridAdapter(this,"eng");
			Point size = new Point();
			Display display = this.getWindowManager().getDefaultDisplay();
			display.getSize(size);
			// Up to 1080 pixels wide the grid has three columns; wider screens get one column per
			// 320 pixels, e.g. 1440 gives 4 and 1600 gives 5. getView sizes cells by the same
			// rule.
			if (size.x <= 1080) {
				gridView.setNumColumns(3);	
			} else {
				gridView.setNumColumns(size.x/320);
			}
			if ( lang.equals("chi") ) {
				gridView.setAdapter(adapter_chi);
			}
			if ( lang.equals("eng") ) {
				gridView.setAdapter(adapter_eng);
			}
			// One intent and bundle serve every tap; each tap overwrites the same three keys
			// before starting the detail screen.
			final Intent intent_birdinfo = new Intent( this, BirdInfoActivity.class );
	        final Bundle bundle_birdinfo = new Bundle();
			gridView.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id)
				{
					bundle_birdinfo.putString("lang",lang);
					// position indexes species directly because items was built from it in the
					// same order.
					bundle_birdinfo.putString("name_chi", species[position][0]);
		            bundle_birdinfo.putString("name_eng", species[position][1]);
		            intent_birdinfo.putExtras(bundle_birdinfo);
		            startActivity(intent_birdinfo);
				}
			}); 
			//--------------------------------------------------
			//Language Button Clicked
			//--------------------------------------------------
			btn_language.setOnClickListener(new OnClickListener(){
				// Holds the first visible cell so that, after the adapter swap, setSelection
				// brings the grid back to the same place.
				private int scrollposition;
				@Override
				public void onClick(View v) {
					if ( lang.equals("chi") ) {
						btn_language.setImageResource(R.drawable.btn_chinese);
						et_search.setHint(getString(R.string.searchbar_hint_eng));
						scrollposition = gridView.getFirstVisiblePosition();
						gridView.setAdapter(adapter_eng);
						gridView.setSelection(scrollposition);
						lang = "eng";
					}
					else {
						// Nested inside the else so one press flips the language once; two
						// separate checks would switch to English and straight back.
						if ( lang.equals("eng") ) {
						btn_language.setImageResource(R.drawable.btn_english);
						et_search.setHint(getString(R.string.searchbar_hint_chi));
						scrollposition = gridView.getFirstVisiblePosition();
						gridView.setAdapter(adapter_chi);
						gridView.setSelection(scrollposition);
						lang = "chi";
						}
					}
				}
			});
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
	}
	//--------------------------------------------------
	//Phone Back Button Clicked
	//--------------------------------------------------
	@Override
	public void onBackPressed()
	{
		// With the drawer open, Back only closes it and restores the toolbar; otherwise the
		// activity finishes. The toolbar back button calls this too.
		if (slidingdrawer.isOpened()) {
			slidingdrawer.animateToggle();
			btn_back.setVisibility(View.VISIBLE);
			btn_home.setVisibility(View.VISIBLE);
			btn_note.setVisibility(View.VISIBLE);
			btn_language.setVisibility(View.VISIBLE);
			et_search.setText(null);
		} else {
			finish();
		}
	}
	//--------------------------------------------------
	//Adapter for the Species GridView
	//--------------------------------------------------
	public class MyGridAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater = null;
		private String lang;
		/**
		 * The language is fixed per adapter, independent of the activity's lang field, and only
		 * picks which name key labels each cell.
		 */
		public MyGridAdapter(Context c,String lang) {
			mInflater = LayoutInflater.from(c);
			this.lang = lang;
		}
		@Override
		public int getCount() {
			// The grid size always follows items, so the adapter must not be attached before items
			// is filled.
			return items.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
            // A fresh cell is inflated only when no recycled view is offered; its child views are
            // cached in a ViewHolder stored as the tag, so reused cells skip the lookups.
            if (convertView == null)
            {
            	holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.griditem, null);
                holder.gridimg = (ImageView)convertView.findViewById(R.id.gridimg);
                holder.gridframe = (LinearLayout)convertView.findViewById(R.id.gridframe);
                holder.gridtext = (TextView)convertView.findViewById(R.id.gridtext);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
                holder.gridimg.setImageResource(R.drawable.ic_launcher);
                holder.gridtext.setText("Hello");
            }
    		Display display = getWindowManager().getDefaultDisplay();
    		Point size = new Point();
    		display.getSize(size);
    	    int width = size.x;
            // The image is decoded from imgcode each time a cell is bound, through readBitMap and
            // then customIcon.getRoundedCornerBitmap.
            holder.gridimg.setImageBitmap(customIcon.getRoundedCornerBitmap(
            	    readBitMap(SpeciesMenuActivity.this,(Integer)items.get(position).get("imgcode")), 20, 10,Color.DKGRAY,Color.GRAY));
            // On widths up to 1080 a cell is width/3.2 wide and width/3 tall, e.g. 1080 gives 337
            // by 360. Wider screens use the integer column count width/320, so 1440 gives 4
            // columns and cells 1440/4.2 = 342 wide by 360 tall; dividing by slightly more than
            // the column count leaves room between cells.
            if (width <= 1080) {
    			holder.gridimg.setLayoutParams(new RelativeLayout.LayoutParams(((int) (width/3.2)),(width/3)));
                holder.gridframe.setLayoutParams(new RelativeLayout.LayoutParams(((int) (width/3.2)),(width/3)));	
            } else {
                holder.gridimg.setLayoutParams(new RelativeLayout.LayoutParams(((int) (width/((width/320)+0.2))),(width/(width/320))));
                holder.gridframe.setLayoutParams(new RelativeLayout.LayoutParams(((int) (width/((width/320)+0.2))),(width/(width/320))));
            }             
            if (lang.equals("chi")) {
            	String holder_string = (String) items.get(position).get("name_chi");
            	holder.gridtext.setText(holder_string);
            	// Chinese labels of six or more characters use 10sp and shorter ones 14sp; English
            	// labels always use 10sp.
            	if ( holder_string.length() >= 6) {
        			holder.gridtext.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);	
        		} else {
        			holder.gridtext.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        		}
            }
            if (lang.equals("eng")) {
        		holder.gridtext.setText((String) items.get(position).get("name_eng"));
        		holder.gridtext.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
            }
            return convertView;
		}
	}
	/**
	 * Caches the three child views of a grid cell so recycled cells need no findViewById calls.
	 */
	static class ViewHolder {
        public ImageView gridimg;
        public LinearLayout gridframe;
        public TextView gridtext;
    }
    //--------------------------------------------------
	//Decode Bitmap as RGB_565 to Reduce RAM Usage
	//-------------------------------------------------- 
    public static Bitmap readBitMap(Context context, int resId){
		  BitmapFactory.Options opt = new BitmapFactory.Options();
		  opt.inPreferredConfig = Bitmap.Config.RGB_565;
		  opt.inPurgeable = true;
		  opt.inInputShareable = true;
		  InputStream is = context.getResources().openRawResource(resId);
		  Bitmap bitmap = BitmapFactory.decodeStream(is,null,opt);
		  try {
			  is.close();
		  } catch (IOException e) {
			  // The picture is already decoded, so a failed close loses nothing.
		  }
		  return bitmap;
	}
}
