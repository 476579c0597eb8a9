package unnamed;

import tagit.TAGit;

/** 
 * Form that shows the log messages stored in the logstore
 * 
 * Keys:
 * Up/Down = scroll up/down through all log messages
 * Left/Right = scroll left/right
 * #: clears all log records
 * *: reloads the log records
 * 
 */
public final class LogForm extends TagitScreen
{ 
    
    public TAGit midlet;
    
    public LogForm(TAGit midlet)
    {
    	super();
        this.midlet = midlet;
    }

    /**
     * Back, and any tap through TagitScreen, leaves through the midlet's goBack.
     */
    public final void onBack()
	{    	
		midlet.goBack();
    }

}
