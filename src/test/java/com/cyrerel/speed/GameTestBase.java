package com.cyrerel.speed;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts MainActivity as Android does and drives it through clicks, taps, keys and the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void resetStatics() {
		// MainActivity keeps its state in statics that outlive one activity.
		MainActivity.soundOn = true;
		MainActivity.roundOver = false;
		MainActivity.handler.removeCallbacksAndMessages(null);
	}

	MainActivity launch() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		return activity;
	}

	static void putPref(String file, String key, int value) {
		RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE)
				.edit().putInt(key, value).commit();
	}

	static int pref(String file, String key) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, -1);
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void idleUntil(long uptimeMillis) {
		idle(Math.max(0, uptimeMillis - SystemClock.uptimeMillis()));
	}

	/** Advances the clock in 10 ms steps until the condition holds; fails after maxMs. */
	static void waitFor(BooleanSupplier condition, long maxMs) {
		for (long t = 0; !condition.getAsBoolean(); t += 10) {
			if (t > maxMs) {
				throw new AssertionError("condition not met in " + maxMs + " ms");
			}
			idle(10);
		}
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		idle(0);
	}

	void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(0);
	}

	/** Starts a round from the title and waits until GO has passed and play runs. */
	void startRound(int button) {
		click(button);
		waitFor(() -> MainActivity.playStarted, 10000);
	}

	/** Taps the board where the card view lies; the board's touch listener does the rest. */
	static void tap(View card) {
		float x = card.getLeft() + card.getWidth() / 2f;
		float y = card.getTop() + card.getHeight() / 2f;
		MainActivity.boardLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		MainActivity.boardLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	static int shown(ImageView view) {
		Drawable drawable = view.getDrawable();
		return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
	}

	static boolean visible(View view) {
		return view.getVisibility() == View.VISIBLE;
	}

	/** Moves a card still in the pile to its bottom, so that the refills a test waits for draw others. */
	static void toBottom(ArrayList<Integer> order, int pos, int index) {
		if (order.indexOf(index) >= pos) {
			order.remove(Integer.valueOf(index));
			order.add(index);
		}
	}

	/** Puts card id (0–25 the player's, 26–51 the computer's; 99 empty) in a hand slot. */
	static void userCard(int slot, int id) {
		if (id != 99) {
			toBottom(MainActivity.userDeckOrder, MainActivity.userDeckPos, id);
		}
		MainActivity.userCardIds[slot] = id;
		MainActivity.userCardValues[slot] = id == 99 ? 99 : MainActivity.allCardImages[id];
		MainActivity.userSlots[slot].setImageResource(id == 99 ? 0 : MainActivity.allCardImages[id]);
	}

	static void comCard(int slot, int id) {
		if (id != 99) {
			toBottom(MainActivity.comDeckOrder, MainActivity.comDeckPos, id - 26);
		}
		MainActivity.comCardIds[slot] = id;
		MainActivity.comCardValues[slot] = id == 99 ? 99 : MainActivity.allCardImages[id];
		MainActivity.comSlots[slot].setImageResource(id == 99 ? 0 : MainActivity.allCardImages[id]);
	}

	static void centers(int left, int right) {
		MainActivity.comCenterValue = left;
		MainActivity.comCenterRank = left % 13;
		MainActivity.userCenterValue = right;
		MainActivity.userCenterRank = right % 13;
	}

	static void hands(int[] user, int[] com) {
		for (int i = 0; i < 4; i++) {
			userCard(i, user[i]);
			comCard(i, com[i]);
		}
	}
}
