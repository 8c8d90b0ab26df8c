/*
 * Plain holder for a friend's numeric id, Rong ID, name and portrait URI, with accessors and a
 * toString.
 */
package com.calrezo.model;

/**
 * 好友的Model
 */
public class Friend {
	/**
	 * The int id is separate from the string RongId and stays 0 until setId is called.
	 */
	private int id;
	private String RongId;// Rong库用的ID
	private String Name;
	private String PortraitUri;

	public String getRongId() {
		return RongId;
	}

	public void setRongId(String rongid) {
		RongId = rongid;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getPortraitUri() {
		return PortraitUri;
	}

	public void setPortraitUri(String portraitUri) {
		PortraitUri = portraitUri;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return "Friend [id=" + id + ", RongId=" + RongId + ", Name=" + Name + ", PortraitUri=" + PortraitUri + "]";
	}
}
