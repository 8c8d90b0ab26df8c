/*
 * Parses one JSON object describing a single question with its full answer list into a
 * SolverDetails bean. Unlike Question, the tag is kept as a plain string and the answers become
 * Answer objects through Answer.parseData instead of strings. A missing or empty user rejects the
 * whole record. Every String field starts as an empty string, so a field that parseData does not
 * fill reads as "" rather than null.
 */
package com.calrezo.model;

import com.calrezo.utils.Tools;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolverDetails extends MyObj implements Serializable {
	private String questid = "";
	private String userid = "";
	private String tagid = "";
	private String tag = "";
	private String content = "";
	private String answernum = "";
	private String favornum = "";
	private String status = "";
	private String sharenum = "";
	private String createtime = "";
	private String bestreplyid = "";
	/**
	 * parseData never sets bestReply, so after parsing it keeps its initial empty string.
	 */
	private String bestReply = "";
	/**
	 * user, pics, smpics and answers have no initial value and stay null until parseData or the
	 * setters fill them.
	 */
	private User user;
	private ArrayList<String> pics;
	private ArrayList<String> smpics;
	private ArrayList<Answer> answers;

	public static SolverDetails parseData(JSONObject obj) {
		try {
			SolverDetails bean = new SolverDetails();
			String user = obj.getString("user");
			// Here a null or empty user is fatal: the method returns null at once, where
			// Question.parseData would build a blank User instead.
			if (obj.isNull("user") || "".equals(user)) {
				return null;
			}
			bean.setUser(User.parserJSON(obj.getJSONObject("user")));
			// Scalar fields are assigned directly; any absent key throws JSONException and ends in
			// the null return at the bottom.
			bean.questid = obj.getString("questid");
			bean.userid = obj.getString("userid");
			bean.tagid = obj.getString("tagid");
			// Unlike Question, tag is stored as the string value under "tag" rather than being
			// parsed into a Tag object.
			bean.tag = obj.getString("tag");
			bean.content = obj.getString("content");
			bean.answernum = obj.getString("answernum");
			bean.favornum = obj.getString("favornum");
			bean.status = obj.getString("status");
			bean.sharenum = obj.getString("sharenum");
			bean.bestreplyid = obj.getString("bestreplyid");
			String createtime = obj.getString("createtime");
			// createtime is not assigned directly: the raw string and the bean go to
			// Tools.parseDate, whose ParseException is caught below.
			Tools.parseDate(createtime, bean);
			// pics and smpics must be present as arrays; an empty array gives an empty list, not
			// null.
			JSONArray picArray = obj.getJSONArray("pics");
			ArrayList<String> picList = new ArrayList<String>();
			for (int j = 0; j < picArray.length(); j++) {
				picList.add(picArray.getString(j));
			}
			bean.setPics(picList);
			JSONArray smpicsArray = obj.getJSONArray("smpics");
			ArrayList<String> smpicsList = new ArrayList<String>();
			for (int j = 0; j < smpicsArray.length(); j++) {
				smpicsList.add(smpicsArray.getString(j));
			}
			bean.setSmpics(smpicsList);
			// "answers" must be present as an array; its elements are parsed into Answer objects.
			JSONArray answerArray = obj.getJSONArray("answers");
			ArrayList<Answer> answers = Answer.parseData(answerArray);
			bean.setAnswers(answers);

			return bean;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Null is returned both for a parse failure and for a missing user, so callers cannot tell
		// the two cases apart.
		return null;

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

	public String getTagid() {
		return tagid;
	}

	public void setTagid(String tagid) {
		this.tagid = tagid;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAnswernum() {
		return answernum;
	}

	public void setAnswernum(String answernum) {
		this.answernum = answernum;
	}

	public String getFavornum() {
		return favornum;
	}

	public void setFavornum(String favornum) {
		this.favornum = favornum;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSharenum() {
		return sharenum;
	}

	public void setSharenum(String sharenum) {
		this.sharenum = sharenum;
	}

	public String getCreatetime() {
		return createtime;
	}

	@Override
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getBestreplyid() {
		return bestreplyid;
	}

	public void setBestreplyid(String bestreplyid) {
		this.bestreplyid = bestreplyid;
	}

	public String getBestReply() {
		return bestReply;
	}

	public void setBestReply(String bestReply) {
		this.bestReply = bestReply;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public ArrayList<String> getPics() {
		return pics;
	}

	public void setPics(ArrayList<String> pics) {
		this.pics = pics;
	}

	public ArrayList<Answer> getAnswers() {
		return answers;
	}

	public void setAnswers(ArrayList<Answer> answers) {
		this.answers = answers;
	}

	public ArrayList<String> getSmpics() {
		return smpics;
	}

	public void setSmpics(ArrayList<String> smpics) {
		this.smpics = smpics;
	}

	@Override
	public String toString() {
		return "SolverDetails [questid=" + questid + ", userid=" + userid
				+ ", tagid=" + tagid + ", tag=" + tag + ", content=" + content
				+ ", answernum=" + answernum + ", favornum=" + favornum
				+ ", status=" + status + ", sharenum=" + sharenum
				+ ", createtime=" + createtime + ", bestreplyid=" + bestreplyid
				+ ", bestReply=" + bestReply + ", user=" + user + ", pics="
				+ pics + ", smpics=" + smpics + ", answers=" + answers + "]";
	}

}
