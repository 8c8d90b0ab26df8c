package com.calrezo.model;

import org.json.JSONObject;

/**
 * The tag of a question. The app shows a question's tag by its tagid, so nothing of it is kept.
 */
public class Tag {

	/**
	 * obj is never read, so every Tag is alike.
	 */
	public static Tag parseData(JSONObject obj) {
		return new Tag();
	}
}
