package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import tagit.TAGit;

/**
 * TagitScreen is the base class for Tag-it screens, and currently used
 * by the LogForm for displaying the event log saved to recordstore.
 * It draws a vertically scrollable canvas with a scroll bar.
 * 
 * Keys:
 * 2/8 or Up/Down = scroll up/down
 * 4/6 or Left/Right = scroll left/right
 * CLR, BACK, 0 or 3 = leave screen
 * 
 * Basic pointer support only.
 *
 */
public abstract class TagitScreen extends Canvas
{	
	// Variables
	public static final Font font = TAGit.font;
	public Vector logLines = null;
	public int scrollX = 0; // Scroll position (number of pixels to translate the text when drawing)
	public int topLine = 0; // Log line offset (the line drawn at the top of the screen)
    public int scrollStep = 20; // Number of pixels to move per keypress
    public int lineGap = 2;
    public int visibleLines = 0;
    public int screenHeight = 0;
    public int lineHeight = 0;
	
    public int backgroundColor = 0x000000;
    public int textColor = 0xffffff;
    public int errorColor = 0x0000ff;
    public int barColor = 0xff00ff;
	
    public TagitScreen()
    {
    	setFullScreenMode(true);
    }
    
    /**
     * Must be implemented in child class. Free resources and/or leave screen.
     */
    public abstract void onBack();
    
    /**
     * Read the log records every time the screen appears. 
     * Refer to this in order to bring up a re-read of the record store.
     * 
     */
	public void showNotify()
	{    
		logLines = Logger.readLogRecords();

		if (logLines == null || logLines.size() == 0)
		{
			return;
		}

		screenHeight = getHeight();

		lineHeight = font.getHeight();
    	// Each row takes one font height plus lineGap.
    	visibleLines = screenHeight / (lineHeight + lineGap);    	

		// Negative when the whole log fits. Paint then draws from line 0, since no index is below
		// topLine. An empty log returns earlier and keeps the previous values.
		topLine = logLines.size() - visibleLines; // Start at end of messages
    }

    /**
     * Flush loaded log messages on dispose.
     * 
     */
	public void hideNotify()
	{
		logLines = null;
	}
    
    public void paint(Graphics g)
    {
    	setFullScreenMode(true);
    	
    	int y = 0;
    	
    	g.setFont(font);
        g.setColor(backgroundColor);
        g.fillRect(0, 0, getWidth(), getHeight()); 

    	if (logLines == null || logLines.size() == 0)
    	{
    		g.setColor(textColor);
    		g.drawString("No log. Press CLR/BACK.", 3, 3, Graphics.TOP|Graphics.LEFT);
    		return;

    	}

    	// Draw log, line by line
        for (int i=0; i< logLines.size(); i++)
        {
        	if (i < topLine)
        		continue;
        	
        	String s = (String)logLines.elementAt(i);
        	
        	if (s == null)
        		continue;
        	if (s.startsWith("ERROR"))
        		g.setColor(errorColor);
        	else
        		g.setColor(textColor);

        	// Each row is prefixed with its index in the log.
        	g.drawString(i + " " + s, -scrollX, y, Graphics.TOP|Graphics.LEFT);

        	y += lineHeight + lineGap;
        	
        	if (y > screenHeight)
        		break;
        	
        }
        
        // This also guarantees that logLines.size() - visibleLines is above zero for the division
        // below.
        if (visibleLines >= logLines.size())
        	return; // Log fits on screen, skip scroll bar below
        
        // Draw scrollbar to indicate position among log messages

        // Clean scroll bar area
    	g.setColor(backgroundColor);
    	g.fillRect(getWidth()-4, 0, 4, getHeight());

    	// Draw scroll bar:
    	// Locate it and change its size depending on the relation of lines drawn compared to the amount of events loaded
    	int sbSize = (visibleLines*100/logLines.size());
    	// Both values are percentages of the screen height. Example: with 50 lines, 10 visible and
    	// topLine 20, the size is 20 and the position is 20*80/40 = 40. On a 200 pixel screen the
    	// bar is 40 pixels long, starting at 80.
    	int sbPos = (topLine*(100-sbSize)/(logLines.size()-visibleLines));
    	
    	sbPos = sbPos*getHeight()/100;
    	sbSize = sbSize*getHeight()/100;

    	g.setColor(barColor);
    	g.fillRect(getWidth()-3, sbPos, 3, sbSize);

    }

    /**
     * Any tap leaves the screen.
     */
    public void pointerPressed(int x, int y)
    {
    	onBack();
    }

    /**
     * Handle keypresses and scroll, if there are any keypresses to
     * handle at all at this point.
     */
    public void keyPressed(int keyCode)
    {
    	// Map to game action
    	int actualKey = getGameAction(keyCode);
    	
    	int totalLines = (logLines == null)?0:logLines.size();
    	
    	switch (actualKey)
    	{
    	case Canvas.UP:
    		// Scroll up 1 line
    		if (totalLines > visibleLines)
    		{
    			// Up at the top wraps to the last full screen.
    			if (topLine == 0)
    				topLine = (totalLines - visibleLines);
    			else if (topLine > 0)
    				topLine--;
    		}
    		repaint();
    		return;
    		
    	case Canvas.LEFT:
    		// Scroll left
    		if (scrollX > 0)
    		{
    			scrollX -= scrollStep;
    			if (scrollX < 0)
    				scrollX = 0;
    		}
    		repaint();
    		return;

    	case Canvas.RIGHT:
    		// Scroll right
    		scrollX += scrollStep;
    		repaint();
    		return;

    	case Canvas.DOWN:
    		// Scroll down 1 line ahead in the message
    		if (totalLines > visibleLines)
    		{
    			// Down at the last full screen wraps back to line 0.
    			if (topLine >= (totalLines-visibleLines))
    				topLine = 0;
    			else
    				topLine++;
    		}
    		repaint();
    		return;
    		
    	case Canvas.FIRE:
    		// Reset horizontal scroll
    		scrollX = 0;
    		repaint();
    		return;
    		
    	case 57:
    		keyCode = -8;
    		break;

    	default:
    		break;
    	}
    	
    	switch (keyCode)
    	{
            case -19:
            case -16:
            case -8:
            case Canvas.KEY_NUM0:
            case Canvas.KEY_NUM3:
            	onBack();
            	return;

            // # deletes the log store
            case Canvas.KEY_POUND:
            	// With logLines null, paint shows the empty-log message until * reloads the log.
            	scrollX = 0;
            	Logger.deleteLogStore();
            	logLines = null;
            	repaint();
            	break;

            // * reloads the log
            case Canvas.KEY_STAR:
            	logLines = null;
            	showNotify(); // reads log from recordstore
            	repaint();
            	return;

            default:
                break;

    	}

    }
    
    public void keyReleased(int keyCode)
    {
        // Do nothing
    }

    public void keyRepeated(int keyCode)
    {
    	// A held key scrolls three steps per repeat event.
    	keyPressed(keyCode);
    	keyPressed(keyCode);
    	keyPressed(keyCode);
    }
	
    
}
