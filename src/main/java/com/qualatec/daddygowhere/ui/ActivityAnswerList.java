/*
 * Shows the answer cards of one stored item, ten to a page, in a ViewPager, with one indicator dot
 * per page when there are more than ten cards. On every resume, initData loads the item by its id
 * through DBAnswerUtil and finds how far the player has answered in order; if loading fails, the
 * item is deleted and the screen closes. The adapter builds one PageHolder per page and keeps it
 * in the pages map, so each page reuses its inflated view and initView can refresh every holder
 * already built. A card opens ActivityAnswerDo only if every earlier card is done.
 */
package com.qualatec.daddygowhere.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualatec.daddygowhere.base.BaseActivity;
import com.qualatec.daddygowhere.db.DBAnswerUtil;
import com.qualatec.daddygowhere.vo.AnswerCards;
import com.qualatec.daddygowhere.vo.AnswerCards.AnswerCard;
import com.qualatec.daddygowhere.vo.AnswerCardsDItem;
import com.qualatec.dadwheregoing.BaseApplication;
import com.qualatec.dadwheregoing.R;
import com.umengsdk.ToastShow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class ActivityAnswerList extends BaseActivity {
    private ImageView iv_back;
    private ViewPager vp_;
    private LinearLayout ll_pages;
    /**
     * One dot per page, created by initPages only when there are more than ten cards; it stays
     * null otherwise, which setPrimaryItem checks.
     */
    private ImageView[] iv_pages;
    DisplayMetrics metri;
    /**
     * Set in initData so that widow_w holds the larger screen side and widow_h the smaller,
     * whatever the orientation.
     */
    private int widow_w;
    private int widow_h;
    private int bookshelf_w;
    private int bookshelf_h;
    /**
     * Images for the ten slots of a page, indexed by slot 0 to 9 rather than by card number; a
     * card's slot is its overall index minus ten times its 0-based page.
     */
    private int[] cards_done = new int[] { R.drawable.answer_done_1,
	    R.drawable.answer_done_2, R.drawable.answer_done_3,
	    R.drawable.answer_done_4, R.drawable.answer_done_5,
	    R.drawable.answer_done_6, R.drawable.answer_done_7,
	    R.drawable.answer_done_8, R.drawable.answer_done_9,
	    R.drawable.answer_done_10 };
    private int[] cards_undone = new int[] { R.drawable.answer_undone_1,
	    R.drawable.answer_undone_2, R.drawable.answer_undone_3,
	    R.drawable.answer_undone_4, R.drawable.answer_undone_5,
	    R.drawable.answer_undone_6, R.drawable.answer_undone_7,
	    R.drawable.answer_undone_8, R.drawable.answer_undone_9,
	    R.drawable.answer_undone_10 };
    private int cover_w = 148;
    private int cover_h = 199;
    private int tag_w = 74;
    /**
     * 已做成功的的最后一题 从0开始
     */
    private int card_index = -1;
    private int loadedPage = 1;
    private int count = 10;
    public String id = "";
    public AnswerCards cards = new AnswerCards();
    AnswerCardsDItem item;
    /**
     * Holders keyed by 0-based page position; each PageHolder adds itself in its constructor, and
     * entries stay until onDestroy even after the pager drops the page's view.
     */
    HashMap<Integer, PageHolder> pages = new HashMap<Integer, PageHolder>();
    /**
     * Extras from the launching intent, or the saved state when recreated; initData reads the item
     * id from it.
     */
    private Bundle mBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	mBundle = getIntent().getExtras();
	// A saved state replaces the intent extras, so after recreation the id comes from
	// onSaveInstanceState.
	if (savedInstanceState != null) {
	    mBundle = savedInstanceState;
	}
	setContentView(R.layout.activity_answer_list);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	// Only the id is saved; the cards are reloaded from the database by that id.
	outState.putString("id", id);
    }

    @Override
    protected void onResume() {
	super.onResume();
	// Runs on every resume, so returning from ActivityAnswerDo reloads the cards and card_index
	// and redraws the pages.
	if (initData()) {
	    initView();
	} else {
	    ToastShow.ShowLongMessage("文件打开失败,请重新下载", this);
	    // The stored item could not be read, so it is deleted; the caller gets RESULT_OK with the
	    // id only when the deletion succeeds, and the screen closes either way.
	    AnswerCardsDItem item = new AnswerCardsDItem();
	    item.setId(id);
	    if (DBAnswerUtil.deleteItem(item)) {
		Intent intent = new Intent();
		intent.putExtra("id", id);
		setResult(RESULT_OK, intent);
	    }
	    finish();
	}
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
	super.onRestoreInstanceState(savedInstanceState);
	id = savedInstanceState.getString("id");
	// Reloads the item for the saved id; initData loads it again on the following onResume.
	item = DBAnswerUtil.queryItemForId(id);
	cards = item.getAnswerCards();
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	// Drops the holders and, with them, their inflated page views.
	pages.clear();
    }

    private boolean initData() {
	id = mBundle.getString("id");
	metri = getResources().getDisplayMetrics();
	widow_w = metri.widthPixels;
	widow_h = metri.heightPixels;
	// A 1080x1920 portrait screen is swapped to widow_w 1920 and widow_h 1080.
	if (widow_w < widow_h) {
	    widow_w = widow_h;
	    widow_h = metri.widthPixels;
	}
	// Any exception here, such as no stored item for the id, leaves cards null and makes initData
	// return false.
	try {
	    item = DBAnswerUtil.queryItemForId(id);
	    cards = item.getAnswerCards();
	} catch (Exception e) {
	    cards = null;
	}
	if (cards != null) {
	    // card_index ends at the last card of the unbroken run of done cards from the start: with
	    // cards 0-4 done and card 5 not, it is 4 even if later cards are done; if card 0 is not
	    // done, it keeps its earlier value, -1 at first.
	    for (int i = 0; i < cards.pageDetail.length; i++) {
		AnswerCard card = cards.pageDetail[i];
		if (!card.hasdone) {
		    break;
		}
		card_index = i;
	    }
	    return true;
	}
	return false;
    }

    private void initView() {
	iv_back = (ImageView) findViewById(R.id.iv_back);
	vp_ = (ViewPager) findViewById(R.id.vp_);
	ll_pages = (LinearLayout) findViewById(R.id.ll_pages);
	iv_back.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		finish();
	    }
	});
	initPages();
	vp_.setAdapter(mAdapter);
	// Updates every holder already in pages from each card's hasdone flag, so pages built before
	// an answer was given show its new state.
	Set<Integer> keys = pages.keySet();
	for (Integer key : keys) {
	    PageHolder page = pages.get(key);
	    page.refresh();
	}
    }

    private void initPages() {
	// Dots are made once, and only when there is more than one page; their count is the page
	// count, so 23 cards give 3 dots.
	if (iv_pages == null && cards.pageDetail.length > 10) {
	    iv_pages = new ImageView[(cards.pageDetail.length + 10 - 1) / 10];
	    for (int i = 0; i < iv_pages.length; i++) {
		ImageView iv = new ImageView(this);
		iv.setImageResource(R.drawable.bookshop_page_selector);
		// dp_unit converts the 4 dp side padding to pixels.
		iv.setPadding((int) (BaseApplication.dp_unit * 4), 2,
			(int) (BaseApplication.dp_unit * 4), 0);
		ll_pages.addView(iv);
		iv_pages[i] = iv;
	    }
	}
    }

    private PagerAdapter mAdapter = new PagerAdapter() {

	@Override
	public boolean isViewFromObject(View view, Object object) {
	    return view == object;
	}

	@Override
	public int getCount() {
	    // Ceiling of the card count divided by ten: 20 cards give 2 pages, 21 give 3.
	    return (cards.pageDetail.length + 10 - 1) / 10;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
	    // A page seen before reuses its holder and inflated layout; the tag leads from the view
	    // back to its holder.
	    PageHolder holder = pages.get(position);
	    if (holder == null) {
		holder = new PageHolder(position);
		holder.getView(ActivityAnswerList.this);
		holder.ll_question.setTag(holder);
	    }
	    container.addView(holder.ll_question);
	    // The page's root view is itself the key object, which isViewFromObject matches by
	    // identity.
	    return holder.ll_question;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position,
		Object object) {
	    // Clears every dot and selects the one for the shown page; skipped for a single page or
	    // when no dots exist.
	    if (getCount() > 1 && iv_pages != null) {
		for (int i = 0; i < iv_pages.length; i++) {
		    iv_pages[i].setSelected(false);
		}
		iv_pages[position].setSelected(true);
	    }
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	    // Only the view is detached; the holder stays in pages for reuse.
	    container.removeView((View) object);
	}
    };

    @SuppressLint("UseSparseArrays")
    private class PageHolder {
	LinearLayout ll_question;
	int showCount = 10;
	int page;
	ArrayList<AnswerCard> questions = new ArrayList<AnswerCard>();
	private ImageView[] ivs = new ImageView[10];

	public PageHolder(int page) {
	    // page is stored 1-based, while the map key stays 0-based.
	    this.page = page + 1;
	    // The last page shows only the remaining cards: with 23 cards, page position 2 gets 23 -
	    // 20 = 3.
	    if (cards.pageDetail.length < (page + 1) * 10) {
		showCount = cards.pageDetail.length - (page * 10);
	    }
	    pages.put(page, this);
	}

	public void refresh() {
	    // Chooses each slot's image from the card's own hasdone flag, whereas getView compares the
	    // card's overall index against card_index.
	    for (int i = 0; i < showCount; i++) {
		AnswerCard card = cards.pageDetail[(page - 1) * 10 + i];
		if (card.hasdone) {
		    ivs[i].setImageResource(cards_done[i]);
		} else {
		    ivs[i].setImageResource(cards_undone[i]);
		}
	    }
	}

	public View getView(Context context) {
	    // Builds the layout only once per holder; later calls return the same view.
	    if (ll_question == null) {
		ll_question = (LinearLayout) View.inflate(
			ActivityAnswerList.this, R.layout.answers_page, null);
		ivs[0] = (ImageView) ll_question.findViewById(R.id.iv_answer_0);
		ivs[1] = (ImageView) ll_question.findViewById(R.id.iv_answer_1);
		ivs[2] = (ImageView) ll_question.findViewById(R.id.iv_answer_2);
		ivs[3] = (ImageView) ll_question.findViewById(R.id.iv_answer_3);
		ivs[4] = (ImageView) ll_question.findViewById(R.id.iv_answer_4);
		ivs[5] = (ImageView) ll_question.findViewById(R.id.iv_answer_5);
		ivs[6] = (ImageView) ll_question.findViewById(R.id.iv_answer_6);
		ivs[7] = (ImageView) ll_question.findViewById(R.id.iv_answer_7);
		ivs[8] = (ImageView) ll_question.findViewById(R.id.iv_answer_8);
		ivs[9] = (ImageView) ll_question.findViewById(R.id.iv_answer_9);
		// Only the first showCount slots get an image, tag and listener and are made visible; the
		// others keep the layout's defaults.
		for (int i = 0; i < showCount; i++) {
		    AnswerCard card = cards.pageDetail[i];
		    // A slot shows as done when its overall index falls within the run of done cards
		    // ending at card_index.
		    if (((page - 1) * 10 + i) <= card_index) {
			ivs[i].setImageResource(cards_done[i]);
		    } else {
			ivs[i].setImageResource(cards_undone[i]);
		    }
		    ivs[i].setVisibility(View.VISIBLE);
		    // The tag is the card's index across all pages: page 2, slot 3 is card 13.
		    ivs[i].setTag(new Integer((page - 1) * 10 + i));
		    ivs[i].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    int index = (Integer) v.getTag();
			    // Opens only when the card is no more than one past card_index; otherwise a toast
			    // asks for answers in order.
			    if (index <= card_index + 1) {
				Intent intent = new Intent(
					ActivityAnswerList.this,
					ActivityAnswerDo.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", id);
				// ActivityAnswerDo receives the item id and the overall index of the tapped card.
				bundle.putInt("card_index",
					(Integer) v.getTag());
				intent.putExtras(bundle);
				startActivity(intent);
			    } else {
				ToastShow.ShowLongMessage("请按题目顺序答题",
					ActivityAnswerList.this);
			    }
			}
		    });
		}
	    }
	    return ll_question;
	}

    }
}
