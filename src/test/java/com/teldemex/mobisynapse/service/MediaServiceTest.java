/*
 * Exercises the desktop's media calls through text() and call(), which send MediaService requests
 * to the running server. Files are put on the SD card with put(), and media store rows are
 * inserted directly with insert() where a test needs rows without the service's add path. The type
 * argument selects the store: 0 images, 2 music, 3 ringtones, 5 notifications, 6 alarms and 4
 * wallpaper. The tests check reply text, files on disk and the rows that later listings show.
 */
package com.teldemex.mobisynapse.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import android.content.ContentValues;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Images;

import com.teldemex.device.MediaWallpaperManager;

/** The desktop's media calls (MediaService) through the running phone server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaServiceTest extends SdCardServerTest {
	static final String M = "MediaService@", TRUE = "<Boolean>true</Boolean>", FALSE = "<Boolean>false</Boolean>";
	/**
	 * Three bytes, so a song file's size is listed as 3.
	 */
	static final byte[] SOUND = { 1, 2, 3 };

	/**
	 * Encodes a black image of the given size as PNG bytes, for writing as a photo or comparing as
	 * a wallpaper.
	 */
	static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	static String song(String path, String title) {
		// The display name is the path's last segment, and artist, album and duration are always
		// the same, so listings can be checked for them.
		return "<BaseMedia><Path>" + path + "</Path><DisplayName>" + new File(path).getName() + "</DisplayName><Title>" + title
				+ "</Title><Artist>Ann</Artist><Album>First</Album><Duration>1000</Duration></BaseMedia>";
	}

	static String member(int audioId, int order) {
		return "<AudioPlaylistMember><AudioId>" + audioId + "</AudioId><PlayOrder>" + order + "</PlayOrder></AudioPlaylistMember>";
	}

	static String list(int type, int page, boolean loadAll) throws Exception {
		// Sends type, page and loadAll. With loadAll false, images are kept to DCIM.
		return text(M + "getMediaObjInfo", "<Int32>" + type + "</Int32><Int32>" + page + "</Int32><Boolean>" + loadAll + "</Boolean>");
	}

	/** A row put straight into the media store, as the device's scanner would. */
	void insert(Uri uri, String path, String... columns) {
		// Only _data (the file path) and the given column pairs are set, and no file is created on
		// disk.
		ContentValues values = new ContentValues();
		values.put("_data", path);
		for (int i = 0; i < columns.length; i += 2)
			values.put(columns[i], columns[i + 1]);
		ctx.getContentResolver().insert(uri, values);
	}

	@Test
	public void mediaAddListEditAndDelete() throws Exception {
		byte[] image = png(400, 200);
		String song = put("/Music/Live/song.mp3", SOUND), photo = put("/DCIM/a.png", image);
		// addMediaObject takes either a BaseMedia block plus type, which replies with the new row
		// id, or a type plus path, which replies with a Boolean.
		assertEquals("<Integer>1</Integer>", text(M + "addMediaObject", song(song, "Song") + "<Int32>2</Int32>"));
		assertEquals(TRUE, text(M + "addMediaObject", "<Int32>0</Int32><String>" + photo + "</String>"));
		String music = list(2, 0, false);
		assertTrue(music, music.startsWith("<list>\n<BaseMedia>\nid=1;\ntitle=Song;\npath=" + song + ";\ndisplayName=song.mp3;\n")
				&& music.contains("size=3;\nmimeType=audio/mpeg;") && music.contains("artist=Ann;\nduration=1000;\nalbum=First;"));
		assertEquals("<list>\n<Artist>\nid=1;\nname=Ann;\nalbumNum=1;\ntrackNum=1;\n</Artist>\n</list>", text(M + "getArtists", ""));
		// the micro size (96 by 96) is reached by a sample of 4
		assertEquals(100, ImageIO.read(new ByteArrayInputStream(call(M + "loadImageThumbnail", "<Int32>1</Int32>"))).getWidth());

		// the photo renamed, then moved (into a missing folder it stays, and so does its row); the song's tags edited
		assertEquals(TRUE, text(M + "editMediaObject", "<Int32>0</Int32><String>" + photo + "</String><BaseMedia><Id>1</Id><Path>" + sd
				+ "/DCIM/b.png</Path><DisplayName>b.png</DisplayName></BaseMedia>"));
		photo = sd + "/DCIM/Camera/b.png";
		String move = "<Int32>0</Int32><String>" + sd + "/DCIM/b.png</String><String>" + photo + "</String>";
		// Camera does not exist yet, so the move fails and both the file and its row keep the old
		// path.
		assertEquals(FALSE, text(M + "moveMediaObj", move));
		assertTrue(list(0, 0, false).contains("path=" + sd + "/DCIM/b.png;"));
		new File(sd, "DCIM/Camera").mkdir();
		assertEquals(TRUE, text(M + "moveMediaObj", move));
		String images = list(0, 0, false);
		// The title is the file name without its extension ("b"), and the mime type follows the
		// extension.
		assertTrue(images, images.contains("title=b;\npath=" + photo + ";\ndisplayName=b.png;") && images.contains("mimeType=image/png;"));
		assertEquals(TRUE, text(M + "updateMediaObject", "<BaseMedia><Id>1</Id><Path>" + song + "</Path><DisplayName>song.mp3</DisplayName>"
				+ "<Title>Tune</Title><Size>3</Size><MimeType>audio/mpeg</MimeType><Artist>Bo</Artist><Album>B</Album><Duration>9</Duration></BaseMedia><Int32>2</Int32>"));
		assertTrue(list(2, 0, false).contains("title=Tune;"));

		assertEquals(TRUE, text(M + "setWallpaper", "<String>" + photo + "</String>"));
		// The wallpaper holds exactly the photo file's bytes.
		assertArrayEquals(image, MediaWallpaperManager.getWallpaper());
		// a ringtone row for the same file, made the default ringtone
		assertEquals(TRUE, text(M + "setRingTones", "<String>" + song + "</String>"));
		// The song is row 1, so the new ringtone row for the same file is row 2.
		assertEquals(Uri.parse("content://media/external/audio/media/2"), RingtoneManager.getActualDefaultRingtoneUri(ctx, RingtoneManager.TYPE_RINGTONE));
		assertEquals("<Integer>1</Integer>", text(M + "insertAudioPlayList", "<String>Road</String><List>" + member(1, 1) + "</List>"));
		assertEquals("<list>\n<AudioPlaylistMember>\nid=1;\naudioId=1;\nplayOrder=1;\n</AudioPlaylistMember>\n</list>", text(M + "getAudioByPlayList", "<Int32>1</Int32>"));
		assertTrue(text(M + "getPlayLists", "").contains("name=Road;"));

		// the photo deleted, the song's folder removed with its rows; a folder added and renamed
		assertEquals(TRUE, text(M + "deleteMediaObject", "<Int32>0</Int32><String>" + photo + "</String>"));
		assertEquals(TRUE, text(M + "removeFolder", "<Int32>2</Int32><String>" + sd + "/Music/Live</String>"));
		assertFalse(new File(photo).exists() || new File(song).exists());
		// Both counts are 0 once the photo and the song's folder are gone.
		assertEquals("<Integer>0</Integer><Integer>0</Integer>", text(M + "getMediaCount", "<Int32>0</Int32><Boolean>false</Boolean>") + text(M + "getMusicCount", ""));
		assertEquals(TRUE, text(M + "addFolder", "<String>" + sd + "/Music/New/2012</String>"));
		assertEquals(TRUE, text(M + "editFolderOrFile", "<String>" + sd + "/Music/New</String><String>" + sd + "/Music/Old</String>"));
		assertTrue(new File(sd, "Music/Old/2012").isDirectory());
	}

	// rules

	/** 20 a page from row page * 20; without loadAll, images only from DCIM; counts as the lists. */
	@Test
	public void listsArePagedByTwentyAndImagesKeptToDcim() throws Exception {
		for (int i = 0; i < 45; i++)
			insert(Images.Media.EXTERNAL_CONTENT_URI, sd + "/DCIM/" + (char) ('A' + i / 26) + (char) ('a' + i % 26) + ".jpg");
		// Row 46 lies outside DCIM and shows up only with loadAll.
		insert(Images.Media.EXTERNAL_CONTENT_URI, sd + "/Pictures/x.jpg");
		int[] pages = new int[4];
		for (int page = 0; page < 4; page++)
			pages[page] = count(list(0, page, false), "<BaseMedia>");
		assertArrayEquals(new int[] { 20, 20, 5, 0 }, pages);
		// Page 1 begins at row 21, that is row page * 20 + 1.
		assertTrue(list(0, 1, false).startsWith("<list>\n<BaseMedia>\nid=21;"));
		// Without a page number the call returns every row, with no paging.
		assertEquals(46, count(text(M + "getMediaObjInfo", "<Int32>0</Int32><Boolean>true</Boolean>"), "<BaseMedia>"));
		assertEquals("<Integer>45</Integer><Integer>46</Integer>", text(M + "getMediaCount", "<Int32>0</Int32><Boolean>false</Boolean>")
				+ text(M + "getMediaCount", "<Int32>0</Int32><Boolean>true</Boolean>"));
	}

	/**
	 * Ringtones (3), notifications (5) and alarms (6): each its own rows, with their tags, from both volumes, each volume paged on
	 * its own; deleting a ringtone keeps its file, on any external path; a notification or alarm goes with its row.
	 */
	@Test
	public void ringtoneTypesListTheirOwnRowsFromBothVolumes() throws Exception {
		// Indexed by type, so only slots 3, 5 and 6 are used.
		String[] paths = new String[7];
		for (int type : new int[] { 3, 5, 6 }) {
			paths[type] = put("/Ringtones/" + type + ".ogg", SOUND);
			assertEquals(TRUE, text(M + "addMediaObject", "<Int32>" + type + "</Int32><String>" + paths[type] + "</String>"));
		}
		for (int type : new int[] { 3, 5, 6 }) {
			String rows = list(type, 0, false);
			// Each type lists only its own row, titled by the file name without its extension.
			assertTrue(rows, count(rows, "<BaseMedia>") == 1 && rows.contains("title=" + type + ";"));
		}
		assertEquals("", list(4, 0, false)); // wallpaper: no list
		assertEquals("<Integer>0</Integer>", text(M + "getMediaCount", "<Int32>3</Int32><Boolean>true</Boolean>"));
		// Deleting a ringtone removes its row but leaves the file.
		assertEquals(TRUE, text(M + "deleteMediaObject", "<Int32>3</Int32><String>" + paths[3] + "</String>"));
		assertTrue(new File(paths[3]).isFile());

		String tone = put("/Notifications/n.mp3", SOUND);
		// Rows 1 to 3 hold the three added tones, so this one is row 4.
		assertEquals("<Integer>4</Integer>", text(M + "addMediaObject", song(tone, "Ding") + "<Int32>5</Int32>"));
		// The paged listing and the unpaged one each hold the tone once, so every pattern is
		// counted twice.
		String rows = list(5, 0, false) + text(M + "getMediaObjInfo", "<Int32>5</Int32><Boolean>true</Boolean>");
		assertEquals(rows, 2, count(rows, "title=Ding;\npath=" + tone + ";\ndisplayName=n.mp3;\n"));
		assertEquals(rows, 2, count(rows, "artist=Ann;\nduration=1000;\nalbum=First;"));
		// A notification sound is deleted together with its file, as the final check below shows.
		assertEquals(TRUE, text(M + "deleteMediaObject", "<Int32>5</Int32><String>" + tone + "</String>"));
		assertEquals(TRUE, text(M + "deleteMediaObject", "<Int32>6</Int32><String>" + paths[6] + "</String><String>(3)</String>"));
		for (String name : new String[] { "e", "f" })
			insert(Audio.Media.EXTERNAL_CONTENT_URI, "/storage/emulated/0/Ringtones/" + name + ".ogg", "is_ringtone", "1");
		assertEquals(TRUE, text(M + "deleteMediaObject", "<Int32>3</Int32><String>/storage/emulated/0/Ringtones/e.ogg</String>"));
		assertEquals(TRUE, text(M + "deleteMediaObject", "<Int32>3</Int32><String>/storage/emulated/0/Ringtones/f.ogg</String><String>(6)</String>"));
		assertEquals("", list(3, 0, false) + list(6, 0, false));
		assertFalse(list(5, 0, false).contains(tone) || new File(tone).exists());

		for (int i = 0; i < 25; i++) {
			insert(Audio.Media.EXTERNAL_CONTENT_URI, sd + "/Ringtones/" + i + ".mp3", "is_ringtone", "1");
			insert(Audio.Media.INTERNAL_CONTENT_URI, "/system/media/audio/ringtones/" + i + ".ogg", "is_ringtone", "1");
		}
		// Each volume is paged on its own, so page 0 holds 20 external and 20 internal rows, page
		// 1 holds 5 and 5, and the unpaged call returns all 50.
		assertEquals(40, count(list(3, 0, false), "<BaseMedia>"));
		assertEquals(10, count(list(3, 1, false), "<BaseMedia>"));
		assertEquals(50, count(text(M + "getMediaObjInfo", "<Int32>3</Int32><Boolean>false</Boolean>"), "<BaseMedia>"));
	}

	/** A file name without a dot is its own title: the file is added, by either call, and renamed, and kept. */
	@Test
	public void namesWithoutADotAreTheirOwnTitles() throws Exception {
		File shot = new File(sd, "DCIM/shot"), tune = new File(sd, "Music/tune");
		shot.getParentFile().mkdirs();
		tune.getParentFile().mkdirs();
		Files.write(shot.toPath(), png(4, 4));
		Files.write(tune.toPath(), SOUND);
		// The empty BaseMedia with type and path is the other add form, and it is accepted for a
		// dot-less file.
		assertEquals(TRUE, text(M + "addMediaObject", "<BaseMedia/><Int32>0</Int32><String>" + shot + "</String>"));
		assertEquals(TRUE, text(M + "addMediaObject", "<Int32>2</Int32><String>" + tune + "</String>"));
		assertEquals(TRUE, text(M + "editMediaObject", "<Int32>0</Int32><String>" + shot + "</String><BaseMedia><Id>1</Id><Path>" + sd
				+ "/DCIM/snap</Path><DisplayName>snap</DisplayName></BaseMedia>"));
		assertTrue(list(0, 0, false).contains("title=snap;\npath=" + sd + "/DCIM/snap;") && list(2, 0, false).contains("title=tune;"));
		assertTrue(new File(sd, "DCIM/snap").isFile() && tune.isFile());
	}

	/** Folders: only plain files are removed with a folder, and only their rows, of any type; renaming is for folders; wallpaper and ringtone need the file, a song. */
	@Test
	public void foldersFilesAndSongsAreChecked() throws Exception {
		String song = put("/Music/Live/a.mp3", SOUND);
		for (String path : new String[] { song, put("/Music/Live/2012/b.mp3", SOUND), put("/Music/Live2/c.mp3", SOUND) })
			insert(Audio.Media.EXTERNAL_CONTENT_URI, path, "is_music", "1");
		// The subfolder 2012 stays, so removing Live reports false, even though a.mp3 is deleted.
		assertEquals(FALSE, text(M + "removeFolder", "<Int32>2</Int32><String>" + sd + "/Music/Live</String>"));
		assertTrue(new File(sd, "Music/Live/2012").isDirectory() && !new File(song).exists());
		// only the removed file's row goes: not the subfolder's, nor the sibling folder's
		assertEquals("<Integer>2</Integer>", text(M + "getMusicCount", ""));
		// a folder of notification sounds takes their rows with it
		String ding = put("/Dings/d.ogg", SOUND);
		assertEquals(TRUE, text(M + "addMediaObject", "<Int32>5</Int32><String>" + ding + "</String>"));
		// The added "" shows the notification list is empty after the folder goes.
		assertEquals(TRUE + "", text(M + "removeFolder", "<Int32>5</Int32><String>" + sd + "/Dings</String>") + list(5, 0, false));
		String photo = put("/DCIM/p.png", png(4, 4));
		// A file path is refused by editFolderOrFile.
		assertEquals(FALSE, text(M + "editFolderOrFile", "<String>" + photo + "</String><String>" + sd + "/DCIM/q.png</String>"));
		assertEquals(FALSE, text(M + "setWallpaper", "<String>" + sd + "/DCIM/none.png</String>"));
		assertEquals(FALSE, text(M + "setRingTones", "<String>" + photo + "</String>"));
	}
}
