/*
 * Lists the bird notes stored in the table note of the private database note.db, and lets the user
 * delete one note, clear them all, share them as plain text, or search from a sliding drawer that
 * opens SearchResultActivity. Everything is wired in onCreate, and the one database handle stays
 * open until onDestroy. The visibility of empty_text marks whether any notes were loaded, and the
 * clear and share handlers read it. After a delete, the activity starts a fresh copy of itself and
 * finishes, so the list is read again from the table. While the drawer is open, the four other
 * toolbar buttons are hidden.
 */
package com.norlefen.birds.of.sabah;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BirdNoteActivity extends Activity {

	private ImageView btn_back, btn_home, btn_search, btn_clearnote, btn_sharenote;
	private SlidingDrawer slidingdrawer;
	private EditText et_search;
	private TextView empty_text;
	/**
	 * Defaults to "eng" and is replaced by the "lang" extra when the intent has extras. It is then
	 * passed on to MainActivity, SearchResultActivity and every restarted copy of this activity.
	 */
	private String lang = "eng";
	private SQLiteDatabase db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_birdnote);

		Bundle bundle_birdnote = this.getIntent().getExtras();
		if (bundle_birdnote != null) {
			lang = bundle_birdnote.getString("lang");
		}

		// toolbar buttons and the empty-list hint
		btn_search = (ImageView) this.findViewById(R.id.btn_search);
		btn_back = (ImageView) this.findViewById(R.id.btn_back);
		btn_home = (ImageView) this.findViewById(R.id.btn_home);
		btn_sharenote = (ImageView) this.findViewById(R.id.btn_sharenote);
		btn_clearnote = (ImageView) this.findViewById(R.id.btn_clearnote);
		empty_text = (TextView) this.findViewById(R.id.empty_text);
		empty_text.setText(getString(R.string.birdnote_norecord));

		// back button
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btn_home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent_main = new Intent(BirdNoteActivity.this, MainActivity.class);
				Bundle bundle_main = new Bundle();
				bundle_main.putString("lang", lang);
				intent_main.putExtras(bundle_main);
				// With CLEAR_TOP, the activities above an existing MainActivity in the task are
				// removed. finish() then drops this screen as well.
				intent_main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent_main);

				finish();
			}
		});

		// Search Panel
		slidingdrawer = (SlidingDrawer) this.findViewById(R.id.slidingdrawer);
		et_search = (EditText) findViewById(R.id.et_search);

		// search button
		btn_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The first tap opens the drawer and hides the four other buttons. A second tap
				// either runs the search or closes the drawer, depending on the text in et_search.
				if (!slidingdrawer.isOpened()) {
					slidingdrawer.animateToggle();
					btn_back.setVisibility(View.INVISIBLE);
					btn_home.setVisibility(View.INVISIBLE);
					btn_sharenote.setVisibility(View.INVISIBLE);
					btn_clearnote.setVisibility(View.INVISIBLE);
				} else {

					if (et_search.getText().toString() != null && !et_search.getText().toString().equals("")) {
						Intent intent_search = new Intent(BirdNoteActivity.this, SearchResultActivity.class);
						Bundle bundle_search = new Bundle();
						bundle_search.putString("lang", lang);
						bundle_search.putString("searchtarget", et_search.getText().toString());
						intent_search.putExtras(bundle_search);

						// The query has already been copied into the bundle, so closing the drawer
						// is safe even though the close listener clears the field. The user then
						// comes back to a closed drawer and a full toolbar.
						slidingdrawer.animateToggle();
						startActivity(intent_search);
					} else {
						// An empty query just closes the drawer. The button state set here matches
						// what onDrawerClosed sets again when the animation ends.
						slidingdrawer.animateToggle();
						btn_back.setVisibility(View.VISIBLE);
						btn_home.setVisibility(View.VISIBLE);
						btn_sharenote.setVisibility(View.VISIBLE);
						btn_clearnote.setVisibility(View.VISIBLE);
						et_search.setText(null);
					}
				}
			}
		});

		// close listener
		slidingdrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				// Runs however the drawer closes, including the toggles after a search. This keeps
				// the toolbar and the empty query in step with the drawer state.
				btn_back.setVisibility(View.VISIBLE);
				btn_home.setVisibility(View.VISIBLE);
				btn_sharenote.setVisibility(View.VISIBLE);
				btn_clearnote.setVisibility(View.VISIBLE);
				et_search.setText(null);
			}
		});

		// listen which button user press on the keyboard
		et_search.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean consumed = false;

				// Only the ENTER key-down is handled. The key-up and all other keys return false,
				// so the EditText processes them as usual.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					// start SearchResultActivity
					if (et_search.getText().toString() != null && !et_search.getText().toString().equals("")) {
						Intent intent_search = new Intent(BirdNoteActivity.this, SearchResultActivity.class);
						Bundle bundle_search = new Bundle();
						bundle_search.putString("lang", lang);
						bundle_search.putString("searchtarget", et_search.getText().toString());
						intent_search.putExtras(bundle_search);

						slidingdrawer.animateToggle();
						startActivity(intent_search);
					} else {
						et_search.setText(null);
					}

					// Returning true, even for an empty query, stops the EditText from handling
					// the Enter press itself.
					consumed = true;
				}

				return consumed;
			}
		});

		// One handle for the whole activity; the row-delete and clear-all dialogs and the share
		// button reuse it after onCreate returns, so it is closed in onDestroy, not here.
		db = openOrCreateDatabase("note.db", Context.MODE_PRIVATE, null);
		String sql = "SELECT * FROM note";
		Cursor cursor = db.rawQuery(sql, null);
		// Each row keeps date, time, bird_chi and bird_eng at indexes 0 to 3. The delete handler
		// depends on this order, because it binds a whole row straight into its four ?
		// placeholders.
		String[][] content = new String[cursor.getCount()][4];

		int rows_num = cursor.getCount();
		int i;

		if (rows_num != 0) {
			// A new cursor sits before the first row, so it must be moved before the first
			// getString. Each loop pass then advances it by one row.
			cursor.moveToFirst();

			for (i = 0; i < rows_num; i++) {
				content[i][0] = cursor.getString(cursor.getColumnIndex("date"));
				content[i][1] = cursor.getString(cursor.getColumnIndex("time"));
				content[i][2] = cursor.getString(cursor.getColumnIndex("bird_chi"));
				content[i][3] = cursor.getString(cursor.getColumnIndex("bird_eng"));
				cursor.moveToNext();
			}
		}
		cursor.close();

		// The list only changes when the activity restarts, so this visibility stays a reliable
		// "has notes" flag for the clear and share buttons.
		if (content.length == 0) {
			empty_text.setVisibility(View.VISIBLE);
		} else {
			empty_text.setVisibility(View.GONE);
		}

		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

		for (i = 0; i < content.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			// The four fields are joined with tabs into one string under the key "content".
			// SimpleAdapter puts that string into note_content in each listitem row.
			item.put("content", content[i][0] + "\t" + content[i][1] + "\t" + content[i][2] + "\t" + content[i][3]);

			items.add(item);
		}

		SimpleAdapter simpleAdapter = new SimpleAdapter(this, items, R.layout.listitem, new String[] { "content" },
				new int[] { R.id.note_content });

		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(simpleAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

				AlertDialog.Builder builder = new AlertDialog.Builder(BirdNoteActivity.this);
				builder.setTitle(getString(R.string.birdnote_deleteonetitle));
				builder.setIcon(0);
				builder.setPositiveButton(getString(R.string.birdnote_deleteconfirm), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletes one row holding the tapped note's date, time and names, whatever its
						// ROWID, since earlier deletes and VACUUM may have moved it since the list
						// was read.
						String sql_deleterow = "DELETE FROM note WHERE ROWID = (SELECT ROWID FROM note WHERE date = ? AND time = ? AND bird_chi = ? AND bird_eng = ? LIMIT 1);";
						// content[position] is a four-element String array, which matches the four
						// bind arguments in order.
						db.execSQL(sql_deleterow, content[position]);
						
						// Runs after every delete; a plain VACUUM may renumber ROWIDs in a table
						// without an INTEGER PRIMARY KEY.
						String sql_vacuum = "VACUUM;";
						db.execSQL(sql_vacuum);

						// The adapter is not edited in place. Instead, this activity is relaunched
						// with the same lang and the current one finishes, so the new onCreate
						// reads the updated table.
						Intent intent_birdnote = new Intent(BirdNoteActivity.this, BirdNoteActivity.class);
						Bundle bundle_birdnote = new Bundle();
						bundle_birdnote.putString("lang", lang);
						intent_birdnote.putExtras(bundle_birdnote);
						startActivity(intent_birdnote);

						finish();
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(getString(R.string.birdnote_deletecancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});

		btn_clearnote.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// GONE means the table had at least one row when this screen was built. Otherwise
				// a toast is shown and no dialog opens.
				if (empty_text.getVisibility() == View.GONE) {

					AlertDialog.Builder builder = new AlertDialog.Builder(BirdNoteActivity.this);
					builder.setIcon(0);
					builder.setTitle(getString(R.string.birdnote_deletealltitle));
					builder.setPositiveButton(getString(R.string.birdnote_deleteconfirm), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Removes every row but keeps the table, so the next onCreate query
							// gets zero rows and shows the empty text.
							db.execSQL("DELETE FROM note");
							
							String sql_vacuum = "VACUUM;";
							db.execSQL(sql_vacuum);

							Intent intent_birdnote = new Intent(BirdNoteActivity.this, BirdNoteActivity.class);
							Bundle bundle_birdnote = new Bundle();
							bundle_birdnote.putString("lang", lang);
							intent_birdnote.putExtras(bundle_birdnote);
							startActivity(intent_birdnote);

							finish();
							dialog.dismiss();
						}
					});
					builder.setNegativeButton(getString(R.string.birdnote_deletecancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				} else {
					Toast.makeText(BirdNoteActivity.this, getString(R.string.birdnote_norecord), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		btn_sharenote.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (empty_text.getVisibility() == View.GONE) {
					// The notes are read again from the database here rather than taken from the
					// list strings, so the shared text uses spaces instead of tabs.
					String sql = "SELECT * FROM note";
					Cursor cursor = db.rawQuery(sql, null);
					String content = "";
					int rows_num = cursor.getCount();
					int i;
					
					if (rows_num != 0) {
						cursor.moveToFirst();

						for (i = 0; i < rows_num; i++) {
							// Each row adds one line of the form "date time bird_chi bird_eng"
							// ending in a newline. For example, three notes give three lines.
							content = content + 
									cursor.getString(cursor.getColumnIndex("date")) + " " +
									cursor.getString(cursor.getColumnIndex("time")) + " " +
									cursor.getString(cursor.getColumnIndex("bird_chi")) + " " +
									cursor.getString(cursor.getColumnIndex("bird_eng")) + "\n";
							cursor.moveToNext();
						}
					}
					cursor.close();
					
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					// The title extra is a fixed English string. The chooser's heading comes from
					// a string resource.
					sendIntent.putExtra(Intent.EXTRA_TITLE, "My Bird Record");
					sendIntent.putExtra(Intent.EXTRA_TEXT, content);
					sendIntent.setType("text/plain");
					startActivity(Intent.createChooser(sendIntent, getString(R.string.birdnote_sharetitle)));
				} else {
					Toast.makeText(BirdNoteActivity.this, getString(R.string.birdnote_norecord), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Closes the handle opened in onCreate. A restarted copy of this activity opens its own
		// handle, so the old instance closing its handle does not affect the new one.
		db.close();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// btn_back also lands here. With the drawer open, back only closes the drawer and restores
		// the toolbar; otherwise the activity finishes.
		if (slidingdrawer.isOpened()) {
			slidingdrawer.animateToggle();
			btn_back.setVisibility(View.VISIBLE);
			btn_home.setVisibility(View.VISIBLE);
			btn_sharenote.setVisibility(View.VISIBLE);
			btn_clearnote.setVisibility(View.VISIBLE);
			et_search.setText(null);
		} else {
			finish();
		}
	}
}
