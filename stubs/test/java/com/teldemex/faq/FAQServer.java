package com.teldemex.faq;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the FAQ web server that FAQActivity asks (GET .../apps/itask/faq4phone.php
 * ?last_update=&lt;yyyyMMddHHmmss&gt;&amp;appVersion=&lt;versionName&gt;). Plain JDK, localhost. It holds
 * FAQ entries and the time they were last changed; a caller older than that gets every entry as
 * UTF-8 "title\u0002body\u0002...\u0002&lt;last changed&gt;", a caller up to date gets an empty reply.
 * Point the app at it with -Dfaq.url=http://localhost:PORT/apps/itask/faq4phone.php.
 *
 * <pre>java -cp target/test-classes com.teldemex.faq.FAQServer [PORT]</pre>
 */
public class FAQServer {
	public static final String PATH = "/apps/itask/faq4phone.php";

	private final List<String[]> entries = new ArrayList<String[]>();
	private String lastUpdate = "20000101010101";
	private int status = 200;
	private HttpServer server;

	/** Adds an entry and marks the FAQ changed at lastUpdate (yyyyMMddHHmmss). */
	public synchronized void add(String title, String body, String lastUpdate) {
		entries.add(new String[] { title, body });
		this.lastUpdate = lastUpdate;
	}

	/** An HTTP status other than 200 answers every request with that status and no body. */
	public synchronized void setStatus(int status) {
		this.status = status;
	}

	public synchronized String reply(String callerLastUpdate) {
		if (callerLastUpdate != null && callerLastUpdate.compareTo(lastUpdate) >= 0)
			return "";
		StringBuilder sb = new StringBuilder();
		for (String[] e : entries)
			sb.append(e[0]).append('\u0002').append(e[1]).append('\u0002');
		return sb.append(lastUpdate).toString();
	}

	/** Starts on localhost; port 0 takes a free one. Returns the URL for -Dfaq.url. */
	public String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(PATH, ex -> answer(ex));
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		String caller = null;
		for (String pair : (query == null ? "" : query).split("&"))
			if (pair.startsWith("last_update="))
				caller = pair.substring("last_update=".length());
		int code;
		byte[] body;
		synchronized (this) {
			code = status;
			body = code == 200 ? reply(caller).getBytes(StandardCharsets.UTF_8) : new byte[0];
		}
		System.out.println("FAQServer: " + ex.getRequestURI() + " -> " + code + ", " + body.length + " bytes");
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws Exception {
		FAQServer faq = new FAQServer();
		faq.add("How do I sync with Outlook?",
				"Start the desktop program, then tap Sync on the phone and pick your computer from the list.",
				"20120301000000");
		faq.add("Where are my backups?",
				"Menu, Backups: each backup is a file in the isharesync/backup folder of the phone's storage.",
				"20120301000000");
		System.out.println("FAQ stand-in at " + faq.start(args.length > 0 ? Integer.parseInt(args[0]) : 8089));
	}
}
