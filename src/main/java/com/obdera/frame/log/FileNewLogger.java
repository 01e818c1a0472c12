/*
 * A Logger that encrypts each log line, encodes it as Base64 text and appends it to a file named
 * after the package on external storage. open must be called first to create the FileWriter, and
 * until then writeToFile does nothing. Each log call builds a tagged line, encrypts it with
 * ByteCompressor and adds it to an in-memory buffer. When the buffer passes 1024 bytes,
 * writeToFile appends it to the file. Once the file reaches 1 MiB, it is deleted and a new one is
 * started.
 */
package com.obdera.frame.log;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.obdera.frame.crypto.Base64Util;
import com.obdera.frame.crypto.ByteCompressor;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.FileUtils;
import com.obdera.frame.utils.SignatureUtils;
import com.obdera.frame.utils.StorageUtils;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 将所有日志加密记录, 文件超过1M时删除重建
 */
public class FileNewLogger implements Logger {
	private static final SimpleDateFormat timestampFormat = new SimpleDateFormat(
			"[yyyy-MM-dd HH:mm:ss] ");
	/**
	 * Stays null until open succeeds. While it is null, buffered text is thrown away when the
	 * buffer is flushed.
	 */
	private FileWriter writer = null;
	private Context context;
	private String packageName;
	private Calendar calendar;
	private File logFile;
	private String logBasePath;
	private String logFilePath;
	/**
	 * Collects encoded lines, one per line. It is cleared after each flush attempt, whether or not
	 * the write happened.
	 */
	private String buffer = new String();
	/**
	 * If construction fails this stays null, and log then records nothing at all.
	 */
	private ByteCompressor encryptor = null;

	public FileNewLogger(Context context) {
		this.context = context;
		calendar = Calendar.getInstance();
		try {
			encryptor = new ByteCompressor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void open() {
		// All three storage checks must pass, or the writer stays null and nothing is written to
		// disk.
		if (DeviceUtils2.isSdCardAvailable()) {
			if (StorageUtils.isSdCardMounted()) {
				String sdPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				packageName = SignatureUtils.getPackageInfo(context).packageName;
				if (StorageUtils.isDirectoryAvailable(sdPath)) {
					try {
						logBasePath = sdPath + File.separator + packageName;
						// The log path is the storage root plus packageName plus ".txt", for
						// example "/sdcard/com.x.y.txt".
						logFile = new File(logBasePath + ".txt");
						if (!logFile.exists()) {
							logFile.createNewFile();
						}
						// 1024 * 1024 is 1,048,576 bytes. An oversized file is deleted and open
						// runs again, this time with a new empty file.
						if (logFile.length() < 1024 * 1024) {
							logFilePath = logFile.getAbsolutePath();
							// Opened in append mode, so entries from earlier sessions stay until
							// the size limit is reached.
							writer = new FileWriter(logFilePath, true);
							System.out.println("已创建并打开日志文件");
						} else {
							FileUtils.delete(logBasePath + ".txt");
							open();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void debug(String tag, String message) {
		log(Log.DEBUG, tag, message);
	}

	@Override
	public void error(String tag, String message) {
		log(Log.ERROR, tag, message);
	}

	@Override
	public void info(String tag, String message) {
		log(Log.INFO, tag, message);
	}

	@Override
	public void verbose(String tag, String message) {
		log(Log.VERBOSE, tag, message);
	}

	@Override
	public void warn(String tag, String message) {
		log(Log.WARN, tag, message);
	}

	@Override
	public void verbose(String tag, String message, Object... objects) {
		message = Logger2.format(message, objects);
		log(Log.VERBOSE, tag, message);
	}

	@Override
	public void warn(String tag, String message, Object... objects) {
		message = Logger2.format(message, objects);
		log(Log.WARN, tag, message);
	}

	@Override
	public void debug(String tag, String message, Object... objects) {
		message = Logger2.format(message, objects);
		log(Log.DEBUG, tag, message);
	}

	@Override
	public void error(String tag, String message, Object... objects) {
		message = Logger2.format(message, objects);
		log(Log.ERROR, tag, message);
	}

	@Override
	public void info(String tag, String message, Object... objects) {
		message = Logger2.format(message, objects);
		log(Log.INFO, tag, message);
	}

	public void log(int level, String tag, String message) {
		String line = "";
		// The cases match the android.util.Log constants from VERBOSE (2) to ERROR (6). Any other
		// level leaves line empty, so only the timestamp is encrypted.
		switch (level) {
		case 2:
			line = "[V]|" + tag + "|" + packageName + "|" + message;
			break;
		case 3:
			line = "[D]|" + tag + "|" + packageName + "|" + message;
			break;
		case 4:
			line = "[I]|" + tag + "|" + packageName + "|" + message;
			break;
		case 5:
			line = "[W]|" + tag + "|" + packageName + "|" + message;
			break;
		case 6:
			line = "[E]|" + tag + "|" + packageName + "|" + message;
			break;
		}
		try {
			String time = DateUtils.formatDate(new Date());
			if (encryptor != null) {
				// The time is joined directly to the line with no separator. The platform default
				// charset turns the text into bytes.
				byte[] data = encryptor.encrypt((time + line).getBytes());
				// The Base64 characters are remapped so each entry is one plain token: "+" becomes
				// ".", "/" becomes "-" and "=" becomes "_". For example "ab+/==" becomes "ab.-__".
				String mess = Base64Util.encode(data).replace("+", ".")
						.replace("/", "-").replace("=", "_");
				buffer = buffer + mess + "\n";
				// Lines stay in memory until a later call pushes the buffer over 1024 bytes, so
				// the latest small entries are not yet on disk.
				if (buffer.getBytes().length > 1024) {
					writeToFile(buffer);
					buffer = "";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void writeToFile(String message) {
		if (writer == null) {
			return;
		}
		try {
			// The size is checked before writing, so the file can pass 1 MiB by one buffer. When
			// it is over, the file is recreated and this message is written to the new file.
			if (logFile.length() < 1024 * 1024) {
				writer.write(message);
				writer.flush();
			} else {
				// writer is cleared before closing, so if close or open fails, later calls return
				// early instead of using a closed writer.
				FileWriter oldWriter = writer;
				writer = null;
				oldWriter.close();
				FileUtils.delete(logBasePath + ".txt");
				open();
				// open can leave writer null, for example when storage is gone, and then this
				// message is dropped.
				if (writer != null) {
					writer.write(message);
					writer.flush();
				}
			}
		} catch (Exception e) {
			Logger2.log("FileLogger", "写文件出现异常");
			e.printStackTrace();
		}
	}

}
