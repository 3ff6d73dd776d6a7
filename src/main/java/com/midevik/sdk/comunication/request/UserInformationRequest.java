/*
 * Carries the user profile fields for an update, plus a flag for erasing the user's preferences,
 * all fixed at construction.
 */
package com.midevik.sdk.comunication.request;

public class UserInformationRequest {
	
	private String name;
	
	private String birthDay;
	
	private String gender;
	private String password;
	private String email;
	
	/**
	 * This is boxed, so it can be null as well as true or false.
	 */
	private Boolean erasePreferences;
	
	/**
	 * As in registration, gender comes before birthDay here.
	 */
	public UserInformationRequest(String name, String gender,
			String birthDay, String password, String email, Boolean erasePreferences) {
		super();
		this.name = name;
		this.birthDay = birthDay;
		this.gender = gender;
		this.password = password;
		this.email = email;
		this.erasePreferences = erasePreferences;
	}

	public String getGender() {
		return gender;
	}

	public String getBirthDay() {
		return birthDay;
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}

	public String getEmail() {
		return email;
	}

	public Boolean getErasePreferences() {
		return erasePreferences;
	}

}
