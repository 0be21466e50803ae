package com.teldemex.isharesync;

import android.app.Application;

import com.teldemex.isharesync.dao.TagDao;
import com.teldemex.isharesync.domain.Tag;

import java.util.concurrent.ConcurrentHashMap;

public class mOffice extends Application {
	
	public static Application app = null;
	
	/**
	 * This starts as an empty string, not null.
	 */
	public static String currentPassword = "";
	
	@Override
    public void onCreate() {
        super.onCreate();
        // Static callers such as getTagHashMapKey_ID see null here until onCreate has run.
        app = this;
    }

	
	
	
	/**
	 * Loads all tags, keyed by their id.
	 * @param isReLoad whether to reload the tags from the content provider
	 * @return the tags keyed by id
	 */
	public static ConcurrentHashMap<Integer, Tag> getTagHashMapKey_ID(boolean isReLoad) {
		ConcurrentHashMap<Integer, Tag> tag_hashmap_Key_TAG = new ConcurrentHashMap<Integer, Tag>();
		if (tag_hashmap_Key_TAG.isEmpty() || isReLoad) {
			tag_hashmap_Key_TAG = TagDao.getAllTag(app.getContentResolver());
		}
		return tag_hashmap_Key_TAG;
	}
	
}
