package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.BookDiscussAdapter;
import com.evrotia.bookv4.adapter.BookIntroLabelAdapter;
import com.evrotia.bookv4.adapter.BookIntroRelateAdapter;
import com.evrotia.bookv4.adapter.HotDiscussAdapter;
import com.evrotia.bookv4.adapter.RewardFansRankAdapter;
import com.evrotia.bookv4.adapter.VoicesInformalAdapter;
import com.evrotia.bookv4.been.BooOrderInfo;
import com.evrotia.bookv4.been.BookInfo;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.been.RewardInfo;
import com.evrotia.bookv4.been.RewardRank;
import com.evrotia.bookv4.been.Topic;
import com.evrotia.bookv4.been.VoiceData;
import com.evrotia.bookv4.bitmap.FinalBitmap;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.logic.BooVipOrderUtil;
import com.evrotia.bookv4.logic.BookCollectionAsynUtil;
import com.evrotia.bookv4.logic.BookDiscussListUtil;
import com.evrotia.bookv4.logic.BookOfflineDownLoadUtil;
import com.evrotia.bookv4.logic.BookRelatedUtil;
import com.evrotia.bookv4.logic.RecommendUtil;
import com.evrotia.bookv4.logic.RewardInfoUtil;
import com.evrotia.bookv4.logic.RewardRankUtil;
import com.evrotia.bookv4.logic.RewardUtil;
import com.evrotia.bookv4.logic.TopicZanUtil;
import com.evrotia.bookv4.logic.VoiceInformalUtil;
import com.evrotia.bookv4.logic.ZanUtil;
import com.evrotia.bookv4.widget.ReaderGallery;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 书籍详情：显示打开时带来的书（"bookInfo"），以及它的标签、相关书籍、打赏、推荐票、加入书架、
 * 下载，和列表里的热门讨论、全部讨论、语音。
 */
public class BookDetailActivity extends Activity implements View.OnClickListener,
		BookDiscussAdapter.BookTopicListener, BookDiscussAdapter.OnPlayingListener {
	public BookInfo bookInfo;
	private CacheUtils cacheutils = CacheUtils.getInstance();
	private View head;
	private ListView listView;
	private ReaderGallery gallery;
	private TextView commendTv, rewardTopTv, rewardLastTv, vipInfoTv;
	private View vipPayBt;
	private List<Topic> topics = new ArrayList<Topic>();
	private List<VoiceData> voices = new ArrayList<VoiceData>();
	private HotDiscussAdapter hotAdapter;
	private BookDiscussAdapter discussAdapter;
	private VoicesInformalAdapter voicesAdapter;

	/** 简介部分：相关书籍、打赏信息与排行（同为 1002，按 obj 区分）、推荐票、讨论、语音 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BookRelatedUtil.GET_BOOK_RELATED_LIST:
				showRelated((List<BookInfo>) msg.obj);
				break;
			case RewardInfoUtil.GET_INTRO_REWARD_INFO:
				if (msg.obj instanceof RewardInfo) {
					RewardInfo info = (RewardInfo) msg.obj;
					rewardTopTv.setText(info.top);
					rewardLastTv.setText(info.last == null ? "" : TextUtils.join("\n", info.last));
				} else if (msg.obj instanceof List) {
					new RewardFansRankAdapter(BookDetailActivity.this, head, (List<RewardRank>) msg.obj);
				}
				break;
			case RecommendUtil.COMMETN_SUCCESS:
				Result result = (Result) msg.obj;
				if (result != null && result.Success) {
					commendTv.setText(getString(R.string.detail_commend, result.Content));
					toast(getString(R.string.detail_vote_success));
				} else {
					toast(result == null ? getString(R.string.detail_failed) : result.ErrorMsg);
				}
				break;
			case BookDiscussListUtil.BOOK_TOPIC_LIST:
				if (msg.obj != null) {
					topics.clear();
					topics.addAll((List<Topic>) msg.obj);
					// 热门讨论是讨论列表的前三条
					hotAdapter.setDatas(topics.subList(0, Math.min(3, topics.size())));
					discussAdapter.notifyDataSetChanged();
				}
				break;
			case VoiceInformalUtil.VOICE_INFORMAL_RESULT:
				if (msg.obj != null) {
					voices.clear();
					voices.addAll((List<VoiceData>) msg.obj);
					voicesAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};

	/** 打赏结果 */
	private Handler rewardHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == RewardUtil.USER_REWARD_NO_MONEY) {
				toast(getString(R.string.detail_reward_no_money));
			} else if (msg.what == RewardUtil.USER_REWARD && Boolean.TRUE.equals(msg.obj)) {
				toast(getString(R.string.detail_reward_success));
				loadReward();
			} else if (msg.what == RewardUtil.USER_REWARD) {
				toast(getString(R.string.detail_reward_failed));
			}
		}
	};

	/** 加入书架：本地保存后发送到服务器 */
	private Handler shelfHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == BookCollectionAsynUtil.SYN_COLLECTION_LIST_SUCCESS) {
				toast(getString(R.string.detail_add_shelf_success));
			}
		}
	};

	/** 下载：VIP 订购信息（BooVipOrderUtil），下载完成 -1，购买失败 -2 */
	private Handler orderHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -1) {
				toast(getString(R.string.detail_download_finish));
			} else if (msg.what == -2) {
				toast(getString(R.string.detail_buy_failed));
			} else if (msg.what == BooVipOrderUtil.BOOKVIPORDER_INFO_SUCCESS || msg.obj instanceof List) {
				List<BooOrderInfo> infos = (List<BooOrderInfo>) msg.obj;
				if (infos == null || infos.isEmpty()) {
					toast(getString(R.string.detail_failed));
					return;
				}
				BooOrderInfo info = infos.get(0);
				vipInfoTv.setText(info.data);
				if ("1".equals(info.type)) {
					return;
				}
				// 已购买（或没有 VIP 章节）直接下载，否则先购买
				if (info.hasPay == 1) {
					download("0");
				} else {
					vipPayBt.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/** 点赞结果，交回被点赞的话题 */
	private class ZanHandler extends Handler {
		private Topic topic;

		ZanHandler(Topic topic) {
			this.topic = topic;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ZanUtil.ZAN_SUCCESS) {
				topic.isZan = true;
				topic.zanCount++;
				TopicZanUtil.saveZanTopic(topic.topicId);
			} else if (msg.what == ZanUtil.ZAN_HIT) {
				topic.isZan = true;
				toast(getString(R.string.zan_limited));
			} else {
				toast(getString(R.string.detail_zan_failed));
			}
			hotAdapter.notifyDataSetChanged();
			discussAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_detail);
		bookInfo = (BookInfo) getIntent().getSerializableExtra("bookInfo");
		// 书籍详情缓存，加入书架（BookCollectionAsynUtil）和阅读记录从这里读取
		try {
			cacheutils.setDiskCache("BookInfo_" + bookInfo.BookId, new Gson().toJson(bookInfo));
		} catch (IOException e) {
			e.printStackTrace();
		}

		listView = (ListView) findViewById(R.id.lv_book_detail);
		head = LayoutInflater.from(this).inflate(R.layout.book_detail_head, listView, false);
		listView.addHeaderView(head);
		((TextView) head.findViewById(R.id.tv_book_name)).setText(bookInfo.BookName);
		((TextView) head.findViewById(R.id.tv_book_author)).setText(getString(R.string.detail_author, bookInfo.Author));
		((TextView) head.findViewById(R.id.tv_book_detail)).setText(bookInfo.Detail);
		commendTv = (TextView) head.findViewById(R.id.tv_book_commend);
		commendTv.setText(getString(R.string.detail_commend, "" + bookInfo.Commend));
		FinalBitmap.create(this).display((ImageView) head.findViewById(R.id.iv_book_cover), bookInfo.Webface);
		if (bookInfo.Tags != null && !bookInfo.Tags.equals("")) {
			((GridView) head.findViewById(R.id.gv_book_tags)).setAdapter(new BookIntroLabelAdapter(this, bookInfo.Tags.split(",")));
		}
		gallery = (ReaderGallery) head.findViewById(R.id.gl_book_related);
		rewardTopTv = (TextView) head.findViewById(R.id.tv_reward_top);
		rewardLastTv = (TextView) head.findViewById(R.id.tv_reward_last);
		vipInfoTv = (TextView) head.findViewById(R.id.tv_vip_info);
		vipPayBt = head.findViewById(R.id.bt_vip_pay);
		int[] buttons = { R.id.bt_read, R.id.bt_vote, R.id.bt_add_shelf, R.id.bt_download, R.id.bt_vip_pay,
				R.id.tv_tab_hot, R.id.tv_tab_discuss, R.id.tv_tab_voice };
		for (int id : buttons) {
			head.findViewById(id).setOnClickListener(this);
		}
		ViewGroup rewardButtons = (ViewGroup) head.findViewById(R.id.lo_reward_buttons);
		for (int i = 0; i < rewardButtons.getChildCount(); i++) {
			TextView bt = (TextView) rewardButtons.getChildAt(i);
			bt.setText(getString(R.string.detail_reward_guli, bt.getTag()));
			bt.setOnClickListener(this);
		}

		hotAdapter = new HotDiscussAdapter(this, topics, this);
		discussAdapter = new BookDiscussAdapter(this, topics, this, this);
		voicesAdapter = new VoicesInformalAdapter(this, voices);
		showTab(R.id.tv_tab_hot);

		new BookRelatedUtil(this, handler, bookInfo.BookId).execute();
		loadReward();
		new BookDiscussListUtil(this, handler, "" + bookInfo.BookId, 1, 20).execute();
	}

	private void loadReward() {
		new RewardInfoUtil(this, handler).execute(bookInfo.BookId);
		new RewardRankUtil(this, handler, bookInfo.BookId).execute();
	}

	/** 相关书籍每三本一组，显示在 gallery 的一格里 */
	private void showRelated(List<BookInfo> books) {
		if (books == null || books.isEmpty()) {
			return;
		}
		List<List<BookInfo>> groups = new ArrayList<List<BookInfo>>();
		for (int i = 0; i < books.size(); i += 3) {
			groups.add(books.subList(i, Math.min(i + 3, books.size())));
		}
		gallery.setAdapter(new BookIntroRelateAdapter(gallery, this, groups));
	}

	private void showTab(int id) {
		head.findViewById(R.id.tv_tab_hot).setSelected(id == R.id.tv_tab_hot);
		head.findViewById(R.id.tv_tab_discuss).setSelected(id == R.id.tv_tab_discuss);
		head.findViewById(R.id.tv_tab_voice).setSelected(id == R.id.tv_tab_voice);
		if (id == R.id.tv_tab_hot) {
			listView.setAdapter(hotAdapter);
		} else if (id == R.id.tv_tab_discuss) {
			listView.setAdapter(discussAdapter);
		} else {
			listView.setAdapter(voicesAdapter);
			new VoiceInformalUtil(this, handler).execute("" + bookInfo.BookId, "1", "20");
		}
	}

	private String ggid() {
		return cacheutils.getDiskCache("ggid");
	}

	/** 下载全书；orderFlag "1" 先购买未购买的 VIP 章节 */
	private void download(String orderFlag) {
		String[] params = { "1", "" + bookInfo.MaxMenuId, ggid(), "" + bookInfo.BookId, "1", bookInfo.BookName, orderFlag };
		BookOfflineDownLoadUtil downLoadUtil = new BookOfflineDownLoadUtil(this, orderHandler, params);
		downLoadUtil.setBookinfo(bookInfo);
		ReaderApplication.getInstance().gethashMap().put("" + bookInfo.BookId, downLoadUtil);
		downLoadUtil.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_read:
			// 阅读界面
			Intent intent = new Intent(this, BookReadActivity.class);
			intent.putExtra("bookInfo", bookInfo);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
			break;
		case R.id.bt_vote:
			new RecommendUtil(this, handler).execute(bookInfo.BookId, 1);
			break;
		case R.id.bt_add_shelf:
			List<BookInfo> list = new ArrayList<BookInfo>();
			list.add(bookInfo);
			String userFlag = ggid() == null || ggid().equals("") ? "tourist" : ggid();
			BookCollectionAsynUtil collectionAsynUtil = new BookCollectionAsynUtil(this, list, userFlag, shelfHandler);
			collectionAsynUtil.setIsIntroduce(true);
			collectionAsynUtil.execute(BookCollectionAsynUtil.SYN_COLLECTION_LIST);
			break;
		case R.id.bt_download:
			new BooVipOrderUtil(this, orderHandler, bookInfo).execute("down_info", ggid(), "" + bookInfo.BookId, "1", "1");
			break;
		case R.id.bt_vip_pay:
			vipPayBt.setVisibility(View.GONE);
			download("1");
			break;
		case R.id.tv_tab_hot:
		case R.id.tv_tab_discuss:
		case R.id.tv_tab_voice:
			showTab(v.getId());
			break;
		default:
			// 打赏按钮，额度在 tag 里
			int guli = Integer.parseInt((String) v.getTag());
			new RewardUtil(this, rewardHandler, bookInfo.BookId, guli, ggid()).execute();
			break;
		}
	}

	@Override
	public void zanOnclick(Topic topic) {
		new ZanUtil(this, new ZanHandler(topic), topic.topicId, ggid()).execute();
	}

	@Override
	public void commentOnclick(Topic topic) {
		// 打开这条讨论的详情：回复、评论、点赞
		startActivityForResult(new Intent(this, TopicDetailActivity.class).putExtra("Topic", topic), 16);
	}

	@Override
	public void OnPlaying(Topic topic) {
	}

	private void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
