package com.teldemex.mobisynapse.core;

import android.content.Context;
import android.util.Log;

import com.teldemex.isharesync.util.LogUtil;
import com.teldemex.mobisynapse.util.DataUtil;
import com.teldemex.mobisynapse.util.FileUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.Socket;
import java.util.List;

import pl.polidea.asl.IScreenshotProvider;

/**
 * Serves one desktop connection on the command port. Requests are an int length and that many
 * bytes of UTF-8 text, served in turn until the desktop closes the connection:
 * an XML call for ServiceInvoke, GETFILE:path, PUTFILE:path, HASH:path or SCREENSHOT.
 * Text replies are an int length and UTF-8 text; a file goes as a long length (-1 when there is
 * none) and its bytes, after which the connection is closed.
 */
public class CreateServerThread extends Thread
{
	private IScreenshotProvider aslProvider;
	private Socket socket;
	private Context context;

	public CreateServerThread(IScreenshotProvider aslProvider, Socket socket, Context context)
	{
		super("CreateServerThread");
		this.aslProvider = aslProvider;
		this.socket = socket;
		this.context = context;
		start();
	}

	public void run()
	{
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			while (true)
			{
				byte[] buf = new byte[in.readInt()];
				in.readFully(buf);
				String request = new String(buf, "UTF-8");

				if (request.startsWith("GETFILE:")) {
					sendFile(request.substring(8), out);
					break;
				} else if (request.startsWith("SCREENSHOT")) {
					String path = null;
					if (aslProvider != null && aslProvider.isAvailable())
						path = aslProvider.takeScreenshot();
					sendFile(path, out);
					break;
				} else if (request.startsWith("PUTFILE:")) {
					String path = request.substring(8);
					boolean saved = FileUtil.saveFile(path, in.readLong(), in);
					writeText(out, saved ? FileUtil.hashFile(path) : "");
				} else if (request.startsWith("HASH:")) {
					writeText(out, FileUtil.hashFile(request.substring(5)));
				} else {
					Object result = null;
					try {
						result = ServiceInvoke.invoke(request, context);
					} catch (Exception e) {
						LogUtil.log("iShareSync", Log.ERROR, "CreateServerThread->invoke exception:", e);
					}

					if (result instanceof byte[]) {
						out.writeInt(((byte[]) result).length);
						out.write((byte[]) result);
						out.flush();
					} else if (result instanceof List) {
						writeText(out, DataUtil.ObjectsToXML((List) result, true));
					} else {
						writeText(out, DataUtil.ObjectToXML(result));
					}
				}
			}
		} catch (Exception e) {
			// the desktop closed the connection
		} finally {
			try {
				socket.close();
			} catch (Exception e) {
			}
		}
	}

	private void writeText(DataOutputStream out, String text) throws Exception
	{
		byte[] b = text.getBytes("UTF-8");
		out.writeInt(b.length);
		out.write(b);
		out.flush();
	}

	private void sendFile(String path, DataOutputStream out) throws Exception
	{
		File file = path == null ? null : new File(path);
		if (file == null || !file.isFile()) {
			out.writeLong(-1);
			out.flush();
			return;
		}
		long length = file.length();
		out.writeLong(length);
		FileUtil.sendFile(file, length, out);
	}
}
