/*
 * Callbacks through which the game asks its host for pickers, dialogs and sharing.
 */
package com.albevex.Drawer;

public interface ActionResolver {
	
	public int getBackgroundCircle();
	public void getPatternImage();
	public void getSaveDialog();
	public void getInfoPopup();
	void getShareDialog(String fileName);
}
