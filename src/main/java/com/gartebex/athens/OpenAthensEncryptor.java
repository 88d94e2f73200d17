/*
 * Turns one gateway result string into its UTF-8 plain text in a single decrypt call. No state is
 * kept between calls: the pass phrase is read and the key derived again on each call, so a changed
 * system property takes effect on the next call.
 */
package com.gartebex.athens;

import com.gartebex.auth.exception.OpenAthensException;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;

/**
 * Opens the auth gateway's encrypted "result": Base64 of an 8-byte salt, a 16-byte IV and the
 * AES/CBC/PKCS5Padding cipher text, under a key derived (PBKDF2WithHmacSHA256, 10000 rounds,
 * 128 bits) from the pass phrase shared with the gateway, the system property {@value #KEY_PROPERTY}.
 */
public class OpenAthensEncryptor {

	public static final String KEY_PROPERTY = "openathens.key";

	private static final int SALT_LENGTH = 8;
	private static final int IV_LENGTH = 16;

	public String decrypt(String result) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
			NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
		// A missing or blank pass phrase throws OpenAthensException before the result is decoded.
		String passPhrase = System.getProperty(KEY_PROPERTY);
		if (StringUtils.isBlank(passPhrase)) {
			throw new OpenAthensException("No OpenAthens key in system property " + KEY_PROPERTY);
		}
		byte[] in = Base64.decodeBase64(result);
		// The input must hold the 24 bytes of salt and IV plus at least one byte of cipher text,
		// so exactly 24 bytes throws while 40 bytes leaves 16 bytes for the cipher.
		if (in.length <= SALT_LENGTH + IV_LENGTH) {
			throw new IllegalBlockSizeException("OpenAthens result too short");
		}
		// The salt is the first 8 bytes, and the iteration count and key length must match the
		// gateway's, or the derived key differs and decryption fails with BadPaddingException or
		// yields wrong text.
		PBEKeySpec keySpec = new PBEKeySpec(passPhrase.toCharArray(), Arrays.copyOf(in, SALT_LENGTH), 10000, 128);
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(keySpec).getEncoded();
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The IV is read in place from bytes 8 to 23 of the decoded input.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
				new IvParameterSpec(in, SALT_LENGTH, IV_LENGTH));
		// The cipher text starts at byte 24, so a 56-byte input passes its last 32 bytes to
		// doFinal.
		int start = SALT_LENGTH + IV_LENGTH;
		return new String(cipher.doFinal(in, start, in.length - start), StandardCharsets.UTF_8);
	}
}
