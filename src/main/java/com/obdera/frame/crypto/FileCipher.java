package com.obdera.frame.crypto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Downloaded courseware stored encrypted with the device key: AES/CTR/NoPadding, key md5(key),
 * counter starting at zero, so byte n of the file is decrypted with counter block n / 16 and a
 * player can decrypt from any offset.
 */
public class FileCipher {

	/** Writes the encrypted stream to dest; false when that fails. */
	public static boolean encryptStream(InputStream in, File dest, String key) {
		try {
			byte[] aesKey = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"),
					new IvParameterSpec(new byte[16]));
			OutputStream out = new CipherOutputStream(new FileOutputStream(dest), cipher);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
