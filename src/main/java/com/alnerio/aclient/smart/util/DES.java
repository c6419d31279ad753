/*
 * Decrypts Base64 text with DES in ECB mode with PKCS5 padding, keyed by the first eight
 * characters of a shared token encoded as UTF-8. Bad Base64, a wrong key or broken padding throws
 * to the caller.
 */
package com.alnerio.aclient.smart.util;

import android.util.Base64;

import com.alnerio.aclient.smart.server.Command;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 服务器下发参数的解密: DES/ECB/PKCS5Padding, 密文为Base64
 */
public class DES {

	/** 与服务器共用的密钥(Command.TOKEN的前8字节) */
	public static final String KEY = Command.TOKEN.substring(0, 8);

	public static String decrypt(String data) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
		return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
	}
}
