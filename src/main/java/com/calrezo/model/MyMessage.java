/*
 * Builds MyMessage objects from a JSON array. Each message gets its sender parsed as a User and
 * its creation time reformatted by Tools.parseDate, which calls back into setCreatetime. Errors
 * are caught here rather than thrown, so callers must handle a null result.
 */
package com.calrezo.model;

import com.calrezo.utils.Tools;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message of "My messages" (type "0" answered, "1" replied, "2" system, "3" accepted,
 * "4" liked, "5" question notice).
 */
public class MyMessage extends MyObj {
	private String msgid;
	private String type;
	private String questid;
	private User senderEntry;
	private String content;
	private String qustrionContent;
	private String msg;
	private String createtime;

	/**
	 * Any JSON or date error discards the whole list and returns null.
	 */
	public static ArrayList<MyMessage> parseData(JSONArray data) {
		ArrayList<MyMessage> list = new ArrayList<MyMessage>();
		try {
			for (int i = 0; i < data.length(); i++) {
				JSONObject item = data.getJSONObject(i);
				MyMessage message = new MyMessage();
				message.msgid = item.getString("msgid");
				message.type = item.getString("type");
				message.questid = item.getString("questid");
				// system messages may come without a sender
				JSONObject sender = item.optJSONObject("senderEntry");
				// With no sender object a blank User is used, so getSenderEntry on a parsed
				// message is never null.
				message.senderEntry = sender == null ? new User() : User.parserJSON(sender);
				message.content = item.getString("content");
				message.qustrionContent = item.getString("qustrionContent");
				message.msg = item.getString("msg");
				// Tools.parseDate drops the seconds and stores the result through the overridden
				// setCreatetime below. A time not in its format throws ParseException, which ends
				// the whole parse.
				Tools.parseDate(item.getString("createtime"), message);
				list.add(message);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getMsgid() {
		return msgid;
	}

	public String getType() {
		return type;
	}

	public String getQuestid() {
		return questid;
	}

	public User getSenderEntry() {
		return senderEntry;
	}

	public String getContent() {
		return content;
	}

	public String getQustrionContent() {
		return qustrionContent;
	}

	public String getMsg() {
		return msg;
	}

	public String getCreatetime() {
		return createtime;
	}

	@Override
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
