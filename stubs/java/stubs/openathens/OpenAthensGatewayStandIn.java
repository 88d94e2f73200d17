/*
 * Stands in for the OpenAthens auth gateway that com.gartebex.athens.OpenAthensService sends users to:
 * "/<productPrefix>/authenticate.html" shows a login form; the posted form sends the browser to the
 * product's callback (callbackUrl) with "result", the encrypted JSON of the login: "result" success,
 * "entitlement", "orgId", "userId", "username" (arrays) and "resource" (the product prefix) of a user
 * of the data file (see stubs.signin.SignInStandIn), or "result" failure with "errorMessage" for an
 * unknown username or password. Encrypted as OpenAthensEncryptor reads it, under the shared pass
 * phrase (key): Base64 of salt, IV and AES/CBC/PKCS5Padding text, key PBKDF2WithHmacSHA256.
 */
package stubs.openathens;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONObject;

import stubs.signin.SignInStandIn;

public class OpenAthensGatewayStandIn extends SignInStandIn {

	private static final Pattern PATH = Pattern.compile("/([^/]+)/authenticate\\.html");
	private static final SecureRandom RANDOM = new SecureRandom();

	private String key;
	private String callbackUrl;

	@Override
	protected void answer(HttpExchange exchange, Map<String, String> params, boolean posted) throws IOException {
		Matcher path = PATH.matcher(exchange.getRequestURI().getPath());
		if (!path.matches()) {
			respond(exchange, 404, "text/plain", "No product at " + exchange.getRequestURI());
		} else if (!posted) {
			form(exchange, 200, "OpenAthens login", "Log in to " + path.group(1));
		} else {
			String[] user = user(params);
			JSONObject result = new JSONObject();
			if (user == null) {
				result.put("result", "failure").put("errorMessage", new JSONArray().put("Unknown username or password"));
			} else {
				JSONArray orgIds = new JSONArray();
				for (String orgId : user[3].split(",")) {
					orgIds.put(Integer.parseInt(orgId));
				}
				result.put("result", "success").put("entitlement", new JSONArray(Arrays.asList(user[4].split(","))))
						.put("orgId", orgIds).put("userId", new JSONArray().put(user[2]))
						.put("username", new JSONArray().put(user[0])).put("resource", path.group(1));
			}
			redirect(exchange, callbackUrl + "?result=" + URLEncoder.encode(encrypt(result.toString()), "UTF-8"));
		}
	}

	private String encrypt(String text) {
		try {
			byte[] saltAndIv = new byte[24];
			RANDOM.nextBytes(saltAndIv);
			PBEKeySpec keySpec = new PBEKeySpec(key.toCharArray(), Arrays.copyOf(saltAndIv, 8), 10000, 128);
			byte[] secret = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(keySpec).getEncoded();
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secret, "AES"), new IvParameterSpec(saltAndIv, 8, 16));
			byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			byte[] out = Arrays.copyOf(saltAndIv, 24 + sealed.length);
			System.arraycopy(sealed, 0, out, 24, sealed.length);
			return Base64.encodeBase64String(out);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}
}
