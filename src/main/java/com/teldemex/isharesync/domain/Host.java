package com.teldemex.isharesync.domain;

/**
 * A desktop host found by HostSearchActivity. connType 0 is USB, 1 Wi-Fi and 2 Bluetooth; hosts
 * are found over the network, so a new one is Wi-Fi.
 */
public class Host {

	public int id;
	public String name;
	public String ip;
	public int connType = 1;

	public Host(int id, String name, String ip) {
		this.id = id;
		this.name = name;
		this.ip = ip;
	}
}
