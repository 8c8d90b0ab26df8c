/*
 * Holds the seven search criteria of the Find people list as plain strings, which callers read and
 * write through getters and setters.
 */
package com.calrezo.model;

/**
 * The search filter of the Find people list; "" means all.
 */
public class Filter {
	/**
	 * Every field starts as "" rather than null, so a fresh Filter's getters never return null;
	 * only a setter given null changes that.
	 */
	private String username = "";
	private String nationality = "";
	private String gender = "";
	private String location = "";
	private String college = "";
	private String occupation = "";
	private String interests = "";

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNationality() {
		return nationality;
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getCollege() {
		return college;
	}

	public void setCollege(String college) {
		this.college = college;
	}

	public String getOccupation() {
		return occupation;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public String getInterests() {
		return interests;
	}

	public void setInterests(String interests) {
		this.interests = interests;
	}
}
