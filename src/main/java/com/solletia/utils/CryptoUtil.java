package com.solletia.utils;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

import com.solletia.constants.Log;

/**
 * 저장하는 비밀번호의 암호화/복호화.
 * 서버가 준 SEC_KEY 문자열의 SHA-256 에서 AES 키(앞 16바이트)와 IV(뒤 16바이트)를 만들고 결과는 Base64 문자열이다.
 * 같은 키와 글이면 결과가 늘 같다. 빈 글은 빈 글로, 복호화 실패는 빈 글로 돌려준다.
 */
public class CryptoUtil {

	private static final String TAG = "CryptoUtil";

	private static Cipher getCipher(int mode, String sKey) throws Exception {

		byte[] hash = MessageDigest.getInstance("SHA-256").digest(sKey.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(hash, 0, 16, "AES"), new IvParameterSpec(hash, 16, 16));
		return cipher;
	}

	public static String EnCrypt(String sText, String sKey) {

		if (sText == null || sText.length() == 0) return "";
		try {
			byte[] enc = getCipher(Cipher.ENCRYPT_MODE, sKey).doFinal(sText.getBytes("UTF-8"));
			return Base64.encodeToString(enc, Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e(TAG, "EnCrypt error: " + e.getLocalizedMessage());
		}
		return "";
	}

	public static String DeCrypt(String sText, String sKey) {

		if (sText == null || sText.length() == 0) return "";
		try {
			byte[] dec = getCipher(Cipher.DECRYPT_MODE, sKey).doFinal(Base64.decode(sText, Base64.NO_WRAP));
			return new String(dec, "UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "DeCrypt error: " + e.getLocalizedMessage());
		}
		return "";
	}
}
