/*
 * Keeps a back stack of screens with the newest at index 0, so pop returns the screen pushed last.
 * An empty stack or a failed pop falls back to the midlet's displayable field.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;

import tagit.TAGit;

public final class DisplayHistory {
    private Vector history = new Vector();
    private TAGit midlet;

    /**
     * Screens of type MainController are never recorded, so going back never returns one from this
     * stack.
     */
    public final void push(Displayable displayable) {
        if (!(displayable instanceof MainController)) {
            this.history.insertElementAt(displayable, 0);
        }

    }

    public final Displayable pop(String caller) {
        // The caller tag is only used for logging.
        TAGit.IMinfo("popDisplay called by " + caller);

        try {
            if (!this.history.isEmpty()) {
                Displayable displayable = (Displayable)this.history.elementAt(0);
                this.history.removeElementAt(0);
                return displayable;
            } else {
                return this.midlet.displayable;
            }
        } catch (Exception ex) {
            TAGit.IMinfo(" popdisplay error");
            return this.midlet.displayable;
        }
    }

    public DisplayHistory(TAGit midlet) {
        this.midlet = midlet;
    }
}
