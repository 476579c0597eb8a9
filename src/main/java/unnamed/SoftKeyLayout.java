/*
 * Computes the two soft-key touch rectangles over a footer strip at the bottom of the screen. The
 * constructor sizes the strip from the footer image. The left key runs from 0 to half the image
 * width, the right key from one pixel past that to the screen's right edge, and both run from the
 * footer's top to the screen bottom. layoutForImage can later narrow the keys to the outer thirds.
 * getLskArea and getRskArea build a new TouchRegion on each call, or return null once valid is
 * false.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import tagit.TAGit;

public final class SoftKeyLayout
{
    private int lskLeft;

    private int lskRight;

    private int rskLeft;

    private int rskRight;

    private int lskTop;

    private int lskBottom;

    private int rskTop;

    private int rskBottom;

    private int oneThirdX;

    private int twoThirdsX;

    private int footerTop;

    private int footerBottom;

    private int imageHeight;

    private int imageWidth;

    private boolean valid;

    /**
     * Example: a 240x40 image on a 240x320 screen gives a left key over x 0-120 and a right key
     * over x 121-240, both spanning y 280-320. A null image throws here, which sets valid to
     * false.
     */
    public SoftKeyLayout(final Image image)
    {
        this.lskLeft = 0;
        this.valid = true;
        try
        {
            this.imageHeight = image.getHeight();
            this.imageWidth = image.getWidth();
            this.lskRight = this.imageWidth / 2;
            this.rskLeft = this.lskRight + 1;
            this.rskRight = TAGit.globalScreenWidth;
            this.lskTop = TAGit.globalScreenHeight
                    - this.imageHeight;
            this.lskBottom = TAGit.globalScreenHeight;
            this.rskTop = this.lskTop;
            this.rskBottom = TAGit.globalScreenHeight;
        }
        catch (final Exception e)
        {
            this.valid = false;
        }
    }

    /**
     * Thirds come from the width stored by the constructor, not from this image. Example: width
     * 240 gives 80 and 160, so the left key ends at 80 and the right key starts at 160. The given
     * image must be no wider than 80 and no taller than the footer; otherwise valid turns false
     * and nothing sets it back.
     */
    public final void layoutForImage(final Image image)
    {
        final int share = 3;
        this.footerTop = TAGit.globalScreenHeight
                - this.imageHeight;
        this.footerBottom = TAGit.globalScreenHeight;
        this.oneThirdX = this.imageWidth / share;
        this.lskRight = this.oneThirdX;
        this.twoThirdsX = this.oneThirdX * (share - 1);
        this.rskLeft = this.twoThirdsX;
        if (image.getWidth() > this.twoThirdsX - this.oneThirdX)
        {
            this.valid = false;
        }
        else if (image.getHeight() > this.footerBottom
                - this.footerTop)
        {
            this.valid = false;
        }
    }

    public final TouchRegion getLskArea()
    {
        if (!this.valid)
        {
            return null;
        }
        return new TouchRegion("LSK", this.lskLeft, this.lskTop, this.lskRight,
                this.lskBottom);
    }

    public final TouchRegion getRskArea()
    {
        if (!this.valid)
        {
            return null;
        }
        return new TouchRegion("RSK", this.rskLeft, this.rskTop, this.rskRight,
                this.rskBottom);
    }
}
