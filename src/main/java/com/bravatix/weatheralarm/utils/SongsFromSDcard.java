/*
 * Queries the media store's external audio table for rows flagged as music, sorted by title
 * ascending, and collects each row's file path in two parallel lists: plain path strings and
 * SongItem wrappers whose toString shows only the file name. The query runs once, in the
 * constructor, so media added later is not seen. The getters return the internal lists themselves.
 */
package com.bravatix.weatheralarm.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;

public class SongsFromSDcard {

	private ArrayList<String> list;
	private ArrayList<SongItem> songItemList;
	private Context mContext;

	private static final String TAG = "SongsFromSDcard";

	public SongsFromSDcard(Context con) {
		mContext = con;

		list = new ArrayList<String>();
		songItemList = new ArrayList<SongItem>();

		init();
	}

	private void init() {
		ContentResolver cr = mContext.getContentResolver();
		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String selection = MediaStore.Audio.Media.IS_MUSIC + "!= 0";
		String sortOrder = MediaStore.Audio.Media.TITLE + " ASC";

		Cursor cur = cr.query(uri, null, selection, null, sortOrder);

		// A null or empty cursor leaves both lists empty, never null.
		if (cur != null && cur.getCount() > 0) {
			while (cur.moveToNext()) {
				String data = cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DATA));

				list.add(data);
				songItemList.add(new SongItem(data));
        }
		}
		if (cur != null) {
			cur.close();
		}
	}

	public ArrayList<String> getSongsFileList() {
		return list;
	}

	public ArrayList<SongItem> getSongItemList() {
		return songItemList;
	}

	public class SongItem {

		String mData;
		String mTitle;

		public SongItem(String data) {
			mData = data;

			// lastIndexOf gives -1 when there is no slash, so the title becomes the whole string;
			// "/sdcard/Music/a.mp3" gives "a.mp3".
			mTitle = data.substring(data.lastIndexOf("/") + 1);
		}

		@Override
		public String toString() {
			return mTitle;
		}
	}

}
