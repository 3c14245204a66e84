package com.sohu.gamecenter.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts the sensitive request fields (skey, login name and password, the device-register JSON)
 * with the server's RSA public key. The server holds the private key of the same pair.
 */
public class RsaUtil {

	/** X.509 (SubjectPublicKeyInfo) DER of the 1024-bit public key, Base64. */
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCYP3uahhYc8rLWj7hhApO5tlmQxTbTMqItVeFuPUfaBVnKpUdphlNTWp0L3VD+JqFsxIsIYl6OA9bBoSLV983MOGLbbVVVvHlLjYAncNC5eJoQcTFQ+amM2yAbsnO2iUtdFxmCey8160kWrEsBkF9tkF985GR4BDX9BadGllpfuwIDAQAB";

	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	/** A 1024-bit key with PKCS#1 v1.5 padding takes at most 128 - 11 bytes per block. */
	private static final int MAX_ENCRYPT_BLOCK = 117;

	private static PublicKey sPublicKey;

	/**
	 * Encrypts the UTF-8 bytes of the text in 117-byte chunks and returns the concatenated cipher
	 * blocks as one Base64 string without line breaks. A null text is encrypted as "". Returns
	 * null when encryption fails.
	 */
	public static String encrypt(String text) {
		if (text == null) {
			text = "";
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, getPublicKey());
			byte[] data = text.getBytes("UTF-8");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int offset = 0;
			// An empty text still gives one block, so the server always gets a cipher text.
			do {
				int len = Math.min(MAX_ENCRYPT_BLOCK, data.length - offset);
				out.write(cipher.doFinal(data, offset, len));
				offset += len;
			} while (offset < data.length);
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			GlobalUtil.logE("RSA encrypt failed", e);
			return null;
		}
	}

	private static synchronized PublicKey getPublicKey() throws Exception {
		if (sPublicKey == null) {
			byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
			sPublicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
		}
		return sPublicKey;
	}
}
