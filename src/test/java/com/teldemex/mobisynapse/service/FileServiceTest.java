/*
 * Exercises the desktop's file browser calls through text(), which sends a FileService request to
 * the running server and returns the reply as text. Files are laid out on the SD card directory sd
 * with put() or plain java.io before the calls. Each test then checks both the reply (Boolean,
 * Integer or a list of DMFile blocks) and the files left on disk.
 */
package com.teldemex.mobisynapse.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** The desktop's file browser calls (FileService) through the running phone server, on the SD card. */
public class FileServiceTest extends SdCardServerTest {
	/**
	 * Replies are compared as whole strings, so these are the full reply texts of a boolean
	 * result.
	 */
	static final String F = "FileService@", TRUE = "<Boolean>true</Boolean>", FALSE = "<Boolean>false</Boolean>";

	/**
	 * The File element tells a file (true) from a folder (false) for create, and each rename takes
	 * two of these blocks: the old path, then the new one.
	 */
	static String dmFile(String path, boolean file) {
		return "<DMFile><FullName>" + path + "</FullName><File>" + file + "</File></DMFile>";
	}

	static String paths(String... paths) {
		// Joining with the closing and opening tags gives one String element for each path, inside
		// a single Array.
		return "<Array><String>" + String.join("</String><String>", paths) + "</String></Array>";
	}

	@Test
	public void sdCardIsBrowsedAndChanged() throws Exception {
		put("/Music/a.mp3", new byte[] { 1, 2, 3 });
		new File(sd, "DCIM").mkdir();
		// An empty folder with page 0 lists the SD card root, which holds only Music and DCIM
		// here.
		String root = text(F + "getDMFiles", "<String></String><Int32>0</Int32>"); // no folder: the SD card
		assertEquals(root, 2, count(root, "<DMFile>"));
		assertTrue(root, root.contains("<DMFile>\nname=Music;\nfullName=" + sd + "/Music;\nfile=false;"));
		String music = text(F + "getDMFiles", "<String>" + sd + "/Music</String>");
		assertTrue(music, music.startsWith("<list>\n<DMFile>\nname=a.mp3;\nfullName=" + sd + "/Music/a.mp3;\nfile=true;\nsize=3;\nupdateTime="));
		assertEquals("<Integer>2</Integer>", text(F + "getCount", "<String></String>"));

		assertEquals(TRUE, text(F + "createDMFile", dmFile(sd + "/Notes", false)));
		assertEquals(TRUE, text(F + "createDMFile", dmFile(sd + "/Notes/todo.txt", true)));
		// addFolder creates the missing parents too: Old is made along with 2012.
		assertEquals(TRUE, text(F + "addFolder", "<String>" + sd + "/Notes/Old/2012</String>"));
		assertEquals(TRUE, text(F + "updateDMFile", dmFile(sd + "/Notes/todo.txt", true) + dmFile(sd + "/Notes/done.txt", true)));
		assertEquals(TRUE + FALSE, text(F + "fileExist", "<String>" + sd + "/Notes/done.txt</String>")
				+ text(F + "fileExist", "<String>" + sd + "/Notes/todo.txt</String>"));
		assertEquals(TRUE, text(F + "removeDMFile", "<String>" + sd + "/Notes/done.txt</String>"));
		// Removing Notes succeeds while it still holds the Old/2012 folders, so a folder is
		// removed together with its contents.
		assertEquals("<Integer>1</Integer>", text(F + "removeDMFiles", paths(sd + "/Notes")));
		assertFalse(new File(sd, "Notes").exists());
	}

	/** 20 a page; the count is of the whole folder. */
	@Test
	public void foldersArePagedByTwenty() throws Exception {
		for (int i = 0; i < 45; i++)
			new File(sd, "f" + i).createNewFile();
		int[] pages = new int[4];
		for (int page = 0; page < 4; page++)
			pages[page] = count(text(F + "getDMFiles", "<String>" + sd + "</String><Int32>" + page + "</Int32>"), "<DMFile>");
		// 45 files give pages of 20, 20 and 5, and page 3 starts past the end, so it is empty.
		assertArrayEquals(new int[] { 20, 20, 5, 0 }, pages);
		assertEquals("<Integer>45</Integer>", text(F + "getCount", "<String>" + sd + "</String>"));
	}

	/** removeDMFiles stops at the first failure: 0 none, 2 some, 1 all; single removes, creates and renames. */
	@Test
	public void removalsAndCreationsReportWhatHappened() throws Exception {
		String a = put("/a.txt", new byte[] { 1 }), b = put("/b.txt", new byte[] { 2 });
		// The missing path comes first, so the call stops there with 0, and a.txt is left to be
		// removed by the next call.
		assertEquals("<Integer>0</Integer>", text(F + "removeDMFiles", paths(sd + "/none", a)));
		// a.txt goes, the missing path stops the run and b.txt stays, which is reported as 2.
		assertEquals("<Integer>2</Integer>", text(F + "removeDMFiles", paths(a, sd + "/none", b)));
		assertTrue(new File(b).exists() && !new File(a).exists());
		assertEquals("<Integer>1</Integer>", text(F + "removeDMFiles", paths(b)));

		String c = put("/Full/c.txt", new byte[] { 3 }), d = put("/Full/d.txt", new byte[] { 4 });
		// A rename onto an existing file fails, and so does a rename of a missing file, so nothing
		// is created.
		assertEquals(FALSE + FALSE, text(F + "updateDMFile", dmFile(c, true) + dmFile(d, true))
				+ text(F + "updateDMFile", dmFile(sd + "/none", true) + dmFile(sd + "/new.txt", true)));
		assertTrue(new File(c).exists() && !new File(sd, "new.txt").exists());
		// The non-empty folder Full is refused, while removing a path that does not exist reports
		// true.
		assertEquals(FALSE + TRUE, text(F + "removeDMFile", "<String>" + sd + "/Full</String>") + text(F + "removeDMFile", "<String>" + sd + "/none</String>"));
		assertEquals(FALSE, text(F + "createDMFile", dmFile(sd + "/Full", false)));
	}
}
