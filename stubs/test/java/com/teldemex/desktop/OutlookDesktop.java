package com.teldemex.desktop;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the desktop program's Outlook sync (its iShareSync bridge, mobisynapse
 * service/iShareSyncService), on the phone server through Desktop's client methods. Its merge with
 * Outlook is its own work: it runs SQL on the database it received (with the sqlite3 program), as
 * Outlook's changes would, and sends that database back.
 *
 * <pre>
 * java -cp target/test-classes com.teldemex.desktop.OutlookDesktop sync [MODULES [SQL]]
 * </pre>
 * starts a sync from the desktop (getTokenByHost); MODULES: the SyncDirection ordinals (0 none,
 * 1 both) of task, calendar, contacts, note and native calendar (default 1,1,1,1,1); SQL: the
 * merge (default: a task added in Outlook). A sync the phone starts (SyncActivity) is answered by
 * answerPhone (push channel) or acceptPhone (its own connection, after a host search).
 */
public class OutlookDesktop {
	static final String SERVICE = "com.teldemex.mobisynapse.service.iShareSyncService@";
	public static final String MODULES = "1,1,1,1,1";
	public static final String MERGE = "INSERT INTO task (subject, guid, type, create_time, update_time, sync_time)"
			+ " VALUES ('Call Anna (from Outlook)', 'outlook-task-1', 2, datetime('now'), datetime('now'), datetime('now'))";

	public static void main(String[] args) throws Exception {
		if (args.length == 0 || !args[0].equals("sync")) {
			System.out.println("usage: sync [MODULES [SQL]]");
			System.exit(2);
		}
		System.out.println("protocol version " + call("getProtocolVer"));
		String token = call("getTokenByHost", "Desktop");
		if (token.isEmpty())
			System.out.println("the phone is busy syncing");
		else
			System.out.println("sync " + (exchange(token, args.length > 1 ? args[1] : MODULES, args.length > 2 ? args[2] : MERGE)
					? "done" : "failed"));
	}

	/** Calls iShareSyncService@method with String parameters; the reply's value ("" for none). */
	public static String call(String method, String... params) throws Exception {
		StringBuilder xml = new StringBuilder(Desktop.HEADER + "<call method=\"" + SERVICE + method + "\">");
		for (String p : params)
			xml.append("<String><![CDATA[").append(p).append("]]></String>");
		String reply = new String(Desktop.request(xml + "</call>"), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("<(String|Integer|Boolean)>([^<]*)<").matcher(reply);
		if (!m.find())
			return "";
		return m.group(1).equals("String") ? new String(Base64.getDecoder().decode(m.group(2)), StandardCharsets.UTF_8) : m.group(2);
	}

	/**
	 * The phone's side of a sync it starts on the push channel: its host query ("mbforiss#:") is
	 * answered with this host, then its start message gives the token.
	 */
	public static String answerPhone(Socket push, String name) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(push.getInputStream()));
		String head;
		while (!(head = in.readLine()).startsWith("mbforiss#:"))
			in.readLine();
		String[] query = in.readLine().split("\\|");
		System.out.println("< host query " + query[0] + "|" + query[1]);
		call("sendHostForiShareSync", query[0] + "|" + Desktop.HOST + "|" + name);
		while (!(head = in.readLine()).startsWith("mbforissst#:"))
			in.readLine();
		return token(head, in.readLine());
	}

	/** The phone's start message on a connection of its own (after a host search), to 11072; the token. */
	public static String acceptPhone(ServerSocket listener) throws Exception {
		try (Socket s = listener.accept()) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			return token(in.readLine(), in.readLine());
		}
	}

	/**
	 * A start message "mbforissst#:" with the lengths (3, 3, 3, 2, [3,] 2 digits) of the database
	 * path, device id, password hash, protocol version, [the phone's address,] token; the token.
	 */
	static String token(String head, String body) {
		String digits = head.substring(12);
		int at = 0, from = 0;
		for (int i = 0; from < digits.length() - 2; i++) {
			int n = i < 3 || (i == 4 && digits.length() == 16) ? 3 : 2;
			at += Integer.parseInt(digits.substring(from, from += n));
		}
		return body.substring(at, at + Integer.parseInt(digits.substring(from)));
	}

	/**
	 * The exchange: takes the database (requestDBPath, then the phone's progress to 100), merges
	 * Outlook's changes into it (sql), sends it back as isharesync_tmp.sqlite beside it, hands it
	 * over (revDBPath), waits for the phone to take it in, and reports its own progress on the way.
	 * True when the phone reports 100 both times.
	 */
	public static boolean exchange(String token, String modules, String sql) throws Exception {
		String path = call("requestDBPath", token, modules);
		System.out.println("database on the phone: " + path);
		if (path.isEmpty() || progress(token) != 100)
			return report(token, -1, "Prepare data failed");
		File local = File.createTempFile("outlook", ".sqlite");
		Desktop.download("GETFILE:" + path, local);
		report(token, 30, "Merging with Outlook");
		Process p = new ProcessBuilder("sqlite3", local.getPath(), sql).redirectErrorStream(true).start();
		System.out.print(new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		if (p.waitFor() != 0)
			return report(token, -1, "Merge failed");
		String back = new File(new File(path).getParent(), "isharesync_tmp.sqlite").getPath();
		if (!Desktop.hash(local).equals(Desktop.upload(local, back)))
			return report(token, -1, "Upload failed");
		report(token, 70, "Sending back to the phone");
		if (!call("revDBPath", token, back).equals("true") || progress(token) != 100)
			return report(token, -1, "Process back data failed");
		return report(token, 100, "Sync completed");
	}

	/** Polls the phone's progress until it is 100 or below 0 (a minute at most). */
	static int progress(String token) throws Exception {
		int value = 0;
		for (int i = 0; i < 600 && value >= 0 && value < 100; i++) {
			Thread.sleep(100);
			value = Integer.parseInt(call("getProgressValue", token));
		}
		System.out.println("phone progress " + value);
		return value;
	}

	/** The desktop's own progress, "percent:message:token"; true for 100. */
	static boolean report(String token, int percent, String msg) throws Exception {
		System.out.println(percent + "% " + msg);
		call("receiveOutlookSyncProgress", percent + ":" + msg + ":" + token);
		return percent == 100;
	}
}
