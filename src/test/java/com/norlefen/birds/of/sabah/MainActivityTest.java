/*
 * One Robolectric test walks the start screen. Each banner starts the family menu with its type,
 * and the logo opens a dialog whose email field starts a mailto intent. The search button opens
 * and closes the drawer, or starts a search once the field has text. Back asks in a dialog before
 * the screen finishes.
 */
package com.norlefen.birds.of.sabah;

import static com.norlefen.birds.of.sabah.BrowseScreensTest.settle;
import static com.norlefen.birds.of.sabah.BrowseScreensTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SlidingDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startScreenOpensClassMenusContactSearchAndAsksBeforeLeaving() {
		// Built without extras, so the screens it starts get the default language, "eng".
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);

		int[] banners = { R.id.banner_woodlandbirds, R.id.banner_shorebirds, R.id.banner_raptors,
				R.id.banner_allbirds, R.id.banner_nothkbirds };
		String[] types = { "Woodland Birds", "Shorebirds", "Raptors", "All Birds", "Not HK Birds" };
		// Banners and types are paired by index.
		for (int i = 0; i < banners.length; i++) {
			activity.findViewById(banners[i]).performClick();
			Intent classmenu = started(activity, ClassMenuActivity.class);
			assertEquals("eng", classmenu.getStringExtra("lang"));
			assertEquals(types[i], classmenu.getStringExtra("type"));
		}

		activity.findViewById(R.id.btn_logo).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.content_email).performClick();
		Intent email = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		assertEquals("mailto", email.getData().getScheme());
		// The mail address must equal the ercdialog_email string resource.
		assertEquals(activity.getString(R.string.ercdialog_email), email.getData().getSchemeSpecificPart());
		dialog.dismiss();

		SlidingDrawer drawer = activity.findViewById(R.id.slidingdrawer);
		activity.findViewById(R.id.btn_search).performClick();
		settle();
		assertTrue(drawer.isOpened());
		activity.findViewById(R.id.btn_search).performClick();
		settle();
		assertFalse(drawer.isOpened());
		// Closing the drawer with an empty field starts nothing.
		assertNull(shadow.getNextStartedActivity());
		activity.findViewById(R.id.btn_search).performClick();
		settle();
		((EditText) activity.findViewById(R.id.et_search)).setText("hornbill");
		// With the drawer open and text in the field, the same button starts the search instead of
		// closing the drawer.
		activity.findViewById(R.id.btn_search).performClick();
		Intent search = started(activity, SearchResultActivity.class);
		assertEquals("hornbill", search.getStringExtra("searchtarget"));
		settle();

		activity.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		// Only the positive answer finishes the screen, after the looper runs the click's posted
		// work.
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
