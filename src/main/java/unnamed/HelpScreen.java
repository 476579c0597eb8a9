/*
 * Shows a full-screen help or about page on a canvas. A header image sits on top, then either a
 * help image or the help text wrapped and paged to the screen width, and a soft-key image or a
 * drawn Back bar sits at the bottom. Resources live in static fields that loadResources fills when
 * the screen is built, and again on the first paint after sizeChanged clears them. Each paint of a
 * text screen rewraps the text and, when it is too tall, turns on arrows and paging. Keys and taps
 * step currentPage with wraparound, or close the screen by showing the popped previous
 * displayable.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tagit.TAGit;

public final class HelpScreen extends Canvas
{
	/**
	 * False until loadResources has run; sizeChanged sets it back so that the next paint reloads
	 * everything for the new size.
	 */
	private static boolean initialized = false;
	
	public TAGit midlet;
	
	private static Image softKeysImage;
	
	private static Image headerImage = null;
	private static Image helpImage = null;
	private static Image arrowImage;

	private static String helpText = "";
	
	private static int textTop;
	private static int padding;
	private static int screenType;

	private static Vector lines;
	
	private static final Font font = TAGit.font;
	
	private static final int lineHeight = font.getHeight();
	
	private static final int doubleLineHeight = font.getHeight() * 2;
    /**
     * Stays at two text lines when the soft keys are flipped and a Back bar is drawn; otherwise
     * loadResources sets it to the soft-key image height.
     */
    private static int softKeysHeight = doubleLineHeight; //initial height
	private static int textAreaHeight;
	
	private static boolean showArrows = false;
	
    /**
     * Paging state: currentPage is zero-based and kept below pageCount by nextPage and
     * previousPage; linesPerPage is recomputed by wrapText on every paint.
     */
    private static int currentPage = 0;
    private static int pageCount = 1;
    private static int linesPerPage;
    private static SoftKeyLayout softKeys;	
	
    public HelpScreen(TAGit midlet, int type)
    {
    	this.midlet = midlet;
    	screenType = type;
		loadResources();
		setFullScreenMode(true);
    }        
    
    public final void sizeChanged(int width, int height)
    {
    	//release help resources before reloading them
    	initialized = false;
    	
        // The midlet is told of the new size first, so the globalScreenWidth and
        // globalScreenHeight used by the reload match the new size.
        midlet.sizeChanged(width, height);
               
        clearResources();
        
        repaint();
    }

    private static void clearResources()
    {
        lines = null;
        headerImage = null;
        softKeysImage = null;
    	softKeys = null;
    	helpImage = null;
    	helpText = "";
        System.gc();
    }
    
    public final void pointerPressed(int x, int y)
    {
    	midlet.vibrateForPointerPressed();
    	
		// Which tap closes depends on the flip flag. Unflipped, only a tap in the left soft-key
		// area closes. Flipped, any tap outside that area closes. Every other tap turns the page.
		if (softKeys.getLskArea().contains(x,y))
		{
			if (!TAGit.weNeedToFlipSoftKeys)
			{
				closeHelp();
				return;
			}
		}
		else
		{
			if (TAGit.weNeedToFlipSoftKeys)
			{
				closeHelp();
				return;
			}
		}
		nextPage();
    }
    
    private void loadResources()
    {
    	try
        {
	       lines = new Vector();

	       //we'll draw the header image at the top of the screen and the text under it
	       headerImage = TAGit.createImage(Resources.helpHeader);

	       //padding is the width of three spaces
	       padding = font.stringWidth("   ");

	       //text starts below the header image
	       textTop = headerImage.getHeight() + padding;
	       
	        //softkeys
	        softKeysImage = TAGit.createImage(Resources.softKeys);

	        // With flipped soft keys the image is not drawn, so its height must not shrink the
	        // text area.
	        if (!TAGit.weNeedToFlipSoftKeys)
	        	softKeysHeight = softKeysImage.getHeight();

	        softKeys = new SoftKeyLayout(softKeysImage);		   
	       
	       // Type 3, the about screen, has no case here, so it loads no help text or help image.
	       switch (screenType)
  		   {
  		   	case 0:
  		   		helpText = HelpStrings.identifyHelp;
  		   		helpImage = TAGit.createImage(Resources.identifyHelpImage);
  		   		break;
  		   	case 1:
  		   		helpText = HelpStrings.picksHelp;
  		   		helpImage = TAGit.createImage(Resources.picksHelpImage);
  		   		break;
  		   	case 2:
  		   		helpText = HelpStrings.subscriptionHelp;
  		   		helpImage = TAGit.createImage(Resources.subscriptionHelpImage);
  		   		break;
  		   }
        }
        catch (Exception e) {midlet.IMerror("helpscreen.init: " + e.toString());}       
        
        // Set even when loading threw, so a failure is logged once rather than retried on every
        // paint.
        initialized = true;
        
        // On this platform the text is repeated five times, which gives enough lines to span
        // several pages.
        if ("SunMicrosystems_wtk".equals(System.getProperty("microedition.platform")))
		    helpText = helpText + helpText + helpText + helpText + helpText;
    }
    
    public final void paint(Graphics g)
    {
    	g.setFont(font);
		midlet.updateMemStatus();

		if (!initialized)
		{
			loadResources();
		}
    		
		try
    	{
			midlet.IMinfo("screenheight = " + midlet.globalScreenHeight);
			
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, midlet.globalScreenWidth, midlet.globalScreenHeight);
			
			if (headerImage != null)
				g.drawImage(headerImage, 0, 0, Graphics.TOP|Graphics.LEFT);
			// A help image replaces the text completely; text is wrapped and drawn only when there
			// is no help image.
			if (helpImage != null)
				g.drawImage(helpImage, 0, headerImage.getHeight(), Graphics.TOP|Graphics.LEFT);
			else
			{
				switch (screenType)
				{
				case 0:
			    case 1:
			    case 2:
			    	wrapText();
			    	drawLines(g);
			    	break;

			    case 3:
			        drawAboutScreen(g);
			        break;
				}				
			}
		
	        // The flipped layout draws its own Back bar instead of the soft-key image, and either
	        // path draws the arrows only while paging is on.
	        if (TAGit.weNeedToFlipSoftKeys)
    		{
    			drawBackBar(g);
    	    }
	        else if (softKeysImage != null)
	        {
	        	g.drawImage(softKeysImage, 0, midlet.globalScreenHeight - softKeysImage.getHeight(), Graphics.TOP|Graphics.LEFT);

	        	if (showArrows)
	        		drawArrows(g);
	        }
    	}
    	catch (Exception e) {midlet.IMerror("helpscreen.paint: " + e.toString(), this);}

    	// Drawn last so that the banner sits above everything else.
    	midlet.drawDebugBanner(g);
    }
    
    private void drawArrows(Graphics g)    
    {   
    	try
        {
	    	if (arrowImage == null)
	    		loadArrowImage();
	    	
	    	//center it
	        int x = (midlet.globalScreenWidth - arrowImage.getWidth()) / 2;

	        //center it vertically within the softkeys bar
	    	int y = midlet.globalScreenHeight - (softKeysImage.getHeight() - arrowImage.getHeight()) / 2;
	
        	g.drawImage(arrowImage, x, y, Graphics.BOTTOM|Graphics.LEFT);
        }
        catch (Exception e) {midlet.IMerror("helpscreen.arrows: " + e.toString());} 
    }    
    
    private void loadArrowImage()
    {
    	try
        {
	        arrowImage = TAGit.createImage(Resources.scrollArrows);
	        
	        // The soft-key layout is adjusted for the arrow image once it exists; this is skipped
	        // after clearResources has nulled softKeys.
	        if (softKeys != null)
	        	softKeys.layoutForImage(arrowImage);
        }
        catch (Exception e) {midlet.IMerror("helpscreen.setArrowImage: " + e.toString());}     	
    }

    private void drawLines(Graphics g)
    {
         g.setColor(0);

         int counter = 0;
         int left = 0;
         int startY = 0;

         // Draws at most linesPerPage lines, starting at the first line of the current page and
         // stopping early on the last, shorter page.
         for(int i = firstVisibleLine(); (i < lines.size()) && (counter < linesPerPage); counter++, i++)
         {
        	 // Each line is centred horizontally using its own measured width.
        	 left = (midlet.globalScreenWidth - font.stringWidth((String)lines.elementAt(i)))/2;
        	 startY = textTop - padding/2 + font.getHeight()*counter;
        	 g.drawString((String)lines.elementAt(i), left, startY, Graphics.TOP | Graphics.LEFT);
         } 
    }
    
    private static int firstVisibleLine()
    {
       return linesPerPage * currentPage;
    }

    private void wrapText()
    {
    	// The list is emptied each time because every paint of a text screen calls this again.
    	if (lines.size() > 0)
    		lines.removeAllElements();
    	
        int max = midlet.globalScreenWidth - (padding * 2);
        int charWidth = font.stringWidth("0");
        
        // A first guess at a line length, based on the width of a digit; the loop below then
        // refines it by measuring real substrings.
        int charsPerLine = (max / charWidth);
        int lastWrap = 0;
        int lastPos = 0;
        // index records how far the wrapping got, for the error log
        int index = 0;
        int lastspace = 0;
        
        int txtlength = 0;
               
         try
         {
             lastWrap = helpText.lastIndexOf(' ',charsPerLine);
             txtlength = helpText.length();
           
             // Moves lastWrap to each next space while the text from lastPos stays narrower than
             // max. Once it is too wide, it steps back to the last space that fitted, emits that
             // line and guesses again charsPerLine characters further on. The loop ends when no
             // space is found (-1) or no progress is made.
             while(lastWrap < txtlength)
             {
                 if(lastWrap == -1 || lastPos == lastWrap)
                 {
                     break;
                 }
                 if (font.stringWidth(helpText.substring(lastPos,lastWrap)) < max)
                 {
                      lastspace = lastWrap;
                      lastWrap =  helpText.indexOf(" ",lastWrap + 1);
                 }
                 else
                 {
                     lastWrap = lastspace;   
             
                     lines.addElement(helpText.substring(lastPos,lastWrap+1).trim());
                                       
                     lastPos = lastWrap;
                     lastWrap = helpText.lastIndexOf(' ',lastPos + charsPerLine);
                 }
             }
             // This compares the remaining character count with the pixel width max, and if it is
             // smaller, cuts one more line at a space searched back from near the end of the text.
             if (helpText.substring(lastPos,helpText.length()).length() < max)
             {
            	 lastWrap = helpText.lastIndexOf(' ',lastPos + helpText.length() - 5);
                 lines.addElement(helpText.substring(lastPos,lastWrap).trim());
                 lastPos = lastWrap+1;
             }
             index = 1; 
             // Whatever follows lastPos becomes the final line.
             lines.addElement(helpText.substring(lastPos,helpText.length()).trim());
             
             index = 2;
             linesPerPage = lines.size();
             
             index = 3;
             // For example, screen 320, header 60, soft keys 30 and padding 12 leave 218 pixels
             // for text.
             textAreaHeight = midlet.globalScreenHeight - headerImage.getHeight() - softKeysHeight - padding;
             
             index = 4;
             if (lineHeight * linesPerPage > textAreaHeight)
             {
            	 index = 5;
        		//we need arrows so draw them after the text
            	 showArrows = true;
         		
            	 index = 6;
            	 loadArrowImage();
 
            	 index = 7;
            	 // Continuing the example, with a line height of 16, 218 / 16 gives 13 lines per
            	 // page.
            	 linesPerPage = textAreaHeight / lineHeight;
             
            	 index = 8;
            	 // Integer division drops a partial page, and getLinesOffset adds it back per
            	 // handset. For example, 30 lines at 13 per page give 2, plus 1 for a total of 3
            	 // pages.
            	 pageCount = (lines.size() / linesPerPage) + getLinesOffset();
            	 
            	 index = 9;
             }
             else
             {
            	 // Everything fits on one page again, for example after the screen grew.
            	 showArrows = false;
            	 currentPage = 0;
             }
         }
         catch (Exception e) { midlet.IMerror("helpscreen.sorttextlines: :" + lastWrap + ":" + index + e.toString());}
       }
    
	private int getLinesOffset()
	{
   	 // Returns 1 or 0. For 367, 702, 700 and 368 the result is 1 only on screen type 1. 701
   	 // returns 1 in the 176 folder and otherwise falls through to 751, which returns 1 in the 240
   	 // folder and otherwise uses the type check. 705 and 704 return 0 only on type 2. Any other
   	 // handset returns 1.
   	 switch (midlet.getHandsetID())
   		{
   	 		case 367:
   	 		case 702:
   	 		case 700:
   	 		case 368:
   	 			break;

   	 		case 701:
   	 			if (TAGit.resfolder.equals("176"))
   	 				return 1;
   	 			// Fall through
   	 		case 751:
   	 			if (TAGit.resfolder.equals("240"))
   	 				return 1;
       	 		break;

   	 		case 705:
   	 		case 704: 
   	 			if (screenType == 2)
   	 				return 0;
   					return 1;
   					
			default: 
				return 1;
   		}
   	 if (screenType == 1)
   		 return 1;
   	 return 0;
	}

	private void drawAboutScreen(Graphics g)    
    {  
		// The compact layout fits the same facts into fewer rows, reading the compact property
		// from the midlet.
		if ("true".equalsIgnoreCase(midlet.getProperty("compact")))
			drawCompactAboutScreen(g);
		else
		{
			try
	        {
				g.setColor(0);
				int y = textTop;

				String str = "MusicID";
				int left = (midlet.globalScreenWidth - font.stringWidth(str))/2;
				g.drawString(str, left, y, Graphics.TOP|Graphics.LEFT);

				str = "Version " + midlet.getProperty("MIDlet-Version");
				left = (midlet.globalScreenWidth - font.stringWidth(str))/2;
				g.drawString(str, left, y+lineHeight, Graphics.TOP|Graphics.LEFT);

				str = getPlatformName(System.getProperty("microedition.platform")) + " (" + midlet.getHandsetID() + ")";
				left = (midlet.globalScreenWidth - font.stringWidth(str))/2;
				g.drawString(str, left, y+lineHeight*2, Graphics.TOP|Graphics.LEFT);

				str = "Northwind";
				left = (midlet.globalScreenWidth - font.stringWidth(str))/2;
				// Row 3 is left empty as a gap before the last three lines.
				g.drawString(str, left, y+lineHeight*4, Graphics.TOP|Graphics.LEFT);

				str = "Studios";
				left = (midlet.globalScreenWidth - font.stringWidth(str))/2;
				g.drawString(str, left, y+lineHeight*5, Graphics.TOP|Graphics.LEFT);

				str = "Group";
				left = (midlet.globalScreenWidth - font.stringWidth(str))/2;
				g.drawString(str, left, y+lineHeight*6, Graphics.TOP|Graphics.LEFT);
	        }        
	        catch (Exception e) {midlet.IMerror("helpscreen.showaboutscreen: " + e.toString());}  
		}
    }
	
	
	private void drawCompactAboutScreen(Graphics g)    
    {  
		try
        {
			g.setColor(0);
			int y = textTop;

			String str = "MusicID " + midlet.getProperty("MIDlet-Version");
			int left = (midlet.globalScreenWidth - font.stringWidth(str))/2;
			g.drawString(str, left, y, Graphics.TOP|Graphics.LEFT);

			str = getPlatformName(System.getProperty("microedition.platform")) + " (" + midlet.getHandsetID() + ")";
			left = (midlet.globalScreenWidth - font.stringWidth(str))/2;
			g.drawString(str, left, y+lineHeight, Graphics.TOP|Graphics.LEFT);

			// An empty string is drawn at row 2 as a spacer.
			str = "";
			left = (midlet.globalScreenWidth - font.stringWidth(str))/2;
			g.drawString(str, left, y+lineHeight*2, Graphics.TOP|Graphics.LEFT);
			
			str = "Northwind Studios";
			left = (midlet.globalScreenWidth - font.stringWidth(str))/2;
			g.drawString(str, left, y+lineHeight*3, Graphics.TOP|Graphics.LEFT);

			str = "Group";
			left = (midlet.globalScreenWidth - font.stringWidth(str))/2;
			g.drawString(str, left, y+lineHeight*4, Graphics.TOP|Graphics.LEFT);
        }        
        catch (Exception e) {midlet.IMerror("helpscreen.showcompactaboutscreen: " + e.toString());}  
    }
    
    
    private static String getPlatformName(String platform)
    {
    	try
        {
    		// Keeps the text before the first slash. With no slash, substring(0, -1) throws and
    		// the whole string is returned; a null platform also ends in the catch and returns
    		// null.
    		int slashat = platform.indexOf("/");
 
    		return platform.substring(0,slashat);
        }
        catch (Exception e) {return platform;}               
    }
    
	
    public final void keyPressed(int keyCode)
    {
    	midlet.vibrateForKeyPressed();
    	try
    	{       		
    		final int manufacturer = midlet.getManufacturer();

    		// Normalize key code for Motorola
    		if (manufacturer == TAGit.MOTOROLA)
    		{    
    			// Motorola codes are remapped before any checks, so the -2, -1 and -5 tests below
    			// see the normalized values.
    			keyCode = KeyMapper.normalizeKeyCode(keyCode);
    		}
    		
    		// check softkeys
    		if (TAGit.weNeedToFlipSoftKeys)
    		{
    			handleFlippedKey(keyCode);
    		}
    		else if (KeyMapper.isRightSoftKey(keyCode) || KeyMapper.isMenuKey(keyCode) || keyCode == -5)
    		{
    			// Closing does not return early, but closeHelp turns paging off, so a following
    			// nextPage or previousPage only repaints.
    			closeHelp();
    		}

    		// -2 pages forward, -1 pages back
    		if (keyCode == -2)
    			nextPage();
    		else if (keyCode == -1)
    			previousPage();
    		
    		// The 5 key opens the log from inside help.
    		if (keyCode == Canvas.KEY_NUM5)
    			midlet.showLog();
    		
    		repaint();
        }
    	catch (Exception e) {midlet.IMerror("helpscreen.keypressed: " + e.toString(), this);}
     }
    
    
    private void closeHelp()
    {
		// Shows the previous displayable from the history. Page and arrows are reset so the next open
		// starts on page 0. Header and soft key images are kept.
		midlet.display.show(midlet.displayStore.pop("helpscreen.keypressed: "));

		// We remove the resource variable for
		// help text/image
		helpImage = null;
		// Clearing the text and image makes the next open load them again for its own screen type.
		helpText = "";
		showArrows = false;
		currentPage = 0;
    }
    
    
    private void nextPage()
    {
    	if (showArrows)
    	{
            currentPage++;
            // Wraps from the last page back to page 0; with paging off the page never changes.
            if(currentPage > pageCount - 1)
            	currentPage = 0;
    	}
    	
        repaint();
    }
    
    private void previousPage()
    {
    	if (showArrows)
    	{
            currentPage--;
            // Wraps from page 0 to the last page.
            if(currentPage < 0)
            	currentPage = pageCount - 1;
    	}

    	repaint();
    }
    
    public final void hideNotify()
    {
        // do nothing
    }

    public final void showNotify()
    {
    	// Full-screen mode is set again each time the canvas becomes visible.
    	setFullScreenMode(true);
        repaint();
    }


    //Closes help on the left soft key, the menu key or -5
    //when the soft keys are flipped.
    private void handleFlippedKey(int keyCode)
    {
    	if (!TAGit.weNeedToFlipSoftKeys)
    		return;
    	
		// Mirrors the unflipped check in keyPressed, with the left soft key closing instead of the
		// right.
		if (KeyMapper.isLeftSoftKey(keyCode) || KeyMapper.isMenuKey(keyCode) || keyCode == -5)
		{
			closeHelp();
		}
    }    
    
    
    private void drawBackBar(Graphics g)
    {
    	if (!TAGit.weNeedToFlipSoftKeys)
    		return;
    	
    	int BACK_BAR_HEIGHT = font.getHeight() + 4;
		int WHITE = 0xffffff;
		int BACKGROUND = 0x0079C6;

		
		g.setColor(BACKGROUND);
        // The height passed is the full screen height, so the fill runs past the bottom edge and
        // only the bottom BACK_BAR_HEIGHT pixels show.
        g.fillRect(0, midlet.globalScreenHeight - BACK_BAR_HEIGHT, midlet.globalScreenWidth, midlet.globalScreenHeight);
        g.setColor(WHITE);
        
        // The label is centred at five-sixths of the width, for example 240 / 6 * 5 = 200, and
        // sits 2 pixels above the bottom.
        g.drawString("Back", midlet.globalScreenWidth /6*5, midlet.globalScreenHeight - 2, Graphics.BOTTOM|Graphics.HCENTER);

        if (showArrows)
       	 	drawArrows(g);

    }
    
}
