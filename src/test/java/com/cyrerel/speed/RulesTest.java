/*
 * Checks the game's rules one branch at a time. It covers where a player's or the computer's card
 * may go, when the centers reset, how a round ends and what each outcome does to levels and saved
 * progress. It also covers how the computer's delay scales and when the interstitial and rating
 * prompt appear. Each test launches MainActivity, starts a round from a difficulty button,
 * overwrites the centers and hands with GameTestBase helpers and drives the looper. A card fits a
 * pile when their ranks (id % 13) differ by one, with 12 and 0 counting as neighbours, and the
 * left pile is tried first.
 */
package com.cyrerel.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The rules and branches the game rests on. */
public class RulesTest extends GameTestBase {

	/** Taps the card in slot 0; slot 3 keeps a card that fits the other pile, so no reset starts. */
	static void tapCase(int left, int right, int card, int keep) {
		// The left pile is the computer's center and the right pile the player's. Slot 3's card
		// keeps the board from stalling, and the second of idling covers the slide and the refill.
		centers(left, right);
		hands(new int[] {card, 99, 99, keep}, new int[] {99, 99, 99, 99});
		tap(MainActivity.userSlot1);
		idle(1000);
	}

	@Test
	public void playerCardGoesToAPileOneRankAwayLeftFirstElseBouncesBack() {
		launch();
		startRound(R.id.imageButton1);
		// Card 19 has rank 6, next to both the left pile's 5 (31) and the right pile's 7, and it
		// goes left.
		tapCase(26 + 5, 7, 19, 21);
		assertEquals(19, MainActivity.comCenterValue);
		assertEquals(7, MainActivity.userCenterValue);
		// Card 12 (rank 12) sits next to rank 0 (26), so it wraps onto the left pile.
		tapCase(26, 4, 12, 18);
		assertEquals(12, MainActivity.comCenterValue);
		// Card 13 (rank 0) sits next to rank 12 (38).
		tapCase(26 + 12, 4, 13, 18);
		assertEquals(13, MainActivity.comCenterValue);
		// Card 16 (rank 3) misses the left pile's rank 0 and fits the right pile's rank 4.
		tapCase(26, 4, 16, 14);
		assertEquals(16, MainActivity.userCenterValue);
		assertEquals(26, MainActivity.comCenterValue);
		// Card 0 (rank 0) misses the left pile's rank 4 and wraps onto the right pile's rank 12
		// (25).
		tapCase(26 + 4, 25, 0, 3);
		assertEquals(0, MainActivity.userCenterValue);
		// One center card from the deal plus five plays give a count of 6.
		assertEquals(6, MainActivity.userClearCount);

		// Card 20 (rank 7) fits neither rank 2 nor rank 9. It returns to its slot unlocked, and
		// nothing is counted.
		tapCase(26 + 2, 9, 20, 3);
		assertEquals(20, MainActivity.userCardIds[0]);
		assertEquals(R.drawable.heart8, shown(MainActivity.userSlot1));
		assertEquals(26 + 2, MainActivity.comCenterValue);
		assertEquals(9, MainActivity.userCenterValue);
		assertFalse(MainActivity.userCardSlot1.locked);
		assertEquals(6, MainActivity.userClearCount);
	}

	static void comCase(int left, int right, int card) {
		centers(left, right);
		// comPlay is called directly with the computer's card in slot 0 and the player's hand
		// empty; 400 ms covers the slide.
		hands(new int[] {99, 99, 99, 99}, new int[] {card, 99, 99, 99});
		MainActivity.comPlay();
		idle(400);
	}

	@Test
	public void computerCardGoesToAPileOneRankAwayLeftFirstElseStays() {
		launch();
		startRound(R.id.imageButton1);
		// Card 45 (rank 6) fits both 5 and 7 and goes left.
		comCase(26 + 5, 7, 45);
		assertEquals(45, MainActivity.comCenterValue);
		assertEquals(7, MainActivity.userCenterValue);
		// Card 51 (rank 12) fits the left pile's rank 0 (13).
		comCase(13, 4, 51);
		assertEquals(51, MainActivity.comCenterValue);
		// Card 29 (rank 3) misses rank 0 and fits the right pile's rank 4.
		comCase(13, 4, 29);
		assertEquals(29, MainActivity.userCenterValue);
		assertEquals(13, MainActivity.comCenterValue);
		// Card 39 (rank 0) wraps onto the right pile's rank 12. Four plays on top of the dealt
		// center give a count of 5.
		comCase(26 + 4, 25, 39);
		assertEquals(39, MainActivity.userCenterValue);
		assertEquals(5, MainActivity.comClearCount);

		// Card 27 (rank 1) fits neither rank 4 nor rank 9. comPlay leaves the slot not busy and
		// both centers as they were, checked without any idling.
		centers(26 + 4, 9);
		hands(new int[] {99, 99, 99, 99}, new int[] {27, 99, 99, 99});
		MainActivity.comPlay();
		assertFalse(MainActivity.comCardSlot1.busy);
		assertEquals(27, MainActivity.comCardIds[0]);
		assertEquals(26 + 4, MainActivity.comCenterValue);
		assertEquals(9, MainActivity.userCenterValue);
	}

	@Test
	public void aSideThatCanPlayHoldsOffTheReset() {
		launch();
		startRound(R.id.imageButton1);
		centers(26, 6);
		// The player's card 5 (rank 5) fits the right pile at 6, so no RESET shows even though
		// every other card is stuck. The second hand gives the computer 31 (rank 5) instead, and
		// the centers and piles stay untouched.
		hands(new int[] {3, 16, 5, 3}, new int[] {35, 48, 35, 48});
		idle(1000);
		assertNotEquals(R.drawable.reset, shown(MainActivity.centerStatusImage));
		hands(new int[] {3, 16, 3, 16}, new int[] {35, 48, 31, 48});
		idle(1000);
		assertNotEquals(R.drawable.reset, shown(MainActivity.centerStatusImage));
		assertEquals(26, MainActivity.comCenterValue);
		assertEquals(6, MainActivity.userCenterValue);
		assertEquals(21, MainActivity.userDeckLeft);
		assertEquals(21, MainActivity.comDeckLeft);
	}

	@Test
	public void resetWithEmptyPilesTakesTheFirstFilledHandSlot() {
		launch();
		startRound(R.id.imageButton1);
		MainActivity.userDeckLeft = 0;
		MainActivity.comDeckLeft = 0;
		centers(26, 6);
		// With both piles empty, the reset takes the first filled slot on each side: the player's
		// slot 1 (card 3) and the computer's slot 2 (card 35). Those slots are left at 99 with no
		// image.
		hands(new int[] {99, 3, 16, 3}, new int[] {99, 99, 35, 48});
		waitFor(() -> shown(MainActivity.centerStatusImage) == R.drawable.reset, 400);
		waitFor(() -> MainActivity.gameActive, 1500);
		idle(100);
		assertEquals(3, MainActivity.userCenterValue);
		assertEquals(35, MainActivity.comCenterValue);
		assertEquals(99, MainActivity.userCardIds[1]);
		assertEquals(16, MainActivity.userCardIds[2]);
		assertEquals(99, MainActivity.comCardIds[2]);
		assertEquals(48, MainActivity.comCardIds[3]);
		assertEquals(0, shown(MainActivity.userSlot2));
		assertEquals(0, shown(MainActivity.comSlot3));
		assertEquals(2, MainActivity.userClearCount);
		assertEquals(2, MainActivity.comClearCount);
	}

	/** Deals the next round straight away, past the interstitial's turn. */
	void nextRound() {
		activity.adStep = 2;
		click(R.id.ImageViewNext);
		waitFor(() -> MainActivity.playStarted, 10000);
	}

	@Test
	public void roundEndsInDrawWinOrLossOnceEach() {
		launch();
		startRound(R.id.imageButton2);
		MainActivity.userClearCount = 26;
		MainActivity.comClearCount = 26;
		// Both counts at 26 do not end the round while the player still holds card 5. Once that
		// slot is emptied the check declares a draw, and calling it twice shows the end is handled
		// only once.
		hands(new int[] {99, 5, 99, 99}, new int[] {99, 99, 99, 99});
		MainActivity.centerClearCheck();
		assertFalse(MainActivity.roundOver);
		userCard(1, 99);
		MainActivity.centerClearCheck();
		MainActivity.centerClearCheck();
		assertEquals("DRAW", MainActivity.titleText.getText().toString());
		assertEquals(1, MainActivity.normalLevel);
		idle(1000);

		nextRound();
		MainActivity.userClearCount = 26;
		hands(new int[] {99, 99, 99, 99}, new int[] {99, 99, 99, 99});
		MainActivity.centerClearCheck();
		MainActivity.centerClearCheck();
		assertEquals("YOU WIN!", MainActivity.titleText.getText().toString());
		assertEquals(2, MainActivity.normalLevel);
		idle(1000);

		// Only the computer reaching 26 gives the loss. Two checks still play the lose sound once,
		// and both the level and the saved continue level stay at 2.
		nextRound();
		MainActivity.comClearCount = 26;
		MainActivity.centerClearCheck();
		MainActivity.centerClearCheck();
		assertEquals("YOU LOSE", MainActivity.titleText.getText().toString());
		assertEquals(2, MainActivity.normalLevel);
		assertEquals(1, shadowOf(MainActivity.loseSoundPool).getResourcePlaybacks(R.raw.lose).size());
		assertEquals(2, pref("continue", "normal"));
	}

	@Test
	public void winRaisesOnlyThePlayedLevelAndZeroesTheOthers() {
		launch();
		// Preset levels in the other modes are all cleared to 0, in the statics and in the
		// continue prefs, when the hard round is won.
		MainActivity.easyLevel = 3;
		MainActivity.normalLevel = 4;
		MainActivity.veryHardLevel = 6;
		startRound(R.id.imageButton3);
		GameTest.winRound();
		assertEquals(1, MainActivity.hardLevel);
		assertEquals(0, MainActivity.easyLevel + MainActivity.normalLevel + MainActivity.veryHardLevel);
		assertEquals(1, pref("continue", "hard"));
		assertEquals(0, pref("continue", "easy") + pref("continue", "normal") + pref("continue", "veryhard"));
	}

	@Test
	public void drawAtLevel71KeepsPlayingWhileAWinThereCompletesTheGame() {
		launch();
		// At veryHard level 71 a draw changes no level, and play goes on with Next. A win there
		// sets gameComplete, shows the clear image and offers only Title, while the level stays at
		// 71.
		MainActivity.veryHardLevel = 71;
		MainActivity.easyLevel = 3;
		startRound(R.id.imageButton4);
		MainActivity.userClearCount = 26;
		MainActivity.comClearCount = 26;
		hands(new int[] {99, 99, 99, 99}, new int[] {99, 99, 99, 99});
		MainActivity.centerClearCheck();
		idle(1000);
		assertEquals(71, MainActivity.veryHardLevel);
		assertEquals(3, MainActivity.easyLevel);
		assertFalse(MainActivity.gameComplete);
		assertFalse(visible(MainActivity.clearImage));
		assertTrue(visible(MainActivity.nextButton));

		nextRound();
		GameTest.winRound();
		assertEquals(71, MainActivity.veryHardLevel);
		assertTrue(MainActivity.gameComplete);
		assertTrue(visible(MainActivity.clearImage));
		assertFalse(visible(MainActivity.nextButton));
		assertTrue(visible(MainActivity.titleButton));
	}

	@Test
	public void computerDelayFollowsModeAndLevelButNeverGoesUnder40Ms() {
		launch();
		// Each case holds a button, a level and the expected delay in ms. Level 10 gives 2900 on
		// easy, 1900 on normal and 900 on hard, and level 80 on veryHard hits the 40 ms floor.
		int[][] cases = {{R.id.imageButton1, 10, 2900}, {R.id.imageButton2, 10, 1900},
				{R.id.imageButton3, 10, 900}, {R.id.imageButton4, 80, 40}};
		for (int[] c : cases) {
			MainActivity.easyLevel = c[1];
			MainActivity.normalLevel = c[1];
			MainActivity.hardLevel = c[1];
			MainActivity.veryHardLevel = c[1];
			startRound(c[0]);
			centers(26 + 5, 9);
			// Card 36 (rank 10) fits the right pile at 9, so the first move shows when the delay
			// ends. Stop then Title return to the title for the next case.
			hands(new int[] {99, 99, 99, 99}, new int[] {36, 99, 99, 99});
			MainActivity.startPlay();
			idle(c[2] - 1);
			assertEquals(9, MainActivity.userCenterValue);
			idle(1);
			assertNotEquals(9, MainActivity.userCenterValue);
			click(R.id.ImageViewStop);
			click(R.id.ImageViewTitle);
		}
	}

	@Test
	public void interstitialComesAtRounds2_5_8_12_16And20() {
		launch();
		startRound(R.id.imageButton1);
		List<Integer> shownAt = new ArrayList<>();
		// Each pass plays one win and Next, then runs tasks until the step changes, and repeats
		// until adStep reaches 22. The steps where adPending is clear afterwards are collected.
		while (activity.adStep < 22) {
			GameTest.winRound();
			int before = activity.adStep;
			MainActivity.nextButton.performClick();
			for (int i = 0; i < 50 && activity.adStep == before; i++) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			assertNotEquals(before, activity.adStep);
			if (!activity.adPending) {
				shownAt.add(activity.adStep);
			}
			idle(2000);
		}
		assertEquals(Arrays.asList(2, 5, 8, 12, 16, 20), shownAt);
	}

	@Test
	public void ratePromptShowsOnceTheEleventhWinIsStored() {
		// A stored count of 10 shows no prompt. One win makes it 11, and the next launch shows the
		// prompt.
		putPref("prefClearCount", "prefClearCount", 10);
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		startRound(R.id.imageButton1);
		GameTest.winRound();
		assertEquals(11, pref("prefClearCount", "prefClearCount"));

		launch();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Declining starts no activity, and the third launch shows no dialog, so the count of
		// shown dialogs stays at 1.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		launch();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}
}
