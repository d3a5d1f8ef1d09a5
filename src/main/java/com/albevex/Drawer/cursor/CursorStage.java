/*
 * Stage with a public cursor field that its constructor leaves unset.
 */
package com.albevex.Drawer.cursor;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.albevex.Drawer.DrawerScreen;

public class CursorStage extends Stage{
	public Cursor cursor;
	
	public CursorStage(DrawerScreen drawer) {
	}
}
