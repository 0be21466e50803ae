/*
 * Holds one playlist entry: its id, the audio item it points to, and its position in play order.
 * Values come in through the constructor or the setters and are not validated.
 */
package com.teldemex.mobisynapse.domain;

public class AudioPlaylistMember {
	
	private int id;
	private int audioId;
	private int playOrder;
	
	/**
	 * All three fields start at zero.
	 */
	public AudioPlaylistMember() {
		this.id = 0;
		this.audioId = 0;
		this.playOrder = 0;
	}
	
	public AudioPlaylistMember(int id, int audioId, int playOrder) {
		this.id = id;
		this.audioId = audioId;
		this.playOrder = playOrder;
	}
	
	public int getId() {return id;}
	public void setId(int id) {this.id = id;}
	
	public int getAudioId() {return audioId;}
	public void setAudioId(int audioId) {this.audioId = audioId;}
	
	public int getPlayOrder() {return playOrder;}
	public void setPlayOrder(int playOrder) {this.playOrder = playOrder;}
}
