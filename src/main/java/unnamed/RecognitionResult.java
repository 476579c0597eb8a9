/*
 * Holds one recognized track: title, album and artist from the constructor, extras filled in by
 * the parser, record IDs starting at -1, and a date stamp taken at construction.
 */
package unnamed;

import java.util.Calendar;
import java.util.TimeZone;

public final class RecognitionResult{
	public String title;        //track title
	public String album;        //album name
	public String artist;       //artist name
	public String shortDate;
	public long timestamp;
	public int recordId;
	public String subscriptionUrl;
	public String albumArt;
	public String wallpaper;
	public String ringer;
	public String smsMessage;
	public String recommend;
	public String fullSong;
	public int imageRecordId;
	public int resultType;       // see HelpStrings
	private Calendar calendar;

	public RecognitionResult(String alb, String art, String tit) {
		title = tit;
		album = alb;
		artist = art;
		recordId = -1;
		imageRecordId = -1;
		calendar = Calendar.getInstance(TimeZone.getDefault());
		// MONTH counts from 0, and the two ints are added before the string join, so month 2 on
		// day 5 gives "3/5".
		shortDate = calendar.get(Calendar.MONTH) + 1 +"/"+calendar.get(Calendar.DATE);
		timestamp = calendar.getTime().getTime();
	}

}
