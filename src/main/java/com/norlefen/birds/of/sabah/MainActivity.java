/*
 * Serves as the start screen. It prepares note.db, then lets the user open a bird group banner,
 * search by name, open the saved notes or view a contact dialog. The lang field comes from the
 * intent or defaults to "eng", and is only passed on to the activities started here. The search
 * drawer hides the logo and note buttons while open and restores them with an empty box whenever
 * it closes. Back closes an open drawer first, and otherwise asks for confirmation before
 * finishing.
 */
package com.norlefen.birds.of.sabah;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.TextView;

public class MainActivity extends Activity {
	/**
	 * Read from the intent in onCreate; nothing in this class changes it.
	 */
	private String lang = "eng";
	private ImageView btn_search, btn_note, btn_logo;
	private EditText et_search;
	private SlidingDrawer slidingdrawer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The note table that BirdInfoActivity fills and BirdNoteActivity lists is made here.
		SQLiteDatabase note_db = openOrCreateDatabase("note.db", Context.MODE_PRIVATE, null);
		// IF NOT EXISTS lets this run on every start without failing once the table exists. The
		// handle is closed right away because this screen does not use it again.
		note_db.execSQL("CREATE TABLE IF NOT EXISTS note (date TEXT, time TEXT, bird_chi TEXT, bird_eng TEXT)");
		note_db.close();

		Bundle bundle_main = getIntent().getExtras();
		if (bundle_main != null) {
			lang = bundle_main.getString("lang");
		}

		btn_search = (ImageView) findViewById(R.id.btn_search);
		btn_note = (ImageView) findViewById(R.id.btn_note);
		btn_logo = (ImageView) findViewById(R.id.btn_logo);

		// Builds a new contact dialog on each tap and wires its buttons before showing it.
		btn_logo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dialog_erc = new Dialog(MainActivity.this);
				dialog_erc.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog_erc.setContentView(R.layout.dialog_erc);
				ImageView btn_closedialog = (ImageView) dialog_erc
						.findViewById(R.id.btn_closedialog);
				btn_closedialog.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog_erc.dismiss();
					}
				});
				ImageView btn_facebook = (ImageView) dialog_erc
						.findViewById(R.id.btn_facebook);
				btn_facebook.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent_fb = new Intent(Intent.ACTION_VIEW,
									Uri.parse("fb://page/123456789012345"));
							startActivity(intent_fb);
						} catch (Exception e) {
							startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("https://www.facebook.com/pages/Example-Nature-Centre/123456789012345")));
						}
					}
				});

				TextView content_phone = (TextView) dialog_erc
						.findViewById(R.id.content_phone);
				TextView content_email = (TextView) dialog_erc
						.findViewById(R.id.content_email);
				TextView content_website = (TextView) dialog_erc
						.findViewById(R.id.content_website);

				// The phone line becomes clickable only on devices with telephony, and ACTION_DIAL
				// only fills in the dialer without placing the call.
				boolean hasTelephony = getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_TELEPHONY);
				if (hasTelephony) {
					content_phone.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								Intent intent_phone = new Intent(
										Intent.ACTION_DIAL, Uri
												.parse("tel:"
														+ getString(R.string.ercdialog_phone)));
								startActivity(intent_phone);
							} catch (Exception e) {
							}
						}
					});
				}
				// SENDTO with a mailto address targets mail apps; if none is installed, the empty
				// catch leaves the tap with no effect.
				content_email.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent_email = new Intent(
									Intent.ACTION_SENDTO, Uri.fromParts(
											"mailto",
											getString(R.string.ercdialog_email),
											null));
							startActivity(intent_email);
						} catch (Exception e) {
						}
					}
				});
				content_website.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent_website = new Intent(
									Intent.ACTION_VIEW, Uri
											.parse(getString(R.string.ercdialog_website)));
							startActivity(intent_website);
						} catch (Exception e) {
						}
					}
				});

				dialog_erc.show();
			}
		});
		btn_note.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_birdnote = new Intent(MainActivity.this,
						BirdNoteActivity.class);
				Bundle bundle_birdnote = new Bundle();
				bundle_birdnote.putString("lang", lang);
				intent_birdnote.putExtras(bundle_birdnote);
				startActivity(intent_birdnote);
			}
		});
		slidingdrawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);
		et_search = (EditText) findViewById(R.id.et_search);
		// Uses the same two-tap drawer logic as the class menu, but hides only the logo and note
		// buttons.
		btn_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!slidingdrawer.isOpened()) {
					slidingdrawer.animateToggle();
					btn_logo.setVisibility(View.INVISIBLE);
					btn_note.setVisibility(View.INVISIBLE);
				} else {
					if ((et_search.getText().toString() == null)
							|| (et_search.getText().toString().equals(""))) {
						slidingdrawer.animateToggle();
						btn_logo.setVisibility(View.VISIBLE);
						btn_note.setVisibility(View.VISIBLE);
						et_search.setText(null);
					} else {
						Intent intent_search = new Intent(MainActivity.this,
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
		slidingdrawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				btn_logo.setVisibility(View.VISIBLE);
				btn_note.setVisibility(View.VISIBLE);
				et_search.setText(null);
			}
		});
		// Enter on key-down starts a search, or just clears an empty box; the event is consumed
		// either way.
		et_search.setOnKeyListener(new OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					if ((et_search.getText().toString() == null)
							|| (et_search.getText().toString().equals(""))) {
						et_search.setText(null);
					} else {
						Intent intent_search = new Intent(MainActivity.this,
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

		// Shared by all five banners. Each tap overwrites both keys before launching, so one
		// intent serves any banner.
		final Intent intent_classmenu = new Intent(MainActivity.this,
				ClassMenuActivity.class);
		final Bundle bundle_classmenu = new Bundle();

		ImageView banner_woodlandbirds = (ImageView) findViewById(R.id.banner_woodlandbirds);
		ImageView banner_shorebirds = (ImageView) findViewById(R.id.banner_shorebirds);
		ImageView banner_raptors = (ImageView) findViewById(R.id.banner_raptors);
		ImageView banner_allbirds = (ImageView) findViewById(R.id.banner_allbirds);
		ImageView banner_nothkbirds = (ImageView) findViewById(R.id.banner_nothkbirds);

		// The banner's tag holds the bird type passed on to the class menu
		OnClickListener bannerOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				bundle_classmenu.putString("lang", lang);
				// Every banner needs a tag set in its layout, since getTag returns null otherwise.
				// The tag text reaches getfamily in ClassMenuActivity.
				bundle_classmenu.putString("type", v.getTag().toString());
				intent_classmenu.putExtras(bundle_classmenu);
				startActivity(intent_classmenu);
			}
		};

		banner_woodlandbirds.setOnClickListener(bannerOnClickListener);
		banner_shorebirds.setOnClickListener(bannerOnClickListener);
		banner_raptors.setOnClickListener(bannerOnClickListener);
		banner_allbirds.setOnClickListener(bannerOnClickListener);
		banner_nothkbirds.setOnClickListener(bannerOnClickListener);
	}

	/**
	 * Back closes an open drawer. With the drawer shut, a dialog asks for confirmation: only the
	 * positive button finishes the activity, and the negative one just dismisses the dialog.
	 */
	public void onBackPressed() {
		if (slidingdrawer.isOpened()) {
			slidingdrawer.animateToggle();
			btn_logo.setVisibility(View.VISIBLE);
			btn_note.setVisibility(View.VISIBLE);
			et_search.setText(null);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					MainActivity.this);
			builder.setTitle(getString(R.string.mainmenu_exit));
			// A resource id of 0 means the dialog shows no icon.
			builder.setIcon(0);
			builder.setPositiveButton(
					getString(R.string.birdnote_deleteconfirm),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			builder.setNegativeButton(getString(R.string.birdnote_deletecancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}
}
