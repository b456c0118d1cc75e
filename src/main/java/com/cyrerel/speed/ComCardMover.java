/*
 * Drives the computer player's card moves. moveToTarget checks whether a card is one rank from
 * either center pile and, if so, claims that pile in MainActivity's static state and starts a 300
 * ms slide. When the slide ends, a runnable posted on the shared handler does several things: it
 * clears the animation, records the real rank, shows the card on the center view and marks the
 * card used. It then calls placeCardsOnSlots, which deals the next deck card into the emptied slot
 * through animateToSlot and setComTask. busy is set when a move starts and cleared only when that
 * refill finishes or the deck is empty, so moveToTarget ignores a mover whose last move is still
 * running. animateToCenter and setCenterTask separately slide a card onto the left center pile and
 * schedule MainActivity's center check.
 */
package com.cyrerel.speed;

import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class ComCardMover {
	// Card number and position variables
	ImageView cardView;
	/**
	 * Card index with an offset for each block of 13; this mover's cards use 26 to 51, as the
	 * cardIndex - 26 array lookups below require.
	 */
	int cardIndex;
	/**
	 * Drawable shown on the center pile view once a move to that pile finishes.
	 */
	int cardResId;
	/**
	 * Rank 0 to 12 of this card, derived from cardIndex on each moveToTarget call.
	 */
	int position;
	/**
	 * Ranks 0 to 12 of the left and right center piles, recomputed from MainActivity on each
	 * moveToTarget call.
	 */
	int leftPosition;
	int rightPosition;
	int phase = 0;
	/**
	 * Slot 0 to 3 being refilled; set in placeCardsOnSlots and read later by animateToSlot and
	 * setComTask, so it must not change between those calls.
	 */
	int slot;
	// control switches
	boolean moving = false;
	/**
	 * True from the start of a move until the slot refill finishes or the deck runs out;
	 * moveToTarget does nothing while it is set.
	 */
	boolean busy = false;
	
	/**
	 * Reduces each value to a rank by subtracting 13, 26 or 39, then plays on the first pile one
	 * rank away, trying the left pile before the right. E.g. cardIndex 41 gives position 2 and
	 * comCenterValue 16 gives leftPosition 3; 2 equals 3 - 1, so the card goes left.
	 */
	public void moveToTarget()
	{
		Log.i("ComMoveTarget", "COM");
		 // first get position indexes for cards from 0 to 12 
		if (cardIndex >= 39)
			position = cardIndex - 39;
		else if (cardIndex >= 26)
			position = cardIndex - 26;
		
		// Center values may come from any of the four 13-card blocks, so all four ranges are
		// reduced here.
		if (MainActivity.comCenterValue >= 39)
			leftPosition = MainActivity.comCenterValue - 39;
		else if (MainActivity.comCenterValue >= 26)
			leftPosition = MainActivity.comCenterValue - 26;
		else if (MainActivity.comCenterValue >= 13)
			leftPosition = MainActivity.comCenterValue - 13;
		else
			leftPosition = MainActivity.comCenterValue;
		
		if (MainActivity.userCenterValue >= 39)
			rightPosition = MainActivity.userCenterValue - 39;
		else if (MainActivity.userCenterValue >= 26)
			rightPosition = MainActivity.userCenterValue - 26;
		else if (MainActivity.userCenterValue >= 13)
			rightPosition = MainActivity.userCenterValue - 13;
		else
			rightPosition = MainActivity.userCenterValue;
		
		if (busy == false)
		{
			// Ranks wrap around, so the two cases after this one also count 12 and 0 as adjacent.
			if ( (position == (leftPosition + 1) || position == (leftPosition - 1)) ) 
			{
				// The pile is claimed before the animation starts. Its rank is set to 99 so that
				// no rank check matches it until moveLeftTask stores the real rank.
				MainActivity.comCenterValue = cardIndex;
				MainActivity.comCenterRank = 99;
				animateMoveLeft();
			}
			else if (leftPosition == 12 && position == 0)
			{
				MainActivity.comCenterValue = cardIndex;
				MainActivity.comCenterRank = 99;
				animateMoveLeft();
			}
			else if (leftPosition == 0 && position == 12)
			{
				MainActivity.comCenterValue = cardIndex;
				MainActivity.comCenterRank = 99;
				animateMoveLeft();
			}
			else if ( (position == (rightPosition + 1) || position == (rightPosition - 1)) ) 
			{
				// Right pile: the same claim as above, but in the user center fields.
				MainActivity.userCenterValue = cardIndex;
				MainActivity.userCenterRank = 99;
				animateMoveRight();
			}
			else if (rightPosition == 12 && position == 0)
			{
				MainActivity.userCenterValue = cardIndex;
				MainActivity.userCenterRank = 99;
				animateMoveRight();
			}
			else if (rightPosition == 0 && position == 12)
			{
				MainActivity.userCenterValue = cardIndex;
				MainActivity.userCenterRank = 99;
				animateMoveRight();
			}
		}
	}
	
	public void animateMoveLeft()
	{
		Log.i("moveTargetLeftImgv5", "COM");
		moving = true;
		busy = true;
		cardView.bringToFront();
		// The translation is the offset from the card's layout position to comCenter1's, so the
		// card lands exactly on the pile.
		TranslateAnimation moveLeft = new TranslateAnimation(0, MainActivity.comCenter1.getLeft() - cardView.getLeft(),
				0, MainActivity.comCenter1.getTop() - cardView.getTop());
		
		moveLeft.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation) {
				boolean test = false;
				// Cancelling first leaves one pending resetCheckTask and restarts its 300 ms delay
				// on every move. postDelayed is retried until it reports that the runnable was
				// queued.
				MainActivity.handler.removeCallbacks(MainActivity.resetCheckTask);
				while (test == false)
				{
					test = MainActivity.handler.postDelayed(MainActivity.resetCheckTask, 300);
					Log.d("r_MainActivity.runnable1", "test=" + test);
				}
				// The slide sound plays only while the game runs, no menu is up and sound is
				// enabled.
				if (!MainActivity.stopped && !MainActivity.menuShown && MainActivity.soundOn)
					MainActivity.slideStreamId = MainActivity.slideSoundPool.play(MainActivity.slideSoundId, 0.6f, 0.6f, 0, 0, 1.0f);
			}
           
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
           
			@Override
			public void onAnimationEnd(Animation animation) {
				// call center card check / set runnable here
				boolean test = false;
				while (test == false) {
					// A zero delay runs moveLeftTask on a later pass of the handler's looper,
					// after this callback has returned.
					test = handler.postDelayed(moveLeftTask, 0);
					Log.d("r_MoveLeft", "test=" + test);
				}
			}
		});
       
		moveLeft.setDuration(300);
		// Fill-after keeps the card drawn at the pile until the task calls clearAnimation; the
		// view's layout position itself never moves.
		moveLeft.setFillAfter(true);
		cardView.startAnimation(moveLeft);
	}

	public void animateMoveRight()
	{
		Log.i("moveTargetRightImgv6", "COM");
		moving = true;
		busy = true;
		cardView.bringToFront();
		// Mirror of animateMoveLeft toward comCenter2, ending in moveRightTask.
		TranslateAnimation moveRight = new TranslateAnimation(0, MainActivity.comCenter2.getLeft() - cardView.getLeft(),
				0, MainActivity.comCenter2.getTop() - cardView.getTop());
       
		moveRight.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation) {
				boolean test = false;
				MainActivity.handler.removeCallbacks(MainActivity.resetCheckTask);
				while (test == false)
				{
					test = MainActivity.handler.postDelayed(MainActivity.resetCheckTask, 300);
					Log.d("r_MainActivity.runnable1", "test=" + test);
				}
				if (!MainActivity.stopped && !MainActivity.menuShown && MainActivity.soundOn)
					MainActivity.slideStreamId = MainActivity.slideSoundPool.play(MainActivity.slideSoundId, 0.6f, 0.6f, 0, 0, 1.0f);
			}
           
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
           
			@Override
			public void onAnimationEnd(Animation animation) {
				// call center card check / set runnable here
				boolean test = false;
				while (test == false) {
					test = handler.postDelayed(moveRightTask, 0);
					Log.d("r_MoveRight", "test=" + test);
				}
			}
		});
       
		moveRight.setDuration(300);
		moveRight.setFillAfter(true);
		cardView.startAnimation(moveRight);
	}
	
	 /**
	  * Shared by all movers; the no-argument constructor binds it to the looper of the thread that
	  * first initializes this class.
	  */
	 static final Handler handler = new Handler();
     
  	/**
  	 * Finishes a left move. It shows the card on comCenter1, blanks the moving view and marks the
  	 * card used in comDeckImages at cardIndex - 26, which needs cardIndex of 26 or more.
  	 */
  	private final Runnable moveLeftTask = new Runnable()
  	{
    	public void run()
    	{
       	Log.i("Runnable MoveLeft", "COM");
       	cardView.clearAnimation();
       	moving = false;
       	// Same suit reduction as moveToTarget, here covering all four ranges.
       	if (cardIndex >= 39)
       	MainActivity.comCenterRank = cardIndex - 39;
       	else if (cardIndex >= 26)
       	MainActivity.comCenterRank = cardIndex - 26;
   		else if (cardIndex >= 13)
   		MainActivity.comCenterRank = cardIndex - 13;
   		else
   		MainActivity.comCenterRank = cardIndex;
       	cardView.setImageResource(0);
       	MainActivity.comCenter1.setImageResource(cardResId);
       	MainActivity.comDeckImages[cardIndex - 26] = 99;
       	position = 99;
       	// comRefillPending lets placeCardsOnSlots refill the slot just emptied.
       	MainActivity.comRefillPending = true;
       	MainActivity.comClearCount++;
       	placeCardsOnSlots();
       	MainActivity.centerClearCheck();
    	}
  	};
  	
  	/**
  	 * Same as moveLeftTask, but stores the rank in userCenterRank and shows the card on
  	 * comCenter2.
  	 */
  	private final Runnable moveRightTask = new Runnable()
  	{
    	public void run()
    	{
       	Log.i("Runnable MoveRight", "COM");
       	cardView.clearAnimation();
       	moving = false;
       	if (cardIndex >= 39)
       	MainActivity.userCenterRank = cardIndex - 39;
       	else if (cardIndex >= 26)
       	MainActivity.userCenterRank = cardIndex - 26;
   		else if (cardIndex >= 13)
   		MainActivity.userCenterRank = cardIndex - 13;
   		else
   		MainActivity.userCenterRank = cardIndex;
       	cardView.setImageResource(0);
       	MainActivity.comCenter2.setImageResource(cardResId);
       	MainActivity.comDeckImages[cardIndex - 26] = 99;
       	position = 99;
       	MainActivity.comRefillPending = true;
       	MainActivity.comClearCount++;
       	placeCardsOnSlots();
       	MainActivity.centerClearCheck();
    	}
  	};
  	
  	/**
  	 * Runs only while comRefillPending is set. It refills the slot that matches cardView's id with the
  	 * next card in comDeckOrder. If the deck is empty, it blanks that slot and frees the mover.
  	 */
  	public void placeCardsOnSlots()
  	{
  		// check if com card slots need to be filled based on empty array positions
  		Log.i("ComCardSet", "COM");
  		if(MainActivity.comRefillPending == true)
        {
  			// The scan only ever raises comCardsRemain to 1 when any deck image is not yet 99; it
  			// depends on earlier steps having reset it to 0.
  			for (int x = 0; x < MainActivity.comDeckImages.length; x++)
  			{
  				if (MainActivity.comDeckImages[x] != 99)
  				{
  					MainActivity.comCardsRemain = 1;
  				}
  			}

         	// A card is dealt only if some deck image is still unused and comDeckLeft is nonzero.
         	if (MainActivity.comCardsRemain == 1 && MainActivity.comDeckLeft != 0)
         	{
         		// The slot is chosen by which view this mover controls: imageView1 to imageView4
         		// map to slots 0 to 3.
         		if(cardView.getId() == R.id.imageView1)
         		{
         			// The next card is the comDeckOrder entry at comDeckPos, taken only if its
         			// comDeckImages entry is not already 99. Its drawable goes to comCardValues
         			// and its index plus 26 goes to comCardIds; e.g. an order value of 7 gives id
         			// 33. The image entry is set to 99 before comDeckPos advances.
         			if (MainActivity.comDeckImages[MainActivity.comDeckOrder.get(MainActivity.comDeckPos)] != 99)
         			{
             			slot = 0;
             			MainActivity.comCardValues[0] = MainActivity.comDeckImages[MainActivity.comDeckOrder.get(MainActivity.comDeckPos)];
             			MainActivity.comCardIds[0] = MainActivity.comDeckOrder.get(MainActivity.comDeckPos) + 26;
             			MainActivity.comCardsRemain = 0;
             			MainActivity.comDeckImages[MainActivity.comDeckOrder.get(MainActivity.comDeckPos)] = 99;
        				MainActivity.comMoveSlots[slot].setImageResource(MainActivity.comCardValues[slot]);
        				MainActivity.comDeckPos++;
        				animateToSlot();
         			}
             	}
               	if(cardView.getId() == R.id.imageView2)
               	{
               		if (MainActivity.comDeckImages[MainActivity.comDeckOrder.get(MainActivity.comDeckPos)] != 99)
             		{
               			slot = 1;
               			MainActivity.comCardValues[1] = MainActivity.comDeckImages[MainActivity.comDeckOrder.get(MainActivity.comDeckPos)];
               			MainActivity.comCardIds[1] = MainActivity.comDeckOrder.get(MainActivity.comDeckPos) + 26;
               			MainActivity.comCardsRemain = 0;
               			MainActivity.comDeckImages[MainActivity.comDeckOrder.get(MainActivity.comDeckPos)] = 99;
             			MainActivity.comMoveSlots[slot].setImageResource(MainActivity.comCardValues[slot]);
             			MainActivity.comDeckPos++;
             			animateToSlot();
             		}
             	}
               	if(cardView.getId() == R.id.imageView3)
               	{
               		if (MainActivity.comDeckImages[MainActivity.comDeckOrder.get(MainActivity.comDeckPos)] != 99)
             		{
               			slot = 2;
               			MainActivity.comCardValues[2] = MainActivity.comDeckImages[MainActivity.comDeckOrder.get(MainActivity.comDeckPos)];
               			MainActivity.comCardIds[2] = MainActivity.comDeckOrder.get(MainActivity.comDeckPos) + 26;
               			MainActivity.comCardsRemain = 0;
               			MainActivity.comDeckImages[MainActivity.comDeckOrder.get(MainActivity.comDeckPos)] = 99;
             			MainActivity.comMoveSlots[slot].setImageResource(MainActivity.comCardValues[slot]);
             			MainActivity.comDeckPos++;
             			animateToSlot();
             		}
             	}
               	if(cardView.getId() == R.id.imageView4)
               	{
               		if (MainActivity.comDeckImages[MainActivity.comDeckOrder.get(MainActivity.comDeckPos)] != 99)
             		{
               			slot = 3;
               			MainActivity.comCardValues[3] = MainActivity.comDeckImages[MainActivity.comDeckOrder.get(MainActivity.comDeckPos)];
               			MainActivity.comCardIds[3] = MainActivity.comDeckOrder.get(MainActivity.comDeckPos) + 26;
               			MainActivity.comCardsRemain = 0;
               			MainActivity.comDeckImages[MainActivity.comDeckOrder.get(MainActivity.comDeckPos)] = 99;
             			MainActivity.comMoveSlots[slot].setImageResource(MainActivity.comCardValues[slot]);
             			MainActivity.comDeckPos++;
             			animateToSlot();
             		}
             	}
         	}
			// With the deck empty, the slot is blanked and marked 99, and the reset timer is
			// restarted. busy is released here because no refill animation will follow to release
			// it.
			if(MainActivity.comRefillPending == true && MainActivity.comDeckLeft == 0)
			{
         		busy = false;
				if(cardView.getId() == R.id.imageView1)
	        	{
					MainActivity.comSlot1.setImageResource(0);
					MainActivity.comCardValues[0] = 99;
					MainActivity.comCardIds[0] = 99;
					MainActivity.comRefillPending = false;
					boolean test = false;
					MainActivity.handler.removeCallbacks(MainActivity.resetCheckTask);
					while (test == false)
					{
						test = MainActivity.handler.postDelayed(MainActivity.resetCheckTask, 300);
						Log.d("r_MainActivity.runnable1 77", "test=" + test);
					}
	        	}
	            if(cardView.getId() == R.id.imageView2)
	            {
	         		MainActivity.comSlot2.setImageResource(0);
	         		MainActivity.comCardValues[1] = 99;
	         		MainActivity.comCardIds[1] = 99;
	           		MainActivity.comRefillPending = false;
					boolean test = false;
					MainActivity.handler.removeCallbacks(MainActivity.resetCheckTask);
					while (test == false)
					{
						test = MainActivity.handler.postDelayed(MainActivity.resetCheckTask, 300);
						Log.d("r_MainActivity.runnable1 78", "test=" + test);
					}
	          	}
	            if(cardView.getId() == R.id.imageView3)
	            {
	          		MainActivity.comSlot3.setImageResource(0);
	          		MainActivity.comCardValues[2] = 99;
	          		MainActivity.comCardIds[2] = 99;
		            MainActivity.comRefillPending = false;
					boolean test = false;
					MainActivity.handler.removeCallbacks(MainActivity.resetCheckTask);
					while (test == false)
					{
						test = MainActivity.handler.postDelayed(MainActivity.resetCheckTask, 300);
						Log.d("r_MainActivity.runnable1 79", "test=" + test);
					}
	          	}
	            if(cardView.getId() == R.id.imageView4)
	            {
	          		MainActivity.comSlot4.setImageResource(0);
	          		MainActivity.comCardValues[3] = 99;
	          		MainActivity.comCardIds[3] = 99;
		            MainActivity.comRefillPending = false;
					boolean test = false;
					MainActivity.handler.removeCallbacks(MainActivity.resetCheckTask);
					while (test == false)
					{
						test = MainActivity.handler.postDelayed(MainActivity.resetCheckTask, 300);
						Log.d("r_MainActivity.runnable1 79", "test=" + test);
					}
	          	}
			}
        }
  	}
  	
  	/**
  	 * Slides comMoveSlots[slot] onto comSlots[slot] in 30 ms, then posts setComTask; slot must
  	 * already be set by placeCardsOnSlots.
  	 */
  	public void animateToSlot()
	{
		Log.i("setComCardAnim", "COM");
		
		MainActivity.comMoveSlots[slot].bringToFront();
		
        MainActivity.comMoveSlots[slot].setImageResource(MainActivity.comCardValues[slot]);
		TranslateAnimation moveTo = new TranslateAnimation(0, MainActivity.comSlots[slot].getLeft()
				- MainActivity.comMoveSlots[slot].getLeft(), 0, MainActivity.comSlots[slot].getTop()
				- MainActivity.comMoveSlots[slot].getTop());
       
		moveTo.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation) {
				boolean test = false;
				MainActivity.handler.removeCallbacks(MainActivity.resetCheckTask);
				while (test == false)
				{
					test = MainActivity.handler.postDelayed(MainActivity.resetCheckTask, 300);
					Log.d("r_MainActivity.runnable1 177", "test=" + test);
				}
				if (!MainActivity.stopped && !MainActivity.menuShown)
				{
				}
           	}
           
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
           
			@Override
			public void onAnimationEnd(Animation animation) {
		       	// call center card check / set runnable here
				boolean test = false;
				while (test == false) {
					test = handler.postDelayed(setComTask, 0);
					Log.d("r_setCom", "test=" + test);
				}
			}
		});
       
		moveTo.setDuration(30);
		moveTo.setFillAfter(true);
		MainActivity.comMoveSlots[slot].startAnimation(moveTo);
	}


   /**
    * Ends a refill. It shows the card on the slot view, lowers comDeckLeft (held at 0 or above)
    * and shows the matching counter image. It then frees the mover and restarts the reset timer.
    */
   private final Runnable setComTask = new Runnable()
   {
 	public void run()
 	{	
 		Log.i("Runnable setCom", "COM");
 		// Read once so every step below uses the same slot.
 		int slotIndex = slot;
 		busy = false;
 		MainActivity.comMoveSlots[slotIndex].clearAnimation();
        MainActivity.comSlots[slotIndex].setImageResource(MainActivity.comCardValues[slotIndex]);
 		
 		MainActivity.comCardsRemain = 0;
 		MainActivity.comDummy.bringToFront();
 		
 		MainActivity.comDeckLeft--;
 		if(MainActivity.comDeckLeft < 0)
 			MainActivity.comDeckLeft = 0;
 		
 		// comCountImages is indexed by the remaining count, so it needs an entry for every count
 		// from 0 up to the starting deck size.
 		MainActivity.comRemainImage.setImageResource(MainActivity.comCountImages[MainActivity.comDeckLeft]);
 		
        // On the last card, the moving views and the counter are blanked since nothing is left to
        // deal.
        if (MainActivity.comDeckLeft == 0)
        {
        	// the deck is empty, so clear the moving card images
         	MainActivity.comDummy.setImageResource(0);
        	MainActivity.comMoveSlots[0].setImageResource(0);
        	MainActivity.comMoveSlots[1].setImageResource(0);
        	MainActivity.comMoveSlots[2].setImageResource(0);
        	MainActivity.comMoveSlots[3].setImageResource(0);
        	MainActivity.comRemainImage.setImageResource(0);
        }

 		MainActivity.comRemainImage.bringToFront();
 		MainActivity.comCardsRemain = 0;
 		// Clearing comRefillPending ends the refill cycle, so later placeCardsOnSlots calls do
 		// nothing until the next played card sets it again.
 		MainActivity.comRefillPending = false;
 		MainActivity.centerClearCheck();
 		MainActivity.handler.removeCallbacks(MainActivity.resetCheckTask);
		boolean test = false;
		while (test == false)
		{
			test = MainActivity.handler.postDelayed(MainActivity.resetCheckTask, 300);
			Log.d("r_MainActivity.runnable1 277", "test=" + test);
		}
 	}
   };
   
   /**
    * Slides this mover's card onto comCenter1 using the image for centerCardIds[0], which must be
    * 26 or more because of the 26 offset. Unlike moveToTarget, it does not check busy.
    */
   public void animateToCenter()
	{
		Log.i("ComToCenterAnim()", "COM");
		cardView.bringToFront();
		MainActivity.centerStatusImage.bringToFront();
		cardView.setImageResource(MainActivity.comCenterImages[MainActivity.centerCardIds[0] - 26]);
		TranslateAnimation moveTo = new TranslateAnimation(0, MainActivity.comCenter1.getLeft() - cardView.getLeft(), 0, MainActivity.comCenter1.getTop() - cardView.getTop());
       
		moveTo.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation) {
				// busy is set only when the slide actually starts, not when animateToCenter is
				// called.
				busy = true;
				MainActivity.centerStatusImage.setImageResource(0);
				if (!MainActivity.stopped && !MainActivity.menuShown && MainActivity.soundOn)
					MainActivity.slideStreamId = MainActivity.slideSoundPool.play(MainActivity.slideSoundId, 0.6f, 0.6f, 0, 0, 1.0f);
			}
           
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
           
			@Override
			public void onAnimationEnd(Animation animation) {
				// call center card check / set runnable here
					boolean test = false;
					while (test == false) {
						test = handler.postDelayed(setCenterTask, 0);
						Log.d("r_setComToCenter", "test=" + test);
					}
			}
		});
       
		moveTo.setDuration(300);
		moveTo.setFillAfter(true);
		cardView.startAnimation(moveTo);
	}
	
   /**
    * Finishes animateToCenter. It makes centerCardIds[0] the left pile's value and sets
    * centerReady, then schedules centerClearCheckTask 250 ms later after cancelling any pending
    * one.
    */
   private final Runnable setCenterTask = new Runnable()
  	{
    	public void run()
    	{
       	Log.i("Runnable setComToCenter", "COM");
       		busy = false;
       		
       		MainActivity.comCenter1.setImageResource(MainActivity.comCenterImages[MainActivity.centerCardIds[0] - 26]);
       		MainActivity.comCenterValue = MainActivity.centerCardIds[0];
       		MainActivity.comCardsRemain = 0;
       		MainActivity.comClearCount++;
       	// The moving view is blanked and cleared of its fill-after transform, so it goes back
       	// unseen to its own position.
       	cardView.setImageResource(0);
       	cardView.bringToFront();
       	cardView.clearAnimation();
       	
       	MainActivity.comRemainImage.bringToFront();
       	MainActivity.centerStatusImage.bringToFront();
       	
           MainActivity.centerReady = true;
           MainActivity.handler.removeCallbacks(MainActivity.centerClearCheckTask);
			boolean test = false;
			while (test == false)
			{
				test = MainActivity.handler.postDelayed(MainActivity.centerClearCheckTask, 250);
				Log.d("r_MainActivity.CenterClearCheck 00", "test=" + test);
			}
    	}
  	};
}
