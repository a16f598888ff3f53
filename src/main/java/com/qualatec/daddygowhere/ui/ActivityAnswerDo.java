/*
 * Shows one quiz card at a time: a background image with option regions cut from an answer image,
 * laid out as touchable views scaled to fit the screen, plus question audio and text. Touching a
 * correct option turns off input and shows a random win picture that grows in and then shrinks
 * out, with a matching sound. When that animation ends, next() advances. A wrong option, or a
 * touch on the layout outside any option, plays a lose sound. next() marks the card done, saves it
 * and loads the next card's background; initAnswers and playQuestion then rebuild the screen.
 * After the last card it opens the finish screen with the same id, so index, card, w, h and bm_bg
 * must be set before initAnswers runs.
 */
package com.qualatec.daddygowhere.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.db.DBAnswerUtil;
import com.qualatec.daddygowhere.ui.view.AutoFitTextView;
import com.qualatec.daddygowhere.util.Logger;
import com.qualatec.daddygowhere.vo.AnswerCards;
import com.qualatec.daddygowhere.vo.AnswerCardsDItem;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;

import java.util.ArrayList;
import java.util.Random;

/**
 * 学答题的答题界面
 */

public class ActivityAnswerDo extends BaseActivity {

	/**
	 * Key of the answer item, read from the "id" extra; it looks up the item and is passed on to
	 * the finish screen.
	 */
	private String id;

	private ImageView iv_back;
	private ImageView iv_audio;
	AutoFitTextView tv_question;

	private ImageView iv_answer_bg;
	private ImageView iv_win;
	private RelativeLayout fl_answers;

	private AnswerCards cards;

	private AnswerCardsDItem item;

	// 当前显示对象
	private AnswerCards.AnswerCard card;
	/**
	 * title_h comes from a dimension, title_text_h is title_h less 24dp, and title_text_w is set
	 * in autoFitTitle.
	 */
	private int title_h;
	private int title_text_h;
	private int title_text_w;

	private Bitmap bm_bg;

	/**
	 * On-screen size of the background after initAnswers fits it to the card's aspect ratio.
	 */
	private int bg_w;
	private int bg_h;

	/**
	 * Rebuilt on every correct touch, since the pivots depend on the current size of iv_win.
	 */
	private Animation ani_win;
	private Animation ani_win_in;
	private AnimationSet ani_win_set;

	String[] ss = {"\u8d85\u7ea7\u7c89\u4e1d\u5728\u7075\u6c34", "\u8d85\u7ea7\u7c89\u4e1d\u5728\u7075\u6c34\u6751",
			"\u8d85\u7ea7\u7c89\u4e1d\u5728\u7075\u6c34\u6751\u6751",
			"\u8d85\u7ea7\u7c89\u4e1d\u5728\u7075\u6c34\u6751\u6751\u6751",
			"\u8d85\u7ea7\u7c89\u4e1d\u5728\u7075\u6c34\u6751\u6751\u6751\u6751",
			"\u8d85\u7ea7\u7c89\u4e1d\u5728\u7075\u6c34\u6751\u6751\u6751\u6751\u6751",
			"\u8d85\u7ea7\u7c89\u4e1d\u5728\u7075\u6c34\u6751\u6751\u6751\u6751\u6751\u6751",
			"\u8d85\u7ea7\u7c89\u4e1d\u5728\u7075\u6c34\u6751\u6751\u6751\u6751\u6751\u6751\u6751",
			"\u8d85\u7ea7\u7c89\u4e1d\u5728\u7075\u6c34\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751",
			"\u8d85\u7ea7\u7c89\u4e1d\u5728\u7075\u6c34\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751",
			"\u8d85\u7ea7\u7c89\u4e1d\u5728\u7075\u6c34\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751",
			"\u8d85\u7ea7\u7c89\u4e1d\u5728\u7075\u6c34\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751",
			"\u8d85\u7ea7\u7c89\u4e1d\u5728\u7075\u6c34\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751",
			"\u8d85\u7ea7\u7c89\u4e1d\u5728\u7075\u6c34\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751",
			"\u8d85\u7ea7\u7c89\u4e1d\u5728\u7075\u6c34\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751",
			"\u8d85\u7ea7\u7c89\u4e1d\u5728\u7075\u6c34\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751",
			"\u8d85\u7ea7\u7c89\u4e1d\u5728\u7075\u6c34\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751",
			"\u8d85\u7ea7\u7c89\u4e1d\u5728\u7075\u6c34\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751",
			"\u8d85\u7ea7\u7c89\u4e1d\u5728\u7075\u6c34\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751",
			"\u8d85\u7ea7\u7c89\u4e1d\u5728\u7075\u6c34\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751",
			"\u8d85\u7ea7\u7c89\u4e1d\u5728\u7075\u6c34\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u8d85\u7ea7\u7c89\u4e1d\u5728\u7075\u6c34\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751\u6751"};

	/**
	 * Position of the current card in cards.pageDetail; starts from the "card_index" extra and is
	 * moved on by next().
	 */
	int index;

	/**
	 * Written only by autoFitTitle.
	 */
	int maxSingleLength = 1;
	float maxTextSize = 1.0f;
	float minTextSize = 1.0f;

	/**
	 * Option views now in fl_answers, kept so initAnswers can remove them and resetAllEvent can
	 * detach their listeners.
	 */
	private ArrayList<View> answers = new ArrayList<View>();

	private MediaPlayer mp;

	SoundPool sp;
	private int lose;

	/**
	 * wins, audios and wins_sounds are parallel: one random index picks both the picture and its
	 * sound.
	 */
	private int[] wins = { R.drawable.win_one, R.drawable.win_two, R.drawable.win_three, R.drawable.win_four,
			R.drawable.win_five };
	private int[] audios = { R.raw.answer_one, R.raw.answer_two, R.raw.answer_three, R.raw.answer_four,
			R.raw.answer_five };
	private int[] wins_sounds = new int[wins.length];

	/**
	 * Pixel size of the card's source image; option rectangles are in this space, and initCard and
	 * next replace these defaults.
	 */
	private int w = 1365;
	private int h = 600;

	private long ANI_TIME = 1000;

	/**
	 * Screen pixels per source pixel, set in initAnswers.
	 */
	private float scale = 1.0f;

	/**
	 * Acts only on ACTION_DOWN but returns true for every event, so an option touch is consumed
	 * and never reaches the lose listener on fl_answers.
	 */
	View.OnTouchListener optionOnTouch = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				AnswerCards.Option op = (AnswerCards.Option) v.getTag();
				if (card.isAnswer(op)) {
					resetMediaPlayer();
					// 动画效果
					resetAllEvent();
					// With ANI_TIME 1000, the picture grows from 0 over 0–1000 ms, then shrinks
					// over 1000–1500 ms about a pivot 30 px lower, so the set ends at 1500 ms.
					ani_win = new ScaleAnimation(0, 1.0f, 0, 1.0f, iv_win.getWidth() / 2, iv_win.getHeight() / 2);
					ani_win_in = new ScaleAnimation(1.0f, 0, 1.0f, 0, iv_win.getWidth() / 2,
							iv_win.getHeight() / 2 + 30);
					// false lets each child animation keep its own interpolator.
					ani_win_set = new AnimationSet(false);
					ani_win_in.setStartOffset(ANI_TIME);
					ani_win.setDuration(ANI_TIME);
					ani_win_in.setDuration(ANI_TIME / 2);
					ani_win_set.addAnimation(ani_win);
					ani_win_set.addAnimation(ani_win_in);
					ani_win_set.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
							resetAllEvent();
						}

						public void onAnimationRepeat(Animation animation) {
						}

						// Input stays off until next() restores it through redoEvent or leaves the
						// screen.
						public void onAnimationEnd(Animation animation) {
							iv_win.setVisibility(View.INVISIBLE);
							next();
						}
					});
					// This local index shadows the card index field and is used only to pick the
					// picture and the sound.
					int index = new Random().nextInt(wins.length);
					iv_win.setImageResource(wins[index]);
					iv_win.setVisibility(View.VISIBLE);
					iv_win.startAnimation(ani_win_set);
					playwin(index);
				} else {
					playlose();
				}
				break;
			}
			return true;
		}
	};

	private View.OnClickListener backOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			onBackPressed();
		}
	};
	private View.OnClickListener audioOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			playQuestion();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_answer_do);
		initData();
		initView();
	}

	@Override
	protected void onStop() {
		// Releases the question player whenever the screen stops being visible.
		resetMediaPlayer();
		super.onStop();
	}

	protected void onDestroy() {
		if (sp != null) {
			sp.release();
			sp = null;
		}
		super.onDestroy();
	}

	private void initData() {
		initCard();
		initSound();
		title_h = getResources().getDimensionPixelSize(R.dimen.title_hight);
		// Example: title_h 120 px and dp_unit 2 give title_text_h 120 − 48 = 72.
		title_text_h = (int) (title_h - 24 * BaseApplication.dp_unit);
	}

	private void initCard() {
		Bundle mBundle = getIntent().getExtras();
		id = mBundle.getString("id");
		Logger.d(id + "  传递的id");
		index = mBundle.getInt("card_index");
		item = DBAnswerUtil.queryItemForId(id);
		cards = item.getAnswerCards();
		card = cards.pageDetail[index];

		// The card's declared size is used unless the background decodes, in which case the
		// bitmap's own size wins, because option coordinates are cut from that image.
		w = card.width;
		h = card.height;

		bm_bg = BitmapFactory.decodeFile(item.getBg(index).getAbsolutePath());
		if (bm_bg != null && bm_bg.getWidth() > 0) {
			w = bm_bg.getWidth();
			h = bm_bg.getHeight();
		}

	}

	private void initSound() {
		// Up to 10 streams at once; the sample ids are stored in the same order as audios so
		// playwin(i) matches wins[i].
		sp = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		lose = sp.load(this, R.raw.upsound, 1);
		for (int i = 0; i < wins_sounds.length; i++) {
			wins_sounds[i] = sp.load(this, audios[i], 1);
		}
	}

	private void initView() {
		iv_back = (ImageView) this.findViewById(R.id.iv_back);
		iv_back.setOnClickListener(backOnClick);
		iv_audio = (ImageView) this.findViewById(R.id.iv_audio);
		iv_audio.setOnClickListener(audioOnClick);

		tv_question = (AutoFitTextView) this.findViewById(R.id.tv_question);
		tv_question.setText("");
		iv_answer_bg = (ImageView) this.findViewById(R.id.iv_answer_bg);
		fl_answers = (RelativeLayout) this.findViewById(R.id.fl_answers);

		iv_win = (ImageView) this.findViewById(R.id.iv_win);

		// Runs after initData, so title_h and the card fields are already set.
		initAnswers();
		playQuestion();
		tv_question.setQuestion(card.question);
	}

	@SuppressWarnings("deprecation")
	private void autoFitTitle() {
		title_text_w = tv_question.getWidth() - tv_question.getPaddingLeft() - tv_question.getPaddingRight();
		Paint textPaint = tv_question.getPaint();
		textPaint.setTextAlign(Paint.Align.LEFT);

		float textSize = tv_question.getTextSize();
		textPaint.setTextSize(textSize);
		textPaint.setTypeface(tv_question.getTypeface());
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Line height: descent − ascent + leading, plus the space below the descent (bottom −
		// descent), plus half of bottom.
		float textH = (fm.descent - fm.ascent + fm.leading + fm.bottom - fm.descent + fm.bottom / 2f);
		while (textH < title_text_h * 6.0f / 12.0f) {
			textSize += 1.0f;
			textPaint.setTextSize(textSize);
			fm = textPaint.getFontMetrics();
			textH = (fm.descent - fm.ascent + fm.leading + fm.bottom - fm.descent + fm.bottom / 2f);
		}

		// textSize is the first size to reach the threshold, so one step back is the last one
		// below it.
		minTextSize = textSize - 1.0f;

		textPaint.setTextSize(minTextSize);
		StringBuffer s = new StringBuffer("测");
		float textW = textPaint.measureText(s.toString());
		while (textW < title_text_w) {
			maxSingleLength++;
			textW = textPaint.measureText(s.append("测").toString());
		}
		// The count starts from the field's current value, 1 on the first call, and ends at the
		// glyph count that first reaches the width; example: 12 glyphs reach it, which leaves 10.
		maxSingleLength = maxSingleLength - 2;

		// Growth resumes from where the first loop stopped, not from minTextSize.
		while (textH < title_text_h * 11.0f / 12.0f) {
			textSize += 1.0f;
			textPaint.setTextSize(textSize);
			fm = textPaint.getFontMetrics();
			textH = (fm.descent - fm.ascent + fm.leading + fm.bottom - fm.descent + fm.bottom / 2f);
		}
		maxTextSize = textSize - 1.0f;

		Logger.d("maxTextSize: " + maxTextSize + "  maxSingleLength: " + maxSingleLength + "  minTextSize:"
				+ minTextSize);
	}

	private void initAnswers() {
		// One image holds all option pictures; each option's rectangle is cut from it below.
		Bitmap answer_bm = BitmapFactory.decodeFile(item.getAnswer(index));

		int _w = this.getWindowManager().getDefaultDisplay().getWidth();
		bg_w = (int) (_w - 32 * BaseApplication.dp_unit);
		bg_h = (int) (this.getWindowManager().getDefaultDisplay().getHeight() - title_h - 32 * BaseApplication.dp_unit);

		// Example: a 1000×500 area (ratio 2.0) with a 1365×600 image (ratio 2.275) keeps the width
		// and sets bg_h = 1000 / 2.275 ≈ 439, so scale ≈ 0.733.
		float srcScale = bg_w * 1.0f / bg_h;
		float destScale = w * 1.0f / h;
		if (srcScale > destScale) {// 按高重设宽
			bg_w = (int) (bg_h * destScale);
		} else {// 按宽重设高
			bg_h = (int) (bg_w / destScale);
		}
		scale = bg_w * 1.0f / w * 1.0f;
		// Removes the previous card's options before the new ones are added.
		for (View v : answers) {
			fl_answers.removeView(v);
		}
		answers.clear();

		RelativeLayout.LayoutParams bg_lp = new RelativeLayout.LayoutParams(bg_w, bg_h);
		iv_answer_bg.setLayoutParams(bg_lp);

		AnswerCards.Option[] ops = card.pasterDetail;
		for (AnswerCards.Option op : ops) {
			// The local w and h shadow the fields; this.w and this.h are the image size.
			int x = op.x;
			int y = op.y;
			int w = op.width;
			int h = op.height;

			// Clamps the rectangle inside the image; example: x 1300 with width 100 on a 1365-wide
			// image moves to 1265.
			if (x + w > this.w) {
				x = this.w - w;
			}

			if (y + h > this.h) {
				y = this.h - h;
			}

			ImageView iv = new ImageView(this);
			iv.setImageBitmap(Bitmap.createBitmap(answer_bm, x, y, op.width, op.height));
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (w * scale), (int) (h * scale));
			lp.leftMargin = (int) (x * scale);
			lp.topMargin = (int) (y * scale);
			iv.setLayoutParams(lp);
			// Inserting at index 1 keeps child 0 below every option and puts each new option
			// before the ones added earlier in drawing order.
			fl_answers.addView(iv, 1, lp);
			answers.add(iv);
			// optionOnTouch reads this tag to test the answer.
			iv.setTag(op);
			iv.setOnTouchListener(optionOnTouch);
		}

		// Returns false, so the touch is not consumed after the lose sound.
		fl_answers.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				playlose();
				return false;
			}
		});

		iv_answer_bg.setImageBitmap(bm_bg);
		tv_question.setQuestion(card.question);
	}

	/**
	 * Stops only a playing player, but always releases it and clears mp, so onStop and
	 * playQuestion can call this any number of times.
	 */
	private void resetMediaPlayer() {
		if (mp != null) {
			if (mp.isPlaying()) {
				mp.pause();
				mp.stop();
			}
			mp.release();
			mp = null;
		}
	}

	/**
	 * Playback starts in onPrepared, since prepareAsync returns at once; if setting the source
	 * fails, the error is printed and no audio plays.
	 */
	private void playQuestion() {
		resetMediaPlayer();
		mp = new MediaPlayer();
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			mp.setDataSource(item.getQuestion(index));
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mp.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns off every touch path so more taps during the win animation cannot score again or leave
	 * the screen.
	 */
	private void resetAllEvent() {
		for (View v : answers) {
			v.setOnTouchListener(null);
		}
		fl_answers.setOnTouchListener(null);
		iv_audio.setOnClickListener(null);
		iv_back.setOnClickListener(null);
	}

	/**
	 * Only audio and back are restored here; initAnswers sets the option and container listeners
	 * again.
	 */
	private void redoEvent() {
		iv_audio.setOnClickListener(audioOnClick);
		iv_back.setOnClickListener(backOnClick);
	}

	private void playwin(int i) {
		if (wins_sounds[i] != -1)
			sp.play(wins_sounds[i], 1, 1, 0, 0, 1);
	}

	/**
	 * A sample id of -1 is skipped.
	 */
	private void playlose() {
		if (lose != -1)
			sp.play(lose, 1, 1, 0, 0, 1);
	}

	/**
	 * Example with 5 cards: a current index of 4 meets length − 1 ≤ index, so the result is true
	 * and the finish path runs. Any smaller index saves the card and moves to index + 1, and the
	 * UI is rebuilt in onPostExecute.
	 */
	private void next() {
		new AsyncTask<Integer, Void, Boolean>() {

			protected Boolean doInBackground(Integer... params) {
				index = params[0];
				Boolean b;
				if (cards.pageDetail.length - 1 <= index) {// 判断当前是否已经是最后一道题
					b = true;
				} else {
					saveState();
					card = cards.pageDetail[++index];
					w = card.width;
					h = card.height;
					bm_bg = BitmapFactory.decodeFile(item.getBg(index).getAbsolutePath());
					if (bm_bg != null && bm_bg.getWidth() > 0) {
						w = bm_bg.getWidth();
						h = bm_bg.getHeight();
					}
					b = false;
				}
				return b;
			}

			protected void onPostExecute(Boolean result) {
				if (result) {
					saveState();
					done();
				} else {
					redoEvent();
					initAnswers();
					playQuestion();
				}
			}
		}.execute(card.index);
	}

	/**
	 * Marks the current card done and stores the whole card set through the item.
	 */
	private void saveState() {
		card.hasdone = true;
		item.save(cards);
	}

	/**
	 * Closes this screen and opens the finish screen for the same item id.
	 */
	private void done() {
		finish();
		Intent intent = new Intent(this, ActivityAnswerFinish.class);
		intent.putExtra("id", id);
		this.startActivity(intent);
	}

}
