package com.teldemex.mobisynapse.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs a device command, such as "/system/bin/pm install x.apk", and returns what it printed.
 */
public class CMDExecute {
	/**
	 * Runs cmd in workDir (the current folder when workDir is null or empty) and waits for it to
	 * end. Standard error is merged into the returned output. Throws IOException when the command
	 * cannot be started.
	 */
	public synchronized String run(String[] cmd, String workDir) throws IOException {
		ProcessBuilder builder = new ProcessBuilder(cmd);
		if (workDir != null && workDir.length() > 0)
			builder.directory(new File(workDir));
		builder.redirectErrorStream(true);
		Process process = builder.start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = process.getInputStream();
		try {
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1)
				out.write(buf, 0, len);
		} finally {
			in.close();
		}
		try {
			process.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return out.toString();
	}
}
