/*
 * Wraps one accepted desktop connection, either a TCP Socket or a BluetoothSocket, and writes
 * framed messages to it. run opens the writer; the SMS forwarder, the host string and the
 * start-sync messages all write through it. Each message is a header line that starts with a
 * prefix and carries zero-padded lengths of the fields, followed by one line with the fields
 * joined together. A write failure closes the socket and removes this object from the service's
 * list. A static method sends the same start-sync frame over a new socket instead, trying several
 * PC ports.
 */
package com.teldemex.mobisynapse.core;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.teldemex.isharesync.util.LogUtil;
import com.teldemex.mobisynapse.util.DataUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SMSAccepted implements Runnable {
	/**
	 * One worker and an unbounded queue run queued SMS sends one at a time, in order. The worker
	 * exits after 5 s idle, and each task is followed by a 10 ms pause so frames are spaced.
	 */
	final ThreadPoolExecutor tpe = new ThreadPoolExecutor(1, 1, 5,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()) {
		{
			allowCoreThreadTimeOut(true);
		}
		@Override
		protected void afterExecute(Runnable r, Throwable t) {
			try {
				Thread.sleep(10L);
			} catch (InterruptedException e) {
			}
		}
	};
	
	/**
	 * The type field holds both the transport and a header selector: HOST marks a TCP Socket and
	 * STRAT a BluetoothSocket; CANCEL only selects a header in getHeadStr.
	 */
	public final static  int ISS_HOST_TYPE = 0;
	public final static  int ISS_STRAT_TYPE = 1;
	public final static  int ISS_CANCEL_TYPE = 2;
	
	private final static String shareSyncHostHead = "mbforiss#:";
	private final static String shareSyncStartSyncHead = "mbforissst#:";
	private final static String shareSyncCancelSyncHead = "mbforisscs#:";
	
	private static int[] pcPorts = { 11072, 11052, 11054, 11074 };
	
	private int type = ISS_HOST_TYPE;
	
	/**
	 * Holds either socket kind; every use casts according to type.
	 */
	private final Object accept;
	/**
	 * Set by run; until then a send throws, which sendString catches and reports as false.
	 */
	private PrintWriter out = null;
		
	private final MobisynapseService myService;
	
	public SMSAccepted(BluetoothSocket accept, MobisynapseService myService)
			throws IOException {
		this.accept = accept;
		this.myService = myService;
		this.type = ISS_STRAT_TYPE;
	}
	
	public SMSAccepted(Socket accept, MobisynapseService myService)
			throws IOException {
		this.accept = accept;
		this.myService = myService;
		this.type = ISS_HOST_TYPE;
	}
	
	public String getSocketAddress()
	{
		BluetoothSocket temp = null;
		Socket temp2 = null;
		String d = null;
		try{
			if (type == ISS_STRAT_TYPE)
			{
				temp = (BluetoothSocket)this.accept;
				d = temp.getRemoteDevice().getAddress();
			} else {
				temp2 = (Socket)this.accept;
				// For a TCP peer this is the InetSocketAddress text, such as "/host:port"; any
				// exception leaves d as null, which setMessage skips.
				d = temp2.getRemoteSocketAddress().toString();
			}
		} catch (Exception e) {
		}
		return d;
	}

	@Override
	public void run() {
			// Autoflushing writers over a 1024-byte buffered stream; nothing is read from the
			// peer. If the stream cannot be opened, the connection is closed and removed from the
			// service list.
			out = null;
			try {
				if (type == ISS_HOST_TYPE)
				{
					out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
							new DataOutputStream(new BufferedOutputStream(
									((Socket)accept).getOutputStream(), 1024)))), true);
				}else{
					out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
							new DataOutputStream(new BufferedOutputStream(
									((BluetoothSocket)accept).getOutputStream(), 1024)))), true);
				}
			} catch (Exception e2) {
				e2.printStackTrace();
				stopListener();
			}
	}
	
	public void sendNew(final String messageBody, final String originatingAddress, final String people, final int peopleId, final String time)
	{
		// Queued so that receiveSMS never blocks on the network, and so concurrent SMS writes do
		// not interleave on out.
		tpe.submit(new Runnable() {
			@Override
			public void run() {
				try {
					sendSms(originatingAddress, messageBody, people, peopleId, time);
				} catch (IOException e) {
					e.printStackTrace();
					LogUtil.log("iShareSync", Log.ERROR, "Sendding new SMS:", e);
					// A failed write closes the connection and removes it from the service list;
					// tasks still queued then fail in the same way.
					stopListener();
				}
			}
			
		});
	}
	
	public void stopListener()
	{
		LogUtil.log("iShareSync", Log.ERROR, "ACCEPTED -- CLOSE");
		// Each close sits in its own try, so a failure there still lets the socket close and the
		// service removal run.
		try { out.close(); out = null; } catch (Exception e){}
		try { 
			if (type == ISS_HOST_TYPE)
				((Socket)accept).close();
			else
				((BluetoothSocket)accept).close(); 
		} catch (IOException e) {}
		myService.remove(this);
	}
	
	private String getHeadStr(int type)
	{
		String result = null;
		switch (type){
		case ISS_HOST_TYPE:
			result = shareSyncHostHead;
			break;
		case ISS_CANCEL_TYPE:
			result = shareSyncCancelSyncHead;
			break;
		case ISS_STRAT_TYPE:
			result = shareSyncStartSyncHead;
			break;
		}
		return result;
	}
	
	// tries each PC port in turn until the start-sync message is delivered
	public static boolean startSyncAndDBPath(String token, String address,
			String dbPath, String deviceId, String hostPwd, String proVersion, String ip) {
		boolean result = false;
		int i = 0;
		boolean isChanged = true;
		// isChanged goes true only when an attempt throws, which moves i to the next port. The
		// first delivery ends the loop with true; after four failures the bounds check breaks out
		// with false.
		while (isChanged) {
			Socket client = null;
			try{
				if (i >= pcPorts.length) {
					break;
				}
				
				isChanged = false;
				
				client = new Socket(address, pcPorts[i]);
				
				StringBuilder lenMsg = new StringBuilder();
				
				// dbPath, deviceId, the hashed password and ip take three digits, while proVersion
				// and token take two. Example: lengths 25, 15, 32, 5, 0 and 40 give
				// "0250150320500040". The fixed widths hold only up to 999 or 99.
				int len = dbPath.length();
				String temp = String.valueOf(len);
				if (len < 10) {
					temp = "00" + temp;
				} else if (len < 100) {
					temp = "0" + temp;
				}
				lenMsg.append(temp);
				len = deviceId.length();
				temp = String.valueOf(len);
				if (len < 10) {
					temp = "00" + temp;
				} else if (len < 100) {
					temp = "0" + temp;
				}
				lenMsg.append(temp);
				// The password is hashed before its length is taken, so the header holds the hash
				// length, not the raw one.
				hostPwd = DataUtil.toMd5(hostPwd);
				len = hostPwd.length();
				temp = String.valueOf(len);
				if (len < 10) {
					temp = "00" + temp;
				} else if (len < 100) {
					temp = "0" + temp;
				}
				lenMsg.append(temp);
				len = proVersion.length();
				temp = String.valueOf(len);
				if (len < 10) {
					temp = "0" + temp;
				}
				lenMsg.append(temp);
				len = ip.length();
				temp = String.valueOf(len);
				if (len < 10) {
					temp = "00" + temp;
				} else if (len < 100) {
					temp = "0" + temp;
				}
				lenMsg.append(temp);
				len = token.length();
				temp = String.valueOf(len);
				if (len < 10) {
					temp = "0" + temp;
				}
				lenMsg.append(temp);

				PrintWriter out = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(new DataOutputStream(
								new BufferedOutputStream(client
										.getOutputStream(), 1024)))), true);

				// Header line, then payload line; the payload fields have no separators, so the PC
				// splits them using the lengths in the header.
				out.println(shareSyncStartSyncHead + lenMsg.toString());
				out.flush();
				out.println(dbPath + deviceId + hostPwd + proVersion + ip + token);
				out.flush();
				out.close();
				client.close();
				result = true;
			} catch (Exception ex) {
				// Any failure, including a refused connection, moves on to the next port and
				// closes the half-open socket.
				isChanged = true;
				i++;
				if (client != null)
					try {
						client.close();
					} catch (Exception e) {
					}
			}
		}

		return result;

	}
	
	public boolean sendHostString(String content) throws IOException
	{
		return sendString(ISS_HOST_TYPE, content);
	}
	
	public boolean sendStartSyncString(String token, String dbPath,
			String deviceId, String hostPwd, String addinVersion) throws IOException {
		return sendString(ISS_STRAT_TYPE, token, dbPath, deviceId, hostPwd, addinVersion);
	}
	
	public boolean sendCancelSyncString(String content) throws IOException
	{
		return sendString(ISS_CANCEL_TYPE, content);
	}
	
	/**
	 * Single-field frame with a three-digit length. Example: content "1|x" gives the header
	 * "mbforiss#:003" and then the line "1|x".
	 */
	private boolean sendString(int type, String content) throws IOException
	{
		boolean result = true;
		try {
			int len = content.length();
			String temp = String.valueOf(len);
			if (len < 10) {
				temp = "00" + temp;
			} else if (len < 100) {
				temp = "0" + temp;
			}
			// Errors are caught here and reported as false, so the declared IOException is never
			// thrown.
			out.println(getHeadStr(type)
					+ temp);
			out.flush();
			out.println(content);
			out.flush();
		} catch (Exception e) {
			result = false;
		}
		return result;
		
	}
	
	/**
	 * Same frame as the static startSyncAndDBPath but without the ip field, sent over this
	 * connection's persistent writer.
	 */
	private boolean sendString(int type, String token, String dbPath, String deviceId, String hostPwd, String proVersion) throws IOException
	{
		boolean result = true;
		try {
			hostPwd = DataUtil.toMd5(hostPwd);
			
			StringBuilder lenMsg = new StringBuilder();
			
			int len = dbPath.length();
			String temp = String.valueOf(len);
			if (len < 10) {
				temp = "00" + temp;
			} else if (len < 100) {
				temp = "0" + temp;
			}
			lenMsg.append(temp);
			len = deviceId.length();
			temp = String.valueOf(len);
			if (len < 10) {
				temp = "00" + temp;
			} else if (len < 100) {
				temp = "0" + temp;
			}
			lenMsg.append(temp);
			len = hostPwd.length();
			temp = String.valueOf(len);
			if (len < 10) {
				temp = "00" + temp;
			} else if (len < 100) {
				temp = "0" + temp;
			}
			lenMsg.append(temp);
			len = proVersion.length();
			temp = String.valueOf(len);
			if (len < 10) {
				temp = "0" + temp;
			}
			lenMsg.append(temp);
			len = token.length();
			temp = String.valueOf(len);
			if (len < 10) {
				temp = "0" + temp;
			}
			lenMsg.append(temp);

			out.println(getHeadStr(type)
					+ lenMsg.toString());
			out.flush();
			
			out.println(dbPath + deviceId + hostPwd + proVersion + token);
			out.flush();
		} catch (Exception e) {
			result = false;
		}
		return result;
		
	}
	
	/**
	 * The header holds the address length in two digits, the message length in four, the people
	 * length in two and the time length unpadded. Example: lengths 11, 5, 4 and 13 give
	 * "nsnew#:1100050413". peopleId comes last in the payload and has no length field.
	 */
	public void sendSms(String address, String message, String people,
			int peopleId, String time) throws IOException {
		String finalMsg = "nsnew#:";
		int len = address.length();
		String temp;
		if (len > 9) {
			finalMsg += len;
		} else {
			temp = "0" + String.valueOf(len);
			finalMsg += temp;
		}
		// A null message is sent as empty, so its length field is "0000".
		if (message == null)
			message = "";
		len = message.length();
		
		if (len > 999)
			temp = "";
		else if (len > 99)
			temp = "0";
		else if (len > 9)
			temp = "00";
		else
			temp = "000";
		temp += String.valueOf(len);
		
		finalMsg += temp;
		len = people.length();
		
		if (len > 9) {
			finalMsg += len;
		} else {
			temp = "0" + String.valueOf(len);
			finalMsg += temp;
		}
		finalMsg += String.valueOf(time.length());
		
		out.println(finalMsg);
		out.flush();
		
		finalMsg = address + message + people + time + String.valueOf(peopleId);
		out.println(finalMsg);
		out.flush();
		// PrintWriter hides write errors; checkError turns them into an IOException so that
		// sendNew closes this connection.
		if (out.checkError())
			throw new IOException("Connection write failed");
	}
}
