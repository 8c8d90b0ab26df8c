package com.calrezo.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag of a question.
 */
public class Tag {
	private String tagname;

	public static Tag parseData(JSONObject obj) throws JSONException {
		Tag tag = new Tag();
		tag.tagname = obj.getString("tagname");
		return tag;
	}

	public String getTagname() {
		return tagname;
	}
}
