package com.teldemex.isharesync.domain;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Key/value settings kept in the database (table profile: p_key, p_value), e.g. last_update_faq.
 */
public class Profile {

	public static final class ProfileCol implements BaseColumns {

		public static final Uri CONTENT_URI = Uri
				.parse("content://com.teldemex.isharesync.dao.DBProvider/profile");
	}
}
