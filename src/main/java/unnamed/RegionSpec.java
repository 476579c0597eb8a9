package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An image and the screen position of its top left corner, for a TouchRegion.
 */
public final class RegionSpec
{
    /**
     * The fields start as null and 0 until the caller sets them.
     */
    public Image image;

    public int left;

    public int top;
}
