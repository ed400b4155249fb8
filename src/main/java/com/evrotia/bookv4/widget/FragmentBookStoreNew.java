/*
 * Shows a five-page book store screen: a ScrollerViewPager of child fragments, a row of tab
 * buttons and a title. The layout is inflated once and reused when the view is recreated. The
 * pager, tabs and child fragments are built only when showData is called after onCreateView, so
 * most other methods need that call first. Tab clicks move the pager, and the pager's page
 * listener restyles the tabs, pauses the old page's fragment, resumes the new one and records the
 * page in currIndex. Activity results are forwarded by request code to the user center or search
 * page.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.BookStorePagerAdapter;
import com.evrotia.bookv4.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class FragmentBookStoreNew extends Fragment implements View.OnClickListener {

	public ScrollerViewPager viewPager;
	private MainActivity activity;
	private TextView boutiqueBt, guessBt, topicBt, personBt, bookshelfBt, searchBt;
	private Drawable boutiqueIcon = null, boutiqueSelectedIcon = null;
	private BookStorePagerAdapter pagerAdpater;
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private FragmentGuess guess;
	private FragmentBoutique boutique;
	private FragmentTopicsRing topicsRing;
	private FragmentUserCenterTwo userCenter;

	private FragmentBookSearch bookSearch;
	/**
	 * Position of the shown page, 0 to 4; the page listener keeps it current and initView moves
	 * the pager to it.
	 */
	int currIndex = 0;
	private boolean isFistInit; // 用于判断是否第一次初始化
	private View mainView;
	/**
	 * Set together with isFistInit when the layout is first inflated, so showData does nothing
	 * before onCreateView.
	 */
	private boolean isCreated;
	private TextView tv_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadBoutiqueIcon();
		loadBoutiqueSelectedIcon();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is cached for the fragment's lifetime, so later calls reuse it and the pager
		// already built in it.
		if (mainView == null) {
			mainView = inflater.inflate(R.layout.book_store_new, container, false);
			isCreated = true;
			isFistInit = true;
		}
		// A reused view may still sit in its previous container; a view can have only one parent,
		// so adding it again without removing it first would throw.
		ViewGroup p = (ViewGroup) mainView.getParent();
		if (p != null) {
			p.removeView(mainView);
		}
		Log.i("mstat", "书城精品开启--->");
		return mainView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MainActivity or this cast throws; onClick uses it to open the
		// bookshelf.
		this.activity = (MainActivity) activity;
		// The first attach starts at the first tab, which initView then selects; a later one keeps
		// the page the reused view's pager shows.
		currIndex = viewPager != null ? viewPager.getCurrentItem() : 0;
	}

	public void showData() {
		// Builds the page only once, and only after onCreateView has inflated the layout.
		if (isFistInit && isCreated) {
			isFistInit = false;
			initView();
		}
	}

	private void initView() {
		viewPager = (ScrollerViewPager) mainView.findViewById(R.id.view_pager);
		searchBt = (TextView) mainView.findViewById(R.id.rb_search);

		bookshelfBt = (TextView) mainView.findViewById(R.id.tv_bookshelf);

		personBt = (TextView) mainView.findViewById(R.id.rb_contract);
		boutiqueBt = (TextView) mainView.findViewById(R.id.rb_boutique);
		guessBt = (TextView) mainView.findViewById(R.id.rb_guess);
		topicBt = (TextView) mainView.findViewById(R.id.rb_topic);
		ImageView iv_logo = (ImageView) mainView.findViewById(R.id.iv_logo);
		tv_title = (TextView) mainView.findViewById(R.id.title);

		searchBt.setOnClickListener(this);
		boutiqueBt.setOnClickListener(this);
		guessBt.setOnClickListener(this);
		topicBt.setOnClickListener(this);
		bookshelfBt.setOnClickListener(this);
		personBt.setOnClickListener(this);
		iv_logo.setOnClickListener(this);
		guess = new FragmentGuess();
		boutique = new FragmentBoutique();
		topicsRing = new FragmentTopicsRing();

		userCenter = new FragmentUserCenterTwo();

		bookSearch = new FragmentBookSearch();

		// List order fixes each page's position: 0 boutique, 1 guess, 2 topics, 3 user center, 4
		// search, matching onClick, tabSelected and getFragmentName.
		fragmentList.add(boutique);
		fragmentList.add(guess);
		fragmentList.add(topicsRing);

		fragmentList.add(userCenter);
		fragmentList.add(bookSearch);

		pagerAdpater = new BookStorePagerAdapter(getChildFragmentManager(), fragmentList);
		viewPager.setAdapter(pagerAdpater);

		// Runs before the page listener is set, so this first selection restyles the tabs without
		// pausing or resuming any child.
		setCurrentTab(currIndex);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				tabSelected(position);
				// currIndex still holds the previous page here. Example: swiping from page 1 to 2
				// styles tab 2, calls onPause on guess and onResume on topicsRing, then sets
				// currIndex to 2.
				if (currIndex < 5) {
					pagerAdpater.getItem(currIndex).onPause();
				}
				pagerAdpater.getItem(position).onResume();
				currIndex = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// With five pages, a limit of five keeps every page fragment alive instead of destroying
		// pages far from the current one.
		viewPager.setOffscreenPageLimit(5);
	}

	public ScrollerViewPager getViewPager() {
		return viewPager;
	}

	public void setiv_new_tip(boolean isShow) {
	}

	public FragmentBoutique getFragmentBoutique() {
		return boutique;
	}

	public void notifyFragment() {
		pagerAdpater.notifyDataSetChanged();
	}

	/**
	 * Gives a fixed name for each page position; an index outside 0 to 4 gives an empty string.
	 */
	private String getFragmentName(int index) {
		String name = "";
		switch (index) {
		case 0:
			name = "page_boutique";
			break;
		case 1:
			name = "page_guess";
			break;
		case 2:
			name = "page_topic";
			break;
		case 3:
			name = "page_my";
			break;
		case 4:
			name = "page_search";
			break;
		}
		return name;
	}
	

	@Override
	public void onPause() {
		super.onPause();

	}
	@Override
	public void onResume() {
		super.onResume();

	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Loaded once and given bounds equal to its minimum size, because setCompoundDrawables draws a
	 * drawable at its own bounds.
	 */
	private void loadBoutiqueSelectedIcon() {
		if (boutiqueSelectedIcon == null) {
			boutiqueSelectedIcon = getResources().getDrawable(R.drawable.boutique_quan);
			boutiqueSelectedIcon
					.setBounds(0, 0, boutiqueSelectedIcon.getMinimumWidth(), boutiqueSelectedIcon.getMinimumHeight());
		}
	}

	private void loadBoutiqueIcon() {
		if (boutiqueIcon == null) {
			boutiqueIcon = getResources().getDrawable(R.drawable.boutique_nomal_red_quan);
			boutiqueIcon.setBounds(0, 0, boutiqueIcon.getMinimumWidth(), boutiqueIcon.getMinimumHeight());
		}
	}

	final void tabSelected(int position) {
		// The boutique tab swaps its top icon and text color directly; the other four tabs only
		// get their selected state set.
		if (position == 0) {
			loadBoutiqueSelectedIcon();
			boutiqueBt.setCompoundDrawables(null, boutiqueSelectedIcon, null, null);
			boutiqueBt.setTextColor(getResources().getColor(R.color.stress_red_1));
		} else {
			loadBoutiqueIcon();
			boutiqueBt.setCompoundDrawables(null, boutiqueIcon, null, null);
			boutiqueBt.setTextColor(getResources().getColor(R.color.gray_08));
		}

		guessBt.setSelected(position == 1);
		topicBt.setSelected(position == 2);

		personBt.setSelected(position == 3);
		searchBt.setSelected(position == 4);
		String title = "";
		switch (position) {
		case 0:
			title = getResources().getString(R.string.book_boutique);
			break;
		case 1:
			title = getResources().getString(R.string.book_guess);
			break;
		case 2:
			title = getResources().getString(R.string.book_topic);
			break;
		case 3:
			title = getResources().getString(R.string.book_contract);
			break;
		case 4:
			title = getResources().getString(R.string.book_search);
			break;
		// Any position outside 0 to 4 falls back to the boutique title.
		default:
			title = getResources().getString(R.string.book_boutique);
			break;
		}
		tv_title.setText(title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tab buttons only move the pager; the page listener from initView then restyles the tabs
		// and switches which child is resumed.
		case R.id.iv_logo:
			activity.openBookshelf();
			break;
		case R.id.tv_bookshelf:
			activity.openBookshelf();
			break;
		case R.id.rb_search:
			viewPager.setCurrentItem(4);
			break;
		case R.id.rb_guess:
			viewPager.setCurrentItem(1);
			break;
		case R.id.rb_topic:
			viewPager.setCurrentItem(2);
			break;
		case R.id.rb_contract:
			viewPager.setCurrentItem(3);
			break;
		case R.id.rb_boutique:
			viewPager.setCurrentItem(0);
			break;
		}

	}

	/**
	 * 设置当前显示的页数
	 */
	public void setCurrentTab(int index) {
		// Tabs are restyled before the pager moves, so the title and icons are set even when no
		// page change is reported. Needs initView to have found the tab views.
		tabSelected(index);
		viewPager.setCurrentItem(index);
	}

	public int getCurrentTab() {
		return currIndex;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The six codes here go to the user center and the three below go to the search page; any
		// other code reaches only the base class.
		if (requestCode == 50 || requestCode == FragmentUserCenterTwo.AVATAR_CAMERA
				|| requestCode == 40 || requestCode == 41
				|| requestCode == FragmentUserCenterTwo.AVATAR_GALLERY || requestCode == 51) {
			// The child is null until initView runs, so a result arriving before showData is not
			// forwarded.
			if (userCenter != null) {
				userCenter.onActivityResult(requestCode, resultCode, data);
			}
		} else if (requestCode == 32021 || requestCode == 10001
				|| requestCode == 10002) {
			if (bookSearch != null) {
				bookSearch.onActivityResult(requestCode, resultCode, data);
			}

		}
	}
	

}
