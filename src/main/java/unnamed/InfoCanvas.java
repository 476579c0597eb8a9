/*
 * Draws a full-screen message: a header image at the top, a body image under it, an optional
 * rounded box, a single line of text and a footer image at the bottom. Other screens configure it
 * through the setters and the public text and canOpenLink fields before showing it. The left soft
 * key returns to the previous screen through the midlet's display history. The right soft key may
 * open the result's subscription link and then exits the application. Screen size is measured
 * lazily on showing or painting.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tagit.TAGit;

public final class InfoCanvas extends Canvas {
    /**
     * Set from getWidth and getHeight by measure, and used only to size the box.
     */
    public int width;
    public int height;
    /**
     * When false, the right soft key exits without opening the link.
     */
    public boolean canOpenLink;
    public String text;
    private TAGit midlet;
    private RecognitionResult linkInfo;
    private Image headerImage;
    private Image footerImage;
    private Image bodyImage;
    private boolean showBox;
    private int outerMarginX;
    private int outerMarginY;
    private int innerMarginX;
    private int innerMarginY;
    private boolean initialized = false;

    /**
     * Keys other than the two soft keys only vibrate and repaint.
     */
    public final void keyPressed(int keyCode) {
        this.midlet.vibrateForKeyPressed();
        if (KeyMapper.isLeftSoftKey(keyCode)) {
            this.onLeftSoftKey();
        } else if (KeyMapper.isRightSoftKey(keyCode)) {
            this.openLinkOrExit();
        }

        this.repaint();
    }

    private void onLeftSoftKey() {
        try {
            // Resetting this before leaving means the next showing allows the link again unless a
            // caller clears it.
            this.canOpenLink = true;
            this.midlet.display.show(this.midlet.displayStore.pop("infocanvas.leftsoftbutton"));
        } catch (Exception ex) {
            TAGit.IMerror("Exception in leftSoftButton: " + ex.toString());
        }

    }

    private void openLinkOrExit() {
        try {
            // The exit call runs whether or not a link was opened. If either step throws, the
            // fallback URL is requested instead, and any failure of that request is swallowed.
            if (this.canOpenLink && this.linkInfo != null) {
                this.midlet.platformRequest(this.linkInfo.subscriptionUrl);
            }

            TAGit.exitApp();
        } catch (Exception ex) {
            try {
                this.midlet.platformRequest(ResourceKeys.fallbackUrl);
            } catch (Exception ignored) {
            }
        }

    }

    private void initialize() {
        try {
            this.measure();
            this.initialized = true;
        } catch (Exception ex) {
            TAGit.IMerror("Error initializing InformationCanvas: " + ex.toString());
        }

    }

    public final void showNotify() {
        if (!this.initialized) {
            this.initialize();
        }

    }

    public final void hideNotify() {
        // Clearing the flag makes the next showNotify or paint measure again, which picks up a
        // size change made while hidden.
        this.initialized = false;
    }

    private void measure() {
        this.width = this.getWidth();
        this.height = this.getHeight();
    }

    /**
     * Stores an immutable copy. A null or failing image is logged and leaves no header, which
     * moves the body and the text to the top.
     */
    public final void setHeader(Image image) {
        try {
            this.headerImage = Image.createImage(image);
        } catch (Exception ex) {
            TAGit.IMerror("Error setting header: " + ex.toString());
            this.headerImage = null;
        }

    }

    /**
     * Null is checked here rather than caught, so a failure from createImage reaches the caller.
     */
    public final void setBody(Image image) {
        if (image != null) {
            this.bodyImage = Image.createImage(image);
        } else {
            this.bodyImage = null;
        }

    }

    public final void setFooter(Image image) {
        try {
            this.footerImage = Image.createImage(image);
        } catch (Exception ex) {
            TAGit.IMerror("Error setting footer: " + ex.toString());
            this.footerImage = null;
        }

    }

    public final void paint(Graphics g) {
        this.setFullScreenMode(true);
        if (!initialized) {
            this.initialize();
        }

        g.setColor(255, 255, 255);
        // Clearing to white removes whatever the previous content drew.
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        if (this.headerImage != null) {
            g.drawImage(this.headerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        if (this.bodyImage != null) {
            if (this.headerImage == null) {
                g.drawImage(this.bodyImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            } else {
                // The body starts directly under the header; for example, a header 40 pixels tall
                // puts the body at y = 40.
                g.drawImage(this.bodyImage, 0, this.headerImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }

        if (this.showBox) {
            g.setColor(255, 0, 0);
            // This box uses headerImage's height, so a header must be set before painting when it
            // is drawn.
            g.fillRoundRect(this.outerMarginX, this.outerMarginY + this.headerImage.getHeight(), this.width - 2 * this.outerMarginX, this.height - this.headerImage.getHeight() - 2 * this.outerMarginY, 20, 20);
            g.setColor(255, 255, 255);
            g.fillRoundRect(this.innerMarginX, this.innerMarginY + this.headerImage.getHeight(), this.width - 2 * this.innerMarginX, this.height - this.headerImage.getHeight() - 2 * this.innerMarginY, 20, 20);
        }

        g.setColor(0, 0, 0);
        if (this.text != null) {
            // Text is drawn 10 pixels inside the inner margin, below the header if there is one, on
            // a single line without wrapping.
            g.drawString(this.text, this.innerMarginX + 10, this.innerMarginY + (this.headerImage == null ? 0 : this.headerImage.getHeight()) + 10, Graphics.TOP | Graphics.LEFT);
        }

        if (this.footerImage != null) {
            // The footer is anchored to the bottom edge, so a 30-pixel footer on a 320-pixel
            // screen is drawn at y = 290. It is drawn after the text and covers any text that
            // reaches that far.
            g.drawImage(this.footerImage, 0, this.getHeight() - this.footerImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        }

        TAGit.drawDebugBanner(g);
    }

    public InfoCanvas(TAGit midlet) {
        this.midlet = midlet;
        this.setFullScreenMode(true);
        this.headerImage = null;
        this.footerImage = null;
        this.text = null;
        this.canOpenLink = true;
        this.linkInfo = new RecognitionResult(null, null, null);
    }
}
