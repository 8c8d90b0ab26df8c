/*
 * Turns a JSON array of people into Stranger objects with five string fields each, read back
 * through getters.
 */
package com.calrezo.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A person near me who is not a friend yet (the Find people list).
 */
public class Stranger {
	private String userid;
	private String username;
	private String smphoto;
	private String gender;
	private String distance;

	/**
	 * An element lacking any of the five keys makes getString throw. The JSONException then leaves
	 * this method with no list at all; an empty array gives an empty list.
	 */
	public static ArrayList<Stranger> parseData(JSONArray data) throws JSONException {
		ArrayList<Stranger> list = new ArrayList<Stranger>();
		for (int i = 0; i < data.length(); i++) {
			JSONObject item = data.getJSONObject(i);
			Stranger stranger = new Stranger();
			stranger.userid = item.getString("userid");
			stranger.username = item.getString("username");
			stranger.smphoto = item.getString("smphoto");
			stranger.gender = item.getString("gender");
			stranger.distance = item.getString("distance");
			list.add(stranger);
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

	public String getGender() {
		return gender;
	}

	public String getDistance() {
		return distance;
	}
}
