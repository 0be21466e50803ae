/*
 * Moves files over socket streams and handles local file chores: copying a file to a data stream,
 * rebuilding one from a data stream, computing a CRC32 fingerprint, deleting files or folder
 * trees, and re-encoding an image file as PNG bytes. The methods are independent static helpers
 * with no shared state. The send and save methods log failures, report them as false, and close
 * the streams they touch.
 */
package com.teldemex.mobisynapse.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.teldemex.isharesync.Constant;
import com.teldemex.isharesync.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.zip.CRC32;

/**
 * 檔案操作封裝類
 * 
 */
public class FileUtil {
	/**
	 * 发送文件
	 * 
	 * @param _file
	 * @param fileLength
	 * @param out
	 * @return
	 */
	public static boolean sendFile(File _file, Long fileLength, DataOutputStream out) {
		// Reads the file in chunks of Constant.socketBufferSize and writes each chunk to the
		// stream, flushing after every write.
		FileInputStream fis = null;

		byte[] buf = new byte[Constant.socketBufferSize];
		try {
			fis = new FileInputStream(_file);

			int len = fis.read(buf);
			long totalLength = 0;

			// Stops at end of file or once the running total reaches fileLength; with a 4096-byte
			// buffer and fileLength 10000, the writes are 4096, 4096 and 1808, leaving the total
			// at 10000.
			while ((len != -1) && (totalLength != fileLength)) {
				out.write(buf, 0, len);
				out.flush();
				totalLength += len;

				if (totalLength >= fileLength) {
					break;
				}
				len = fis.read(buf);
			}

			// Only database-like paths get the length log, so their sent totals can be compared
			// with the expected size.
			if (_file.getPath().contains(".db") || _file.getPath().contains(".sqlite")) {
				LogUtil.log("iShareSync", Log.INFO, "===================>sendFile: totalLength:"
						+ totalLength + "; fileLength:" + fileLength);
			}
			// True only means no exception was thrown, so a file shorter than fileLength still
			// returns true.
			return true;
		} catch (FileNotFoundException e) {
			LogUtil.log("iShareSync", Log.ERROR, "===================>sendFile:", e);
		} catch (java.io.IOException e) {
			LogUtil.log("iShareSync", Log.ERROR, "===================>sendFile:", e);
		} catch (Exception e) {
			LogUtil.log("iShareSync", Log.ERROR, "===================>sendFile:", e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}

			// The caller's output stream is closed on every path, so nothing more can be written
			// to it after this call.
			try {
				out.close();
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * 保存文件
	 * 
	 * @param fileFullName
	 * @param fileLength
	 * @param dis
	 * @return
	 */
	public static boolean saveFile(String fileFullName, Long fileLength, DataInputStream dis) {
		RandomAccessFile out = null;
		byte[] buf = new byte[Constant.socketBufferSize];
		try {
			File _file = new File(fileFullName);

			// Any existing file is deleted first so the new content starts from an empty file.
			try {
				if (_file.exists()) {
					_file.delete();
				}
			} catch (Exception e) {
			}

			// A path with no parent makes getParentFile() return null, and the resulting exception
			// is caught, so the method returns false.
			if (!_file.getParentFile().exists()) {
				_file.getParentFile().mkdirs();
			}
			out = new RandomAccessFile(_file, "rw");
			int len = dis.read(buf);
			long totalLength = 0;
			// Reads until the stream ends or the received total reaches fileLength.
			while (len != -1) {
				out.write(buf, 0, len);
				out.skipBytes(len);
				totalLength += len;

				if (totalLength >= fileLength) {
					break;
				}
				len = dis.read(buf);
			}

			if ((_file.getPath().contains(".db")) || (_file.getPath().contains(".sqlite"))) {
				LogUtil.log("iShareSync", Log.INFO, "===================>saveFile: totalLength:"
						+ totalLength + "; fileLength:" + fileLength);
			}
			return true;
		} catch (java.io.IOException e) {
			LogUtil.log("iShareSync", Log.ERROR, "===================>saveFile:", e);
		} catch (Exception e) {
			LogUtil.log("iShareSync", Log.ERROR, "===================>saveFile:", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
		return false;
	}

	/**
	 * 获取文件HashCode
	 * 
	 * @param fileName
	 * @return
	 */
	public static String hashFile(String fileName) {
		File _file = new File(fileName);

		_file.hashCode();

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(fileName);
			FileChannel ch = fis.getChannel();
			CRC32 _crc = new CRC32();

			// The size is cast to int before the whole file is mapped read-only.
			int len = (int) ch.size();
			MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0, len);
			for (int i = 0; i < len; i++) {
				int iNext = byteBuffer.get(i);

				// Feeds the checksum one byte at a time, in file order.
				_crc.update(iNext);
			}

			Long crc32Value = _crc.getValue();

			// Uppercase hex with no leading zeros, so a CRC of 0x0ABC gives "ABC".
			return Long.toHexString(crc32Value).toUpperCase();
		} catch (Exception e) {
			Log.e("iShareSync", "===================>saveFile:" + e.toString());
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}

		// An empty string signals that the file could not be read or mapped.
		return "";
	}

	/**
	 * 移除文件
	 * 
	 * @param filePath
	 */
	public static boolean removeFile(String filePath) {
		File _file = new File(filePath);

		if (_file.isFile()) {
			if (_file.exists()) {
				return _file.delete();
			}
			return true;
		} else if (_file.isDirectory()) {
			boolean bError = false;
			// A null listing means the folder could not be read, so the removal fails.
			File[] files = _file.listFiles();
			if (files == null) {
				return false;
			}
			// Deletes children depth-first and stops at the first child that cannot be removed,
			// leaving the folder in place.
			for (File file : files) {
				if (!removeFile(file.getPath())) {
					bError = true;
					break;
				}
			}

			if (!bError) {
				if (_file.exists()) {
					return _file.delete();
				}
				return true;
			}
		}
		// Paths that are neither a file nor a folder, such as missing ones, report false.
		return false;
	}

	/**
	 * 获取FILE对应的Bitmap
	 * 
	 * @param file
	 * @return
	 */
	public static byte[] getBytesFromFile(File file) {
		byte[] bitmapdata = null;
		try {
			if (file == null) {
				return null;
			}

			FileInputStream is;
			is = new FileInputStream(file.getPath());
			BitmapFactory.Options opts = new BitmapFactory.Options();
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeStream(is, null, opts);
			} finally {
				is.close();
			}

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// PNG is lossless, so the 96 quality value has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 96, stream);

			bitmapdata = stream.toByteArray();
			stream.close();
		} catch (Exception ex) {
			Log.e("File", ex.toString());
		}
		// This is null when the file is null or cannot be decoded, because compressing a null
		// bitmap throws and is caught.
		return bitmapdata;
	}
}
