/*
 * Empty Actor subclass that adds no fields or behaviour of its own.
 */
package com.albevex.Drawer.cursor;

import com.badlogic.gdx.scenes.scene2d.Actor;

public class Cursor extends Actor{
}
