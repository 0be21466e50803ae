package com.teldemex.mobisynapse.media;

import java.io.File;
import java.io.FileFilter;

/**
 * 
 * VedioFilter Filter
 * 
 * 
 */
public class VedioFilter implements FileFilter {

	/**
	 * Every directory passes. Files pass only if they end in ".mp4" or ".3gp", case-sensitive.
	 */
	@Override
	public boolean accept(File pathname) {
		boolean go_ahead = false;

		if (pathname.isDirectory()) {
			go_ahead = true;
		} else {
			String name = pathname.getName();
			if (name.endsWith(".mp4") || name.endsWith(".3gp")) {
				go_ahead = true;
			}
		}

		return go_ahead;
	}

}
