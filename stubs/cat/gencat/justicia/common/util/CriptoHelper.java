package cat.gencat.justicia.common.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the Justicia common cipher: AES-GCM with a key derived from the system property
 * "criptoHelper.key", the random IV put before the cipher text, as URL-safe Base64.
 */
public final class CriptoHelper {

	public static final String KEY_PROPERTY = "criptoHelper.key";

	private CriptoHelper() {
	}

	public static String encriptar(String text) throws SignatureException {
		String key = System.getProperty(KEY_PROPERTY);
		if (key == null || key.isEmpty()) {
			throw new SignatureException("No key in " + KEY_PROPERTY);
		}
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
			byte[] iv = new byte[12];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"), new GCMParameterSpec(128, iv));
			byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			byte[] out = Arrays.copyOf(iv, iv.length + data.length);
			System.arraycopy(data, 0, out, iv.length, data.length);
			return Base64.getUrlEncoder().withoutPadding().encodeToString(out);
		} catch (GeneralSecurityException e) {
			throw new SignatureException(e);
		}
	}
}
