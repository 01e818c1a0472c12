package com.obdera.classroom.cwarepackage.zip;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a downloaded courseware zip into its own folder and deletes the zip. The password and
 * the device key are the ones the packer is given; java.util.zip reads plain archives.
 */
public class CwareUnzipper {

	/** Returns 1 when every entry was written, 0 otherwise. */
	public static int unzip(Context context, String zipPath, String password, String deviceKey) {
		File zip = new File(zipPath);
		File dir = zip.getParentFile();
		ZipInputStream in = null;
		try {
			in = new ZipInputStream(new FileInputStream(zip));
			ZipEntry entry;
			String root = dir.getCanonicalPath() + File.separator;
			while ((entry = in.getNextEntry()) != null) {
				File out = new File(dir, entry.getName());
				if (!out.getCanonicalPath().startsWith(root)) {
					return 0;
				}
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				copy(in, new FileOutputStream(out));
			}
		} catch (IOException e) {
			return 0;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}
		zip.delete();
		return 1;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			out.close();
		}
	}
}
