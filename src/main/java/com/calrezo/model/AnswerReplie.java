/*
 * Holds one reply made under an answer and parses a JSON array of such replies. For each item,
 * parseData copies the string fields, passes the creation time and the reply to Tools.parseDate,
 * and builds both the author and the addressee with User.parserJSON. Answer.parseData stores the
 * result as an answer's reply list. A failure here therefore leaves that answer with a null list,
 * while the answer itself still parses.
 */
package com.calrezo.model;

import com.calrezo.utils.Tools;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对回答的回复的Model
 */
@SuppressWarnings("serial")
public class AnswerReplie extends MyObj implements Serializable {
	/**
	 * Unlike in Answer, these fields start as null, so a reply not filled by parseData returns
	 * null from its getters.
	 */
	private String replyid, questid, quest, userid, toid, answerid, status, replytype, content, upvotenum, createtime;
	/**
	 * toUser is a full User object here, whereas Answer keeps the addressee as a plain string.
	 */
	private User user, toUser;

	/**
	 * 解析回复回答列表
	 * 
	 * @param data
	 *            回复回答列表信息，JSON数据
	 * @return
	 */
	public static ArrayList<AnswerReplie> parseData(JSONArray data) {
		// The list is created before the try, yet on any exception the method still returns null
		// rather than the items added so far.
		ArrayList<AnswerReplie> replieList = new ArrayList<AnswerReplie>();
		try {
			for (int i = 0; i < data.length(); i++) {
				JSONObject item = data.getJSONObject(i);
				AnswerReplie replie = new AnswerReplie();
				replie.replyid = item.getString("replyid");
				replie.questid = item.getString("questid");
				// quest is required here but has no counterpart in Answer, and a missing key fails
				// the whole array.
				replie.quest = item.getString("quest");
				replie.userid = item.getString("userid");
				replie.toid = item.getString("toid");
				replie.answerid = item.getString("answerid");
				replie.status = item.getString("status");
				replie.replytype = item.getString("replytype");
				replie.content = item.getString("content");
				replie.upvotenum = item.getString("upvotenum");
				String createtime = item.getString("createtime");
				// Gets the reply itself along with the raw time; createtime is not assigned from
				// the string in this method.
				Tools.parseDate(createtime, replie);
				JSONObject otherObj = item.getJSONObject("user");
				User otherUser = User.parserJSON(otherObj);
				replie.user = otherUser;
				// getJSONObject throws when toUser is absent or not an object, so a reply without
				// an addressee object fails the whole array.
				JSONObject toUserObj = item.getJSONObject("toUser");
				User toUser = User.parserJSON(toUserObj);
				replie.toUser = toUser;
				replieList.add(replie);
			}
			return replieList;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getReplyid() {
		return replyid;
	}

	public void setReplyid(String replyid) {
		this.replyid = replyid;
	}

	public String getQuestid() {
		return questid;
	}

	public void setQuestid(String questid) {
		this.questid = questid;
	}

	public String getQuest() {
		return quest;
	}

	public void setQuest(String quest) {
		this.quest = quest;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getToid() {
		return toid;
	}

	public void setToid(String toid) {
		this.toid = toid;
	}

	public String getAnswerid() {
		return answerid;
	}

	public void setAnswerid(String answerid) {
		this.answerid = answerid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getReplytype() {
		return replytype;
	}

	public void setReplytype(String replytype) {
		this.replytype = replytype;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUpvotenum() {
		return upvotenum;
	}

	public void setUpvotenum(String upvotenum) {
		this.upvotenum = upvotenum;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public User getToUser() {
		return toUser;
	}

	public void setToUser(User toUser) {
		this.toUser = toUser;
	}

	@Override
	public String toString() {
		return "AnswerReplie [replyid=" + replyid + ", questid=" + questid + ", quest=" + quest + ", userid=" + userid
				+ ", toid=" + toid + ", answerid=" + answerid + ", status=" + status + ", replytype=" + replytype
				+ ", content=" + content + ", upvotenum=" + upvotenum + ", createtime=" + createtime + ", user=" + user
				+ ", toUser=" + toUser + "]";
	}
	
}
