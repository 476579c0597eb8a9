package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import tagit.TAGit;

/** The event log viewer, opened by the JAD's viewlog property. */
public class LogViewerTest {

    @Test
    public void logScreenShowsClearsAndGoesBack() throws Exception {
        TAGit midlet = App.start("viewlog: true");
        LogForm log = App.waitFor(LogForm.class);
        Logger.logInfo("first line");
        TAGit.IMerror("second line");
        // Star redraws the log. Entries are numbered from 0 and show their level.
        App.key(Canvas.KEY_STAR);
        assertTrue(App.drawn(log).contains("0 INFO: first line"));
        assertTrue(App.drawn(log).contains("1 ERROR: second line"));

        // Pound clears the log, and a later star finds nothing to show.
        App.key(Canvas.KEY_POUND);
        assertEquals("No log. Press CLR/BACK.", App.drawn(log).get(0));
        App.key(Canvas.KEY_STAR);
        assertEquals("No log. Press CLR/BACK.", App.drawn(log).get(0));

        // 0 leaves the log for the main screen.
        App.key(Canvas.KEY_NUM0);
        assertSame(midlet.displayable, App.waitFor(ActivationScreen.class));
    }
}
