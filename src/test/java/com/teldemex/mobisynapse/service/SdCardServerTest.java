package com.teldemex.mobisynapse.service;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.os.Environment;

import com.teldemex.desktop.Desktop;
import com.teldemex.device.DeviceShell;
import com.teldemex.device.MediaWallpaperManager;
import com.teldemex.mobisynapse.StartServer;
import com.teldemex.mobisynapse.core.MobisynapseService;

/**
 * The running phone server on a device with its SD card mounted, the media provider, wallpaper and
 * shell stand-ins, and the desktop stand-in's client, for the media, app and file tests (abstract).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { MediaWallpaperManager.class, DeviceShell.class })
public abstract class SdCardServerTest {
	static final Pattern VALUE = Pattern.compile("<String>([^<]*)</String>|<property name = \"(\\w+)\" type=\"(\\w+)\"><!\\[CDATA\\[([^\\]]*)\\]\\]></property>");

	Application ctx = RuntimeEnvironment.getApplication();
	ServiceController<MobisynapseService> server;
	String sd;

	@Before
	public void startServer() throws Exception {
		server = StartServer.start();
		sd = Environment.getExternalStorageDirectory().getPath();
	}

	@After
	public void stopServer() {
		server.destroy();
	}

	/** The desktop's call of service.Class@method with the typed parameters: the reply's bytes. */
	static byte[] call(String method, String params) throws Exception {
		return Desktop.request(Desktop.HEADER + "<call method=\"com.teldemex.mobisynapse.service." + method + "\">" + params + "</call>");
	}

	/** The text reply without its header, Base64 decoded: a String as its text, a property as "name=value;". */
	static String text(String method, String params) throws Exception {
		Matcher m = VALUE.matcher(new String(call(method, params), StandardCharsets.UTF_8).replaceFirst("^<\\?xml[^>]*>\n", ""));
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String value = m.group(1) != null ? m.group(1) : m.group(4);
			if (m.group(1) != null || !m.group(3).matches("int|long|boolean|Date"))
				value = new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
			m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) != null ? value : m.group(2) + "=" + value + ";"));
		}
		return m.appendTail(sb).toString();
	}

	/** The desktop uploads the bytes to the SD card path; the phone's full path. */
	String put(String path, byte[] bytes) throws Exception {
		File local = File.createTempFile("desktop", path.substring(path.lastIndexOf('.')));
		Files.write(local.toPath(), bytes);
		assertEquals(Desktop.hash(local), Desktop.upload(local, sd + path));
		return sd + path;
	}

	static int count(String text, String of) {
		return text.split(of, -1).length - 1;
	}
}
