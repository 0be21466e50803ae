/*
 * Accepts every directory, hidden or not, and any file whose name ends with one of thirteen listed
 * audio or container suffixes, such as ".mp3" or ".m4a".
 */
package com.teldemex.mobisynapse.media;

import java.io.File;
import java.io.FileFilter;

/**
 * 
 * Music Filter
 * 
 * 
 */
public class MusicFilter implements FileFilter {

	@Override
	public boolean accept(File pathname) {
		boolean go_ahead = false;

		if (pathname.isDirectory()) {
			go_ahead = true;
		} else {
			String name = pathname.getName();
			// The suffix checks are case-sensitive, so "SONG.MP3" is rejected while "song.mp3"
			// passes.
			if (name.endsWith(".mp3") || name.endsWith(".3gp")
					|| name.endsWith(".mid") || name.endsWith(".ogg")
					|| name.endsWith(".wav") || name.endsWith(".xmf")
					|| name.endsWith(".mp4") || name.endsWith(".m4a")
					|| name.endsWith(".mxmf") || name.endsWith(".rtttl")
					|| name.endsWith(".rtx") || name.endsWith(".ota")
					|| name.endsWith(".imy")) {
				go_ahead = true;
			}
		}

		return go_ahead;
	}

}
