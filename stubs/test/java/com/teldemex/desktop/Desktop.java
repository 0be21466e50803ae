package com.teldemex.desktop;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.zip.CRC32;

/**
 * Stand-in for the desktop sync program that drives the phone server
 * (com.teldemex.mobisynapse.core.MobisynapseService). Plain JDK; speaks the command-port framing of
 * core/CreateServerThread, the UDP discovery and hello, and reads the SMS push channel.
 *
 * <pre>
 * java -cp target/test-classes com.teldemex.desktop.Desktop handshake
 *   call '&lt;call method="com.teldemex.mobisynapse.service.DeviceService@getDevice"&gt;&lt;String&gt;x&lt;/String&gt;&lt;/call&gt;'
 *   get REMOTE LOCAL | put LOCAL REMOTE | screenshot LOCAL.png | discover | listen SECONDS | sms SECONDS
 * </pre>
 * The phone's address is -Dphone.host (default 127.0.0.1).
 */
public class Desktop {
	public static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	static final int[] PORTS = { 12063, 12057, 12053, 12077 };
	static final int[] HELLO_PORTS = { 12194, 12198 };
	public static final String HOST = System.getProperty("phone.host", "127.0.0.1");

	public static void main(String[] args) throws Exception {
		String cmd = args.length > 0 ? args[0] : "";
		if (cmd.equals("handshake")) {
			printReply(call(HEADER + "OK"));
		} else if (cmd.equals("call") && args.length == 2) {
			printReply(call(args[1].startsWith("<?xml") ? args[1] : HEADER + args[1]));
		} else if (cmd.equals("get") && args.length == 3) {
			String hash = new String(request("HASH:" + args[1]), StandardCharsets.UTF_8);
			long length = download("GETFILE:" + args[1], new File(args[2]));
			check(length, hash, new File(args[2]));
		} else if (cmd.equals("put") && args.length == 3) {
			File local = new File(args[1]);
			check(local.length(), upload(local, args[2]), local);
		} else if (cmd.equals("screenshot") && args.length == 2) {
			long length = download("SCREENSHOT", new File(args[1]));
			System.out.println(length < 0 ? "no screenshot" : "screenshot: " + length + " bytes -> " + args[1]);
		} else if (cmd.equals("discover")) {
			String[] hellos = discover();
			for (int i = 0; i < hellos.length; i++)
				System.out.println(hellos[i] == null ? "no hello on " + HELLO_PORTS[i] : "hello on " + HELLO_PORTS[i] + ": " + hellos[i]);
		} else if (cmd.equals("listen") && args.length == 2) {
			String[] hello = listen(Integer.parseInt(args[1]));
			System.out.println(hello == null ? "no broadcast" : "broadcast from " + hello[1] + ": " + hello[0]);
			if (hello != null)
				printReply(request(connect(hello[1]), HEADER + "OK"));
		} else if (cmd.equals("sms") && args.length == 2) {
			sms(Integer.parseInt(args[1]));
		} else {
			System.out.println("usage: handshake | call XML | get REMOTE LOCAL | put LOCAL REMOTE"
					+ " | screenshot LOCAL.png | discover | listen SECONDS | sms SECONDS");
			System.exit(2);
		}
	}

	/** The command port is not announced: try the four in the phone's order. */
	public static Socket connect() throws Exception {
		return connect(HOST);
	}

	public static Socket connect(String host) throws Exception {
		for (int port : PORTS) {
			try {
				Socket s = new Socket(host, port);
				System.out.println("connected to " + host + ":" + port);
				return s;
			} catch (Exception e) {
			}
		}
		throw new Exception("phone server not listening on " + host + " ports 12063, 12057, 12053, 12077");
	}

	public static void writeText(DataOutputStream out, String text) throws Exception {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		out.writeInt(b.length);
		out.write(b);
		out.flush();
	}

	public static String readText(DataInputStream in) throws Exception {
		byte[] b = new byte[in.readInt()];
		in.readFully(b);
		return new String(b, StandardCharsets.UTF_8);
	}

	/** One request on its own connection; the reply's bytes (UTF-8 text, or a byte[] result). */
	public static byte[] request(String text) throws Exception {
		try (Socket s = connect()) {
			return request(s, text);
		}
	}

	/** One request on an open connection, which stays open for the next. */
	public static byte[] request(Socket s, String text) throws Exception {
		writeText(new DataOutputStream(s.getOutputStream()), text);
		DataInputStream in = new DataInputStream(s.getInputStream());
		byte[] b = new byte[in.readInt()];
		in.readFully(b);
		return b;
	}

	public static byte[] call(String xml) throws Exception {
		System.out.println("> " + xml);
		return request(xml);
	}

	/** Prints the reply; Base64 values (String replies, object properties) are shown decoded after "=". */
	static void printReply(byte[] reply) {
		String text = new String(reply, StandardCharsets.UTF_8);
		if (!text.isEmpty() && !text.startsWith("<?xml")) {
			System.out.println("< " + reply.length + " bytes (binary)");
			return;
		}
		System.out.println("< " + (text.isEmpty() ? "(empty: null or void)" : text));
		java.util.regex.Matcher m = java.util.regex.Pattern
				.compile("<String>([^<]*)</String>|name = \"(\\w+)\" type=\"(\\w+)\"><!\\[CDATA\\[([^\\]]*)\\]\\]>").matcher(text);
		while (m.find()) {
			String value = m.group(1) != null ? m.group(1) : m.group(4);
			if (m.group(1) != null || !m.group(3).matches("int|Integer|long|Long|boolean|Boolean|Date"))
				value = new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
			System.out.println("  " + (m.group(2) != null ? m.group(2) : "String") + " = " + value);
		}
	}

	/** A file reply: long length (-1: none) and the bytes; the phone then closes the connection. */
	public static long download(String text, File local) throws Exception {
		try (Socket s = connect()) {
			writeText(new DataOutputStream(s.getOutputStream()), text);
			DataInputStream in = new DataInputStream(s.getInputStream());
			long length = in.readLong();
			if (length < 0)
				return length;
			try (OutputStream out = new FileOutputStream(local)) {
				byte[] buf = new byte[8192];
				long left = length;
				int n;
				while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) != -1) {
					out.write(buf, 0, n);
					left -= n;
				}
			}
			return length;
		}
	}

	/** PUTFILE: the file's length and bytes; the phone's hash of what it saved ("" if it could not). */
	public static String upload(File local, String remote) throws Exception {
		try (Socket s = connect()) {
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			writeText(out, "PUTFILE:" + remote);
			out.writeLong(local.length());
			out.write(Files.readAllBytes(local.toPath()));
			out.flush();
			return readText(new DataInputStream(s.getInputStream()));
		}
	}

	/** The phone's hash: CRC32 in upper-case hex without leading zeros. */
	public static String hash(File file) throws Exception {
		CRC32 crc = new CRC32();
		crc.update(Files.readAllBytes(file.toPath()));
		return Long.toHexString(crc.getValue()).toUpperCase();
	}

	static void check(long length, String phoneHash, File local) throws Exception {
		if (length < 0) {
			System.out.println("no such file on the phone");
			return;
		}
		String mine = hash(local);
		System.out.println(local + ": " + local.length() + " bytes, hash " + mine + ", phone's hash " + phoneHash
				+ (mine.equals(phoneHash) ? " (match)" : " (MISMATCH)"));
	}

	/** Listens for the phone's TCP hello on 12194 and 12198 (after discovery, or a manual connect). */
	public static ServerSocket[] helloListeners() throws Exception {
		return new ServerSocket[] { new ServerSocket(HELLO_PORTS[0]), new ServerSocket(HELLO_PORTS[1]) };
	}

	/** The hellos that came within 10 s (null where none), one per listener, which are closed. */
	public static String[] readHellos(ServerSocket[] listeners) throws Exception {
		String[] hellos = new String[listeners.length];
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].setSoTimeout(10000);
			try (Socket s = listeners[i].accept()) {
				hellos[i] = new String(s.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			} catch (SocketTimeoutException e) {
			} finally {
				listeners[i].close();
			}
		}
		return hellos;
	}

	/** UDP "Mobisynapse" to 12579; the phone answers with its hello on TCP 12194 and 12198. */
	public static String[] discover() throws Exception {
		ServerSocket[] listeners = helloListeners();
		try (DatagramSocket ds = new DatagramSocket()) {
			byte[] b = "Mobisynapse".getBytes(StandardCharsets.UTF_8);
			ds.send(new DatagramPacket(b, b.length, InetAddress.getByName(HOST), 12579));
		}
		return readHellos(listeners);
	}

	/** Waits for the phone's Wi-Fi auto-connect broadcast (UDP 12107); its hello and sender address, or null. */
	public static String[] listen(int seconds) throws Exception {
		try (DatagramSocket ds = new DatagramSocket(12107)) {
			ds.setSoTimeout(seconds * 1000);
			byte[] b = new byte[1024];
			DatagramPacket dp = new DatagramPacket(b, b.length);
			ds.receive(dp);
			return new String[] { new String(b, 0, dp.getLength(), StandardCharsets.UTF_8), dp.getAddress().getHostAddress() };
		} catch (SocketTimeoutException e) {
			return null;
		}
	}

	/** Connects to the phone's push channel (TCP 12066). */
	public static Socket pushChannel() throws Exception {
		Socket s = new Socket(HOST, 12066);
		System.out.println("connected to " + HOST + ":12066");
		return s;
	}

	/**
	 * An incoming SMS (header "nsnew#:" with the lengths of address (2), message (4), name (2) and
	 * time (the rest); body line: the fields, then the contact id): address, message, name, time, id.
	 */
	public static String[] readSms(String header, String body) {
		int[] len = { Integer.parseInt(header.substring(7, 9)), Integer.parseInt(header.substring(9, 13)),
				Integer.parseInt(header.substring(13, 15)), Integer.parseInt(header.substring(15)) };
		String[] fields = new String[5];
		int at = 0;
		for (int i = 0; i < 4; i++)
			fields[i] = body.substring(at, at += len[i]);
		fields[4] = body.substring(at);
		return fields;
	}

	/** Prints the phone's pushed lines (header line, body line) until none comes for some seconds. */
	static void sms(int seconds) throws Exception {
		try (Socket s = pushChannel()) {
			s.setSoTimeout(seconds * 1000);
			BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream()));
			String line, header = null;
			while ((line = r.readLine()) != null) {
				System.out.println("< " + line);
				if (header != null)
					System.out.println("  from, text, name, time, contact id: " + String.join(" | ", readSms(header, line)));
				header = line.startsWith("nsnew#:") ? line : null;
			}
		} catch (SocketTimeoutException e) {
			System.out.println("(" + seconds + " s passed)");
		}
	}
}
