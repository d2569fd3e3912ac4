/*
 * Encrypts a string with DES in CBC mode with PKCS5 padding, using the UTF-8 bytes of key both as
 * the DES key and as the IV. The cipher text is then returned as upper-case hex wrapped in Base64.
 * Any exception is printed and yields an empty string.
 */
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
			
			byte[] cipherText = cipher.doFinal(input);
			// The cipher text is sent as upper-case hex, Base64-encoded
			String hexText = bytesToHex(cipherText).toUpperCase();
			
			ret = Base64.encode(hexText.getBytes());
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		return ret;
	}
	
	private static String bytesToHex(byte[] bytes) {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// The & 0xff keeps a negative byte from sign-extending, and one-digit values get a
			// leading zero, so 0x0a becomes 0a.
			String hex = Integer.toHexString(bytes[i] & 0xff);
			if (hex.length() < 2) {
				hex = "0" + hex;
			}
			out.append(hex);
		}
		return out.toString();
	}
}
