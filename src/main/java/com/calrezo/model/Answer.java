/*
 * Holds one answer to a question and turns a server JSON array into a list of answers. For each
 * item, parseData copies the scalar fields, passes the raw creation time and the answer to
 * Tools.parseDate, builds the answerer with User.parserJSON and builds the nested replies with
 * AnswerReplie.parseData. It is all or nothing: a missing key or a bad date makes the whole call
 * return null instead of a partial list.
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
 *回复的Model
 */
@SuppressWarnings("serial")
public class Answer extends MyObj implements Serializable {
	/**
	 * Every string starts empty, so an Answer made with new rather than by parseData returns ""
	 * from its getters, not null. Here toUser is a plain string, unlike the User object that
	 * AnswerReplie uses.
	 */
	private String replyid = "", questid = "", userid = "", toid = "", toUser = "", answerid = "",
			status = "", replytype = "", content = "", upvotenum = "", createtime = "", hasupvote = "";      // 是否赞过
	private User user = new User();
	/**
	 * Starts as an empty list, but parseData replaces it with the result of
	 * AnswerReplie.parseData, and that result is null when any nested reply fails to parse.
	 */
	private ArrayList<AnswerReplie> answerReplieList = new ArrayList<AnswerReplie>();

	/**
	 * 解析回答列表
	 * 
	 * @param data
	 *            回答列表信息， JSON数据
	 * @return
	 */
	public static ArrayList<Answer> parseData(JSONArray data) {
		// A null data array throws a NullPointerException in the loop condition, which is not
		// caught. An empty array gives an empty list.
		try {
			ArrayList<Answer> answerList = new ArrayList<Answer>();
			for (int i = 0; i < data.length(); i++) {
				JSONObject item = data.getJSONObject(i);
				Answer answer = new Answer();
				// getString throws JSONException when a key is absent, so every key read below
				// must be present in each item.
				answer.replyid = item.getString("replyid");
				answer.questid = item.getString("questid");
				answer.userid = item.getString("userid");
				answer.toid = item.getString("toid");
				answer.toUser = item.getString("toUser");
				answer.answerid = item.getString("answerid");
				answer.status = item.getString("status");
				answer.replytype = item.getString("replytype");
				answer.content = item.getString("content");
				answer.upvotenum = item.getString("upvotenum");
				answer.hasupvote = item.getString("hasupvote");
				// 回答的时间
				String createtime = item.getString("createtime");
				// createtime is not assigned from the raw string here. It goes to Tools.parseDate
				// with this answer, and a ParseException from that call throws away every answer
				// parsed so far.
				Tools.parseDate(createtime, answer);
				// 回答者的信息
				JSONObject otherObj = item.getJSONObject("user");
				User otherUser = User.parserJSON(otherObj);
				answer.user = otherUser;
				// 回复的列表数据
				JSONArray replieArray = item.getJSONArray("replies");
				ArrayList<AnswerReplie> answerReplieList = AnswerReplie.parseData(replieArray);
				answer.answerReplieList = answerReplieList;
				answerList.add(answer);
			}
			return answerList;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Reached only after a caught exception, so callers must check for null before using the
		// list.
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

	public String getToUser() {
		return toUser;
	}

	public void setToUser(String toUser) {
		this.toUser = toUser;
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

	/**
	 * Returns the stored list itself, so changes the caller makes to it show up in this answer.
	 */
	public ArrayList<AnswerReplie> getAnswerReplieList() {
		return answerReplieList;
	}

	public String getHasupvote() {
		return hasupvote;
	}

	public void setHasupvote(String hasupvote) {
		this.hasupvote = hasupvote;
	}

	public void setAnswerReplieList(ArrayList<AnswerReplie> answerReplieList) {
		this.answerReplieList = answerReplieList;
	}

	@Override
	public String toString() {
		return "Answer [replyid=" + replyid + ", questid=" + questid + ", userid=" + userid + ", toid=" + toid
				+ ", toUser=" + toUser + ", answerid=" + answerid + ", status=" + status + ", replytype=" + replytype
				+ ", content=" + content + ", upvotenum=" + upvotenum + ", createtime=" + createtime + ", hasupvote="
				+ hasupvote + ", user=" + user + ", answerReplieList=" + answerReplieList + "]";
	}
	
}
