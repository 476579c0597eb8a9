package unnamed;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import tagit.TAGit;

/** SongIdCollector's tag and image records. */
public class SongStoreTest {
    /**
     * Separator written after every field of a stored tag record, including the last.
     */
    private static final String DELIMITER = "\\z\\1";

    private TAGit midlet;
    private SongIdCollector collector;

    @Before
    public void freshStores() throws Exception {
        midlet = App.startOnMainScreen();
        collector = new SongIdCollector(midlet);
    }

    /** A song; its art URL can't be reached, so ResourceLoader's fallback text is stored as its image. */
    private static RecognitionResult song(String title, long timestamp, boolean art) {
        RecognitionResult song = new RecognitionResult("Album", "Artist", title);
        song.timestamp = timestamp;
        song.albumArt = art ? "nosuch://art" : "null";
        return song;
    }

    private List<String> storedTitles() throws Exception {
        List<String> titles = new ArrayList<String>();
        for (Object song : new SongIdCollector(midlet).collectSongIds()) {
            titles.add(((RecognitionResult) song).title);
        }
        return titles;
    }

    private static RecordStore images() throws Exception {
        return RecordStore.openRecordStore("ImageStore", false);
    }

    @Test
    public void recordsComeBackWithNullFieldsAndWithoutFullSong() throws Exception {
        RecognitionResult song = song("One", 2000, false);
        song.ringer = "http://shop.example/ring";
        song.smsMessage = "sms text";
        assertTrue(collector.addSong(song));
        // A hand-made record in the stored layout: timestamp, short date, album, artist and title,
        // then four fields written as "null", then image record -1. It has an older timestamp than
        // the song above but a later record ID.
        String older = "1000" + DELIMITER + "1/2" + DELIMITER + "Old Album" + DELIMITER + "Old Artist" + DELIMITER + "Old"
                + DELIMITER + "null" + DELIMITER + "null" + DELIMITER + "null" + DELIMITER + "null" + DELIMITER + "-1" + DELIMITER;
        collector.tagStore.addRecord(older.getBytes(), 0, older.length());

        // A new collector reads the store and not the first one's cache. The newer timestamp
        // (2000) comes first, even though its record ID is lower.
        List<?> songs = new SongIdCollector(midlet).collectSongIds();
        RecognitionResult back = (RecognitionResult) songs.get(0);
        assertEquals(song.recordId, back.recordId);
        assertEquals("One", back.title);
        assertEquals("Album", back.album);
        assertEquals(song.shortDate, back.shortDate);
        assertEquals("http://shop.example/ring", back.ringer);
        assertEquals("sms text", back.smsMessage);
        assertNull(back.wallpaper);
        assertNull(back.recommend);
        assertNull(back.fullSong);
        assertEquals(-1, back.imageRecordId);
        RecognitionResult old = (RecognitionResult) songs.get(1);
        assertEquals("Old", old.title);
        assertNull(old.fullSong);
    }

    @Test
    public void theEleventhTagEvictsTheOldestWithItsImage() throws Exception {
        RecognitionResult oldest = song("Song0", 1000, true);
        collector.addSong(oldest);
        // Ten tags fill the store. Each art URL fails, yet each tag still gets an image record
        // holding the fallback.
        for (int i = 1; i < 10; i++) {
            collector.addSong(song("Song" + i, 1000 + i, true));
        }
        assertEquals(10, images().getNumRecords());
        // The eleventh tag evicts the one with the oldest timestamp (1000) along with its image,
        // which keeps both stores at ten.
        collector.addSong(song("Song10", 2000, true));

        assertEquals(10, collector.tagStore.getNumRecords());
        assertEquals(10, images().getNumRecords());
        List<String> titles = storedTitles();
        assertFalse(titles.contains("Song0"));
        assertTrue(titles.contains("Song1") && titles.contains("Song10"));
        try {
            images().getRecord(oldest.imageRecordId);
            fail("the oldest tag's image stays");
        } catch (InvalidRecordIDException expected) {
        }

        // the cache read back from the store, then a new collector as after a restart
        collector.addSong(song("Song11", 3000, true));
        // A collector built after a restart still evicts by oldest timestamp, so Song2 goes next.
        new SongIdCollector(midlet).addSong(song("Song12", 4000, true));
        titles = storedTitles();
        assertFalse(titles.contains("Song1") || titles.contains("Song2"));
        assertTrue(titles.contains("Song3") && titles.contains("Song11") && titles.contains("Song12"));
    }

    @Test
    public void textOutsideAsciiComesBackAsWritten() throws Exception {
        // Text outside ASCII must survive the round trip through the record bytes.
        collector.addSong(song("Caf\u00e9 \u266a", 1000, false));
        assertEquals("Caf\u00e9 \u266a", storedTitles().get(0));
    }

    @Test
    public void deleteRecordRemovesTheTagAndItsImage() throws Exception {
        RecognitionResult gone = song("Gone", 1000, true);
        collector.addSong(gone);
        collector.addSong(song("Kept", 1001, false));
        // Deleting by record ID also drops that tag's image, leaving the tag that had none.
        assertNotNull(collector.deleteRecord(gone.recordId));
        assertEquals(0, images().getNumRecords());
        assertEquals(1, collector.tagStore.getNumRecords());
        assertEquals(1, storedTitles().size());
        assertEquals("Kept", storedTitles().get(0));
    }
}
