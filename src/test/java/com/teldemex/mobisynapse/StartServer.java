package com.teldemex.mobisynapse;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;

import com.teldemex.isharesync.Constant;
import com.teldemex.mobisynapse.core.MobisynapseService;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.PortUnreachableException;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import pl.polidea.asl.ScreenshotService;

/**
 * Starts the phone server under Robolectric and keeps it listening for -Dserver.seconds (default
 * 60), so that the desktop stand-in (com.teldemex.desktop.Desktop) can talk to it from another shell:
 *   mvn test -Dtest=StartServer -Dserver.seconds=60 -Dsurefire.failIfNoSpecifiedTests=false
 * Not named *Test, so a plain "mvn test" leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { com.teldemex.device.MediaWallpaperManager.class, com.teldemex.device.DeviceShell.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartServer {

	@Test
	public void serve() throws Exception {
		ServiceController<MobisynapseService> service = start();
		int seconds = Integer.getInteger("server.seconds", 60);
		System.out.println("MobisynapseService listening for " + seconds
				+ " s: command TCP 12063/12057/12053/12077, SMS TCP 12066, discovery UDP 12579; SD card "
				+ Environment.getExternalStorageDirectory());
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		service.destroy();
		System.out.println("MobisynapseService stopped");
	}

	/**
	 * Creates and starts the phone server as the app does, with the device stand-ins; it is listening
	 * on return. Tests call it too, and destroy() it when done (one server at a time: fixed ports).
	 */
	public static ServiceController<MobisynapseService> start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();

		// the screenshot service that MobisynapseService binds in onCreate
		Intent asl = new Intent().setClass(app, ScreenshotService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(asl,
				new ComponentName(app, ScreenshotService.class),
				Robolectric.setupService(ScreenshotService.class).onBind(asl));

		// the app starts it with this intent (ConnectionSettingActivity, SyncActivity); Robolectric
		// records startService without creating the service, so the service named by the manifest
		// is created here
		Intent intent = new Intent(Constant.MB_SERVICE).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
		assertNotNull("no service for " + Constant.MB_SERVICE + " in the manifest", info);
		com.teldemex.device.DeviceProviders.register();
		// the SD card, mounted where the phones of the time had it
		File card = new File(Environment.getExternalStorageDirectory(), "mnt/sdcard");
		card.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(card.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ServiceController<MobisynapseService> service = Robolectric.buildService(
				(Class<MobisynapseService>) Class.forName(info.serviceInfo.name), intent).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(12063);
		// the SMS push port is waited for without connecting: the phone would keep that connection as the desktop's
		for (int i = 0; i < 100 && ReflectionHelpers.getField(service.get(), "smsSocketServer") == null; i++)
			Thread.sleep(50);
		waitForUdp(12579);
		// that first connection's status broadcast is sent on the server thread: wait for it, then forget it
		for (int i = 0; i < 100 && shadowOf(app).getBroadcastIntents().isEmpty(); i++)
			Thread.sleep(20);
		shadowOf(app).clearBroadcastIntents();
		return service;
	}

	static void waitFor(int port) throws Exception {
		for (int i = 0; i < 100; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				return;
			} catch (Exception e) {
				Thread.sleep(50);
			}
		}
	}

	/** A datagram (not a discovery) to a UDP port nobody has bound yet comes back "port unreachable". */
	static void waitForUdp(int port) throws Exception {
		DatagramSocket ds = new DatagramSocket();
		ds.connect(InetAddress.getByName("127.0.0.1"), port);
		ds.setSoTimeout(100);
		try {
			for (int i = 0; i < 50; i++) {
				ds.send(new DatagramPacket(new byte[1], 1));
				try {
					ds.receive(new DatagramPacket(new byte[1], 1));
					return;
				} catch (SocketTimeoutException e) {
					return;
				} catch (PortUnreachableException e) {
					Thread.sleep(50);
				}
			}
		} finally {
			ds.close();
		}
	}
}
