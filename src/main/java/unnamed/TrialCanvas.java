/*
 * Shows a trial-period screen on a full-screen canvas: an optional splash image for two seconds,
 * then either a days-remaining count over an animated spinner or an expired message, with soft-key
 * graphics along the bottom. The constructor works out daysLeft from the expiry time. If a splash
 * is wanted, it starts a background thread whose run() clears the splash, loads the images and
 * starts a 200 ms timer that advances frameIndex and repaints. showNotify and hideNotify load and
 * release the images and start and stop that same timer, and paint loads images itself if they are
 * missing. Key presses first go through a hidden key-sequence handler, and both keys and pointer
 * taps then map the soft keys (swapped when TAGit.weNeedToFlipSoftKeys is set) to a purchase
 * request or to activation or exit.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tagit.TAGit;

/**
 * Implements Runnable so that startSplash can hand this instance to a thread that ends the splash
 * after a fixed delay.
 */
public final class TrialCanvas extends Canvas implements Runnable
{
    public TAGit midlet;
    public long expiryTime;
    public boolean expired;
    /**
     * Zero means the trial is over; loadImages uses daysLeft > 0 to choose between the trial and
     * expired images.
     */
    public int daysLeft=0;
    /**
     * Spinner frame to draw, stepped 0 to 7 and back to 0 by the timer task.
     */
    public int frameIndex;
    /**
     * Null whenever no animation is running; showNotify and run check for null so that only one
     * timer is created.
     */
    public Timer animationTimer;
    public Image messageImage;
    public Image[] spinnerFrames;
    public Image frameImage;
    public Image softKeyImage;
    public Image splashImage;
    /**
     * While true, paint draws only the splash and keyPressed ignores soft keys.
     */
    public boolean showingSplash;
    /**
     * If this is null or empty, handleLeftSoftKey fills in a default chosen by manufacturer before
     * using it.
     */
    public String purchaseUrl;
    /**
     * Cleared by hideNotify and sizeChanged so that the next paint or showNotify reloads the
     * images for the current state and size.
     */
    public boolean imagesLoaded;

    /**
     * Two accepted code sequences; once armed, the first key pressed decides which array the later
     * keys are matched against.
     */
    private static int[] codeSequenceA={54, 54, 54, 53, 51, 57};
    private static int[] codeSequenceB={-2, -1, -2, -3, -4, -3, -4, -6, -7, -6, -7, -6};
    /**
     * Null until a sequence has been chosen; the state is static, so progress is shared by every
     * instance.
     */
    private static int[] activeSequence;
    /**
     * Number of keys matched so far, which is also the index of the next expected key.
     */
    private static int sequenceIndex=0;
    /**
     * Set to the length of the chosen sequence, and -1 when none is chosen.
     */
    private static int sequenceLength=-1;
    private static boolean codeArmed = false;
    
    /**
     * Static hit areas for the soft-key graphic, rebuilt in loadImages and nulled in
     * releaseImages.
     */
    private static SoftKeyLayout softKeyRegions;
    
    private static final Font labelFont = TAGit.font;

    /**
     * Hidden key sequence: once armed with * (or key -1), entering one of the
     * two code sequences and confirming with # (or key -5) deletes the RMS.
     */
    private boolean handleCheatKey(int keyCode)
    {
    	// remap key codes for handsets that report different codes
    	if (midlet.getManufacturer() == 9)
    	{
    		// Remapping happens before any comparison, so the sequences and the arming and confirm
    		// keys are all matched in the remapped codes.
    		keyCode = KeyMapper.mapAltKeyToDigit(keyCode);
    	}
    	else if (midlet.getManufacturer() == 8)
    	{
    		keyCode = KeyMapper.mapNumpadKey(keyCode);
    	} else if (midlet.getHandsetID() == 372 || midlet.getHandsetID() == 373) {
    		keyCode = KeyMapper.mapOtherKeyToDigit(keyCode);
    	}

    	try
    	{
	        // While armed, every key starts, advances, confirms or resets a sequence and returns
	        // true, which tells keyPressed to skip normal soft-key handling.
	        if (codeArmed)
			{
	            // The first key has already matched element 0, so sequenceIndex moves from 0 to 1.
	            if (activeSequence == null && keyCode == 54)
	            {
	                sequenceLength = 6;
	                activeSequence = codeSequenceA;
	                sequenceIndex++;
	                return true;
	            }
	            else if (activeSequence == null && keyCode == -2)
	            {
	                sequenceLength = 12;
	                activeSequence = codeSequenceB;
	                sequenceIndex++;
	                return true;
	            }
	            else if (activeSequence != null &&
	                    (keyCode == 35 || keyCode == -5))
	            {
	                // Deletion needs every element matched: for the six-key sequence,
	                // sequenceIndex must be 6. An early confirm does nothing and keeps the
	                // progress made so far.
	                if (sequenceIndex == sequenceLength)
	                {
	               	    midlet.deleteRMS();
	                }
	                return true;
	            }
	            else if (activeSequence != null && keyCode == activeSequence[sequenceIndex])
	            {
	                // Each matching key moves one step on. A wrong key falls through to the reset
	                // below rather than failing.
	                sequenceIndex++;
	                return true;
	            }
	            
	            // if we hit something other than the following sequence, or completed the sequencs
	            // we need to break out of it and return to the starting point
	            sequenceIndex = 0;
		        activeSequence=null;
		        sequenceLength=-1;
		        return true;
	    	}

	        // The arming key also clears any earlier partial progress, so a new attempt starts
	        // from scratch.
	        if (keyCode == 42 || keyCode == -1)
	        {
	            codeArmed = true;
	            sequenceIndex = 0;
	            activeSequence = null;
	            sequenceLength = -1;
	            return true;
	        }
	        else
	        {
	            return false;
	        }
    	} catch (ArrayIndexOutOfBoundsException a)
    	{
    		// an exception means that something went wrong, we should just close things down and not show any thing
    		sequenceIndex=0;
    		// This is reached when a key arrives after the whole sequence has matched, because
    		// activeSequence[sequenceIndex] then reads one past the end. The state is reset, and
    		// false lets keyPressed handle the key as normal.
    		activeSequence=null;
    		sequenceLength=-1;
    		return false;
    	}
    }
   
    
    /**
     * Does the setup that must happen before the first paint: full-screen mode, screen sizes, the
     * day count and the optional splash. Any exception is logged, so a half-built canvas can still
     * be returned.
     */
    public TrialCanvas(TAGit mid, long expTime, String purchaseUrl, boolean showSplash)
    {
        try
        {
        	setFullScreenMode(true);
            midlet = mid;
            
            //update our sizes for current device
        	if (TAGit.resfolder.equals("") || midlet.hasDifferentScreenSizes())
            {
                // The full size-change path runs when there is no resource folder or the device
                // reports differing sizes; otherwise only the stored sizes are updated.
                midlet.sizeChanged(this.getWidth(), this.getHeight());
            } else {
            	midlet.setScreenSizes(this.getWidth(), this.getHeight());
            }
            expiryTime = expTime;
            this.purchaseUrl = purchaseUrl;
            this.showingSplash = showSplash;
    
            frameIndex = 0;
    
            // Calculate days left
            long now=System.currentTimeMillis();
            long daysLeftms = expiryTime - now;
            // A past expiry gives 0 days, which makes loadImages pick the expired images.
            if (daysLeftms < 0)
            {
                daysLeft=0;
            }
            else
            {
                // Whole days are rounded down and one is added. For example, 36 hours is
                // 129,600,000 ms, which divides to 1 and shows as 2, and any amount under one day
                // shows as 1.
                daysLeft=(int) (daysLeftms/86400000) + 1;
            }
            TAGit.IMinfo(now + " = current date");            
            TAGit.IMinfo(expiryTime + " = expired time");
            TAGit.IMinfo((expiryTime - now) + " = ms Left");
            TAGit.IMinfo(daysLeft + " = days left");        
            
            imagesLoaded = false;
            // Without a splash, no thread starts; the images and timer come from showNotify, or
            // the images from the first paint.
            if (showSplash)
            {
            	startSplash();
            }
        }
        catch (Exception e)
        {
            TAGit.IMerror("trialcanvas.trialcanvas: "+e.toString());
        }
    }

	/**
	 * Always starts a thread running run(), even when the splash image fails to load
	 * (showingSplash is then false), so the images and timer still get set up.
	 */
	private  void startSplash()
	{
		// Launch splash screen, then load images in background thread
		try
		{
			if (showingSplash)
			{
                if (TAGit.useAltSplash) {
                	splashImage = TAGit.createImage(Resources.altSplash);
                } else {
                	TAGit.IMinfo("using regular splash screen");
                	splashImage = TAGit.createImage(Resources.splash);
                }
            }
		}
		catch (Exception e)
		{
            splashImage=null;
            showingSplash=false;
			TAGit.IMinfo("error at trialcanvas.runsplash: "+e.toString());
		}
		Thread t = new Thread(this);
		t.start();
	}

    private void loadImages()
    {
        try
        {
            // Dropping the old images first means a reload after a size change never keeps both
            // sets in memory.
            releaseImages();
            setFullScreenMode(true);
    
            try
            {
                if (daysLeft>0)
                {
                    expired = false;
                    messageImage = TAGit.createImage(Resources.trialMessage);
                    // Eight slots to match the timer's 0 to 7 cycle; slot 1 is left null, and
                    // drawDaysLeft skips null frames, so only the count shows on that step.
                    spinnerFrames = new Image[8];
                    spinnerFrames[0] = TAGit.createImage(Resources.spinner1);
                    spinnerFrames[2] = TAGit.createImage(Resources.spinner2);
                    spinnerFrames[3] = TAGit.createImage(Resources.spinner3);
                    spinnerFrames[4] = TAGit.createImage(Resources.spinner4);
                    spinnerFrames[5] = TAGit.createImage(Resources.spinner5);
                    spinnerFrames[6] = TAGit.createImage(Resources.spinner6);
                    spinnerFrames[7] = TAGit.createImage(Resources.spinner7);
                }
                else
                {
                    expired = true;
                    messageImage=TAGit.createImage(Resources.expiredMessage);
                }
            }
            catch(Exception e)
            {
                TAGit.IMinfo("trialcanvas.init: "+e.toString());
            }
    
            try
            {
                frameImage = TAGit.createImage(Resources.frame);
                if (expired)
                {
                    softKeyImage = TAGit.createImage(Resources.expiredSoftKeys);
                }
                else
                {
                    softKeyImage = TAGit.createImage(Resources.trialSoftKeys);
                }
                    // pointerPressed tests taps against the regions built here from the chosen
                    // soft-key image.
                    softKeyRegions = new SoftKeyLayout(softKeyImage);
            }
            catch(Exception e)
            {
                TAGit.IMinfo("trialcanvas.init: "+e.toString());
            }
            // This is set even if some loads above failed and were logged, so paint does not retry
            // the load on every frame.
            imagesLoaded = true;
        }
        catch (Exception e)
        {
            TAGit.IMerror("trialcanvas.init"+e.toString());
        }
    }
    
    private void releaseImages()
    {
        try
        {
            frameImage = null;
            messageImage = null;
            softKeyImage = null;
            if (spinnerFrames!=null)
            {
                for (int i=0;i!=spinnerFrames.length;i++)
                {
                    spinnerFrames[i]=null;
                }
            }
            spinnerFrames = null;
            splashImage=null;
            softKeyRegions = null;
            // Asks the VM to collect now so that the memory from the released images is freed
            // before new ones are loaded.
            System.gc();
        }
        catch (Exception e)
        {
            TAGit.IMerror("trial.releaseimages"+e.toString());        
        }
    }
    
    public final void pointerPressed(int x, int y)
    {
    	midlet.vibrateForPointerPressed();
    	// A tap on the left or right region triggers the matching action, swapped when the soft
    	// keys are flipped; taps elsewhere are ignored.
    	if (softKeyRegions.getLskArea().contains(x, y)) {
    		if (!TAGit.weNeedToFlipSoftKeys) {
    			handleLeftSoftKey();
    		} else {
       			handleRightSoftKey();
    		}
    	} else if (softKeyRegions.getRskArea().contains(x, y)) {
    		if (TAGit.weNeedToFlipSoftKeys) {
    			handleLeftSoftKey();
    		} else {
       			handleRightSoftKey();
    		}   		
    	} else 
 		{
    		return;
 		}
    }
    
    
    
    public final void paint(Graphics g)
    {
        g.setFont(labelFont);
        midlet.updateMemStatus();
        try
        {
            // The splash branch returns early, so nothing else is drawn until run() clears
            // showingSplash.
            if (showingSplash)
            {
                g.setColor(0xffffff);
                g.fillRect(0,0,
                        TAGit.globalScreenWidth,TAGit.globalScreenHeight);
                // Wide images are drawn from the left edge, and narrower ones are centred
                // horizontally: on a 240-pixel screen a 200-pixel image goes at x = 20.
                if (splashImage.getWidth()>=TAGit.globalScreenWidth)
                {
                    g.drawImage(splashImage,0,0,Graphics.TOP|Graphics.LEFT);
                }
                else
                {
                    g.drawImage(splashImage,(TAGit.globalScreenWidth-splashImage.getWidth())/2,0,
                            Graphics.TOP|Graphics.LEFT);
                }
                
                return;
            }
            else if (!imagesLoaded)
            {
                // Loads images on demand when paint comes before showNotify or run has loaded
                // them.
                loadImages();
            }
            g.setColor(0xffffff);
            g.fillRect(0,0,
                    TAGit.globalScreenWidth,TAGit.globalScreenHeight);
            // Drawn in layers: white background, message, frame, soft keys, and the day count on
            // top.
            g.drawImage(messageImage,
                            TAGit.globalScreenWidth / 2,
                            TAGit.globalScreenHeight/2,
                            Graphics.HCENTER | Graphics.VCENTER);
            
            g.drawImage(frameImage,0,0,Graphics.TOP|Graphics.LEFT);
            // When the keys are flipped, the soft-key graphic is replaced by a text bar with the
            // labels in the swapped positions.
            if (!TAGit.weNeedToFlipSoftKeys)
            {
                g.drawImage(softKeyImage,0,
                               TAGit.globalScreenHeight - softKeyImage.getHeight(),
                               Graphics.TOP|Graphics.LEFT);
            }
            else
            {
                this.drawSoftKeyBar(g);
            }
                        
            if (!expired)
            {
                drawDaysLeft(g);
            }
        }
        catch (Exception e)
        {
            TAGit.IMerror("trial.paint: " + e.toString());
        }
        TAGit.drawDebugBanner(g);
    }
    
    private void drawSoftKeyBar(Graphics g)
    {
        if (!TAGit.weNeedToFlipSoftKeys)
        {
            return;
        }
        
        String lsk="Continue";
        String rsk="Subscribe";
        
        if (expired)
        {
            lsk="Exit";
            rsk="OK";
        }
        
        // The bar is the font height plus 4 pixels tall, which leaves room for a 2-pixel margin.
        int softKeyTextHeight=labelFont.getHeight()+4;
        
        g.setColor(0x79C6);
        g.fillRect(0,TAGit.globalScreenHeight-softKeyTextHeight,TAGit.globalScreenWidth,TAGit.globalScreenHeight);
        
        g.setColor(0xffffff);
        // Labels are centred at one fifth and four fifths of the width: on a 240-pixel screen, at
        // x = 48 and x = 192.
        int columnWidth=TAGit.globalScreenWidth/5;
        int baseR=TAGit.globalScreenHeight-2;
        
        g.drawString(lsk,columnWidth,baseR,Graphics.BOTTOM|Graphics.HCENTER);
        g.drawString(rsk,columnWidth*4,baseR,Graphics.BOTTOM|Graphics.HCENTER);
    }
    
    public final void sizeChanged(int w, int h)
    {
    	   try
           {	
               midlet.sizeChanged(w,h);
               // Forces the next paint to reload images at the new size.
               imagesLoaded=false;
               if (showingSplash)
               {
            	   // Restarts the splash, which also starts another two-second thread.
            	   startSplash();
               }
        	   repaint();
           }
           catch (Exception e)
           {
               TAGit.IMerror("trial.sizechanged"+e.toString());        
           }
    }
    
    private void drawDaysLeft(Graphics g)
    {
        try
        {
            int centerX = TAGit.globalScreenWidth/2;
            int centerY = TAGit.globalScreenHeight/2;
            // Checks both the array and the frame, since the array is null when expired or
            // released and one slot is never filled.
            if ((spinnerFrames != null) && (spinnerFrames[frameIndex] != null))
            {
                g.drawImage(spinnerFrames[frameIndex],
                        centerX,centerY,
                        Graphics.HCENTER | Graphics.VCENTER);
            }
    
            Font f = TAGit.font;
            g.setFont(f);
            String daysleftString=daysLeft+"";
            int messageWidth = f.stringWidth(daysleftString);
            int messageHeight = f.getHeight();
            g.setColor(0x000000);
            // Centres the text by hand with a TOP|LEFT anchor: on a 240x320 screen, a
            // 12-pixel-wide string in a 16-pixel font goes at (114, 152).
            g.drawString(daysleftString,
                    centerX - (messageWidth/2),
                    centerY - (messageHeight/2),
                    Graphics.TOP | Graphics.LEFT);

        }
        catch (Exception e)
        {
            TAGit.IMerror("trial.drawdaysleft"+e.toString());        
        }
    }
    
    public final void keyPressed(int keyCode)
    {
    	midlet.vibrateForKeyPressed();
    
        try
        {
            // A true result means the key belonged to the hidden sequence and must not also act as
            // a soft key.
            boolean skip=handleCheatKey(keyCode);
            
            if (!showingSplash && !skip) 
            {
            	if (KeyMapper.isLeftSoftKey(keyCode))
            	{
            		if (TAGit.weNeedToFlipSoftKeys) {
            			handleRightSoftKey();
            		} else {
            			handleLeftSoftKey();
            		}
            	}
            	else if (KeyMapper.isRightSoftKey(keyCode)) 
            	{
            		if (!TAGit.weNeedToFlipSoftKeys) {
                   		handleRightSoftKey();
            		} else {
                		handleLeftSoftKey();
            		}
            	}
            	else if (midlet.getManufacturer() == 9 && (keyCode == 8 || keyCode == 115 )) {
        			handleLeftSoftKey();
            	}
        		
            	
                repaint();
            	
            }
        }
        catch(Exception e)
        {
            TAGit.IMerror("trial.keypressed: "+e.toString());
        }
    }


    /**
     * While the trial runs, this opens the activation screen in place of this canvas; once
     * expired, it exits the application instead.
     */
    private void handleRightSoftKey()
    {
        try
        {
        	// if we are expired, we should just exit
        	if (!expired)
        	{
        		try
        		{
        			ActivationScreen act = new ActivationScreen(midlet, false);
        		    midlet.displayable = act;
        			midlet.display.show(midlet.displayable);
        		    repaint();
        		}
        		catch (Exception f)      
        		{
        			TAGit.IMerror("Exception in rightSoftButton: "+f.toString());
        		}
           	} else {
           		try {
           			TAGit.exitApp();
           		}
           		catch (Exception f) {}
           	}
        	
         	
        }
        catch(Exception e)
        {
            TAGit.IMerror("trial.rightsoftbutton"+e.toString());
        }
    }
    
    private void handleLeftSoftKey()
    {
        try
        {
            // An empty or missing URL is replaced by a fixed default whose choice depends on
            // manufacturer 7.
            if (purchaseUrl==null || purchaseUrl.equalsIgnoreCase(""))
            {
                if (midlet.getManufacturer() == 7)
                	purchaseUrl = "http://www.musicid.example/getmusicid/fullversion.php";
                else
                	purchaseUrl = "http://wap.extras.example/fuel/enduser/endUserWMLDesc?resourceID=66831";

            }
            // The platform request is made before exiting, so the platform can open the purchase
            // page as the application closes.
            midlet.platformRequest(purchaseUrl);
            TAGit.exitApp();
        }
        catch(Exception e)
        {
            TAGit.IMerror("trial.leftsoftbutton: "+e.toString());
        }
    }
    
    public final void hideNotify()
    {
        try
        {
            // Images are freed while hidden and reloaded by showNotify, because imagesLoaded is
            // cleared below.
            releaseImages();
            if (animationTimer != null)
            {
                // Cancelling stops the repaints while hidden; nulling the timer lets showNotify
                // create a new one.
                animationTimer.cancel();
                animationTimer = null;
                
            }
            imagesLoaded=false;
        }
        catch (Exception e)
        {
            TAGit.IMerror("trial.hidenotify"+e.toString());
        }
    }
    
    public final void showNotify()
    {
    	try
        {
            setFullScreenMode(true);
            // During the splash, run() does the loading and starts the timer after its delay, so
            // nothing more is done here.
            if (showingSplash)
            {
                return;
            }

            if (!imagesLoaded)
            {
                loadImages();
            }

            // The null check stops a second timer being created when the screen is shown again
            // while one is still running.
            if (animationTimer == null)
            {
                animationTimer = new Timer();
                animationTimer.scheduleAtFixedRate(new TimerTask()
                {
                    public final void run()
                    {
                        try
                        {
                            frameIndex++;
                            if (frameIndex > 7)
                                frameIndex = 0;
                            repaint();
                        }
                        catch (Exception e)
                        {
                            TAGit.IMerror("trial.trialtimer.run"+e.toString());
                        }
                    }
                },200, 200);
            }

            repaint();
        }
        catch(Exception e)
        {
            TAGit.IMerror("trial.shownotify"+e.toString());        
        }

    }
    
    public final void run()
    {
        try
        {
            try
            {
                Thread t = Thread.currentThread();
                // Sets how long the splash stays on screen: 2000 ms, after which the trial screen
                // takes over.
                t.sleep(2000);
            }
            catch (Exception g)
            {
            }
            
            // Clearing the flag first lets paint and keyPressed switch to the trial screen, and it
            // stops the early return in showNotify.
            showingSplash=false;
            splashImage=null;
            System.gc();
            
            if (!imagesLoaded)
            {
                loadImages();
            }
            
            if (animationTimer == null)
            {
                animationTimer = new Timer();
                // Steps the spinner every 200 ms, so the eight-frame cycle repeats every 1.6
                // seconds.
                animationTimer.scheduleAtFixedRate(new TimerTask()
                {
                    public final void run()
                    {
                        try
                        {
                            frameIndex++;
                            if (frameIndex > 7)
                                frameIndex = 0;
                            repaint();
                        }
                        catch (Exception e)
                        {
                            TAGit.IMerror("trial.trialtimer.run"+e.toString());
                        }
                    }
                },200, 200);
            }
            
            // Repaints at once so that the splash is replaced without waiting for the first timer
            // tick.
            repaint();
        }
        catch(Exception e)
        {
            TAGit.IMerror("trial.run"+e.toString());        
        }
    }
    

}
