package com.gartebex.utils;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Reversible encryption of short texts such as the remember-me password cookie: AES-GCM under a
 * key made from the system property {@value #KEY_PROPERTY}, written as URL-safe Base64 that a
 * cookie holds as it is. Any failure, a missing key included, gives null.
 */
public class BMJCipher {

	public static final String KEY_PROPERTY = "cipher.key";

	private static final Logger LOG = Logger.getLogger(BMJCipher.class);
	private static final int IV_LENGTH = 12;
	private static final SecureRandom RANDOM = new SecureRandom();

	public static String encrypt(String text) {
		try {
			// A fresh random IV for each message: GCM must never reuse an IV under one key, and
			// the same text encrypts differently every time.
			byte[] iv = new byte[IV_LENGTH];
			RANDOM.nextBytes(iv);
			byte[] sealed = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(text.getBytes("UTF-8"));
			// The output is the IV followed by ciphertext and 16-byte tag: 5 bytes of text give 12
			// + 5 + 16 = 33 bytes, or 44 Base64 characters.
			byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
			System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
			return Base64.encodeBase64URLSafeString(out);
		} catch (Exception e) {
			LOG.error("Error encrypting text", e);
			return null;
		}
	}

	public static String decrypt(String text) {
		try {
			byte[] in = Base64.decodeBase64(text);
			// The first 12 bytes are the IV. Input that is too short or altered fails here, and
			// the method returns null.
			byte[] plain = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(in, IV_LENGTH)).doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
			return new String(plain, "UTF-8");
		} catch (Exception e) {
			LOG.warn("Error decrypting text: " + e);
			return null;
		}
	}

	private static Cipher cipher(int mode, byte[] iv) throws Exception {
		String key = System.getProperty(KEY_PROPERTY);
		if (StringUtils.isBlank(key)) {
			throw new GeneralSecurityException("No key in system property " + KEY_PROPERTY);
		}
		// The AES-128 key is the first 16 bytes of the SHA-256 of the property text; changing the
		// property makes every earlier output undecryptable.
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(hash, 0, 16, "AES"), new GCMParameterSpec(128, iv));
		return cipher;
	}
}
