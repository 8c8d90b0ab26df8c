/*
 * Shows the logged-in user's friends in a pull-to-refresh list, with a letter side bar for jumping
 * through it. A background thread posts the user's userid and openid to the friend-list endpoint,
 * parses the JSON reply into User objects and reports the outcome to the handler as a message
 * code. The handler, on the main thread, fills the list, rebuilds the stored Friend rows and
 * broadcasts REFRESH_RONG_FRIENDS. A fetch starts when the view is created, on pull-down, and
 * whenever a REFRESH_FRIENDLIST broadcast arrives; the receiver is registered in onCreateView and
 * unregistered in onDestroyView, so it lives only as long as the view.
 */
package com.calrezo.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.calrezo.R;
import com.calrezo.activity.main.NewMainViewActivity;
import com.calrezo.constant.URL;
import com.calrezo.activity.PeopleDetailsActivity;
import com.calrezo.adapter.FriendListAdapter;
import com.calrezo.appliction.MyAppliction;
import com.calrezo.model.Friend;
import com.calrezo.model.User;
import com.calrezo.utils.HttpUtils;
import com.calrezo.utils.widgets.SideBar;
import com.calrezo.utils.widgets.SwipeRefreshLayout;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendListFragment extends Fragment{
	
	private ListView lv_friend;
	
	private SwipeRefreshLayout swipe_layout;

	/**
	 * Shared by the adapter, the item-click handler and the Rong user-info provider; only the
	 * handler rewrites it, on the main thread.
	 */
	private ArrayList<User> friendList = new ArrayList<User>();
	private FriendListAdapter adapter;
	
	/**
	 * Written by the background thread from the reply; the handler reads msg to show the server's
	 * text on HTTP_FAILURE.
	 */
	protected String msg;
	protected boolean state;
	
	private SideBar sideBar;
	/**
	 * Action that other components broadcast to make this fragment fetch the list again.
	 */
	public static final String REFRESH_FRIENDLIST = "com.calrezo.activity.chat.friendlistfragment.refresh";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.friends_list_fragment, container,false);
		IntentFilter filter = new IntentFilter();
		filter.addAction(REFRESH_FRIENDLIST);
		getActivity().registerReceiver(myReceiver, filter);
		initView(v);
		getHttpData();
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(myReceiver);
	}
	
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(REFRESH_FRIENDLIST)){
				getHttpData();
			}
		}
	};
	
	private void initView(View v) {
		swipe_layout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_layout);
		swipe_layout.setColor(R.color.zhuse, R.color.zhuse1, R.color.zhuse2, R.color.baise);
		swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				getHttpData();
			}
		});
		
		swipe_layout.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
			
			@Override
			public void onLoad() {

			}
		});
		
		lv_friend = (ListView) v.findViewById(R.id.lv_friend);
		lv_friend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				Intent intent = new Intent(getActivity(), PeopleDetailsActivity.class);
			    // Each click installs a provider that finds a Rong user id by a linear scan of
			    // friendList and returns the name and an avatar URL made of URL.HTTP_HEAD plus the
			    // small photo path; an id not in the list yields null.
			    RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
					@Override
					public UserInfo getUserInfo(String userId) {
						for(int i=0;i<friendList.size();i++){
							if(friendList.get(i).getUserid().equals(userId)){
								return new UserInfo(friendList.get(i).getUserid(),
										friendList.get(i).getUsername(),Uri.parse(URL.HTTP_HEAD +friendList.get(i).getSmphoto()));
							}
						}
						return null;
					}
				},true);
		       // position indexes friendList directly because the adapter was built on that same
		       // list object.
		       intent.putExtra("friendid", friendList.get(position).getUserid());
		       startActivity(intent);
			}
		});
		
		sideBar = (SideBar) v.findViewById(R.id.sidrbar);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				// Only the first character of the touched letter is used; before the first
				// successful load there is no adapter, so -1 is used and the list does not scroll.
				int position = adapter == null ? -1 : adapter.getPositionForSection(s.charAt(0));
				if(position != -1){
					lv_friend.setSelection(position);	
				}
			}
		});
	}
	
	private void getHttpData() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// With no logged-in user no request is made and no message is sent, so nothing
				// clears the refresh indicator on this path.
				if(MyAppliction.getLoginUser()!=null){
					Looper.prepare();
					ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("userid", MyAppliction.getLoginUser().getUserid()));
					params.add(new BasicNameValuePair("openid", MyAppliction.getLoginUser().getOpenid()));
					// A null response is reported as HTTP_ERROR.
					String response = HttpUtils.httpPost(URL.GET_FRIEND_LIST, params);
					if(response != null){
						try {
							JSONObject obj = new JSONObject(response);
							// For example, {"state":false,"msg":"..."} leads to HTTP_FAILURE with
							// that msg shown, state true with an empty data array leads to
							// HTTP_DATA_EMPTY, and a missing key throws JSONException, which
							// becomes HTTP_ERROR.
							state = obj.getBoolean("state");
							msg = obj.getString("msg");
							if(state){
								JSONArray data = obj.getJSONArray("data");
								ArrayList<User> list = new ArrayList<User>();
								for(int i=0;i<data.length();i++){
									list.add(User.parserJSON(data.getJSONObject(i)));
								}
								
								if(list != null){
									if(list.size()>0){
										handler.obtainMessage(HttpUtils.HTTP_SUCCESS, list).sendToTarget();
									}else {
										handler.sendEmptyMessage(HttpUtils.HTTP_DATA_EMPTY);
									}
								}else{
									handler.sendEmptyMessage(HttpUtils.HTTP_ERROR);
								}
							}else{
								handler.sendEmptyMessage(HttpUtils.HTTP_FAILURE);
							}			 
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(HttpUtils.HTTP_ERROR);
						}	
					}else{
						handler.sendEmptyMessage(HttpUtils.HTTP_ERROR);
					}
				Looper.myLooper().quit();
				Looper.loop();
				}
				
			}
		}).start();
	}

	/**
	 * Created with the fragment on the main thread, so handleMessage runs where views may be
	 * touched; the indicators are cleared first for every outcome.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			swipe_layout.setRefreshing(false);
			swipe_layout.setLoading(false);
			if(getActivity() == null){ // answered after the screen was closed
				return;
			}
			switch (msg.what) {
			case HttpUtils.HTTP_SUCCESS:
				friendList.clear();
				friendList.addAll((ArrayList<User>) msg.obj);
				// A new adapter is made on each success, which also resets the side bar's section
				// lookup to the new data.
				adapter = new FriendListAdapter(getActivity(), friendList);
				lv_friend.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				
				// The local Friend table is emptied and rebuilt from the new list, so friends
				// removed on the server disappear from it too; the broadcast that follows lets the
				// main activity reload Rong friends.
				MyAppliction.mFinalDb.deleteAll(Friend.class);
				for(int i=0;i<friendList.size();i++){
					Friend friend = new Friend();
					friend.setName(friendList.get(i).getUsername());
					friend.setRongId(friendList.get(i).getUserid());
					friend.setPortraitUri(URL.HTTP_HEAD +friendList.get(i).getSmphoto());
					MyAppliction.mFinalDb.save(friend);
				}
				
				getActivity().sendBroadcast(new Intent(NewMainViewActivity.REFRESH_RONG_FRIENDS));
				break;
			case HttpUtils.HTTP_FAILURE:
				Toast.makeText(getActivity(), FriendListFragment.this.msg, Toast.LENGTH_SHORT).show();
				break;
			case HttpUtils.HTTP_DATA_EMPTY:
				// Clearing the list drops stale friends; the null check covers an empty reply that
				// arrives before any successful load.
				friendList.clear();
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				Toast.makeText(getActivity(), getString(R.string.http_data_empty), Toast.LENGTH_SHORT).show();
				break;
			case HttpUtils.HTTP_ERROR:
				Toast.makeText(getActivity(), "Network request error, please try again later.", Toast.LENGTH_SHORT).show();
				break;
			case HttpUtils.HTTP_NO_MOEW_DATA:
				Toast.makeText(getActivity(), getString(R.string.http_no_more_data), Toast.LENGTH_SHORT).show();
				break;
			}		
		};
	};
}
