/*
 * Checked exception for a rejected phone number; getMessage puts a fixed text before the stored
 * phone, or before the superclass message when no phone was given, so the no-arg constructor
 * yields text ending in "null".
 */
package com.dalvelio.android.common.exceptions;

public class NonValidPhoneException extends Exception {

	private static final long serialVersionUID = 1L;
	private String nonValidPhone;
	
	public NonValidPhoneException() {
		super();
	}

	public NonValidPhoneException(Throwable ex) {
		super(ex);
	}

	public NonValidPhoneException(String nonValidPhone) {
		super();
		this.nonValidPhone = nonValidPhone;
	}
	
	@Override
	public String getMessage() {
		return "El tel\u00e9fono ingresado no es v\u00e1lido " + (nonValidPhone != null ? nonValidPhone : super.getMessage());
	}
	
	public String getNonValidPhone() {
		return nonValidPhone;
	}

}
