/*
 * Full-screen error canvas with two forms: the text form draws four centred lines of text, and the
 * image form draws an overlay image between the header and the footer. run, used as a Runnable,
 * stops recording through the MainController and drops its worker. It then shows this canvas,
 * setting MainController.navigating first, but only while MainController.recordingEnabled is
 * false. The images and the soft-key layout are static and load lazily in paint while screenReady
 * is false; sizeChanged and hideNotify clear that flag. The back key dismisses the screen, and so
 * does the soft key on the side where Back sits in each mode. dismiss resets the text form and
 * shows the displayable that the midlet's display store pops.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tagit.TAGit;

public final class RecordErrorCanvas extends Canvas implements Runnable
{
    private TAGit midlet;

    /**
     * Drawn in black at (5, 50) when it is not empty; dismiss clears it.
     */
    private String message;

    /**
     * True selects the text lines and skips loading the overlay image; dismiss sets it back to
     * false.
     */
    private boolean showMusicError;

    private static Image headerImage;

    private static Image footerImage;

    /**
     * Stays null in the text form, so paint skips drawing it.
     */
    private static Image overlayImage;

    public MainController controller;

    /**
     * Shared by all instances; false makes the next paint reload every image and the layout.
     */
    private static boolean screenReady;

    private static SoftKeyLayout softKeyLayout;

    /**
     * A true showMusicError selects the text version of the screen.
     */
    public RecordErrorCanvas(final TAGit midlet, final boolean showMusicError,
            final MainController controller)
    {
        this.message = "";
        this.controller = controller;
        this.midlet = midlet;
        this.showMusicError = showMusicError;
        this.setFullScreenMode(true);
    }

    private void loadImages()
    {
        try
        {
            // Drops the overlay and the controller's worker before asking for garbage collection,
            // so that memory can be reclaimed before the new images load.
            RecordErrorCanvas.overlayImage = null;
            this.controller.worker = null;
            System.gc();
            // In the text form the overlay stays null from the assignment above.
            if (!this.showMusicError)
            {
                RecordErrorCanvas.overlayImage = TAGit
                        .createImage(ResourceKeys.errorOverlayImage);
            }
            RecordErrorCanvas.footerImage = TAGit
                    .createImage(ResourceKeys.errorFooterImage);
            RecordErrorCanvas.headerImage = TAGit
                    .createImage(ResourceKeys.headerImage);
            RecordErrorCanvas.softKeyLayout = new SoftKeyLayout(
                    RecordErrorCanvas.footerImage);
            // Set last, so a failed load leaves the flag false and paint tries again.
            RecordErrorCanvas.screenReady = true;
        }
        catch (final Exception e)
        {
            this.midlet.IMerror("networkerror.networkerror: " + e.toString(),
                    this);
        }
    }

    public final void sizeChanged(final int width, final int height)
    {
        this.midlet.sizeChanged(width, height);
        // The soft-key bounds depend on the screen size, so the next paint must rebuild them.
        RecordErrorCanvas.screenReady = false;
        this.repaint();
    }

    public final void pointerPressed(final int x, final int y)
    {
        this.midlet.vibrateForPointerPressed();
        // A touch in the left area dismisses in both modes; a touch in the right area dismisses
        // only in flipped mode, where the Back label is drawn on the right.
        if (RecordErrorCanvas.softKeyLayout.getLskArea().contains(x, y))
        {
            this.dismiss();
        }
        else
        {
            if (TAGit.weNeedToFlipSoftKeys
                    && RecordErrorCanvas.softKeyLayout.getRskArea().contains(x, y))
            {
                this.dismiss();
            }
        }
    }

    public final void showNotify()
    {
        this.setFullScreenMode(true);
        this.repaint();
    }

    public final void hideNotify()
    {
        RecordErrorCanvas.screenReady = false;
    }

    /**
     * Centres the overlay between the header and footer, then clamps at 0. Example: screen 320,
     * header 60, footer 40, overlay 120 gives (320-60-40-120)/2 = 50, plus 60 = 110. paint calls
     * it only when the overlay is not null.
     */
    private static int overlayY()
    {
        final int screenHeight = TAGit.globalScreenHeight;
        final int headerHeight = RecordErrorCanvas.headerImage.getHeight();
        final int footerHeight = RecordErrorCanvas.footerImage.getHeight();
        final int overlayShare = 2;
        int y = (screenHeight - headerHeight - footerHeight - RecordErrorCanvas.overlayImage
                .getHeight())
                / overlayShare;
        y += RecordErrorCanvas.headerImage.getHeight();
        if (y > 0)
        {
            return y;
        }
        return 0;
    }

    /**
     * Example: width 240 and overlay width 160 give x 40; an overlay wider than the screen is
     * clamped to 0.
     */
    private static int overlayX()
    {
        final int screenWidth = TAGit.globalScreenWidth;
        final int overlayShare = 2;
        final int x = (screenWidth - RecordErrorCanvas.overlayImage
                .getWidth())
                / overlayShare;
        if (x > 0)
        {
            return x;
        }
        return 0;
    }

    public final void paint(final Graphics g)
    {
        if (!RecordErrorCanvas.screenReady)
        {
            this.loadImages();
        }
        try
        {
            g.setFont(TAGit.font);
            // Centres a block of four font heights on the full screen. Example: height 320 and
            // font height 20 give (320-80)/2 = 120.
            final int fontHeight = TAGit.font.getHeight();
            final int fontSideShare = 2;
            final int lineCount = 4;
            final int textTop = (TAGit.globalScreenHeight - (fontHeight * lineCount))
                    / fontSideShare;
            this.midlet.updateMemStatus();
            this.setFullScreenMode(true);
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, TAGit.globalScreenWidth,
                    TAGit.globalScreenHeight);
            if (RecordErrorCanvas.headerImage != null)
            {
                g.drawImage(RecordErrorCanvas.headerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            if (RecordErrorCanvas.overlayImage != null)
            {
                g.drawImage(RecordErrorCanvas.overlayImage,
                        RecordErrorCanvas.overlayX(),
                        RecordErrorCanvas.overlayY(), Graphics.TOP | Graphics.LEFT);
            }
            // The footer image is drawn only in normal mode. Flipped mode draws a bar with only a
            // Back label instead, and a footer missing in normal mode is logged rather than drawn.
            if ((RecordErrorCanvas.footerImage != null)
                    && !TAGit.weNeedToFlipSoftKeys)
            {
                g.drawImage(RecordErrorCanvas.footerImage, 0,
                        TAGit.globalScreenHeight
                                - RecordErrorCanvas.footerImage.getHeight(),
                        Graphics.TOP | Graphics.LEFT);
            }
            else
            {
                if (TAGit.weNeedToFlipSoftKeys)
                {
                    this.drawBackButton(g);
                }
                else
                {
                    TAGit.IMerror("footer is null on rformerrorscreen");
                }
            }
            if (!this.message.equals(""))
            {
                g.setColor(0);
                g.drawString(this.message, 5, 50, Graphics.TOP | Graphics.LEFT);
            }
            if (this.showMusicError)
            {
                final Font font = TAGit.font;

                // *****MAIN TEXT*******

                g.setColor(0, 120, 193);
                g.setFont(font);
                // Line 0 is drawn as an empty string, so the visible text starts one font height
                // below textTop and the five rows take five heights, one more than lineCount.
                for (int i = 0; i < 5; i++)
                {
                    String lineText;
                    switch (i)
                    {
                        case 1:
                        {
                            lineText = "Could Not ID Music!";
                            break;
                        }
                        case 2:
                        {
                            lineText = "Please make sure you ";
                            break;
                        }
                        case 3:
                        {
                            lineText = "are not using any other audio ";
                            break;
                        }
                        case 4:
                        {
                            lineText = "applications and try again.";
                            break;
                        }
                        default:
                        {
                            lineText = "";
                        }
                    }
                    // Each line is centred by its own pixel width, and row i sits i font heights
                    // below textTop. Example: width 240 and a 180-pixel line give x 30.
                    g.drawString(
                            lineText,
                            (TAGit.globalScreenWidth - font
                                    .stringWidth(lineText))
                                    / fontSideShare, textTop + (fontHeight * i),
                            Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        catch (final Exception e)
        {
            this.midlet.IMerror("networkerror.paint: " + e.toString(), this);
        }
        // Drawn outside the try, so the banner still appears when painting fails.
        TAGit.drawDebugBanner(g);
    }

    public final void keyPressed(final int keyCode)
    {
        this.midlet.vibrateForKeyPressed();
        try
        {
            // Mirrors pointerPressed, except that here the left soft key dismisses only in normal
            // mode; the back key dismisses in both modes.
            if ((KeyMapper.isLeftSoftKey(keyCode)
                    && !TAGit.weNeedToFlipSoftKeys)
                    || KeyMapper.isBackKey(keyCode))
            {
                this.dismiss();
            }
            else
            {
                if (KeyMapper.isRightSoftKey(keyCode)
                        && TAGit.weNeedToFlipSoftKeys)
                {
                    this.dismiss();
                }
            }
        }
        catch (final Exception e)
        {
            // Errors here go to the static logger without passing the canvas.
            TAGit.IMerror("networkerror.keypressed: " + e.toString());
        }
    }

    private void dismiss()
    {
        // With the flag reset, the next load after hideNotify clears screenReady fetches the
        // overlay image again.
        this.showMusicError = false;
        this.message = "";
        this.midlet.display.show(this.midlet.displayStore
                .pop("rformerror.keypressed"));
    }

    public final void run()
    {
        // Stops recording and drops the worker before asking for garbage collection.
        TAGit.IMinfo("+++++++ Exception on RecordForm:");
        this.controller.stopRecording();
        this.controller.worker = null;
        System.gc();
        // The canvas is shown, with navigating set first, only when recording is disabled.
        if (!MainController.recordingEnabled)
        {
            MainController.navigating = true;
            this.midlet.display.show(this);
        }
    }

    private void drawBackButton(final Graphics g)
    {
        if (!TAGit.weNeedToFlipSoftKeys)
        {
            return;
        }
        final int padding = 4;
        // Same bottom bar as the flipped-mode footer: one font height plus 4 pixels tall, with the
        // text sitting 2 pixels above the bottom edge.
        final int boxHeight = TAGit.font.getHeight() + padding;
        g.setColor(0x79C6);
        g.fillRect(0, TAGit.globalScreenHeight - boxHeight,
                TAGit.globalScreenWidth, TAGit.globalScreenHeight);
        g.setColor(0xFFFFFF);
        final int share = 6;
        // Places Back at five sixths of the width, centred on that x.
        g.drawString("Back", TAGit.globalScreenWidth / share * 5,
                TAGit.globalScreenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
    }
}
