package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Base for full-screen canvases that hold an item list and a label list; subclasses override
 * commandAction, which ignores all commands here.
 */
public abstract class BaseCanvas extends Canvas implements CommandListener {

	public Vector items;
	public Vector labels;

	public BaseCanvas() {
		try {
			items = new Vector();
			labels = new Vector();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public final void clearLists() {
		items.removeAllElements();
		labels.removeAllElements();
	}

	public void commandAction(Command c, Displayable d) { }

    public void paint(Graphics g) {
    	// Full-screen mode is requested on every repaint, so subclasses calling super.paint keep
    	// it.
    	setFullScreenMode(true);
    }

}
