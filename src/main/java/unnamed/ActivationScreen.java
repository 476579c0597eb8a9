package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tagit.TAGit;

/**
 * The main screen: an optional splash for 2 seconds, then a menu with "ID Song!" and "Help". It is
 * the midlet's displayable, the root that the display history falls back to.
 */
public final class ActivationScreen extends Canvas implements Runnable
{
    private static final String[] menuLabels = {"ID Song!", "Help"};
    private static final Font font = TAGit.font;

    private TAGit midlet;
    private boolean showingSplash;
    private boolean imagesLoaded = false;
    private Image splashImage;
    private Image headerImage;
    private Image softKeyImage;
    private SoftKeyLayout softKeyRegions;
    private int selectedIndex = 0;

    /**
     * Full-screen mode is set first, so the width and height passed on below are the full-screen
     * ones. Screen sizes are set before any image is loaded.
     */
    public ActivationScreen(TAGit midlet, boolean showSplash)
    {
        try
        {
            setFullScreenMode(true);
            this.midlet = midlet;

            //update our sizes for current device
            if (TAGit.resfolder.equals("") || midlet.hasDifferentScreenSizes())
            {
                midlet.sizeChanged(this.getWidth(), this.getHeight());
            } else {
                midlet.setScreenSizes(this.getWidth(), this.getHeight());
            }

            // Without a splash no thread is started, and the first paint shows the menu at once.
            showingSplash = showSplash;
            if (showSplash)
            {
                if (TAGit.useAltSplash) {
                    splashImage = TAGit.createImage(Resources.altSplash);
                } else {
                    splashImage = TAGit.createImage(Resources.splash);
                }
                // run() keeps the splash up for 2 seconds, then shows the menu
                new Thread(this).start();
            }
        }
        catch (Exception e)
        {
            TAGit.IMerror("activationscreen.activationscreen: " + e.toString());
        }
    }

    /**
     * The splash ends after 2 seconds even if the sleep is interrupted. The image is dropped and
     * the heap collected before the menu is drawn.
     */
    public final void run()
    {
        try
        {
            Thread.sleep(2000);
        }
        catch (Exception e)
        {
        }
        showingSplash = false;
        splashImage = null;
        System.gc();
        repaint();
    }

    /**
     * imagesLoaded is set even when loading throws, so paint tries only once. Images left null are
     * skipped when drawing.
     */
    private void loadImages()
    {
        try
        {
            headerImage = TAGit.createImage(ResourceKeys.headerImage);
            softKeyImage = TAGit.createImage(ResourceKeys.softKeyBarImage);
            softKeyRegions = new SoftKeyLayout(softKeyImage);
        }
        catch (Exception e)
        {
            TAGit.IMerror("activationscreen.loadimages: " + e.toString());
        }
        imagesLoaded = true;
    }

    /**
     * Rows have 4 pixels of padding above and below the text. For example, a font 16 high gives
     * rows 24 high.
     */
    private int rowHeight()
    {
        return font.getHeight() + 8;
    }

    /**
     * Rows start under the header. For example, with a header 40 high and rows 24 high, row 1
     * starts at 64.
     */
    private int rowTop(int row)
    {
        return (headerImage == null ? 0 : headerImage.getHeight()) + row * rowHeight();
    }

    /**
     * Menu images are loaded on the first paint after the splash, not while the splash shows.
     */
    public final void paint(Graphics g)
    {
        g.setFont(font);
        midlet.updateMemStatus();
        try
        {
            g.setColor(0xffffff);
            g.fillRect(0, 0, TAGit.globalScreenWidth, TAGit.globalScreenHeight);
            if (showingSplash)
            {
                if (splashImage != null)
                {
                    g.drawImage(splashImage, TAGit.globalScreenWidth / 2, 0, Graphics.TOP|Graphics.HCENTER);
                }
                // This return skips the rest of the try block and also drawDebugBanner, so the
                // splash is drawn alone.
                return;
            }
            if (!imagesLoaded)
            {
                loadImages();
            }
            if (headerImage != null)
            {
                g.drawImage(headerImage, 0, 0, Graphics.TOP|Graphics.LEFT);
            }
            for (int i = 0; i < menuLabels.length; i++)
            {
                if (i == selectedIndex)
                {
                    g.setColor(255, 225, 92);
                    g.fillRect(0, rowTop(i), TAGit.globalScreenWidth, rowHeight());
                }
                g.setColor(0);
                // The 4 pixel offset places the text inside the row's top padding.
                g.drawString(menuLabels[i], TAGit.globalScreenWidth / 2, rowTop(i) + 4, Graphics.TOP|Graphics.HCENTER);
            }
            if (TAGit.weNeedToFlipSoftKeys)
            {
                drawFlippedSoftKeys(g);
            }
            else if (softKeyImage != null)
            {
                g.drawImage(softKeyImage, 0, TAGit.globalScreenHeight - softKeyImage.getHeight(), Graphics.TOP|Graphics.LEFT);
            }
        }
        catch (Exception e)
        {
            TAGit.IMerror("activationscreen.paint: " + e.toString());
        }
        TAGit.drawDebugBanner(g);
    }

    private void drawFlippedSoftKeys(Graphics g)
    {
        int barHeight = font.getHeight() + 4;
        g.setColor(0x79C6);
        g.fillRect(0, TAGit.globalScreenHeight - barHeight, TAGit.globalScreenWidth, barHeight);
        g.setColor(0xffffff);
        // The labels sit at 1/6 and 5/6 of the width. For example, a width of 240 gives 40 and
        // 200.
        int leftX = TAGit.globalScreenWidth / 6;
        int baselineY = TAGit.globalScreenHeight - 2;
        g.drawString("Select", leftX, baselineY, Graphics.HCENTER | Graphics.BOTTOM);
        g.drawString("Exit", leftX * 5, baselineY, Graphics.HCENTER | Graphics.BOTTOM);
    }

    public final void keyPressed(int keyCode)
    {
        midlet.vibrateForKeyPressed();
        try
        {
            switch (getGameAction(keyCode))
            {
            case Canvas.UP:
                // Adding length - 1 keeps the value from going negative, so UP from row 0 wraps to
                // the last row.
                selectedIndex = (selectedIndex + menuLabels.length - 1) % menuLabels.length;
                break;
            case Canvas.DOWN:
                selectedIndex = (selectedIndex + 1) % menuLabels.length;
                break;
            case Canvas.FIRE:
                execute();
                break;
            default:
                break;
            }

            // On flipped devices the left key runs the entry and the right or clear key exits.
            if (TAGit.weNeedToFlipSoftKeys) {
                if (KeyMapper.isLeftSoftKey(keyCode)) {
                    execute();
                } else if (KeyMapper.isRightSoftKey(keyCode) || KeyMapper.isClearKey(keyCode)) {
                    exit();
                }
            } else if (KeyMapper.isLeftSoftKey(keyCode) || KeyMapper.isClearKey(keyCode)) {
                exit();
            } else if (KeyMapper.isRightSoftKey(keyCode)) {
                execute();
            }
            repaint();
        }
        catch (Exception e)
        {
            TAGit.IMerror("activationscreen.keypressed: " + e.toString());
        }
    }

    public final void pointerPressed(int x, int y)
    {
        midlet.vibrateForPointerPressed();
        try
        {
            // Taps are ignored while the splash shows.
            if (showingSplash)
            {
                return;
            }
            // A first tap on a row selects it, a second tap on the same row runs it.
            for (int i = 0; i < menuLabels.length; i++)
            {
                if (y >= rowTop(i) && y < rowTop(i) + rowHeight())
                {
                    if (selectedIndex == i) {
                        execute();
                    } else {
                        selectedIndex = i;
                        repaint();
                    }
                    return;
                }
            }
            // Rows are tested first, so a tap on a row never reaches the soft key areas.
            if (softKeyRegions.getLskArea().contains(x, y))
            {
                if (TAGit.weNeedToFlipSoftKeys) {
                    execute();
                } else {
                    exit();
                }
            }
            else if (softKeyRegions.getRskArea().contains(x, y))
            {
                if (TAGit.weNeedToFlipSoftKeys) {
                    exit();
                } else {
                    execute();
                }
            }
        }
        catch (Exception e)
        {
            TAGit.IMerror("activationscreen.pointerpressed: " + e.toString());
        }
    }

    /**
     * Row 0 starts recording. Any other row opens help.
     */
    private void execute()
    {
        if (showingSplash)
        {
            return;
        }
        if (selectedIndex == 0)
        {
            midlet.restartRecordForm(this);
        }
        else
        {
            // This screen is pushed before help is shown, so going back returns here.
            midlet.displayStore.push(this);
            midlet.display.show(new HelpMenu(midlet));
        }
    }

    private void exit()
    {
        try
        {
            TAGit.exitApp();
        }
        catch (Exception e)
        {
            TAGit.IMerror("activationscreen.exit: " + e.toString());
        }
    }
}
