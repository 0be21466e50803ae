/*
 * Accepts only non-hidden plain files whose extension is "apk" in any case and whose lowercased
 * name contains the search term given to the constructor.
 */
package com.teldemex.mobisynapse.media;

import java.io.File;
import java.io.FileFilter;

public class FileTitleFilter implements FileFilter {

	private String name = "";

	public FileTitleFilter(String name) {
		this.name = name;
	}

	@Override
	public boolean accept(File pathname) {
		boolean go_ahead = false;
		if (!pathname.isHidden() && !pathname.isDirectory()) {
			// Only the file name is lowercased, not the stored term, so a term with uppercase
			// letters never matches.
			String name = pathname.getName().toLowerCase();
			String ext = name.substring(name.lastIndexOf(".") + 1)
					.toLowerCase();
			if ("apk".equals(ext) && name.contains(this.name)) {
				go_ahead = true;
			}
		}
		return go_ahead;
	}

}
