package unnamed;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import tagit.TAGit;

/** The results screen and its actions, for a stored tag. */
public class ResultsTest {

    static RecognitionResult song(boolean links) {
        RecognitionResult result = new RecognitionResult("Album", "Artist", "Title");
        // The string "null" marks a result with no art, so no image is fetched.
        result.albumArt = "null";
        if (links) {
            result.ringer = "http://shop.example/ring";
            result.wallpaper = "http://shop.example/wall";
            result.recommend = "http://shop.example/picks";
            result.fullSong = "http://shop.example/full";
        }
        return result;
    }

    static TagResultsForm show(TAGit midlet, RecognitionResult result) throws Exception {
        App.waitFor(ActivationScreen.class);
        assertTrue(midlet.getIDCollector().addSong(result));
        // Clears the selection left by an earlier results screen, so choose() starts from the
        // first item.
        Session.reset();
        midlet.showTagResults(result);
        return App.waitFor(TagResultsForm.class);
    }

    private static List<String> labels(TagResultsForm form) {
        List<String> labels = new ArrayList<String>();
        for (Object item : form.items) {
            labels.add(((TagMenuItem) item).label);
        }
        return labels;
    }

    static void choose(TagResultsForm form, String label) throws Exception {
        // Moves down until the selected label matches. A label missing from the list never
        // matches.
        while (!labels(form).get(Session.selectedIndex).equals(label)) {
            App.key(App.DOWN);
        }
        App.key(App.POSITIVE);
    }

    @Test
    public void eachItemReachesItsScreen() throws Exception {
        TAGit midlet = App.start();
        RecognitionResult result = song(true);
        TagResultsForm form = show(midlet, result);
        // Link items come first and appear only for links that are set. The last four items are
        // always present.
        assertEquals(Arrays.asList("Ringtone", "Wallpaper", "ID Picks", "Full Song", "Share ID", "ID Info",
                "Delete ID", "New ID!"), labels(form));
        assertTrue(App.drawn(form).containsAll(Arrays.asList("Title", "Artist", "Album", "Ringtone")));

        choose(form, "Wallpaper");
        // Wallpaper hands its URL to platformRequest.
        App.waitUntil(() -> App.requests.contains("http://shop.example/wall"));

        choose(form, "Share ID");
        assertSame(result, App.waitFor(SmsCanvas.class).songResult);
        App.key(App.BACK);
        // Back returns to the same form object, so later choose() calls can keep using it.
        assertSame(form, App.waitFor(TagResultsForm.class));

        choose(form, "ID Info");
        assertEquals("Title - Artist", App.waitFor(InfoCanvas.class).text);
        App.key(App.BACK);
        App.waitFor(TagResultsForm.class);

        choose(form, "Delete ID");
        // Deleting removes the record and returns to the main screen.
        assertSame(midlet.displayable, App.waitFor(ActivationScreen.class));
        assertEquals(0, midlet.getIDCollector().tagStore.getNumRecords());

        // The form is shown afresh for a song without links, with the selection reset to the top.
        form = show(midlet, song(false));
        choose(form, "New ID!");
        App.waitFor(MainController.class);
        assertTrue(MainController.isRunning());
    }

    @Test
    public void idInfoWithoutHeaderArtStillShowsItsText() throws Exception {
        // no art folder for this width, so the header image can't be loaded
        TAGit midlet = App.start("ScreenWidth: 240");
        choose(show(midlet, song(false)), "ID Info");
        assertTrue(App.drawn(App.waitFor(InfoCanvas.class)).contains("Title - Artist"));
    }

    @Test
    public void resultWithoutLinksHasNoLinkItems() throws Exception {
        TAGit midlet = App.start();
        TagResultsForm form = show(midlet, song(false));
        assertEquals(Arrays.asList("Share ID", "ID Info", "Delete ID", "New ID!"), labels(form));
        App.key(App.BACK);
        assertSame(midlet.displayable, App.waitFor(ActivationScreen.class));
    }
}
