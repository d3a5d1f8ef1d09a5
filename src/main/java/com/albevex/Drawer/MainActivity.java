/*
 * Android host for the drawing game: it starts the libGDX app, ties ad and analytics sessions to
 * the activity lifecycle, and implements ActionResolver so the game can open pickers, dialogs and
 * share sheets. Results come back through onActivityResult, which feeds them into the game: a
 * picked photo is decoded and scaled by decodeUri, traced into an edge image on a worker thread
 * and handed over as PNG bytes, while a picked background index becomes a setBack call. Save and
 * Share both end in game.savePicture with a chosen file name, and a shared file is deleted when
 * the share activity returns.
 */
package com.albevex.Drawer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.widget.EditText;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.chartboost.sdk.Chartboost;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Random;

public class MainActivity extends AndroidApplication {
	
	 private static final String GA_PROPERTY_ID = "UA-XXXXXXXX-X";
	 Tracker mTracker;
	  private static final String CAMPAIGN_SOURCE_PARAM =
	      "utm_source";
	 private static final String SCREEN_LABEL = "Home Screen";
	
	 
	DrawerGame game;

	private Chartboost cb;
		
	@Override
	protected void onStart() {
	    super.onStart();
	    // onCreate runs before onStart, so cb and mTracker are already set here; the ad session is
	    // started before an interstitial is requested.
	    FlurryAgent.onStartSession(this,this.getResources().getString(R.string.flurry_api_key));		
	    cb.onStart(this);
        cb.startSession();
        cb.showInterstitial();
		EasyTracker.getInstance(this).activityStart(this); 
		// The screen name is set on the tracker first so the app view sent below, with any
		// campaign fields taken from the launching intent's data URI, is reported under it.
		mTracker.set("&cd", SCREEN_LABEL);
		Intent intent = getIntent();
	      Uri data = intent.getData();
	      mTracker.send(MapBuilder.createAppView().setAll(getReferrerMapFromUri(data)).build());
	}
		/**
		 * A URI carrying utm_source has all its campaign parameters parsed from the full URL; one
		 * without utm_source but with an authority is recorded as a referral from that authority;
		 * any other URI, like null, yields an empty map.
		 */
		Map<String, String> getReferrerMapFromUri(Uri uri) {
		    MapBuilder paramMap = new MapBuilder();

		    // If no URI, return an empty map.
		    if (uri == null) return paramMap.build();

		    // Source is the only required campaign field. No need to continue if not
		    // present.
		    if (uri.getQueryParameter(CAMPAIGN_SOURCE_PARAM) != null) {
		      paramMap.setCampaignParamsFromUrl(uri.toString());
		    } else if (uri.getAuthority() != null) {
		      // Set the referrer medium to "referral"
		      // Set the campaign source to the URI's authority.
		        paramMap.set("&cm", "referral");
		        paramMap.set("&cs", uri.getAuthority());
		        
		      
		    }
		   

		    return paramMap.build();
		  }
	@Override
	protected void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	    cb.onStop(this);
		EasyTracker.getInstance(this).activityStop(this); 
	}
	@Override protected void onDestroy() {
        super.onDestroy();
        cb.onDestroy(this);
    }
	@Override
    public void onBackPressed() {
        // If a Chartboost interstitial is on screen, close it.
        // Otherwise, continue with the Activity as normal.
        if (!cb.onBackPressed())
            super.onBackPressed();
     }
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
		mTracker = GoogleAnalytics.getInstance(this).getTracker(MainActivity.GA_PROPERTY_ID); 
        cb = Chartboost.sharedChartboost();
       	String appId = this.getResources().getString(R.string.chartboost_app_id);
        String appSignature = this.getResources().getString(R.string.chartboost_app_signature);
        cb.onCreate(this, appId,appSignature , null);
        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		// numSamples asks libGDX for a multisampled surface with two samples per pixel, which
		// smooths drawn edges.
		cfg.numSamples = 2;
       
		// A Handler built here binds to the main thread's looper, so runnables posted from
		// whatever thread calls the resolver run where dialogs can be shown.
		uiThread = new Handler();
        game = new DrawerGame();
		// The resolver is set before initialize starts the game, so it is available from create()
		// on.
		game.setActionResolver(new ActionResolver()
        {
                public int getBackgroundCircle()
                {
                	 Intent i = new Intent(getApplicationContext(), PickerActivity_.class);			 
					 startActivityForResult(i, SELECT_BACK);
					// Returns 0 at once; the chosen background arrives later in onActivityResult
					// under SELECT_BACK.
					return 0;
                }
                public void getPatternImage(){
                	// Opens the system picker for any image type; the pick comes back under
                	// SELECT_PHOTO.
                	Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        			photoPickerIntent.setType("image/*");
        			startActivityForResult(photoPickerIntent, SELECT_PHOTO);	
                }
                public void getSaveDialog(){
                	appContext = getApplicationContext();
	                uiThread.post(new Runnable() {
							
							@Override
							public void run() {
								AlertDialog.Builder saveBuilder = new AlertDialog.Builder(MainActivity.this);
								saveBuilder.setTitle("Save Your Work");		 
								final EditText input = new EditText(MainActivity.this);
								input.setSingleLine();
								input.setText("");
								input.setHint("Enter image name");
								saveBuilder.setView(input);
								// Add the buttons
								saveBuilder.setPositiveButton("Close",
										new DialogInterface.OnClickListener() {
											// Close does nothing beyond the dialog's own
											// dismissal.
											public void onClick(DialogInterface dialog,
													int which) {
											
											}
										});
								saveBuilder.setNegativeButton("Save",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int which) {
												String root = Environment.getExternalStorageDirectory().toString();
												File myDir = new File(root + "/pyrography");    
												// Creates the pyrography folder on external storage
												// if needed; only the bare file name is passed to
												// the game.
												myDir.mkdirs();
												Random generator = new Random();
												int n = generator.nextInt(10000);
												String fname = "Image-"+ n +".png";
												 String inpText = input.getText().toString();                              
							                     // Without typed text the name is random, e.g. n = 42
							                     // gives "Image-42.png", with n drawn from 0 to 9999;
							                     // typed text "cat" gives "cat.png" instead.
							                     if (!(inpText.equals("")))
							                            {
							                                fname = inpText+".png";
							                            }
							                     game.savePicture(fname);
												Toast.makeText(getApplicationContext(), "Saved: " + fname, Toast.LENGTH_SHORT).show(); 
												
											}
										});
								saveBuilder.setNeutralButton("Share",
										new DialogInterface.OnClickListener() {
										
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Sets the sharing flag and then requests the same
												// screenshot as Save, with the name chosen the same
												// way; unlike Save, no toast is shown.
												game.setSharing();
												String root = Environment.getExternalStorageDirectory().toString();
												File myDir = new File(root + "/pyrography");    
												myDir.mkdirs();
												Random generator = new Random();
												int n = generator.nextInt(10000);
												String fname = "Image-"+ n +".png";
												 String inpText = input.getText().toString();                              
							                     if (!(inpText.equals("")))
							                            {
							                                fname = inpText+".png";
							                            }
							                     game.savePicture(fname);
												
											}
										});
								AlertDialog saveDialog = saveBuilder.create();
								saveDialog.show();
							}
						});
	               
                }
                public void getInfoPopup(){
         
	                appContext = getApplicationContext();
	                uiThread.post(new Runnable() {
							
							@Override
							public void run() {
								AlertDialog.Builder helpBuilder = new AlertDialog.Builder(MainActivity.this);
								helpBuilder.setTitle("About");
								
						
								// Add the buttons
								helpBuilder.setPositiveButton("Close",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int which) {
											
											}
										});
								helpBuilder.setNegativeButton("Support",
										new DialogInterface.OnClickListener() {
										
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Support opens the URL held in the support string
												// resource in whatever app handles ACTION_VIEW.
												String url= getResources().getString(R.string.support);
												 Intent i = new Intent(Intent.ACTION_VIEW);
												 i.setData(Uri.parse(url));
												 startActivity(i);
												
											}
										});
								helpBuilder.setNeutralButton("Feedback",
										new DialogInterface.OnClickListener() {
										
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Feedback opens a mail app addressed to the
												// feedback string resource, with a fixed subject
												// line.
												Intent emailIntent = new Intent(Intent.ACTION_SENDTO, 
														Uri.fromParts("mailto",getResources().getString(R.string.feedback), null));
														emailIntent.putExtra(Intent.EXTRA_SUBJECT,"Pyrography Android Feedback");
														startActivity(emailIntent);
											}
										});							
								AlertDialog helpDialog = helpBuilder.create();
								helpDialog.show();
							}
						});
	               
                }
				@Override
				public void getShareDialog(String fname) {
					File file = new File(fname);
					final Intent picMessageIntent = new Intent(Intent.ACTION_SEND);
					picMessageIntent.setType("image/png");
					// The file is exposed through the URI from PictureProvider, and
					// FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read it.
					picMessageIntent.putExtra(Intent.EXTRA_STREAM, PictureProvider.uriFor(file));
					picMessageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					// The path is kept so the POST_IMAGE result can delete the file; starting the
					// intent for result is what makes that callback arrive.
					sharedFilePath = file.getPath();
					startActivityForResult(picMessageIntent, POST_IMAGE);
					
				}
               
        });
        
        initialize(game, cfg);
    }
	
	public void setImage(Bitmap aBitmap)
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect; the game decodes these bytes
		// back into a Pixmap. This runs on the edge-tracing worker thread.
		aBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] byteArray = stream.toByteArray();
		game.onByteArrayOfCroppedImageReciever(byteArray);
	}
	Handler uiThread;
	/**
	 * Request codes for the three activities started for result; they differ so onActivityResult
	 * can tell the replies apart.
	 */
	private static final int SELECT_PHOTO = 100;
	private static final int POST_IMAGE = 101;
	private static final int SELECT_BACK = 102;
	/**
	 * Path of the file last offered for sharing; it lives only in this activity instance.
	 */
	private String sharedFilePath;
	Context appContext;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) { 
	    super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 
	 
	    switch(requestCode) { 
	    case SELECT_PHOTO:
	        if(resultCode == RESULT_OK){  
	            Uri selectedImage = imageReturnedIntent.getData();
	            // The dialog cannot be cancelled, so it stays until the worker thread calls
	            // dismiss(), or until the image fails to load.
	            final ProgressDialog progress = new ProgressDialog(this);
	            try {
	    			progress.setTitle("Please Wait...");
	    			progress.setMessage("Loading Image");
	    			progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
	    			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    			progress.show();	
	    			// decodeUri runs on the UI thread while the spinner is up; only edge tracing
	    			// moves to the worker thread, which passes the result to setImage and then
	    			// closes the dialog.
	    			final Bitmap bitmap = decodeUri(selectedImage);
	    			
	    			 Runnable traceEdges = new Runnable(){

	    			      public void run(){
							EdgeCreator ec = new EdgeCreator();
							ec.setSourceImg(bitmap);
							ec.process();
							setImage(ec.edgesImg);
							progress.dismiss();
	    			      }
	    			    };
					  Thread thread = new Thread(traceEdges);
					  // The worker is not joined, so onActivityResult returns while tracing is
					  // still running.
					  thread.start();
	    			 
	                
	            } catch (IOException e) {
	                e.printStackTrace();
	                progress.dismiss();
	            }
	        }
	    
	    break; 
	    // Runs whatever the result code, so the shared file is deleted even when sharing is
	    // cancelled. An activity that the phone recreated while the picture was out has no path,
	    // and the file stays.
	    case POST_IMAGE://onActivityResult() is where you can handle the results of the intent launch. 
	        if (sharedFilePath == null) break;
	        File file = new File(sharedFilePath);
	        if(file.exists()) {
	            file.delete();
	        }
	    break;
	    case SELECT_BACK:
	    	  if(resultCode == RESULT_OK){  
	    		   // A missing extra defaults to 1 and the increment shifts the index, so a picker
	    		   // result of 0 selects "back1" and a missing one "back2".
	    		   int result = imageReturnedIntent.getIntExtra("result", 1);
	    		   result++;
	    		  game.setBack(result);
	    	  }
	    }
	    
	    
	}
	/**
	 * Reads the stream twice: once for bounds only, once for pixels. The stream must be openable
	 * both times, and must hold an image.
	 */
	private Bitmap decodeUri(Uri selectedImage) throws IOException {

		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		// With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
		// allocated; for data that is not an image they come back as -1.
		o.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(selectedImage);
		BitmapFactory.decodeStream(in, null, o);
		in.close();

		  Display display = getWindowManager().getDefaultDisplay();
		  Point size = new Point();
		  display.getSize(size);

		// The new size we want to scale to. Before the first layout, as when the result arrives
		// right after the activity is recreated, the decor view is 0 wide; the display's width
		// stands in.
		int REQUIRED_SIZE = getWindow().getDecorView().getWidth();
		if (REQUIRED_SIZE == 0) REQUIRED_SIZE = size.x;

		// Find the correct scale value. It should be the power of 2.
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
		// Halves while both halves still reach REQUIRED_SIZE: a 4000x3000 image with REQUIRED_SIZE
		// 1080 halves once to 2000x1500 (scale 2), then stops since 1000 is below 1080. Bounds of
		// -1 give 0 on halving, so scale stays 1.
		while (true) {
			if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		// inSampleSize 2 makes the decoder keep every second pixel in each direction, so the
		// example decodes to about 2000x1500.
		o2.inSampleSize = scale;
		in = getContentResolver().openInputStream(selectedImage);
		Bitmap b = BitmapFactory.decodeStream(in, null, o2);
		in.close();
		// decodeStream returns null for undecodable data; the IOException lets onActivityResult
		// close the progress dialog.
		if (b == null) throw new IOException("Not an image: " + selectedImage);

		  // The final width is the display width, not REQUIRED_SIZE; the height keeps the aspect
		  // ratio rounded up, e.g. 1080 wide from 2000x1500 gives ceil(1080*1500/2000) = 810.
		  int width = size.x; 
		// Resize
	
		b = Bitmap.createScaledBitmap(b, width, (int)Math.ceil((float)width*b.getHeight()/b.getWidth()), false);

		// Done
		return b;

	}

}
