/*
 * Encrypts text with AES and returns the ciphertext as Base64 on a single line (NO_WRAP).
 */
package com.qualatec.daddygowhere.pay.migu;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密：密钥为UTF-8字节（16、24或32字节），ECB/PKCS5填充，结果Base64编码
 */
public class AesUtil {

	public static String aesEncrypt(String content, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// A key whose UTF-8 form is not 16, 24 or 32 bytes long makes init throw.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return Base64.encodeToString(cipher.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
