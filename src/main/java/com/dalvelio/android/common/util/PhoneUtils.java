package com.dalvelio.android.common.util;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.dalvelio.android.common.exceptions.NonValidPhoneException;

public class PhoneUtils {
	
	/**
	 * One shared PhoneNumberUtil instance serves every call.
	 */
	private static final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
	
	/**
	 * <p>Formats a phone according to its Region, in this manner:</p>
	 * <ul><li>a valid phone returns a formatted-string according to the specified <code>phoneNumberFormat</code></li>
	 * <li>a non-valid or non-parseable phone throws {@link NonValidPhoneException}</li></ul>
	 * @param phone The phone string to be formatted
	 * @param countryCode ISO 3166 alpha-2 country code
	 * @param phoneNumberFormat Desired phone format.
	 * @return The formatted-string corresponding with the desired phone format.
	 * @throws NonValidPhoneException If the phone is not valid;
	 */
	public static String tryFormatPhone(String phone, String countryCode, PhoneNumberUtil.PhoneNumberFormat phoneNumberFormat) throws NonValidPhoneException {
		// The catch also wraps parse errors and a null countryCode, and re-throws the exception
		// from the else branch. Callers therefore only ever see NonValidPhoneException carrying
		// the original phone.
		try {
			// libphonenumber expects upper-case region codes, so "gb" becomes "GB".
			Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(phone, countryCode.toUpperCase());
			if (phoneNumberUtil.isValidNumber(phoneNumber))
				return phoneNumberUtil.format(phoneNumber, phoneNumberFormat);
			else
				throw new NonValidPhoneException(phone);
		} catch (Exception e) {
			throw new NonValidPhoneException(phone);
		}
	}
	
	/**
	 * Call <code>tryFormatPhone</code> with PhoneNumberFormat E164. 
	 * @see PhoneNumberUtil.PhoneNumberFormat
	 * @see PhoneNumberUtil
	 * @see #tryFormatPhone(String, String, PhoneNumberUtil.PhoneNumberFormat)
	 */
	public static String tryFormatPhoneE164(String phone, String countryCode) throws NonValidPhoneException {
		return tryFormatPhone(phone, countryCode, PhoneNumberUtil.PhoneNumberFormat.E164);
	}
}
