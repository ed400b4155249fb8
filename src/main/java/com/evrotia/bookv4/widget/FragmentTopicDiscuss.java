/*
 * Shows one topic with its replies and the comments written on this page, and sends new replies,
 * comments and likes. onCreateView reads the topic from the "topic" or the "Topic" argument, sets
 * topicId and the like state, wires both lists to their adapters and starts loading the first page
 * of replies. The send button takes one of two paths, chosen by commentTarget: when it is null the
 * text is posted as a reply to the topic and the result comes to handler; otherwise it is a
 * comment on that reply and the result comes to commentHandler. setTarget switches the path and
 * the hint, and each comment that is sent resets it to the topic.
 */
package com.evrotia.bookv4.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.adapter.BookTopicDiscussAdapter;
import com.evrotia.bookv4.adapter.CommentAdapter;
import com.evrotia.bookv4.been.Comment;
import com.evrotia.bookv4.been.CommentUtil;
import com.evrotia.bookv4.been.Result;
import com.evrotia.bookv4.been.Topic;
import com.evrotia.bookv4.been.TopicBean;
import com.evrotia.bookv4.cache.CacheUtils;
import com.evrotia.bookv4.common.StringUtils;
import com.evrotia.bookv4.logic.BookNewTopicUtil;
import com.evrotia.bookv4.logic.BookTopicDiscussListUtil;
import com.evrotia.bookv4.logic.TopicZanUtil;
import com.evrotia.bookv4.logic.ZanUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题详情的内容：话题（"topic" 为话题圈的 TopicBean，"Topic" 为书的讨论）、点赞、回复列表、
 * 在这里写的评论，和下面的输入框。输入框默认回复话题（BookNewTopicUtil）；点了某条回复的评论
 * 按钮或某条评论后，改为评论那条回复（CommentUtil）。
 */
public class FragmentTopicDiscuss extends Fragment implements View.OnClickListener,
		BookTopicDiscussAdapter.BookTopicListener, CommentAdapter.CommentListener {
	/** 打开详情时的 extra：RECOMMEND 编辑推荐（往期），EDITOR 话题圈的书的话题 */
	public static final String TYPE = "type";
	public static final int RECOMMEND = 1;
	public static final int EDITOR = 2;

	/**
	 * Set in onCreateView before any request is made; every load, reply and like uses it.
	 */
	private String topicId;
	/**
	 * True once the topic is liked, whether here, by the server's flag or in TopicZanUtil's saved
	 * record; while it is true, a tap on the like count only shows a toast.
	 */
	private boolean liked;
	private TextView zanTv;
	private EditText replyEt;
	/**
	 * Backs replyAdapter. A loaded page replaces it, each sent reply is appended to it, and
	 * replyComment searches it.
	 */
	private List<TopicBean> replies = new ArrayList<TopicBean>();
	/**
	 * Holds only the comments sent from this page, which commentHandler appends.
	 */
	private List<Comment> comments = new ArrayList<Comment>();
	private BookTopicDiscussAdapter replyAdapter;
	private CommentAdapter commentAdapter;
	/** 正在评论的回复，和被回复的评论（null 表示回复话题本身） */
	private TopicBean commentTarget;
	/**
	 * Whenever this is set, commentTarget is set too, because replying to a comment still comments
	 * on its reply.
	 */
	private Comment replyTarget;

	/** 回复列表（10002）和发出的回复（10004） */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// A null page keeps the replies already shown, but the adapter is still notified
			// below.
			if (msg.what == BookTopicDiscussListUtil.BOOK_TOPIC_LIST && msg.obj != null) {
				replies.clear();
				replies.addAll((List<TopicBean>) msg.obj);
			} else if (msg.what == BookNewTopicUtil.SEND_TOPIC) {
				// A null obj means the send failed; the return skips the clearing, so the typed
				// text stays in the box.
				if (msg.obj == null) {
					toast(getString(R.string.topic_send_failed));
					return;
				}
				replies.add((TopicBean) msg.obj);
				replyEt.setText("");
			}
			replyAdapter.notifyDataSetChanged();
		}
	};

	/** 发出的评论（与回复列表同为 10002，故另用一个 Handler） */
	private Handler commentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A null comment means the send failed; the target and the typed text stay as they
			// were.
			Comment comment = (Comment) msg.obj;
			if (comment == null) {
				toast(getString(R.string.topic_send_failed));
				return;
			}
			if (replyTarget != null) {
				// Read before setTarget clears replyTarget below, so the new comment carries the
				// name of the comment it answered.
				comment.replyUserString = replyTarget.userName;
			}
			comments.add(comment);
			// Raises the comment count of the reply that replyAdapter shows, which is why both
			// adapters are notified.
			commentTarget.count++;
			commentAdapter.notifyDataSetChanged();
			replyAdapter.notifyDataSetChanged();
			// The next send goes back to BookNewTopicUtil unless another reply or comment is
			// picked.
			setTarget(null, null);
			replyEt.setText("");
		}
	};

	/** 点赞结果；Content 是话题现在的赞数 */
	private Handler zanHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ZanUtil.ZAN_SUCCESS) {
				// Records the like both here and in TopicZanUtil, so a reopened detail also counts
				// it as liked.
				liked = true;
				TopicZanUtil.saveZanTopic(topicId);
				zanTv.setText(getString(R.string.topic_zan_count, ((Result) msg.obj).Content));
			} else if (msg.what == ZanUtil.ZAN_HIT) {
				// Setting liked here means later taps stop at the toast without sending a request.
				liked = true;
				toast(getString(R.string.zan_limited));
			} else {
				// Any other result leaves liked false, so a later tap sends the request again.
				toast(getString(R.string.detail_zan_failed));
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_topic_discuss, container, false);
		TextView titleTv = (TextView) view.findViewById(R.id.tv_topic_detail_title);
		TextView contentTv = (TextView) view.findViewById(R.id.tv_topic_detail_content);
		zanTv = (TextView) view.findViewById(R.id.tv_topic_detail_zan);
		replyEt = (EditText) view.findViewById(R.id.et_topic_reply);
		SmileyParser parser = SmileyParser.getInstance();
		Bundle args = getArguments();
		TopicBean bean = (TopicBean) args.getSerializable("topic");
		if (bean != null) {
			topicId = bean.topic_id;
			// A RECOMMEND topic shows its period as the title, any other its book name.
			titleTv.setText(args.getInt(TYPE) == RECOMMEND ? bean.period : bean.book_name);
			contentTv.setText(parser.addSmileySpans(bean.content));
			// 编辑推荐的话题不能点赞
			zanTv.setVisibility(args.getInt(TYPE) == RECOMMEND ? View.GONE : View.VISIBLE);
		} else {
			Topic topic = (Topic) args.getSerializable("Topic");
			topicId = topic.topicId;
			liked = topic.isZan;
			titleTv.setText(topic.userName + getString(R.string.topic_index_tip, topic.bookName));
			contentTv.setText(parser.addSmileySpans(topic.topicContent));
			zanTv.setText(getString(R.string.topic_zan_count, String.valueOf(topic.zanCount)));
		}
		// Either source counts, e.g. isZan false but a like saved earlier by ZAN_SUCCESS gives
		// true.
		liked = liked || TopicZanUtil.isHasZan(topicId);
		zanTv.setOnClickListener(this);
		view.findViewById(R.id.bt_topic_send).setOnClickListener(this);
		replyAdapter = new BookTopicDiscussAdapter(getActivity(), replies, this);
		((ListView) view.findViewById(R.id.lv_topic_discuss)).setAdapter(replyAdapter);
		commentAdapter = new CommentAdapter(getActivity(), comments, this);
		((ListView) view.findViewById(R.id.lv_topic_comment)).setAdapter(commentAdapter);
		// Asks for page 1 with 20 replies; the result comes to handler as BOOK_TOPIC_LIST.
		new BookTopicDiscussListUtil(getActivity(), handler, topicId, 1, 20).execute();
		return view;
	}

	private String ggid() {
		return CacheUtils.getInstance().getDiskCache("ggid");
	}

	private void toast(String text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}

	private void setTarget(TopicBean reply, Comment comment) {
		commentTarget = reply;
		replyTarget = comment;
		// The hint tells what a send will do: with no target, the topic hint; replying to a
		// comment, the reply tip plus that comment's author; commenting on a reply, the comment
		// hint plus that reply's author.
		replyEt.setHint(reply == null ? getString(R.string.topic_publish_hint) : comment != null
				? getString(R.string.replay_tip) + comment.userName : getString(R.string.topic_comment_hint) + reply.user_name);
	}

	@Override
	public void onClick(View v) {
		// The like count; any other click is the send button.
		if (v.getId() == R.id.tv_topic_detail_zan) {
			if (liked) {
				toast(getString(R.string.zan_limited));
			} else {
				new ZanUtil(getActivity(), zanHandler, topicId, ggid()).execute();
			}
			return;
		}
		String content = replyEt.getText().toString().trim();
		// The text is trimmed first, so a box holding only spaces counts as empty and nothing is
		// sent.
		if (StringUtils.isEmpty(content)) {
			toast(getString(R.string.topic_empty));
		} else if (commentTarget != null) {
			// Comments on the chosen reply, sent by its id.
			new CommentUtil(commentTarget.id, content, ggid(), commentHandler).execute();
		} else {
			new BookNewTopicUtil(handler, topicId, ggid(), content, null).execute();
		}
	}

	@Override
	public void zanOnclick(Topic topic) {
	}

	/** 评论一条回复 */
	@Override
	public void commentOnclick(TopicBean topicBean) {
		setTarget(topicBean, null);
	}

	/** 回复一条评论：评论的仍是那条回复 */
	@Override
	public void replyComment(Comment comment) {
		// Finds the comment's reply by matching commentId to each reply's id; when none matches,
		// the target stays as it was.
		for (TopicBean reply : replies) {
			if (reply.id.equals(comment.commentId)) {
				setTarget(reply, comment);
			}
		}
	}
}
