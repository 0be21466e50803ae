package com.teldemex.mobisynapse.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import android.content.ContentValues;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;

import com.teldemex.device.MediaWallpaperManager;

/** P11: the desktop's media calls (MediaService) through the running phone server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaServiceTest extends MediaServerTest {
	static final String M = "MediaService@", TRUE = "<Boolean>true</Boolean>", FALSE = "<Boolean>false</Boolean>";
	static final byte[] SOUND = { 1, 2, 3 };

	static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	static String song(String path, String title) {
		return "<BaseMedia><Path>" + path + "</Path><DisplayName>" + new File(path).getName() + "</DisplayName><Title>" + title
				+ "</Title><Artist>Ann</Artist><Album>First</Album><Duration>1000</Duration></BaseMedia>";
	}

	static String member(int audioId, int order) {
		return "<AudioPlaylistMember><AudioId>" + audioId + "</AudioId><PlayOrder>" + order + "</PlayOrder></AudioPlaylistMember>";
	}

	static String list(int type, int page, boolean loadAll) throws Exception {
		return text(M + "getMediaObjInfo", "<Int32>" + type + "</Int32><Int32>" + page + "</Int32><Boolean>" + loadAll + "</Boolean>");
	}

	/** A row put straight into the media store, as the device's scanner would. */
	void insert(Uri uri, String path, String... columns) {
		ContentValues values = new ContentValues();
		values.put("_data", path);
		for (int i = 0; i < columns.length; i += 2)
			values.put(columns[i], columns[i + 1]);
		ctx.getContentResolver().insert(uri, values);
	}

	@Test
	public void uploadedMediaAreAddedListedAndCounted() throws Exception {
		String song = put("/Music/song.mp3", SOUND);
		assertEquals("<Integer>1</Integer>", text(M + "addMediaObject", song(song, "Song") + "<Int32>2</Int32>"));
		String photo = put("/DCIM/Camera/photo.png", png(4, 4));
		assertEquals(TRUE, text(M + "addMediaObject", "<Int32>0</Int32><String>" + photo + "</String>"));

		String music = list(2, 0, false);
		assertTrue(music, music.startsWith("<list>\n<BaseMedia>\nid=1;\ntitle=Song;\npath=" + song + ";\ndisplayName=song.mp3;\n"));
		assertTrue(music, music.contains("size=3;") && music.contains("artist=Ann;\nduration=1000;\nalbum=First;"));
		String images = text(M + "getMediaObjInfo", "<Int32>0</Int32><Boolean>false</Boolean>");
		assertTrue(images, images.contains("title=photo;\npath=" + photo + ";") && images.contains("mimeType=image/png;"));
		assertEquals("<Integer>1</Integer>", text(M + "getMediaCount", "<Int32>0</Int32><Boolean>false</Boolean>"));
		assertEquals("<Integer>1</Integer>", text(M + "getMusicCount", ""));
	}

	@Test
	public void mediaAreEditedAndMoved() throws Exception {
		String a = put("/Pictures/a.png", png(4, 4));
		new File(sd, "DCIM").mkdir();
		assertEquals("<Integer>1</Integer>", text(M + "addMediaObject", "<BaseMedia><Path>" + a + "</Path><Title>a</Title></BaseMedia><Int32>0</Int32>"));
		assertEquals(TRUE, text(M + "editMediaObject", "<Int32>0</Int32><String>" + a + "</String><BaseMedia><Id>1</Id><Path>" + sd
				+ "/Pictures/b.png</Path><DisplayName>b.png</DisplayName></BaseMedia>"));
		assertEquals(TRUE, text(M + "moveMediaObj", "<Int32>0</Int32><String>" + sd + "/Pictures/b.png</String><String>" + sd + "/DCIM/b.png</String>"));
		String images = list(0, 0, false);
		assertTrue(images, images.contains("title=b;\npath=" + sd + "/DCIM/b.png;\ndisplayName=b.png;"));
		assertTrue(new File(sd, "DCIM/b.png").isFile() && !new File(a).exists() && !new File(sd, "Pictures/b.png").exists());

		String song = put("/Music/s.mp3", SOUND);
		assertEquals(TRUE, text(M + "addMediaObject", "<Int32>2</Int32><String>" + song + "</String>"));
		assertEquals(TRUE, text(M + "updateMediaObject", "<BaseMedia><Id>1</Id><Path>" + song + "</Path><DisplayName>s.mp3</DisplayName>"
				+ "<Title>Tune</Title><Size>3</Size><MimeType>audio/mpeg</MimeType><Artist>Bo</Artist><Album>B</Album><Duration>9</Duration></BaseMedia><Int32>2</Int32>"));
		String music = list(2, 0, false);
		assertTrue(music, music.contains("title=Tune;") && music.contains("mimeType=audio/mpeg;\nartist=Bo;\nduration=9;\nalbum=B;"));
	}

	@Test
	public void mediaAreDeletedByPathByIdsAndByList() throws Exception {
		String photo = put("/DCIM/p.png", png(4, 4)), v1 = put("/Movies/1.mp4", SOUND), v2 = put("/Movies/2.mp4", SOUND), song = put("/Music/s.mp3", SOUND);
		for (String add : new String[] { "0</Int32><String>" + photo, "1</Int32><String>" + v1, "1</Int32><String>" + v2, "2</Int32><String>" + song })
			assertEquals(TRUE, text(M + "addMediaObject", "<Int32>" + add + "</String>"));

		assertEquals(TRUE, text(M + "deleteMediaObject", "<Int32>0</Int32><String>" + photo + "</String>"));
		assertEquals(TRUE, text(M + "deleteMediaObject", "<Int32>1</Int32><String>" + v1 + ";" + v2 + "</String><String>(1, 2)</String>"));
		assertEquals(TRUE, text(M + "deleteMediaObject", "<List><BaseObj><Id>1</Id><Desc>" + song + "</Desc></BaseObj></List>"));
		for (String path : new String[] { photo, v1, v2, song })
			assertFalse(path, new File(path).exists());
		assertEquals("<Integer>0</Integer><Integer>0</Integer><Integer>0</Integer>", text(M + "getMediaCount", "<Int32>0</Int32><Boolean>true</Boolean>")
				+ text(M + "getVedioCount", "") + text(M + "getMusicCount", ""));
	}

	@Test
	public void wallpaperAndRingtoneAreSet() throws Exception {
		byte[] image = png(8, 8);
		assertEquals(TRUE, text(M + "setWallpaper", "<String>" + put("/Pictures/w.png", image) + "</String>"));
		assertArrayEquals(image, MediaWallpaperManager.getWallpaper());

		String song = put("/Music/r.mp3", SOUND);
		assertEquals("<Integer>1</Integer>", text(M + "addMediaObject", song(song, "Song") + "<Int32>2</Int32>"));
		assertEquals(TRUE, text(M + "setRingTones", "<String>" + song + "</String>"));
		// a ringtone row for the same file, made the default ringtone
		assertEquals(Uri.parse("content://media/external/audio/media/2"), RingtoneManager.getActualDefaultRingtoneUri(ctx, RingtoneManager.TYPE_RINGTONE));
		String ringtones = list(3, 0, false);
		assertTrue(ringtones, ringtones.startsWith("<list>\n<BaseMedia>\nid=2;\ntitle=Song;\npath=" + song + ";"));
	}

	@Test
	public void mediaFoldersAreAddedRenamedAndRemoved() throws Exception {
		assertEquals(TRUE, text(M + "addFolder", "<String>" + sd + "/Music/Live/2012</String>"));
		assertEquals(TRUE, text(M + "editFolderOrFile", "<String>" + sd + "/Music/Live</String><String>" + sd + "/Music/Concerts</String>"));
		String song = put("/Music/Concerts/2012/a.mp3", SOUND);
		assertEquals(TRUE, text(M + "addMediaObject", "<Int32>2</Int32><String>" + song + "</String>"));
		assertEquals(TRUE, text(M + "removeFolder", "<Int32>2</Int32><String>" + sd + "/Music/Concerts/2012</String>"));
		assertFalse(new File(sd, "Music/Concerts/2012").exists());
		assertEquals("<Integer>0</Integer>", text(M + "getMusicCount", ""));
	}

	@Test
	public void playlistsAndTheirMembersAreKept() throws Exception {
		for (String name : new String[] { "a", "b", "c" })
			insert(Audio.Media.EXTERNAL_CONTENT_URI, sd + "/Music/" + name + ".mp3", "is_music", "1");
		assertEquals("<Integer>1</Integer>", text(M + "insertAudioPlayList", "<String>Road</String><List>" + member(1, 1) + member(2, 2) + "</List>"));
		assertEquals(TRUE, text(M + "insertAudioInPlayList", "<Int32>1</Int32><Int32>3</Int32><Int32>3</Int32>"));
		assertEquals(TRUE, text(M + "insertAudioInPlayList", "<Int32>1</Int32><Int32>3</Int32><Int32>4</Int32>")); // there already
		assertEquals(TRUE, text(M + "adjustPlayList", "<Int32>1</Int32><List>" + member(1, 5) + "</List>"));
		assertEquals(TRUE, text(M + "deleteAudioInPlayList", "<Int32>1</Int32><Int32>2</Int32>"));
		assertEquals("<list>\n<AudioPlaylistMember>\nid=1;\naudioId=1;\nplayOrder=5;\n</AudioPlaylistMember>\n<AudioPlaylistMember>\nid=3;\naudioId=3;"
				+ "\nplayOrder=3;\n</AudioPlaylistMember>\n</list>", text(M + "getAudioByPlayList", "<Int32>1</Int32>"));
		assertEquals(TRUE, text(M + "updatePlayList", "<Int32>1</Int32><String>Trip</String>"));
		assertTrue(text(M + "getPlayLists", "").startsWith("<list>\n<AudioPlayList>\nid=1;\nname=Trip;\ndateModified="));

		// members and name replaced at once
		assertEquals(TRUE, text(M + "insertAudioInPlayList", "<Int32>1</Int32><String>Home</String><List>" + member(2, 1) + "</List>"));
		assertEquals("<list>\n<AudioPlaylistMember>\nid=4;\naudioId=2;\nplayOrder=1;\n</AudioPlaylistMember>\n</list>", text(M + "getAudioByPlayList", "<Int32>1</Int32>"));
		assertTrue(text(M + "getPlayLists", "").contains("name=Home;"));
		assertEquals(TRUE, text(M + "deleteAudioPlayList", "<Int32>1</Int32>"));
		assertEquals("", text(M + "getPlayLists", ""));
		assertEquals("", text(M + "getAudioByPlayList", "<Int32>1</Int32>"));
	}

	@Test
	public void artistsAreCountedFromTheSongs() throws Exception {
		String[][] songs = { { "Ann", "First" }, { "Ann", "Second" }, { "Bob", "Third" } };
		for (int i = 0; i < songs.length; i++)
			insert(Audio.Media.EXTERNAL_CONTENT_URI, sd + "/Music/" + i + ".mp3", "is_music", "1", "artist", songs[i][0], "album", songs[i][1]);
		assertEquals("<list>\n<Artist>\nid=1;\nname=Ann;\nalbumNum=2;\ntrackNum=2;\n</Artist>\n<Artist>\nid=3;\nname=Bob;\nalbumNum=1;\ntrackNum=1;"
				+ "\n</Artist>\n</list>", text(M + "getArtists", ""));
	}

	@Test
	public void thumbnailsComeBackAsPngBytes() throws Exception {
		assertEquals(TRUE, text(M + "addMediaObject", "<Int32>0</Int32><String>" + put("/DCIM/p.png", png(400, 200)) + "</String>"));
		// the micro size (96 by 96) is reached by a sample of 4
		BufferedImage thumb = ImageIO.read(new ByteArrayInputStream(call(M + "loadImageThumbnail", "<Int32>1</Int32>")));
		assertEquals(100, thumb.getWidth());
		assertEquals(50, thumb.getHeight());

		assertEquals(TRUE, text(M + "addMediaObject", "<Int32>1</Int32><String>" + put("/Movies/v.mp4", SOUND) + "</String>"));
		insert(Video.Thumbnails.EXTERNAL_CONTENT_URI, put("/DCIM/.thumbnails/v.png", png(96, 64)), "video_id", "1", "kind", "3");
		assertEquals(64, ImageIO.read(new ByteArrayInputStream(call(M + "loadThumbnail", "<Int32>1</Int32>"))).getHeight());
		assertEquals(0, call(M + "loadThumbnail", "<Int32>2</Int32>").length);
	}

	/** 20 a page from row page * 20; without loadAll, images only from DCIM; counts as the lists. */
	@Test
	public void listsArePagedByTwentyAndImagesKeptToDcim() throws Exception {
		for (int i = 0; i < 45; i++)
			insert(Images.Media.EXTERNAL_CONTENT_URI, sd + "/DCIM/" + (char) ('A' + i / 26) + (char) ('a' + i % 26) + ".jpg");
		insert(Images.Media.EXTERNAL_CONTENT_URI, sd + "/Pictures/x.jpg");
		int[] pages = new int[4];
		for (int page = 0; page < 4; page++)
			pages[page] = count(list(0, page, false), "<BaseMedia>");
		assertArrayEquals(new int[] { 20, 20, 5, 0 }, pages);
		assertTrue(list(0, 1, false).startsWith("<list>\n<BaseMedia>\nid=21;"));
		assertEquals(46, count(text(M + "getMediaObjInfo", "<Int32>0</Int32><Boolean>true</Boolean>"), "<BaseMedia>"));
		assertEquals("<Integer>45</Integer><Integer>46</Integer>", text(M + "getMediaCount", "<Int32>0</Int32><Boolean>false</Boolean>")
				+ text(M + "getMediaCount", "<Int32>0</Int32><Boolean>true</Boolean>"));
	}

	/** Ringtones (3), notifications (5) and alarms (6): each its own rows, from both volumes, each volume paged on its own. */
	@Test
	public void ringtoneTypesListTheirOwnRowsFromBothVolumes() throws Exception {
		String[] paths = new String[7];
		for (int type : new int[] { 3, 5, 6 }) {
			paths[type] = put("/Ringtones/" + type + ".ogg", SOUND);
			assertEquals(TRUE, text(M + "addMediaObject", "<Int32>" + type + "</Int32><String>" + paths[type] + "</String>"));
		}
		for (int type : new int[] { 3, 5, 6 }) {
			String rows = list(type, 0, false);
			assertTrue(rows, count(rows, "<BaseMedia>") == 1 && rows.contains("title=" + type + ";"));
		}
		assertEquals("", list(4, 0, false)); // wallpaper: no list
		assertEquals("<Integer>0</Integer>", text(M + "getMediaCount", "<Int32>3</Int32><Boolean>true</Boolean>"));

		for (int i = 0; i < 25; i++) {
			insert(Audio.Media.EXTERNAL_CONTENT_URI, sd + "/Ringtones/" + i + ".mp3", "is_ringtone", "1");
			insert(Audio.Media.INTERNAL_CONTENT_URI, "/system/media/audio/ringtones/" + i + ".ogg", "is_ringtone", "1");
		}
		assertEquals(40, count(list(3, 0, false), "<BaseMedia>"));
		assertEquals(11, count(list(3, 1, false), "<BaseMedia>"));
		assertEquals(51, count(text(M + "getMediaObjInfo", "<Int32>3</Int32><Boolean>false</Boolean>"), "<BaseMedia>"));
	}

	/** Ringtone-type rows read artist, duration and album from their own columns; deleting one keeps its file. */
	@Test
	public void ringtoneRowsKeepTheirTagsAndFiles() throws Exception {
		String tone = put("/Notifications/n.mp3", SOUND);
		assertEquals("<Integer>1</Integer>", text(M + "addMediaObject", song(tone, "Ding") + "<Int32>5</Int32>"));
		String rows = list(5, 0, false);
		assertTrue(rows, rows.contains("title=Ding;") && rows.contains("artist=Ann;\nduration=1000;\nalbum=First;"));
		assertTrue(text(M + "getMediaObjInfo", "<Int32>5</Int32><Boolean>true</Boolean>").contains("artist=Ann;\nduration=1000;\nalbum=First;"));

		String ring = put("/Ringtones/r.mp3", SOUND);
		assertEquals(TRUE, text(M + "addMediaObject", "<Int32>3</Int32><String>" + ring + "</String>"));
		assertEquals(TRUE, text(M + "deleteMediaObject", "<Int32>3</Int32><String>" + ring + "</String>"));
		assertEquals("", list(3, 0, false));
		assertTrue(new File(ring).isFile());
	}

	/** Folders: only plain files are removed with a folder, renaming is for folders; wallpaper and ringtone need the file, a song. */
	@Test
	public void foldersFilesAndSongsAreChecked() throws Exception {
		String song = put("/Music/Live/a.mp3", SOUND);
		new File(sd, "Music/Live/2012").mkdirs();
		assertEquals(FALSE, text(M + "removeFolder", "<Int32>2</Int32><String>" + sd + "/Music/Live</String>"));
		assertTrue(new File(sd, "Music/Live/2012").isDirectory() && !new File(song).exists());
		String photo = put("/DCIM/p.png", png(4, 4));
		assertEquals(FALSE, text(M + "editFolderOrFile", "<String>" + photo + "</String><String>" + sd + "/DCIM/q.png</String>"));
		assertEquals(FALSE, text(M + "setWallpaper", "<String>" + sd + "/DCIM/none.png</String>"));
		assertEquals(FALSE, text(M + "setRingTones", "<String>" + photo + "</String>"));
	}
}
