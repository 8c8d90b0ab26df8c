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
	private String replyid, questid, quest, userid, toid, answerid, status, replytype, content, upvotenum, createtime;
	private User user, toUser;

	/**
	 * 解析回复回答列表
	 * 
	 * @param data
	 *            回复回答列表信息，JSON数据
	 * @return
	 */
	public static ArrayList<AnswerReplie> parseData(JSONArray data) {
		ArrayList<AnswerReplie> answerList = new ArrayList<AnswerReplie>();
		try {
			for (int i = 0; i < data.length(); i++) {
				JSONObject item = data.getJSONObject(i);
				AnswerReplie answer = new AnswerReplie();
				answer.replyid = item.getString("replyid");
				answer.questid = item.getString("questid");
				answer.quest = item.getString("quest");
				answer.userid = item.getString("userid");
				answer.toid = item.getString("toid");
				answer.answerid = item.getString("answerid");
				answer.status = item.getString("status");
				answer.replytype = item.getString("replytype");
				answer.content = item.getString("content");
				answer.upvotenum = item.getString("upvotenum");
				String createtime = item.getString("createtime");
				Tools.parseDate(createtime, answer);
				JSONObject otherObj = item.getJSONObject("user");
				User otherUser = User.parserJSON(otherObj);
				answer.user = otherUser;
				JSONObject otherObj2 = item.getJSONObject("toUser");
				User otherUser2 = User.parserJSON(otherObj2);
				answer.toUser = otherUser2;
				answerList.add(answer);
			}
			return answerList;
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
