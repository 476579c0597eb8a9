package unnamed;

import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tagit.TAGit;

/**
 * Scrollable help menu canvas. A fixed-rate timer scrolls the selected item's label sideways when
 * it is wider than the screen. Menu state is rebuilt lazily whenever initialized is false.
 */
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
	private static int spaceWidth = 4;
	private Vector infoLines;
	private HelpScreen helpScreen;
	private TimerTask flipTask;
	private Timer flipTimer;
	private boolean initialized;
	/**
	 * Static, so these regions are shared by all instances. sizeChanged and initHelpMenu replace
	 * them for every menu.
	 */
	private static Vector buttonRegions;
	private static Vector navRegions;
	private static boolean pointerEnabled = false;

	public HelpMenu(TAGit app) {
		scrollOffset = 0;
		selectedIndex = 0;
		flipTask = null;
		flipTimer = new Timer();
		initialized = false;

		try {
			infoLines = new Vector();
			setFullScreenMode(true);
			
			this.app = app;
			spaceWidth = font.stringWidth(" ");
		} catch (Exception var3) {
			TAGit.IMerror("helpmenu.helpmenu: " + var3.toString());
		}

	}

	public final void sizeChanged(int w, int h) {
		try {
			app.sizeChanged(w, h);
			// Clearing the flag makes the next paint, keyPress or showNotify rebuild the images
			// and touch regions at the new size.
			initialized = false;
			clearVectors();
			repaint();
		} catch (Exception var4) {
			TAGit.IMerror("helpmenu.sizechanged: " + var4.toString());
		}
	}

	private void clearVectors() {
		try {

			buttonRegions = null;
			navRegions = null;
			selectedItems = null;
			System.gc();			
		} catch (Exception var2) {
			TAGit.IMerror("helpmenu.clearoldvectors: " + var2.toString());
		}
	}

	private void initHelpMenu() {
		try {
			// The region vectors exist only on touch devices. If pointerPressed runs while
			// buttonRegions is null, it throws and the exception is logged.
			if(hasPointerEvents()) {
				pointerEnabled = true;
				buttonRegions = new Vector();
				navRegions = new Vector();
			}
			this.helpScreen = null;
			if (selectedItems == null) {
				selectedItems = new Vector();
			}

			try {
				this.topImage = TAGit.createImage(ResourceKeys.helpTitleImage);
				this.softKeyImage = TAGit.createImage(ResourceKeys.softKeyBarImage);
				int screenFontHeight = Font.getFont(0).getHeight();
				// Each row is one font height plus spaceWidth padding above and below. For
				// example, a 16 px font with a 4 px space gives a 24 px row.
				int menuItemHeight = screenFontHeight + 2 * spaceWidth;
				this.itemBuffer = Image
						.createImage(TAGit.globalScreenWidth, menuItemHeight);

				
				
				// The order must match the labels added below and the HelpScreen index. Item i of
				// infoLines belongs to label i.
				this.infoLines
						.addElement(HelpStrings.identifyHelp);
				this.infoLines
						.addElement(HelpStrings.picksHelp);
				this.infoLines
						.addElement(HelpStrings.subscriptionHelp);
				String s = " MusicID " + app.getProperty("MIDlet-Version");
				s = s + "  " + System.getProperty("microedition.platform")
						+ "\n";
				s = s + app.getProperty("MIDlet-Vendor");
				this.infoLines.addElement(s);
				selectedItems.addElement(HelpStrings.identifyLabel);
				selectedItems.addElement(HelpStrings.picksLabel);
				selectedItems.addElement(HelpStrings.subscriptionLabel);
				selectedItems.addElement(HelpStrings.aboutLabel);
				this.itemCount = selectedItems.size();
				System.gc();
				if(pointerEnabled) {
					int screenTopHeight = topImage.getHeight();
					// Rows are stacked directly under the title image, so these bands must line up
					// with the rows paint draws at counter * row height + title height.
					buttonRegions.addElement(new TouchRegion(HelpStrings.identifyLabel, 0, screenTopHeight, TAGit.globalScreenWidth, screenTopHeight + menuItemHeight));
					buttonRegions.addElement(new TouchRegion(HelpStrings.picksLabel, 0, screenTopHeight + menuItemHeight, TAGit.globalScreenWidth, screenTopHeight + menuItemHeight * 2));
					buttonRegions.addElement(new TouchRegion(HelpStrings.subscriptionLabel, 0, screenTopHeight + menuItemHeight * 2, TAGit.globalScreenWidth, screenTopHeight + menuItemHeight * 3));
					buttonRegions.addElement(new TouchRegion(HelpStrings.aboutLabel, 0, screenTopHeight + menuItemHeight * 3, TAGit.globalScreenWidth, screenTopHeight + menuItemHeight * 4));
					SoftKeyLayout navKeyLayout = new SoftKeyLayout(softKeyImage);
					navRegions.addElement(navKeyLayout.getLskArea());
					navRegions.addElement(navKeyLayout.getRskArea());
				}
				this.initialized = true;
			} catch (Exception var8) {
				TAGit.IMerror("Error initializing help menu: " + var8.toString());
			}

		} catch (Exception var9) {
			TAGit.IMerror("helpmenu.helpmenu: " + var9.toString());
		}
	}

	public final void pointerPressed(int px, int py) {
		app.vibrateForPointerPressed();
		try {
			for (int i = 0; i < buttonRegions.size(); i++) {
				TouchRegion buttonForChecking = (TouchRegion) buttonRegions
						.elementAt(i);
				// Only the first four regions are menu rows. A first tap selects a row and a
				// second tap on the same row opens it.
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
			TouchRegion l = (TouchRegion) navRegions.elementAt(0);
			if (l.contains(px, py)) {
				if (TAGit.weNeedToFlipSoftKeys) {
					this.showHelpScreen();
				} else {
					this.closeHelpMenu();
				}
				return;
			}
			TouchRegion r = (TouchRegion) navRegions.elementAt(1);
			if (r.contains(px, py)) {
				if (TAGit.weNeedToFlipSoftKeys) {
					this.closeHelpMenu();
				} else {
					this.showHelpScreen();
				}
				return;
			}
		} catch (Exception var9) {
			TAGit.IMerror("helpmenu.pointerpressed: " + var9.toString());
		}
	}

	public final void keyPressed(int keyCode) {
		app.vibrateForKeyPressed();

		try {
			if (!this.initialized) {
				this.initHelpMenu();
			}

			switch (this.getGameAction(keyCode)) {
			case 1:
				this.moveSelectionUp();
				break;
			case 6:
				this.moveSelectionDown();
				break;
			// This case falls through into the empty cases on purpose, so FIRE only runs execute
			// and then stops.
			case 8:
				this.execute();
			case 2:
			case 3:
			case 4:
			case 5:
			case 7:
			default:
				break;
			}

			// On flipped devices the roles are swapped: the left key opens help and the right or
			// clear key closes the menu.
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
		} catch (Exception var3) {
			TAGit.IMerror("helpmenu.keypressed: " + var3.toString());
		}

	}

	private void handleOppositeSoftKey(int i) {
		try {
			if (!TAGit.weNeedToFlipSoftKeys) {
			} else {
				if (KeyMapper.isLeftSoftKey(i)) {
					this.showHelpScreen();
				} else if (KeyMapper.isRightSoftKey(i)) {
					this.closeHelpMenu();
				} else if (KeyMapper.isClearKey(i)) {
					this.closeHelpMenu();
				}

			}
		} catch (Exception var3) {
			TAGit.IMerror("helpmenu.executeoppositesoftkey: " + var3.toString());
		}
	}

	private void drawFlippedSoftKeys(Graphics g) {
		try {
			if (!TAGit.weNeedToFlipSoftKeys) {
			} else {
				Object image = null;
				int screenFontHeight = font.getHeight();
				int i = screenFontHeight + 4;
				g.setColor(31174);
				g.fillRect(0, TAGit.globalScreenHeight - i,
						TAGit.globalScreenWidth, TAGit.globalScreenHeight);
				g.setColor(16777215);
				int leftX = TAGit.globalScreenWidth / 6;
				int baselineY = TAGit.globalScreenHeight - 2;
				int rightX = leftX * 5;
				g.drawString("Select", leftX, baselineY, Graphics.HCENTER | Graphics.BOTTOM);
				g.drawString("Back", rightX, baselineY, Graphics.HCENTER | Graphics.BOTTOM);
			}
		} catch (Exception var4) {
			TAGit.IMerror("helpmenu.drawflippedsoftkeys: " + var4.toString());
		}
	}

	private void moveSelectionUp() {
		// Selection wraps at both ends. Moving up from 0 goes to the last item. Moving down uses
		// modulo itemCount, which throws if itemCount is 0.
		if (this.selectedIndex == 0) {
			this.selectedIndex = this.itemCount - 1;
		} else {
			--this.selectedIndex;
		}
	}

	public final void execute() {
		if (this.helpScreen == null) {
			this.helpScreen = new HelpScreen(app, this.selectedIndex);
		}

		// This menu is pushed so that HelpScreen can return to it by popping the display store.
		app.displayStore.push(this);
		app.display.show(this.helpScreen);
	}

	private void moveSelectionDown() {
		this.selectedIndex = (this.selectedIndex + 1) % this.itemCount;
	}

	/**
	 * The flip task is cancelled before leaving, so the timer stops repainting a hidden canvas.
	 */
	private void closeHelpMenu() {
		this.stopFlipper();
		app.display.show(app.displayStore.pop("helpmenu.keypressed"));
	}

	private void showHelpScreen() {
		try {
			if (this.helpScreen == null) {
				this.helpScreen = new HelpScreen(app, this.selectedIndex);
			}

			app.displayStore.push(this);
			app.display.show(this.helpScreen);
		} catch (Exception var2) {
			TAGit.IMerror("Error initializing help screen: " + var2.toString());
		}

	}

	public final void showNotify() {
		try {
			setFullScreenMode(true);
			if (!this.initialized) {
				this.initHelpMenu();
			}

			this.repaint();
		} catch (Exception var1) {
			TAGit.IMerror("helpmenu.shownotify: " + var1.toString());
		}

	}

	/**
	 * All images and item lists are released while hidden to save memory. initialized is set to
	 * false so that showNotify rebuilds them.
	 */
	public final void hideNotify() {
		try {
			this.topImage = null;
			this.softKeyImage = null;
			this.itemBuffer = null;
			selectedItems.removeAllElements();
			this.infoLines.removeAllElements();
			System.gc();
			this.initialized = false;
		} catch (Exception var1) {
			TAGit.IMerror("helpmenu.hidenotify: " + var1.toString());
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

			// The task is created once and repeats every 50 ms, so scrollOffset advances 20 px per
			// second. The offset resets to 0 once it exceeds itemTextX, the overflow width.
			if (this.flipTask == null) {
				// scrolls the text of a selected item that is wider than the screen
				this.flipTask = new TimerTask() {
					private HelpMenu menu = HelpMenu.this;

					public final void run() {
						try {
							HelpMenu.incrementScrollOffset(this.menu);
							this.menu.repaint();
							if (HelpMenu.getSelectedText(this.menu) != null) {
								if (HelpMenu.getScrollOffset(this.menu) > HelpMenu
										.getItemTextX(this.menu)) {
									HelpMenu.setScrollOffset(this.menu, 0);
								}
							}
						} catch (Exception var2) {
							TAGit.IMerror("helpmenu.flipper.run: "
									+ var2.toString());
						}

					}
				};
				this.flipTimer.scheduleAtFixedRate(this.flipTask, 0L, 50L);
			}

			g.setColor(255, 255, 255);
			g.fillRect(0, 0, TAGit.globalScreenWidth, TAGit.globalScreenHeight);
			g.drawImage(this.topImage, 0, 0, 20);
			if (TAGit.weNeedToFlipSoftKeys) {
				this.drawFlippedSoftKeys(g);
			} else {
				g.drawImage(this.softKeyImage, 0, TAGit.globalScreenHeight
						- this.softKeyImage.getHeight(), 20);
			}

			g.setColor(0, 0, 0);
			int counter = 0;

			this.itemEnumeration = selectedItems.elements();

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
					this.selectedText = (String) selectedItems
							.elementAt(this.selectedIndex);
					this.itemTextWidth = font.stringWidth(this.selectedText);
					// itemTextX ends up as the scroll distance. Suppose the text is 200 px wide on
					// a 176 px screen with a 4 px space. Then -28 becomes 28 plus the width of two
					// "O" characters, which gives a margin past the end. If the text fits,
					// itemTextX is 0 and no scrolling happens.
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
				// Only a selected item that overflows is drawn shifted by scrollOffset. Every
				// other item is centred.
				if ((this.itemTextX > 0) && (this.selectedIndex == counter)) {
					this.itemGraphics.setClip(0, 0 + this.spaceWidth,
							this.itemBuffer.getWidth(),
							this.itemBuffer.getHeight());

					this.itemGraphics.drawString((String) this.itemEnumeration
							.nextElement(), 0 - this.scrollOffset, 0
							+ this.spaceWidth, 20);
					// The clip is reset so that the next row drawn in the shared buffer is not
					// restricted.
					this.itemGraphics.setClip(0, 0, TAGit.globalScreenWidth,
							TAGit.globalScreenHeight);

				} else {

					String thisItem = (String) this.itemEnumeration
							.nextElement();
					int itemTextWidth = font.stringWidth(thisItem);
					int itemFillWidth = (TAGit.globalScreenWidth - itemTextWidth) / 2;
					this.itemGraphics.drawString(thisItem, itemFillWidth, 0
							+ this.spaceWidth, 20);

				}

				// A single buffer is reused for every row. It is copied to the screen before the
				// next iteration overwrites it.
				g.drawImage(this.itemBuffer, 0, counter
						* this.itemBuffer.getHeight() + this.topImage.getHeight(),
						20);

				++counter;
			}
		} catch (Exception var4) {
			TAGit.IMerror("helpmenu.paint: " + var4.toString());
		}
		TAGit.drawDebugBanner(g);
	}

	private void cancelFlipTask() {
		if (this.flipTask != null) {
			this.flipTask.cancel();
			this.flipTask = null;
		}

	}

	private void runButton(TouchRegion button) {
		try {
			synchronized(this) {
				Thread t = new Thread(button);
				button.task = this;
				// run() executes synchronously on the calling thread. No new thread is started.
				t.run();
			}		
		} catch(Exception e) {
			TAGit.IMerror("helpmenu.runbutton: " + e.toString());
		}
	}

	/**
	 * Forces a synchronous repaint and reports false if that throws.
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

	/**
	 * These static accessors let the anonymous TimerTask reach private fields.
	 * incrementScrollOffset returns the value from before the increment.
	 */
	static int incrementScrollOffset(HelpMenu helpMenu) {
		return helpMenu.scrollOffset++;
	}

	static String getSelectedText(HelpMenu helpMenu) {
		return helpMenu.selectedText;
	}

	static int getScrollOffset(HelpMenu helpMenu) {
		return helpMenu.scrollOffset;
	}

	static int getItemTextX(HelpMenu helpMenu) {
		return helpMenu.itemTextX;
	}

	static int setScrollOffset(HelpMenu helpMenu, int scrollOffset) {
		return helpMenu.scrollOffset = scrollOffset;
	}
}
