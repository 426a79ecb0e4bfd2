package com.solletia.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** 시간 문자열과 신간 여부 */
public class MathUtils {

	/** 디버그 로그용 현재 시각 */
	public static String getTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Calendar.getInstance().getTime());
	}

	/** 하루 단위 로그 파일 이름 */
	public static String getTime2() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(Calendar.getInstance().getTime());
	}

	/** 발행년월(PU_YM, yyyyMM...)이 이번 달이나 지난 달이면 신간 */
	public static boolean isNewMagazine(String sPubYm) {

		String sDigits = sPubYm.replaceAll("[^0-9]", "");
		if (sDigits.length() < 6) return false;

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MONTH, -1);
		String sLastMonth = new SimpleDateFormat("yyyyMM", Locale.US).format(cal.getTime());

		return sDigits.substring(0, 6).compareTo(sLastMonth) >= 0;
	}
}
