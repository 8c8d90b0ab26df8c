package com.calrezo.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calrezo.R;
import com.calrezo.activity.BaseActivity;
import com.calrezo.activity.chat.AddFriendsActivity;
import com.calrezo.activity.chat.ConversationListActivity;
import com.calrezo.activity.chat.NoticeActivity;

/**
 * 聊天 (tab two): the friend list (FriendListFragment, declared in the layout) with chats, friend
 * requests and add friends
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		findViewById(R.id.tv_chats).setOnClickListener(this);
		findViewById(R.id.tv_requests).setOnClickListener(this);
		findViewById(R.id.tv_add).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each of the three views opens a screen of its own; the friend list itself comes from the
		// layout, not from this class.
		switch (v.getId()) {
		case R.id.tv_chats:
			startActivity(new Intent(this, ConversationListActivity.class));
			break;
		case R.id.tv_requests:
			startActivity(new Intent(this, NoticeActivity.class));
			break;
		case R.id.tv_add:
			startActivity(new Intent(this, AddFriendsActivity.class));
			break;
		default:
			break;
		}
	}
}
