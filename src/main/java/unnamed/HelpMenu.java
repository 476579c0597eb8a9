/*
 * Draws a full-screen help menu of four labels under a title image, with a soft-key bar at the
 * bottom, and opens a HelpScreen for the chosen entry. Images, labels, info texts and touch
 * regions are built by initHelpMenu from whichever of showNotify, paint or keyPressed runs first
 * while the initialized flag is false. hideNotify and sizeChanged each discard part of this state
 * and clear the flag, so the next of those calls rebuilds it. Keys, taps and soft keys move the
 * selection, open the help screen or return to the previous displayable. A timer task repaints
 * every 50 ms and advances a horizontal offset, so a selected label wider than the screen scrolls.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tagit.TAGit;

public final class HelpMenu extends BaseCanvas implements DelayedAction {
	private Image topImage;
	private Image softKeyImage;
	private Image itemBuffer;
	private TAGit app;
	private Graphics itemGraphics;
	private int itemCount;
	private int itemTextX;
	private int itemTextWidth;
	private int scrollOffset;
	private int selectedIndex;
	private String selectedText;
	private static final Font font = TAGit.font;
	private Enumeration itemEnumeration;
	/**
	 * Padding in pixels, replaced in the constructor by the width of a space in the shared font;
	 * it is the text's top inset, half the extra row height and the right margin in the scroll
	 * check.
	 */
	private static int spaceWidth = 4;
	private Vector infoLines;
	private HelpScreen helpScreen;
	private TimerTask flipTask;
	private Timer flipTimer;
	private boolean initialized;
	/**
	 * Static, so every HelpMenu instance shares it; it is filled only when the device reports
	 * pointer events, and pointerPressed hit-tests the four menu rows and two soft keys against
	 * these vectors.
	 */
	private static Vector buttonRegions;
	private static Vector navRegions;
	private static boolean pointerEnabled = false;

	public HelpMenu(TAGit app) {
		scrollOffset = 0;
		selectedIndex = 0;
		flipTask = null;
		// One timer serves the whole life of the menu; cancelling a task does not cancel the
		// timer, so paint can schedule a new task on it.
		flipTimer = new Timer();
		initialized = false;

		try {
			infoLines = new Vector();
			setFullScreenMode(true);
			
			this.app = app;
			spaceWidth = font.stringWidth(" ");
		} catch (Exception e) {
			TAGit.IMerror("helpmenu.helpmenu: " + e.toString());
		}

	}

	public final void sizeChanged(int w, int h) {
		try {
			app.sizeChanged(w, h);
			// Clearing the flag makes the next paint rebuild the rows and touch regions for the
			// new size; labels is nulled so initHelpMenu creates a fresh vector instead of
			// appending to the old one.
			initialized = false;
			clearVectors();
			repaint();
		} catch (Exception e) {
			TAGit.IMerror("helpmenu.sizechanged: " + e.toString());
		}
	}

	private void clearVectors() {
		try {

			buttonRegions = null;
			navRegions = null;
			labels = null;
			System.gc();			
		} catch (Exception e) {
			TAGit.IMerror("helpmenu.clearoldvectors: " + e.toString());
		}
	}

	private void initHelpMenu() {
		try {
			// Touch regions are created only on pointer devices; on others the region vectors are
			// left as they are.
			if(hasPointerEvents()) {
				pointerEnabled = true;
				buttonRegions = new Vector();
				navRegions = new Vector();
			}
			// Dropping the cached help screen makes the next execute build one for the current
			// selection.
			this.helpScreen = null;
			if (labels == null) {
				labels = new Vector();
			}

			try {
				this.topImage = TAGit.createImage(ResourceKeys.helpTitleImage);
				this.softKeyImage = TAGit.createImage(ResourceKeys.softKeyBarImage);
				int screenFontHeight = Font.getFont(Font.FONT_STATIC_TEXT).getHeight();
				// Each row is the static-text font height plus spaceWidth above and below; a 16 px
				// font with 4 px spacing gives 24 px rows, and itemBuffer holds exactly one
				// full-width row.
				int menuItemHeight = screenFontHeight + 2 * spaceWidth;
				this.itemBuffer = Image
						.createImage(TAGit.globalScreenWidth, menuItemHeight);

				
				
				// The four info texts are added in the same order as the four labels below, so one
				// index names the same entry in both vectors.
				this.infoLines
						.addElement(HelpStrings.identifyHelp);
				this.infoLines
						.addElement(HelpStrings.picksHelp);
				this.infoLines
						.addElement(HelpStrings.subscriptionHelp);
				// The about text joins the MIDlet-Version and MIDlet-Vendor application properties
				// with the microedition.platform system property.
				String s = " MusicID " + app.getProperty("MIDlet-Version");
				s = s + "  " + System.getProperty("microedition.platform")
						+ "\n";
				s = s + app.getProperty("MIDlet-Vendor");
				this.infoLines.addElement(s);
				labels.addElement(HelpStrings.identifyLabel);
				labels.addElement(HelpStrings.picksLabel);
				labels.addElement(HelpStrings.subscriptionLabel);
				labels.addElement(HelpStrings.aboutLabel);
				// itemCount must be set before any selection move, because moveSelectionDown takes
				// a remainder by it.
				this.itemCount = labels.size();
				System.gc();
				if(pointerEnabled) {
					// Row i spans from the title height plus i row heights to one row further, the
					// same bands paint uses; with a 40 px title and 24 px rows, row 2 covers y 88
					// to 112.
					int screenTopHeight = topImage.getHeight();
					buttonRegions.addElement(new TouchRegion(HelpStrings.identifyLabel, 0, screenTopHeight, TAGit.globalScreenWidth, screenTopHeight + menuItemHeight));
					buttonRegions.addElement(new TouchRegion(HelpStrings.picksLabel, 0, screenTopHeight + menuItemHeight, TAGit.globalScreenWidth, screenTopHeight + menuItemHeight * 2));
					buttonRegions.addElement(new TouchRegion(HelpStrings.subscriptionLabel, 0, screenTopHeight + menuItemHeight * 2, TAGit.globalScreenWidth, screenTopHeight + menuItemHeight * 3));
					buttonRegions.addElement(new TouchRegion(HelpStrings.aboutLabel, 0, screenTopHeight + menuItemHeight * 3, TAGit.globalScreenWidth, screenTopHeight + menuItemHeight * 4));
					SoftKeyLayout navKeyLayout = new SoftKeyLayout(softKeyImage);
					navRegions.addElement(navKeyLayout.getLskArea());
					navRegions.addElement(navKeyLayout.getRskArea());
				}
				// Set only after every step above succeeded, so a failure leaves the flag false
				// and the menu is rebuilt on the next call.
				this.initialized = true;
			} catch (Exception e) {
				TAGit.IMerror("Error initializing help menu: " + e.toString());
			}

		} catch (Exception e) {
			TAGit.IMerror("helpmenu.helpmenu: " + e.toString());
		}
	}

	public final void pointerPressed(int px, int py) {
		app.vibrateForPointerPressed();
		try {
			for (int i = 0; i < buttonRegions.size(); i++) {
				TouchRegion buttonForChecking = (TouchRegion) buttonRegions
						.elementAt(i);
				// The index check limits hits to the four menu rows; a tap on an unselected row
				// selects it and runs that region's action, and the loop goes on checking the
				// remaining rows.
				if (buttonForChecking.contains(px, py) && i < 4) {
					if (this.selectedIndex == i) {
						// tapping the already selected item acts like the FIRE key
						this.execute();
						return;
					} else {
						this.selectedIndex = i;
						this.runButton(buttonForChecking);
					}
				}
			}
			// Index 0 is the left soft key and index 1 the right. This matches the order in
			// initHelpMenu. Flipped soft keys swap their actions, as in keyPressed.
			TouchRegion leftSoftKey = (TouchRegion) navRegions.elementAt(0);
			if (leftSoftKey.contains(px, py)) {
				if (TAGit.weNeedToFlipSoftKeys) {
					this.showHelpScreen();
				} else {
					this.closeHelpMenu();
				}
				return;
			}
			TouchRegion rightSoftKey = (TouchRegion) navRegions.elementAt(1);
			if (rightSoftKey.contains(px, py)) {
				if (TAGit.weNeedToFlipSoftKeys) {
					this.closeHelpMenu();
				} else {
					this.showHelpScreen();
				}
				return;
			}
		} catch (Exception e) {
			TAGit.IMerror("helpmenu.pointerpressed: " + e.toString());
		}
	}

	public final void keyPressed(int keyCode) {
		app.vibrateForKeyPressed();

		try {
			// Key input can arrive before the first paint, so the menu is built here to make
			// itemCount nonzero before the selection moves.
			if (!this.initialized) {
				this.initHelpMenu();
			}

			// Game actions are handled first; the same key code is then checked against the soft
			// keys below.
			switch (this.getGameAction(keyCode)) {
			case UP:
				this.moveSelectionUp();
				break;
			case DOWN:
				this.moveSelectionDown();
				break;
			case FIRE:
				this.execute();
				break;
			default:
				break;
			}

			// Without flipping, the left soft key or the clear key closes the menu and the right
			// soft key opens the help screen; handleOppositeSoftKey applies the swapped mapping.
			if (TAGit.weNeedToFlipSoftKeys) {
				this.handleOppositeSoftKey(keyCode);
			} else if (!KeyMapper.isLeftSoftKey(keyCode) && !KeyMapper.isClearKey(keyCode)) {
				if (KeyMapper.isRightSoftKey(keyCode)) {
					this.showHelpScreen();
				}
			} else {
				this.closeHelpMenu();
			}

			this.repaint();
		} catch (Exception e) {
			TAGit.IMerror("helpmenu.keypressed: " + e.toString());
		}

	}

	private void handleOppositeSoftKey(int keyCode) {
		try {
			if (TAGit.weNeedToFlipSoftKeys) {
				if (KeyMapper.isLeftSoftKey(keyCode)) {
					this.showHelpScreen();
				} else if (KeyMapper.isRightSoftKey(keyCode)) {
					this.closeHelpMenu();
				} else if (KeyMapper.isClearKey(keyCode)) {
					this.closeHelpMenu();
				}
			}
		} catch (Exception e) {
			TAGit.IMerror("helpmenu.executeoppositesoftkey: " + e.toString());
		}
	}

	/**
	 * Draws a bar one font height plus 4 px tall across the bottom and centres Select at one sixth
	 * and Back at five sixths of the width; on a 240 px screen the labels sit at x 40 and x 200.
	 */
	private void drawFlippedSoftKeys(Graphics g) {
		try {
			if (TAGit.weNeedToFlipSoftKeys) {
				int barHeight = font.getHeight() + 4;
				g.setColor(0x79C6);
				g.fillRect(0, TAGit.globalScreenHeight - barHeight,
						TAGit.globalScreenWidth, TAGit.globalScreenHeight);
				g.setColor(0xFFFFFF);
				int leftX = TAGit.globalScreenWidth / 6;
				int baselineY = TAGit.globalScreenHeight - 2;
				int rightX = leftX * 5;
				g.drawString("Select", leftX, baselineY, Graphics.HCENTER | Graphics.BOTTOM);
				g.drawString("Back", rightX, baselineY, Graphics.HCENTER | Graphics.BOTTOM);
			}
		} catch (Exception e) {
			TAGit.IMerror("helpmenu.drawflippedsoftkeys: " + e.toString());
		}
	}

	/**
	 * Wraps from the first row to the last; with four labels, 0 becomes 3.
	 */
	private void moveSelectionUp() {
		if (this.selectedIndex == 0) {
			this.selectedIndex = this.itemCount - 1;
		} else {
			--this.selectedIndex;
		}
	}

	/**
	 * The help screen is built once with the selection at that moment and reused until
	 * initHelpMenu clears it.
	 */
	public final void execute() {
		if (this.helpScreen == null) {
			this.helpScreen = new HelpScreen(app, this.selectedIndex);
		}

		app.displayStore.push(this);
		app.display.show(this.helpScreen);
	}

	/**
	 * Wraps by remainder, so with four labels 3 becomes 0; itemCount must be nonzero.
	 */
	private void moveSelectionDown() {
		this.selectedIndex = (this.selectedIndex + 1) % this.itemCount;
	}

	/**
	 * The scroll task is stopped first so it stops repainting this canvas once it is hidden, then
	 * the displayable popped from displayStore is shown.
	 */
	private void closeHelpMenu() {
		this.stopFlipper();
		app.display.show(app.displayStore.pop("helpmenu.keypressed"));
	}

	/**
	 * Does the same as execute but logs a failure instead of passing it to the caller.
	 */
	private void showHelpScreen() {
		try {
			if (this.helpScreen == null) {
				this.helpScreen = new HelpScreen(app, this.selectedIndex);
			}

			app.displayStore.push(this);
			app.display.show(this.helpScreen);
		} catch (Exception e) {
			TAGit.IMerror("Error initializing help screen: " + e.toString());
		}

	}

	/**
	 * Full-screen mode is set again on every show, and the menu is rebuilt here if hideNotify or
	 * sizeChanged discarded it.
	 */
	public final void showNotify() {
		try {
			setFullScreenMode(true);
			if (!this.initialized) {
				this.initHelpMenu();
			}

			this.repaint();
		} catch (Exception e) {
			TAGit.IMerror("helpmenu.shownotify: " + e.toString());
		}

	}

	/**
	 * Frees the images and empties both text vectors; they must be emptied because initHelpMenu
	 * appends and would otherwise add every entry a second time.
	 */
	public final void hideNotify() {
		try {
			this.topImage = null;
			this.softKeyImage = null;
			this.itemBuffer = null;
			labels.removeAllElements();
			this.infoLines.removeAllElements();
			System.gc();
			this.initialized = false;
		} catch (Exception e) {
			TAGit.IMerror("helpmenu.hidenotify: " + e.toString());
		}

	}

	public final void stopFlipper() {
		this.cancelFlipTask();
	}

	public final void paint(Graphics g) {
		try {
			g.setFont(font);
			app.updateMemStatus();
			if (!this.initialized) {
				this.initHelpMenu();
			}

			// The scroll task is scheduled on the first paint and again only after cancelFlipTask
			// has cleared it.
			if (this.flipTask == null) {
				// scrolls the text of a selected item that is wider than the screen
				this.flipTask = new TimerTask() {
					public final void run() {
						try {
							// The offset grows by one pixel per 50 ms tick and returns to 0 once
							// it passes itemTextX; that range is 0 for a label that fits, so only
							// an overlong selected label visibly scrolls.
							scrollOffset++;
							repaint();
							if (selectedText != null) {
								if (scrollOffset > itemTextX) {
									scrollOffset = 0;
								}
							}
						} catch (Exception e) {
							TAGit.IMerror("helpmenu.flipper.run: "
									+ e.toString());
						}

					}
				};
				this.flipTimer.scheduleAtFixedRate(this.flipTask, 0L, 50L);
			}

			// The whole screen is cleared to white before the title and soft-key bar are drawn.
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, TAGit.globalScreenWidth, TAGit.globalScreenHeight);
			g.drawImage(this.topImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			if (TAGit.weNeedToFlipSoftKeys) {
				this.drawFlippedSoftKeys(g);
			} else {
				g.drawImage(this.softKeyImage, 0, TAGit.globalScreenHeight
						- this.softKeyImage.getHeight(), Graphics.TOP | Graphics.LEFT);
			}

			g.setColor(0, 0, 0);
			int counter = 0;

			this.itemEnumeration = labels.elements();

			// Each label is drawn into the shared one-row buffer and then copied to the screen
			// below the title image, one row per pass.
			while (this.itemEnumeration.hasMoreElements()) {
				if (counter == this.selectedIndex) {
					g.setColor(255, 0, 0);
				} else {
					g.setColor(255, 255, 255);
				}

				this.itemGraphics = this.itemBuffer.getGraphics();

				this.itemGraphics.setFont(font);
				if (this.selectedIndex == counter) {
					this.itemGraphics.setColor(255, 225, 92);
					this.selectedText = (String) labels
							.elementAt(this.selectedIndex);
					this.itemTextWidth = font.stringWidth(this.selectedText);
					// itemTextX becomes the scroll range: 0 when the label fits the screen less
					// spaceWidth, otherwise the overflow plus two widths of "O". A 200 px label on
					// a 176 px screen with spaceWidth 4 gives 176 - 200 - 4 = -28, so the range is
					// 28 plus two "O" widths.
					this.itemTextX = TAGit.globalScreenWidth - this.itemTextWidth - spaceWidth;
					if (this.itemTextX < 0) {
						this.itemTextX = Math.abs(this.itemTextX) + 2
								* font.stringWidth("O");
					} else {
						this.itemTextX = 0;
					}
				} else {
					this.itemGraphics.setColor(255, 255, 255);
				}

				this.itemGraphics.fillRect(0, 0, this.itemBuffer.getWidth(),
						this.itemBuffer.getHeight());
				this.itemGraphics.setColor(0, 0, 0);
				// Only the selected row with a positive range scrolls; its text starts at minus
				// the offset, and the clip is then widened to the whole screen again.
				if ((this.itemTextX > 0) && (this.selectedIndex == counter)) {
					this.itemGraphics.setClip(0, spaceWidth,
							this.itemBuffer.getWidth(),
							this.itemBuffer.getHeight());

					this.itemGraphics.drawString((String) this.itemEnumeration
							.nextElement(), -this.scrollOffset, spaceWidth,
							Graphics.TOP | Graphics.LEFT);
					this.itemGraphics.setClip(0, 0, TAGit.globalScreenWidth,
							TAGit.globalScreenHeight);

				} else {

					String thisItem = (String) this.itemEnumeration
							.nextElement();
					int itemTextWidth = font.stringWidth(thisItem);
					// Other rows are centred; on a 176 px screen a 100 px label starts at x 38.
					int itemFillWidth = (TAGit.globalScreenWidth - itemTextWidth) / 2;
					this.itemGraphics.drawString(thisItem, itemFillWidth, spaceWidth,
							Graphics.TOP | Graphics.LEFT);

				}

				// Row n is placed at the title height plus n row heights, matching the touch bands
				// from initHelpMenu.
				g.drawImage(this.itemBuffer, 0, counter
						* this.itemBuffer.getHeight() + this.topImage.getHeight(),
						Graphics.TOP | Graphics.LEFT);

				++counter;
			}
		} catch (Exception e) {
			TAGit.IMerror("helpmenu.paint: " + e.toString());
		}
		// Drawn outside the try, so the banner still appears when painting the menu throws.
		TAGit.drawDebugBanner(g);
	}

	private void cancelFlipTask() {
		if (this.flipTask != null) {
			this.flipTask.cancel();
			this.flipTask = null;
		}

	}

	/**
	 * The lock on this menu is held while the region runs with this menu as its task, so a
	 * concurrent call waits for it.
	 */
	private void runButton(TouchRegion button) {
		try {
			synchronized(this) {
				button.task = this;
				// runs on the calling thread
				button.run();
			}		
		} catch(Exception e) {
			TAGit.IMerror("helpmenu.runbutton: " + e.toString());
		}
	}

	/**
	 * Forces a repaint and blocks in serviceRepaints until it is done; false means one of the two
	 * calls threw.
	 */
	public final boolean isReady() {
		try {
			this.repaint();
			this.serviceRepaints();
			return true;
		} catch (Exception e) {
			return false;
		}

	}
}
