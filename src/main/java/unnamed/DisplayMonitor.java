package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import tagit.TAGit;

/**
 * Makes screens current on the MIDlet's Display and remembers which one is showing.
 */
public final class DisplayMonitor {
    public Displayable currentDisplayable = null;
    private TAGit midlet;

    public DisplayMonitor(TAGit midlet) {
        this.midlet = midlet;
    }

    /**
     * The displayable is recorded before it is made current, so repaint() targets it.
     */
    public final void show(Displayable displayable) {
        currentDisplayable = displayable;
        Display.getDisplay(midlet).setCurrent(displayable);
    }

    /**
     * Only a Canvas is repainted. Any other displayable is left alone.
     */
    public final void repaint() {
        if (currentDisplayable instanceof Canvas) {
            ((Canvas)currentDisplayable).repaint();
        }
    }
}
