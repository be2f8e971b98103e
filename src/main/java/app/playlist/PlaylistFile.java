/*
 * Keeps a playlist as an ordered map from video id to VideoItem. load builds it from the
 * app-private file named fileName, one item per line, and save writes it back by joining each
 * item's original line.
 */
package app.playlist;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class PlaylistFile {

	// 파일 이름
	public String fileName = "";
	
	// 리스트 데이터
	public LinkedHashMap<String, VideoItem> entries;
	
	public PlaylistFile(String fileName) {
		this.fileName = fileName;
		entries = new LinkedHashMap<String, VideoItem>();	
	}
	
	/**
	 * Reads UTF-8 lines and numbers rows from 1. If a video id repeats, the later item replaces
	 * the earlier one but keeps the earlier map position. For example, lines A, B, A2, where A2
	 * shares A's id, give two entries, with A2 first and titled with row 3.
	 */
	public void load(Context context) {
		// If the file cannot be opened, entries stays as it was; a failure partway through leaves
		// the partly filled new map.
		try (FileInputStream in = context.openFileInput(fileName)) {
			InputStreamReader isr = new InputStreamReader(in, "UTF-8");
			BufferedReader reader = new BufferedReader(isr);
			
			entries = new LinkedHashMap<String, VideoItem>();
			String line = "";
			int num = 1;
			for (;;) {
				
				line = reader.readLine();
				if (line == null)
					break;
				
				VideoItem vItem = new VideoItem(num, context, line);
				entries.put(vItem.videoId, vItem);
				++num;
			}
		} catch (IOException ioE) {
		}
	}
	
	public void save(Context context) {

		if (entries == null)
			return;
		
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		Iterator<String> it = entries.keySet().iterator();
		while (it.hasNext()) {
			VideoItem vItem = entries.get(it.next());
			// Separators go only between lines, so items A and B give "A\nB" with no trailing
			// newline, the form load reads back.
			if (!first) sb.append("\n");
			sb.append(vItem.line);
			first = false;			
		}
		
		FileOutputStream out;
		try {
			// MODE_PRIVATE replaces the whole file on each save; write errors are ignored.
			out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			out.write(sb.toString().getBytes());
			out.close();
		} catch (IOException e) {
		}
	}
}
