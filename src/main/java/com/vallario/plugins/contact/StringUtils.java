/*
 * Validates mobile numbers: 11 digits, a leading 1, then a digit from 3 to 9.
 */
package com.vallario.plugins.contact;

import java.util.regex.Pattern;

public class StringUtils {

	/**
	 * 正则表达式：验证手机号
	 */
	public static final String REGEX_MOBILE = "[1][3-9]\\d{9}";

	/**
	 * 验证手机号码
	 */
	public static boolean isMobile(String mobile) {
		// Length is tested on the trimmed text but the pattern on the original, so padded input
		// still fails.
		if (null == mobile || 11 != mobile.trim().length()) {
			return false;
		}
		return Pattern.matches(REGEX_MOBILE, mobile);
	}

}
