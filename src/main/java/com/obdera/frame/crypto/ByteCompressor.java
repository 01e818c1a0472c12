package com.obdera.frame.crypto;

import com.obdera.frame.extra.ConfigManager;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Byte encoding shared with the server: DES (ECB, PKCS5 padding) whose key is the first 8 bytes
 * of md5(secret), and zlib compression. The default secret is the config property PASSWORD_KEY,
 * so building it fails while the config is not loaded.
 */
public class ByteCompressor {
	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
	private final SecretKey key;

	public ByteCompressor() throws Exception {
		this(ConfigManager.getInstance().getProperties().getProperty("PASSWORD_KEY"));
	}

	public ByteCompressor(String secret) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(secret.getBytes("UTF-8"));
		key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(digest));
	}

	public byte[] encrypt(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(data);
	}

	public byte[] decrypt(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(data);
	}

	public byte[] compress(byte[] data) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(out);
		deflater.write(data);
		deflater.close();
		return out.toByteArray();
	}
}
