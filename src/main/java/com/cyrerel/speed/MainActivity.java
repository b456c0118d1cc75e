package com.cyrerel.speed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The activity is the click listener for the buttons of both the title layout and the play layout.
 * onClick switches on the view id, so a newly wired button also needs a case there.
 */
public class MainActivity extends Activity implements View.OnClickListener{


	/**
	 * View fields are static so the static game methods and Runnables can reach them. bindViews
	 * and resetLayout rebind them after each setContentView; until then they still point at the
	 * views of the previous layout.
	 */
	static ImageView	stopButton;
	static ImageView	continueButton;
	static ImageView	exitButton;
	static ImageView	titleButton;
	static ImageView	nextButton;
	static ImageView	clearImage;
	static RelativeLayout menuOverlay;
	/**
	 * Face-down pile images. They show the ura drawable while cards remain and are cleared once
	 * that side's deck count reaches zero.
	 */
	static ImageView	userDummy;
	static ImageView	comDummy;
	/**
	 * Index 0–3 of the hand slot being dealt for each side; when it reaches 4 that side's deal
	 * chain ends.
	 */
	static int userDealIndex;
	static int comDealIndex;
	static ImageView	comSlot1;
	static ImageView	comSlot2;
	static ImageView	comSlot3;
	static ImageView	comSlot4;
	static ImageView	comCenter1;
	static ImageView	comCenter2;
	static ImageView	userSlot1;
	static ImageView	userSlot2;
	static ImageView	userSlot3;
	static ImageView	userSlot4;
	/**
	 * Counters for the cards left in each deck, drawn from userCountImages[userDeckLeft] and
	 * comCountImages[comDeckLeft].
	 */
	static ImageView	userRemainImage;
	static ImageView	comRemainImage;
	/**
	 * Banner over the center that shows the ready, go and reset images. It is set to 0 when play
	 * begins and when the computer's center slide starts.
	 */
	static ImageView	centerStatusImage;
	static ImageView	leftReturnImage1;
	static ImageView	leftReturnImage2;

	/**
	 * Each SoundPool is built with a limit of one stream, so a new play on the same pool can stop
	 * that pool's earlier sound.
	 */
	static SoundPool 	slideSoundPool;
	/**
	 * All four level preference handles open the same "continue" file and differ only in the key:
	 * easy, normal, hard or veryhard.
	 */
	static SharedPreferences easyPrefs;
	static SharedPreferences normalPrefs;
	static SharedPreferences hardPrefs;
	static SharedPreferences veryHardPrefs;
	static SharedPreferences clearCountPrefs;

	static SoundPool	decideSoundPool;
	static int 			decideSoundId;
	static int 			decideStreamId;
	static SoundPool	winSoundPool;
	static int 			winSoundId;
	static int 			winStreamId;
	static SoundPool	loseSoundPool;
	static int 			loseSoundId;
	static int 			loseStreamId;
	static ImageView	leftReturnImage3;
	static ImageView	leftReturnImage4;
	static ImageView	rightReturnImage1;
	static ImageView	rightReturnImage2;
	static ImageView	rightReturnImage3;
	static ImageView	rightReturnImage4;
	static int 			slideSoundId;
	static int 			slideStreamId;

	/**
	 * Banner ad that moves between boardLayout and menuOverlay. Every move first removes it from
	 * both layouts, because a View can have only one parent and addView fails while it still has
	 * one.
	 */
	static AdView	adView;
	/**
	 * Number of wins, capped at 99 and stored under prefClearCount; onCreate uses it to show the
	 * rating prompt once.
	 */
	static	int	clearCount=0;

	static RelativeLayout boardLayout;
	static TextView titleText;
	static TextView messageText;
	static FrameLayout frameLayout;

	/**
	 * Shuffled permutations of 0–25, one per deck. The position counters walk through them, so the
	 * next card drawn is the order entry at the current position.
	 */
	static ArrayList<Integer> userDeckOrder = new ArrayList<Integer>();
	static ArrayList<Integer> comDeckOrder = new ArrayList<Integer>();

	/**
	 * Cursors into the shuffled orders; each draw moves one forward, so after the four-card deal
	 * they stand at 4.
	 */
	static int userDeckPos=0;
	static int comDeckPos=0;

	/**
	 * Set once a level of 71 or higher is won; it keeps the Next button hidden on the result and
	 * pause menus.
	 */
	static boolean gameComplete=false;
	/**
	 * True after onUserWin, onDraw or onUserLose. It blocks the back-key game menu, and
	 * prepareRound uses it to hide the result overlay before the next deal.
	 */
	static boolean	roundOver=false;
	/**
	 * True while the stop menu is open; card taps and the title buttons are ignored meanwhile.
	 */
	static boolean	stopped=false;
	static boolean	menuShown=false;
	/**
	 * Set by playTask when play starts and by the win checks, cleared by centerCardSet during a
	 * center flip. The back key opens the game menu only while it is true, and continueTask
	 * restarts play only then.
	 */
	static boolean	gameActive=false;

	/**
	 * Size of imageView1, read in onWindowFocusChanged once the layout has been measured.
	 */
	static float	slotWidth=0;
	static float	spareFloatA=0;
	static float	slotHeight=0;
	static float	spareFloatB=0;
	/**
	 * Overlay views that slide from a pile to a hand slot or a center pile. The animation runs on
	 * these overlays, and the target slot gets the card image only when the slide ends.
	 */
	static ImageView[] userMoveSlots = new ImageView[4];
	static ImageView[] comMoveSlots = new ImageView[4];
	/**
	 * Hand slots and center piles gathered into arrays, so the deal and reset code can use an
	 * index; bindViews fills them.
	 */
	static ImageView[] userSlots = new ImageView[4];
	static ImageView[] userSpareSlots = new ImageView[4];
	static ImageView[] comSlots = new ImageView[4];
	static ImageView[] comCenterSlots = new ImageView[2];
	/**
	 * One mover per hand slot. Their locked, animating and busy flags are checked before a tap
	 * plays and before a center flip, so neither starts while a card is in flight.
	 */
	static CardMover userCardSlot1 = new CardMover();
	static CardMover userCardSlot2 = new CardMover();
	static CardMover userCardSlot3 = new CardMover();
	static CardMover userCardSlot4 = new CardMover();
	static ComCardMover comCardSlot1 = new ComCardMover();
	static ComCardMover comCardSlot2 = new ComCardMover();
	static ComCardMover comCardSlot3 = new ComCardMover();
	static ComCardMover comCardSlot4 = new ComCardMover();

	/**
	 * Level inside each mode, from 0 up to 71. Each level takes 10 ms off the computer's delay
	 * between plays, and saveLevels stores it.
	 */
	static int easyLevel=0;
	static int normalLevel=0;
	static int hardLevel=0;
	static int veryHardLevel=0;

	/**
	 * Levels read from preferences at start-up and on return to the title; any value above 0 shows
	 * the continue button.
	 */
	static int savedEasy=0;
	static int savedNormal=0;
	static int savedHard=0;
	static int savedVeryHard=0;
	/**
	 * Win flags; a draw sets both. While either is true the computer loop and the stuck check stop
	 * reposting themselves.
	 */
	static boolean userWon = false;
	static boolean comWon = false;
	/**
	 * Make sure each result handler runs only once, even when several checks fire for the same
	 * finish.
	 */
	static boolean userWinHandled=false;
	static boolean comWinHandled=false;
	static boolean drawHandled=false;
	/**
	 * Selected difficulty. The title buttons set it, and only the return to the title clears it.
	 */
	static boolean easyMode=false;
	static boolean normalMode=false;
	static boolean hardMode=false;
	static boolean veryHardMode=false;
	/**
	 * Toggled on the title screen; every sound play checks it first.
	 */
	static boolean soundOn=true;
	static int userCardsRemain=0;
	static int comCardsRemain=0;

	/**
	 * Card id in each hand slot: 0–25 for the user, 26–51 for the computer, or 99 when the slot is
	 * empty.
	 */
	static int[] userCardIds = new int[4];
	/**
	 * Ranks 0–12 derived from the hand ids. An empty slot's 99 turns into rank 86 for the user or
	 * 60 for the computer, and neither neighbours any center rank.
	 */
	static int[] userCardRanks = new int[4];
	static int[] comCardIds = new int[4];
	static int[] comCardRanks = new int[4];

	/**
	 * Index 0 holds the computer-side center card (id 26–51) and index 1 the user-side center card
	 * (id 0–25).
	 */
	static int[] centerCardIds = new int[2];
	static int[] spareCenterIds = new int[2];

	/**
	 * Rank of each center card, set when a card lands there. The A and B copies below are worked
	 * out again by comPlay and centerCardReset for their own checks.
	 */
	static int comCenterRank=0;
	static int userCenterRank=0;

	/**
	 * Id 0–51 of the card on each center pile. It is used to redraw the pile from allCardImages
	 * and to derive the rank.
	 */
	static int comCenterValue=0;
	static int userCenterValue=0;

	static int comCenterRankA=0;
	static int userCenterRankA=0;

	static int comCenterRankB=0;
	static int userCenterRankB=0;
	static boolean userRefillPending=false;
	static boolean comRefillPending=false;

	/**
	 * Set when that side has no card that fits either center pile; both being true lets
	 * centerCardReset flip new center cards.
	 */
	static boolean comStuck=false;
	static boolean	userStuck=false;

	/**
	 * Drawable resource of the card in each hand slot, or 99 when the slot is empty.
	 */
	static int[] userCardValues = new int[4];
	static int[] comCardValues = new int[4];
	static int[] centerValues= new int[2];
	/**
	 * Cards not yet taken from each deck, from 26 down to 0. It indexes the count images, so it
	 * has to stay within 0–26.
	 */
	static int userDeckLeft=26;
	static int comDeckLeft=26;
	/**
	 * Cards each side has sent to the center. Reaching 26 means that side has played every card,
	 * which ends the round.
	 */
	static int userClearCount=0;
	static int comClearCount=0;


	/**
	 * Drawables for all 52 ids in order: spades 0–12, hearts 13–25, clovers 26–38, diamonds 39–51.
	 */
	static final int[] allCardImages={R.drawable.spade1, R.drawable.spade2,
		R.drawable.spade3, R.drawable.spade4, R.drawable.spade5, R.drawable.spade6, R.drawable.spade7,
		R.drawable.spade8, R.drawable.spade9, R.drawable.spade10, R.drawable.spade11, R.drawable.spade12,
		R.drawable.spade13, R.drawable.heart1, R.drawable.heart2, R.drawable.heart3, R.drawable.heart4,
		R.drawable.heart5, R.drawable.heart6, R.drawable.heart7, R.drawable.heart8, R.drawable.heart9,
		R.drawable.heart10, R.drawable.heart11, R.drawable.heart12, R.drawable.heart13, R.drawable.clover1,
		R.drawable.clover2, R.drawable.clover3, R.drawable.clover4, R.drawable.clover5, R.drawable.clover6,
		R.drawable.clover7, R.drawable.clover8, R.drawable.clover9, R.drawable.clover10, R.drawable.clover11,
		R.drawable.clover12, R.drawable.clover13, R.drawable.diamond1, R.drawable.diamond2, R.drawable.diamond3,
		R.drawable.diamond4, R.drawable.diamond5, R.drawable.diamond6, R.drawable.diamond7, R.drawable.diamond8,
		R.drawable.diamond9, R.drawable.diamond10, R.drawable.diamond11, R.drawable.diamond12, R.drawable.diamond13};

	static final int[] allCardImagesCopy= {R.drawable.spade1, R.drawable.spade2,
    	R.drawable.spade3, R.drawable.spade4, R.drawable.spade5, R.drawable.spade6, R.drawable.spade7,
    	R.drawable.spade8, R.drawable.spade9, R.drawable.spade10, R.drawable.spade11, R.drawable.spade12,
    	R.drawable.spade13, R.drawable.heart1, R.drawable.heart2, R.drawable.heart3, R.drawable.heart4,
    	R.drawable.heart5, R.drawable.heart6, R.drawable.heart7, R.drawable.heart8, R.drawable.heart9,
    	R.drawable.heart10, R.drawable.heart11, R.drawable.heart12, R.drawable.heart13, R.drawable.clover1,
    	R.drawable.clover2, R.drawable.clover3, R.drawable.clover4, R.drawable.clover5, R.drawable.clover6,
    	R.drawable.clover7, R.drawable.clover8, R.drawable.clover9, R.drawable.clover10, R.drawable.clover11,
    	R.drawable.clover12, R.drawable.clover13, R.drawable.diamond1, R.drawable.diamond2, R.drawable.diamond3,
    	R.drawable.diamond4, R.drawable.diamond5, R.drawable.diamond6, R.drawable.diamond7, R.drawable.diamond8,
    	R.drawable.diamond9, R.drawable.diamond10, R.drawable.diamond11, R.drawable.diamond12, R.drawable.diamond13};

	/**
	 * User-side images, indexed directly by ids 0–25.
	 */
	static final int[] userCenterImages={R.drawable.spade1, R.drawable.spade2,
    	R.drawable.spade3, R.drawable.spade4, R.drawable.spade5, R.drawable.spade6, R.drawable.spade7,
    	R.drawable.spade8, R.drawable.spade9, R.drawable.spade10, R.drawable.spade11, R.drawable.spade12,
    	R.drawable.spade13, R.drawable.heart1, R.drawable.heart2, R.drawable.heart3, R.drawable.heart4,
    	R.drawable.heart5, R.drawable.heart6, R.drawable.heart7, R.drawable.heart8, R.drawable.heart9,
    	R.drawable.heart10, R.drawable.heart11, R.drawable.heart12, R.drawable.heart13};

	/**
	 * Computer-side images, indexed by the id minus 26; for example id 45 uses entry 19.
	 */
	static final int[] comCenterImages={R.drawable.clover1, R.drawable.clover2,
    	R.drawable.clover3, R.drawable.clover4, R.drawable.clover5, R.drawable.clover6, R.drawable.clover7,
    	R.drawable.clover8, R.drawable.clover9, R.drawable.clover10, R.drawable.clover11, R.drawable.clover12,
    	R.drawable.clover13, R.drawable.diamond1, R.drawable.diamond2, R.drawable.diamond3, R.drawable.diamond4,
    	R.drawable.diamond5, R.drawable.diamond6, R.drawable.diamond7, R.drawable.diamond8, R.drawable.diamond9,
    	R.drawable.diamond10, R.drawable.diamond11, R.drawable.diamond12, R.drawable.diamond13,};

	/**
	 * Working copy of the user's deck. An entry is overwritten with 99 when it is drawn, and
	 * resetGameState writes the drawables back before each round; final fixes only the array
	 * reference, not its contents.
	 */
	static final int[] userDeckImages={R.drawable.spade1, R.drawable.spade2,
    	R.drawable.spade3, R.drawable.spade4, R.drawable.spade5, R.drawable.spade6, R.drawable.spade7,
    	R.drawable.spade8, R.drawable.spade9, R.drawable.spade10, R.drawable.spade11, R.drawable.spade12,
    	R.drawable.spade13, R.drawable.heart1, R.drawable.heart2, R.drawable.heart3, R.drawable.heart4,
    	R.drawable.heart5, R.drawable.heart6, R.drawable.heart7, R.drawable.heart8, R.drawable.heart9,
    	R.drawable.heart10, R.drawable.heart11, R.drawable.heart12, R.drawable.heart13};

	static final int[] comDeckImages={R.drawable.clover1, R.drawable.clover2,
    	R.drawable.clover3, R.drawable.clover4, R.drawable.clover5, R.drawable.clover6, R.drawable.clover7,
    	R.drawable.clover8, R.drawable.clover9, R.drawable.clover10, R.drawable.clover11, R.drawable.clover12,
    	R.drawable.clover13, R.drawable.diamond1, R.drawable.diamond2, R.drawable.diamond3, R.drawable.diamond4,
    	R.drawable.diamond5, R.drawable.diamond6, R.drawable.diamond7, R.drawable.diamond8, R.drawable.diamond9,
    	R.drawable.diamond10, R.drawable.diamond11, R.drawable.diamond12, R.drawable.diamond13};

	/**
	 * 27 images, one for each count of cards left from 0 to 26.
	 */
	static final int[] userCountImages= {R.drawable.r0, R.drawable.r1, R.drawable.r2, R.drawable.r3,
    	R.drawable.r4, R.drawable.r5, R.drawable.r6, R.drawable.r7, R.drawable.r8, R.drawable.r9, R.drawable.r10,
    	R.drawable.r11, R.drawable.r12, R.drawable.r13, R.drawable.r14, R.drawable.r15, R.drawable.r16, R.drawable.r17,
    	R.drawable.r18, R.drawable.r19, R.drawable.r20, R.drawable.r21, R.drawable.r22, R.drawable.r23, R.drawable.r24,
    	R.drawable.r25, R.drawable.r26};

	static final int[] comCountImages= {R.drawable.r0, R.drawable.r1, R.drawable.r2, R.drawable.r3,
    	R.drawable.r4, R.drawable.r5, R.drawable.r6, R.drawable.r7, R.drawable.r8, R.drawable.r9, R.drawable.r10,
    	R.drawable.r11, R.drawable.r12, R.drawable.r13, R.drawable.r14, R.drawable.r15, R.drawable.r16, R.drawable.r17,
    	R.drawable.r18, R.drawable.r19, R.drawable.r20, R.drawable.r21, R.drawable.r22, R.drawable.r23, R.drawable.r24,
    	R.drawable.r25, R.drawable.r26};

	/**
	 * The single Handler that runs every game Runnable. removeCallbacks on it is how a pending
	 * step is cancelled, and many posts come right after a removal so that the step is not queued
	 * twice.
	 */
	static final Handler handler = new Handler();
	/**
	 * True while the center piles accept plays. Taps, the stuck check and center flips all require
	 * it; a flip clears it until playTask or userCenterSetTask sets it again.
	 */
	static boolean centerReady=false;
	/**
	 * Set by resetGameState to false and by playTask to true. Until then userCenterSetTask leaves
	 * centerReady false, so the first center cards can land before Go.
	 */
	static boolean playStarted=false;

	/**
	 * First of the start sequence that comFirstTask posts: center cards at 1000 ms, Ready at 2000,
	 * Go at 3000 and playTask at 4000.
	 */
	final static Runnable showReadyTask = new Runnable(){
		@Override
		public void run(){
			Log.i("Runnable Ready", "MAIN");
			centerStatusImage.bringToFront();
			centerStatusImage.setImageResource(R.drawable.ready);
		}
	};
	final static Runnable showGoTask = new Runnable() {
		@Override
		public void run() {
			Log.i("Runnable Go", "MAIN");
			centerStatusImage.setImageResource(R.drawable.go);
		}
	};

	/**
	 * Starts or restarts live play. It clears its own pending posts and the computer loop's, marks
	 * play active, shows the stop button, opens the center to plays and then calls startPlay.
	 */
	final static Runnable playTask = new Runnable(){
		@Override
		public void run(){
			Log.i("Runnable Play", "MAIN");
			// Removing itself first means a second queued copy, for example one posted by a center
			// flip, does not fire after this run.
			handler.removeCallbacks(playTask);
			Log.i("Runnable Play removeCallbacks(r_Play)", "MAIN");
			handler.removeCallbacks(comPlayLoopTask);
			gameActive=true;
			stopButton.setVisibility(View.VISIBLE);
			playStarted=true;
			centerReady=true;
			centerStatusImage.setImageResource(0);
		    startPlay();
		}
	};

	static int resetCounter=0;
	static boolean userDealDone=false;
	static boolean comDealDone=false;

	/**
	 * Places the first center cards of a round, 1000 ms after both deals have ended.
	 */
	final static Runnable startCenterSetTask = new Runnable(){
		@Override
		public void run(){
			Log.i("Runnable startCenterCardSet", "MAIN");
			startCenterCardSet();
		}
	};
	/**
	 * The computer's heartbeat. In the block for each set mode it makes one comPlay attempt and
	 * then reposts itself after that mode's delay, so the computer tries at most once per period
	 * until a win flag is set.
	 */
	final static Runnable comPlayLoopTask = new Runnable(){
		@Override
		public void run(){
			Log.i("Runnable startCenterCardSet", "MAIN");
			if(veryHardMode==true && userWon==false && comWon==false){
				Log.i("VERYHARD", "post");
				if((userWon==false) && (comWon==false)){
				comPlay();
				boolean test=false;
			    	// The delay is 750 ms minus 10 ms per level, with a 40 ms floor; level 20
			    	// gives 550 ms, and level 71 gives exactly 40 ms.
			    	if(750-veryHardLevel*10>=40){
			    		// Removing before reposting keeps just one pending copy of the loop.
			    		handler.removeCallbacks(this);
			    		// postDelayed returns false when the Handler's looper is quitting; the
			    		// loop repeats the post until it is accepted.
			    		while(test==false){
			    			test=handler.postDelayed(this,750-veryHardLevel*10);
			    			Log.d("r_veryhard1", "test="+test);
			    		}
			    	}else{
			    		handler.removeCallbacks(this);
			    		while(test==false){
			    			test=handler.postDelayed(this,40);
			    			Log.d("r_veryhard2", "test="+test);
			    		}
			    	}
				}
			}
			// Hard uses 1000 ms minus 10 per level; at level 71 that is 290 ms.
			if(hardMode==true && userWon==false && comWon==false){
				Log.i("HARD", "post");
				if((userWon==false) && (comWon==false)){
				comPlay();
				boolean test=false;
			    	if(1000-hardLevel*10>=40){
			    		handler.removeCallbacks(this);
			    		while(test==false){
			    			test=handler.postDelayed(this,1000-hardLevel*10);
			    			Log.d("r_hard1", "test="+test);
			    		}
			    	}else{
			    		handler.removeCallbacks(this);
			    		while(test==false){
			    			test=handler.postDelayed(this,40);
			    			Log.d("r_hard1", "test="+test);
			    		}
			    	}
				}
			}

			// Normal uses 2000 ms minus 10 per level, for example 1900 ms at level 10. Here the
			// win check sits inside the mode test rather than in it, with the same effect.
			if(normalMode==true){
				if((userWon==false) && (comWon==false)){
				Log.i("NORMAL", "post");
					if((userWon==false) && (comWon==false)){
					comPlay();
					boolean test=false;
			    		if(2000-normalLevel*10>=40){
			    			handler.removeCallbacks(this);
			    			while(test==false){
			    				test=handler.postDelayed(this,2000-normalLevel*10);
			    				Log.d("r_normal1", "test="+test);
			    			}
			    		}else{
			    			handler.removeCallbacks(this);
			    			while(test==false){
			    				test=handler.postDelayed(this,40);
			    				Log.d("r_normal2", "test="+test);
			    			}
			    		}

			    	}
			    }
			}
			// Easy uses 3000 ms minus 10 per level, for example 2290 ms at level 71.
			if(easyMode==true && userWon==false && comWon==false){
				Log.i("EASY", "post");
				if((userWon==false) && (comWon==false)){

					comPlay();
					boolean test=false;
			    	if(3000-easyLevel*10>=40){
			    		handler.removeCallbacks(this);
			    		while(test==false){
			    			test=handler.postDelayed(this,3000-easyLevel*10);
			    			Log.d("r_easy2", "test="+test);
			    		}
			    	}else{
			    		handler.removeCallbacks(this);
			    		while(test==false){
			    			test=handler.postDelayed(this,40);
			    			Log.d("r_easy2", "test="+test);
			    		}
			    	}
			    }
			}
		}
	};

	/**
	 * Checks for a stuck board every 300 ms. If no one has won, the center is open and no card is
	 * moving on either side, it calls centerCardReset, which reposts this task itself unless it
	 * flips the center. Otherwise it redraws both center piles and checks again.
	 */
	final static Runnable resetCheckTask = new Runnable(){
		@Override
		public void run(){
			boolean test=false;
		    Log.i("Runnable r_ResetCheck", "MAIN");
		    if((userWon==false) && (comWon==false) && centerReady==true && userCardSlot1.locked==false && userCardSlot2.locked==false && userCardSlot3.locked==false && userCardSlot4.locked==false && comCardSlot1.busy==false && comCardSlot2.busy==false && comCardSlot3.busy==false && comCardSlot4.busy==false){
		    	Log.i("Runnable r_ResetCheck_1", "MAIN");
		    	centerCardReset();
		    }else{
		    	if(userWon==false && comWon==false){
		    		Log.i("Runnable r_ResetCheck_2", "MAIN");
		    		handler.removeCallbacks(resetCheckTask);
		    		// allCardImages uses the same 0–51 ids, so the stored center ids map straight
		    		// to their drawables; for example id 40 draws diamond2.
		    		comCenterSlots[0].setImageResource(allCardImages[comCenterValue]);
				    comCenterSlots[1].setImageResource(allCardImages[userCenterValue]);
		    		while(test==false){
		        		test=handler.postDelayed(this,300);
		        		Log.d("r_ResetCheck reset", "test="+test);
		        	}
		    	}
		    }
		}
	};

	final static Runnable testLoopTask = new Runnable(){
		@Override
		public void run(){
			boolean test=false;
		    Log.i("Runnable r_ResetCheck", "MAIN");
		    handler.removeCallbacks(testLoopTask);
		    while(test==false){
		    	test=handler.postDelayed(this,3000);
		    	Log.d("r_TEST", "test="+test);
		    }
		}
	};

	/**
	 * Finishes a user card landing on the center once its slide ends. It shows the card on
	 * comCenter2, records its id and rank, counts it off the deck and as played, and reopens the
	 * center only if play had already started.
	 */
	final static Runnable userCenterSetTask= new Runnable(){
		@Override
		public void run(){
			Log.i("Runnable setUserToCenterFirst", "MAIN");
			comCenter2.setImageResource(userCenterImages[centerCardIds[1]]);
			userCenterValue=centerCardIds[1];
			// The rank is the id with whole suits of 13 removed, for example id 20 gives 20-13 =
			// 7. For user ids 0–25 only the lower two branches apply.
			if(centerCardIds[1]>=39){
				userCenterRank=centerCardIds[1]-39;
			}else if(centerCardIds[1]>=26){
				userCenterRank=centerCardIds[1]-26;
			}else if(centerCardIds[1]>=13){
				userCenterRank=centerCardIds[1]-13;
			}else{
				userCenterRank=centerCardIds[1];
			}
			userCardsRemain=0;

			// This runs only on the deck path, which is posted only while userDeckLeft is above 0,
			// so the count-image index stays within 0–26.
			userDeckLeft--;
			userRemainImage.setImageResource(userCountImages[userDeckLeft]);
			// When the deck is empty, the pile and the move overlays are blanked so no face-down
			// card stays on screen.
			if(userDeckLeft==0){
				userDummy.setImageResource(0);
			    userMoveSlots[0].setImageResource(0);
			    userMoveSlots[1].setImageResource(0);
			    userMoveSlots[2].setImageResource(0);
			    userMoveSlots[3].setImageResource(0);
			    userRemainImage.setImageResource(0);
			}
			// Brings the pile, the counter and then the status banner back above the card that
			// just landed; the last one raised ends up on top.
			userDummy.bringToFront();
			// clearAnimation drops the fill-after transform, so the overlay goes back to the pile
			// position for the next slide.
			userMoveSlots[0].clearAnimation();
			userRemainImage.bringToFront();
			centerStatusImage.bringToFront();
			userClearCount++;
			if(playStarted==true){
				centerReady=true;
			}
		}
	};

	/**
	 * Computer counterpart for comCenter1. The image is comCenterImages at the id minus 26 and the
	 * rank is the id minus 39 or 26, so id 45 gives image 19 and rank 6. Unlike the user side it
	 * never sets centerReady; the playTask posted with every computer flip does that.
	 */
	final static Runnable comCenterSetTask= new Runnable(){
		@Override
		public void run(){
			Log.i("Runnable setComToCenterFirst", "MAIN");
			comCenter1.setImageResource(comCenterImages[centerCardIds[0]-26]);
			comCenterValue=centerCardIds[0];
			if(centerCardIds[0]>=39){
				comCenterRank=centerCardIds[0]-39;
			}else if(centerCardIds[0]>=26){
				comCenterRank=centerCardIds[0]-26;
			}else if(centerCardIds[0]>=13){
				comCenterRank=centerCardIds[0]-13;
			}else{
				comCenterRank=centerCardIds[0];
			}
			comCardsRemain=0;
			comDummy.bringToFront();

			// The guard keeps the counter, and so the count-image index, from going below 0.
			if(comDeckLeft!=0){
				comDeckLeft--;
			}
			comRemainImage.setImageResource(comCountImages[comDeckLeft]);
			if(comDeckLeft==0){
				comDummy.setImageResource(0);
			    comMoveSlots[0].setImageResource(0);
			    comMoveSlots[1].setImageResource(0);
			    comMoveSlots[2].setImageResource(0);
			    comMoveSlots[3].setImageResource(0);
		        comRemainImage.setImageResource(0);
			}
			comMoveSlots[0].clearAnimation();
			comRemainImage.bringToFront();
			centerStatusImage.bringToFront();
			comClearCount++;
		}
	};

	/**
	 * Starts the computer's center slide after a delay. centerCardSet posts it 1000 ms after
	 * deciding on a flip, and the reset banner shows during that second.
	 */
	final static Runnable comToCenterStartTask = new Runnable(){
		@Override
		public void run(){
			Log.i("Runnable setComToCenterFirst", "MAIN");
			startComToCenterAnim2();
		}
	};

	/**
	 * Used when the computer's deck is empty. centerCardSet has already moved slot 1's id and
	 * drawable into the center entries, and this task starts that slot mover's animation.
	 */
	final static Runnable comCardMove1Task = new Runnable(){
		@Override
		public void run(){
			Log.i("Runnable setComToCenterFirst", "MAIN");
			comCardSlot1.animateToCenter();
		}
	};

	/**
	 * Same as comCardMove1Task, for hand slot 2.
	 */
	final static Runnable comCardMove2Task = new Runnable(){
		@Override
		public void run(){
			Log.i("Runnable setComToCenterFirst", "MAIN");
			comCardSlot2.animateToCenter();
		}
	};

	/**
	 * Same as comCardMove1Task, for hand slot 3.
	 */
	final static Runnable comCardMove3Task = new Runnable(){
		@Override
		public void run(){
			Log.i("Runnable setComToCenterFirst", "MAIN");
			comCardSlot3.animateToCenter();
		}
	};

	/**
	 * Same as comCardMove1Task, for hand slot 4.
	 */
	final static Runnable comCardMove4Task = new Runnable(){
		@Override
		public void run(){
			Log.i("Runnable setComToCenterFirst", "MAIN");
			comCardSlot4.animateToCenter();
		}
	};

	/**
	 * Starts the user's center slide from the deck, 1000 ms after centerCardSet drew the card.
	 */
	final static Runnable userToCenterStartTask = new Runnable(){
		@Override
		public void run(){
			Log.i("Runnable setComToCenterFirst", "MAIN");
			startUserToCenterAnim2();
		}
	};

	/**
	 * Used when the user's deck is empty. It moves hand slot 1's id and drawable into the
	 * user-side center entries, marks the slot empty with 99 and starts the slot mover's
	 * animation. The data moves here, 1000 ms after the decision, while the computer side moves it
	 * at once inside centerCardSet.
	 */
	final static Runnable userToCenter1Task = new Runnable(){
		@Override
		public void run(){
			Log.i("Runnable setComToCenterFirst", "MAIN");
			centerCardIds[1]=userCardIds[0];
			centerValues[1]=userCardValues[0];
			userCardIds[0]=99;
			userCardValues[0]=99;
			userCardSlot1.animateUserToCenter();
		}
	};

	/**
	 * Same as userToCenter1Task, for hand slot 2.
	 */
	final static Runnable userToCenter2Task = new Runnable(){
		@Override
		public void run(){
			Log.i("Runnable UserToCenter2", "MAIN");
			centerCardIds[1]=userCardIds[1];
			centerValues[1]=userCardValues[1];
			userCardIds[1]=99;
			userCardValues[1]=99;
			userCardSlot2.animateUserToCenter();
		}
	};

	/**
	 * Same as userToCenter1Task, for hand slot 3.
	 */
	final static Runnable userToCenter3Task = new Runnable(){
		@Override
		public void run(){
			Log.i("Runnable UserToCenter3", "MAIN");
			centerCardIds[1]=userCardIds[2];
			centerValues[1]=userCardValues[2];
			userCardIds[2]=99;
			userCardValues[2]=99;
			userCardSlot3.animateUserToCenter();
		}
	};

	/**
	 * Same as userToCenter1Task, for hand slot 4.
	 */
	final static Runnable userToCenter4Task = new Runnable(){
		@Override
		public void run(){
			Log.i("Runnable UserToCenter4", "MAIN");
			centerCardIds[1]=userCardIds[3];
			centerValues[1]=userCardValues[3];
			userCardIds[3]=99;
			userCardValues[3]=99;
			userCardSlot4.animateUserToCenter();
		}
	};

	/**
	 * Declares the computer the winner once its clear count reaches 26. comWon is set before the
	 * handled check, so user taps stop at once. The cancels and onUserLose run only if the user
	 * has not already won and this finish has not been handled yet.
	 */
	final static Runnable comClearCheckTask = new Runnable(){
		@Override
		public void run(){
			Log.i("Runnable ComClearCheck", "MAIN");
			if(comClearCount>=26){
				comWon=true;
				gameActive=true;
				if((userWon==false) && comWinHandled==false){
					handler.removeCallbacks(playTask);
					Log.i("removeCallbacks(r_Play)", "MAIN");
					handler.removeCallbacks(comPlayLoopTask);
					handler.removeCallbacks(resetCheckTask);
					handler.removeCallbacks(centerClearCheckTask);
					handler.removeCallbacks(comClearCheckTask);
					handler.removeCallbacks(userClearCheckTask);
					onUserLose();
					comWinHandled=true;
				}
			}
		}
	};

	/**
	 * One step of the computer's deal, posted when a card's slide into hand slot comDealIndex
	 * ends. It fixes the card in that slot, counts it off the deck and moves the index on. While
	 * slots remain it starts the next slide; after the fourth it waits for the user's deal,
	 * checking every second, and then schedules the start sequence.
	 */
	final static Runnable comFirstTask = new Runnable(){
		@Override
		public void run(){
			boolean test=false;
			Log.i("Runnable setComFirst", "MAIN");
			// Skipped on the 1 s waiting reposts, when comDealIndex is already 4, so no card is
			// counted twice.
			if(comDealIndex<4){
				comSlots[comDealIndex].setImageResource(comCardValues[comDealIndex]);
				comCardsRemain=0;
				comDummy.bringToFront();
				comMoveSlots[comDealIndex].clearAnimation();

				// After the four deal steps comDeckLeft stands at 22.
				comDeckLeft--;
				comRemainImage.setImageResource(comCountImages[comDeckLeft]);
				if(comDeckLeft==0){
					comDummy.setImageResource(0);
				    comMoveSlots[0].setImageResource(0);
				    comMoveSlots[1].setImageResource(0);
				    comMoveSlots[2].setImageResource(0);
				    comMoveSlots[3].setImageResource(0);
			        comRemainImage.setImageResource(0);
				}
				comDealIndex++;
        	}
        	if(comDealIndex<4){
				startComCardAnim2();
			}else{
				comDealDone=true;
				// comDealDone was just set, so this in effect tests the user's deal. The four
				// posts are timed from now: center cards at 1000 ms, Ready at 2000, Go at 3000 and
				// playTask at 4000.
				if((userDealDone==true) && (comDealDone==true)){
					test=false;
			    	while(test==false){
			    		test=handler.postDelayed(startCenterSetTask, 1000);
			    		Log.d("r_startCenterCardSet", "test="+test);
			    	}
			    	test=false;
			    	while(test==false){
			    		test=handler.postDelayed(showReadyTask, 2000);
			    		Log.d("r_Ready", "test1="+test);
			    	}
			    	test=false;
			    	while(test==false){
			    		test=handler.postDelayed(showGoTask, 3000);
			    		Log.d("r_Go", "test2="+test);
			    	}
			    	test=false;
			    	while(test==false){
			    		test=handler.postDelayed(playTask, 4000);
			    		Log.d("r_Play 000", "test3="+test);
			    	}
				}else{
					// The user's deal is not finished yet, so this task runs again in one second
					// and comes straight back to this test.
					while(test==false){
			    		test=handler.postDelayed(comFirstTask, 1000);
			    		Log.d("r_setComFirst", "test="+test);
			    	}
				}
			}
		}
	};

	/**
	 * User counterpart of comFirstTask. It only marks userDealDone at the end; comFirstTask
	 * schedules the start sequence once it sees that flag.
	 */
	final static Runnable userFirstTask = new Runnable(){
		@Override
		public void run(){
			Log.i("Runnable setUserFirst", "MAIN");
			if(userDealIndex<4){
				userSlots[userDealIndex].setImageResource(userCardValues[userDealIndex]);
	          	userCardsRemain=0;
				userDummy.bringToFront();
				userMoveSlots[userDealIndex].clearAnimation();
				userDeckLeft--;
				// Shows the count after this card, for example 25 after the first card of a full
				// deck.
				userRemainImage.setImageResource(userCountImages[userDeckLeft]);
				userRemainImage.setImageResource(userCountImages[userDeckLeft]);
				if(userDeckLeft==0){
				    userDummy.setImageResource(0);
				    userMoveSlots[0].setImageResource(0);
				    userMoveSlots[1].setImageResource(0);
				    userMoveSlots[2].setImageResource(0);
				    userMoveSlots[3].setImageResource(0);
				    userRemainImage.setImageResource(0);
				}
				userDealIndex++;
			}
			if(userDealIndex<4){
				startUserCardAnim2();
			}else{
				userDealDone=true;
			}
		}
	};

	/**
	 * Wraps userClearCheck so it can be posted and cancelled on the handler.
	 */
	final static Runnable userClearCheckTask = new Runnable(){
		@Override
		public void run(){
			Log.i("Runnable UserClearCheck", "MAIN");
			userClearCheck();
		}
	};

	/**
	 * Wraps centerClearCheck; centerCardSet posts it 1320 ms after a flip.
	 */
	final static Runnable centerClearCheckTask = new Runnable(){
		@Override
		public void run(){
			Log.i("Runnable CenterClearCheck", "MAIN");
			centerClearCheck();
		}
	};

	// Shows the result menu buttons a moment after the result text appears
	final static Runnable showResultButtonsTask = new Runnable(){
		@Override
		public void run(){
			// Next is offered only while levels remain; after a win at level 71 only the title
			// button appears.
			if(gameComplete==false){
				nextButton.setVisibility(View.VISIBLE);
			}
			titleButton.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Title-screen widgets; onCreate and resetLayout rebind them each time the title layout is
	 * set.
	 */
	ImageButton  easyButton;
	ImageButton  normalButton;
	ImageButton  hardButton;
	ImageButton  veryHardButton;
	ImageButton	 soundButton;
	ImageButton	savedContinueButton;
	/**
	 * Bounds of the four user hand slots, read again on every touch-down by CardTouchListener for
	 * hit testing.
	 */
	int[] slotRights = new int[4];
	int[] slotLefts = new int[4];
	int[] slotTops = new int[4];
	int[] slotBottoms = new int[4];
	int[] spareBoundsA = new int[4];
	int[] spareBoundsB = new int[4];
	int[] spareBoundsC = new int[4];
	int[] spareBoundsD = new int[4];
	/**
	 * Full-screen ad shown between some rounds; its close callback continues the round set-up.
	 */
	protected InterstitialAd interstitialAd;
	protected AdRequest adRequest;
	/**
	 * Counts prepareRound calls in this game. Interstitials are tried at steps 2, 5, 8, 12, 16 and
	 * 20, and bindViews sets it back to 0 for each new game started from the title.
	 */
	int adStep=0;
	/**
	 * True when prepareRound should deal now rather than wait for an interstitial to close.
	 */
	boolean adPending=false;
	ImagePulser clickFeedback = new ImagePulser();
	/**
	 * Set by the Next button so that prepareRound hides the result overlay before dealing.
	 */
	boolean nextRequested=false;
	boolean spareFlagC=false;
	int roundStep=0;
	int userPlayMark=0;
	int comPlayMark=0;
	int userResetMark=0;
	int comResetMark=0;
	int userValueMark=0;
	int comValueMark=0;

	/**
	 * Starts the computer loop and the stuck check for the current mode. It clears pending
	 * playTask and loop posts, posts comPlayLoopTask after the mode's delay and restarts
	 * resetCheckTask at 300 ms. playTask, continueTask and showGameMenu call it to resume play.
	 */
	public static void startPlay(){
		boolean test=false;
		Log.i("Play()", "post");
		handler.removeCallbacks(playTask);
		Log.i("Play() removeCallbacks(r_Play)", "MAIN");
		handler.removeCallbacks(comPlayLoopTask);
		Log.i("Play() removeCallbacks(r_Play)", "MAIN");
		handler.removeCallbacks(comPlayLoopTask);
		// The first computer attempt waits a full period; for example normal at level 30 waits
		// 2000-300 = 1700 ms.
		if(easyMode==true){
			Log.i("EASYFIRST", "post");
			if(3000-easyLevel*10>=40){
				Log.i("Play() removeCallbacks(r_Play)", "MAIN");
				handler.removeCallbacks(comPlayLoopTask);
				boolean delayTest=false;
				while(delayTest==false){
					delayTest=handler.postDelayed(comPlayLoopTask,3000-easyLevel*10);
					Log.d("r_easy3", "test="+delayTest);
				}
			}else{
				Log.i("Play() removeCallbacks(r_Play)", "MAIN");
				handler.removeCallbacks(comPlayLoopTask);
				boolean delayTest=false;
				while(delayTest==false){
					delayTest=handler.postDelayed(comPlayLoopTask,40);
					Log.d("r_easy4", "test="+delayTest);
				}
			}
		}else if(normalMode==true){
			Log.i("NORMALFIRST", "post");
			if(2000-normalLevel*10>=40){
				Log.i("Play() removeCallbacks(r_Play)", "MAIN");
				handler.removeCallbacks(comPlayLoopTask);
				boolean delayTest=false;
				while(delayTest==false){
					delayTest=handler.postDelayed(comPlayLoopTask,2000-normalLevel*10);
					Log.d("r_normal3", "test="+delayTest);
				}
			}else{
				Log.i("Play() removeCallbacks(r_Play)", "MAIN");
				handler.removeCallbacks(comPlayLoopTask);
				boolean delayTest=false;
				while(delayTest==false){
					delayTest=handler.postDelayed(comPlayLoopTask,40);
					Log.d("r_normal4", "test="+delayTest);
				}
			}
		}else if(hardMode==true){
			Log.i("HARDFIRST", "post");
			if(1000-hardLevel*10>=40){
				Log.i("Play() removeCallbacks(r_Play)", "MAIN");
				handler.removeCallbacks(comPlayLoopTask);
				boolean delayTest=false;
				while(delayTest==false){
					delayTest=handler.postDelayed(comPlayLoopTask,1000-hardLevel*10);
					Log.d("r_hard3", "test="+delayTest);
				}
			}else{
				Log.i("Play() removeCallbacks(r_Play)", "MAIN");
				handler.removeCallbacks(comPlayLoopTask);
				boolean delayTest=false;
				while(delayTest==false){
					delayTest=handler.postDelayed(comPlayLoopTask,40);
					Log.d("r_hard4", "test="+delayTest);
				}
			}
		}else if(veryHardMode==true){
			Log.i("VERYHARDFIRST", "post");
			if(750-veryHardLevel*10>=40){
				Log.i("Play() removeCallbacks(r_Play)", "MAIN");
				handler.removeCallbacks(comPlayLoopTask);
				boolean delayTest=false;
				while(delayTest==false){
					delayTest=handler.postDelayed(comPlayLoopTask,750-veryHardLevel*10);
					Log.d("r_veryhard3", "test="+delayTest);
				}
			}else{
				Log.i("Play() removeCallbacks(r_Play)", "MAIN");
				handler.removeCallbacks(comPlayLoopTask);
				boolean delayTest=false;
				while(delayTest==false){
					delayTest=handler.postDelayed(comPlayLoopTask,40);
					Log.d("r_veryhard4", "test="+delayTest);
				}
			}
		}
		// Cancelling before posting keeps a resume from leaving two stuck-check loops running.
		handler.removeCallbacks(resetCheckTask);
		while(test==false){
			test=handler.postDelayed(resetCheckTask,300);
			Log.d("r_ruunable1", "test="+test);
		}
	}

	/**
	 * Places the first center cards of a round. It draws the next card from each shuffled deck,
	 * marks it drawn with 99, records its id (the computer's plus 26) and drawable, and starts
	 * both center slides. The deal has already moved both positions to 4, so these are the fifth
	 * cards of each order.
	 */
	public static void startCenterCardSet(){
		Log.i("StartCenterCardSet", "MAIN");
		if(comDeckImages[comDeckOrder.get(comDeckPos)]!=99){
			centerValues[0]=comDeckImages[comDeckOrder.get(comDeckPos)];
			centerCardIds[0]=comDeckOrder.get(comDeckPos)+26;
			comDeckImages[comDeckOrder.get(comDeckPos)]=99;
			comDeckPos++;
			startComToCenterAnim2();
		}
		if(userDeckImages[userDeckOrder.get(userDeckPos)]!=99){
			centerValues[1]=userDeckImages[userDeckOrder.get(userDeckPos)];
			centerCardIds[1]=userDeckOrder.get(userDeckPos);
			userDeckImages[userDeckOrder.get(userDeckPos)]=99;
			userDeckPos++;
			startUserToCenterAnim2();
		}
	}

	/**
	 * Slides the user's top overlay from the pile onto comCenter2 over 300 ms. The offset is the
	 * difference of the two views' left and top positions, which are relative to each view's
	 * parent, so the move is exact when both share a parent. fillAfter holds the card at the
	 * center until userCenterSetTask clears the animation.
	 */
	public static void startUserToCenterAnim2(){
		Log.i("startUserToCenterAnim()", "MAIN");
		userMoveSlots[0].bringToFront();
		userMoveSlots[0].setImageResource(userCenterImages[centerCardIds[1]]);
		TranslateAnimation moveAnim = new TranslateAnimation(0, comCenter2.getLeft()-userMoveSlots[0].getLeft(), 0, comCenter2.getTop()-userMoveSlots[0].getTop());
		moveAnim.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation){
				if(soundOn==true){
					// Plays the slide sound at 0.6 volume on both channels, with priority 0, no
					// loop and normal rate.
					slideStreamId=slideSoundPool.play(slideSoundId, (float)0.6, (float)0.6, 0, 0, (float)1.0);
				}
			}
			@Override
			public void onAnimationRepeat(Animation animation){
			}
			@Override
			public void onAnimationEnd(Animation animation){
				boolean test=false;
				while(test==false){
					// A zero-delay post runs the finishing step as a later message rather than
					// inside the animation callback.
					test=handler.postDelayed(userCenterSetTask, 0);
					Log.d("r_setUserToCenterFirst1", "test="+test);
				}
			}
		});
		moveAnim.setDuration(300);
		moveAnim.setFillAfter(true);
		userMoveSlots[0].startAnimation(moveAnim);
	}

	/**
	 * The same slide for the computer's top overlay onto comCenter1. Its start also clears the
	 * reset banner, so the banner lasts from the flip decision until this slide begins.
	 */
	public static void startComToCenterAnim2(){
		Log.i("startComToCenterAnim()", "MAIN");
		comMoveSlots[0].bringToFront();
		comMoveSlots[0].setImageResource(comCenterImages[centerCardIds[0]-26]);
		TranslateAnimation moveAnim = new TranslateAnimation(0, comCenter1.getLeft()-comMoveSlots[0].getLeft(), 0, comCenter1.getTop()-comMoveSlots[0].getTop());
		moveAnim.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation){
				centerStatusImage.setImageResource(0);
				if(soundOn==true){
					slideStreamId=slideSoundPool.play(slideSoundId, (float)0.6, (float)0.6, 0, 0, (float)1.0);
				}
			}
			@Override
			public void onAnimationRepeat(Animation animation){
			}
			@Override
			public void onAnimationEnd(Animation animation){
				boolean test=false;
				while(test==false){
					test=handler.postDelayed(comCenterSetTask, 0);
					Log.d("r_setComToCenterFirst", "test="+test);
				}
			}
		});
		moveAnim.setDuration(300);
		moveAnim.setFillAfter(true);
		comMoveSlots[0].startAnimation(moveAnim);
	}

	/**
	 * Flips new center cards when neither side can play. It hides the stop button and ends active
	 * play, then for each side takes the next deck card or, when the deck is empty, the first
	 * non-empty hand slot in order 1 to 4, and schedules its slide at 1000 ms. The computer
	 * branches also cancel the computer loop and the stuck check and post playTask at 1310 ms,
	 * just after the 300 ms slide ends, which reopens play. centerClearCheckTask then runs at 1320
	 * ms to decide whether the round is over.
	 */
	public static void centerCardSet(){
		Log.i("CenterCardSet", "MAIN");
		stopButton.setVisibility(View.GONE);
		gameActive=false;
		if(comDeckLeft!=0){
			resetCounter=0;
			// In a deck draw the id gains 26 to land in the computer's 26–51 range; for example
			// order entry 5 becomes id 31.
			if(comDeckImages[comDeckOrder.get(comDeckPos)]!=99){
				centerReady=false;
				centerStatusImage.setImageResource(R.drawable.reset);
				centerStatusImage.bringToFront();
				centerValues[0]=comDeckImages[comDeckOrder.get(comDeckPos)];
				centerCardIds[0]=comDeckOrder.get(comDeckPos)+26;
				comDeckImages[comDeckOrder.get(comDeckPos)]=99;
				comDeckPos++;
				Log.i("CenterCardSet()1 removeCallbacks(r_Play)", "MAIN");
				handler.removeCallbacks(comPlayLoopTask);
				handler.removeCallbacks(resetCheckTask);
				handler.removeCallbacks(comToCenterStartTask);
				boolean test=false;
				while(test==false){
					test=handler.postDelayed(comToCenterStartTask, 1000);
					Log.d("r_startComToCenterAnim", "test="+test);
				}
				Log.i("CenterCardSet()2 removeCallbacks(r_Play)", "MAIN");
				handler.removeCallbacks(playTask);
				boolean test1=false;
				while(test1==false){
					test1=handler.postDelayed(playTask, 1310);
					Log.d("r_Play", "test1="+test1);
				}
			}
		}
		// comDeckLeft drops only when the slide finishes, so at most one of the deck branch and
		// this hand branch acts per call.
		if(comDeckLeft==0){
			// The id and drawable leave the hand slot now and the slot is marked 99, so comPlay
			// and the stuck check stop seeing that card before it moves.
			if(comCardIds[0]!=99){
				centerStatusImage.setImageResource(R.drawable.reset);
				centerStatusImage.bringToFront();
				centerReady=false;
				comCardSlot1.cardView=comSlot1;
				centerCardIds[0]=comCardIds[0];
				centerValues[0]=comCardValues[0];
				comCardIds[0]=99;
				comCardValues[0]=99;
				Log.i("CenterCardSet() removeCallbacks(r_Play)", "MAIN");
				handler.removeCallbacks(comPlayLoopTask);
				handler.removeCallbacks(resetCheckTask);
				handler.removeCallbacks(comCardMove1Task);
				boolean test=false;
				while(test==false){
					test=handler.postDelayed(comCardMove1Task, 1000);
					Log.d("r_ComToCenterAnim1", "test="+test);
				}
				handler.removeCallbacks(playTask);
				boolean test1=false;
				while(test1==false){
					test1=handler.postDelayed(playTask, 1310);
					Log.d("r_Play_1", "test1 = "+test1);
				}
				comCardsRemain=0;
			}else if(comCardIds[1]!=99){
				centerStatusImage.setImageResource(R.drawable.reset);
				centerStatusImage.bringToFront();
				centerReady=false;
				comCardSlot2.cardView=comSlot2;
				centerCardIds[0]=comCardIds[1];
				centerValues[0]=comCardValues[1];
				comCardIds[1]=99;
				comCardValues[1]=99;
				Log.i("CenterCardSet() removeCallbacks(r_Play)", "MAIN");
				handler.removeCallbacks(comPlayLoopTask);
				handler.removeCallbacks(resetCheckTask);
				handler.removeCallbacks(comCardMove2Task);
				boolean test=false;
				while(test==false){
					test=handler.postDelayed(comCardMove2Task, 1000);
					Log.d("r_ComToCenterAnim2", "test="+test);
				}
				handler.removeCallbacks(playTask);
				boolean test1=false;
				while(test1==false){
					test1=handler.postDelayed(playTask, 1310);
					Log.d("r_Play_2", "test1 ="+test1);
				}
				comCardsRemain=0;
			}else if(comCardIds[2]!=99){
				centerStatusImage.setImageResource(R.drawable.reset);
				centerStatusImage.bringToFront();
				centerReady=false;
				comCardSlot3.cardView=comSlot3;
				centerCardIds[0]=comCardIds[2];
				centerValues[0]=comCardValues[2];
				comCardIds[2]=99;
				comCardValues[2]=99;
				Log.i("CenterCardSet() removeCallbacks(r_Play)", "MAIN");
				handler.removeCallbacks(comPlayLoopTask);
				handler.removeCallbacks(resetCheckTask);
				handler.removeCallbacks(comCardMove3Task);
				boolean test=false;
				while(test==false){
					test=handler.postDelayed(comCardMove3Task, 1000);
					Log.d("r_ComToCenterAnim3", "test="+test);
				}
				handler.removeCallbacks(playTask);
				boolean test1=false;
				while(test1==false){
					test1=handler.postDelayed(playTask, 1310);
					Log.d("r_Play3", "test1="+test1);
				}
				comCardsRemain=0;
			}else if(comCardIds[3]!=99){
				centerStatusImage.setImageResource(R.drawable.reset);
				centerStatusImage.bringToFront();
				centerReady=false;
				comCardSlot4.cardView=comSlot4;
				centerCardIds[0]=comCardIds[3];
				centerValues[0]=comCardValues[3];
				comCardIds[3]=99;
				comCardValues[3]=99;
				Log.i("CenterCardSet() removeCallbacks(r_Play)", "MAIN");
				handler.removeCallbacks(comPlayLoopTask);
				handler.removeCallbacks(resetCheckTask);
				handler.removeCallbacks(comCardMove4Task);
				boolean test=false;
				while(test==false){
					test=handler.postDelayed(comCardMove4Task, 1000);
					Log.d("r_ComToCenterAnim4", "test="+test);
				}
				handler.removeCallbacks(playTask);
				boolean test1=false;
				while(test1==false){
					test1=handler.postDelayed(playTask, 1310);
					Log.d("r_Play4", "test1="+test1);
				}
				comCardsRemain=0;
			}
		}
		// The user branches only schedule the slide; the cancels and the playTask post come from
		// the computer branches above.
		if(userDeckLeft!=0){
			resetCounter=0;
			if(userDeckImages[userDeckOrder.get(userDeckPos)]!=99){
				centerValues[1]=userDeckImages[userDeckOrder.get(userDeckPos)];
				centerCardIds[1]=userDeckOrder.get(userDeckPos);
				userDeckImages[userDeckOrder.get(userDeckPos)]=99;
				userDeckPos++;
				centerReady=false;
				userCardsRemain=0;
				boolean test=false;
				while(test==false){
					test=handler.postDelayed(userToCenterStartTask, 1000);
					Log.d("r_startUserToCenterAnim", "test="+test);
				}
			}
		}
		// Unlike the computer side, the hand slot is emptied later, by the userToCenter task
		// itself.
		if(userDeckLeft==0){
			if(userCardIds[0]!=99){
				userCardSlot1.cardView=userSlot1;
				centerReady=false;
				boolean test=false;
				while(test==false){
					test=handler.postDelayed(userToCenter1Task, 1000);
					Log.d("r_UserToCenterAnim1", "test="+test);
				}
				userCardsRemain=0;
			}else if(userCardIds[1]!=99){
				userCardSlot2.cardView=userSlot2;
				centerReady=false;
				boolean test=false;
				while(test==false){
					test=handler.postDelayed(userToCenter2Task, 1000);
					Log.d("r_UserToCenterAnim2", "test="+test);
				}
				userCardsRemain=0;
			}else if(userCardIds[2]!=99){
				userCardSlot3.cardView=userSlot3;
				centerReady=false;
				boolean test=false;
				while(test==false){
					test=handler.postDelayed(userToCenter3Task, 1000);
					Log.d("r_UserToCenterAnim3", "test="+test);
				}
				userCardsRemain=0;
			}else if(userCardIds[3]!=99){
				userCardSlot4.cardView=userSlot4;
				centerReady=false;
				boolean test=false;
				while(test==false){
					test=handler.postDelayed(userToCenter4Task, 1000);
					Log.d("r_UserToCenterAnim1", "test="+test);
				}
				userCardsRemain=0;
			}
		}
		// Runs 10 ms after playTask, once both 1300 ms landings have happened.
		boolean test=false;
		while(test==false){
			test=handler.postDelayed(centerClearCheckTask, 1320);
			Log.d("r_CenterClearCheck", "test="+test);
		}
	}

	// Resets the center cards when neither player can play any card
	public static void centerCardReset(){
		boolean test=false;
		Log.i("CenterCardReset", "MAIN");
		// userStuck is worked out again on every check. comStuck keeps its value from the last
		// comResetFlagCheck and counts only when userStuck is true.
		userStuck=false;
		// User ids are 0–25, so subtracting 13 once gives the rank; an empty slot's 99 becomes 86
		// and matches nothing.
		if(userCardIds[0]>=13){
			userCardRanks[0]=userCardIds[0]-13;
		}else{
			userCardRanks[0]=userCardIds[0];
		}
		// Center ranks go into the B fields so that this check does not disturb the A fields that
		// comPlay uses.
		if(comCenterValue>=39){
			comCenterRankB=comCenterValue-39;
		}else if(comCenterValue>=26){
			comCenterRankB=comCenterValue-26;
		}else if(comCenterValue>=13){
			comCenterRankB=comCenterValue-13;
		}else{
			comCenterRankB=comCenterValue;
		}
		if(userCenterValue>=39){
			userCenterRankB=userCenterValue-39;
		}else if(userCenterValue>=26){
			userCenterRankB=userCenterValue-26;
		}else if(userCenterValue>=13){
			userCenterRankB=userCenterValue-13;
		}else{
			userCenterRankB=userCenterValue;
		}
		if(userCardIds[1]>=13){
			userCardRanks[1]=userCardIds[1]-13;
		}else{
			userCardRanks[1]=userCardIds[1];
		}
		if(userCardIds[2]>=13){
			userCardRanks[2]=userCardIds[2]-13;
		}else{
			userCardRanks[2]=userCardIds[2];
		}
		if(userCardIds[3]>=13){
			userCardRanks[3]=userCardIds[3]-13;
		}else{
			userCardRanks[3]=userCardIds[3];
		}
		// The user is stuck when no hand rank is one above or below either center rank, with 0 and
		// 12 counting as neighbours. For example, with centers 4 and 9 and hand ranks 0, 2, 7 and
		// 11, none is 3, 5, 8 or 10 and no center is 0 or 12, so the user is stuck.
		if(userCardRanks[0]!=comCenterRankB+1 && userCardRanks[0]!=comCenterRankB-1 && userCardRanks[0]!=userCenterRankB+1 && userCardRanks[0]!=userCenterRankB-1
				&& (userCardRanks[0]!=0 || userCenterRankB!=12) && (userCardRanks[0]!=12 || userCenterRankB!=0) && (userCardRanks[0]!=0 || comCenterRankB!=12) && (userCardRanks[0]!=12 || comCenterRankB!=0)
				&& userCardRanks[1]!=comCenterRankB+1 && userCardRanks[1]!=comCenterRankB-1 && userCardRanks[1]!=userCenterRankB+1 && userCardRanks[1]!=userCenterRankB-1
				&& (userCardRanks[1]!=12 || comCenterRankB!=0) && (userCardRanks[1]!=0 || comCenterRankB!=12) && (userCardRanks[1]!=12 || userCenterRankB!=0) && (userCardRanks[1]!=0 || userCenterRankB!=12)
				&& userCardRanks[2]!=comCenterRankB+1 && userCardRanks[2]!=comCenterRankB-1 && userCardRanks[2]!=userCenterRankB+1 && userCardRanks[2]!=userCenterRankB-1
				&& (userCardRanks[2]!=12 || comCenterRankB!=0) && (userCardRanks[2]!=0 || comCenterRankB!=12) && (userCardRanks[2]!=12 || userCenterRankB!=0) && (userCardRanks[2]!=0 || userCenterRankB!=12)
				&& userCardRanks[3]!=comCenterRankB+1 && userCardRanks[3]!=comCenterRankB-1 && userCardRanks[3]!=userCenterRankB+1 && userCardRanks[3]!=userCenterRankB-1
				&& (userCardRanks[3]!=0 || comCenterRankB!=12) && (userCardRanks[3]!=12 || comCenterRankB!=0) && (userCardRanks[3]!=0 || userCenterRankB!=12) && (userCardRanks[3]!=12 || userCenterRankB!=0)
				&& comCenterRank!=99 && userCenterRank!=99){
			userStuck=true;
			// The computer's check runs only once the user is known to be stuck.
			comResetFlagCheck();
		}
		// A flip needs both sides stuck, no winner, an open center and nothing moving; otherwise
		// the check repeats in 300 ms. Both flags are cleared after the flip so the next check
		// starts fresh.
		if(userStuck==true && comStuck==true && userWon==false && comWon==false && centerReady==true && userCardSlot1.locked==false && userCardSlot2.locked==false && userCardSlot3.locked==false && userCardSlot4.locked==false && comCardSlot1.busy==false && comCardSlot2.busy==false && comCardSlot3.busy==false && comCardSlot4.busy==false){
			centerCardSet();
			userStuck=false;
			comStuck=false;
		}else{
			handler.removeCallbacks(resetCheckTask);
			while(test==false){
				test=handler.postDelayed(resetCheckTask,300);
				Log.d("r_runnable1 00", "test="+test);
			}
		}
	}

	/**
	 * Deals one computer card. The overlay at comDealIndex takes the card's face and slides from
	 * the pile to that hand slot over 300 ms; when the slide ends comFirstTask fixes the card in
	 * place and moves the index on.
	 */
	public static void startComCardAnim2(){
		Log.i("startComCardAnim()", "MAIN");
		comMoveSlots[comDealIndex].bringToFront();
		comMoveSlots[comDealIndex].setImageResource(comCardValues[comDealIndex]);
		TranslateAnimation moveAnim = new TranslateAnimation(0, comSlots[comDealIndex].getLeft()-comMoveSlots[comDealIndex].getLeft(), 0, comSlots[comDealIndex].getTop()-comMoveSlots[comDealIndex].getTop());
		moveAnim.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation){
				if(soundOn==true){
					slideStreamId=slideSoundPool.play(slideSoundId, (float)0.6, (float)0.6, 0, 0, (float)1.0);
				}
			}
			@Override
			public void onAnimationRepeat(Animation animation){
			}
			@Override
			public void onAnimationEnd(Animation animation){
				boolean test=false;
				while(test==false){
					test=handler.postDelayed(comFirstTask, 0);
					Log.d("r_setComFirst", "test="+test);
				}
			}
		});
		moveAnim.setDuration(300);
		moveAnim.setFillAfter(true);
		comMoveSlots[comDealIndex].startAnimation(moveAnim);
	}

	/**
	 * Shows the computer's face-down pile and takes the first four cards of its shuffled order
	 * into hand slots 0–3. For each it stores the drawable and the id plus 26 and marks the deck
	 * entry 99, then starts the first deal slide. It needs comDeckPos at 0 and the deck images
	 * restored by resetGameState, or the 99 checks skip the draws.
	 */
	public static void comCardSetup(){
		Log.i("StartComCardSet()", "MAIN");
		comDummy.setImageResource(R.drawable.ura);
		comDummy.bringToFront();
		if(comDeckImages[comDeckOrder.get(comDeckPos)]!=99){
			// comDealIndex is reset here so the slide chain starts at slot 0.
			comDealIndex=0;
			comCardValues[0]=comDeckImages[comDeckOrder.get(comDeckPos)];
			comCardIds[0]=comDeckOrder.get(comDeckPos)+26;
			comDeckImages[comDeckOrder.get(comDeckPos)]=99;
			comDeckPos++;
		}
		if(comDeckImages[comDeckOrder.get(comDeckPos)]!=99){
			comCardValues[1]=comDeckImages[comDeckOrder.get(comDeckPos)];
			comCardIds[1]=comDeckOrder.get(comDeckPos)+26;
			comDeckImages[comDeckOrder.get(comDeckPos)]=99;
			comDeckPos++;
		}
		if(comDeckImages[comDeckOrder.get(comDeckPos)]!=99){
			comCardValues[2]=comDeckImages[comDeckOrder.get(comDeckPos)];
			comCardIds[2]=comDeckOrder.get(comDeckPos)+26;
			comDeckImages[comDeckOrder.get(comDeckPos)]=99;
			comDeckPos++;
		}
		if(comDeckImages[comDeckOrder.get(comDeckPos)]!=99){
			comCardValues[3]=comDeckImages[comDeckOrder.get(comDeckPos)];
			comCardIds[3]=comDeckOrder.get(comDeckPos)+26;
			comDeckImages[comDeckOrder.get(comDeckPos)]=99;
			comDeckPos++;
		}
		startComCardAnim2();
	}

	/**
	 * User counterpart of startComCardAnim2; when the slide ends, userFirstTask fixes the card and
	 * moves on to the next slot.
	 */
	public static void startUserCardAnim2(){
		Log.i("startUserCardAnim()", "TEST");
		userMoveSlots[userDealIndex].bringToFront();
		userMoveSlots[userDealIndex].setImageResource(userCardValues[userDealIndex]);
		TranslateAnimation moveAnim = new TranslateAnimation(0, userSlots[userDealIndex].getLeft()-userMoveSlots[userDealIndex].getLeft(), 0, userSlots[userDealIndex].getTop()-userMoveSlots[userDealIndex].getTop());
		moveAnim.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation){
				if(soundOn==true){
					slideStreamId=slideSoundPool.play(slideSoundId, (float)0.6, (float)0.6, 0, 0, (float)1.0);
				}
			}
			@Override
			public void onAnimationRepeat(Animation animation){
			}
			@Override
			public void onAnimationEnd(Animation animation){
				boolean test=false;
				while(test==false){
					test=handler.postDelayed(userFirstTask, 0);
					Log.d("r_setUserFirst", "test="+test);
				}
			}
		});
		moveAnim.setDuration(300);
		moveAnim.setFillAfter(true);
		userMoveSlots[userDealIndex].startAnimation(moveAnim);
	}

	/**
	 * User counterpart of comCardSetup. User ids are the order entries themselves, 0–25, with no
	 * offset.
	 */
	public static void userCardSetup(){
		Log.i("StartUserCardSet", "MAIN");
		userDummy.setImageResource(R.drawable.ura);
		userDummy.bringToFront();
		if(userDeckImages[userDeckOrder.get(userDeckPos)]!=99){
			userDealIndex=0;
			userCardValues[userDealIndex]=userDeckImages[userDeckOrder.get(userDeckPos)];
			userCardIds[userDealIndex]=userDeckOrder.get(userDeckPos);
			userDeckImages[userDeckOrder.get(userDeckPos)]=99;
			userDeckPos++;
		}
		if(userDeckImages[userDeckOrder.get(userDeckPos)]!=99){
			userCardValues[1]=userDeckImages[userDeckOrder.get(userDeckPos)];
			userCardIds[1]=userDeckOrder.get(userDeckPos);
			userDeckImages[userDeckOrder.get(userDeckPos)]=99;
			userDeckPos++;
		}
		if(userDeckImages[userDeckOrder.get(userDeckPos)]!=99){
			userCardValues[2]=userDeckImages[userDeckOrder.get(userDeckPos)];
			userCardIds[2]=userDeckOrder.get(userDeckPos);
			userDeckImages[userDeckOrder.get(userDeckPos)]=99;
			userDeckPos++;
		}
		if(userDeckImages[userDeckOrder.get(userDeckPos)]!=99){
			userCardValues[3]=userDeckImages[userDeckOrder.get(userDeckPos)];
			userCardIds[3]=userDeckOrder.get(userDeckPos);
			userDeckImages[userDeckOrder.get(userDeckPos)]=99;
			userDeckPos++;
		}
		startUserCardAnim2();
	}

	/**
	 * Declares a user win when the user has played all 26 cards and the computer has not. Every
	 * check and loop is cancelled before onUserWin, and userWinHandled is set after it, so the
	 * result is not shown twice.
	 */
	public static void userClearCheck(){
		Log.i("UserClearCheck", "MAIN");
		if(userClearCount>=26 && comClearCount<26){
			userWon=true;
			gameActive=true;
		}
		if(userWon==true && comWon==false && userWinHandled==false){
			handler.removeCallbacks(playTask);
			Log.i("removeCallbacks(r_Play)", "MAIN");
			handler.removeCallbacks(comPlayLoopTask);
			handler.removeCallbacks(resetCheckTask);
			handler.removeCallbacks(centerClearCheckTask);
			handler.removeCallbacks(comClearCheckTask);
			handler.removeCallbacks(userClearCheckTask);
			onUserWin();
			userWinHandled=true;
		}
	}

	/**
	 * Decides the round after a center flip. Both counts at 26 give a draw and only the user's at
	 * 26 gives a user win, each only once the user's four hand slots are all empty (99); the
	 * computer at 26 wins without any hand condition. Each branch also requires that no result has
	 * been handled yet.
	 */
	public static void centerClearCheck(){
		Log.i("CenterClearCheck", "MAIN");
		if(userClearCount>=26 && comClearCount>=26){
			gameActive=true;
			if(userCardIds[0]==99 && userCardIds[1]==99 && userCardIds[2]==99 && userCardIds[3]==99 && userWon==false && comWon==false && userWinHandled==false && drawHandled==false && comWinHandled==false){
				handler.removeCallbacks(playTask);
				Log.i("removeCallbacks(r_Play)", "MAIN");
				handler.removeCallbacks(comPlayLoopTask);
				handler.removeCallbacks(resetCheckTask);
				handler.removeCallbacks(centerClearCheckTask);
				handler.removeCallbacks(comClearCheckTask);
				handler.removeCallbacks(userClearCheckTask);
				userWon=true;
				comWon=true;
				onDraw();
				drawHandled=true;
			}
		}else if(userClearCount>=26){
			gameActive=true;
			if(userCardIds[0]==99 && userCardIds[1]==99 && userCardIds[2]==99 && userCardIds[3]==99 && userWon==false && comWon==false && userWinHandled==false && drawHandled==false && comWinHandled==false){
				handler.removeCallbacks(playTask);
				Log.i("removeCallbacks(r_Play)", "MAIN");
				handler.removeCallbacks(comPlayLoopTask);
				handler.removeCallbacks(resetCheckTask);
				handler.removeCallbacks(centerClearCheckTask);
				handler.removeCallbacks(comClearCheckTask);
				handler.removeCallbacks(userClearCheckTask);
				userWon=true;
				onUserWin();
				userWinHandled=true;
			}
		}else if(comClearCount>=26){
			gameActive=true;
			if(userWon==false && comWon==false && userWinHandled==false && drawHandled==false && comWinHandled==false){
				handler.removeCallbacks(playTask);
				Log.i("removeCallbacks(r_Play)", "MAIN");
				handler.removeCallbacks(comPlayLoopTask);
				handler.removeCallbacks(resetCheckTask);
				handler.removeCallbacks(centerClearCheckTask);
				handler.removeCallbacks(comClearCheckTask);
				handler.removeCallbacks(userClearCheckTask);
				comWon=true;
				onUserLose();
				comWinHandled=true;
			}
		}
	}

	// Sets comStuck when no computer card can be played on either center card
	public static void comResetFlagCheck(){
		Log.i("ComResetFlagCheck()", "MAIN");
		Log.d("ComResetFlagCheck()", "CenterValue5="+comCenterValue);
		Log.d("ComResetFlagCheck()", "CenterValue6="+userCenterValue);
		Log.d("ComResetFlagCheck()", "imgvCom_element[0]="+comCardIds[0]);
		Log.d("ComResetFlagCheck()", "imgvCom_element[1]="+comCardIds[1]);
		Log.d("ComResetFlagCheck()", "imgvCom_element[2]="+comCardIds[2]);
		Log.d("ComResetFlagCheck()", "imgvCom_element[3]="+comCardIds[3]);
		// Cleared first, so a true value left from an earlier board cannot cause a flip.
		comStuck=false;
		int[] comRanks = new int[4];
		int comRank;
		if(comCenterValue>=39){
			comRank=comCenterValue-39;
		}else if(comCenterValue>=26){
			comRank=comCenterValue-26;
		}else if(comCenterValue>=13){
			comRank=comCenterValue-13;
		}else{
			comRank=comCenterValue;
		}
		int userRank;
		if(userCenterValue>=39){
			userRank=userCenterValue-39;
		}else if(userCenterValue>=26){
			userRank=userCenterValue-26;
		}else if(userCenterValue>=13){
			userRank=userCenterValue-13;
		}else{
			userRank=userCenterValue;
		}
		// Computer ids are 26–51: 39 and up are diamonds and the rest clovers. An empty 99 becomes
		// 60, which neighbours no rank.
		if(comCardIds[0]>=39){
			comRanks[0]=comCardIds[0]-39;
		}else{
			comRanks[0]=comCardIds[0]-26;
		}
		if(comCardIds[1]>=39){
			comRanks[1]=comCardIds[1]-39;
		}else{
			comRanks[1]=comCardIds[1]-26;
		}
		if(comCardIds[2]>=39){
			comRanks[2]=comCardIds[2]-39;
		}else{
			comRanks[2]=comCardIds[2]-26;
		}
		if(comCardIds[3]>=39){
			comRanks[3]=comCardIds[3]-39;
		}else{
			comRanks[3]=comCardIds[3]-26;
		}
		// The same neighbour test as the user's in centerCardReset. For example, with centers 0
		// and 5, a hand rank of 12 is playable through the 0–12 wrap, so comStuck stays false.
		if(comRanks[0]!=comRank+1 && comRanks[0]!=comRank-1 && comRanks[0]!=userRank+1 && comRanks[0]!=userRank-1
				&& (comRanks[0]!=0 || userRank!=12) && (comRanks[0]!=12 || userRank!=0) && (comRanks[0]!=0 || comRank!=12) && (comRanks[0]!=12 || comRank!=0)
				&& comRanks[1]!=comRank+1 && comRanks[1]!=comRank-1 && comRanks[1]!=userRank+1 && comRanks[1]!=userRank-1
				&& (comRanks[1]!=12 || userRank!=0) && (comRanks[1]!=0 || userRank!=12) && (comRanks[1]!=12 || comRank!=0) && (comRanks[1]!=0 || comRank!=12)
				&& comRanks[2]!=comRank+1 && comRanks[2]!=comRank-1 && comRanks[2]!=userRank+1 && comRanks[2]!=userRank-1
				&& (comRanks[2]!=12 || userRank!=0) && (comRanks[2]!=0 || userRank!=12) && (comRanks[2]!=12 || comRank!=0) && (comRanks[2]!=0 || comRank!=12)
				&& comRanks[3]!=comRank+1 && comRanks[3]!=comRank-1 && comRanks[3]!=userRank+1 && comRanks[3]!=userRank-1
				&& (comRanks[3]!=0 || userRank!=12) && (comRanks[3]!=12 || userRank!=0) && (comRanks[3]!=0 || comRank!=12) && (comRanks[3]!=12 || comRank!=0)
				&& comCenterRank!=99 && userCenterRank!=99){
			Log.i("ComPlay", "19");
			comStuck=true;
		}
	}

	// Plays the first computer card that is one rank away from a center card
	public static void comPlay(){
		Log.i("ComPlay1", "MAIN");
		Log.d("ComPlay", "CenterValue5="+comCenterValue);
		Log.d("ComPlay", "CenterValue6="+userCenterValue);
		Log.d("ComPlay", "imgvCom_element[0]="+comCardIds[0]);
		Log.d("ComPlay", "imgvCom_element[1]="+comCardIds[1]);
		Log.d("ComPlay", "imgvCom_element[2]="+comCardIds[2]);
		Log.d("ComPlay", "imgvCom_element[3]="+comCardIds[3]);
		// Center ranks go into the A fields, apart from the B fields that the stuck check uses.
		if(comCenterValue>=39){
			comCenterRankA=comCenterValue-39;
		}else if(comCenterValue>=26){
			comCenterRankA=comCenterValue-26;
		}else if(comCenterValue>=13){
			comCenterRankA=comCenterValue-13;
		}else{
			comCenterRankA=comCenterValue;
		}
		if(userCenterValue>=39){
			userCenterRankA=userCenterValue-39;
		}else if(userCenterValue>=26){
			userCenterRankA=userCenterValue-26;
		}else if(userCenterValue>=13){
			userCenterRankA=userCenterValue-13;
		}else{
			userCenterRankA=userCenterValue;
		}
		// Hand ranks are stored in comCardRanks only for ids of 26 or more, which covers both real
		// ids and the empty 99.
		if(comCardIds[0]>=39){
			comCardRanks[0]=comCardIds[0]-39;
		}else if(comCardIds[0]>=26){
			comCardRanks[0]=comCardIds[0]-26;
		}
		if(comCardIds[1]>=39){
			comCardRanks[1]=comCardIds[1]-39;
		}else if(comCardIds[1]>=26){
			comCardRanks[1]=comCardIds[1]-26;
		}
		if(comCardIds[2]>=39){
			comCardRanks[2]=comCardIds[2]-39;
		}else if(comCardIds[2]>=26){
			comCardRanks[2]=comCardIds[2]-26;
		}
		if(comCardIds[3]>=39){
			comCardRanks[3]=comCardIds[3]-39;
		}else if(comCardIds[3]>=26){
			comCardRanks[3]=comCardIds[3]-26;
		}
		// Slots are tried in order 1 to 4 and only the first match is played, so each loop tick
		// plays at most one card. For example, with centers 3 and 12 and hand ranks 7, 0 and 4,
		// slot 1 fails and slot 2 matches 12 through the wrap and moves; slot 3's 4 is not reached
		// this tick.
		if(comCardRanks[0]==comCenterRankA+1 || comCardRanks[0]==comCenterRankA-1 || comCardRanks[0]==userCenterRankA+1 || comCardRanks[0]==userCenterRankA-1
				|| (comCardRanks[0]==0 && userCenterRankA==12) || (comCardRanks[0]==12 && userCenterRankA==0)
				|| (comCardRanks[0]==0 && comCenterRankA==12) || (comCardRanks[0]==12 && comCenterRankA==0)){
			// The mover gets the slot view, the card id and its drawable before moveToTarget
			// starts the play.
			comCardSlot1.cardView=comSlot1;
			comCardSlot1.cardIndex=comCardIds[0];
			comCardSlot1.cardResId=comCardValues[0];
			comCardSlot1.moveToTarget();
		}else if(comCardRanks[1]==comCenterRankA+1 || comCardRanks[1]==comCenterRankA-1 || comCardRanks[1]==userCenterRankA+1 || comCardRanks[1]==userCenterRankA-1
				|| (comCardRanks[1]==12 && userCenterRankA==0) || (comCardRanks[1]==0 && userCenterRankA==12)
				|| (comCardRanks[1]==12 && comCenterRankA==0) || (comCardRanks[1]==0 && comCenterRankA==12)){
			comCardSlot2.cardView=comSlot2;
			comCardSlot2.cardIndex=comCardIds[1];
			comCardSlot2.cardResId=comCardValues[1];
			comCardSlot2.moveToTarget();
		}else if(comCardRanks[2]==comCenterRankA+1 || comCardRanks[2]==comCenterRankA-1 || comCardRanks[2]==userCenterRankA+1 || comCardRanks[2]==userCenterRankA-1
				|| (comCardRanks[2]==12 && userCenterRankA==0) || (comCardRanks[2]==0 && userCenterRankA==12)
				|| (comCardRanks[2]==12 && comCenterRankA==0) || (comCardRanks[2]==0 && comCenterRankA==12)){
			comCardSlot3.cardView=comSlot3;
			comCardSlot3.cardIndex=comCardIds[2];
			comCardSlot3.cardResId=comCardValues[2];
			comCardSlot3.moveToTarget();
		}else if(comCardRanks[3]==comCenterRankA+1 || comCardRanks[3]==comCenterRankA-1 || comCardRanks[3]==userCenterRankA+1 || comCardRanks[3]==userCenterRankA-1
				|| (comCardRanks[3]==0 && userCenterRankA==12) || (comCardRanks[3]==12 && userCenterRankA==0)
				|| (comCardRanks[3]==0 && comCenterRankA==12) || (comCardRanks[3]==12 && comCenterRankA==0)){
			comCardSlot4.cardView=comSlot4;
			comCardSlot4.cardIndex=comCardIds[3];
			comCardSlot4.cardResId=comCardValues[3];
			comCardSlot4.moveToTarget();
		}
	}

	/**
	 * Switches the board to the result overlay: the result texts appear now, the buttons 1000 ms
	 * later, and the banner ad moves into the overlay at bottom centre.
	 */
	public static void showResultMenu(){
		titleButton.clearAnimation();
		continueButton.clearAnimation();
		nextButton.clearAnimation();
		menuOverlay.setVisibility(View.VISIBLE);
		continueButton.setVisibility(View.GONE);
		titleText.setVisibility(View.VISIBLE);
		messageText.setVisibility(View.VISIBLE);
		menuShown=true;
		handler.postDelayed(showResultButtonsTask, 1000);
		if(adView != null){
			adView.pause();
		}
		// Removing from both layouts detaches the ad from whichever one holds it, so the addView
		// below does not fail.
		menuOverlay.removeView(adView);
		boardLayout.removeView(adView);
		if(adView != null){
			adView.resume();
		}
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    	adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
    	adParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    	menuOverlay.addView(adView,adParams);
	}

	/**
	 * Writes each mode's level under its own key. All four handles open the same "continue" file,
	 * and commit writes each change to disk before it returns.
	 */
	public static void saveLevels(){
		SharedPreferences.Editor easyEditor = easyPrefs.edit();
		easyEditor.putInt("easy", easyLevel);
		easyEditor.commit();
		SharedPreferences.Editor normalEditor = normalPrefs.edit();
		normalEditor.putInt("normal", normalLevel);
		normalEditor.commit();
		SharedPreferences.Editor hardEditor = hardPrefs.edit();
		hardEditor.putInt("hard", hardLevel);
		hardEditor.commit();
		SharedPreferences.Editor veryHardEditor = veryHardPrefs.edit();
		veryHardEditor.putInt("veryhard", veryHardLevel);
		veryHardEditor.commit();
	}

	/**
	 * Ends the round as a user win: result menu, cancels, win sound and win count, then the level
	 * handling for the active mode, then saving.
	 */
	public static void onUserWin(){
		roundOver=true;
		stopButton.setVisibility(View.GONE);
		showResultMenu();
		handler.removeCallbacks(playTask);
		Log.i("removeCallbacks(r_Play)", "MAIN");
		handler.removeCallbacks(comPlayLoopTask);
		handler.removeCallbacks(resetCheckTask);
		handler.removeCallbacks(comClearCheckTask);
		handler.removeCallbacks(centerClearCheckTask);
		handler.removeCallbacks(userClearCheckTask);
		if(soundOn==true){
			winStreamId=winSoundPool.play(winSoundId, (float)1.0, (float)1.0, 0, 0, (float)1.0);
		}
		// clearCount is capped at 99 and stored at once; onCreate uses a value above 10 as the
		// point to ask for a rating.
		clearCount++;
		if(clearCount>99){
			clearCount=99;
		}
		SharedPreferences.Editor clearCountEditor = clearCountPrefs.edit();
		clearCountEditor.putInt("prefClearCount",clearCount);
		clearCountEditor.commit();
		Log.d("REVIEW","ClearCount="+clearCount);
		titleText.setText("YOU WIN!");
		// The message shows the level just cleared, and below 71 the level then goes up; for
		// example clearing easy 3 shows 3 and saves 4. At 71 or more the level stays and
		// gameComplete hides Next.
		if(easyMode==true){
			if(easyLevel>=71){
				clearImage.setVisibility(View.VISIBLE);
				messageText.setText("EasyLevel "+easyLevel+" Clear!!");
				gameComplete=true;
			}else{
				messageText.setText("EasyLevel "+easyLevel+" Clear!!");
				easyLevel++;
			}
			// Zeroing the other modes means the saved file holds a non-zero level only for this
			// mode, which the title's continue button then picks up.
			normalLevel=0;
			hardLevel=0;
			veryHardLevel=0;
		}else if(normalMode==true){
			if(normalLevel>=71){
				clearImage.setVisibility(View.VISIBLE);
				messageText.setText("NormalLevel "+normalLevel+" Clear!!");
				gameComplete=true;
			}else{
				messageText.setText("NormalLevel"+normalLevel+" Clear!!");
				normalLevel++;
			}
			easyLevel=0;
			hardLevel=0;
			veryHardLevel=0;
		}else if(hardMode==true){
			if(hardLevel>=71){
				clearImage.setVisibility(View.VISIBLE);
				messageText.setText("HardLevel "+hardLevel+" Clear!!");
				gameComplete=true;
			}else{
				messageText.setText("HardLevel"+hardLevel+" Clear!!");
				hardLevel++;
			}
			easyLevel=0;
			normalLevel=0;
			veryHardLevel=0;
		}else if(veryHardMode==true){
			if(veryHardLevel>=71){
				clearImage.setVisibility(View.VISIBLE);
				messageText.setText("VeryHardLevel "+veryHardLevel+" Clear!!");
				gameComplete=true;
			}else{
				messageText.setText("VeryHardLevel"+veryHardLevel+" Clear!!");
				veryHardLevel++;
			}
			easyLevel=0;
			normalLevel=0;
			hardLevel=0;
		}
		saveLevels();
	}

	/**
	 * A draw counts like a win for the level: below 71 it goes up by one. clearCount, the clear
	 * image and gameComplete are left alone, and the other modes' levels are not zeroed before
	 * saving.
	 */
	public static void onDraw(){
		roundOver=true;
		stopButton.setVisibility(View.GONE);
		showResultMenu();
		handler.removeCallbacks(playTask);
		Log.i("removeCallbacks(r_Play)", "MAIN");
		handler.removeCallbacks(comPlayLoopTask);
		handler.removeCallbacks(resetCheckTask);
		handler.removeCallbacks(comClearCheckTask);
		handler.removeCallbacks(centerClearCheckTask);
		handler.removeCallbacks(userClearCheckTask);
		if(soundOn==true){
			winStreamId=winSoundPool.play(winSoundId, (float)1.0, (float)1.0, 0, 0, (float)1.0);
		}
		titleText.setText("DRAW");
		if(easyMode==true){
			if(easyLevel>=71){
				messageText.setText("EasyLevel "+easyLevel+" DRAW");
			}else{
				messageText.setText("EasyLevel "+easyLevel+" DRAW");
				easyLevel++;
			}
		}else if(normalMode==true){
			if(normalLevel>=71){
				messageText.setText("NormalLevel "+normalLevel+" DRAW");
			}else{
				messageText.setText("NormalLevel "+normalLevel+" DRAW");
				normalLevel++;
			}
		}else if(hardMode==true){
			if(hardLevel>=71){
				messageText.setText("HardLevel"+hardLevel+" DRAW");
			}else{
				messageText.setText("HardLevel "+hardLevel+" DRAW");
				hardLevel++;
			}
		}else if(veryHardMode==true){
			if(veryHardLevel>=71){
				messageText.setText("VeryHardLevel "+veryHardLevel+" DRAW");
			}else{
				messageText.setText("VeryHardLevel "+veryHardLevel+" DRAW");
				veryHardLevel++;
			}
		}
		saveLevels();
	}

	/**
	 * A loss leaves the level as it is and saves it, so the same level is offered again through
	 * Next or the continue button.
	 */
	public static void onUserLose(){
		roundOver=true;
		stopButton.setVisibility(View.GONE);
		showResultMenu();
		if(soundOn==true){
			loseStreamId=loseSoundPool.play(loseSoundId, (float)1.0, (float)1.0, 0, 0, (float)1.0);
		}
		handler.removeCallbacks(playTask);
		Log.i("removeCallbacks(r_Play)", "MAIN");
		handler.removeCallbacks(comPlayLoopTask);
		handler.removeCallbacks(resetCheckTask);
		handler.removeCallbacks(comClearCheckTask);
		handler.removeCallbacks(centerClearCheckTask);
		handler.removeCallbacks(userClearCheckTask);
		titleText.setText("YOU LOSE");
		// Both branches of each level test show the same message.
		if(easyMode==true){
			if(easyLevel>=71){
				messageText.setText("EasyLevel "+easyLevel+" Lose");
			}else{
				messageText.setText("EasyLevel "+easyLevel+" Lose");
			}
		}else if(normalMode==true){
			if(normalLevel>=71){
				messageText.setText("NormalLevel "+normalLevel+" Lose");
			}else{
				messageText.setText("NormalLevel "+normalLevel+" Lose");
			}
		}else if(hardMode==true){
			if(hardLevel>=71){
				messageText.setText("HardLevel "+hardLevel+" Lose");
			}else{
				messageText.setText("HardLevel "+hardLevel+" Lose");
			}
		}else if(veryHardMode==true){
			if(veryHardLevel>=71){
				messageText.setText("VeryHardLevel "+veryHardLevel+" Lose");
			}else{
				messageText.setText("VeryHardLevel "+veryHardLevel+" Lose");
			}
		}
		saveLevels();
	}

	/**
	 * Builds the title screen and the long-lived resources. Static fields outlive an activity
	 * instance, so their flags and levels are reset here. It then loads the saved levels, wires
	 * the title buttons, gives each card mover its slot number, sets up the banner, the
	 * interstitial and four sound pools, and handles the rating prompt.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		//START INITIALIZATIONS

		gameComplete=false;
		busy=false;
		menuShown=false;
		stopped=false;

		adStep=0;
		adPending=false;

		gameActive=false;
		easyLevel=0;
		normalLevel=0;
		hardLevel=0;
		veryHardLevel=0;

		easyMode=false;
		normalMode=false;
		hardMode=false;
		veryHardMode=false;
		nextRequested=false;

		userWon=false;
		comWon=false;
		savedEasy=0;
		savedNormal=0;
		savedHard=0;
		savedVeryHard=0;

    	// The four handles point at the same file; a saved level above 0 in any mode shows the
    	// continue button.
    	easyPrefs = getSharedPreferences("continue", MODE_PRIVATE);
		savedEasy = easyPrefs.getInt("easy", 0);

		normalPrefs = getSharedPreferences("continue", MODE_PRIVATE);
		savedNormal = normalPrefs.getInt("normal", 0);

		hardPrefs = getSharedPreferences("continue", MODE_PRIVATE);
		savedHard = hardPrefs.getInt("hard", 0);

		veryHardPrefs = getSharedPreferences("continue", MODE_PRIVATE);
		savedVeryHard= veryHardPrefs.getInt("veryhard", 0);

		savedContinueButton = findViewById(R.id.image_addContinue);
		savedContinueButton.setOnClickListener(this);

		if(savedEasy>0 || savedNormal>0 || savedHard>0 || savedVeryHard>0){
			savedContinueButton.setVisibility(View.VISIBLE);
		}else{
			savedContinueButton.setVisibility(View.GONE);
		}

		easyButton = findViewById(R.id.imageButton1);
		easyButton.setOnClickListener(this);

		normalButton = findViewById(R.id.imageButton2);
		normalButton.setOnClickListener(this);

		hardButton = findViewById(R.id.imageButton3);
		hardButton.setOnClickListener(this);

		veryHardButton = findViewById(R.id.imageButton4);
		veryHardButton.setOnClickListener(this);

		soundButton = findViewById(R.id.imageButton5);
		soundButton.setOnClickListener(this);

		if(soundOn==true){
			soundButton.setImageResource(R.drawable.sound_on);
		}else{
			soundButton.setImageResource(R.drawable.sound_off);
		}
		// Each mover gets its slot number 1–4, in callIndex for the user's and in phase for the
		// computer's.
		userCardSlot1.callIndex=1;
		userCardSlot2.callIndex=2;
		userCardSlot3.callIndex=3;
		userCardSlot4.callIndex=4;
		comCardSlot1.phase=1;
		comCardSlot2.phase=2;
		comCardSlot3.phase=3;
		comCardSlot4.phase=4;

		// Volume keys then adjust the music stream while this activity is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		boardLayout = findViewById(R.id.Relative);

		// Zeroed here; resetGameState sets them to 99 before each round.
		for(int i=0;i<userCardIds.length;i++){
			userCardIds[i]=0;
			comCardIds[i]=0;
			userCardRanks[i]=0;
			comCardRanks[i]=0;
			userCardValues[i]=0;
			comCardValues[i]=0;
		}

		for(int i=0;i<centerCardIds.length;i++){
			centerCardIds[i]=0;
			centerValues[i]=0;
		}

		frameLayout = findViewById(R.id.Frame);

		exitButton = findViewById(R.id.ImageViewExit);
		exitButton.setOnClickListener(this);
		exitButton.setVisibility(View.GONE);

		menuOverlay = findViewById(R.id.RelativeOverBack);
		menuOverlay.setVisibility(View.GONE);

		continueButton = findViewById(R.id.ImageViewContinue);
		continueButton.setOnClickListener(this);
		continueButton.setVisibility(View.GONE);

		// The banner starts on the title board, aligned to the bottom and centred.
		adView = new AdView(this);
    	adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
    	adView.setAdSize(AdSize.SMART_BANNER);
    	RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    	adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
    	adParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    	boardLayout.addView(adView,adParams);
    	AdRequest bannerRequest = new AdRequest.Builder().build();
    	adView.loadAd(bannerRequest);

		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
		adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);

    	// Closing an interstitial loads the next one and calls prepareRound, which moves adStep
    	// past the ad step and deals the round the ad was holding back.
    	interstitialAd.setAdListener(new AdListener(){
    		@Override
    		public void onAdClosed(){
    			Log.d("TEST","onAdClosed");
    			interstitialAd.loadAd(adRequest);
    			prepareRound();
    			return;
    		}
    		@Override
    		public void onAdLeftApplication(){
    			Log.d("TEST", "onAdLeftApplication");
    		}
    		@Override
    		public void onAdLoaded(){
    			Log.d("TEST", "onAdLoaded");
    		};
    	});

		// SoundPool.Builder needs API 21, so older versions use the deprecated constructor. Each
		// pool holds one stream and one loaded sound, whose id load returns.
		if (Build.VERSION.SDK_INT < (Build.VERSION_CODES.LOLLIPOP)) {
			//noinspection deprecation
			slideSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		} else {
			AudioAttributes audioAttributes = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_GAME)
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.build();
			slideSoundPool = new SoundPool.Builder()
					.setAudioAttributes(audioAttributes)
					.setMaxStreams(1)
					.build();
		}
		slideSoundId=slideSoundPool.load(this,R.raw.tramp,1);

		if (Build.VERSION.SDK_INT < (Build.VERSION_CODES.LOLLIPOP)) {
			//noinspection deprecation
			decideSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		} else {
			AudioAttributes audioAttributes = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_GAME)
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.build();
			decideSoundPool = new SoundPool.Builder()
					.setAudioAttributes(audioAttributes)
					.setMaxStreams(1)
					.build();
		}
		decideSoundId=decideSoundPool.load(this,R.raw.decide,1);

		if (Build.VERSION.SDK_INT < (Build.VERSION_CODES.LOLLIPOP)) {
			//noinspection deprecation
			winSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		} else {
			AudioAttributes audioAttributes = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_GAME)
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.build();
			winSoundPool = new SoundPool.Builder()
					.setAudioAttributes(audioAttributes)
					.setMaxStreams(1)
					.build();
		}
		winSoundId=winSoundPool.load(this,R.raw.win,1);

		if (Build.VERSION.SDK_INT < (Build.VERSION_CODES.LOLLIPOP)) {
			//noinspection deprecation
			loseSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		} else {
			AudioAttributes audioAttributes = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_GAME)
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.build();
			loseSoundPool = new SoundPool.Builder()
					.setAudioAttributes(audioAttributes)
					.setMaxStreams(1)
					.build();
		}
		loseSoundId=loseSoundPool.load(this,R.raw.lose,1);

		// The rating prompt appears on the first start with more than 10 wins. Storing 99
		// afterwards keeps it from showing again, since 99 is excluded and onUserWin never goes
		// past 99.
		clearCountPrefs = getSharedPreferences("prefClearCount", MODE_PRIVATE);
		clearCount = clearCountPrefs.getInt("prefClearCount",0);  //default clearCount=0
		Log.d("REVIEW","ClearCount="+clearCount);
		if(clearCount>10 && clearCount!=99){
			clearCount=99;
			SharedPreferences.Editor clearCountEditor = clearCountPrefs.edit();
			clearCountEditor.putInt("prefClearCount",clearCount);
			clearCountEditor.commit();
			showRatePrompt();
		}

		// END INITIALIZATIONS
	}

	/**
	 * Releases the banner and the four sound pools; the next onCreate builds new pools in the
	 * static fields.
	 */
	@Override
    public void onDestroy(){
		Log.i("onDestroy","onDestroy");
		if(adView != null){
			adView.destroy();
		}
		slideSoundPool.release();
		decideSoundPool.release();
		winSoundPool.release();
		loseSoundPool.release();
		super.onDestroy();
	}

	/**
	 * Pauses the banner while the activity is in the background.
	 */
	@Override
	public void onPause(){
		Log.i("onPause","onPause");
		if(adView != null){
			adView.pause();
		}
		super.onPause();
	}

	/**
	 * Resumes the banner when the activity is back in front.
	 */
	@Override
    public void onResume(){
		super.onResume();
		if(adView != null){
			adView.resume();
		}
		Log.i("onResume","onResume");
	}

	/**
	 * Cancels the pending deal, center, animation, play and check steps on the shared handler, so
	 * none of them runs and touches views while the activity is stopped.
	 */
	@Override
	public void onStop(){
		super.onStop();
		Log.i("onStop","onStop");
		handler.removeCallbacks(cardDividerTask);
		handler.removeCallbacks(centerClearCheckTask);
		handler.removeCallbacks(comClearCheckTask);
		handler.removeCallbacks(userClearCheckTask);
		handler.removeCallbacks(comCardMove1Task);
		handler.removeCallbacks(comCardMove2Task);
		handler.removeCallbacks(comCardMove3Task);
		handler.removeCallbacks(comCardMove4Task);
		handler.removeCallbacks(showReadyTask);
		handler.removeCallbacks(userToCenter1Task);
		handler.removeCallbacks(userToCenter2Task);
		handler.removeCallbacks(userToCenter3Task);
		handler.removeCallbacks(userToCenter4Task);
		Log.i("removeCallbacks(r_Play)", "MAIN");
		handler.removeCallbacks(comPlayLoopTask);
		handler.removeCallbacks(resetCheckTask);
		handler.removeCallbacks(comFirstTask);
		handler.removeCallbacks(comCenterSetTask);
		handler.removeCallbacks(userFirstTask);
		handler.removeCallbacks(userCenterSetTask);
		handler.removeCallbacks(startCenterSetTask);
		handler.removeCallbacks(comToCenterStartTask);
		handler.removeCallbacks(userToCenterStartTask);
		handler.removeCallbacks(playTask);
		handler.removeCallbacks(showGoTask);
	}

	/**
	 * Layout sizes are known once the window has focus, so the size of imageView1 is read here.
	 * This runs on every focus change, on either layout.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		ImageView imageViewAlign = findViewById(R.id.imageView1);
		slotWidth = imageViewAlign.getWidth();
		slotHeight = imageViewAlign.getHeight();
	}

	/**
	 * Every key-down returns true without calling super, so only the other key actions reach the
	 * default handling. Back opens the in-game menu during play or the title menu on the title
	 * screen, and is ignored while busy.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		boolean result= true;

		switch(event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch(event.getKeyCode()){

			case KeyEvent.KEYCODE_BACK:
				// gameActive true with roundOver false means a round is being played; the result
				// screen does not count.
				if(busy==false && gameActive==true && roundOver==false && (easyMode==true || normalMode==true || hardMode==true || veryHardMode==true)){
					showGameMenu();
				}else{
					// With no mode set, the activity is on the title layout.
					if(busy==false && gameActive==false && easyMode==false && normalMode==false && hardMode==false && veryHardMode==false){
						showTitleMenu();
					}
				}
				break;

			default:
				break;
			}
			break;

		default:
			result = super.dispatchKeyEvent(event);
			break;
		}
		return result;
	}

	/**
	 * Deals both hands. The user's set-up runs first and then the computer's, and their slide
	 * chains then run side by side.
	 */
	private final Runnable cardDividerTask=new Runnable(){
		@Override
		public void run(){
			Log.i("Runnable CardDivider", "MAIN");
			userCardSetup();
			comCardSetup();
		}
	};

	/**
	 * Touch-down hit test for the user's four hand slots on the board. Event coordinates are
	 * relative to the board while slot bounds are relative to each slot's parent, so the test
	 * lines up when that parent is the board. A slot plays only under the same gate that onClick
	 * uses.
	 */
	private class CardTouchListener implements View.OnTouchListener {
		private float 	touchX;
		private float 	touchY;
		boolean touchHandled=false;
		private float clearSnapshot=userClearCount;

		@Override
		public boolean onTouch(View v, MotionEvent event){

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Bounds are read on every touch so any layout change is picked up.
					slotRights[0] = userSlot1.getRight();
					slotLefts[0] = userSlot1.getLeft();
					slotTops[0] = userSlot1.getTop();
					slotBottoms[0] = userSlot1.getBottom();
					slotRights[1] = userSlot2.getRight();
					slotLefts[1] = userSlot2.getLeft();
					slotTops[1] = userSlot2.getTop();
					slotBottoms[1] = userSlot2.getBottom();
					slotRights[2] = userSlot3.getRight();
					slotLefts[2] = userSlot3.getLeft();
					slotTops[2] = userSlot3.getTop();
					slotBottoms[2] = userSlot3.getBottom();
					slotRights[3] = userSlot4.getRight();
					slotLefts[3] = userSlot4.getLeft();
					slotTops[3] = userSlot4.getTop();
					slotBottoms[3] = userSlot4.getBottom();

					Log.v("motionEvent", "--ACTION_DOWN");
					touchX = event.getX();
					touchY = event.getY();

					if(touchX <= slotRights[0] && touchX >= slotLefts[0] && touchY >= slotTops[0] && touchY <= slotBottoms[0]){
						Log.d("user", "CenterValue5="+comCenterValue);
						Log.d("user", "CenterValue6="+userCenterValue);
						Log.d("user", "imgvUser_element[0]="+userCardIds[0]);
						Log.d("user", "imgvUser_element[1]="+userCardIds[1]);
						Log.d("user", "imgvUser_element[2]="+userCardIds[2]);
						Log.d("user", "imgvUser_element[3]="+userCardIds[3]);
						Log.d("user", "CenterValue5="+comCenterValue);
					 	Log.d("user", "CenterValue6="+userCenterValue);
					 	Log.d("user", "imgvCom_element[0]="+comCardIds[0]);
						Log.d("user", "imgvCom_element[1]="+comCardIds[1]);
						Log.d("user", "imgvCom_element[2]="+comCardIds[2]);
						Log.d("user", "imgvCom_element[3]="+comCardIds[3]);
					    // A tap plays only with no menu open, the game not stopped, the center
					    // ready, the slot idle and holding a card, and the computer not yet the
					    // winner. The mover then gets the slot view, card id and drawable.
					    if(menuShown==false && stopped==false && centerReady==true && userCardSlot1.locked==false && userCardSlot1.animating==false && userCardIds[0]!=99 && comWon==false){
					 	   Log.i("imageView7", "TAP SUCCESS");
					 	   userCardSlot1.cardView = findViewById(R.id.imageView7);
					 	   userCardSlot1.cardIndex = userCardIds[0];
					 	   userCardSlot1.cardResId = userCardValues[0];
					 	   userCardSlot1.moveToTarget();
					    }
					}

					if(touchX <= slotRights[1] && touchX >= slotLefts[1] && touchY >= slotTops[1] && touchY <= slotBottoms[1]){
						if(menuShown==false && stopped==false && centerReady==true && userCardSlot2.locked==false && userCardSlot2.animating==false && userCardIds[1]!=99 && comWon==false){
					 	   userCardSlot2.cardView = findViewById(R.id.imageView8);
					 	   userCardSlot2.cardIndex = userCardIds[1];
					 	   userCardSlot2.cardResId = userCardValues[1];
					 	   userCardSlot2.moveToTarget();
					    }
					}

					if(touchX <= slotRights[2] && touchX >= slotLefts[2] && touchY >= slotTops[2] && touchY <= slotBottoms[2]){
						if(menuShown==false && stopped==false && centerReady==true && userCardSlot3.locked==false && userCardSlot3.animating==false && userCardIds[2]!=99 && comWon==false){
					 	   userCardSlot3.cardView = findViewById(R.id.imageView9);
					 	   userCardSlot3.cardIndex = userCardIds[2];
					 	   userCardSlot3.cardResId = userCardValues[2];
					 	   userCardSlot3.moveToTarget();
					    }
					}

					if(touchX <= slotRights[3] && touchX >= slotLefts[3] && touchY >= slotTops[3] && touchY <= slotBottoms[3]){
						if(menuShown==false && stopped==false && centerReady==true && userCardSlot4.locked==false && userCardSlot4.animating==false && userCardIds[3]!=99 && comWon==false){
					 	   userCardSlot4.cardView = findViewById(R.id.imageView10);
					 	   userCardSlot4.cardIndex = userCardIds[3];
					 	   userCardSlot4.cardResId = userCardValues[3];
					 	   userCardSlot4.moveToTarget();
					    }
					}
					break;

				case MotionEvent.ACTION_POINTER_DOWN:
					Log.v("motionEvent", "--ACTION_POINTER_DOWN");
					break;

				case MotionEvent.ACTION_MOVE:
					Log.v("motionEvent", "--ACTION_MOVE");
					break;

				case MotionEvent.ACTION_UP:
					Log.v("motionEvent", "--ACTION_UP");
					break;

				default:
					break;
				}

				// Returning true for every event keeps the rest of the gesture coming to this
				// listener.
				return true;
			}
		}

	/**
	 * Gate for starting each round. Every call moves adStep on, and at steps 2, 5, 8, 12, 16 and
	 * 20 it shows an interstitial instead of dealing, leaving the deal to the prepareRound call
	 * from onAdClosed. Otherwise, or when no ad is loaded, it resets state, shuffles both decks
	 * and posts the deal. For example, step 1 deals, step 2 shows an ad, its close gives step 3
	 * which deals, step 4 deals and step 5 shows an ad.
	 */
	public void prepareRound(){
		boolean test=false;
		adPending=false;
		adStep++;
		Log.d("TEST","Play_ready()");
		// Cancelling the start sequence keeps Ready, Go and play from firing behind the ad.
		if(adStep==2){
			handler.removeCallbacks(showReadyTask);
			handler.removeCallbacks(showGoTask);
			handler.removeCallbacks(playTask);
			Log.d("TEST2","onAdShow");
			if (interstitialAd.isLoaded()){
				interstitialAd.show();
			}else{
				Log.d("inter", "Interstitial ad was not ready to be shown.");
				adPending=true;
				// With no ad loaded, the extra step moves past the ad step as the close callback
				// would have, for example from 2 to 3, so later ad steps stay in line.
				adStep++;
			}
		}else if(adStep==5){
			handler.removeCallbacks(showReadyTask);
			handler.removeCallbacks(showGoTask);
			handler.removeCallbacks(playTask);
			Log.d("TEST3","onAdShow");
			if (interstitialAd.isLoaded()){
				interstitialAd.show();
			}else{
				Log.d("inter", "Interstitial ad was not ready to be shown.");
				adPending=true;
				adStep++;
			}
		}else if(adStep==8){
			handler.removeCallbacks(showReadyTask);
			handler.removeCallbacks(showGoTask);
			handler.removeCallbacks(playTask);
			Log.d("TEST3","onAdShow");
			if (interstitialAd.isLoaded()){
				interstitialAd.show();
			}else{
				Log.d("inter", "Interstitial ad was not ready to be shown.");
				adPending=true;
				adStep++;
			}
		}else if(adStep==12){
			handler.removeCallbacks(showReadyTask);
			handler.removeCallbacks(showGoTask);
			handler.removeCallbacks(playTask);
			Log.d("TEST3","onAdShow");
			if (interstitialAd.isLoaded()){
				interstitialAd.show();
			}else{
				Log.d("inter", "Interstitial ad was not ready to be shown.");
				adPending=true;
				adStep++;
			}
	    }else if(adStep==16){
	    	handler.removeCallbacks(showReadyTask);
	    	handler.removeCallbacks(showGoTask);
	    	handler.removeCallbacks(playTask);
	    	Log.d("TEST3","onAdShow");
	    	if (interstitialAd.isLoaded()){
		    	interstitialAd.show();
	        }else{
		    	Log.d("inter", "Interstitial ad was not ready to be shown.");
		    	adPending=true;
		    	adStep++;
		    }
	    }else if(adStep==20){
	    	handler.removeCallbacks(showReadyTask);
	    	handler.removeCallbacks(showGoTask);
	    	handler.removeCallbacks(playTask);
	    	Log.d("TEST3","onAdShow");
	    	if (interstitialAd.isLoaded()){
		    	interstitialAd.show();
	        }else{
		    	Log.d("inter", "Interstitial ad was not ready to be shown.");
		    	adPending=true;
		    	adStep++;
		    }
	    }else{
		   // Steps that are not ad steps deal straight away.
		   adPending=true;
		}

		if(adPending==true){
		  Log.d("TEST","ResAd");
		  Log.d("TEST","AdCount="+adStep);
		  // Coming from Next after a finished round, the result overlay and its buttons are hidden
		  // and the game frame is shown before dealing.
		  if(nextRequested==true && roundOver==true){

		   	 if(adView != null){
		    		adView.pause();
		    	}
		    	menuOverlay.removeView(adView);
		    	boardLayout.removeView(adView);

		    	frameLayout.setVisibility(View.VISIBLE);
		    	menuOverlay.setVisibility(View.GONE);
		    	stopButton.setVisibility(View.GONE);
		    	continueButton.setVisibility(View.GONE);
		    	nextButton.setVisibility(View.GONE);
		    	titleButton.setVisibility(View.GONE);
		    	clearImage.setVisibility(View.GONE);
		    	titleText.setVisibility(View.GONE);
		    	messageText.setVisibility(View.GONE);
		    	gameComplete=false;
		    }

		  	// resetGameState empties both order lists before they are refilled, so each ends up
		  	// with exactly 26 entries.
		  	resetGameState();

		    //数字を上からシャッフル
			for(int i=0; i<26; i++){
				userDeckOrder.add(i);
			}
			Collections.shuffle(userDeckOrder);

			for(int i=0; i<26; i++){
				comDeckOrder.add(i);
			}
			Collections.shuffle(comDeckOrder);

			nextRequested=false;

			while(test==false){
		    		test=handler.postDelayed(cardDividerTask, 0);
		    		Log.d("r_CardDivider()", "test="+test);
		   	}
		}
	}

	/**
	 * Runs after a title button. It plays the decide sound, switches to the play layout, binds its
	 * views and starts the first round. centerStatusImage is bound here rather than in bindViews.
	 */
	private final Runnable startGameTask=new Runnable(){
		@Override
		public void run(){
			Log.i("runButton start", "TEST");
			if(adView != null){
				adView.pause();
			}
			menuOverlay.removeView(adView);
			boardLayout.removeView(adView);

			if(soundOn==true){
				decideStreamId=decideSoundPool.play(decideSoundId, (float)1.0, (float)1.0, 0, 0, (float)1.0);
			}

			MainActivity.this.setContentView(R.layout.play);

			centerStatusImage = findViewById(R.id.imageView13);

			bindViews();

			prepareRound();

			busy=false;
		}
	};

	/**
	 * Rebinds every static board view to the play layout that was just set, attaches the touch
	 * listener and hides the menu widgets. It must run after setContentView(R.layout.play),
	 * because findViewById searches the current layout. It also resets adStep, so ad timing starts
	 * over with each game from the title.
	 */
	public void bindViews(){
		Log.i("setPlayVal", "MAIN");

		adStep=0;
		userWon=false;
		comWon=false;

		boardLayout = findViewById(R.id.Relative);
		boardLayout.setOnTouchListener(new CardTouchListener());
		boardLayout.bringToFront();

		comSlot1 = findViewById(R.id.imageView1);
		comSlot2 = findViewById(R.id.imageView2);
		comSlot3 = findViewById(R.id.imageView3);
		comSlot4 = findViewById(R.id.imageView4);
		comCenter1 = findViewById(R.id.imageView5);
		comCenter2 = findViewById(R.id.imageView6);
		userSlot1 = findViewById(R.id.imageView7);
		userSlot2 = findViewById(R.id.imageView8);
		userSlot3 = findViewById(R.id.imageView9);
		userSlot4 = findViewById(R.id.imageView10);
		// Fills the slot arrays used by the indexed deal and reset code.
		userSlots[0]=userSlot1;
		userSlots[1]=userSlot2;
		userSlots[2]=userSlot3;
		userSlots[3]=userSlot4;

		leftReturnImage1 = findViewById(R.id.imageView5_1);
		leftReturnImage2 = findViewById(R.id.imageView5_2);
		leftReturnImage3 = findViewById(R.id.imageView5_3);
		leftReturnImage4 = findViewById(R.id.imageView5_4);
		rightReturnImage1 = findViewById(R.id.imageView6_1);
		rightReturnImage2 = findViewById(R.id.imageView6_2);
		rightReturnImage3 = findViewById(R.id.imageView6_3);
		rightReturnImage4 = findViewById(R.id.imageView6_4);
		comSlots[0]=comSlot1;
		comSlots[1]=comSlot2;
		comSlots[2]=comSlot3;
		comSlots[3]=comSlot4;
		comCenterSlots[0]=comCenter1;
		comCenterSlots[1]=comCenter2;

		userRemainImage = findViewById(R.id.imageView11);
		comRemainImage = findViewById(R.id.imageView12);

		comSlot1.bringToFront();
		comSlot2.bringToFront();
		comSlot3.bringToFront();
		comSlot4.bringToFront();

		userSlot1.bringToFront();
		userSlot2.bringToFront();
		userSlot3.bringToFront();
		userSlot4.bringToFront();

		comMoveSlots[0]= findViewById(R.id.imgvComM1);
		comMoveSlots[1]= findViewById(R.id.imgvComM2);
		comMoveSlots[2]= findViewById(R.id.imgvComM3);
		comMoveSlots[3]= findViewById(R.id.imgvComM4);

		userMoveSlots[0]= findViewById(R.id.imgvUserM1);
		userMoveSlots[1]= findViewById(R.id.imgvUserM2);
		userMoveSlots[2]= findViewById(R.id.imgvUserM3);
		userMoveSlots[3]= findViewById(R.id.imgvUserM4);

		comDummy = findViewById(R.id.imgvComMDummy);
		userDummy = findViewById(R.id.imgvUserMDummy);

		frameLayout = findViewById(R.id.Frame);

		stopButton = findViewById(R.id.ImageViewStop);
		stopButton.setOnClickListener(this);
		stopButton.setVisibility(View.GONE);

		menuOverlay = findViewById(R.id.RelativeOverBack);
		menuOverlay.setVisibility(View.GONE);

		continueButton = findViewById(R.id.ImageViewContinue);
		continueButton.setOnClickListener(this);
		continueButton.setVisibility(View.GONE);

		nextButton = findViewById(R.id.ImageViewNext);
		nextButton.setOnClickListener(this);
		nextButton.setVisibility(View.GONE);

		titleButton = findViewById(R.id.ImageViewTitle);
		titleButton.setOnClickListener(this);
		titleButton.setVisibility(View.GONE);

		clearImage = findViewById(R.id.ImageViewClear);
		clearImage.setOnClickListener(this);
		clearImage.setVisibility(View.GONE);

		titleText = findViewById(R.id.TextViewTitle);
		titleText.setVisibility(View.GONE);

		messageText = findViewById(R.id.TextViewMessage);
		messageText.setVisibility(View.GONE);

	}

	/**
	 * Plays the decide sound and starts the next round through prepareRound. nextRequested makes
	 * that call hide the result overlay first.
	 */
	private final Runnable nextLevelTask=new Runnable(){
		@Override
		public void run(){
			Log.i("runNext", "runNext");
			if(soundOn==true){
				decideStreamId=decideSoundPool.play(decideSoundId, (float)1.0, (float)1.0, 0, 0, (float)1.0);
			}
			nextRequested=true;
			prepareRound();
			busy=false;
		}
	};

	/**
	 * Leaves a game for the title. It cancels the loops and checks, hides the ad and the menu,
	 * clears the mode flags and the game state, and rebuilds the title layout. resetGameState runs
	 * before resetLayout because it writes to the board views, which the static fields still
	 * reference until resetLayout replaces the content.
	 */
	private final Runnable returnTitleTask=new Runnable(){
		@Override
		public void run(){
			Log.i("runTitle", "runTitle");
			handler.removeCallbacks(centerClearCheckTask);
			handler.removeCallbacks(playTask);
			Log.i("removeCallbacks(r_Play)", "MAIN");
			handler.removeCallbacks(comPlayLoopTask);
			handler.removeCallbacks(resetCheckTask);
			handler.removeCallbacks(centerClearCheckTask);
			handler.removeCallbacks(playTask);
			Log.i("removeCallbacks(r_Play)", "MAIN");
			handler.removeCallbacks(comPlayLoopTask);
			handler.removeCallbacks(resetCheckTask);
			handler.removeCallbacks(centerClearCheckTask);
			handler.removeCallbacks(playTask);
			Log.i("removeCallbacks(r_Play)", "MAIN");
			handler.removeCallbacks(comPlayLoopTask);
			handler.removeCallbacks(resetCheckTask);

			if(soundOn==true){
				decideStreamId=decideSoundPool.play(decideSoundId, (float)1.0, (float)1.0, 0, 0, (float)1.0);
			}
			if(adView != null){
				adView.pause();
			}
			menuOverlay.removeView(adView);
			boardLayout.removeView(adView);

			menuOverlay.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
			continueButton.setVisibility(View.GONE);
			titleButton.setVisibility(View.GONE);
			easyMode=false;
			normalMode=false;
			hardMode=false;
			veryHardMode=false;
			stopped=false;
			menuShown=false;

			resetGameState();

			resetLayout();

			busy=false;
		}
	};

	/**
	 * Closes the pause or title menu. On the title board (gameActive false) it puts the banner
	 * back; during a game it hides the result buttons and restarts the computer loop and the stuck
	 * check through startPlay.
	 */
	private final Runnable continueTask=new Runnable(){
		@Override
		public void run(){
			Log.i("runContinue", "runContinue");

			if(soundOn==true){
				decideStreamId=decideSoundPool.play(decideSoundId, (float)1.0, (float)1.0, 0, 0, (float)1.0);
			}
			if(adView != null){
				adView.pause();
			}
			menuOverlay.removeView(adView);
			boardLayout.removeView(adView);
			if(gameActive==false){
				if(adView != null){
					adView.resume();
				}
				RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
		        RelativeLayout.LayoutParams.WRAP_CONTENT,
		        RelativeLayout.LayoutParams.WRAP_CONTENT);
		    	adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		    	adParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		    	boardLayout.addView(adView,adParams);
			}
			menuOverlay.setVisibility(View.GONE);
			continueButton.setVisibility(View.GONE);
			stopped=false;
			menuShown=false;

			frameLayout.setVisibility(View.VISIBLE);
			if(gameActive==true){
				titleButton.setVisibility(View.GONE);
				nextButton.setVisibility(View.GONE);
				startPlay();
			}else{
				exitButton.setVisibility(View.GONE);
			}
			busy=false;
		}
	};

	/**
	 * Plays the decide sound and finishes the activity.
	 */
	private final Runnable exitTask=new Runnable(){
		@Override
		public void run(){
			Log.i("runExit", "runExit");
			if(soundOn==true){
				decideStreamId=decideSoundPool.play(decideSoundId, (float)1.0, (float)1.0, 0, 0, (float)1.0);
			}
			finish();
			busy=false;
		}
	};

	/**
	 * Set when a menu button posts its task and cleared when that task ends, so another tap before
	 * then is ignored.
	 */
	boolean busy=false;
	/**
	 * Dispatches by view id for both layouts. Title buttons need no menu open and the game not
	 * stopped; action buttons need busy to be false. The work itself runs in a posted Runnable
	 * rather than inside the click.
	 */
	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.imageButton1:
			if(menuShown==false && stopped==false && busy==false){
				easyMode=true;
				busy=true;
				handler.postDelayed(startGameTask, 0);
			}
			break;

		case R.id.imageButton2:
			if(menuShown==false && stopped==false && busy==false){
				normalMode=true;
				busy=true;
				handler.postDelayed(startGameTask, 0);
			}
			break;

		case R.id.imageButton3:
			if(menuShown==false && stopped==false && busy==false){
				hardMode=true;
				busy=true;
				handler.postDelayed(startGameTask, 0);
			}
			break;

		case R.id.imageButton4:
			if(menuShown==false && stopped==false && busy==false){
				veryHardMode=true;
				busy=true;
				handler.postDelayed(startGameTask, 0);
			}
			break;

		case R.id.imageButton5:
			if(menuShown==false && stopped==false){
				if(soundOn==true){
					soundOn=false;
					soundButton.setImageResource(R.drawable.sound_off);
				}else{
					soundOn=true;
					soundButton.setImageResource(R.drawable.sound_on);
				}
			}
			break;

		// Continues the first mode with a saved level above 0, checked in the order easy, normal,
		// hard, very hard. onUserWin zeroes the other modes' levels before saving, so after a win
		// only one is above 0.
		case R.id.image_addContinue:
			if(menuShown==false && stopped==false && busy==false){
				if(savedEasy>0){
					easyMode=true;
					easyLevel=savedEasy;
				}
				else if(savedNormal>0){
					normalMode=true;
					normalLevel=savedNormal;
				}
				else if(savedHard>0){
					hardMode=true;
					hardLevel=savedHard;
				}
				else if(savedVeryHard>0){
					veryHardMode=true;
					veryHardLevel=savedVeryHard;
				}
				busy=true;
				handler.postDelayed(startGameTask, 0);
			}
			break;

		case R.id.ImageViewTitle:
			if(busy==false){
				titleButton.clearAnimation();
				continueButton.clearAnimation();
				nextButton.clearAnimation();
				busy=true;
				clickFeedback.pulse(titleButton);
				handler.postDelayed(returnTitleTask, 0);
			}
			break;

		case R.id.ImageViewNext:
			if(busy==false){
				busy=true;
				clickFeedback.pulse(nextButton);
				handler.postDelayed(nextLevelTask, 0);
			}
			break;

		case R.id.ImageViewExit:
			if(busy==false){
				busy=true;
				clickFeedback.pulse(exitButton);
				handler.postDelayed(exitTask, 0);
			}
			break;

		case R.id.ImageViewContinue:
			// Continue applies only to an unfinished round.
			if((userWon==false)&&(comWon==false)){
				if(busy==false){
					busy=true;
					clickFeedback.pulse(continueButton);
					handler.postDelayed(continueTask, 0);
				}
			}
			break;

		// Same gate and mover set-up as the touch listener uses for the first slot.
		case R.id.imageView7:
			Log.i("imageView7", "TAP");
			Log.d("user", "CenterValue5="+comCenterValue);
			Log.d("user", "CenterValue6="+userCenterValue);
			Log.d("user", "imgvUser_element[0]="+userCardIds[0]);
			Log.d("user", "imgvUser_element[1]="+userCardIds[1]);
			Log.d("user", "imgvUser_element[2]="+userCardIds[2]);
			Log.d("user", "imgvUser_element[3]="+userCardIds[3]);
			Log.d("user", "CenterValue5="+comCenterValue);
			Log.d("user", "CenterValue6="+userCenterValue);
			Log.d("user", "imgvCom_element[0]="+comCardIds[0]);
			Log.d("user", "imgvCom_element[1]="+comCardIds[1]);
			Log.d("user", "imgvCom_element[2]="+comCardIds[2]);
			Log.d("user", "imgvCom_element[3]="+comCardIds[3]);
			if(menuShown==false && stopped==false && centerReady==true && userCardSlot1.locked==false && userCardSlot1.animating==false && userCardIds[0]!=99 && comWon==false){
				Log.i("imageView7", "TAP SUCCESS");
				userCardSlot1.cardView = findViewById(R.id.imageView7);
				userCardSlot1.cardIndex = userCardIds[0];
				userCardSlot1.cardResId = userCardValues[0];
				userCardSlot1.moveToTarget();
			}
			break;

		case R.id.imageView8:
			Log.i("imageView8", "TAP");
				if(menuShown==false && stopped==false && centerReady==true && userCardSlot2.locked==false && userCardSlot2.animating==false && userCardIds[1]!=99 && comWon==false){
					Log.i("imageView8", "TAP SUCCESS");
					userCardSlot2.cardView = findViewById(R.id.imageView8);
					userCardSlot2.cardIndex = userCardIds[1];
					userCardSlot2.cardResId = userCardValues[1];
					userCardSlot2.moveToTarget();
				}
			break;

		case R.id.imageView9:
			Log.i("imageView9", "TAP");
			if(menuShown==false && stopped==false && centerReady==true && userCardSlot3.locked==false && userCardSlot3.animating==false && userCardIds[2]!=99 && comWon==false){
				Log.i("imageView9", "TAP SUCCESS");
				userCardSlot3.cardView = findViewById(R.id.imageView9);
				userCardSlot3.cardIndex = userCardIds[2];
				userCardSlot3.cardResId = userCardValues[2];
				userCardSlot3.moveToTarget();
			}
			break;

		case R.id.imageView10:
			Log.i("imageView10", "TAP");
			if(menuShown==false && stopped==false && centerReady==true && userCardSlot4.locked==false && userCardSlot4.animating==false && userCardIds[3]!=99 && comWon==false){
				Log.i("imageView10", "TAP SUCCESS");
				userCardSlot4.cardView = findViewById(R.id.imageView10);
				userCardSlot4.cardIndex = userCardIds[3];
				userCardSlot4.cardResId = userCardValues[3];
				userCardSlot4.moveToTarget();
			}
			break;

		// Pauses the game: hides the game frame, shows continue and title, sets stopped so taps
		// are ignored, and cancels play, the computer loop and the stuck check. continueTask
		// restarts them through startPlay.
		case R.id.ImageViewStop:
			if(stopped==false && userWon==false && comWon==false){
				titleButton.clearAnimation();
				continueButton.clearAnimation();
				nextButton.clearAnimation();
				frameLayout.setVisibility(View.GONE);
				menuOverlay.setVisibility(View.VISIBLE);
				continueButton.setVisibility(View.VISIBLE);
				titleButton.setVisibility(View.VISIBLE);
				stopped=true;
				handler.removeCallbacks(playTask);
				Log.i("removeCallbacks(r_Play)", "MAIN");
				handler.removeCallbacks(comPlayLoopTask);

				handler.removeCallbacks(resetCheckTask);
				if(adView != null){
					adView.pause();
				}
				menuOverlay.removeView(adView);
				boardLayout.removeView(adView);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Back-key toggle for the in-game menu. Once both deals are done and no menu is open, it stops
	 * play and shows continue for an unfinished round, or Next for a finished one unless the final
	 * level was cleared. Otherwise it closes any menu, shows the frame again and restarts play
	 * through startPlay if no one has won.
	 */
	public void showGameMenu(){
		Log.i("alertMenu()", "alertMenu()");
		titleButton.clearAnimation();
		continueButton.clearAnimation();
		nextButton.clearAnimation();
		if(userDealDone==true && comDealDone==true && stopped==false && menuShown==false){
			frameLayout.setVisibility(View.GONE);
			handler.removeCallbacks(playTask);
			Log.i("removeCallbacks(r_Play)", "MAIN");
			handler.removeCallbacks(comPlayLoopTask);
			handler.removeCallbacks(resetCheckTask);
			menuOverlay.setVisibility(View.VISIBLE);
			if(userWon==false && comWon==false){
				continueButton.setVisibility(View.VISIBLE);
				nextButton.setVisibility(View.GONE);
			}else{
				if(gameComplete==false){
					nextButton.setVisibility(View.VISIBLE);
				}
				continueButton.setVisibility(View.GONE);
			}
			titleButton.setVisibility(View.VISIBLE);
			if(adView != null){
				adView.pause();
			}
			menuOverlay.removeView(adView);
			boardLayout.removeView(adView);
			menuShown=true;
		}else{
			if(adView != null){
				adView.pause();
			}
			menuOverlay.removeView(adView);
			boardLayout.removeView(adView);
			menuOverlay.setVisibility(View.GONE);
			continueButton.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
			titleButton.setVisibility(View.GONE);
			menuShown=false;
			stopped=false;
			frameLayout.setVisibility(View.VISIBLE);
			if(userWon==false && comWon==false){
				startPlay();
			}
		}
	}

	/**
	 * Back-key toggle on the title screen between a menu with continue and exit and the plain
	 * title board; closing the menu moves the banner back to the board.
	 */
	public void showTitleMenu(){
		Log.i("alertMenu0()", "alertMenu0()");
		continueButton.clearAnimation();
		exitButton.clearAnimation();
		if(menuShown==false){
			menuOverlay.setVisibility(View.VISIBLE);
			continueButton.setVisibility(View.VISIBLE);
			exitButton.setVisibility(View.VISIBLE);
			frameLayout.setVisibility(View.GONE);
			if(adView != null){
				adView.pause();
			}
			menuOverlay.removeView(adView);
			boardLayout.removeView(adView);
			menuShown=true;
		}else{
			if(adView != null){
				adView.pause();
			}
			menuOverlay.removeView(adView);
			boardLayout.removeView(adView);
			if(adView != null){
				adView.resume();
			}
			RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
	        RelativeLayout.LayoutParams.WRAP_CONTENT,
	        RelativeLayout.LayoutParams.WRAP_CONTENT);
	    	adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
	    	adParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
	    	boardLayout.addView(adView,adParams);
			menuOverlay.setVisibility(View.GONE);
			continueButton.setVisibility(View.GONE);
			exitButton.setVisibility(View.GONE);
			frameLayout.setVisibility(View.VISIBLE);
			menuShown=false;
		}
	}

	/**
	 * Rebuilds the title screen. It zeroes the in-memory levels, sets the title layout, rebinds
	 * its widgets, zeroes the card arrays, moves the banner back and reads the saved levels again
	 * to decide whether continue shows. The levels stored in preferences stay as they were.
	 */
	public void resetLayout(){
		easyLevel=0;
		normalLevel=0;
		hardLevel=0;
		veryHardLevel=0;
		setContentView(R.layout.activity_main);

		savedContinueButton = findViewById(R.id.image_addContinue);
		savedContinueButton.setOnClickListener(this);

		easyButton = findViewById(R.id.imageButton1);
		easyButton.setOnClickListener(this);

		normalButton = findViewById(R.id.imageButton2);
		normalButton.setOnClickListener(this);

		hardButton = findViewById(R.id.imageButton3);
		hardButton.setOnClickListener(this);

		veryHardButton = findViewById(R.id.imageButton4);
		veryHardButton.setOnClickListener(this);

		soundButton = findViewById(R.id.imageButton5);
		soundButton.setOnClickListener(this);

		if(soundOn==true){
			soundButton.setImageResource(R.drawable.sound_on);
		}else{
			soundButton.setImageResource(R.drawable.sound_off);
		}

		boardLayout = findViewById(R.id.Relative);

		for(int i=0;i<userCardIds.length;i++){
			userCardIds[i]=0;
			comCardIds[i]=0;
			userCardRanks[i]=0;
			comCardRanks[i]=0;
			userCardValues[i]=0;
			comCardValues[i]=0;
		}

		for(int i=0;i<centerCardIds.length;i++){
			centerCardIds[i]=0;
			centerValues[i]=0;
		}

		frameLayout = findViewById(R.id.Frame);

		exitButton = findViewById(R.id.ImageViewExit);
		exitButton.setOnClickListener(this);
		exitButton.setVisibility(View.GONE);

		menuOverlay = findViewById(R.id.RelativeOverBack);
		menuOverlay.setVisibility(View.GONE);

		continueButton = findViewById(R.id.ImageViewContinue);
		continueButton.setOnClickListener(this);
		continueButton.setVisibility(View.GONE);

		if(adView != null){
			adView.pause();
		}
		menuOverlay.removeView(adView);
		boardLayout.removeView(adView);
		if(adView != null){
			adView.resume();
		}
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    	adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
    	adParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    	boardLayout.addView(adView,adParams);

		savedEasy=0;
		savedNormal=0;
		savedHard=0;
		savedVeryHard=0;
		savedEasy = easyPrefs.getInt("easy", 0);
		savedNormal = normalPrefs.getInt("normal", 0);
		savedHard = hardPrefs.getInt("hard", 0);
		savedVeryHard = veryHardPrefs.getInt("veryhard", 0);

		savedContinueButton = findViewById(R.id.image_addContinue);
		savedContinueButton.setOnClickListener(this);

		if(savedEasy>0 || savedNormal>0 || savedHard>0 || savedVeryHard>0){
			savedContinueButton.setVisibility(View.VISIBLE);
		}else{
			savedContinueButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns all round state to its pre-deal values. It empties the order lists, clears flags,
	 * movers and counters, blanks every board view, marks every hand and center entry 99, sets
	 * both decks to 26, and writes the drawables back into the deck arrays that drawing overwrote
	 * with 99. It needs the play layout's views bound, since it writes to them.
	 */
	public void resetGameState(){
		userDeckOrder.clear();
		comDeckOrder.clear();
		userDeckPos=0;
		comDeckPos=0;
		userWon=false;
		comWon=false;
		centerReady=false;
		userCardSlot1.locked=false;
		userCardSlot2.locked=false;
		userCardSlot3.locked=false;
		userCardSlot4.locked=false;
		comCardSlot1.busy=false;
		comCardSlot2.busy=false;
		comCardSlot3.busy=false;
		comCardSlot4.busy=false;
		userDealDone=false;
		comDealDone=false;
		gameActive=false;
		roundOver=false;
		stopped=false;
		menuShown=false;
		userCardsRemain=0;
		comCardsRemain=0;
		roundStep=0;
		comSlot1.setImageResource(0);
		comSlot2.setImageResource(0);
		comSlot3.setImageResource(0);
		comSlot4.setImageResource(0);
		comCenter1.setImageResource(0);
		comCenter2.setImageResource(0);
		userSlot1.setImageResource(0);
		userSlot2.setImageResource(0);
		userSlot3.setImageResource(0);
		userSlot4.setImageResource(0);
		userRemainImage.setImageResource(0);
		comRemainImage.setImageResource(0);
		centerStatusImage.setImageResource(0);
		userDummy.setImageResource(0);
		comDummy.setImageResource(0);
		userMoveSlots[0].setImageResource(0);
		userMoveSlots[1].setImageResource(0);
		userMoveSlots[2].setImageResource(0);
		userMoveSlots[3].setImageResource(0);
		comMoveSlots[0].setImageResource(0);
		comMoveSlots[1].setImageResource(0);
		comMoveSlots[2].setImageResource(0);
		comMoveSlots[3].setImageResource(0);
		userSlots[0].setImageResource(0);
		userSlots[1].setImageResource(0);
		userSlots[2].setImageResource(0);
		userSlots[3].setImageResource(0);
		comSlots[0].setImageResource(0);
		comSlots[1].setImageResource(0);
		comSlots[2].setImageResource(0);
		comSlots[3].setImageResource(0);
		comCenterSlots[0].setImageResource(0);
		comCenterSlots[1].setImageResource(0);
		userClearCount=0;
		comClearCount=0;

		for(int i=0;i<userCardIds.length;i++){
			userCardIds[i]=99;
			comCardIds[i]=99;
			userCardRanks[i]=99;
			comCardRanks[i]=99;
			userCardValues[i]=99;
			comCardValues[i]=99;
		}

		for(int i=0;i<centerCardIds.length;i++){
			centerCardIds[i]=99;
			centerValues[i]=99;
		}

		userPlayMark=0;
		comPlayMark=0;
		userResetMark=0;
		comResetMark=0;
		comCenterRank=0;
		userCenterRank=0;
		comCenterValue=0;
		userCenterValue=0;
		comCenterRankA=0;
		userCenterRankA=0;
		comCenterRankB=0;
		userCenterRankB=0;
		userRefillPending=false;
		comRefillPending=false;
		comStuck=false;
		userStuck=false;
		userValueMark=0;
		comValueMark=0;
		userDeckLeft=26;
		comDeckLeft=26;

		// Restoring both deck arrays is required, because the set-up and center draws skip any
		// entry still holding 99.
		userDeckImages[0]=R.drawable.spade1;
		userDeckImages[1]=R.drawable.spade2;
		userDeckImages[2]=R.drawable.spade3;
		userDeckImages[3]=R.drawable.spade4;
		userDeckImages[4]=R.drawable.spade5;
		userDeckImages[5]=R.drawable.spade6;
		userDeckImages[6]=R.drawable.spade7;
		userDeckImages[7]=R.drawable.spade8;
		userDeckImages[8]=R.drawable.spade9;
		userDeckImages[9]=R.drawable.spade10;
		userDeckImages[10]=R.drawable.spade11;
		userDeckImages[11]=R.drawable.spade12;
		userDeckImages[12]=R.drawable.spade13;
		userDeckImages[13]=R.drawable.heart1;
		userDeckImages[14]=R.drawable.heart2;
		userDeckImages[15]=R.drawable.heart3;
		userDeckImages[16]=R.drawable.heart4;
		userDeckImages[17]=R.drawable.heart5;
		userDeckImages[18]=R.drawable.heart6;
		userDeckImages[19]=R.drawable.heart7;
		userDeckImages[20]=R.drawable.heart8;
		userDeckImages[21]=R.drawable.heart9;
		userDeckImages[22]=R.drawable.heart10;
		userDeckImages[23]=R.drawable.heart11;
		userDeckImages[24]=R.drawable.heart12;
		userDeckImages[25]=R.drawable.heart13;

		comDeckImages[0]=R.drawable.clover1;
		comDeckImages[1]=R.drawable.clover2;
		comDeckImages[2]=R.drawable.clover3;
		comDeckImages[3]=R.drawable.clover4;
		comDeckImages[4]=R.drawable.clover5;
		comDeckImages[5]=R.drawable.clover6;
		comDeckImages[6]=R.drawable.clover7;
		comDeckImages[7]=R.drawable.clover8;
		comDeckImages[8]=R.drawable.clover9;
		comDeckImages[9]=R.drawable.clover10;
		comDeckImages[10]=R.drawable.clover11;
		comDeckImages[11]=R.drawable.clover12;
		comDeckImages[12]=R.drawable.clover13;
		comDeckImages[13]=R.drawable.diamond1;
		comDeckImages[14]=R.drawable.diamond2;
		comDeckImages[15]=R.drawable.diamond3;
		comDeckImages[16]=R.drawable.diamond4;
		comDeckImages[17]=R.drawable.diamond5;
		comDeckImages[18]=R.drawable.diamond6;
		comDeckImages[19]=R.drawable.diamond7;
		comDeckImages[20]=R.drawable.diamond8;
		comDeckImages[21]=R.drawable.diamond9;
		comDeckImages[22]=R.drawable.diamond10;
		comDeckImages[23]=R.drawable.diamond11;
		comDeckImages[24]=R.drawable.diamond12;
		comDeckImages[25]=R.drawable.diamond13;

		// The handled flags are cleared so that the next round's result can be shown.
		comWinHandled=false;
		userWinHandled=false;
		drawHandled=false;
		comDealIndex=0;
		userDealIndex=0;
		centerReady=false;
		userClearCount=0;
		comClearCount=0;
		userWon=false;
		comWon=false;
		playStarted=false;
		userCardSlot1.animating=false;
		userCardSlot2.animating=false;
		userCardSlot3.animating=false;
		userCardSlot4.animating=false;
	}

	/**
	 * Asks for a rating. The positive button dismisses the dialog and opens the app's store page
	 * through a market URI; the negative one only dismisses it.
	 */
	public void showRatePrompt(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.ThankYou);
		builder.setPositiveButton(R.string.Review, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.cyrerel.speed"));
				startActivity(intent);
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
				dialog.dismiss();
			}
		});
		builder.show();
	}

}
