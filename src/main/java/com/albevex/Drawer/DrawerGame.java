/*
 * Game root that loads the texture atlas, opens the splash screen and builds the drawing screen,
 * then lets the host activity steer that screen by writing its public fields. create() fills atlas
 * before either screen exists. savePicture, setBack, setSharing and the image receiver all write
 * straight into drawerScreen, so they need create() to have run first. Images arrive as encoded
 * bytes, are decoded on the caller's thread and become a texture on the render thread.
 */
package com.albevex.Drawer;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class DrawerGame extends Game {

	public DrawerScreen drawerScreen;
	public AssetManager loadManager = new AssetManager();
	public TextureAtlas atlas = new TextureAtlas();
	public TextureAtlas atlasSplash = new TextureAtlas();
	/**
	 * Calling run() rather than start() in create() makes LoadAll execute synchronously on the
	 * calling thread.
	 */
	private Thread thread = new Thread(new Runnable() {
		public void run() {
			LoadAll();
		}
	});
	private void LoadAll(){
		loadManager.load("data/textures/PyrographyTextures.pack",TextureAtlas.class);		
		// finishLoading blocks until the queued pack is done; if the isLoaded check fails, atlas
		// keeps the empty atlas from its initializer.
		loadManager.finishLoading();
		if(loadManager.isLoaded("data/textures/PyrographyTextures.pack"))
		atlas = loadManager.get("data/textures/PyrographyTextures.pack",TextureAtlas.class);
	}
	@Override
	public void create()
	{
		thread.run();
		setScreen(new SplashScreen(this));
		drawerScreen = new DrawerScreen(this);
	
	}

	
	private ActionResolver actionResolver;
	
	public void savePicture(String fileName){//this method is call from Main Activity
		drawerScreen.fName= fileName;
		drawerScreen.isTackeScreenshot = true;
		
	}
	public ActionResolver getActionResolver() {
		return actionResolver;
	}

	public void setActionResolver(ActionResolver actionResolver) {
		this.actionResolver = actionResolver;
	}

	
	public void setBack(int nom){
		// The region name is built from the number, so nom 3 gives "back3".
		drawerScreen.setBack("back"+nom);
		drawerScreen.addTexture = false;
		drawerScreen.isPattern = false;
	}
	
	public void setSharing(){
		drawerScreen.isSharing = true;
	}
	
	public void onByteArrayOfCroppedImageReciever(final byte[] bm){
		
		  try
		  {
			final  Pixmap pmap = new Pixmap(bm, 0, bm.length);
		  
		    Gdx.app.postRunnable(new Runnable()
		    {
		      public void run()
		      {
		        // The texture is built inside postRunnable because libGDX GL objects must be
		        // created on the render thread; the previous pattern texture is disposed first so
		        // its GPU memory is released.
		        Texture tex = new Texture(pmap);
		        pmap.dispose();
		        if (drawerScreen.patternSprite != null) drawerScreen.patternSprite.getTexture().dispose();
		        drawerScreen.patternSprite = new Sprite (tex);
		        drawerScreen.patternSprite.setOrigin(drawerScreen.backSprite.getWidth()/2, drawerScreen.backSprite.getHeight()/2);
				// With a 600x400 backSprite and a 1200-pixel-high screen, the origin is (300,200)
				// and the position (-300,-200+300) = (-300,100).
				drawerScreen.patternSprite.setPosition(-drawerScreen.backSprite.getWidth()/2,- drawerScreen.backSprite.getHeight()/2+Gdx.graphics.getHeight()/4);
				
		       drawerScreen.isPattern = true;
		       drawerScreen.addTexture = false;
		      }
		    });
		  }
		  catch (Exception e)
		  {
		    Gdx.app.log("KS", e.toString());
		    e.printStackTrace();
		  }
		
		}
		
	
}
