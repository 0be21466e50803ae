/*
 * Accepts every non-hidden directory and any non-hidden file whose text after the last dot is
 * "apk" in any case; a file with no dot is judged by its whole name, so one named "apk" passes.
 */
package com.teldemex.mobisynapse.media;

import java.io.File;
import java.io.FileFilter;

/**
 * 
 * APK Filter
 * 
 * 
 */
public class ApkFilter implements FileFilter {

	@Override
	public boolean accept(File pathname) {
		boolean go_ahead = false;

		if (!pathname.isHidden()) {
			if (pathname.isDirectory()) {
				go_ahead = true;
			} else {
				String name = pathname.getName();
				String ext = name.substring(name.lastIndexOf(".") + 1)
						.toLowerCase();
				if ("apk".equals(ext)) {
					go_ahead = true;
				}
			}
		}

		return go_ahead;
	}

}
