/*
 * Drives MainActivity through Robolectric from the title screen through dealing, play, round end,
 * menus, ads and the activity lifecycle, checking its static fields, the drawables its views show
 * and the sounds its pools played. Each test calls launch() first. GameTestBase helpers then steer
 * play: startRound clicks a difficulty and waits for playStarted, centers and hands overwrite the
 * two center piles and both hands, and tap or click feed input before idle advances the main
 * looper. Card ids 0–25 belong to the player and 26–51 to the computer, a card's rank is id % 13,
 * and 99 marks an empty slot. Time moves only when a test idles the looper, so every delay
 * asserted here is measured on that clock.
 */
package com.cyrerel.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** One test for each part of the game, through MainActivity as Android starts it. */
public class GameTest extends GameTestBase {

	@Test
	public void titleShowsDifficultiesSoundAndBannerButNoSavedGame() {
		launch();
		for (int id : new int[] {R.id.imageButton1, R.id.imageButton2, R.id.imageButton3, R.id.imageButton4}) {
			assertTrue(visible(activity.findViewById(id)));
		}
		// The sound button starts at sound_on because resetStatics sets soundOn to true before
		// each test.
		assertEquals(R.drawable.sound_on, shown(activity.findViewById(R.id.imageButton5)));
		// With no continue level stored, the saved-game button stays hidden on the title.
		assertFalse(visible(activity.findViewById(R.id.image_addContinue)));
		// On the title the banner sits in boardLayout, pinned to the bottom edge by its layout
		// rule.
		assertSame(MainActivity.boardLayout, MainActivity.adView.getParent());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) MainActivity.adView.getLayoutParams();
		assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
	}

	@Test
	public void difficultyDealsFourCardsASideThenReadyGoAndPlay() {
		launch();
		// imageButton2 starts normal mode, as the normalMode check below confirms.
		activity.findViewById(R.id.imageButton2).performClick();
		// The player's last card lands late, so the computer's deal ends first and waits for it.
		for (int i = 0; i < 1000 && !(MainActivity.userDealIndex == 3 && MainActivity.handler.hasCallbacks(MainActivity.userFirstTask)); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals(3, MainActivity.userDealIndex);
		// Re-posting userFirstTask 1500 ms from now gives the READY and GO waits below a start the
		// test controls.
		MainActivity.handler.removeCallbacks(MainActivity.userFirstTask);
		MainActivity.handler.postDelayed(MainActivity.userFirstTask, 1500);
		assertTrue(MainActivity.normalMode);
		// imageView13 exists only in the board layout, so finding it shows the game screen has
		// replaced the title.
		assertNotNull(activity.findViewById(R.id.imageView13));
		ImageView status = MainActivity.centerStatusImage;
		waitFor(() -> shown(status) == R.drawable.ready, 5000);
		Set<Integer> user = new HashSet<>();
		Set<Integer> com = new HashSet<>();
		// Each slot's image must match the value stored for it; computer ids are shifted down by
		// 26 so both sides are checked on the range 0–25.
		for (int i = 0; i < 4; i++) {
			assertEquals(MainActivity.userCardValues[i], shown(MainActivity.userSlots[i]));
			assertEquals(MainActivity.comCardValues[i], shown(MainActivity.comSlots[i]));
			user.add(MainActivity.userCardIds[i]);
			com.add(MainActivity.comCardIds[i] - 26);
		}
		user.add(MainActivity.userCenterValue);
		com.add(MainActivity.comCenterValue - 26);
		// Four hand cards plus the center make five distinct ids on each side, so the deal repeats
		// no card, and 26 − 5 leaves 21 in each pile, shown by r21.
		assertEquals(5, user.size());
		assertEquals(5, com.size());
		assertTrue(user.stream().allMatch(id -> id >= 0 && id < 26) && com.stream().allMatch(id -> id >= 0 && id < 26));
		assertEquals(21, MainActivity.userDeckLeft);
		assertEquals(21, MainActivity.comDeckLeft);
		assertEquals(R.drawable.r21, shown(MainActivity.userRemainImage));
		// Stop stays hidden through READY and appears only once GO has passed and gameActive is
		// set.
		assertFalse(visible(MainActivity.stopButton));
		waitFor(() -> shown(status) == R.drawable.go, 1500);
		waitFor(() -> MainActivity.gameActive, 1500);
		assertTrue(visible(MainActivity.stopButton));
		assertTrue(shadowOf(MainActivity.decideSoundPool).wasResourcePlayed(R.raw.decide));
		assertTrue(shadowOf(MainActivity.slideSoundPool).wasResourcePlayed(R.raw.tramp));
	}

	@Test
	public void tappedCardOneRankFromACenterSlidesOnElseBouncesBack() {
		launch();
		startRound(R.id.imageButton1);
		// The left pile (31) has rank 5 and the right pile (9) has rank 9. Card 4 (rank 4) fits
		// only the left pile and card 13 (rank 0) fits neither. The computer's hand is empty, so
		// it cannot move in the meantime.
		centers(26 + 5, 9);
		hands(new int[] {4, 13, 15, 16}, new int[] {99, 99, 99, 99});
		// hands moved these hand cards to the bottom of the pile, so the refill read here is the
		// next card drawn and not one already in hand.
		int refill = MainActivity.userDeckOrder.get(MainActivity.userDeckPos);
		tap(MainActivity.userSlot1);
		idle(1000);
		assertEquals(4, MainActivity.comCenterValue);
		assertEquals(R.drawable.spade5, shown(MainActivity.comCenter1));
		// The clear count goes from 1 after the deal to 2 with this play, and the pile drops from
		// 21 to 20.
		assertEquals(2, MainActivity.userClearCount);
		assertEquals(refill, MainActivity.userCardIds[0]);
		assertEquals(MainActivity.allCardImages[refill], shown(MainActivity.userSlot1));
		assertEquals(20, MainActivity.userDeckLeft);
		assertEquals(R.drawable.r20, shown(MainActivity.userRemainImage));

		// Card 13 bounces back because the left pile is now rank 4 and the right pile rank 9.
		// Nothing changes, and the slot is left unlocked for another tap.
		tap(MainActivity.userSlot2);
		idle(1000);
		assertEquals(13, MainActivity.userCardIds[1]);
		assertEquals(R.drawable.heart1, shown(MainActivity.userSlot2));
		assertEquals(4, MainActivity.comCenterValue);
		assertEquals(9, MainActivity.userCenterValue);
		assertEquals(2, MainActivity.userClearCount);
		assertFalse(MainActivity.userCardSlot2.locked);
	}

	@Test
	public void computerPlaysItsFirstPlayableCardEachDelayAndRefills() {
		launch();
		// At veryHard level 10 the computer waits 650 ms per move, which the 649 ms and 1 ms steps
		// below pin down.
		MainActivity.veryHardLevel = 10;
		startRound(R.id.imageButton4);
		centers(26 + 5, 9);
		// Computer cards are tried in slot order. 27 (rank 1) fits neither pile, and 36 (rank 10)
		// fits the right pile at 9. So slot 2 plays onto the right pile, whose image then shows
		// clover11.
		hands(new int[] {99, 99, 99, 99}, new int[] {27, 36, 43, 40});
		int refill = MainActivity.comDeckOrder.get(MainActivity.comDeckPos) + 26;
		long start = SystemClock.uptimeMillis();
		MainActivity.startPlay();
		idle(649);
		assertEquals(9, MainActivity.userCenterValue);
		// Robolectric runs the slide and the refill within this step.
		idle(1);
		assertEquals(36, MainActivity.userCenterValue);
		assertEquals(R.drawable.clover11, shown(MainActivity.comCenter2));
		assertEquals(2, MainActivity.comClearCount);
		assertEquals(refill, MainActivity.comCardIds[1]);
		assertEquals(MainActivity.allCardImages[refill], shown(MainActivity.comSlot2));
		assertEquals(20, MainActivity.comDeckLeft);
		assertEquals(R.drawable.r20, shown(MainActivity.comRemainImage));
		// After that move, 43 (rank 4) fits the left pile at rank 5, so a second move must follow.
		// It has not landed 1250 ms after startPlay but has by 1400 ms.
		int left = MainActivity.comCenterValue;
		int right = MainActivity.userCenterValue;
		idleUntil(start + 1250);
		assertTrue(left == MainActivity.comCenterValue && right == MainActivity.userCenterValue);
		idleUntil(start + 1400);
		assertFalse(left == MainActivity.comCenterValue && right == MainActivity.userCenterValue);
	}

	@Test
	public void bothSidesStuckResetsEachCenterFromItsPile() {
		launch();
		startRound(R.id.imageButton1);
		// Piles at ranks 0 and 6 need a rank 1, 12, 5 or 7. The player's rank-3 cards and the
		// computer's rank-9 cards (35 and 48) fit none of these, so both sides are stuck and RESET
		// shows within 400 ms.
		centers(26, 6);
		hands(new int[] {3, 16, 3, 16}, new int[] {35, 48, 35, 48});
		// These are read before the reset. Each pile's next card becomes the center on its own
		// side: the player's on the right and the computer's (shifted by 26) on the left.
		int nextUser = MainActivity.userDeckOrder.get(MainActivity.userDeckPos);
		int nextCom = MainActivity.comDeckOrder.get(MainActivity.comDeckPos) + 26;
		waitFor(() -> shown(MainActivity.centerStatusImage) == R.drawable.reset, 400);
		// Stop is hidden while the reset runs and returns once gameActive is set again. Both piles
		// drop to 20, and each clear count includes its new center.
		assertFalse(visible(MainActivity.stopButton));
		waitFor(() -> MainActivity.gameActive, 1500);
		idle(100);
		assertEquals(nextUser, MainActivity.userCenterValue);
		assertEquals(nextCom, MainActivity.comCenterValue);
		assertEquals(20, MainActivity.userDeckLeft);
		assertEquals(20, MainActivity.comDeckLeft);
		assertEquals(2, MainActivity.userClearCount);
		assertEquals(2, MainActivity.comClearCount);
		assertTrue(visible(MainActivity.stopButton));
	}

	@Test
	public void playingTheLastCardWinsAndShowsNextAndTitleAfterASecond() {
		launch();
		startRound(R.id.imageButton2);
		// With 25 cleared and an empty pile, the card in slot 2 is the player's last. Card 4 (rank
		// 4) fits the left pile at rank 5.
		MainActivity.userClearCount = 25;
		MainActivity.userDeckLeft = 0;
		centers(26 + 5, 9);
		hands(new int[] {99, 4, 99, 99}, new int[] {27, 40, 37, 50});
		tap(MainActivity.userSlot2);
		idle(500);
		assertEquals("YOU WIN!", MainActivity.titleText.getText().toString());
		// The message names the level held before the win, 0 here. The level then rises to 1 and
		// is saved under continue/normal.
		assertTrue(MainActivity.messageText.getText().toString().matches("NormalLevel ?0 Clear!!"));
		assertTrue(visible(MainActivity.menuOverlay));
		// Next is still hidden 500 ms after the play and shows only after another second.
		assertFalse(visible(MainActivity.nextButton));
		assertTrue(shadowOf(MainActivity.winSoundPool).wasResourcePlayed(R.raw.win));
		idle(1000);
		assertTrue(visible(MainActivity.nextButton));
		assertTrue(visible(MainActivity.titleButton));
		assertEquals(1, MainActivity.normalLevel);
		assertEquals(1, pref("continue", "normal"));
	}

	/** Wins the running round through the round-end check. */
	static void winRound() {
		// With empty hands on both sides and 26 cleared, centerClearCheck ends the round as the
		// player's win. The second of idling lets Next and Title appear.
		hands(new int[] {99, 99, 99, 99}, new int[] {99, 99, 99, 99});
		MainActivity.userClearCount = 26;
		MainActivity.centerClearCheck();
		idle(1000);
	}

	@Test
	public void nextClosesTheResultAndDealsANewRound() {
		launch();
		startRound(R.id.imageButton1);
		winRound();
		// adStep 2 is the step the interstitial test reaches on its first Next. Starting there
		// lets this click deal without waiting for the interstitial.
		activity.adStep = 2;
		click(R.id.ImageViewNext);
		assertFalse(visible(MainActivity.menuOverlay));
		assertTrue(visible(MainActivity.frameLayout));
		assertFalse(MainActivity.roundOver);
		waitFor(() -> MainActivity.playStarted, 10000);
		// A fresh deal leaves 21 cards in the pile and a clear count of 1, and the win has raised
		// the easy level to 1.
		assertEquals(21, MainActivity.userDeckLeft);
		assertEquals(1, MainActivity.userClearCount);
		assertEquals(1, MainActivity.easyLevel);
	}

	@Test
	public void titleEndsTheGameAndOffersTheSavedOne() {
		launch();
		startRound(R.id.imageButton3);
		winRound();
		// Title after a hard win removes the board and clears hardMode. It also shows the
		// saved-game button, because the win stored a continue level, and the banner returns to
		// boardLayout.
		click(R.id.ImageViewTitle);
		assertNotNull(activity.findViewById(R.id.imageButton1));
		assertNull(activity.findViewById(R.id.imageView13));
		assertFalse(MainActivity.hardMode);
		assertTrue(visible(activity.findViewById(R.id.image_addContinue)));
		assertSame(MainActivity.boardLayout, MainActivity.adView.getParent());
	}

	@Test
	public void stopOrBackPausesTheComputerAndContinueResumes() {
		launch();
		startRound(R.id.imageButton4);
		// A right pile at rank 9 and card 36 (rank 10) give the computer a move as soon as play
		// runs. An unchanged center after 3 s therefore shows that Stop paused it.
		centers(26 + 5, 9);
		hands(new int[] {99, 99, 99, 99}, new int[] {27, 36, 40, 37});
		click(R.id.ImageViewStop);
		assertFalse(visible(MainActivity.frameLayout));
		assertTrue(visible(MainActivity.continueButton));
		assertTrue(visible(MainActivity.titleButton));
		idle(3000);
		assertEquals(9, MainActivity.userCenterValue);
		click(R.id.ImageViewContinue);
		assertTrue(visible(MainActivity.frameLayout));
		assertFalse(visible(MainActivity.menuOverlay));
		// After Continue, the held move lands within 800 ms.
		idle(800);
		assertEquals(36, MainActivity.userCenterValue);

		// Back during play opens the menu just as Stop does, and a second Back closes it and shows
		// the board again.
		back();
		assertTrue(MainActivity.menuShown);
		assertFalse(visible(MainActivity.frameLayout));
		back();
		assertFalse(MainActivity.menuShown);
		assertTrue(visible(MainActivity.frameLayout));
	}

	@Test
	public void backOnTitleOpensContinueAndExit() {
		launch();
		// On the title, Back opens the menu with Exit. Continue closes it and returns the banner
		// to boardLayout, and Exit finishes the activity.
		back();
		assertTrue(visible(MainActivity.menuOverlay));
		assertTrue(visible(MainActivity.exitButton));
		click(R.id.ImageViewContinue);
		assertFalse(visible(MainActivity.menuOverlay));
		assertSame(MainActivity.boardLayout, MainActivity.adView.getParent());
		back();
		click(R.id.ImageViewExit);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void savedGameStartsItsModeAtItsLevel() {
		// Storing a continue level for hard before launch shows the saved-game button, which
		// starts hard mode at that level on the board.
		putPref("continue", "hard", 5);
		launch();
		assertTrue(visible(activity.findViewById(R.id.image_addContinue)));
		click(R.id.image_addContinue);
		assertTrue(MainActivity.hardMode);
		assertEquals(5, MainActivity.hardLevel);
		assertNotNull(activity.findViewById(R.id.imageView13));
	}

	@Test
	public void soundButtonTogglesAndSilencesTheGame() {
		launch();
		ImageView button = activity.findViewById(R.id.imageButton5);
		click(R.id.imageButton5);
		assertFalse(MainActivity.soundOn);
		assertEquals(R.drawable.sound_off, shown(button));
		click(R.id.imageButton5);
		assertTrue(MainActivity.soundOn);
		assertEquals(R.drawable.sound_on, shown(button));
		// A third click leaves sound off, so the round started next plays neither the decide sound
		// nor the slide sound.
		click(R.id.imageButton5);
		startRound(R.id.imageButton1);
		assertFalse(shadowOf(MainActivity.decideSoundPool).wasResourcePlayed(R.raw.decide));
		assertFalse(shadowOf(MainActivity.slideSoundPool).wasResourcePlayed(R.raw.tramp));
	}

	@Test
	public void ratePromptReviewOpensTheStorePage() {
		putPref("prefClearCount", "prefClearCount", 11);
		launch();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertFalse(dialog.isShowing());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.cyrerel.speed", intent.getDataString());
	}

	@Test
	public void interstitialHoldsTheSecondRoundUntilItCloses() {
		launch();
		startRound(R.id.imageButton1);
		winRound();
		// After the win, the banner has moved into menuOverlay.
		assertSame(MainActivity.menuOverlay, MainActivity.adView.getParent());
		MainActivity.nextButton.performClick();
		// Tasks run one at a time, so the test sees adStep reach 2 while the interstitial still
		// holds the round over and the menu shown.
		for (int i = 0; i < 50 && activity.adStep < 2; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals(2, activity.adStep);
		assertTrue(MainActivity.roundOver);
		assertTrue(visible(MainActivity.menuOverlay));
		// InterstitialAd reports onAdClosed through a task posted on the main looper. Idling runs
		// that task, the round then deals, and adStep moves to 3.
		idle(0);
		waitFor(() -> MainActivity.playStarted, 10000);
		assertEquals(3, activity.adStep);
		// No slot keeps the 99 marker, so both hands were dealt in full.
		for (int i = 0; i < 4; i++) {
			assertNotEquals(99, MainActivity.userCardIds[i]);
			assertNotEquals(99, MainActivity.comCardIds[i]);
		}
		assertEquals(21, MainActivity.userDeckLeft);
		assertEquals(21, MainActivity.comDeckLeft);
	}

	/**
	 * A banner that records the last lifecycle call it received instead of acting on it.
	 */
	static class RecordingAdView extends AdView {
		/**
		 * Name of the last call, empty until the first one arrives.
		 */
		String last = "";

		RecordingAdView(android.content.Context context) {
			super(context);
		}

		@Override
		public void pause() {
			last = "pause";
		}

		@Override
		public void resume() {
			last = "resume";
		}

		@Override
		public void destroy() {
			last = "destroy";
		}
	}

	@Test
	public void lifecycleDrivesTheBannerAndStopCancelsTheRound() {
		launch();
		// Putting the recording banner in MainActivity.adView lets the test observe what the
		// activity's pause, resume and destroy handlers do to it.
		RecordingAdView banner = new RecordingAdView(activity);
		MainActivity.adView = banner;
		controller.pause();
		assertEquals("pause", banner.last);
		controller.resume();
		assertEquals("resume", banner.last);
		// 1.5 s after easy is chosen the round is still dealing. Pausing and stopping the activity
		// then removes playTask, and ten more seconds never make the game active.
		click(R.id.imageButton1);
		idle(1500);
		controller.pause().stop();
		assertFalse(MainActivity.handler.hasCallbacks(MainActivity.playTask));
		idle(10000);
		assertFalse(MainActivity.gameActive);
		controller.destroy();
		assertEquals("destroy", banner.last);
	}
}
