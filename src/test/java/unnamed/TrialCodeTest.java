package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import tagit.TAGit;

/** The trial screen's hidden reset code (it stays armed for the whole run, so it has a run of its own). */
public class TrialCodeTest {

    @Test
    public void hiddenCodeDeletesTheStoresAndExits() throws Exception {
        TrialTest.grantTrial(5);
        TrialTest.nextStart();
        // Star, the six digits and pound make the full code, which deletes the stores and exits.
        App.key(Canvas.KEY_STAR, '6', '6', '6', '5', '3', '9', Canvas.KEY_POUND);
        assertNull(TAGit.instance);
        // Restart keeps the record stores, so the main screen showing here proves the trial data
        // was deleted.
        App.restart();
        App.waitFor(ActivationScreen.class);
    }

    @Test
    public void brokenSequenceResetsWithoutDeleting() throws Exception {
        TrialTest.grantTrial(5);
        TAGit midlet = TrialTest.nextStart().midlet;
        // With one digit missing, the code is not entered: the MIDlet stays and the sequence
        // starts over.
        App.key(Canvas.KEY_STAR, '6', '6', '5', '3', '9', Canvas.KEY_POUND);
        assertSame(midlet, TAGit.instance);
        TrialTest.nextStart();
    }
}
