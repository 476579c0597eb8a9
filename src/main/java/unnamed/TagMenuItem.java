/*
 * Holds one menu entry for the tag results form: its label, selected and unselected background
 * images, action name and position. setCoordinates stores the position and builds a TouchRegion
 * from the label and the selected image, which the static getRegion hands out.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import tagit.TAGit;

public final class TagMenuItem {
	public String label;
	public Image selectedBackground;
	public Image unselectedBackground;
	public String actionName;
	public int menuX;
	public int menuY;
	private TouchRegion region;
	private final TagResultsForm owner;
	
	public TagMenuItem(TagResultsForm owner, String title, Image selectedBackground, Image unselectedBackground, String action) {
		menuX = 0;
		menuY = 0;
		this.owner = owner;
		try {
			this.label = title;
			this.selectedBackground = selectedBackground;
			this.unselectedBackground = unselectedBackground;
			this.actionName = action;
		} catch(Exception e) {
			TAGit.IMerror("newTRCanvas.tagmenuitem: " + e.toString());
		}
	}
	
	public final void setCoordinates(int x, int y) {
		try {
			this.menuX = x;
			this.menuY = y;
			// The region is rebuilt on every call, so it always reflects the latest position.
			this.region = new TouchRegion(this.label, this.selectedBackground, x, y);
		} catch(Exception e) {
			TAGit.IMerror("newTRCanvas.setcoordinates: " + e.toString());
		}

	}

	/**
	 * Returns null until setCoordinates has succeeded for this item.
	 */
	static TouchRegion getRegion(TagMenuItem item) {
		return item.region;
	}
}
