package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tagit.TAGit;

/**
 * Results screen: the recognized song with its album art, then a menu of its content links and
 * the actions on it. The selected menu row is kept in Session.
 */
public final class TagResultsForm extends BaseCanvas implements DelayedAction {
	/**
	 * execute() compares actions with these names. Any other action string is opened as a content
	 * link, so no link may equal one of them.
	 */
	private static final String shareAction = "share";
	private static final String infoAction = "info";
	private static final String deleteAction = "delete";
	private static final String newIdAction = "newid";
	private static final Font font = TAGit.font;

	private TAGit midlet;
	private RecognitionResult result;
	private Image headerImage;
	private Image softKeyImage;
	private Image itemImage;
	private Image selectedItemImage;
	private Image albumArt;
	private int menuTop;
	private int firstRow;

	/**
	 * setResult must succeed before paint or any key and tap handling, since those read result,
	 * items and itemImage.
	 */
	public TagResultsForm(TAGit midlet) {
		try {
			this.midlet = midlet;
			setFullScreenMode(true);
		} catch (Exception e) {
			TAGit.IMerror("tagresultsform.tagresultsform: " + e.toString());
		}
	}

	/**
	 * Keeps the result and rebuilds the menu; false when that fails.
	 */
	public final boolean setResult(RecognitionResult result) {
		try {
			this.result = result;
			headerImage = TAGit.createImage(ResourceKeys.headerImage);
			softKeyImage = TAGit.createImage(ResourceKeys.softKeyBarImage);
			itemImage = TAGit.createImage(ResourceKeys.menuItemImage);
			selectedItemImage = TAGit.createImage(ResourceKeys.menuItemSelectedImage);
			try {
				// If the art cannot be read it stays null, and the screen is drawn without it.
				albumArt = midlet.getIDCollector().getImage(result.imageRecordId);
			} catch (Exception e) {
				albumArt = null;
			}

			clearLists();
			// Each content link is skipped when null, so the menu holds four to eight items. With
			// all four links null, Share ID is item 0.
			addItem("Ringtone", result.ringer);
			addItem("Wallpaper", result.wallpaper);
			addItem("ID Picks", result.recommend);
			addItem("Full Song", result.fullSong);
			addItem("Share ID", shareAction);
			addItem(HelpStrings.infoLabel, infoAction);
			addItem(HelpStrings.deleteLabel, deleteAction);
			addItem(HelpStrings.newIdLabel, newIdAction);
			// The selection carries over from the previous result unless it is out of range. For
			// example, index 6 with a five-item menu goes back to 0.
			if (Session.selectedIndex >= items.size()) {
				Session.reset();
			}
			return true;
		} catch (Exception e) {
			TAGit.IMerror("tagresultsform.setresult: " + e.toString());
			return false;
		}
	}

	// A content link item is added only when the result holds its URL.
	private void addItem(String label, String action) {
		if (action != null) {
			items.addElement(new TagMenuItem(this, label, selectedItemImage, itemImage, action));
		}
	}

	private TagMenuItem item(int index) {
		return (TagMenuItem) items.elementAt(index);
	}

	/**
	 * This is never less than 1. For example, height 320, footer 30, menuTop 130 and rows 40 high
	 * give (320 - 30 - 130) / 40 = 4 rows.
	 */
	private int visibleRows() {
		int footer = softKeyImage == null ? 0 : softKeyImage.getHeight();
		return Math.max(1, (TAGit.globalScreenHeight - footer - menuTop) / itemImage.getHeight());
	}

	public final void paint(Graphics g) {
		super.paint(g);
		g.setFont(font);
		midlet.updateMemStatus();
		try {
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, TAGit.globalScreenWidth, TAGit.globalScreenHeight);
			int y = 0;
			if (headerImage != null) {
				g.drawImage(headerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				y = headerImage.getHeight();
			}
			// The art sits at the left, the song's lines beside it.
			int textX = 2;
			int textBottom = y + 2;
			if (albumArt != null) {
				g.drawImage(albumArt, 2, y + 2, Graphics.TOP | Graphics.LEFT);
				textX = albumArt.getWidth() + 6;
				textBottom = y + albumArt.getHeight() + 4;
			}
			String[] lines = {result.title, result.artist, result.album, result.shortDate};
			g.setColor(0, 0, 0);
			for (int i = 0; i < lines.length; i++) {
				if (lines[i] != null) {
					g.drawString(lines[i], textX, y + 2, Graphics.TOP | Graphics.LEFT);
					y += font.getHeight();
				}
			}
			// The menu starts below whichever ends lower, the text lines or the art.
			// pointerPressed uses the value from the last paint.
			menuTop = Math.max(y + 2, textBottom);

			// The rows scroll so that the selected one is always shown.
			int rows = visibleRows();
			// For example, with 4 rows, firstRow 0 and selection 5, firstRow becomes 2, so rows 2
			// to 5 show.
			if (Session.selectedIndex < firstRow) {
				firstRow = Session.selectedIndex;
			} else if (Session.selectedIndex >= firstRow + rows) {
				firstRow = Session.selectedIndex - rows + 1;
			}
			// Only the shown rows get a touch region; pointerPressed looks at no other.
			for (int i = firstRow; i < items.size() && i < firstRow + rows; i++) {
				TagMenuItem menuItem = item(i);
				int rowY = menuTop + (i - firstRow) * itemImage.getHeight();
				menuItem.setCoordinates(0, rowY);
				Image background = i == Session.selectedIndex ? menuItem.selectedBackground : menuItem.unselectedBackground;
				g.drawImage(background, 0, rowY, Graphics.TOP | Graphics.LEFT);
				g.setColor(0, 0, 0);
				// The label is centred vertically: (background height - font height) / 2.
				g.drawString(menuItem.label, TAGit.globalScreenWidth / 2, rowY + (background.getHeight() - font.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
			}

			if (TAGit.weNeedToFlipSoftKeys) {
				drawFlippedSoftKeys(g);
			} else if (softKeyImage != null) {
				g.drawImage(softKeyImage, 0, TAGit.globalScreenHeight - softKeyImage.getHeight(), Graphics.TOP | Graphics.LEFT);
			}
		} catch (Exception e) {
			TAGit.IMerror("tagresultsform.paint: " + e.toString());
		}
		TAGit.drawDebugBanner(g);
	}

	private void drawFlippedSoftKeys(Graphics g) {
		int barHeight = font.getHeight() + 4;
		g.setColor(0x79C6);
		g.fillRect(0, TAGit.globalScreenHeight - barHeight, TAGit.globalScreenWidth, barHeight);
		g.setColor(0xFFFFFF);
		int leftX = TAGit.globalScreenWidth / 6;
		int baselineY = TAGit.globalScreenHeight - 2;
		g.drawString("Select", leftX, baselineY, Graphics.HCENTER | Graphics.BOTTOM);
		g.drawString("Back", leftX * 5, baselineY, Graphics.HCENTER | Graphics.BOTTOM);
	}

	public final void keyPressed(int keyCode) {
		midlet.vibrateForKeyPressed();
		try {
			switch (getGameAction(keyCode)) {
			case UP:
				// Adding size - 1 keeps the value from going negative. After a successful
				// setResult there are at least four items, so the modulo never divides by zero.
				Session.selectedIndex = (Session.selectedIndex + items.size() - 1) % items.size();
				break;
			case DOWN:
				Session.selectedIndex = (Session.selectedIndex + 1) % items.size();
				break;
			case FIRE:
				execute();
				break;
			default:
				break;
			}

			// On flipped devices the left key runs the item and the right or clear key goes back.
			if (TAGit.weNeedToFlipSoftKeys) {
				if (KeyMapper.isLeftSoftKey(keyCode)) {
					execute();
				} else if (KeyMapper.isRightSoftKey(keyCode) || KeyMapper.isClearKey(keyCode)) {
					midlet.goBack();
				}
			} else if (KeyMapper.isLeftSoftKey(keyCode) || KeyMapper.isClearKey(keyCode)) {
				midlet.goBack();
			} else if (KeyMapper.isRightSoftKey(keyCode)) {
				execute();
			}
			repaint();
		} catch (Exception e) {
			TAGit.IMerror("tagresultsform.keypressed: " + e.toString());
		}
	}

	public final void pointerPressed(int px, int py) {
		midlet.vibrateForPointerPressed();
		try {
			int rows = visibleRows();
			for (int i = firstRow; i < items.size() && i < firstRow + rows; i++) {
				// Regions hold the positions from the last paint, and only the rows shown then are
				// tested.
				TouchRegion region = TagMenuItem.getRegion(item(i));
				if (region != null && region.contains(px, py)) {
					// tapping the already selected item runs it at once
					if (Session.selectedIndex == i) {
						execute();
					} else {
						Session.selectedIndex = i;
						runButton(region);
					}
					return;
				}
			}
			// The soft key areas are built from the current bar image on every tap.
			SoftKeyLayout softKeys = new SoftKeyLayout(softKeyImage);
			if (softKeys.getLskArea().contains(px, py)) {
				if (TAGit.weNeedToFlipSoftKeys) {
					execute();
				} else {
					midlet.goBack();
				}
			} else if (softKeys.getRskArea().contains(px, py)) {
				if (TAGit.weNeedToFlipSoftKeys) {
					midlet.goBack();
				} else {
					execute();
				}
			}
		} catch (Exception e) {
			TAGit.IMerror("tagresultsform.pointerpressed: " + e.toString());
		}
	}

	private void runButton(TouchRegion button) {
		try {
			// Setting the task and running it happen under this form's lock, so they do not
			// interleave with other code that locks on this form.
			synchronized(this) {
				button.task = this;
				// runs on the calling thread
				button.run();
			}
		} catch(Exception e) {
			TAGit.IMerror("tagresultsform.runbutton: " + e.toString());
		}
	}

	/**
	 * Forces a synchronous repaint and reports false if that throws.
	 */
	public final boolean isReady() {
		// serviceRepaints() returns only after the pending paint has been done.
		try {
			this.repaint();
			this.serviceRepaints();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Runs the selected menu item.
	 */
	public final void execute() {
		try {
			// actionName is never null, since addItem skips null actions.
			String action = item(Session.selectedIndex).actionName;
			if (action.equals(shareAction)) {
				SmsCanvas smsCanvas = new SmsCanvas(midlet);
				smsCanvas.songResult = result;
				// This form is pushed before the next screen is shown, so going back returns here.
				midlet.displayStore.push(this);
				midlet.display.show(smsCanvas);
			} else if (action.equals(infoAction)) {
				InfoCanvas infoCanvas = midlet.getInformationCanvas();
				infoCanvas.setHeader(headerImage);
				infoCanvas.setBody(albumArt);
				infoCanvas.setFooter(TAGit.createImage(ResourceKeys.backSoftKeyImage));
				infoCanvas.text = result.title + " - " + result.artist;
				midlet.displayStore.push(this);
				midlet.display.show(infoCanvas);
			} else if (action.equals(deleteAction)) {
				midlet.getIDCollector().deleteRecord(result.recordId);
				// After deleting, the midlet's root displayable is shown rather than going back.
				midlet.display.show(midlet.displayable);
			} else if (action.equals(newIdAction)) {
				midlet.restartRecordForm(this);
			} else {
				// a content link
				midlet.platformRequest(action);
			}
		} catch (Exception e) {
			TAGit.IMerror("tagresultsform.execute: " + e.toString());
		}
	}
}
