/*
 * Offers a fixed list of languages and returns the one tapped to whichever activity started it for
 * a result. The fifteen TextViews share one click handler, which maps the view id to a display
 * name and a language code. It puts both into the result intent under the keys language and code,
 * sets result code 1 and closes. TranslatorActivity opens this screen with request code 1 or 2 and
 * accepts only result code 1.
 */
package com.calrezo.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calrezo.R;
import com.calrezo.activity.BaseActivity;

public class SelectLanguageActivty extends BaseActivity implements View.OnClickListener {

	/**
	 * One view per language; each id must have a matching case in onClick, or tapping that view
	 * does nothing.
	 */
	private TextView tv_zh, tv_yue, tv_en, tv_fra, tv_de, tv_jp, tv_kor,
			tv_spa, tv_th, tv_ru, tv_ara, tv_nl, tv_it, tv_el, tv_pt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_language);
		initView();
	}

	private void initView() {
		// Leaving here never calls setResult, so the caller receives RESULT_CANCELED and keeps its
		// current language.
		findViewById(R.id.ll_goback).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_zh = (TextView) findViewById(R.id.tv_zh);
		tv_yue = (TextView) findViewById(R.id.tv_yue);
		tv_en = (TextView) findViewById(R.id.tv_en);
		tv_fra = (TextView) findViewById(R.id.tv_fra);
		tv_de = (TextView) findViewById(R.id.tv_de);
		tv_jp = (TextView) findViewById(R.id.tv_jp);
		tv_kor = (TextView) findViewById(R.id.tv_kor);
		tv_spa = (TextView) findViewById(R.id.tv_spa);
		tv_th = (TextView) findViewById(R.id.tv_th);
		tv_ru = (TextView) findViewById(R.id.tv_ru);
		tv_ara = (TextView) findViewById(R.id.tv_ara);
		tv_nl = (TextView) findViewById(R.id.tv_nl);
		tv_it = (TextView) findViewById(R.id.tv_it);
		tv_el = (TextView) findViewById(R.id.tv_el);
		tv_pt = (TextView) findViewById(R.id.tv_pt);

		// The activity is the single listener for every language view, so routing happens by view
		// id in one switch.
		tv_zh.setOnClickListener(this);
		tv_yue.setOnClickListener(this);
		tv_en.setOnClickListener(this);
		tv_fra.setOnClickListener(this);
		tv_de.setOnClickListener(this);
		tv_jp.setOnClickListener(this);
		tv_kor.setOnClickListener(this);
		tv_spa.setOnClickListener(this);
		tv_th.setOnClickListener(this);
		tv_ru.setOnClickListener(this);
		tv_ara.setOnClickListener(this);
		tv_nl.setOnClickListener(this);
		tv_it.setOnClickListener(this);
		tv_el.setOnClickListener(this);
		tv_pt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A fresh intent per click carries exactly two extras: language, the label the caller
		// displays, and code, the value the caller sends in its translation request.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tv_zh:
			// Example: tapping tv_zh returns language "Mandarin" and code "zh"; TranslatorActivity
			// then shows "Mandarin" and stores "zh" as its from or to code, depending on which
			// request code opened this screen.
			intent.putExtra("language", "Mandarin");
			intent.putExtra("code", "zh");
			// Result code 1 is used instead of RESULT_OK; the caller compares resultCode to 1, so
			// changing this value here means changing it there too.
			setResult(1, intent);
			finish();
			break;
		case R.id.tv_yue:
			intent.putExtra("language", "Cantoniese");
			intent.putExtra("code", "yue");
			setResult(1, intent);
			finish();
			break;
		case R.id.tv_en:
			intent.putExtra("language", "English");
			intent.putExtra("code", "en");
			setResult(1, intent);
			finish();
			break;
		case R.id.tv_fra:
			intent.putExtra("language", "French");
			intent.putExtra("code", "fra");
			setResult(1, intent);
			finish();
			break;
		case R.id.tv_de:
			intent.putExtra("language", "German");
			intent.putExtra("code", "de");
			setResult(1, intent);
			finish();
			break;
		case R.id.tv_jp:
			intent.putExtra("language", "Janpanese");
			intent.putExtra("code", "jp");
			setResult(1, intent);
			finish();
			break;
		case R.id.tv_kor:
			intent.putExtra("language", "Korean");
			intent.putExtra("code", "kor");
			setResult(1, intent);
			finish();
			break;
		case R.id.tv_spa:
			intent.putExtra("language", "Spanish");
			intent.putExtra("code", "spa");
			setResult(1, intent);
			finish();
			break;
		case R.id.tv_th:
			intent.putExtra("language", "Thai");
			intent.putExtra("code", "th");
			setResult(1, intent);
			finish();
			break;
		case R.id.tv_ru:
			intent.putExtra("language", "Russian");
			intent.putExtra("code", "ru");
			setResult(1, intent);
			finish();
			break;
		case R.id.tv_ara:
			intent.putExtra("language", "Arabic");
			intent.putExtra("code", "ara");
			setResult(1, intent);
			finish();
			break;
		case R.id.tv_nl:
			intent.putExtra("language", "Dutch");
			intent.putExtra("code", "nl");
			setResult(1, intent);
			finish();
			break;
		case R.id.tv_it:
			intent.putExtra("language", "Italian");
			intent.putExtra("code", "it");
			setResult(1, intent);
			finish();
			break;
		case R.id.tv_el:
			intent.putExtra("language", "Greek");
			intent.putExtra("code", "el");
			setResult(1, intent);
			finish();
			break;
		case R.id.tv_pt:
			intent.putExtra("language", "Portuguese");
			intent.putExtra("code", "pt");
			setResult(1, intent);
			finish();
			break;
		}
	}
}
