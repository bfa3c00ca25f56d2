/*
 * Robolectric tests of the browse screens: family menu, species menu, bird record and search
 * results. The shared helpers start, started and settle are also used by the other test classes.
 * Each screen is started with string extras for language, names and type. Its language button
 * rewrites the visible texts in place. An item click starts the next screen with the current
 * language and both names of the chosen entry.
 */
package com.norlefen.birds.of.sabah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BrowseScreensTest {

	/**
	 * Extras come as alternating keys and values and must have even length. For example, ("lang",
	 * "eng") puts one extra, lang=eng. setup() takes the activity through creation to a resumed,
	 * visible state.
	 */
	static <T extends Activity> T start(Class<T> screen, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static Intent started(Activity activity, Class<?> screen) {
		// Pops the next recorded start, so each call checks the following one. A call when nothing
		// was started fails the test.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Lets the search drawer's slide run to its end. */
	static void settle() {
		// Advances the main looper one second of simulated time, enough for the drawer to finish
		// opening or closing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static List<String> cells(GridView grid) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Cells are built through the adapter, as the grid would build them, and their
			// gridtext labels are read.
			View cell = adapter.getView(i, null, grid);
			texts.add(((TextView) cell.findViewById(R.id.gridtext)).getText().toString());
		}
		return texts;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void classMenuListsTheFamiliesOfItsTypeAndOpensOne() {
		ClassMenuActivity activity = start(ClassMenuActivity.class, "lang", "eng", "type", "Woodland Birds");
		GridView grid = activity.findViewById(R.id.gridView);
		assertEquals(Arrays.asList("Hornbills", "Pittas", "Sunbirds"), cells(grid));

		activity.findViewById(R.id.btn_language).performClick();
		// The language button refreshes the same grid, so its cells are read again rather than
		// looked up anew.
		assertEquals(Arrays.asList("犀鳥科", "八色鶇科", "花蜜鳥科"), cells(grid));
		// Position 1 is the pitta family; the intent carries the language after the toggle, both
		// names and the unchanged type.
		grid.performItemClick(null, 1, 0);
		Intent species = started(activity, SpeciesMenuActivity.class);
		assertEquals("chi", species.getStringExtra("lang"));
		assertEquals("八色鶇科", species.getStringExtra("name_chi"));
		assertEquals("Pittas", species.getStringExtra("name_eng"));
		assertEquals("Woodland Birds", species.getStringExtra("type"));
	}

	@Test
	public void speciesMenuListsTheSpeciesCutsTheChineseNoteAndOpensOne() {
		SpeciesMenuActivity activity = start(SpeciesMenuActivity.class, "lang", "chi", "name_chi", "花蜜鳥科",
				"name_eng", "Sunbirds", "type", "Woodland Birds");
		GridView grid = activity.findViewById(R.id.gridView);
		// The grid shows the Chinese name only up to its parenthesised part, while the intent
		// below still carries the full name.
		assertEquals(Arrays.asList("黃腰太陽鳥", "黃腹花蜜鳥"), cells(grid));
		grid.performItemClick(null, 1, 0);
		Intent record = started(activity, BirdInfoActivity.class);
		assertEquals("chi", record.getStringExtra("lang"));
		assertEquals("黃腹花蜜鳥 (橄欖背太陽鳥)", record.getStringExtra("name_chi"));
		assertEquals("Olive-backed Sunbird", record.getStringExtra("name_eng"));

		activity.findViewById(R.id.btn_language).performClick();
		assertEquals(Arrays.asList("Crimson Sunbird", "Olive-backed Sunbird"), cells(grid));
		SlidingDrawer drawer = activity.findViewById(R.id.slidingdrawer);
		activity.findViewById(R.id.btn_search).performClick();
		settle();
		// Back with the drawer open only closes the drawer; the screen stays open.
		assertTrue(drawer.isOpened());
		activity.onBackPressed();
		settle();
		assertFalse(drawer.isOpened());
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.btn_home).performClick();
		Intent home = started(activity, MainActivity.class);
		assertEquals("eng", home.getStringExtra("lang"));
		// Home starts MainActivity with CLEAR_TOP, passes on the current language and finishes
		// this screen.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void birdRecordShowsTheBirdInEitherLanguage() {
		BirdInfoActivity activity = start(BirdInfoActivity.class, "lang", "eng", "name_chi", "馬來犀鳥",
				"name_eng", "Rhinoceros Hornbill");
		assertEquals("Rhinoceros Hornbill", text(activity, R.id.name));
		assertEquals("Buceros rhinoceros", text(activity, R.id.content_sciname));
		assertEquals("Hornbills", text(activity, R.id.content_family));
		assertEquals("Resident", text(activity, R.id.content_status));
		assertEquals("91-122 cm", text(activity, R.id.content_bodylength));
		assertTrue(text(activity, R.id.content_bodyfeatures).startsWith("Mostly black"));
		assertTrue(text(activity, R.id.content_description).startsWith("One of the largest"));
		assertEquals("Family", text(activity, R.id.family));
		ImageView img1 = activity.findViewById(R.id.img1);
		// The first picture view is filled from the dummy_icon drawable.
		assertEquals(R.drawable.dummy_icon, shadowOf(img1.getDrawable()).getCreatedFromResId());
		// This bird has a second picture, so its view is visible; the single-picture record below
		// hides it.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.img2).getVisibility());

		activity.findViewById(R.id.btn_language).performClick();
		assertEquals("馬來犀鳥", text(activity, R.id.name));
		assertEquals("犀鳥科", text(activity, R.id.content_family));
		assertEquals("留鳥", text(activity, R.id.content_status));
		assertEquals("科", text(activity, R.id.family));
		activity.findViewById(R.id.btn_search).performClick();
		settle();
		EditText et_search = activity.findViewById(R.id.et_search);
		et_search.setText("鷺");
		// Pressing Enter in the search field starts the search with the field's text and the
		// current language.
		et_search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Intent search = started(activity, SearchResultActivity.class);
		assertEquals("chi", search.getStringExtra("lang"));
		assertEquals("鷺", search.getStringExtra("searchtarget"));

		BirdInfoActivity single = start(BirdInfoActivity.class, "lang", "chi", "name_chi", "綠鷺",
				"name_eng", "Striated Heron");
		assertEquals("Butorides striata", text(single, R.id.content_sciname));
		assertEquals(View.GONE, single.findViewById(R.id.img2).getVisibility());
	}

	@Test
	public void searchResultsListMatchesOrNameTheMissingTerm() {
		SearchResultActivity activity = start(SearchResultActivity.class, "lang", "eng", "searchtarget", "Horn bill");
		GridView grid = activity.findViewById(R.id.gridView);
		// The space in "Horn bill" does not stop the match with "Hornbill".
		assertEquals(Arrays.asList("Rhinoceros Hornbill", "Wreathed Hornbill"), cells(grid));
		assertEquals(View.GONE, activity.findViewById(R.id.empty_text).getVisibility());
		activity.findViewById(R.id.btn_language).performClick();
		assertEquals(Arrays.asList("馬來犀鳥", "花冠皺盔犀鳥"), cells(grid));
		grid.performItemClick(null, 0, 0);
		Intent record = started(activity, BirdInfoActivity.class);
		assertEquals("chi", record.getStringExtra("lang"));
		assertEquals("馬來犀鳥", record.getStringExtra("name_chi"));

		SearchResultActivity none = start(SearchResultActivity.class, "lang", "eng", "searchtarget", "penguin");
		assertEquals(0, ((GridView) none.findViewById(R.id.gridView)).getAdapter().getCount());
		assertEquals(View.VISIBLE, none.findViewById(R.id.empty_text).getVisibility());
		// With no match, the grid is empty and the hint names the search term, in either language
		// after the toggle.
		assertEquals("No bird found for \"penguin\".", text(none, R.id.empty_text));
		none.findViewById(R.id.btn_language).performClick();
		assertEquals("找不到「penguin」的雀鳥。", text(none, R.id.empty_text));
	}
}
