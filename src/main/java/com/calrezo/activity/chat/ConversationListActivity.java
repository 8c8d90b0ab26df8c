/*
 * Shows the conversation list layout and makes its translator row open TranslatorActivity.
 */
package com.calrezo.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.calrezo.R;

/**
 * 会话列表页
 */
public class ConversationListActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation_list);
		initView();
	}

	private void initView() {
		// The list itself comes from the conversation_list layout; this screen only wires up the
		// translator shortcut.
		findViewById(R.id.ll_translator).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ConversationListActivity.this, TranslatorActivity.class));
			}
		});
	}
}
