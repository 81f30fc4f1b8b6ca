package com.android.kstone.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 18位身份证号码校验：17位数字 + 校验位(0-9或X)，出生日期须合理
 */
public class CheckIdCard {

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	private String cardNumber;

	public CheckIdCard(String cardNumber) {
		this.cardNumber = cardNumber == null ? "" : cardNumber.trim().toUpperCase(Locale.US);
	}

	public boolean validate() {
		if (!cardNumber.matches("\\d{17}[0-9X]")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (cardNumber.charAt(i) - '0') * WEIGHTS[i];
		}
		if (CHECK_CODES.charAt(sum % 11) != cardNumber.charAt(17)) {
			return false;
		}
		// 出生日期 yyyyMMdd：须是真实日期，1900年以后且不晚于今天
		String birth = cardNumber.substring(6, 14);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		format.setLenient(false);
		try {
			Date date = format.parse(birth);
			return Integer.parseInt(birth.substring(0, 4)) >= 1900 && !date.after(new Date());
		} catch (ParseException e) {
			return false;
		}
	}
}
