/*
 * Robolectric tests of MyDatabaseAdapter's queries against its bundled data. Each test gets a
 * freshly created and opened adapter, which is closed afterwards. List queries return rows whose
 * first three fields are the Chinese name, the English name and a picture name. The tests check
 * which families and species a type admits, how search matches names, and which fields a bird's
 * record holds.
 */
package com.norlefen.birds.of.sabah;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyDatabaseAdapterTest {
	private MyDatabaseAdapter db;

	@Before
	public void open() throws IOException {
		db = new MyDatabaseAdapter(RuntimeEnvironment.getApplication());
		// createdatabase is called before open, so open finds the database already in place.
		db.createdatabase();
		db.open();
	}

	@After
	public void close() {
		db.close();
	}

	/**
	 * Picks one field from every row; index 1 gives the English names.
	 */
	private static String[] column(String[][] rows, int index) {
		String[] column = new String[rows.length];
		for (int i = 0; i < rows.length; i++) {
			column[i] = rows[i][index];
		}
		return column;
	}

	@Test
	public void getfamilyKeepsToTheTypeAndAllBirdsListsEachFamilyOnce() {
		// Raptors holds exactly one family, returned as one three-field row.
		assertArrayEquals(new String[][] { { "鷹科", "Hawks and Eagles", "hawks" } }, db.getfamily("Raptors"));
		assertArrayEquals(new String[] { "Hawks and Eagles", "Hornbills", "Pittas" },
				column(db.getfamily("Not HK Birds"), 1));
		// All Birds lists each family once, in the order shown, even where a family belongs to
		// several types.
		assertArrayEquals(new String[] { "Hawks and Eagles", "Herons and Egrets", "Hornbills", "Pittas",
				"Sandpipers", "Sunbirds" }, column(db.getfamily("All Birds"), 1));
	}

	@Test
	public void getspeciesKeepsToTheFamilyWithinTheType() {
		// The family may be named in Chinese or in English, as the next query shows.
		assertArrayEquals(new String[][] { { "藍頭八色鶇", "Blue-headed Pitta", "blueheaded_pitta" } },
				db.getspecies("八色鶇科", "Not HK Birds"));
		assertArrayEquals(new String[] { "Mountain Serpent Eagle", "White-bellied Sea Eagle" },
				column(db.getspecies("Hawks and Eagles", "All Birds"), 1));
	}

	@Test
	public void getsearchresultMatchesChineseAndEnglishNamesAndFamiliesIgnoringSpaces() {
		assertArrayEquals(new String[] { "Olive-backed Sunbird" }, column(db.getsearchresult("黃腹"), 1));
		// A family name matches every species of that family.
		assertArrayEquals(new String[] { "Little Egret", "Striated Heron" }, column(db.getsearchresult("鷺科"), 1));
		assertArrayEquals(new String[] { "Whimbrel" }, column(db.getsearchresult("WHIMBREL"), 1));
		// Matching ignores case and spaces, and also reaches the family, which is why Whimbrel is
		// returned as well.
		assertArrayEquals(new String[] { "Common Sandpiper", "Whimbrel" }, column(db.getsearchresult(" sand piper"), 1));
		assertEquals(0, db.getsearchresult("penguin").length);
	}

	@Test
	public void getbirdinfoGivesBothPicturesOrNullForAMissingSecond() {
		// Records can be looked up by English name or by the full Chinese name; index 15 and 16
		// hold the two picture names.
		String[] hornbill = db.getbirdinfo("Rhinoceros Hornbill");
		assertEquals("馬來犀鳥", hornbill[0]);
		assertEquals("Buceros rhinoceros", hornbill[2]);
		assertEquals("犀鳥科", hornbill[3]);
		assertEquals("Hornbills", hornbill[4]);
		assertEquals("rhinoceros_hornbill", hornbill[15]);
		assertEquals("rhinoceros_hornbill_flight", hornbill[16]);

		String[] sunbird = db.getbirdinfo("黃腹花蜜鳥 (橄欖背太陽鳥)");
		assertEquals("Olive-backed Sunbird", sunbird[1]);
		assertEquals("olivebacked_sunbird", sunbird[15]);
		// A bird with one picture has null at index 16.
		assertNull(sunbird[16]);
	}

	@Test
	public void getAdsGivesThePictureAndLink() {
		// Returns a two-element array: the picture name and the link.
		assertArrayEquals(new String[] { "ads_naturecentre", "https://www.example.org/" }, db.getAds());
	}
}
