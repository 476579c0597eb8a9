package unnamed;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

import tagit.TAGit;

/** Start, help and exit, from the main screen. */
public class StartTest {

    @Test
    public void startShowsTheSplashThenTheMainScreen() throws Exception {
        TAGit midlet = App.start();
        ActivationScreen main = App.waitFor(ActivationScreen.class);
        assertSame(midlet.displayable, main);
        // The wtk device gives a 176 by 220 screen.
        assertEquals(176, TAGit.globalScreenWidth);
        assertEquals(220, TAGit.globalScreenHeight);
        // The first paint after start is the splash, not the menu.
        assertFalse("splash first", App.drawn(main).contains("ID Song!"));
        App.waitUntil(() -> App.drawn(main).contains("ID Song!"));
        assertTrue(App.drawn(main).contains("Help"));
    }

    @Test
    public void aHandsetWithAFixedHeightKeepsIt() throws Exception {
        App.startOnMainScreen("handsetID: 95");
        // Handset 95 fixes the height at 320 in place of the device's 220.
        assertEquals(320, TAGit.globalScreenHeight);
    }

    @Test
    public void helpShowsWrappedTopicPagesAndAboutThenGoesBack() throws Exception {
        TAGit midlet = App.startOnMainScreen();
        ActivationScreen main = midlet.displayable;
        // Help is the second item on the main menu.
        App.key(App.DOWN, App.POSITIVE);
        App.waitFor(HelpMenu.class);

        App.key(App.POSITIVE);
        HelpScreen topic = App.waitFor(HelpScreen.class);
        List<String> first = App.drawn(topic);
        assertTrue(first.get(0).startsWith("Select ID Song!"));
        for (String line : first) {
            // Every wrapped line fits the screen width in the app's font.
            assertTrue(line, TAGit.font.stringWidth(line) <= TAGit.globalScreenWidth);
        }
        App.key(App.DOWN);
        List<String> second = App.drawn(topic);
        assertFalse(second.isEmpty());
        assertNotEquals(first, second);
        // the pages go on where the one before stopped
        String both = String.join(" ", first) + " " + String.join(" ", second);
        // Double spaces in the help text come out single once wrapped. The first 120 characters of
        // the two pages must follow the text in order.
        assertTrue(HelpStrings.identifyHelp.replace("  ", " ").startsWith(both.substring(0, 120)));

        App.key(App.POSITIVE);
        App.waitFor(HelpMenu.class);
        App.key(App.UP, App.POSITIVE);
        HelpScreen about = App.waitFor(HelpScreen.class);
        List<String> lines = App.drawn(about);
        assertTrue(lines.toString(), lines.contains("MusicID") && lines.contains("Version 1.0.0")
                && lines.contains("SunMicrosystems_wtk (500)"));

        App.key(App.POSITIVE);
        App.waitFor(HelpMenu.class);
        App.key(App.BACK);
        assertSame(main, App.waitFor(ActivationScreen.class));
        // Back from help returns to the main screen and leaves the MIDlet running.
        assertSame(midlet, TAGit.instance);
    }

    @Test
    public void exitKeyEndsTheMidlet() throws Exception {
        App.startOnMainScreen();
        App.key(App.BACK);
        // Back on the main screen exits, and the instance is cleared at once.
        assertNull(TAGit.instance);
    }
}
