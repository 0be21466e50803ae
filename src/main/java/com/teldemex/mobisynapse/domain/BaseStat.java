package com.teldemex.mobisynapse.domain;

/**
 * Holder for a statistics result text, such as SMSService's comma-separated box counts.
 */
public class BaseStat {
	private String result = "";

	public String getResult() {return result;}
	public void setResult(String result) {this.result = result;}
}
