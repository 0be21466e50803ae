/*
 * Persists FAQ entries through a content provider. It lists them in idx order, loads one with its
 * description, inserts, bulk-updates the type through a raw where clause and deletes all entries
 * of a type. Reads map cursor columns into FAQ objects, and the catch blocks use
 * android.net.ParseException, not the java.text one.
 */
package com.teldemex.isharesync.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.ParseException;
import android.net.Uri;

import com.teldemex.isharesync.domain.FAQ;

import java.util.ArrayList;

public class FAQDao {
	public static ArrayList<FAQ> queryFAQS(ContentResolver resolver) {
		ArrayList<FAQ> faqs = null;
		// description is left out of this projection, so listed FAQs carry no description; getFaq
		// loads it.
		String[] projection = new String[]{"faq_id", "idx", "type", "title"};
		Cursor cur = resolver.query(FAQ.FAQCol.CONTENT_URI, projection, null, null, "idx");
		try {
			faqs = generateFAQS(cur);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return faqs;
	}

	public static FAQ getFaq(ContentResolver resolver, int faq_id) {
		FAQ faq = null;
		Cursor cur = resolver.query(FAQ.FAQCol.CONTENT_URI, null, "faq_id = ? ",
				new String[]{String.valueOf(faq_id)}, null);
		if (cur != null) {
			try {
				// No matching row gives null.
				if (cur.getCount() == 0) {
					cur.close();
				} else {
					FAQ d = new FAQ();
					if (cur.moveToFirst()) {
						d.setFaq_id(cur.getInt(cur.getColumnIndex("faq_id")));
						d.setIdx(cur.getInt(cur.getColumnIndex("idx")));
						d.setType(cur.getInt(cur.getColumnIndex("type")));
						d.setTitle(cur.getString(cur.getColumnIndex("title")));
						d.setDescription(cur.getString(cur.getColumnIndex("description")));
					}
					cur.close();
					// A row read with faq_id 0 or less is treated as absent, and null is returned.
					if (d.getFaq_id() > 0)
						faq = d;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return faq;
	}

	public static boolean doSave(ContentResolver resolver, FAQ faq) {
		boolean b_ok = false;
		try {
			Uri rowUri = resolver.insert(FAQ.FAQCol.CONTENT_URI, setContentValue(faq));
			if (rowUri == null) {
				b_ok = false;
			} else {
				// The new id is the second path segment of the returned URI; for segments [table,
				// 12] the id is 12. Any exception, including a non-numeric segment, yields false.
				faq.setFaq_id(Integer.parseInt(rowUri.getPathSegments().get(1)));
				b_ok = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b_ok;
	}

	public static boolean doUpdate(ContentResolver resolver, int type, String where) {
		boolean b_ok = false;
		try {
			ContentValues values = new ContentValues();
			values.put("type", type);

			// The caller's where clause goes straight to the provider with no arguments. True only
			// means no exception was thrown, even if no row matched.
			resolver.update(FAQ.FAQCol.CONTENT_URI, values, where, null);
			b_ok = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b_ok;
	}

	public static boolean doDelete(ContentResolver resolver, int type) {
		boolean b_ok = false;
		String where = "type = " + String.valueOf(type);
		try {
			// Removes every FAQ of this type.
			resolver.delete(FAQ.FAQCol.CONTENT_URI, where, null);
			b_ok = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b_ok;
	}

	private static ArrayList<FAQ> generateFAQS(Cursor cur) throws ParseException {
		FAQ d;
		ArrayList<FAQ> faqs = null;
		if (cur != null) {
			// An empty result yields null rather than an empty list, so callers of queryFAQS must
			// check for null.
			if (cur.getCount() == 0) {
				cur.close();
			} else {
				faqs = new ArrayList<FAQ>();
				if (cur.moveToFirst()) {
					do {
						d = new FAQ();
						d.setFaq_id(cur.getInt(cur.getColumnIndex("faq_id")));
						d.setIdx(cur.getInt(cur.getColumnIndex("idx")));
						d.setType(cur.getInt(cur.getColumnIndex("type")));
						d.setTitle(cur.getString(cur.getColumnIndex("title")));
						faqs.add(d);
					} while (cur.moveToNext());
				}
				cur.close();
			}
		}
		return faqs;
	}

	private static ContentValues setContentValue(FAQ faq) {
		ContentValues values = new ContentValues();
		values.put("idx", faq.getIdx());
		values.put("type", faq.getType());
		values.put("title", faq.getTitle());
		values.put("description", faq.getDescription());
		return values;
	}
}
