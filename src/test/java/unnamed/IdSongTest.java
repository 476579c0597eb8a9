package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import stubs.RecognitionService;
import tagit.TAGit;

/** ID Song! from the main screen to each of its outcomes, against the recognition stand-in. */
public class IdSongTest {
    /**
     * The catalog keys the properties of the track that each launch's first recording submits by
     * this value.
     */
    static final String SUBSTITUTE = "9e988a203c8b27d632e293f3293fc9c8fe83160d";

    private RecognitionService service;

    @After
    public void stopService() {
        // TAGit's static fields outlive a test, so the flip flag that a flipped JAD may set is
        // cleared here along with stopping the service.
        service.stop();
        TAGit.weNeedToFlipSoftKeys = false;
    }

    /** Starts the stand-in with the shipped catalog, or with one made of the given lines. */
    static RecognitionService service(String... catalogLines) throws Exception {
        // The shipped catalog is used by default. Any given lines replace it completely.
        File catalog = new File("stubs/catalog/catalog.properties");
        if (catalogLines.length > 0) {
            catalog = File.createTempFile("catalog", ".properties");
            catalog.deleteOnExit();
            Files.write(catalog.toPath(), Arrays.asList(catalogLines));
        }
        // Port 0, with the port actually used read back by getPort() when the JAD is built.
        return new RecognitionService(0, catalog);
    }

    private TAGit startApp() throws Exception {
        return App.startOnMainScreen("recognitionURL: http://localhost:" + service.getPort() + "/id");
    }

    @Test
    public void paidMatchIsStoredWithItsArtAndShown() throws Exception {
        service = service();
        service.setPaid(true);
        TAGit midlet = startApp();
        App.idSong();
        TagResultsForm form = App.waitFor(TagResultsForm.class);
        assertTrue(App.drawn(form).containsAll(Arrays.asList("Quiet Hours", "The Placeholders", "Silent Frames",
                "Ringtone", "Wallpaper", "ID Picks", "Share ID")));
        // Full Song is not offered because the catalog's full-song link is null, as
        // stored.fullSong confirms below.
        assertFalse("FULL_SONG is null", App.drawn(form).contains("Full Song"));

        RecognitionResult stored = (RecognitionResult) new SongIdCollector(midlet).collectSongIds().elementAt(0);
        assertEquals("Quiet Hours", stored.title);
        assertEquals("http://shop.example/ringtone/quiet-hours", stored.ringer);
        assertEquals("I just IDed Quiet Hours by The Placeholders with MusicID!", stored.smsMessage);
        assertNull(stored.fullSong);
        // The art is read back from the image store as a decoded image 48 pixels wide.
        assertEquals(48, midlet.getIDCollector().getImage(stored.imageRecordId).getWidth());
    }

    @Test
    public void missingAndNullElementsLeaveTheirFieldsEmpty() throws Exception {
        // Only the title has a value. Elements that are missing and elements set to "null" both
        // leave their fields empty, so Ringtone is not offered and no image record is made (-1).
        service = service("subscription=http://www.musicid.example/subscribe",
                SUBSTITUTE + ".TRACK_TITLE=Only A Title", SUBSTITUTE + ".RINGER=null", SUBSTITUTE + ".ALBUM_ART=null");
        service.setPaid(true);
        TAGit midlet = startApp();
        App.idSong();
        TagResultsForm form = App.waitFor(TagResultsForm.class);
        assertTrue(App.drawn(form).contains("Only A Title"));
        assertFalse(App.drawn(form).contains("Ringtone"));
        assertEquals(-1, ((RecognitionResult) midlet.getIDCollector().collectSongIds().elementAt(0)).imageRecordId);
    }

    @Test
    public void unknownAudioShowsNoMatchAndEverySecondRecordingHasNoAudio() throws Exception {
        service = service("subscription=http://www.musicid.example/subscribe");
        service.setPaid(true);
        TAGit midlet = startApp();
        App.idSong();
        App.waitFor(NoMatchCanvas.class);
        App.key(App.POSITIVE);
        App.waitFor(MainController.class);

        // on this host the second recording captures nothing: the recording error, dismissed back
        App.waitFor(RecordErrorCanvas.class);
        App.key(App.BACK);
        // Back from the error returns to the same main-screen object, not to a new one.
        assertSame(midlet.displayable, App.waitFor(ActivationScreen.class));

        // the third recorder of the run takes the substitute track again
        App.idSong();
        App.waitFor(NoMatchCanvas.class);
        App.key(App.BACK);
        assertSame(midlet.displayable, App.waitFor(ActivationScreen.class));
    }

    @Test
    public void flippedNoMatchTapOnNewIdRecordsAgain() throws Exception {
        service = service("subscription=http://www.musicid.example/subscribe");
        service.setPaid(true);
        App.startOnMainScreen("recognitionURL: http://localhost:" + service.getPort() + "/id", "Flip-SoftKeys: true");
        // SELECT starts a recording from the main screen too. This first recording of the launch
        // finds no match.
        App.key(App.SELECT);
        NoMatchCanvas noMatch = App.waitFor(NoMatchCanvas.class);
        // flipped, "New ID" is drawn over the left soft key
        noMatch.pointerPressed(1, TAGit.globalScreenHeight - 1);
        App.waitFor(MainController.class);
        // The recording started by the tap is the launch's second, so it captures nothing.
        App.waitFor(RecordErrorCanvas.class);
    }

    @Test
    public void unpaidShowsTheSubscriptionScreenWhoseKeysBuyOrExit() throws Exception {
        service = service();
        startApp();
        App.idSong();
        TrialCanvas trial = App.waitFor(TrialCanvas.class);
        // Without setPaid the service answers as unpaid, and the trial shows as expired.
        assertTrue(trial.expired);
        // On this screen the positive key exits at once and requests no URL.
        App.key(App.POSITIVE);
        assertNull(TAGit.instance);
        assertTrue(App.requests.isEmpty());

        startApp();
        App.idSong();
        App.waitFor(TrialCanvas.class);
        App.key(App.BACK);
        assertNull(TAGit.instance);
        // Back exits and asks the device to open the purchase page. The message can arrive after
        // the exit, hence the wait.
        App.waitUntil(() -> App.requests.contains("http://wap.extras.example/fuel/enduser/endUserWMLDesc?resourceID=66831"));
    }

    @Test
    public void unreachableServiceShowsTheRecordingError() throws Exception {
        service = service();
        // The service is stopped before the app starts, so every request fails to connect.
        service.stop();
        TAGit midlet = startApp();
        App.idSong();
        App.waitFor(RecordErrorCanvas.class);
        App.key(App.BACK);
        assertSame(midlet.displayable, App.waitFor(ActivationScreen.class));
        assertEquals(0, midlet.getIDCollector().tagStore.getNumRecords());

        // the request itself ends failed, with no result
        AudioSubmission submission = new AudioSubmission(midlet);
        // One byte is enough, because the connection fails before the content matters.
        submission.start(new byte[] {1});
        Field worker = AudioSubmission.class.getDeclaredField("worker");
        worker.setAccessible(true);
        ((Thread) worker.get(submission)).join();
        assertEquals(6, submission.state);
    }
}
