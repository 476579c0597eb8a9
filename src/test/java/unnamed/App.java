package unnamed;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDisplayGraphics;

import tagit.TAGit;

/**
 * Starts TAGit the users' way, in MicroEmulator's Headless launcher with the project's JAD and the
 * device stand-in, and drives its real screens.
 */
public final class App {
    /** URLs the MIDlet handed to platformRequest. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    static {
        // The emulator reports a platformRequest only as a message with this prefix, so this
        // listener is how tests see the URLs the MIDlet asked the device to open. It is registered
        // once per class load, and no code here ever clears the list.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                String prefix = "MIDlet requests that the device handle the following URL: ";
                if (text != null && text.startsWith(prefix)) {
                    requests.add(text.substring(prefix.length()));
                }
            }
        });
    }

    /** Starts the app with the project's JAD, each "name: value" line overriding or adding one. */
    public static TAGit start(String... jadLines) throws Exception {
        StringBuilder jad = new StringBuilder();
        for (String line : Files.readAllLines(Paths.get("src/main/resources/TAGit.jad"))) {
            boolean overridden = false;
            for (String extra : jadLines) {
                // The key is the text up to and including the first colon, so "recognitionURL: x"
                // drops the JAD line starting "recognitionURL:". An extra line with no colon gives
                // an empty prefix, and then every JAD line counts as overridden.
                overridden |= line.startsWith(extra.substring(0, extra.indexOf(':') + 1));
            }
            if (!overridden) {
                jad.append(line).append('\n');
            }
        }
        // Overrides go after the kept lines, in argument order.
        for (String extra : jadLines) {
            jad.append(extra).append('\n');
        }
        // Headless takes the JAD as a file path, so the merged text is written to a temporary file
        // that is removed at VM exit.
        File file = File.createTempFile("tagit", ".jad");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jad.toString().getBytes("UTF-8"));
        }
        // With memory record stores the data lasts for this VM only, which is what restart()
        // depends on to find the stores again.
        return launch(() -> Headless.main(new String[] {"--usesystemclassloader", "--device",
                "org/microemu/device/default/wtk.xml", "--propertiesjad", file.getPath(), "--rms", "memory",
                "tagit.TAGit"}));
    }

    /** The host's own restart of the MIDlet: its next start, with the record stores kept. */
    public static TAGit restart() throws Exception {
        // A running MIDlet is ended first. With none running, only the new start happens.
        if (TAGit.instance != null) {
            TAGit.exitApp();
        }
        return launch(() -> ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true));
    }

    private interface Launcher {
        void launch() throws Exception;
    }

    private static TAGit launch(Launcher launcher) throws Exception {
        // Cleared before launching, so the wait below can only be met by the new instance and not
        // by one left from an earlier start.
        TAGit.instance = null;
        // A new launch starts a new VM on a phone: its first recording takes the substitute track.
        java.lang.reflect.Field toggle = TagRecorder.class.getDeclaredField("substituteToggle");
        toggle.setAccessible(true);
        toggle.setBoolean(null, true);
        launcher.launch();
        // Both parts must hold before returning, so callers can use current() without a null
        // instance or a null display.
        waitUntil(() -> TAGit.instance != null && TAGit.instance.display.currentDisplayable != null);
        return TAGit.instance;
    }

    /** Starts the app and waits for the main screen's menu. */
    public static TAGit startOnMainScreen(String... jadLines) throws Exception {
        TAGit midlet = start(jadLines);
        // The main screen paints its splash first, and "ID Song!" is drawn only once the menu
        // shows.
        final ActivationScreen main = waitFor(ActivationScreen.class);
        waitUntil(() -> drawn(main).contains("ID Song!"));
        return midlet;
    }

    /** Runs "ID Song!" from the main screen. */
    public static void idSong() throws Exception {
        key(POSITIVE);
        waitFor(MainController.class);
    }

    public static Displayable current() {
        return TAGit.instance.display.currentDisplayable;
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void waitUntil(Condition condition) throws Exception {
        // Each wait has 20 seconds and polls every 50 ms. On a timeout the error names the screen
        // shown at that moment.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; current screen: "
                        + (TAGit.instance == null ? null : current()));
            }
            Thread.sleep(50);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T waitFor(Class<T> screen) throws Exception {
        waitUntil(() -> screen.isInstance(current()));
        // lets the host deliver showNotify before the screen is driven
        Thread.sleep(200);
        return (T) current();
    }

    // The screens make keyPressed and paint public; Canvas keeps them protected.
    private static void call(Object canvas, String method, Class<?> type, Object arg) throws Exception {
        canvas.getClass().getMethod(method, type).invoke(canvas, arg);
    }

    public static void key(int... keyCodes) throws Exception {
        for (int keyCode : keyCodes) {
            // Each code goes to whatever screen is current at that moment, so once a key changes
            // screens, the codes after it reach the new screen.
            call(current(), "keyPressed", int.class, keyCode);
        }
    }

    /** The strings a canvas draws in one paint. */
    public static List<String> drawn(Canvas canvas) throws Exception {
        final List<String> text = new ArrayList<String>();
        // Painted offscreen at the app's screen size. The pixels are thrown away and only the
        // strings are kept.
        Image image = Image.createImage(TAGit.globalScreenWidth, TAGit.globalScreenHeight);
        Graphics2D awt = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB).createGraphics();
        call(canvas, "paint", Graphics.class, new J2SEDisplayGraphics(awt, (MutableImage) image) {
            public void drawString(String s, int x, int y, int anchor) {
                // Strings are collected in paint order, so get(0) is the first one drawn.
                text.add(s);
                super.drawString(s, x, y, anchor);
            }
        });
        return text;
    }

    // MicroEmulator's soft keys: the left one sends -6 (the app's "right" soft key, the positive
    // action), the right one -7 (back/exit); select, up and down.
    public static final int POSITIVE = -6;
    public static final int BACK = -7;
    public static final int SELECT = -5;
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
}
