/*
 * Robolectric tests of the bird notes flow. A note is taken by starting a bird record screen and
 * clicking its note button. Notes taken on earlier screens then appear on a notes screen started
 * later, read back from its list adapter. Deleting one note or clearing all goes through an alert
 * dialog, and confirming it finishes the notes screen and starts it again. So after each
 * confirmation the helpers build a fresh BirdNoteActivity to read the result.
 */
package com.norlefen.birds.of.sabah;

import static com.norlefen.birds.of.sabah.BrowseScreensTest.start;
import static com.norlefen.birds.of.sabah.BrowseScreensTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BirdNoteTest {

	private MainActivity main;

	@Before
	public void startTheApp() {
		// Kept so a test can click the start screen's note button and check the intent it starts.
		main = start(MainActivity.class);
	}

	/**
	 * Only the stored note and its toast matter here, so the record screen is built, clicked once
	 * and dropped.
	 */
	private static void takeNote(String lang, String name_chi, String name_eng) {
		start(BirdInfoActivity.class, "lang", lang, "name_chi", name_chi, "name_eng", name_eng)
				.findViewById(R.id.btn_note).performClick();
	}

	private static List<String> lines(BirdNoteActivity notes) {
		List<String> lines = new ArrayList<String>();
		ListAdapter adapter = ((ListView) notes.findViewById(R.id.listView)).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each adapter item is a map whose "content" value holds the whole note line.
			lines.add(((Map<?, ?>) adapter.getItem(i)).get("content").toString());
		}
		return lines;
	}

	private static List<String> birds(BirdNoteActivity notes) {
		List<String> birds = new ArrayList<String>();
		for (String line : lines(notes)) {
			// Splitting a note line on tabs gives date, time, Chinese name and English name, so
			// index 3 is the English name.
			birds.add(line.split("\t")[3]);
		}
		return birds;
	}

	private static void answer(int button) {
		// Idling the main looper lets work posted by the button click, such as finishing or
		// starting a screen, run before the caller asserts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Confirms the open dialog; the notes screen restarts itself, and is started again here. */
	private static BirdNoteActivity confirm(BirdNoteActivity notes) {
		answer(DialogInterface.BUTTON_POSITIVE);
		// Confirming finishes this screen and starts BirdNoteActivity; Robolectric only records
		// that intent, so a new instance is built and returned for the caller to read.
		assertTrue(notes.isFinishing());
		started(notes, BirdNoteActivity.class);
		return start(BirdNoteActivity.class, "lang", "eng");
	}

	private static BirdNoteActivity threeNotes() {
		// Later tests rely on this order: position 0 is Striated Heron, 1 is Common Sandpiper, 2
		// is Whimbrel.
		takeNote("eng", "綠鷺", "Striated Heron");
		takeNote("eng", "磯鷸", "Common Sandpiper");
		takeNote("eng", "中杓鷸", "Whimbrel");
		return start(BirdNoteActivity.class, "lang", "eng");
	}

	@Test
	public void aNoteTakenOnARecordIsListed() {
		takeNote("chi", "黃腹花蜜鳥 (橄欖背太陽鳥)", "Olive-backed Sunbird");
		// The toast follows the record's language and quotes the full Chinese name, including the
		// part in parentheses.
		assertEquals("已加入觀鳥記錄： 黃腹花蜜鳥 (橄欖背太陽鳥)", ShadowToast.getTextOfLatestToast());
		takeNote("eng", "綠鷺", "Striated Heron");
		assertEquals("Striated Heron is added to your bird notes.", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.btn_note).performClick();
		assertEquals("eng", started(main, BirdNoteActivity.class).getStringExtra("lang"));
		BirdNoteActivity notes = start(BirdNoteActivity.class, "lang", "eng");
		List<String> lines = lines(notes);
		assertEquals(2, lines.size());
		// Matches a date with one- or two-digit day and month and a four-digit year, then a time
		// whose hour is padded with a space or a digit, each followed by a tab.
		String time = "\\d{1,2}/\\d{1,2}/\\d{4}\t[ \\d]\\d:\\d\\d:\\d\\d\t";
		// The listed note keeps only the Chinese name before the parenthesised part, unlike the
		// toast above.
		assertTrue(lines.get(0), lines.get(0).matches(time + "黃腹花蜜鳥\tOlive-backed Sunbird"));
		assertTrue(lines.get(1), lines.get(1).matches(time + "綠鷺\tStriated Heron"));
		assertEquals(View.GONE, notes.findViewById(R.id.empty_text).getVisibility());
	}

	@Test
	public void aConfirmedTapDeletesThatNoteAndCancelKeepsIt() {
		BirdNoteActivity notes = threeNotes();
		ListView list = notes.findViewById(R.id.listView);
		// Position 1 is Common Sandpiper, so only Striated Heron and Whimbrel should remain.
		list.performItemClick(null, 1, 0);
		notes = confirm(notes);
		assertEquals(Arrays.asList("Striated Heron", "Whimbrel"), birds(notes));

		((ListView) notes.findViewById(R.id.listView)).performItemClick(null, 1, 0);
		// Cancelling must not finish the screen; a fresh screen then shows that the notes are
		// unchanged.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(notes.isFinishing());
		notes = start(BirdNoteActivity.class, "lang", "eng");
		assertEquals(Arrays.asList("Striated Heron", "Whimbrel"), birds(notes));
		((ListView) notes.findViewById(R.id.listView)).performItemClick(null, 1, 0);
		notes = confirm(notes);
		assertEquals(Arrays.asList("Striated Heron"), birds(notes));
	}

	@Test
	public void aTapOnANotesScreenLeftOpenDeletesThatNote() {
		// The list read first stays open while the notes, opened again from the search results,
		// lose their first note.
		BirdNoteActivity earlier = threeNotes();
		// A second notes screen over the same three notes; tapping position 0 there deletes
		// Striated Heron.
		BirdNoteActivity notes = start(BirdNoteActivity.class, "lang", "eng");
		((ListView) notes.findViewById(R.id.listView)).performItemClick(null, 0, 0);
		confirm(notes);
		((ListView) earlier.findViewById(R.id.listView)).performItemClick(null, 1, 0);
		notes = confirm(earlier);
		assertEquals(Arrays.asList("Whimbrel"), birds(notes));
	}

	@Test
	public void clearDeletesAllAndShareSendsEveryNote() {
		BirdNoteActivity notes = threeNotes();
		notes.findViewById(R.id.btn_sharenote).performClick();
		// Share goes through a chooser that wraps a plain-text ACTION_SEND intent.
		Intent chooser = shadowOf(notes).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		String[] shared = send.getStringExtra(Intent.EXTRA_TEXT).split("\n");
		assertEquals(3, shared.length);
		assertTrue(shared[1], shared[1].endsWith(" 磯鷸 Common Sandpiper"));

		notes.findViewById(R.id.btn_clearnote).performClick();
		// Clear asks through the same dialog, and confirming empties the list.
		notes = confirm(notes);
		assertEquals(0, birds(notes).size());
	}

	@Test
	public void withoutNotesTheHintShowsAndClearAndShareOnlyToast() {
		BirdNoteActivity notes = start(BirdNoteActivity.class, "lang", "eng");
		assertEquals(View.VISIBLE, notes.findViewById(R.id.empty_text).getVisibility());
		assertEquals("No bird record yet.", ((TextView) notes.findViewById(R.id.empty_text)).getText().toString());
		notes.findViewById(R.id.btn_clearnote).performClick();
		notes.findViewById(R.id.btn_sharenote).performClick();
		// With no notes, both buttons only show the hint as a toast: no dialog is built and no
		// chooser is started.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("No bird record yet.", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(notes).getNextStartedActivity());
	}
}
