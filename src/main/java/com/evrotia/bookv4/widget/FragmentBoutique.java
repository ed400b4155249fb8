/*
 * Builds every block controller against the one inflated view, then starts two kinds of loads.
 * Four Boutique*Util objects are constructed on a background thread and post to the shared
 * handler. Five RankUtil tasks each get a handler of their own. Replies only fill or replace a
 * block, and a null reply changes nothing. The header controller's timer is cancelled in
 * onDestroyView.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.BoutiqueAdviceAdapter;
import com.evrotia.bookv4.adapter.BoutiqueFemaleAdapter;
import com.evrotia.bookv4.adapter.BoutiqueHeadAdapter;
import com.evrotia.bookv4.adapter.BoutiqueHotNewAdapter;
import com.evrotia.bookv4.adapter.BoutiqueLimitedAdapter;
import com.evrotia.bookv4.adapter.BoutiqueMaleAdapter;
import com.evrotia.bookv4.adapter.BoutiqueNewRankAdapter;
import com.evrotia.bookv4.adapter.BoutiquePublicAdapter;
import com.evrotia.bookv4.adapter.BoutiqueSellwellAdapter;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.TopicInfo;
import com.evrotia.bookv4.logic.BoutiqueAdRecomUtil;
import com.evrotia.bookv4.logic.BoutiqueFemaleUtil;
import com.evrotia.bookv4.logic.BoutiqueHeadUtil;
import com.evrotia.bookv4.logic.BoutiqueLimitedUtil;
import com.evrotia.bookv4.logic.RankUtil;

import java.util.List;

/**
 * The store's first page, the boutique: each block of layout/fragment_boutique is filled by its
 * adapter/Boutique* controller with the list its task posts.
 */
public class FragmentBoutique extends Fragment {

	// 排行榜类型（url_rank_list 的 type）与排序（sort）
	private static final int RANK_ALL = 0, RANK_MALE = 1, RANK_SELLWELL = 3, RANK_PUBLIC = 4, RANK_HOT_NEW = 5;
	private static final int SORT_HITS = 1, SORT_NEWEST = 3, SORT_SALES = 4;

	private Activity activity;
	private View mainView;
	private BoutiqueHeadAdapter headAdapter;
	private BoutiqueAdviceAdapter adviceAdapter;
	private BoutiqueLimitedAdapter limitedAdapter;
	private BoutiqueFemaleAdapter femaleAdapter;
	private BoutiqueMaleAdapter maleAdapter;
	private BoutiqueSellwellAdapter sellwellAdapter;
	private BoutiquePublicAdapter publicAdapter;
	private BoutiqueHotNewAdapter hotNewAdapter;
	/**
	 * Set by the first offline message and not cleared anywhere in this class, so later offline
	 * messages during the fragment's life are silent.
	 */
	private boolean isOfflineShown;

	/**
	 * The tasks post null when they have nothing new (a fresh cache, a failed request): the blocks
	 * keep what they show. 10023 (offline with no cache) comes from each of the four tasks: it is
	 * said once.
	 */
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 10023) {
				if (!isOfflineShown) {
					isOfflineShown = true;
					Toast.makeText(activity, R.string.error_04_str, Toast.LENGTH_SHORT).show();
				}
				return;
			}
			if (msg.obj == null) {
				return;
			}
			switch (msg.what) {
			case BoutiqueHeadUtil.BOUTIQUE_HEAD:
				headAdapter.loadData((List<BookInfo>) msg.obj);
				break;
			case BoutiqueAdRecomUtil.BOUTIQUE_ADRECOM:
				adviceAdapter.initData((TopicInfo) msg.obj);
				break;
			case BoutiqueLimitedUtil.BOUTIQUE_LIMITED:
				limitedAdapter.initData((List<BookInfo>) msg.obj);
				break;
			case BoutiqueFemaleUtil.BOUTIQUE_FEMALE:
				femaleAdapter.initData((List<BookInfo>) msg.obj);
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		mainView = inflater.inflate(R.layout.fragment_boutique, container, false);
		// Each controller is given mainView and looks up its own block inside it, so they can only
		// be created after the inflate.
		headAdapter = new BoutiqueHeadAdapter(activity, mainView);
		adviceAdapter = new BoutiqueAdviceAdapter(activity, mainView);
		limitedAdapter = new BoutiqueLimitedAdapter(activity, mainView);
		femaleAdapter = new BoutiqueFemaleAdapter(activity, mainView);
		maleAdapter = new BoutiqueMaleAdapter(activity, mainView);
		sellwellAdapter = new BoutiqueSellwellAdapter(activity, mainView);
		publicAdapter = new BoutiquePublicAdapter(activity, mainView);
		hotNewAdapter = new BoutiqueHotNewAdapter(activity, mainView);
		// These four request in their constructors: off the main thread, their results come
		// through the handler.
		new Thread() {
			@Override
			public void run() {
				new BoutiqueHeadUtil(activity, handler);
				new BoutiqueAdRecomUtil(activity, handler);
				new BoutiqueLimitedUtil(activity, handler);
				new BoutiqueFemaleUtil(activity, handler);
			}
		}.start();
		// Arguments reach RankUtil.execute as type, sort, page 1 and size; for example, the
		// sell-well block asks for type 3, sorted by sales, 6 books.
		loadRank(RANK_ALL, SORT_HITS, 5);
		loadRank(RANK_MALE, SORT_HITS, 6);
		loadRank(RANK_SELLWELL, SORT_SALES, 6);
		loadRank(RANK_PUBLIC, SORT_HITS, 4);
		loadRank(RANK_HOT_NEW, SORT_NEWEST, 5);
		return mainView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels the header's timer when the view is destroyed.
		headAdapter.cancelTimer();
	}

	/**
	 * One rank list (first page of the given size). RankUtil posts every list as GET_RANK_LIST, so
	 * each gets its own handler that knows its block.
	 */
	private void loadRank(final int type, int sort, int size) {
		new RankUtil(activity, new Handler() {
			@Override
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				List<BookInfo> list = (List<BookInfo>) msg.obj;
				// A null list leaves the block showing what it had.
				if (list == null) {
					return;
				}
				switch (type) {
				case RANK_ALL:
					// The overall rank block gets a new BoutiqueNewRankAdapter from each reply
					// instead of a kept controller, so the block is rebuilt every time.
					new BoutiqueNewRankAdapter(activity, mainView, list);
					break;
				case RANK_MALE:
					maleAdapter.initData(list);
					break;
				case RANK_SELLWELL:
					sellwellAdapter.initData(list);
					break;
				case RANK_PUBLIC:
					publicAdapter.initData(list);
					break;
				case RANK_HOT_NEW:
					hotNewAdapter.initData(list);
					break;
				}
			}
		}).execute(type, sort, 1, size);
	}
}
