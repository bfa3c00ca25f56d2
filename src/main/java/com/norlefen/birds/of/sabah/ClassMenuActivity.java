/*
 * Shows a grid of bird families for the type given in the launching intent. onCreate reads the
 * families from MyDatabaseAdapter once into the items list, and both MyGridAdapter instances
 * render that list, one in Chinese and one in English. The lang field is set from the intent and
 * flipped by the language button. It picks the adapter, the search hint and the language passed to
 * each activity started here. A sliding drawer holds the search box: opening it hides the four
 * toolbar buttons, and each way of closing it shows them again and clears the text. Tapping a cell
 * starts SpeciesMenuActivity with that row's names and the same type.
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

public class ClassMenuActivity extends Activity {
	/**
	 * Only "chi" and "eng" are acted on by the language branches below.
	 */
	private String lang = "eng";
	private SlidingDrawer slidingdrawer;
	private ImageView btn_search, btn_back, btn_home, btn_note, btn_language;
	private EditText et_search;
	/**
	 * Holds one map per family row, with keys name_chi, name_eng and imgcode. It is filled once in
	 * onCreate and read by both grid adapters, so its order matches the family array that the
	 * click handler indexes.
	 */
	private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	/**
	 * Passed to getfamily to select the rows, and forwarded unchanged to SpeciesMenuActivity.
	 */
	private String current_type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gridmenu);

		Bundle bundle_classmenu = getIntent().getExtras();
		if (bundle_classmenu != null) {
			lang = bundle_classmenu.getString("lang");
			current_type = bundle_classmenu.getString("type");
		}

		btn_search = (ImageView) findViewById(R.id.btn_search);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_home = (ImageView) findViewById(R.id.btn_home);
		btn_note = (ImageView) findViewById(R.id.btn_note);
		btn_language = (ImageView) findViewById(R.id.btn_language);
		slidingdrawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);
		et_search = (EditText) findViewById(R.id.et_search);

		// The language button shows the other language's icon, so in Chinese mode it offers
		// English.
		if (lang.equals("chi")) {
			btn_language.setImageResource(R.drawable.btn_english);
			et_search.setHint(getString(R.string.searchbar_hint_chi));
		}
		if (lang.equals("eng")) {
			btn_language.setImageResource(R.drawable.btn_chinese);
			et_search.setHint(getString(R.string.searchbar_hint_eng));
		}

		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		btn_home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_main = new Intent(ClassMenuActivity.this,
						MainActivity.class);
				Bundle bundle_main = new Bundle();
				bundle_main.putString("lang", lang);
				intent_main.putExtras(bundle_main);
				intent_main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent_main);
				ClassMenuActivity.this.finish();
			}
		});
		btn_note.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_birdnote = new Intent(ClassMenuActivity.this,
						BirdNoteActivity.class);
				Bundle bundle_birdnote = new Bundle();
				bundle_birdnote.putString("lang", lang);
				intent_birdnote.putExtras(bundle_birdnote);
				startActivity(intent_birdnote);
			}
		});
		// The first tap opens the drawer and hides the toolbar. A second tap closes the drawer if
		// the box is empty; otherwise it starts a search with the typed text and closes the drawer
		// behind it.
		btn_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!slidingdrawer.isOpened()) {
					slidingdrawer.animateToggle();
					btn_back.setVisibility(View.INVISIBLE);
					btn_home.setVisibility(View.INVISIBLE);
					btn_note.setVisibility(View.INVISIBLE);
					btn_language.setVisibility(View.INVISIBLE);
				} else {
					if ((et_search.getText().toString() == null)
							|| (et_search.getText().toString().equals(""))) {
						slidingdrawer.animateToggle();
						btn_back.setVisibility(View.VISIBLE);
						btn_home.setVisibility(View.VISIBLE);
						btn_note.setVisibility(View.VISIBLE);
						btn_language.setVisibility(View.VISIBLE);
						et_search.setText(null);
					} else {
						Intent intent_search = new Intent(
								ClassMenuActivity.this,
								SearchResultActivity.class);
						Bundle bundle_search = new Bundle();
						bundle_search.putString("lang", lang);
						bundle_search.putString("searchtarget", et_search
								.getText().toString());
						intent_search.putExtras(bundle_search);
						slidingdrawer.animateToggle();
						startActivity(intent_search);
					}
				}
			}
		});
		// Runs however the drawer closes, including the toggle before a search, so the toolbar
		// comes back and the box is emptied.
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
		// Enter on key-down runs the same search as the button. Returning true consumes the key so
		// the field's own handling is skipped, while other keys pass through.
		et_search.setOnKeyListener(new OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					if ((et_search.getText().toString() == null)
							|| (et_search.getText().toString().equals(""))) {
						et_search.setText(null);
					} else {
						Intent intent_search = new Intent(
								ClassMenuActivity.this,
								SearchResultActivity.class);
						Bundle bundle_search = new Bundle();
						bundle_search.putString("lang", lang);
						bundle_search.putString("searchtarget", et_search
								.getText().toString());
						intent_search.putExtras(bundle_search);
						slidingdrawer.animateToggle();
						startActivity(intent_search);
					}
					return true;
				} else {
					return false;
				}
			}
		});

		MyDatabaseAdapter myDbHelper = new MyDatabaseAdapter(ClassMenuActivity.this);
		try {
			// createdatabase must run before open. The adapter is closed as soon as the rows are
			// copied, since later code only reads the family array and items.
			myDbHelper.createdatabase();
			myDbHelper.open();
			final String[][] family = myDbHelper.getfamily(current_type);
			myDbHelper.close();

			// Column 0 holds the Chinese name, 1 the English name and 2 a drawable name.
			// getIdentifier returns 0 when no such drawable exists, in which case dummy_icon is
			// used instead.
			for (int i = 0; i < family.length; i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("name_chi", family[i][0]);
				item.put("name_eng", family[i][1]);
				if (getResources().getIdentifier(family[i][2], "drawable",
						getPackageName()) != 0) {
					item.put("imgcode", getResources().getIdentifier(
							family[i][2], "drawable", getPackageName()));
				} else {
					item.put("imgcode", getResources().getIdentifier(
							"dummy_icon", "drawable", getPackageName()));
				}
				items.add(item);
			}
			final GridView gridView = (GridView) findViewById(R.id.gridView);

			final MyGridAdapter adapter_chi = new MyGridAdapter(ClassMenuActivity.this,
					"chi");
			final MyGridAdapter adapter_eng = new MyGridAdapter(ClassMenuActivity.this,
					"eng");
			// Columns follow the screen width in pixels: up to 1080 wide there are three. Wider
			// screens get width/320 by integer division, so 1440 gives 4 and 2000 gives 6.
			Point size = new Point();
			getWindowManager().getDefaultDisplay().getSize(size);
			
			if(size.x <= 1080) {
				gridView.setNumColumns(3);
			}
			else {
				gridView.setNumColumns(size.x / 320);
			}

			if (lang.equals("chi")) {
				gridView.setAdapter(adapter_chi);
			}
			if (lang.equals("eng")) {
				gridView.setAdapter(adapter_eng);
			}

			// The intent and bundle are created once and refilled on each tap. All four keys are
			// overwritten each time, so values from an earlier tap never carry over.
			final Intent intent_speciesmenu = new Intent(ClassMenuActivity.this,
					SpeciesMenuActivity.class);
			final Bundle bundle_speciesmenu = new Bundle();
			gridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					bundle_speciesmenu.putString("lang", lang);
					// position indexes family directly. This works because items was built from
					// family in the same order and both adapters report items.size().
					bundle_speciesmenu.putString("name_chi", family[position][0]);
					bundle_speciesmenu.putString("name_eng", family[position][1]);
					bundle_speciesmenu.putString("type", current_type);
					intent_speciesmenu.putExtras(bundle_speciesmenu);
					startActivity(intent_speciesmenu);
				}
			});

			// Set inside the try because it needs the two adapters and the grid. It swaps the
			// adapter, hint and icon, and keeps the first visible cell so the grid stays at the
			// same place. It then flips lang for later launches.
			btn_language.setOnClickListener(new OnClickListener() {
				private int scrollposition;

				@Override
				public void onClick(View v) {
					if (lang.equals("chi")) {
						btn_language.setImageResource(R.drawable.btn_chinese);
						et_search.setHint(getString(R.string.searchbar_hint_eng));
						scrollposition = gridView.getFirstVisiblePosition();
						gridView.setAdapter(adapter_eng);
						gridView.invalidate();
						gridView.setSelection(scrollposition);
						lang = "eng";
					} else if (lang.equals("eng")) {
						btn_language.setImageResource(R.drawable.btn_english);
						et_search.setHint(getString(R.string.searchbar_hint_chi));
						scrollposition = gridView.getFirstVisiblePosition();
						gridView.setAdapter(adapter_chi);
						gridView.invalidate();
						gridView.setSelection(scrollposition);
						lang = "chi";
					}
				}
			});
		} catch (IOException ioe) {
			// A failed database setup stops here with an Error instead of leaving an empty grid.
			throw new Error("Unable to create database");
		}
	}

	/**
	 * Back first closes an open drawer and restores the toolbar. It finishes the activity only
	 * when the drawer is already shut.
	 */
	public void onBackPressed() {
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

	/**
	 * Decodes a raw drawable into an RGB_565 bitmap, which uses two bytes per pixel instead of
	 * four and keeps no alpha. The purgeable and shareable flags are deprecated hints the platform
	 * may ignore.
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (IOException e) {
			// The picture is already decoded, so a failed close loses nothing.
		}
		return bitmap;
	}

	/**
	 * Caches the three child views of one grid cell, so a recycled cell skips the findViewById
	 * lookups.
	 */
	static class ViewHolder {
		public ImageView gridimg;
		public LinearLayout gridframe;
		public TextView gridtext;
	}

	/**
	 * Each instance is fixed to one language and reads the shared items list. Switching language
	 * swaps instances rather than changing this field.
	 */
	public class MyGridAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;
		private String lang;

		public MyGridAdapter(Context context, String lang) {
			mInflater = LayoutInflater.from(context);
			this.lang = lang;
		}

		@Override
		public int getCount() {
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

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A null convertView means a fresh cell, which is inflated and given the holder as its
			// tag. A recycled cell reuses the holder from its tag.
			ViewHolder viewholder;
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.griditem, null);
				viewholder.gridimg = (ImageView) convertView
						.findViewById(R.id.gridimg);
				viewholder.gridframe = (LinearLayout) convertView
						.findViewById(R.id.gridframe);
				viewholder.gridtext = (TextView) convertView
						.findViewById(R.id.gridtext);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
				viewholder.gridimg.setImageResource(R.drawable.ic_launcher);
				viewholder.gridtext.setText("Hello");
			}

			// The screen width sets the cell size, using the same 1080 split as the column count
			// in onCreate.
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);

			// Each call decodes the bitmap again and rounds its corners through customIcon. The
			// Integer cast holds because both branches in onCreate store a getIdentifier result
			// under imgcode.
			viewholder.gridimg
					.setImageBitmap(customIcon.getRoundedCornerBitmap(
							readBitMap(
									ClassMenuActivity.this,
									(Integer) items.get(position).get("imgcode")),
							10, 5, Color.DKGRAY, Color.GRAY));
			// At 720 wide the cell is 720/3.2 = 225 by 720/3 = 240 pixels. At 1440 wide there are
			// 1440/320 = 4 columns, so the cell is 1440/4.2 = 342 wide by 1440/4 = 360 high,
			// slightly narrower than its column.
			if(size.x <= 1080) {
				viewholder.gridimg.setLayoutParams(new RelativeLayout.LayoutParams(
						(int) (size.x / 3.2), size.x / 3));
				viewholder.gridframe.setLayoutParams(new RelativeLayout.LayoutParams(
						(int) (size.x / 3.2), size.x / 3));				
			}
			else {
				viewholder.gridimg.setLayoutParams(new RelativeLayout.LayoutParams(
						(int) (size.x / (size.x / 320 + 0.2)), size.x / (size.x / 320)));
				viewholder.gridframe.setLayoutParams(new RelativeLayout.LayoutParams(
						(int) (size.x / (size.x / 320 + 0.2)), size.x / (size.x / 320)));
			}

			// Chinese names use 14sp text and English names 10sp.
			if (lang.equals("chi")) {
				viewholder.gridtext
						.setText((String) items.get(position).get("name_chi"));
				viewholder.gridtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			}
			if (lang.equals("eng")) {
				viewholder.gridtext
						.setText((String) items.get(position).get("name_eng"));
				viewholder.gridtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			}
			return convertView;
		}
	}
}
