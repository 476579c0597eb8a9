/*
 * Axis-aligned rectangle used for hit tests. It is built from explicit edges, from an image placed
 * at a point, or from a RegionSpec's image and position. As a Runnable it fires its DelayedAction
 * after a 150 ms pause, but only when the action reports that it is ready.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class TouchRegion implements Runnable
{
    public int left;

    public int top;

    public int right;

    public int bottom;

    public DelayedAction task;

    public TouchRegion(final String caller, final Image image,
            final int origX, final int origY)
    {
        this.left = origX;
        this.top = origY;
        this.right = origX + image.getWidth();
        this.bottom = origY + image.getHeight();
    }

    public TouchRegion(final String caller, final int leftX,
            final int topY, final int rightX, final int bottomY)
    {
        this.left = leftX;
        this.top = topY;
        this.right = rightX;
        this.bottom = bottomY;
    }

    public TouchRegion(final String imageSrcURL,
            final RegionSpec imageMetaData)
    {
        this(imageSrcURL, imageMetaData.image, imageMetaData.left,
                imageMetaData.top);
    }

    /**
     * Edges are inclusive, so a region from 0 to 120 contains both x 0 and x 120.
     */
    public final boolean contains(final int x, final int y)
    {
        if ((x >= this.left) && (x <= this.right) && (y >= this.top)
                && (y <= this.bottom))
        {
            return true;
        }
        return false;
    }

    public final void run()
    {
        // Locks on the task, so runs that share one action execute one at a time; task must be set
        // before run is called.
        synchronized (this.task)
        {
            if (this.task.isReady())
            {
                try
                {
                    Thread.sleep(150);
                    this.task.execute();
                }
                catch (final Exception e)
                {
                    // Any failure, including an interrupted sleep, ends the run silently.
                    return;
                }
            }
        }
    }
}
