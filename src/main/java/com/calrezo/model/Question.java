/*
 * Turns a JSON array of question records into a list of Question beans, which then hold each
 * record's values for reading through getters. parseData walks the array once and copies the
 * scalar fields as strings. It builds the nested User and Tag through their own parsers, or uses
 * empty defaults when they are missing. It collects the pics, smpics and answers string arrays,
 * and keeps only the content text of a nested best reply. The creation time goes with the bean to
 * Tools.parseDate instead of being stored directly, and any JSON or date parse failure aborts the
 * whole batch.
 */
package com.calrezo.model;

import com.calrezo.utils.Tools;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Question extends MyObj {
	private String questid;
	private String userid;
	private String tagid;
	private String content;
	/**
	 * Counts such as answernum, favornum and sharenum stay as the raw strings from the JSON, so
	 * callers must parse them before doing arithmetic.
	 */
	private String answernum;
	private String favornum;
	private String status;
	private String sharenum;
	private String createtime;
	private String bestreplyid;
	/**
	 * parseData fills this field from the best reply's content. The lowercase bestreply field
	 * below is a separate field that parseData never sets, so it stays null unless setBestreply is
	 * called.
	 */
	private String bestReply;
	private User user;
	private ArrayList<String> pics;
	private ArrayList<String> smpics;
	private ArrayList<String> answers;
	private Tag tag;
	private String bestreply;

	/*
	 * 解析数据
	 */
	public static ArrayList<Question> parseData(JSONArray array) {
		// The list is built record by record and returned only after every element parses; a
		// failure part-way discards the items already added.
		ArrayList<Question> questionList = new ArrayList<Question>();
		try {

			for (int i = 0; i < array.length(); i++) {
				JSONObject beanObj = array.getJSONObject(i);
				Question bean = new Question();
				String user = beanObj.getString("user");
				// A null or empty user value gives a blank User instead of null, so getUser() has
				// a value for every parsed question; otherwise the nested object is parsed by
				// User.parserJSON.
				if (beanObj.isNull("user") || "".equals(user)) {
					bean.setUser(new User());
				} else {
					bean.setUser(User.parserJSON(beanObj.getJSONObject("user")));
				}
				String tag = beanObj.getString("tag");
				// A missing or empty tag likewise yields a blank Tag rather than null.
				if (beanObj.isNull("tag") || "".equals(tag)) {
					bean.setTag(new Tag());
				} else {
					bean.setTag(Tag.parseData(beanObj.getJSONObject("tag")));
				}
				// These getString calls throw JSONException when a key is absent, which ends the
				// whole parse at the catch below.
				bean.setQuestid(beanObj.getString("questid"));
				bean.setUserid(beanObj.getString("userid"));
				bean.setTagid(beanObj.getString("tagid"));
				bean.setContent(beanObj.getString("content"));
				bean.setAnswernum(beanObj.getString("answernum"));
				bean.setFavornum(beanObj.getString("favornum"));
				bean.setStatus(beanObj.getString("status"));
				bean.setSharenum(beanObj.getString("sharenum"));
				String createtime = beanObj.getString("createtime");
				// createtime is not assigned here: the raw string and the bean go to
				// Tools.parseDate, which can throw ParseException and so abort the batch.
				Tools.parseDate(createtime, bean);
				bean.setBestreplyid(beanObj.getString("bestreplyid"));
				// pics, smpics and answers must each be present as arrays; every element is read
				// as a string, and an empty array gives an empty list, not null.
				JSONArray picArray = beanObj.getJSONArray("pics");
				ArrayList<String> picList = new ArrayList<String>();
				for (int j = 0; j < picArray.length(); j++) {
					picList.add(picArray.getString(j));
				}
				bean.setPics(picList);
				JSONArray smpicsArray = beanObj.getJSONArray("smpics");
				ArrayList<String> smpicsList = new ArrayList<String>();
				for (int j = 0; j < smpicsArray.length(); j++) {
					smpicsList.add(smpicsArray.getString(j));
				}
				bean.setSmpics(smpicsList);
				JSONArray answerArray = beanObj.getJSONArray("answers");
				ArrayList<String> answerList = new ArrayList<String>();
				for (int j = 0; j < answerArray.length(); j++) {
					answerList.add(answerArray.getString(j));
				}
				String bestreplyStr = beanObj.getString("bestreply");
				// When bestreply is null or an empty string nothing is set and bestReply stays
				// null; otherwise only its content is copied, and only when that key is not null.
				if (beanObj.isNull("bestreply") || "".equals(bestreplyStr)) {
				} else {
					JSONObject bestreplyObj = beanObj
							.getJSONObject("bestreply");
					if (!bestreplyObj.isNull("content")) {
						bean.setBestReply(bestreplyObj.getString("content"));
					}
				}
				bean.setAnswers(answerList);
				questionList.add(bean);
			}
			return questionList;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Both exception kinds are only printed, so the caller gets null rather than an empty or
		// partial list and must check for it.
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

	public ArrayList<String> getAnswers() {
		return answers;
	}

	public void setAnswers(ArrayList<String> answers) {
		this.answers = answers;
	}

	public Tag getTag() {
		return tag;
	}

	public void setTag(Tag tag) {
		this.tag = tag;
	}

	public ArrayList<String> getSmpics() {
		return smpics;
	}

	public void setSmpics(ArrayList<String> smpics) {
		this.smpics = smpics;
	}

	public String getBestreply() {
		return bestreply;
	}

	public void setBestreply(String bestreply) {
		this.bestreply = bestreply;
	}

	@Override
	public String toString() {
		return "Question [questid=" + questid + ", userid=" + userid
				+ ", tagid=" + tagid + ", content=" + content + ", answernum="
				+ answernum + ", favornum=" + favornum + ", status=" + status
				+ ", sharenum=" + sharenum + ", createtime=" + createtime
				+ ", bestreplyid=" + bestreplyid + ", bestReply=" + bestReply
				+ ", user=" + user + ", pics=" + pics + ", smpics=" + smpics
				+ ", answers=" + answers + ", tag=" + tag + ", bestreply="
				+ bestreply + "]";
	}

}
