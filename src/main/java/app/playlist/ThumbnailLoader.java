/*
 * Loads video thumbnails as bitmaps from a shared in-memory cache, from app-private files named by
 * VideoItem.thumbnailFileName, or over the network by video id, and reads private text files. Its
 * static fields are shared app-wide, and the cache is created lazily on the first lookup. Every
 * load path returns null on failure instead of throwing.
 */
package app.playlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.LinkedHashMap;

public class ThumbnailLoader {

	public static PlaylistFile playlistFile;
	public static PlaylistFile historyFile;
	
	// 전체 비트맵 캐시
	public static LinkedHashMap<String, Bitmap> bitmapCache;

	/**
	 * A cache hit wins; otherwise the file is decoded but not added to bitmapCache. Returns null
	 * when the file is missing or cannot be decoded.
	 */
	public static Bitmap loadCachedThumbnail(Context context, VideoItem vItem) {
		
		// 캐시 초기화 여부 확인
		if (bitmapCache == null) 
			bitmapCache = new LinkedHashMap<String, Bitmap>();
		
		// 캐시에 있으면 그것을, 없으면 파일에서 비트맵을 불러온다.
		String fileName = vItem.thumbnailFileName();
		if (bitmapCache.containsKey(fileName)) {
			return bitmapCache.get(fileName);
		} else {
			try (FileInputStream in = context.openFileInput(fileName)) {
				return BitmapFactory.decodeStream(in);
			} catch (IOException ioE) {
			}
		}
		return null;
	}
	
	/**
	 * Downloads the medium-size JPEG for the item's video id; null on a network error or when the
	 * response does not decode as an image.
	 */
	public static Bitmap fetchThumbnail(VideoItem vItem) {

		// 이미지 서버의 주소
		String address = "http://i.ytimg.com/vi/" + vItem.videoId + "/mqdefault.jpg";
		try {
			URL url = new URL(address);
			
			InputStream is = url.openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();

			if (bitmap != null)
				return bitmap;
			
		} catch (IOException ioE) {
		}
		return null;
	}

	/**
	 * Lines are joined with no separator, so a file holding "ab" and "cd" on two lines yields
	 * "abcd"; null if the file cannot be read.
	 */
	public static String readFileText(Context context, String fileName) {
		
		StringBuilder sb = new StringBuilder();
		try (FileInputStream in = context.openFileInput(fileName)) {
			InputStreamReader isr = new InputStreamReader(in);
			BufferedReader reader = new BufferedReader(isr);
			
			String line = "";
			for (;;) {
				
				line = reader.readLine();
				if (line == null)
					break;
				sb.append(line);
			}
			return sb.toString();
		} catch (IOException ioE) {
		}
		return null;
	}
	
}
