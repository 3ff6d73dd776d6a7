/*
 * Carries the details for registering a user as plain strings, including the birth day, password
 * and an optional second email from a Facebook account. Every field can be changed after
 * construction through its setter.
 */
package com.midevik.sdk.comunication.request;

public class RegisterRequest {
	
	private String name;
	
	private String birthDay;
	
	private String gender;
	
	private String password;
	
	private String facebookEmail;
	
	private String email;
	
	/**
	 * The constructor takes gender before birthDay, unlike the field order, so callers must pass
	 * them in this order to avoid swapping the two values.
	 */
	public RegisterRequest(String name, String gender,
			String birthDay,  String password,
			String facebookEmail, String email) {		
		this.name = name;
		this.birthDay = birthDay;
		this.gender = gender;
		this.password = password;
		this.facebookEmail = facebookEmail;
		this.email = email;
	}
	
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getBirthDay() {
		return birthDay;
	}
	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getFacebookEmail() {
		return facebookEmail;
	}
	public void setFacebookEmail(String facebookEmail) {
		this.facebookEmail = facebookEmail;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}	

}
