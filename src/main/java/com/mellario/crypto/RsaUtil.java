/*
 * Encrypts a short alphanumeric string with a raw RSA public-key operation and returns the Base64
 * of the result. encrypt checks the input and has splitKey unpack the Base64 key into an exponent
 * and a modulus. modPowBlocks then raises each 128-byte block of the input to the exponent modulo
 * the modulus and puts each block's length in front of it.
 */
package com.mellario.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RsaUtil {

	public static String firstEncoded = "gCQiuonJdcud10Pzn73ETYW8y+5UvKz8q0XLnkP/QJxXHlt/3WfhcfzabVhgzDk8yAWvCbwlM5aX+RXZvPgByXje1kKQT1P1FK9BTLPzs2ulugWZYyzS81RyoYT5J5EBTd3cPtoT23++WblL6nf5+nIoDmk8iynNlFDvGAV5n/Dhs+bFW6JV0i0EeAFRARcC6vbuZyjlqdZPjBMPKUHSBPkhHFum2aDS7X6aipT5vR83qpITCsq1yU57VEyZHtuL19V54dCKO06x4aFFbgdQXUoV3ybVEpx/O9NPcQIbxnk2zZE/vy2PLWAxW3PkBMB/1N7NGQ5uJZiDkBfxPxGtTYc=";

	public static String secondEncoded = "AwEAAbPmxVuiVdItBHgBUQEXAur27mco5anWT4wTDylB0gT5IRxbptmg0u1+moqU+b0fN6qSEwrKtclOe1RMmR7bi9fVeeHQijtOseGhRW4HUF1KFd8m1RKcfzvTT3ECG8Z5Ns2RP78tjy1gMVtz5ATAf9TezRkObiWYg5AX8T8RrU2H";

	public static String thirdEncoded = "gEGrYIityCBTFg1lvohLFUUfQLgG5F2U2Qm5Zi9sjZuhyBxc6LTojA3wsAqVygGgIjTxO7BbEbt7z31a//AKb9/2Wb7sR8xm3hunjhrQQtosjWjgQV9fRYZsecbcTGVrqKg14bGZbX9v+kbgjaCKFYYHIFytim7nIkikkoQekO5Y";
	
	
	
	
	/**
	 * 用给定公钥加密只含数字和字母的字符串
	 */
	public static String encrypt(String str, String publicKey) throws Exception {
		//验证是否符合加密要求
		Matcher m = Pattern.compile("[0-9a-zA-Z]+").matcher(str);
		// The + quantifier also rejects the empty string. Valid input is therefore 1 to 128 ASCII
		// characters, one byte each, and always fits in a single 128-byte block.
		if(!m.matches()){
			throw new Exception("加密的字符串只能为数字+字母");
		}
		if(str.length()>128){
			throw new Exception("加密的字符串长度不能超过128");
		}
		byte[] cryptbts;
		try {
			// 1. split the key into exponent (b1) and modulus (b2)
			Map<String, byte[]> partsMap = splitKey(publicKey);
			BigInteger modulus = new BigInteger(1, partsMap.get("b2"));
			BigInteger exponent = new BigInteger(1, partsMap.get("b1"));

			// 2. get the bytes of the input
			final byte[] arrb = String.valueOf(str).getBytes();
			byte[] bytes = new String(arrb, "UTF-8").getBytes();

			// 3. encrypt object data with public key
			cryptbts = modPowBlocks(bytes, exponent, modulus);
		} catch (Exception ex) {
			// Any failure, such as a malformed key, is rethrown with the message error and the
			// original exception as its cause.
			throw new Exception("error",ex);
		}
		return String.valueOf(Base64.encode(cryptbts));
	}
	/**
	 * 首字节为b1的长度，其后为b1，剩余部分为b2
	 */
	private static Map<String, byte[]> splitKey(String key) {
		Map<String, byte[]> partsMap = new HashMap<String, byte[]>();
	    byte[] decoded = Base64.decode(key);
	    // The first byte, read unsigned, is the exponent length n. Bytes 1 to n are the exponent
	    // and the rest is the modulus. Example: 132 bytes with a first byte of 3 give 3 exponent
	    // bytes and 128 modulus bytes (132 - 3 - 1).
	    byte[] part1 = new byte[decoded[0] & 0xFF];
	    byte[] part2 = new byte[(decoded.length - (decoded[0] & 0xFF)) - 1];
	    int idx1 = 0;
	    int idx2 = 0;
	    for (int i = 1; i < decoded.length; i++) {
	      if (i <= (decoded[0] & 0xFF)) {
	        part1[idx1] = decoded[i];
	        idx1++;
	      } else {
	        part2[idx2] = decoded[i];
	        idx2++;
	      }
	    }
	    partsMap.put("b1", part1);
	    partsMap.put("b2", part2);
	    return partsMap;
	  }
	/**
	 * 按128字节分块做模幂运算，每块结果前写入其长度
	 */
	private static byte[] modPowBlocks(byte[] arr, BigInteger exponent, BigInteger modulus) {
	    byte[] buffer = new byte[128];
	    final ByteArrayInputStream stream = new ByteArrayInputStream(arr);
	    final ByteArrayOutputStream result = new ByteArrayOutputStream();
	    int rb;
	    while ((rb = stream.read(buffer, 0, buffer.length)) > 0) {
	      byte[] bpart = new byte[rb];
	      for (int i = 0; i < rb; i++) {
	        bpart[i] = buffer[i];
	      }
	      BigInteger m = new BigInteger(1, bpart);
	      BigInteger cp = m.modPow(exponent, modulus);
	      // toByteArray uses two's complement, so a result with its top bit set gains a leading
	      // zero byte. With a 1024-bit modulus a block can take 129 bytes, and write(int) keeps
	      // only the low 8 bits of that length.
	      byte[] cbts = cp.toByteArray();
	      result.write(cbts.length);
	      result.write(cbts, 0, cbts.length);
	    }
	    return result.toByteArray();
	  }

	
}
