/*
 * Full-screen canvas that draws a header image at the top, an image centred in the space below it
 * and a footer at the bottom, and offers two actions: go back to the displayable popped from the
 * midlet's display store, or restart recording through the midlet. The images and the soft-key
 * touch layout are static and shared by every instance. paint loads them lazily while initialized
 * is false, and sizeChanged and hideNotify clear that flag so the next paint reloads them. Key
 * presses and touches both map the left and right soft keys to the two actions, and
 * TAGit.weNeedToFlipSoftKeys swaps which side does which. In flipped mode a drawn bar with text
 * labels replaces the footer image.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tagit.TAGit;

public final class NoMatchCanvas extends Canvas
{
	public TAGit midlet;
	/**
	 * Shared by all instances and null until loadImages assigns it.
	 */
	private static Image footerImage = null;
	private static Image backgroundImage = null;
	private static Image centerImage = null;
	/**
	 * False makes the next paint call loadImages; it is set true only after every load in that
	 * method has succeeded.
	 */
	private static boolean initialized = false;
	/**
	 * Built from the footer image, so its touch areas take the footer's height and are fixed to
	 * the screen size at the time it is built.
	 */
	private static SoftKeyLayout softKeyLayout;

	public NoMatchCanvas(final TAGit midlet)
	{
		this.setFullScreenMode(true);
		this.midlet = midlet;
		this.repaint();
	}

	/**
	 * If any load throws, initialized stays false and paint tries again on its next call; images
	 * assigned before the failure stay set.
	 */
	private void loadImages()
	{
		try
		{
			NoMatchCanvas.centerImage = TAGit
					.createImage(ResourceKeys.noMatchImage);
			NoMatchCanvas.footerImage = TAGit
					.createImage(ResourceKeys.noMatchFooterImage);
			NoMatchCanvas.backgroundImage = TAGit
					.createImage(ResourceKeys.headerImage);
			NoMatchCanvas.softKeyLayout = new SoftKeyLayout(
					NoMatchCanvas.footerImage);
			NoMatchCanvas.initialized = true;
		}
		catch (final Exception e)
		{
			this.midlet.IMerror("NoMatchCanvas.init: " + e.toString(), this);
		}
	}

	public final void sizeChanged(final int width, final int height)
	{
		this.midlet.sizeChanged(width, height);
		// The layout bounds are computed once from the screen size, so clearing the flag makes the
		// next paint rebuild them and reload the images.
		NoMatchCanvas.initialized = false;
		this.repaint();
	}

	public final void pointerPressed(final int x, final int y)
	{
		this.midlet.vibrateForPointerPressed();
		// A null layout after a failed load makes this throw NullPointerException.
		// Flipped soft keys swap the two areas' actions, as they swap the keys'.
		if (NoMatchCanvas.softKeyLayout.getLskArea().contains(x, y))
		{
			if (!TAGit.weNeedToFlipSoftKeys)
			{
				this.goBack();
			}
			else
			{
				this.restartRecord();
			}
		}
		else if (NoMatchCanvas.softKeyLayout.getRskArea().contains(x, y))
		{
			if (TAGit.weNeedToFlipSoftKeys)
			{
				this.goBack();
			}
			else
			{
				this.restartRecord();
			}
		}
	}

	/**
	 * Centres the image vertically in the space left between header and footer, adds the handset
	 * offset and clamps at 0. Example: screen 320, header 60, footer 40, image 100 gives
	 * (320-60-40-100)/2 = 60, plus 60 = 120.
	 */
	private int centerY()
	{
		final int screenHeight = TAGit.globalScreenHeight;
		final int headerHeight = NoMatchCanvas.backgroundImage.getHeight();
		final int footerHeight = NoMatchCanvas.footerImage.getHeight();
		final int centerHeight = NoMatchCanvas.centerImage.getHeight();
		final int leftHeight = screenHeight - headerHeight - footerHeight - centerHeight;
		final int centerShare = 2;
		int y = leftHeight / centerShare;
		y += NoMatchCanvas.backgroundImage.getHeight();
		y += this.handsetYOffset();
		if (y > 0)
		{
			return y;
		}
		return 0;
	}

	/**
	 * Handset IDs 350, 355 and 356 draw the centre image 20 pixels higher; every other ID gets no
	 * shift.
	 */
	private int handsetYOffset()
	{
		switch (this.midlet.getHandsetID())
		{
		case 350:
		case 355:
		case 356:
			return -20;
		default:
			return 0;
		}
	}

	/**
	 * Example: screen width 240 and image width 200 give x 20; an image wider than the screen is
	 * clamped to x 0.
	 */
	private static int centerX()
	{
		final int screenWidth = TAGit.globalScreenWidth;
		final int centerWidth = NoMatchCanvas.centerImage.getWidth();
		final int leftWidth = screenWidth - centerWidth;
		final int centerShare = 2;
		final int x = leftWidth / centerShare;
		if (x > 0)
		{
			return x;
		}
		return 0;
	}

	public final void paint(final Graphics g)
	{
		this.midlet.updateMemStatus();
		// Loading happens here, so the first paint after hideNotify or sizeChanged reloads every
		// image.
		if (!NoMatchCanvas.initialized)
		{
			this.loadImages();
		}
		try
		{
			// Clears the whole screen to white first, so nothing from the previous screen shows
			// around the images.
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, TAGit.globalScreenWidth,
					TAGit.globalScreenHeight);
			// Each image is drawn only if it loaded.
			if (NoMatchCanvas.backgroundImage != null)
			{
				g.drawImage(NoMatchCanvas.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			}
			if (NoMatchCanvas.centerImage != null)
			{
				g.drawImage(NoMatchCanvas.centerImage, NoMatchCanvas
						.centerX(), this.centerY(), Graphics.TOP | Graphics.LEFT);
			}
			if (NoMatchCanvas.footerImage != null)
			{
				// In flipped mode the footer image is not drawn, and a bar with swapped labels
				// takes its place; that bar is drawn only when the footer image loaded.
				if (TAGit.weNeedToFlipSoftKeys)
				{
					this.drawSoftKeys(g);
				}
				else
				{
					g.drawImage(NoMatchCanvas.footerImage, 0,
							TAGit.globalScreenHeight
									- NoMatchCanvas.footerImage.getHeight(),
							Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		catch (final Exception e)
		{
			this.midlet.IMerror("NoMatchCanvas.paint: " + e.toString(), this);
		}
		// Drawn outside the try, so the banner appears even when painting fails.
		TAGit.drawDebugBanner(g);
	}

	public final void keyPressed(final int keyCode)
	{
		this.midlet.vibrateForKeyPressed();
		try
		{
			// The select and back keys act the same as the left soft key.
			if (KeyMapper.isLeftSoftKey(keyCode)
					|| KeyMapper.isSelectKey(keyCode)
					|| KeyMapper.isBackKey(keyCode))
			{
				if (!TAGit.weNeedToFlipSoftKeys)
				{
					this.goBack();
				}
				else
				{
					this.restartRecord();
				}
			}
			else if (KeyMapper.isRightSoftKey(keyCode))
			{
				if (TAGit.weNeedToFlipSoftKeys)
				{
					this.goBack();
				}
				else
				{
					this.restartRecord();
				}
			}
			this.repaint();
		}
		catch (final Exception e)
		{
			this.midlet.IMerror("NoMatchCanvas.keypressed: " + e.toString(),
					this);
		}
	}

	private void restartRecord()
	{
		this.midlet.restartRecordForm(this.midlet.displayable);
	}

	private void goBack()
	{
		// Returns to whichever displayable the midlet's display store pops.
		this.midlet.display.show(this.midlet
				.displayStore.pop(
				"NoMatchCanvas.keypressed: "));
	}

	public final void hideNotify()
	{
		// Makes the next paint reload the images after the canvas is shown again.
		NoMatchCanvas.initialized = false;
	}

	public final void showNotify()
	{
		try
		{
			// Full-screen mode is set again each time the canvas becomes visible.
			this.setFullScreenMode(true);
			this.repaint();
		}
		catch (final Exception error)
		{
			this.midlet.IMerror("NoMatchCanvas.showNotify: "
					+ error.toString(), this);
		}
	}

	private void drawSoftKeys(final Graphics g)
	{
		if (!TAGit.weNeedToFlipSoftKeys)
		{
			return;
		}
		final int padding = 4;
		// The bar is one font height plus 4 pixels tall and sits at the bottom of the screen.
		final int boxHeight = TAGit.font.getHeight() + padding;
		g.setColor(0x79C6);
		g.fillRect(0, TAGit.globalScreenHeight - boxHeight,
				TAGit.globalScreenWidth, TAGit.globalScreenHeight);
		g.setColor(0xFFFFFF);
		// In flipped mode the left side restarts recording and the right side goes back, so these
		// labels match the actions in keyPressed and pointerPressed.
		final String newIDText = "New ID";
		final String backText = "Back";
		final int leftShare = 6;
		final int rightShare = 6;
		// Both labels are centred at one sixth and five sixths of the width.
		// Example: width 240 gives x 40 and 200.
		final int leftX = TAGit.globalScreenWidth / leftShare;
		final int rightX = TAGit.globalScreenWidth
				/ rightShare * (rightShare - 1);
		// With BOTTOM anchoring, the labels sit 2 pixels above the screen's lower edge.
		final int y = TAGit.globalScreenHeight - 2;
		g.drawString(newIDText, leftX, y, Graphics.BOTTOM | Graphics.HCENTER);
		g.drawString(backText, rightX, y, Graphics.BOTTOM | Graphics.HCENTER);
	}
}
