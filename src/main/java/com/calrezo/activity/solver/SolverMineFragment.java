/*
 * Shows the user's record menu with four entries (answers, questions, favourites and messages),
 * each opening its own activity from onClick. The unread-count TextView is kept in a public static
 * field, reassigned each time the view is created.
 */
package com.calrezo.activity.solver;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrezo.R;
import com.calrezo.activity.MyAnswersActivity;
import com.calrezo.activity.MyFavoritesActivity;
import com.calrezo.activity.MyQuestionActivity;
import com.calrezo.appliction.MyAppliction;

/**
 * 求解记录
 */
public class SolverMineFragment extends Fragment implements View.OnClickListener{
	private LinearLayout ll_myanswers;
	private LinearLayout ll_myquestion;
	private LinearLayout ll_myfavorites;
	private LinearLayout ll_mymessage ;
	/**
	 * Static, so it holds the view from the latest onCreateView and is replaced each time initView
	 * runs.
	 */
	public static TextView tv_un_read_num;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.solver_mine_fragment, container,
				false);
		initView(v);
		return v;
	}

	/**
	 * Each entry uses this fragment as its listener; onClick tells them apart by view id.
	 */
	private void initView(View v) {
		ll_myanswers = (LinearLayout) v.findViewById(R.id.ll_myanswers);
		ll_myanswers.setOnClickListener(this);
		ll_myquestion = (LinearLayout) v.findViewById(R.id.ll_myquestion);
		ll_myquestion.setOnClickListener(this);
		ll_myfavorites = (LinearLayout) v.findViewById(R.id.ll_myfavorites);
		ll_myfavorites.setOnClickListener(this);
		ll_mymessage = (LinearLayout) v.findViewById(R.id.ll_mymessage);
		ll_mymessage.setOnClickListener(this);
		tv_un_read_num = (TextView) v.findViewById(R.id.tv_un_read_num);
		
	}

	/**
	 * Every entry requires a logged-in user. When MyAppliction.getLoginUser() returns null, the user
	 * is sent to login and the target screen is not opened.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_mymessage:
			if(MyAppliction.getLoginUser() == null){
				MyAppliction.goToLogin(getActivity());
				break;
			}
			// MyMessageActivity is not imported, so it resolves to a class in this package.
			startActivity(new Intent(getActivity(), MyMessageActivity.class));
			break;
			
		case R.id.ll_myquestion:
			if(MyAppliction.getLoginUser() == null){
				MyAppliction.goToLogin(getActivity());
				break;
			}
			startActivity(new Intent(getActivity(), MyQuestionActivity.class));
			break;

		case R.id.ll_myanswers:
			if(MyAppliction.getLoginUser() == null){
				MyAppliction.goToLogin(getActivity());
				break;
			}
			startActivity(new Intent(getActivity(), MyAnswersActivity.class));
			break;

		case R.id.ll_myfavorites:
			if(MyAppliction.getLoginUser() == null){
				MyAppliction.goToLogin(getActivity());
				break;
			}
			startActivity(new Intent(getActivity(), MyFavoritesActivity.class));
			break;

		// Clicks from views other than the four entries are ignored.
		default:
			break;
		}
	}
}
