/*
 * Turns a JSON array of friend requests into FriendNotice objects, copying seven string fields
 * from each element. The objects are read-only afterwards through their getters.
 */
package com.calrezo.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A friend request (applytype "accept": someone asked me, "add": I asked, "added": done).
 */
public class FriendNotice {
	private String userid;
	private String username;
	private String smphoto;
	private String location;
	private String relativeDist;
	private String message;
	private String applytype;

	/**
	 * A missing key or a non-object element throws JSONException out of this method, so the caller
	 * gets no partial list. Order follows the array, and an empty array gives an empty list.
	 */
	public static ArrayList<FriendNotice> parseData(JSONArray data) throws JSONException {
		ArrayList<FriendNotice> list = new ArrayList<FriendNotice>();
		for (int i = 0; i < data.length(); i++) {
			JSONObject item = data.getJSONObject(i);
			FriendNotice notice = new FriendNotice();
			notice.userid = item.getString("userid");
			notice.username = item.getString("username");
			notice.smphoto = item.getString("smphoto");
			notice.location = item.getString("location");
			notice.relativeDist = item.getString("relativeDist");
			notice.message = item.getString("message");
			notice.applytype = item.getString("applytype");
			list.add(notice);
		}
		return list;
	}

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public String getSmphoto() {
		return smphoto;
	}

	public String getLocation() {
		return location;
	}

	public String getRelativeDist() {
		return relativeDist;
	}

	public String getMessage() {
		return message;
	}

	public String getApplytype() {
		return applytype;
	}
}
