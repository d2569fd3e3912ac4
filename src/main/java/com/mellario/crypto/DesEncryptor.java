package com.mellario.crypto;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class DesEncryptor {
	
	public static String encryptDes(String str, String key) {
		
		String ret = "";
		try {
			
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secretKey = keyFactory.generateSecret(keySpec);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(key.getBytes("UTF-8")));
			
			byte[] input = str.getBytes("UTF-8");
			
			byte[] ret2 = cipher.doFinal(input);
			// The cipher text is sent as upper-case hex, Base64-encoded
			String ret3 = bytesToHexFun3(ret2).toUpperCase();
			
			ret = Base64.encode(ret3.getBytes());
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		return ret;
	}
	
	private static String bytesToHexFun3(byte[] bytes) {
		StringBuffer md5str = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			String hex = Integer.toHexString(bytes[i] & 0xff);
			if (hex.length() < 2) {
				hex = "0" + hex;
			}
			md5str.append(hex);
		}
		return md5str.toString();
	}
}
