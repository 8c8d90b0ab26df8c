/*
 * Holds one user's profile as strings and is Serializable. parserJSON builds it from the server's
 * user object, filling every field except id and openid through getValue, which maps a missing or
 * JSON-null key to "". openid arrives afterwards through setOpenid. Some fields have setters so
 * the profile can be edited in place; others, such as token, level and the counts, are only set by
 * parserJSON.
 */
package com.calrezo.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user as the server sends it (also the stored login, one FinalDb row).
 * All values are Strings; a value missing from the server's answer is "".
 */
@SuppressWarnings("serial")
public class User implements Serializable {
	/**
	 * No method here reads or sets it, so a parsed User leaves it at 0.
	 */
	private int id;	// FinalDb key
	private String userid;
	private String username;
	private String smphoto;
	private String profilephoto;
	private String token;
	private String gender;
	private String nationality;
	private String nationalFlag;
	private String location;
	private String level;
	private String questnum;
	private String answernum;
	private String moment;
	private String college;
	private String interests;
	private String occupation;
	private String isFriend;
	private String phone;
	private String phone_1;
	private String phone_2;
	private String email;
	private String areacode;
	/**
	 * Kept as the server's text; nothing here converts these to numbers.
	 */
	private String longitude;
	private String latitude;
	/**
	 * Unlike the other string fields, parserJSON leaves this null until setOpenid is called.
	 */
	private String openid;

	/**
	 * Reads the server's user object. openid is not part of it (the login answer carries it
	 * beside the user; the caller sets it).
	 */
	public static User parserJSON(JSONObject obj) throws JSONException {
		User user = new User();
		user.userid = getValue(obj, "userid");
		user.username = getValue(obj, "username");
		user.smphoto = getValue(obj, "smphoto");
		user.profilephoto = getValue(obj, "profilephoto");
		user.token = getValue(obj, "token");
		user.gender = getValue(obj, "gender");
		user.nationality = getValue(obj, "nationality");
		user.nationalFlag = getValue(obj, "nationalFlag");
		user.location = getValue(obj, "location");
		user.level = getValue(obj, "level");
		user.questnum = getValue(obj, "questnum");
		user.answernum = getValue(obj, "answernum");
		user.moment = getValue(obj, "moment");
		user.college = getValue(obj, "college");
		user.interests = getValue(obj, "interests");
		user.occupation = getValue(obj, "occupation");
		user.isFriend = getValue(obj, "isFriend");
		user.phone = getValue(obj, "phone");
		user.phone_1 = getValue(obj, "phone_1");
		user.phone_2 = getValue(obj, "phone_2");
		user.email = getValue(obj, "email");
		user.areacode = getValue(obj, "areacode");
		user.longitude = getValue(obj, "longitude");
		user.latitude = getValue(obj, "latitude");
		return user;
	}

	// "" when the key is absent or JSON null
	private static String getValue(JSONObject obj, String key) throws JSONException {
		// isNull is true both for a missing key and for JSON null, so only a present, non-null
		// value reaches getString.
		return obj.isNull(key) ? "" : obj.getString(key);
	}

	public String getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSmphoto() {
		return smphoto;
	}

	public void setSmphoto(String smphoto) {
		this.smphoto = smphoto;
	}

	public String getProfilephoto() {
		return profilephoto;
	}

	public String getToken() {
		return token;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getNationality() {
		return nationality;
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	public String getNationalFlag() {
		return nationalFlag;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLevel() {
		return level;
	}

	public String getQuestnum() {
		return questnum;
	}

	public String getAnswernum() {
		return answernum;
	}

	public String getMoment() {
		return moment;
	}

	public void setMoment(String moment) {
		this.moment = moment;
	}

	public String getCollege() {
		return college;
	}

	public void setCollege(String college) {
		this.college = college;
	}

	public String getInterests() {
		return interests;
	}

	public void setInterests(String interests) {
		this.interests = interests;
	}

	public String getOccupation() {
		return occupation;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public String getIsFriend() {
		return isFriend;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhone_1() {
		return phone_1;
	}

	public void setPhone_1(String phone_1) {
		this.phone_1 = phone_1;
	}

	public String getPhone_2() {
		return phone_2;
	}

	public void setPhone_2(String phone_2) {
		this.phone_2 = phone_2;
	}

	public String getEmail() {
		return email;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getOpenid() {
		return openid;
	}

	/**
	 * Calling this on the User that parserJSON returns is the only way openid gets a value.
	 */
	public void setOpenid(String openid) {
		this.openid = openid;
	}
}
