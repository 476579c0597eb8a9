package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import stubs.RecognitionService;
import tagit.TAGit;

/** The preload trial the service grants, shown on the next start. */
public class TrialTest {

    /**
     * Starts as a preload handset (owner id 77), runs ID Song! while the stand-in grants a trial of
     * the given days, and exits from the subscription screen.
     */
    static void grantTrial(int days) throws Exception {
        RecognitionService service = IdSongTest.service();
        try {
            service.grantTrial("77", days, "http://shop.example/subscribe");
            App.startOnMainScreen("CarrierDeviceId: 77", "recognitionURL: http://localhost:" + service.getPort() + "/id");
            App.idSong();
            App.waitFor(TrialCanvas.class);
            App.key(App.POSITIVE);
        } finally {
            service.stop();
        }
    }

    /** The next start, on the trial screen once its splash is over. */
    static TrialCanvas nextStart() throws Exception {
        App.restart();
        final TrialCanvas trial = App.waitFor(TrialCanvas.class);
        // Waiting for the images as well keeps drawn text and keys off the splash.
        App.waitUntil(() -> !trial.showingSplash && trial.imagesLoaded);
        return trial;
    }

    @Test
    public void grantedTrialShowsItsDaysThenContinuesOrSubscribes() throws Exception {
        grantTrial(5);
        TAGit midlet = App.restart();
        ActivationScreen first = midlet.displayable;
        TrialCanvas trial = App.waitFor(TrialCanvas.class);
        assertTrue(trial.showingSplash);
        App.waitUntil(() -> !trial.showingSplash && trial.imagesLoaded);
        assertFalse(trial.expired);
        // 5 is the day count granted above.
        assertTrue(App.drawn(trial).contains("5"));
        App.key(App.POSITIVE);
        ActivationScreen main = App.waitFor(ActivationScreen.class);
        assertSame(midlet.displayable, main);
        // Continuing builds a new main screen instead of reusing the first one.
        assertNotSame(first, main);

        nextStart();
        App.key(App.BACK);
        assertNull(TAGit.instance);
        App.waitUntil(() -> App.requests.contains("http://shop.example/subscribe"));
    }

    @Test
    public void expiredTrialExitsEitherWay() throws Exception {
        // With 0 days the trial is already over by the next start.
        grantTrial(0);
        assertTrue(nextStart().expired);
        App.key(App.POSITIVE);
        assertNull(TAGit.instance);

        nextStart();
        App.key(App.BACK);
        assertNull(TAGit.instance);
    }

    @Test
    public void daysLeftCountsAPartDayAsAWholeOne() throws Exception {
        TAGit midlet = App.startOnMainScreen();
        long now = System.currentTimeMillis();
        // 36 hours is 1.5 days, counted as 2; one minute left counts as 1; an end already passed
        // gives 0.
        assertEquals(2, new TrialCanvas(midlet, now + 36 * 3600000L, "", false).daysLeft);
        assertEquals(1, new TrialCanvas(midlet, now + 60000L, "", false).daysLeft);
        assertEquals(0, new TrialCanvas(midlet, now - 1000L, "", false).daysLeft);
    }
}
