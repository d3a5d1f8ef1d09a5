/*
 * Right-column button for the soldering iron, which the drawer identifies as PYRO_DEVICE.
 * Releasing a tap over it passes PYRO_DEVICE to setCurrentDevice, and draw compares CURRENT_DEVICE
 * with PYRO_DEVICE every frame, so the highlight follows the drawer's state rather than any field
 * here.
 */
package com.albevex.Drawer.controls;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.albevex.Drawer.DrawerScreen;

/**
 * Toolbar button that selects the soldering iron; its image shows whether the iron is the current
 * device.
 */
public class BtnSolderingIron extends Actor {
    private Sprite soldIronCheck;
    private Sprite soldIron;
    float h;
    float w;

    int offsetX;
    int offsetY;
    int nom;
    int x;
    int y;

    DrawerScreen drawer;

    public BtnSolderingIron(DrawerScreen drawer){
        this.drawer = drawer;

        // Own textures rather than atlas regions, filtered linearly because they are drawn scaled
        // down.
        Texture t = new Texture(Gdx.files.internal("data/textures/pyroActive-hd.png"));
        t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        soldIronCheck = new Sprite(t);

        t = new Texture(Gdx.files.internal("data/textures/pyroInactive-hd.png"));
        t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        soldIron = new Sprite(t);

        // 80 percent of the active image, used for bounds and for both images.
        h = soldIronCheck.getHeight() * .8f;
        w = soldIronCheck.getWidth() *  .8f;

        offsetX = 5;
        offsetY = 15;
        nom = 3;

        x = (int) (Gdx.graphics.getWidth() - offsetX - w);
        // With h of 80 on an 800-high screen, y is 800 - 184 - 45 = 571, between the finger button
        // at 641 and the lens at 506 when their heights match.
        y = (int) (Gdx.graphics.getHeight() - ( h * 2.3f ) - (offsetY * nom));

        setBounds(x,y,w,h);

        addListener(new InputListener(){
            @Override
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                // Returning true keeps the touch here so the matching touchUp is delivered.
                return true;
            }

            @Override
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                // Coordinates are local to the actor, so sliding off before release leaves the
                // device unchanged.
                if (hit(x, y, true) != null) drawer.setCurrentDevice(drawer.PYRO_DEVICE);
            }
        });
    }

    @Override
    public void draw (Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        if(drawer.CURRENT_DEVICE == drawer.PYRO_DEVICE){
            batch.draw( soldIronCheck, x, y, w, h);
        } else {
            batch.draw( soldIron, x, y, w, h);
        }
    }
}
