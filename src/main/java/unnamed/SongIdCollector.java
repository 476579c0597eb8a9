/*
 * Keeps a cache of recognized songs whose tags are saved as delimited text records in the
 * "TagStore" record store, with album art bytes saved separately in "ImageStore". The constructor
 * opens both stores, builds a comparator that orders tag records newest first by their leading
 * timestamp, and registers a listener on the tag store. collectSongIds walks the sorted records
 * and adds each uncached one to the shared songs vector through loadSong. addSong evicts the
 * oldest entries, stores the image and then writes the tag text; loadSong parses fields in the
 * same order addSong writes them.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordListener;
import javax.microedition.rms.RecordStore;

import tagit.TAGit;

/**
 * The songs vector and the two record stores are shared state: every public method reads or
 * changes them, and songs is matched to store records through each song's recordId.
 */
public final class SongIdCollector
{
	/**
	 * The tag store must be open before the listener is added to it. Any failure is logged and
	 * swallowed, so the object can be left with null stores.
	 */
	public SongIdCollector(TAGit midlet)
	{
		try
		{
			tagIt = midlet;
			songs = new Vector();
			openTagStore();
			openImageStore();
			dirty = false;
			imageLoader = new ResourceLoader(tagIt);
			songIdComparator = new RecordComparator()
			{
				public int compare(byte[] rec1, byte[] rec2)
				{
					try
					{
						String tagOne = "";
						String tagTwo = "";
						long t1 = 0;
						long t2 = 0;
						// In the workaround branch each byte is widened to a char one at a time
						// instead of being decoded by the String constructor.
						if(!tagIt.LGWorkaround(this))
						{
							tagOne = new String(rec1);
							tagTwo = new String(rec2);
						}
						else
						{
							for(int count = 0; count < rec1.length; count++)
								tagOne += (char)rec1[count];
							for(int count = 0; count < rec2.length; count++)
								tagTwo += (char)rec2[count];
						}
						// The sort key is the text before the first delimiter. For example, keys
						// 1200 and 900 give t1 > t2, so PRECEDES is returned and larger, newer
						// timestamps come first.
						int delimiter1 = tagOne.indexOf(syntacticDelimiter);
						t1 = Long.parseLong(tagOne.substring(0, delimiter1));
						t2 = Long.parseLong(tagTwo.substring(0, delimiter1));
						if(t1 > t2)
							return RecordComparator.PRECEDES;
						else if(t1 < t2)
							return RecordComparator.FOLLOWS;
						else
							return RecordComparator.EQUIVALENT;
					}
					catch(Exception ex)
					{   
						// A record whose key cannot be parsed is logged and ranked equal to the
						// other record, so the sort still completes.
						tagIt.IMerror("songIDcollector.compare: " + ex.toString());
						return RecordComparator.EQUIVALENT;
					}
				}
			};
			recordListener = new RecordListener()
			{
				public void recordAdded(RecordStore recordStore, int recordId)
				{
					try
					{       
						// dirty is set before the refresh so callers can see that a record was
						// added.
						dirty = true;
						refreshCache(true);
					}
					catch(Exception ex)
					{
						tagIt.IMerror("songIDcollector.taglistener.recordadded: " + ex.toString());
					}
				}
				public void recordChanged(RecordStore recordStore, int recordId)
				{
				}

				public void recordDeleted(RecordStore recordStore, int recordId)
				{
					try
					{
						refreshCache(true);
					}
					catch(Exception ex)
					{
						tagIt.IMerror("songIDcollector.taglistener.recorddeleted: " + ex.toString());
					}
				}
			};
			tagStore.addRecordListener(recordListener);
			// The first collectSongIds pass appends to songs; later passes insert at the front.
			appending = true;
		}
		catch(Exception ex)
		{
			tagIt.IMerror("songidcollector.songidcollector: " + ex.toString());
		}
	}
	
	/**
	 * Returns the shared songs vector itself, so callers see later changes to it. Returns null
	 * after a logged failure.
	 */
	public final Vector collectSongIds() throws Exception
	{
		try
		{
			if(collectPending)
			{
				int setCount = tagStore.getNumRecords();
				if(setCount > 0)
				{
					int front = 0;
					// There is no filter and keepUpdated is false, so the enumeration is a sorted
					// snapshot of all records taken when this line runs.
					RecordEnumeration rEnum = tagStore.enumerateRecords(null, songIdComparator, false);
					while(rEnum.hasNextElement())
					{
						int nextRec = rEnum.nextRecordId();
						// Records already in the cache are skipped, so repeated calls add only
						// records written since the last pass.
						if(!containsSongId(nextRec))
						{
							RecognitionResult song = loadSong(nextRec);
							// The first pass appends in newest-first order; later passes insert
							// them, in the same order, ahead of those already cached.
							if(appending)
								songs.addElement(song);
							else
								songs.insertElementAt(song, front++);
						}
					}
					// This runs only when the store held records, so an empty first pass leaves
					// appending true.
					appending = false;
				}
			}
			return songs;
		}
		catch(Exception ex)
		{
			tagIt.IMerror("songidcollector.collectsongids: " + ex.toString());
			return null;
		}
	}

	private void openTagStore()
	{
		try
		{
			// The true argument creates the store when it is missing. A failure is logged as info
			// and leaves tagStore null.
			tagStore = RecordStore.openRecordStore("TagStore", true);
		}
		catch(Exception ex)
		{
			tagIt.IMinfo("songidcollector.opentagstore: " + ex.toString());
		}
	}
	
	private void openImageStore()
	{
		try
		{
			// Same as openTagStore: a failure leaves imageStore null.
			imageStore = RecordStore.openRecordStore("ImageStore", true);
		}
		catch(Exception ex)
		{
			tagIt.IMinfo("songidcollector.openimagestore: " + ex.toString());
		}
	}
	
	public final void refreshCache(boolean fullRefresh)
	{
	}

	/**
	 * Keeps the tag store below 10 records by evicting the last, oldest, cached song with its image
	 * before writing the new record.
	 */
	public final boolean addSong(RecognitionResult song)
	{
		try
		{
			// protect against databases larger than 10 records
			if(songs.size() < 1)
				collectSongIds();
			// With 10 records stored, one pass evicts the last cached song, leaving 9, and the new
			// record brings the count back to 10.
			while(tagStore.getNumRecords() >= 10)
			{
				int id = ((RecognitionResult)songs.lastElement()).recordId;
				RecognitionResult oldSong = loadSong(id);
				// imageRecordId is -1 when there is no image. Image id 0 is
				// also never deleted here.
				if(oldSong.imageRecordId > 0)
					imageStore.deleteRecord(oldSong.imageRecordId);
				tagStore.deleteRecord(id);
				songs.removeElementAt(songs.size() - 1);
			}
			// -1 is written into the tag text when no album art was loaded.
			int imageRef = -1;
			imageData = getAlbumImageData(song);
			if(imageData != null)
				imageRef = imageStore.addRecord(imageData, 0, imageData.length);
			song.imageRecordId = imageRef;
			
			String st = Integer.toString(song.imageRecordId);
			// Fields must stay in the order loadSong parses them. The trailing delimiter lets
			// loadSong find the end of fullSong. Null fields concatenate as the text "null", which
			// loadSong turns back into null for wallpaper, ringer, recommend, smsMessage and
			// fullSong.
			String tagHeader = 
				String.valueOf(song.timestamp) + syntacticDelimiter +
				song.shortDate + syntacticDelimiter +
				song.album + syntacticDelimiter +
				song.artist + syntacticDelimiter +
				song.title + syntacticDelimiter +
				song.wallpaper + syntacticDelimiter +
				song.ringer + syntacticDelimiter +
				song.recommend + syntacticDelimiter +
				song.smsMessage + syntacticDelimiter +
				st +
				syntacticDelimiter + song.fullSong +
				syntacticDelimiter;
			// getBytes uses the platform default encoding.
			byte[] tagCharData = tagHeader.getBytes();
			// The new record id becomes the song's recordId, the key used by deleteRecord and
			// containsSongId.
			song.recordId = tagStore.addRecord(tagCharData, 0, tagCharData.length);
		}
		catch(Exception ex)
		{
			tagIt.IMerror("songidcollector.openimagestore: " + ex.toString());
			return false;
		}
		return true;
	}


	/**
	 * An albumArt of "null" or "NULL" means no art. A loader failure is printed and yields null,
	 * so the song is stored without an image.
	 */
	private byte[] getAlbumImageData(RecognitionResult song)
	{
		byte[] imageData = null;
		try
		{
			if((song.albumArt.equals("null")) || (song.albumArt.equals("NULL")))
				return null;
			try
			{
				imageData = imageLoader.loadBytes(song.albumArt);
			}
			catch(Exception img)
			{
				img.printStackTrace();
			}
			return imageData;
		}
		catch(Exception ex)
		{
			tagIt.IMerror("songidcollector.getalbumimagedata: " + ex.toString());
			return null;
		}
	}
	
	/**
	 * Deletes the image record when its id is positive, then the tag record, then the first cached
	 * song with that recordId. Returns songs, or null after a logged failure.
	 */
	public final Vector deleteRecord(int id)
	{
		try
		{
			RecognitionResult oldSong = loadSong(id);
			if(oldSong.imageRecordId > 0)
				imageStore.deleteRecord(oldSong.imageRecordId);
			tagStore.deleteRecord(id);
			if(songs != null)
			{
				Enumeration enumeration = songs.elements();
				while(enumeration.hasMoreElements())
				{
					RecognitionResult song = (RecognitionResult)enumeration.nextElement();
					if(song.recordId == id)
					{
						songs.removeElement(song);
						break;
					}
				}
			}
		}
		catch(Exception ex)
		{
			tagIt.IMerror("songIDcollector.deleterecord: " + ex.toString());
			return null;
		}
		return songs;
	}
	
	/**
	 * Scans songs in order and stops at the first song whose recordId matches.
	 */
	private boolean containsSongId(int id)
	{
		boolean match = false;
		try
		{
			if(songs != null)
			{
				Enumeration enumeration = songs.elements();
				while(enumeration.hasMoreElements())
				{
					int next = ((RecognitionResult)enumeration.nextElement()).recordId;
					if(next == id)
						return true;
				}
			}
		}
		catch(Exception ex)
		{
			tagIt.IMerror("songIDcollector.contains: " + ex.toString());
			return false;
		}
		return match;
	}
	
	/**
	 * Each step sets delimiter2 to the start of the next field, just past the 4-character
	 * delimiter, and sets delimiter1 to the next delimiter. For "100\z\1Mar 3\z\1...", delimiter1
	 * is 3, delimiter2 is 7, and the date is read from index 7 up to the following delimiter.
	 */
	private RecognitionResult loadSong(int id) throws Exception
	{
		int imageID = -1;
		String fullSong = null;
		byte[] bytes = tagStore.getRecord(id);
		String storeString = "";
		if(tagIt.LGWorkaround(this))
		{
			for(int count = 0; count < bytes.length; count++)
				storeString += (char)bytes[count];
		}
		else
			storeString = new String(bytes);
		int delimiter1 = storeString.indexOf(syntacticDelimiter);
		// the timestamp is skipped, not stored on the result
		String timestamp = storeString.substring(0, delimiter1);
		int delimiter2 = delimiter1 + syntacticDelimiter.length();
		delimiter1 = storeString.indexOf(syntacticDelimiter, delimiter2);
		String datestamp = storeString.substring(delimiter2, delimiter1);
		
		delimiter2 = delimiter1 + syntacticDelimiter.length();
		delimiter1 = storeString.indexOf(syntacticDelimiter, delimiter2);
		String album = storeString.substring(delimiter2, delimiter1);
		delimiter2 = delimiter1 + syntacticDelimiter.length();
		delimiter1 = storeString.indexOf(syntacticDelimiter, delimiter2);
		String artist = storeString.substring(delimiter2, delimiter1);
		delimiter2 = delimiter1 + syntacticDelimiter.length();
		delimiter1 = storeString.indexOf(syntacticDelimiter, delimiter2);
		String title = storeString.substring(delimiter2, delimiter1);
		delimiter2 = delimiter1 + syntacticDelimiter.length();
		delimiter1 = storeString.indexOf(syntacticDelimiter, delimiter2);
		String wallpaper = storeString.substring(delimiter2, delimiter1);
		if(wallpaper.compareTo("null") == 0)
			wallpaper = null;
		delimiter2 = delimiter1 + syntacticDelimiter.length();
		delimiter1 = storeString.indexOf(syntacticDelimiter, delimiter2);
		String ringer = storeString.substring(delimiter2, delimiter1);
		if(ringer.compareTo("null") == 0)
			ringer = null;
		delimiter2 = delimiter1 + syntacticDelimiter.length();
		delimiter1 = storeString.indexOf(syntacticDelimiter, delimiter2);
		String recommend = storeString.substring(delimiter2, delimiter1);
		if(recommend.compareTo("null") == 0)
			recommend = null;
		delimiter2 = delimiter1 + syntacticDelimiter.length();
		delimiter1 = storeString.indexOf(syntacticDelimiter, delimiter2);
		String smsMessage = storeString.substring(delimiter2, delimiter1);
		if(smsMessage.compareTo("null") == 0)
			smsMessage = null;
		delimiter2 = delimiter1 + syntacticDelimiter.length();
		delimiter1 = storeString.indexOf(syntacticDelimiter, delimiter2);
		String strID = storeString.substring(delimiter2, delimiter1);
		// A missing or non-numeric image id throws out of loadSong to its caller.
		imageID = Integer.parseInt(strID);
		// When the final delimiter is absent, indexOf returns -1 and substring throws, so such
		// records load with fullSong null instead of failing.
		try
		{
			delimiter2 = delimiter1 + syntacticDelimiter.length();
			delimiter1 = storeString.indexOf(syntacticDelimiter, delimiter2);
			fullSong = storeString.substring(delimiter2, delimiter1);
			if(fullSong.compareTo("null") == 0)
				fullSong = null;
		}
		catch(Exception ex)   
		{
			fullSong = null;  
		}
		RecognitionResult song = new RecognitionResult(album, artist, title);
		song.recordId = id;
		song.shortDate = datestamp;
		song.wallpaper = wallpaper;
		song.ringer = ringer;
		song.recommend = recommend;
		song.smsMessage = smsMessage;
		song.imageRecordId = imageID;
		song.fullSong = fullSong;
		return song;
	}

	public final Image getImage(int imageRef) throws Exception
	{
		byte[] imageData = null;
		Image img = null;
		// A negative reference such as -1 returns a null image without touching the store.
		if(imageRef >= 0)
		{
			imageData = imageStore.getRecord(imageRef);
			try
			{
				img = Image.createImage(imageData, 0, imageData.length);
			}
			catch(Exception ex)
			{
				String mes = "Couldn't create image: imageData length is " + imageData.length;
				// Decoding failures are rethrown with the byte count. A missing record still
				// throws the record store's own exception from getRecord.
				throw new Exception(mes);
			}
		}
		return img; 
	}
	
	/**
	 * Holds the album art bytes from the latest addSong call.
	 */
	private byte[] imageData = null;

	public Vector songs = null;
	public RecordStore tagStore = null;
	private RecordStore imageStore = null;
	/**
	 * Nothing shown sets this false, so each collectSongIds call rescans the store.
	 */
	private boolean collectPending = true;
	/**
	 * Separates fields in every tag record. The last field also ends with it.
	 */
	private static final String syntacticDelimiter = "\\z\\1";
	private RecordComparator songIdComparator = null;
	private RecordListener recordListener = null;
	/**
	 * Set by the constructor and cleared after the first collectSongIds pass that found records.
	 */
	private boolean appending;
	/**
	 * Set true by the record listener when a record is added. Only the constructor clears it here.
	 */
	public boolean dirty = false;
	private ResourceLoader imageLoader = null;
	private TAGit tagIt;
}
