package com.calrezo.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag of a question.
 */
public class Tag {
	private String tagid;
	private String tagname;

	public static Tag parseData(JSONObject obj) throws JSONException {
		Tag tag = new Tag();
		tag.tagid = obj.getString("tagid");
		tag.tagname = obj.getString("tagname");
		return tag;
	}

	public String getTagid() {
		return tagid;
	}

	public String getTagname() {
		return tagname;
	}
}
