/*
 * Left-column toggle for the drawer's isPattern flag. A tap either disables the flag or tries to
 * enable it, and enabling only takes effect while drawer.patternSprite is non-null. draw rederives
 * hideCur from isPattern every frame, so the image shows the flag's current value, including
 * changes made outside this button, rather than the last tap.
 */
package com.albevex.Drawer.controls;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.albevex.Drawer.DrawerScreen;

public class BtnHide extends Actor {
    private Sprite hideCheck;
    private Sprite hide;
    private Sprite hideCur;
    float h;
    float w;

    int offsetX;
    int offsetY;
    int nom;
    int x;
    int y;

    DrawerScreen drawer;

    public BtnHide(final DrawerScreen drawer){
        this.drawer = drawer;

        hideCheck = new Sprite( drawer.texture.findRegion("hideEnabled-hd") );
        hide = new Sprite( drawer.texture.findRegion("hideDisabled-hd") );

        h = hideCheck.getHeight();
        w = hideCheck.getWidth();

        if(drawer.isPattern){
            hideCur = hideCheck;
        } else {
            hideCur = hide;
        }

        offsetX = 10;
        offsetY = 15;
        nom = 3;

        x = offsetX;
        // Third slot down the left column: with h of 80 on an 800-high screen, y is 800 - 240 - 45
        // = 515.
        y = (int) (Gdx.graphics.getHeight() - (h * nom) - (offsetY*nom));

        setBounds(x, y, w, h);

        addListener(new InputListener(){
            @Override
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                if (hit(x, y, true) == null) return;
                // hideCur was set from isPattern on the last draw, so this branch tests the flag
                // as last shown.
                if (hideCur != hideCheck) {
                    // With no pattern sprite the flag stays false; hideCur is switched anyway, but
                    // the next draw puts the disabled image back.
                    if (drawer.patternSprite != null) {
                        drawer.isPattern = true;
                    }
                    hideCur = hideCheck;
                } else {
                    hideCur = hide;
                    drawer.isPattern = false;
                }
            }
        });
    }

    @Override
    public void draw (Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if(drawer.isPattern){
            hideCur = hideCheck;
        } else {
            hideCur = hide;
        }

        batch.draw(hideCur, x, y, w, h);
    }
}
