/*
 * Parses one tab-separated playlist line into display fields and derives the name of the private
 * file holding its thumbnail.
 */
package app.playlist;

import android.content.Context;

import com.elnora.kpopplayer.R;

public class VideoItem {
	
	// 원본 데이터
	public String line;
	public String videoId;
	public String listTitle;
	public String viewCountText;
	public String duration;
	public String channel;
	
	// 기타 데이터
	public boolean selected;
	
	public VideoItem(int rowNo, Context context, String line) {
		
		// 원본 한 줄
		this.line = line;
		
		// 데이터 분할
		String[] datas = line.split("\t");
		// Field 0 is unused and at least six fields are needed, otherwise indexing throws; the
		// short-link prefix is stripped to leave the bare id.
		videoId = datas[1].replace("https://youtu.be/", "");
		listTitle = rowNo + ". " + datas[2];
		viewCountText = datas[3] + " " + context.getString(R.string.viewCount);
		duration = datas[4];
		channel = datas[5];
	
		// 기타 데이터
		selected = false;
	}
	
	public String thumbnailFileName() {
		
		// Example: id "aB-c" gives "thumb_ab_c".
		return "thumb_" + videoId.replace("-", "_").replace("\\", "_").toLowerCase();
	}
	
}
