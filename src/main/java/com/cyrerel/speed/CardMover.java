package com.cyrerel.speed;

import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

/**
 * This class moves one user card view between its hand slot and the two center piles. Each step is
 * a TranslateAnimation whose end posts a runnable that commits the game state in MainActivity.
 */
public class CardMover
{
	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that first loads CardMover, and every runnable posted here runs on that thread.
	 */
	static final Handler handler = new Handler();

	int slot, column, leftColumn, rightColumn;
	ImageView cardView, lastCardView;   // card view saved when a return move starts
	int cardIndex, cardResId;
	int callIndex = 0;  // use for return calls

	boolean animating = false;
	boolean locked = false;   // if true, card cannot be matched

	public void moveToTarget()   // current view/index/column/resID
		{
			Log.i("UserMoveTarget", "USER");

			// This maps a card index of 0-51 to its rank 0-12, the same as cardIndex % 13. For
			// example, 40 gives 1 and 25 gives 12.
			if (cardIndex >= 39)   // subtract card index from last col. before 13 to intialize 0-12
				{  column = cardIndex - 39;  }
			else if (cardIndex >= 26)   // subtract card index from last col. before 13 to intialize 0-12
				{  column = cardIndex - 26;  }
			else if (cardIndex >= 13)   // subtract card index from last col. before 13 to intialize 0-12
				{  column = cardIndex - 13;  }
			else
				{  column = cardIndex;  }

			// This uses the same 0-12 reduction for the left center card, so both sides compare on
			// rank alone.
			if (MainActivity.comCenterValue >= 39)   // subtract target card index from last col. before 13 to intialize 0-12
				{  leftColumn = MainActivity.comCenterValue - 39;  }
			else if (MainActivity.comCenterValue >= 26)   // subtract target card index from last col. before 13 to intialize 0-12
				{  leftColumn = MainActivity.comCenterValue - 26;  }
			else if (MainActivity.comCenterValue >= 13)   // subtract target card index from last col. before 13 to intialize 0-12
				{  leftColumn = MainActivity.comCenterValue - 13;  }
			else
				{  leftColumn = MainActivity.comCenterValue;  }

			if (MainActivity.userCenterValue >= 39)   // subtract target card index from last col. before 13 to intialize 0-12
				{  rightColumn = MainActivity.userCenterValue - 39;  }
			else if (MainActivity.userCenterValue >= 26)   // subtract target card index from last col. before 13 to intialize 0-12
				{  rightColumn = MainActivity.userCenterValue - 26;  }
			else if (MainActivity.userCenterValue >= 13)   // subtract target card index from last col. before 13 to intialize 0-12
				{  rightColumn = MainActivity.userCenterValue - 13;  }
			else
				{  rightColumn = MainActivity.userCenterValue;  }

			if (!locked)   // if this card is not moving or empty (used to prevent double activation
				{
					// The left center is tested first, so a card that fits both centers always
					// goes left.
					if ((column == leftColumn + 1) || (column == leftColumn - 1))   // if left card needs return call or is adjacent
						{
							// The center is claimed before the animation starts, so the next
							// adjacency test already compares against this card. Rank 99 marks it
							// in transit until moveLeftRunnable writes the real rank.
							MainActivity.comCenterValue = cardIndex;
							MainActivity.comCenterRank = 99;
							animateMoveLeft();
						}
					else if (((leftColumn == 12) && (column == 0)) || ((leftColumn == 0) && (column == 12)))   // ranks 0 and 12 count as adjacent (wrap around)
						{
							MainActivity.comCenterValue = cardIndex;
							MainActivity.comCenterRank = 99;
							animateMoveLeft();
						}
					else if ((column == rightColumn + 1) || (column == rightColumn - 1))   // if right card needs return call or is adjacent
						{
							MainActivity.userCenterValue = cardIndex;
							MainActivity.userCenterRank = 99;
							animateMoveRight();
						}
					else if(((rightColumn == 12) && (column == 0)) || ((rightColumn == 0) && (column == 12)))   // ranks 0 and 12 count as adjacent (wrap around)
						{
							MainActivity.userCenterValue = cardIndex;
							MainActivity.userCenterRank = 99;
							animateMoveRight();
						}
					else   // test which center card is closer to determine empty card fill (for center first)
						{
							// Gaps are plain differences and ignore the 12-to-0 wrap used above.
							// Column 11 against leftColumn 1 gives 10, not 2.
							int gapLeft = 0, gapRight = 0;

							if (column > leftColumn) {  gapLeft = column - leftColumn;  }
							else {  gapLeft = leftColumn - column;  }

							if (column > rightColumn)
								{  gapRight = column - rightColumn;  }
							else
								{
									gapRight = rightColumn - column;   // 0 = can't move, 1 = adjacent, 2 = one between
								}

							// Equal gaps fall through to animateReturn5, so ties bounce toward the
							// left center.
							if (gapLeft > gapRight)   // bounce toward the closer center card
								{  animateEmptyMoveRight();  }
							else
								{  animateReturn5();   }
						}
				}
		}

	  public void animateMoveLeft()
		{
			Log.i("moveTargetLeftImgv5", "USER");

			locked = true;   // lock card so it cannot be clicked again during use
			animating = true;
			cardView.bringToFront();

			// getLeft and getTop are relative to each view's parent, so this offset lands on
			// comCenter1 only when both views share the same parent.
			TranslateAnimation animation = new TranslateAnimation(0, MainActivity.comCenter1.getLeft() - cardView.getLeft(), 0, MainActivity.comCenter1.getTop() - cardView.getTop());
			animation.setAnimationListener(new Animation.AnimationListener()
			{
				  @Override
				  public void onAnimationEnd(Animation animation)
					{
						boolean test = false;  // test is used to check if the runnable posted ok
						// Keeps retrying until the Handler accepts the post. postDelayed returns
						// false when the message cannot be queued, and without this loop the move
						// would never finish and the card would stay locked.
						while (!test)
							{
								// This is posted rather than run inside onAnimationEnd, so view
								// changes such as clearAnimation happen in a later message, after
								// the animation callback has returned.
								test = handler.postDelayed(moveLeftRunnable, 0);
								Log.d("r_MoveLeft", "test=" + test);
							}
					}
				  @Override
				  public void onAnimationRepeat(Animation animation) {  }
				  @Override
				 public void onAnimationStart(Animation animation)
					{
						// Removing and re-posting restarts the 300 ms timer on every move.
						// resetCheckTask only runs 300 ms after the most recent card event, not
						// once per event.
						MainActivity.handler.removeCallbacks(MainActivity.resetCheckTask);
						boolean test1 = false;  // test1 is used to check if the runnable posted ok
						while (!test1) {  test1 = MainActivity.handler.postDelayed(MainActivity.resetCheckTask, 300);  Log.d("r_MainActivity.runnable1 user0", "test=" + test1);  }

						// SoundPool.play takes left and right volume 0.6, priority 0 and loop 0
						// (play once) at normal rate. It is skipped while stopped, while the menu
						// shows, or when sound is off.
						if (!MainActivity.stopped && !MainActivity.menuShown && MainActivity.soundOn)
							{  MainActivity.slideStreamId = MainActivity.slideSoundPool.play(MainActivity.slideSoundId, 0.6f, 0.6f, 0, 0, 1.0f);  }
					}
			});

			animation.setDuration(300);
			animation.setFillAfter(true);   // stay at the end position until the runnable clears it
			cardView.startAnimation(animation);
	  	}

		/**
		 * This finishes a move to the left center. It sets the center's real rank, blanks the hand
		 * slot, shows the card on comCenter1, marks the deck entry used and refills the slot.
		 */
		private final Runnable moveLeftRunnable = new Runnable()
				{  @Override public void run()
					{
						Log.i("Runnable MoveLeft", "USER");

						cardView.clearAnimation();
						animating = false;   // movement finished

						// The real rank replaces the 99 in-transit marker only now, after the card
						// has landed.
						if (cardIndex >= 39)   // subtract card index from last col. before 13 to intialize 0-12
							{  MainActivity.comCenterRank = cardIndex - 39;  }
						else if (cardIndex >= 26)   // subtract card index from last col. before 13 to intialize 0-12
							{  MainActivity.comCenterRank = cardIndex - 26;  }
						else if (cardIndex >= 13)   // subtract card index from last col. before 13 to intialize 0-12
							{  MainActivity.comCenterRank = cardIndex - 13;  }
						else
							{  MainActivity.comCenterRank = cardIndex;  }

						cardView.setImageResource(0);
						MainActivity.comCenter1.setImageResource(cardResId);
						// 99 is the used or empty marker throughout. Once set, this deck entry is
						// never dealt again and no longer counts as a card left.
						MainActivity.userDeckImages[cardIndex] = 99;
						column = 99;
						// This must be set before updateUserCards, which only refills or clears
						// the slot while userRefillPending is true.
						MainActivity.userRefillPending = true;
						MainActivity.userClearCount += 1;
						updateUserCards();

						// This runs after the slot has been refilled or cleared, so the check sees
						// the updated hand.
						MainActivity.centerClearCheck();
					}
				};

		/**
		 * This mirrors animateMoveLeft but targets comCenter2 and the user center value and rank.
		 */
		public void animateMoveRight()
			{
				Log.i("moveTargetRightImgv6", "USER");

				locked = true;   // lock card so it cannot be clicked again during use
				animating = true;
				cardView.bringToFront();

				TranslateAnimation animation = new TranslateAnimation(0, MainActivity.comCenter2.getLeft() - cardView.getLeft(), 0, MainActivity.comCenter2.getTop() - cardView.getTop());
				animation.setAnimationListener(new Animation.AnimationListener()
				{
						@Override
						public void onAnimationEnd(Animation animation)
							{
								boolean test = false;  // test is used to check if the runnable posted ok
								while (!test)
									{
										test = handler.postDelayed(moveRightRunnable, 0);
										Log.d("r_MoveRight", "test="+ test);
									}
							}
						@Override
						public void onAnimationRepeat(Animation animation) {  }
						@Override
						public void onAnimationStart(Animation animation)
							{
								MainActivity.handler.removeCallbacks(MainActivity.resetCheckTask);
								boolean test2 = false;  // test2 is used to check if the runnable posted ok
								while (!test2) {  test2 = MainActivity.handler.postDelayed(MainActivity.resetCheckTask, 300);  Log.d("r_MainActivity.runnable1 user 1", "test=" + test2);  }

								if (!MainActivity.stopped && !MainActivity.menuShown && MainActivity.soundOn)
									{  MainActivity.slideStreamId = MainActivity.slideSoundPool.play(MainActivity.slideSoundId, 0.6f, 0.6f, 0, 0, 1.0f);  }
							}
				});

				animation.setDuration(300);
				animation.setFillAfter(true);   // stay at the end position until the runnable clears it
				cardView.startAnimation(animation);
			}

		private final Runnable moveRightRunnable = new Runnable()
			{  @Override public void run()
				{
					Log.i("Runnable MoveRight", "USER");

					cardView.clearAnimation();
					animating = false;   // movement finished

					if (cardIndex >= 39)   // subtract card index from last col. before 13 to intialize 0-12
						{  MainActivity.userCenterRank = cardIndex - 39;  }
					else if (cardIndex >= 26)   // subtract card index from last col. before 13 to intialize 0-12
						{  MainActivity.userCenterRank = cardIndex - 26;  }
					else if (cardIndex >= 13)   // subtract card index from last col. before 13 to intialize 0-12
						{  MainActivity.userCenterRank = cardIndex - 13;  }
					else
						{  MainActivity.userCenterRank = cardIndex;  }

					cardView.setImageResource(0);
					MainActivity.comCenter2.setImageResource(cardResId);
					MainActivity.userDeckImages[cardIndex] = 99;
					column = 99;
					MainActivity.userRefillPending = true;
					MainActivity.userClearCount += 1;
					updateUserCards();

					MainActivity.centerClearCheck();
				}
			};

	  /**
	   * This handles a card that fits neither center. It slides to comCenter1 and then comes back,
	   * and it stays locked until return5AfterRunnable finishes.
	   */
	  public void animateReturn5()
	  	{
		  animating = true;   // mark card as moving
		  locked = true;   // lock card so it cannot be clicked again during use

		  lastCardView = cardView;
		  cardView.bringToFront();

		  TranslateAnimation animation = new TranslateAnimation(0, MainActivity.comCenter1.getLeft() - cardView.getLeft(), 0, MainActivity.comCenter1.getTop() - cardView.getTop());
		  animation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationEnd(Animation animation)
				{
					boolean test3 = false;  // test3 is used to check if the runnable posted ok
					while (!test3)
						{
							test3 = handler.postDelayed(return5Runnable, 0);
							Log.d("r_Return5", "test=" + test3);
						}
				}
				@Override
				public void onAnimationRepeat(Animation animation) {  }
				@Override
				public void onAnimationStart(Animation animation)
					{
						if (!MainActivity.stopped && !MainActivity.menuShown && MainActivity.soundOn)
							{  MainActivity.slideStreamId = MainActivity.slideSoundPool.play(MainActivity.slideSoundId, 0.6f, 0.6f, 0, 0, 1.0f);  }
					}
			});

		  animation.setDuration(300);
		  animation.setFillAfter(true);   // stay at the end position until the runnable clears it
		  cardView.startAnimation(animation);
		}

	  /**
	   * callIndex 1-4 picks hand slot 0-3 and leftReturnImage1-4. Any other value, including the
	   * default 0, falls to the last branch.
	   */
	  private final Runnable return5Runnable = new Runnable()
	  	{  @Override public void run()
	  		{
	  			Log.i("Runnable Return5", "USER");

				cardView.clearAnimation();   // clear call card animation before initializing it

				cardView.setImageResource(0);

				if (callIndex == 1)
				  {
					MainActivity.leftReturnImage1.bringToFront();
					MainActivity.leftReturnImage1.setImageResource(MainActivity.userCardValues[0]);
				  }
				  else if (callIndex == 2)
				  {
					MainActivity.leftReturnImage2.bringToFront();
					MainActivity.leftReturnImage2.setImageResource(MainActivity.userCardValues[1]);
				  }
				  else if (callIndex == 3)
				  {
					MainActivity.leftReturnImage3.bringToFront();
					MainActivity.leftReturnImage3.setImageResource(MainActivity.userCardValues[2]);
				  }
				  else if (callIndex == 4)
				  {
					MainActivity.leftReturnImage4.bringToFront();
					MainActivity.leftReturnImage4.setImageResource(MainActivity.userCardValues[3]);
				  }
				  else
				  {
					MainActivity.leftReturnImage4.bringToFront();
					MainActivity.leftReturnImage4.setImageResource(MainActivity.userCardValues[3]);
				  }

				animateReturnFromLeft();
	  		}
	  	};

	  /**
	   * The return view travels toward cardView's position over 500 ms, longer than the 300 ms
	   * outward slide.
	   */
	  public void animateReturnFromLeft()
		  {
			Log.i("ReturnEmptyMoveTargetLeftImgv5", "USER");

			animating = true;

			TranslateAnimation animation;

			if (callIndex == 1)
				{  animation = new TranslateAnimation(0, cardView.getLeft() - MainActivity.leftReturnImage1.getLeft(), 0, cardView.getTop() - MainActivity.leftReturnImage1.getTop());  }
				else if (callIndex == 2)
				{  animation = new TranslateAnimation(0, cardView.getLeft() - MainActivity.leftReturnImage2.getLeft(), 0, cardView.getTop() - MainActivity.leftReturnImage2.getTop());  }
				else if (callIndex == 3)
				{  animation = new TranslateAnimation(0, cardView.getLeft() - MainActivity.leftReturnImage3.getLeft(), 0, cardView.getTop() - MainActivity.leftReturnImage3.getTop());  }
				else if (callIndex == 4)
				{  animation = new TranslateAnimation(0, cardView.getLeft() - MainActivity.leftReturnImage4.getLeft(), 0, cardView.getTop() - MainActivity.leftReturnImage4.getTop());  }
				else
				{  animation = new TranslateAnimation(0, cardView.getLeft() - MainActivity.leftReturnImage4.getLeft(), 0, cardView.getTop() - MainActivity.leftReturnImage4.getTop());  }

			animation.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationEnd(Animation animation)
					{
						boolean test4 = false;   // test4 is used to check if the runnable posted ok
						// animating is cleared here, but locked stays true until
						// return5AfterRunnable puts the card back. moveToTarget only checks
						// locked, so the card cannot be played mid-return.
						animating = false;

						while (!test4)
							{
								test4 = handler.postDelayed(return5AfterRunnable, 0);
								Log.d("r_Return5After", "test=" + test4);
							}
					}
					@Override
					public void onAnimationRepeat(Animation animation) {  }
					@Override
					public void onAnimationStart(Animation animation)
						{
							if (!MainActivity.stopped && !MainActivity.menuShown)
								{  }
						}
				});

			animation.setDuration(500);
			animation.setFillAfter(true);

			if (callIndex == 1)
				{  MainActivity.leftReturnImage1.startAnimation(animation);  }
			else if (callIndex == 2)
				{  MainActivity.leftReturnImage2.startAnimation(animation);  }
			else if (callIndex == 3)
				{  MainActivity.leftReturnImage3.startAnimation(animation);  }
			else if (callIndex == 4)
				{  MainActivity.leftReturnImage4.startAnimation(animation);  }
			else
				{  MainActivity.leftReturnImage4.startAnimation(animation);  }
		}

		/**
		 * This puts the card image back in its hand slot and blanks the return view that carried
		 * it.
		 */
		private final Runnable return5AfterRunnable = new Runnable()
			{  @Override public void run()
				{
					Log.i("Runnable Return5After", "USER");

					// This is the only place the left bounce releases the lock taken in
					// animateReturn5.
					locked = false;

					if (callIndex == 1)
					  {
						MainActivity.leftReturnImage1.clearAnimation();
						cardView.bringToFront();
						cardView.setImageResource(MainActivity.userCardValues[0]);
						MainActivity.leftReturnImage1.setImageResource(0);   // set the animated image back to blank
					  }
					  else if (callIndex == 2)
					  {
						MainActivity.leftReturnImage2.clearAnimation();
						cardView.bringToFront();
						cardView.setImageResource(MainActivity.userCardValues[1]);
						MainActivity.leftReturnImage2.setImageResource(0);   // set the animated image back to blank
					  }
					  else if (callIndex == 3)
					  {
						MainActivity.leftReturnImage3.clearAnimation();
						cardView.bringToFront();
						cardView.setImageResource(MainActivity.userCardValues[2]);
						MainActivity.leftReturnImage3.setImageResource(0);   // set the animated image back to blank
					  }
					  else if (callIndex == 4)
					  {
						MainActivity.leftReturnImage4.clearAnimation();
						cardView.bringToFront();
						cardView.setImageResource(MainActivity.userCardValues[3]);
						MainActivity.leftReturnImage4.setImageResource(0);     // set the animated image back to blank
					  }
					 else
					  {
					  	Log.i("Runnable Return6After", "CallNo=?");
						Log.d("Runnable Return6After", "CallNo=" + callIndex);
						MainActivity.leftReturnImage4.clearAnimation();
						cardView.bringToFront();
						cardView.setImageResource(MainActivity.userCardValues[3]);
						MainActivity.leftReturnImage4.setImageResource(0);     // set the animated image back to blank
					  }
				}
			};

	  /**
	   * This is the right-hand version of animateReturn5. It bounces off comCenter2 and returns
	   * through rightReturnImage1-4.
	   */
	  public void animateEmptyMoveRight()
		{
			Log.i("EmptyMoveTargetRightImgv6", "USER");

			animating = true;   // mark card as moving
			locked = true;   // lock card so it cannot be clicked again during use

			lastCardView = cardView;   // remember the moving card
			cardView.bringToFront();

			TranslateAnimation animation = new TranslateAnimation(0, MainActivity.comCenter2.getLeft() - cardView.getLeft(), 0, MainActivity.comCenter2.getTop() - cardView.getTop());
			animation.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationEnd(Animation animation)
						{
							boolean test5 = false;   // test5 is used to check if the runnable posted ok
							while (!test5)
								{
									test5 = handler.postDelayed(return6Runnable, 0);
									Log.d("r_Return6", "test=" + test5);
								}
						}
					@Override
					public void onAnimationRepeat(Animation animation) {  }
					@Override
					public void onAnimationStart(Animation animation)
						{
							if (!MainActivity.stopped && !MainActivity.menuShown && MainActivity.soundOn)
								{  MainActivity.slideStreamId = MainActivity.slideSoundPool.play(MainActivity.slideSoundId, 0.6f, 0.6f, 0, 0, 1.0f);  }
						}
				});

			animation.setDuration(300);
			animation.setFillAfter(true);   // stay at the end position until the runnable clears it
			cardView.startAnimation(animation);
		}

		/**
		 * callIndex 1-4 maps to rightReturnImage1-4 and hand slot 0-3. Other values use rightReturnImage4.
		 */
		private final Runnable return6Runnable = new Runnable()
			{  @Override public void run()
				{
					Log.i("Runnable Return6", "USER");

					cardView.clearAnimation();   // clear call card animation before initializing it

					cardView.setImageResource(0);

					if (callIndex == 1)
					  {
						MainActivity.rightReturnImage1.bringToFront();
						MainActivity.rightReturnImage1.setImageResource(MainActivity.userCardValues[0]);
					  }
					  else if (callIndex == 2)
					  {
						MainActivity.rightReturnImage2.bringToFront();
						MainActivity.rightReturnImage2.setImageResource(MainActivity.userCardValues[1]);
					  }
					  else if (callIndex == 3)
					  {
						MainActivity.rightReturnImage3.bringToFront();
						MainActivity.rightReturnImage3.setImageResource(MainActivity.userCardValues[2]);
					  }
					  else if (callIndex == 4)
					  {
						MainActivity.rightReturnImage4.bringToFront();
						MainActivity.rightReturnImage4.setImageResource(MainActivity.userCardValues[3]);
					  }
					  else
					  {
						MainActivity.rightReturnImage4.bringToFront();
						MainActivity.rightReturnImage4.setImageResource(MainActivity.userCardValues[3]);
					  }

					animateReturnFromRight();
				}
			};

	  /**
	   * This animates over 500 ms, the same as animateReturnFromLeft.
	   */
	  public void animateReturnFromRight()
		{
			Log.i("ReturnEmptyMoveTargetRighttImgv6", "USER");

				animating = true;

				TranslateAnimation animation;

				if (callIndex == 1)
					{  animation = new TranslateAnimation(0, cardView.getLeft() - MainActivity.rightReturnImage1.getLeft(), 0, cardView.getTop() - MainActivity.rightReturnImage1.getTop());  }
				else if (callIndex == 2)
					{  animation = new TranslateAnimation(0, cardView.getLeft() - MainActivity.rightReturnImage2.getLeft(), 0, cardView.getTop() - MainActivity.rightReturnImage2.getTop());  }
				else if (callIndex == 3)
					{  animation = new TranslateAnimation(0, cardView.getLeft() - MainActivity.rightReturnImage3.getLeft(), 0, cardView.getTop() - MainActivity.rightReturnImage3.getTop());  }
				else if (callIndex == 4)
					{  animation = new TranslateAnimation(0, cardView.getLeft() - MainActivity.rightReturnImage4.getLeft(), 0, cardView.getTop() - MainActivity.rightReturnImage4.getTop());  }
				else
					{  animation = new TranslateAnimation(0, cardView.getLeft() - MainActivity.rightReturnImage4.getLeft(), 0, cardView.getTop() - MainActivity.rightReturnImage4.getTop());  }

				animation.setAnimationListener(new Animation.AnimationListener()
					{
						@Override
						public void onAnimationEnd(Animation animation)
							{
								boolean test6 = false;   // test6 is used to check if the runnable posted ok
								animating = false;
								while (!test6)
									{
										test6 = handler.postDelayed(return6AfterRunnable, 0);
										Log.d("r_Return6After", "test=" + test6);
									}
							}
						@Override
						public void onAnimationRepeat(Animation animation) {  }
						@Override
						public void onAnimationStart(Animation animation)
							{
								if (!MainActivity.stopped && !MainActivity.menuShown)
									{  }
							}
					});

				animation.setDuration(500);
				animation.setFillAfter(true);

				if (callIndex == 1)
					{  MainActivity.rightReturnImage1.startAnimation(animation);  }
				else if (callIndex == 2)
					{  MainActivity.rightReturnImage2.startAnimation(animation);  }
				else if (callIndex == 3)
					{  MainActivity.rightReturnImage3.startAnimation(animation);  }
				else if (callIndex == 4)
					{  MainActivity.rightReturnImage4.startAnimation(animation);  }
				else
					{  MainActivity.rightReturnImage4.startAnimation(animation);  }
			}

		/**
		 * This is the only place the right bounce releases its lock.
		 */
		private final Runnable return6AfterRunnable = new Runnable()
			{  @Override public void run()
				{
					Log.i("Runnable Return6After", "USER");

					locked = false;   // unlock card after the return

					if (callIndex == 1)
					  {
						MainActivity.rightReturnImage1.clearAnimation();
						cardView.bringToFront();
						cardView.setImageResource(MainActivity.userCardValues[0]);
						MainActivity.rightReturnImage1.setImageResource(0);     // set the animated image back to blank
					  }
					  else if (callIndex == 2)
					  {
						MainActivity.rightReturnImage2.clearAnimation();
						cardView.bringToFront();
						cardView.setImageResource(MainActivity.userCardValues[1]);
						MainActivity.rightReturnImage2.setImageResource(0);     // set the animated image back to blank
					  }
					  else if (callIndex == 3)
					  {
						MainActivity.rightReturnImage3.clearAnimation();
						cardView.bringToFront();
						cardView.setImageResource(MainActivity.userCardValues[2]);
						MainActivity.rightReturnImage3.setImageResource(0);     // set the animated image back to blank
					  }
					 else if (callIndex == 4)
					  {
						MainActivity.rightReturnImage4.clearAnimation();
						cardView.bringToFront();
						cardView.setImageResource(MainActivity.userCardValues[3]);
						MainActivity.rightReturnImage4.setImageResource(0);     // set the animated image back to blank
					  }
					 else
					  {
					  	Log.i("Runnable Return6After", "CallNo=?");
						MainActivity.rightReturnImage4.clearAnimation();
						cardView.bringToFront();
						cardView.setImageResource(MainActivity.userCardValues[3]);
						MainActivity.rightReturnImage4.setImageResource(0);     // set the animated image back to blank
					  }
				}
			};

	/**
	 * This refills the hand slot just emptied by cardView from the deck. If the deck count is
	 * zero, it clears that slot instead.
	 */
	public void updateUserCards()
		{
			Log.i("UserCardSet", "USER");

			if (MainActivity.userRefillPending == true)   // move card to next valid slot for target card
				{
					// Any entry other than 99 means cards remain. The flag is raised here and
					// lowered again when a card is dealt.
					for (int i = 0; i < MainActivity.userDeckImages.length; i++)   // check whether any cards are left in the deck
						{
							if (MainActivity.userDeckImages[i] != 99) {  MainActivity.userCardsRemain = 1;  }
						}

					// Dealing needs both a non-99 deck entry and a nonzero userDeckLeft count.
					if ((MainActivity.userCardsRemain == 1) && (MainActivity.userDeckLeft != 0))   // find next non used card in deck
						{
							// imageView7-10 map to slots 0-3. A view has one id, so at most one of
							// these four blocks runs. Each block deals only if the card at
							// userDeckPos is still unused.
							if ((cardView.getId() == R.id.imageView7) && (MainActivity.userDeckImages[MainActivity.userDeckOrder.get(MainActivity.userDeckPos)] != 99))   // sets cards to first avail. slot
								{
									this.slot = 0;
									MainActivity.userCardValues[0] = MainActivity.userDeckImages[MainActivity.userDeckOrder.get(MainActivity.userDeckPos)];
									MainActivity.userCardIds[0] = MainActivity.userDeckOrder.get(MainActivity.userDeckPos);
									MainActivity.userCardsRemain = 0;

									// The card is marked used as soon as it is dealt, so the scan
									// above stops counting it.
									MainActivity.userDeckImages[MainActivity.userDeckOrder.get(MainActivity.userDeckPos)] = 99;

									MainActivity.userMoveSlots[slot].setImageResource(MainActivity.userCardValues[0]);

									// userDeckPos only moves forward, one step per dealt card.
									MainActivity.userDeckPos = MainActivity.userDeckPos + 1;   // iterate to next card in the deck order

									animateSetUserCard();
								}
							if ((cardView.getId() == R.id.imageView8) && (MainActivity.userDeckImages[MainActivity.userDeckOrder.get(MainActivity.userDeckPos)] != 99))
								{
									this.slot = 1;
									MainActivity.userCardValues[1] = MainActivity.userDeckImages[MainActivity.userDeckOrder.get(MainActivity.userDeckPos)];
									MainActivity.userCardIds[1] = MainActivity.userDeckOrder.get(MainActivity.userDeckPos);
									MainActivity.userCardsRemain = 0;
									MainActivity.userDeckImages[MainActivity.userDeckOrder.get(MainActivity.userDeckPos)] = 99;

									MainActivity.userMoveSlots[slot].setImageResource(MainActivity.userCardValues[1]);

									MainActivity.userDeckPos = MainActivity.userDeckPos + 1;   // iterate to next card in the deck order

									animateSetUserCard();
								}
							if ((cardView.getId() == R.id.imageView9) && (MainActivity.userDeckImages[MainActivity.userDeckOrder.get(MainActivity.userDeckPos)] != 99))
								{
									this.slot = 2;
									MainActivity.userCardValues[2] = MainActivity.userDeckImages[MainActivity.userDeckOrder.get(MainActivity.userDeckPos)];
									MainActivity.userCardIds[2] = MainActivity.userDeckOrder.get(MainActivity.userDeckPos);
									MainActivity.userCardsRemain = 0;
									MainActivity.userDeckImages[MainActivity.userDeckOrder.get(MainActivity.userDeckPos)] = 99;

									MainActivity.userMoveSlots[slot].setImageResource(MainActivity.userCardValues[2]);

									MainActivity.userDeckPos = MainActivity.userDeckPos + 1;   // iterate to next card in the deck order

									animateSetUserCard();
								}
							if ((cardView.getId() == R.id.imageView10) && (MainActivity.userDeckImages[MainActivity.userDeckOrder.get(MainActivity.userDeckPos)] != 99))
								{
									this.slot = 3;
									MainActivity.userCardValues[3] = MainActivity.userDeckImages[MainActivity.userDeckOrder.get(MainActivity.userDeckPos)];
									MainActivity.userCardIds[3] = MainActivity.userDeckOrder.get(MainActivity.userDeckPos);
									MainActivity.userCardsRemain = 0;
									MainActivity.userDeckImages[MainActivity.userDeckOrder.get(MainActivity.userDeckPos)] = 99;

									MainActivity.userMoveSlots[slot].setImageResource(MainActivity.userCardValues[3]);

									MainActivity.userDeckPos = MainActivity.userDeckPos + 1;   // iterate to next card in the deck order

									animateSetUserCard();
								}
						}

					// With the deck empty there is no refill animation, so the slot is blanked at
					// once and its value and id are set to 99.
					if ((MainActivity.userRefillPending == true) && (MainActivity.userDeckLeft == 0))   // if the deck is empty, clear user card when used
						{
							boolean test7;   // test7 is used to check if the runnable posted ok
							// Normally setUserRunnable unlocks after the refill animation. No
							// animation runs on this path, so the unlock happens here.
							this.locked = false;   // unlock match for non animation use

							if (cardView.getId() == R.id.imageView7)
								{
									MainActivity.userSlot1.setImageResource(0);
									MainActivity.userCardValues[0] = 99;
									MainActivity.userCardIds[0] = 99;
									MainActivity.userRefillPending = false;
									MainActivity.handler.removeCallbacks(MainActivity.resetCheckTask);
									test7 = false;
									while (!test7)
										{
											test7 = MainActivity.handler.postDelayed(MainActivity.resetCheckTask, 300);
											Log.d("r_MainActivity.runnable1 0", "test=" + test7);
										}
								}

							if (cardView.getId() == R.id.imageView8)
								{
									MainActivity.userSlot2.setImageResource(0);
									MainActivity.userCardValues[1] = 99;
									MainActivity.userCardIds[1] = 99;
									MainActivity.userRefillPending = false;
									MainActivity.handler.removeCallbacks(MainActivity.resetCheckTask);
									test7 = false;
									while (!test7)
										{
											test7 = MainActivity.handler.postDelayed(MainActivity.resetCheckTask, 300);
											Log.d("r_MainActivity.runnable1 1", "test=" + test7);
										}
								}

							if (cardView.getId() == R.id.imageView9)
								{
									MainActivity.userSlot3.setImageResource(0);
									MainActivity.userCardValues[2] = 99;
									MainActivity.userCardIds[2] = 99;
									MainActivity.userRefillPending = false;
									MainActivity.handler.removeCallbacks(MainActivity.resetCheckTask);
									test7 = false;
									while (!test7)
										{
											test7 = MainActivity.handler.postDelayed(MainActivity.resetCheckTask, 300);
											Log.d("r_MainActivity.runnable1 2", "test=" + test7);
										}
								}

							if (cardView.getId() == R.id.imageView10)
								{
									MainActivity.userSlot4.setImageResource(0);
									MainActivity.userCardValues[3] = 99;
									MainActivity.userCardIds[3] = 99;
									MainActivity.userRefillPending = false;
									MainActivity.handler.removeCallbacks(MainActivity.resetCheckTask);
									test7 = false;
									while (!test7)
										{
											test7 = MainActivity.handler.postDelayed(MainActivity.resetCheckTask, 300);
											Log.d("r_MainActivity.runnable1 3", "test=" + test7);
										}
								}
						}
				}
		}

	/**
	 * This flies the dealt card from userMoveSlots[slot] to userSlots[slot]. It relies on slot
	 * having been set by updateUserCards.
	 */
	public void animateSetUserCard()
		{
			Log.i("setUserCardAnim", "USER");

		  MainActivity.userMoveSlots[slot].bringToFront();   // make card img visible as animation
		  MainActivity.userMoveSlots[slot].setImageResource(MainActivity.userCardValues[slot]);

		  TranslateAnimation animation = new TranslateAnimation(0, MainActivity.userSlots[slot].getLeft() - MainActivity.userMoveSlots[slot].getLeft(), 0, MainActivity.userSlots[slot].getTop() - MainActivity.userMoveSlots[slot].getTop());
		  animation.setAnimationListener(new Animation.AnimationListener()
		  {
			@Override
			public void onAnimationEnd(Animation animation)
			{
			  boolean test8 = false;   // test8 is used to check if the runnable posted ok
			  while (!test8)
				{
					test8 = handler.postDelayed(setUserRunnable, 0);
					Log.d("r_setUser", "test=" + test8);
				}
			}
			@Override
			public void onAnimationRepeat(Animation animation) {  }
			@Override
			public void onAnimationStart(Animation animation)
			{
				MainActivity.handler.removeCallbacks(MainActivity.resetCheckTask);
				boolean test = false;  // test is used to check if the runnable posted ok
				while (!test) {  test = MainActivity.handler.postDelayed(MainActivity.resetCheckTask, 300);  Log.d("r_MainActivity.runnable1 00", "test=" + test);  }

				// The card stays locked from the start of the deal until setUserRunnable.
				locked = true;

				if (!MainActivity.stopped && !MainActivity.menuShown)
					{  }
			}
		  });

		  // 30 ms makes the refill almost immediate, far shorter than the 300 ms play moves.
		  animation.setDuration(30);
		  animation.setFillAfter(true);   // stay at the end position until the runnable clears it
		  MainActivity.userMoveSlots[slot].startAnimation(animation);
		}

		/**
		 * This commits the deal. It shows the card in its slot, decrements the deck count, updates
		 * the count image and unlocks the card.
		 */
		private final Runnable setUserRunnable = new Runnable()
			{  @Override public void run()
				{
					boolean test9;   // test9 is used to check if the runnable posted ok
					Log.i("Runnable setUser", "USER");

					locked = false;   // makes the card live again

					MainActivity.userMoveSlots[slot].clearAnimation();     // clear the flying card animation

					MainActivity.userSlots[slot].setImageResource(MainActivity.userCardValues[slot]);
					MainActivity.userCardsRemain = 0;

					// bringToFront reorders siblings, so later calls end on top: centerStatusImage
					// over userDummy, and userRemainImage last of all.
					MainActivity.userDummy.bringToFront();   // make dummy card visible
					MainActivity.centerStatusImage.bringToFront();   // make center status visible

					// userDeckLeft indexes userCountImages, so the clamp keeps the index at 0 or
					// above. That array needs one entry for each count from 0 to the largest deck
					// size.
					MainActivity.userDeckLeft -= 1;
					if (MainActivity.userDeckLeft < 0) {  MainActivity.userDeckLeft = 0;  }
					MainActivity.userRemainImage.setImageResource(MainActivity.userCountImages[MainActivity.userDeckLeft]);

					// For example, dealing the last card takes the count from 1 to 0, which blanks
					// the dummy, all four fly views and the count image.
					if (MainActivity.userDeckLeft == 0)
						{
							MainActivity.userDummy.setImageResource(0);   // clear dummy card when deck is empty
							MainActivity.userMoveSlots[0].setImageResource(0);   // clear flying card when deck is empty
							MainActivity.userMoveSlots[1].setImageResource(0);   // clear flying card when deck is empty
							MainActivity.userMoveSlots[2].setImageResource(0);   // clear flying card when deck is empty
							MainActivity.userMoveSlots[3].setImageResource(0);   // clear flying card when deck is empty
							MainActivity.userRemainImage.setImageResource(0);
						}

					MainActivity.userRemainImage.bringToFront();   // make deck status visible

					MainActivity.userCardsRemain = 0;

					MainActivity.userRefillPending = false;

					MainActivity.centerClearCheck();

					MainActivity.handler.removeCallbacks(MainActivity.resetCheckTask);
					test9 = false;  // test9 is used to check if the runnable posted ok
					while (!test9)
						{
							test9 = MainActivity.handler.postDelayed(MainActivity.resetCheckTask, 300);
							Log.d("r_MainActivity.runnable1 user 01", "test=" + test9);
						}
				}
			};

	/**
	 * This slides the center card chosen by centerCardIds[1] from cardView onto comCenter2.
	 */
	public void animateUserToCenter()
	{
	  Log.i("startUserToCenterAnim()", "USER");

	  cardView.bringToFront();
	  cardView.setImageResource(MainActivity.userCenterImages[MainActivity.centerCardIds[1]]);

	  TranslateAnimation animation = new TranslateAnimation(0, MainActivity.comCenter2.getLeft()- cardView.getLeft(), 0, MainActivity.comCenter2.getTop() - cardView.getTop());
	  animation.setAnimationListener(new Animation.AnimationListener()
	  {
		@Override
		public void onAnimationEnd(Animation animation)
		{
		  boolean test10 = false;   // test10 is used to check if the runnable posted ok
		  while (!test10)
			{
				test10 = handler.postDelayed(centerFirstRunnable, 0);
				Log.d("r_setUserToCenter", "test=" + test10);
			}
		}
		@Override
		public void onAnimationRepeat(Animation animation) {  }
		@Override
		public void onAnimationStart(Animation animation)
		{
			locked = true;

			if (!MainActivity.stopped && !MainActivity.menuShown  && MainActivity.soundOn)
				{  MainActivity.slideStreamId = MainActivity.slideSoundPool.play(MainActivity.slideSoundId, 0.6f, 0.6f, 0, 0, 1.0f);  }
		}
	  });

	  animation.setDuration(300);
	  animation.setFillAfter(true);   // stay at the end position until the runnable clears it
	  cardView.startAnimation(animation);
	}

		/**
		 * This makes centerCardIds[1] the user center value and marks the center ready.
		 */
		private final Runnable centerFirstRunnable = new Runnable()
			{  @Override public void run()
				{
					boolean test10;   // test10 is used to check if the runnable posted ok
					Log.i("Runnable setUserToCenterFirst", "MAIN");

					locked = false;   // user card moved to center so it can move again

					MainActivity.comCenter2.setImageResource(MainActivity.userCenterImages[MainActivity.centerCardIds[1]]);

					MainActivity.userCenterValue = MainActivity.centerCardIds[1];
					MainActivity.userCardsRemain = 0;
					MainActivity.userClearCount += 1;

					cardView.bringToFront();
					cardView.clearAnimation();
					cardView.setImageResource(0);

					MainActivity.userRemainImage.bringToFront();   // make deck status visible
					MainActivity.centerStatusImage.bringToFront();   // make center status visible

					MainActivity.centerReady = true;

					// This restarts centerClearCheckTask so it runs 250 ms after the latest center
					// setup.
					MainActivity.handler.removeCallbacks(MainActivity.centerClearCheckTask);
					test10 = false;  // test10 is used to check if the runnable posted ok
					while (!test10)
						{
							test10 = MainActivity.handler.postDelayed(MainActivity.centerClearCheckTask, 250);
							Log.d("r_MainActivity.CenterClearCheck userr", "test=" + test10);
						}
				}
			};
}
