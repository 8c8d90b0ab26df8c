/*
 * Question detail screen: loads one question with its answers and replies, shows the question in a
 * list header and the answers as rows, and lets a logged-in user favorite, delete, answer, reply,
 * upvote and accept. Every server action goes through postAction(), whose answer returns to the
 * single handler with an action code. The details answer refills answerList and calls showData(),
 * reload actions fetch the whole question again, and delete closes the screen. This screen sets
 * MyAppliction.hasRefreshSolver after a favorite change or a delete, and reloads in onResume while
 * it is set.
 */
package com.calrezo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrezo.R;
import com.calrezo.activity.solver.SolverBoardFragment;
import com.calrezo.constant.URL;
import com.calrezo.appliction.MyAppliction;
import com.calrezo.model.Answer;
import com.calrezo.model.AnswerReplie;
import com.calrezo.model.SolverDetails;
import com.calrezo.model.User;
import com.calrezo.utils.HttpUtils;
import com.calrezo.utils.LoadMask;
import com.calrezo.utils.Tools;
import com.calrezo.utils.widgets.ImageDetailActivity;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/** 问题详情：问题、回答及回复 */
public class SolverDetailsActivity extends BaseActivity {
	/**
	 * Set from the intent on every create; when true, the reply screen opens at once with the toid
	 * and replytype extras.
	 */
	public static boolean isReply = false;
	/**
	 * Handler codes for the favorite toggle, for actions that need a full reload (upvote, accept)
	 * and for delete.
	 */
	private static final int ACTION_FAVORITE = 20, ACTION_RELOAD = 21, ACTION_DELETE = 22;

	private String questid = "";
	/**
	 * Starts true only when opened from the favorites list, and flips on each successful favorite
	 * request.
	 */
	private boolean isFavorite = false;
	/**
	 * Whether the logged-in user asked this question; set in showData, it decides whether delete
	 * and accept are shown.
	 */
	private boolean isAsker = false;
	private SolverDetails details;
	private ArrayList<Answer> answerList = new ArrayList<Answer>();
	private AnswerAdapter adapter;
	private View head;
	private TextView tv_favorite;
	private TextView tv_delete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_solver_details);
		loadMask = new LoadMask(this);
		questid = getIntent().getStringExtra("questid");
		// 从收藏列表进入的问题已被收藏
		isFavorite = "MyFavoritesActivity".equals(getIntent().getStringExtra("from"));
		isReply = getIntent().getBooleanExtra("isReply", false);
		initView();
		getHttpData();
		// Opening the reply screen does not wait for the details, since it needs only questid and
		// the extras.
		if (isReply) {
			startReply(getIntent().getStringExtra("toid"), getIntent().getStringExtra("replytype"), "");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 回答后刷新；标记留给我的问题、回答、收藏列表清除
		if (MyAppliction.hasRefreshSolver) {
			getHttpData();
		}
	}

	private void initView() {
		findViewById(R.id.ll_goback).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		tv_favorite = (TextView) findViewById(R.id.tv_favorite);
		tv_favorite.setText(isFavorite ? "Unfavorite" : "Favorite");
		tv_favorite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isLogin()) {
					// The current flag picks the URL, so one button both favorites and
					// unfavorites; the flag flips only when the server agrees.
					postAction(isFavorite ? URL.NO_FAVORITE_QUESTION : URL.FAVORITE_QUESTION, "", ACTION_FAVORITE);
				}
			}
		});
		tv_delete = (TextView) findViewById(R.id.tv_delete);
		tv_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isLogin()) {
					postAction(URL.DELETE_QUESTION, "", ACTION_DELETE);
				}
			}
		});

		head = LayoutInflater.from(this).inflate(R.layout.solver_details_head, null);
		head.findViewById(R.id.tv_answer).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (details != null && isLogin()) {
					// Only status "0" allows a new answer; answering sends the asker's userid as
					// toid with replytype "0".
					if ("0".equals(details.getStatus())) {
						startReply(details.getUserid(), "0", "");
					} else {
						Toast.makeText(SolverDetailsActivity.this, "The problem has been the best answer", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		ListView lv_answers = (ListView) findViewById(R.id.lv_answers);
		// Added as a non-selectable header, so it scrolls with the answers and is not treated as
		// an answer row.
		lv_answers.addHeaderView(head, null, false);
		adapter = new AnswerAdapter();
		lv_answers.setAdapter(adapter);
	}

	private boolean isLogin() {
		// With nobody logged in this opens the login screen and returns false; callers act only on
		// true.
		if (MyAppliction.getLoginUser() == null) {
			MyAppliction.goToLogin(this);
			return false;
		}
		return true;
	}

	/** 回答问题(replytype "0")或回复某个回答(replytype "1") */
	private void startReply(String toid, String replytype, String answerid) {
		Intent intent = new Intent(this, SolverDetailsReplieActivity.class);
		intent.putExtra("questid", questid);
		intent.putExtra("toid", toid);
		intent.putExtra("replytype", replytype);
		intent.putExtra("answerid", answerid);
		startActivity(intent);
	}

	private void showData() {
		((TextView) head.findViewById(R.id.tv_name)).setText(details.getUser().getUsername());
		Tools.setImageForView(this, details.getUser().getSmphoto(), (ImageView) head.findViewById(R.id.iv_head));
		((TextView) head.findViewById(R.id.tv_content)).setText(details.getContent());
		((TextView) head.findViewById(R.id.tv_time)).setText(details.getCreatetime());
		// 标签id即数组下标，其他id显示最后一项("Other")
		String[] tags = getResources().getStringArray(R.array.tags);
		// The default is the last tag; with three tags, tagid "1" shows tags[1], while "7" or a
		// missing tagid shows tags[2].
		String tag = tags[tags.length - 1];
		for (int i = 0; i < tags.length; i++) {
			if (String.valueOf(i).equals(details.getTagid())) {
				tag = tags[i];
			}
		}
		((TextView) head.findViewById(R.id.tv_tag)).setText(tag);
		((TextView) head.findViewById(R.id.tv_answernum)).setText(answerList.size() + " Answers");
		// Up to three thumbnails; views past the number of smpics are hidden, and a tap opens the
		// full picture from pics at the same index.
		int[] ids = { R.id.iv_image1, R.id.iv_image2, R.id.iv_image3 };
		for (int i = 0; i < ids.length; i++) {
			ImageView iv = (ImageView) head.findViewById(ids[i]);
			if (i < details.getSmpics().size()) {
				final int index = i;
				iv.setVisibility(View.VISIBLE);
				MyAppliction.mFinalBitmap.display(iv, URL.HTTP_HEAD + details.getSmpics().get(i));
				iv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(SolverDetailsActivity.this, ImageDetailActivity.class);
						intent.putExtra("url", URL.HTTP_HEAD + details.getPics().get(index));
						intent.putExtra("sm_url", URL.HTTP_HEAD + details.getSmpics().get(index));
						startActivity(intent);
					}
				});
			} else {
				iv.setVisibility(View.GONE);
			}
		}
		User user = MyAppliction.getLoginUser();
		// Nobody logged in means not the asker, so delete and accept stay hidden.
		isAsker = user != null && details.getUserid().equals(user.getUserid());
		tv_delete.setVisibility(isAsker ? View.VISIBLE : View.GONE);
		// Rows read isAsker and details, so they are redrawn only after both are set.
		adapter.notifyDataSetChanged();
	}

	/** 获取问题详情 */
	private void getHttpData() {
		// Fetches the whole question again; used at start, on resume while the refresh flag is
		// set, and after an upvote or accept.
		postAction(URL.REPLY_LIST, "", 10);
	}

	/**
	 * 详情、收藏、取消收藏、删除(replyid为空)，点赞、采纳(带replyid)：发送questid和已登录用户的openid、userid，
	 * handler收到successCode(obj为服务器的应答)、11或12
	 */
	private void postAction(final String url, final String replyid, final int successCode) {
		if (!loadMask.isShowing()) {
			loadMask.show();
		}
		new Thread(new Runnable() {
			public void run() {
				// The worker gets its own Looper; calling quit before loop makes loop return at
				// once, so the thread ends after sending its message.
				Looper.prepare();
				ArrayList<NameValuePair> tBasicNameValuePairs = new ArrayList<NameValuePair>();
				User user = MyAppliction.getLoginUser();
				// openid and userid are added only for a logged-in user, so the details also load
				// without a login.
				if (user != null) {
					tBasicNameValuePairs.add(new BasicNameValuePair("openid", user.getOpenid()));
					tBasicNameValuePairs.add(new BasicNameValuePair("userid", user.getUserid()));
				}
				tBasicNameValuePairs.add(new BasicNameValuePair("questid", questid));
				// An empty replyid marks a question-level action and is left out of the params.
				if (!"".equals(replyid)) {
					tBasicNameValuePairs.add(new BasicNameValuePair("replyid", replyid));
				}
				String result = HttpUtils.httpPost(url, tBasicNameValuePairs);
				if (result != null) {
					try {
						JSONObject obj = new JSONObject(result);
						// state and msg are the activity's fields, which the handler's toasts read
						// later.
						state = obj.getBoolean("state");
						msg = obj.getString("msg");
						handler.obtainMessage(state ? successCode : HttpUtils.HTTP_FAILURE, obj).sendToTarget();
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(HttpUtils.HTTP_ERROR);
					}
				} else {
					handler.sendEmptyMessage(HttpUtils.HTTP_ERROR);
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message message) {
			if (loadMask.isShowing()) {
				loadMask.dismiss();
			}
			switch (message.what) {
			case HttpUtils.HTTP_SUCCESS:
				SolverDetails bean = SolverDetails.parseData(((JSONObject) message.obj).optJSONObject("data"));
				// If parsing returns null, the old details and answers stay on screen.
				if (bean == null) {
					Toast.makeText(SolverDetailsActivity.this, "Network request error, please try again later.", Toast.LENGTH_SHORT).show();
					break;
				}
				details = bean;
				// Answers are replaced, not appended, so a reload shows the server's current list.
				answerList.clear();
				if (details.getAnswers() != null) {
					answerList.addAll(details.getAnswers());
				}
				showData();
				break;
			case HttpUtils.HTTP_FAILURE:
				Toast.makeText(SolverDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
				break;
			case HttpUtils.HTTP_ERROR:
				Toast.makeText(SolverDetailsActivity.this, "Network request error, please try again later.", Toast.LENGTH_SHORT).show();
				break;
			case ACTION_FAVORITE:
				isFavorite = !isFavorite;
				tv_favorite.setText(isFavorite ? "Unfavorite" : "Favorite");
				// Tells the lists to reload when they next resume.
				MyAppliction.hasRefreshSolver = true;
				Toast.makeText(SolverDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
				break;
			case ACTION_RELOAD:
				Toast.makeText(SolverDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
				// Upvote and accept change the counts and the best answer, so the whole question
				// is fetched again.
				getHttpData();
				break;
			case ACTION_DELETE:
				Toast.makeText(SolverDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(SolverBoardFragment.REFRESH_LIST);
				// The board refresh broadcast carries tagid "-1"; the refresh flag is set as well
				// before the screen closes.
				intent.putExtra("tagid", "-1");
				sendBroadcast(intent);
				MyAppliction.hasRefreshSolver = true;
				finish();
				break;
			}
		}
	};

	/** 回答列表 */
	private class AnswerAdapter extends BaseAdapter {
		public int getCount() {
			return answerList.size();
		}

		public Answer getItem(int position) {
			return answerList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup parent) {
			// Rows are recycled, so every text, visibility and listener is set again for each
			// position and none carries over from an earlier answer.
			if (view == null) {
				view = LayoutInflater.from(SolverDetailsActivity.this).inflate(R.layout.solver_details_answer_item, null);
			}
			final Answer answer = answerList.get(position);
			((TextView) view.findViewById(R.id.tv_name)).setText(answer.getUser().getUsername());
			((TextView) view.findViewById(R.id.tv_content)).setText(answer.getContent());
			((TextView) view.findViewById(R.id.tv_time)).setText(answer.getCreatetime());
			((TextView) view.findViewById(R.id.tv_upvotenum)).setText(answer.getUpvotenum());
			// The best marker shows only on the answer whose replyid matches the question's
			// bestreplyid.
			view.findViewById(R.id.tv_best).setVisibility(answer.getReplyid().equals(details.getBestreplyid()) ? View.VISIBLE : View.GONE);
			StringBuilder replies = new StringBuilder();
			if (answer.getAnswerReplieList() != null) {
				for (AnswerReplie replie : answer.getAnswerReplieList()) {
					// Replies are joined one per line as "name: content"; two replies give "u1:
					// hi\nu2: ok", and with none the view is hidden.
					replies.append(replies.length() > 0 ? "\n" : "").append(replie.getUser().getUsername()).append(": ").append(replie.getContent());
				}
			}
			TextView tv_replies = (TextView) view.findViewById(R.id.tv_replies);
			tv_replies.setText(replies);
			tv_replies.setVisibility(replies.length() > 0 ? View.VISIBLE : View.GONE);
			view.findViewById(R.id.tv_upvote).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (isLogin()) {
						postAction(URL.REPLY_UPVOTE, answer.getReplyid(), ACTION_RELOAD);
					}
				}
			});
			TextView tv_accept = (TextView) view.findViewById(R.id.tv_accept);
			// Accept shows only to the asker while status is "0"; isAsker already requires a
			// logged-in user, so the click goes straight to postAction.
			tv_accept.setVisibility(isAsker && "0".equals(details.getStatus()) ? View.VISIBLE : View.GONE);
			tv_accept.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					postAction(URL.ACCEPT_REPLY, answer.getReplyid(), ACTION_RELOAD);
				}
			});
			view.findViewById(R.id.tv_reply).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (isLogin()) {
						// A reply targets the answer's author with replytype "1" and carries that
						// answer's replyid.
						startReply(answer.getUserid(), "1", answer.getReplyid());
					}
				}
			});
			return view;
		}
	}
}
