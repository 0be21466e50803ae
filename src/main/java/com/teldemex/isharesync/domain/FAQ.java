package com.teldemex.isharesync.domain;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * One question of the FAQ list (table faqs). type marks the import generation: 0 for the rows
 * being replaced, 1 for the rows of the current import.
 */
public class FAQ {

	private int faq_id;
	private int idx;
	private int type;
	private String title;
	private String description;

	public int getFaq_id() {
		return faq_id;
	}

	public void setFaq_id(int faq_id) {
		this.faq_id = faq_id;
	}

	public int getIdx() {
		return idx;
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public static final class FAQCol implements BaseColumns {

		public static final Uri CONTENT_URI = Uri
				.parse("content://com.teldemex.isharesync.dao.DBProvider/faqs");
	}
}
