package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

import tagit.TAGit;

/** Share ID: a result sent by SMS through the SMS transport stand-in. */
public class SmsTest {
    private File outbox;
    private TAGit midlet;
    private TagResultsForm form;

    @Before
    public void emptyOutbox() throws Exception {
        outbox = File.createTempFile("outbox", ".txt");
        // Only the unique name is wanted. The file is deleted so that its existence later shows
        // that a send happened.
        outbox.delete();
        outbox.deleteOnExit();
        // The SMS transport writes each message to the file named by this property, one line per
        // message: the address, a tab, then the text.
        System.setProperty("sms.outbox", outbox.getPath());
    }

    /** Shows the results screen for a result with this SMS text and opens Share ID. */
    private SmsCanvas share(String smsMessage) throws Exception {
        midlet = App.startOnMainScreen();
        RecognitionResult result = ResultsTest.song(false);
        result.smsMessage = smsMessage;
        form = ResultsTest.show(midlet, result);
        ResultsTest.choose(form, "Share ID");
        return App.waitFor(SmsCanvas.class);
    }

    private void send() throws Exception {
        App.key(App.POSITIVE);
        assertSame(form, App.waitFor(TagResultsForm.class));
    }

    private List<String> sent() throws Exception {
        App.waitUntil(outbox::exists);
        return Files.readAllLines(outbox.toPath());
    }

    @Test
    public void tenDigitsAndSendDeliverTheResultsText() throws Exception {
        SmsCanvas sms = share("Hear this");
        // The screen groups ten digits 3-3-4, and the address gets +1 in front of them.
        App.key('5', '5', '5', '1', '2', '3', '4', '5', '6', '7');
        assertTrue(App.drawn(sms).contains("555 123 4567"));
        send();
        assertEquals(Collections.singletonList("sms://+15551234567\tHear this"), sent());
    }

    @Test
    public void withoutItsOwnTextTheDefaultGoesAndALongTextIsCut() throws Exception {
        share(null);
        App.key('5', '5', '5', '1', '2', '3', '4', '5', '6', '7');
        send();
        // The text is 200 characters, and only the first 151 are sent.
        char[] longText = new char[200];
        Arrays.fill(longText, 'x');
        share(new String(longText));
        App.key('5', '5', '5', '1', '2', '3', '4', '5', '6', '8');
        send();
        // The second send can land after the first read, so the test waits for both lines.
        App.waitUntil(() -> sent().size() == 2);
        assertEquals(Arrays.asList("sms://+15551234567\t" + ResourceKeys.defaultSmsText,
                "sms://+15551234568\t" + new String(longText, 0, 151)), sent());
    }

    @Test
    public void nineDigitsOfferNoSendAndClearRemovesTheLast() throws Exception {
        SmsCanvas sms = share("Hear this");
        // Nine digits are not enough: Send is not offered, and the positive key leaves the screen
        // in place.
        App.key('5', '5', '5', '1', '2', '3', '4', '5', '6');
        App.key(App.POSITIVE);
        assertSame(sms, App.current());
        // -8 removes the last digit: "555 123 456" becomes "555 123 45".
        App.key(-8);
        assertTrue(App.drawn(sms).contains("555 123 45"));
        // Code 8, the backspace character, and LEFT each remove one more digit.
        App.key(8, App.LEFT);
        assertTrue(App.drawn(sms).contains("555 123"));
        // Six more clears empty the six digits that remain, and the screen stays.
        for (int i = 0; i < 6; i++) {
            App.key(-8);
        }
        assertSame("emptied", sms, App.current());
        // A clear on an empty number leaves the screen and sends nothing.
        App.key(-8);
        assertSame(form, App.waitFor(TagResultsForm.class));
        assertFalse(outbox.exists());
    }

    @Test
    public void flippedSendStillNeedsTenDigits() throws Exception {
        SmsCanvas sms = share("Hear this");
        TAGit.weNeedToFlipSoftKeys = true;
        try {
            App.key('5', '5', '5', '1', '2', '3', '4', '5', '6');
            // flipped, Send is the left soft key: -7 here, and the left half of the footer
            App.key(App.BACK);
            // A tap on the left half does nothing either while only nine digits are entered.
            sms.pointerPressed(1, TAGit.globalScreenHeight - 1);
            assertSame(sms, App.current());
            // The tenth digit makes -7 send.
            App.key('7', App.BACK);
            assertSame(form, App.waitFor(TagResultsForm.class));
            assertEquals(Collections.singletonList("sms://+15551234567\tHear this"), sent());
        } finally {
            TAGit.weNeedToFlipSoftKeys = false;
        }
    }

    @Test
    public void aRefusedSendShowsTheError() throws Exception {
        // The outbox path no longer exists as a folder, so writing under it fails.
        System.setProperty("sms.outbox", new File(outbox, "no-such-folder/outbox.txt").getPath());
        share("Hear this");
        App.key('5', '5', '5', '1', '2', '3', '4', '5', '6', '7');
        App.key(App.POSITIVE);
        InfoCanvas error = App.waitFor(InfoCanvas.class);
        assertEquals("Could not Send the SMS", error.text);
        App.key(App.BACK);
        App.waitUntil(() -> !(App.current() instanceof InfoCanvas));
    }
}
