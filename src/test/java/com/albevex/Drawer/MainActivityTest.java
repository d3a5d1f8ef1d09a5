/*
 * Drives MainActivity through Phone and Robolectric's shadows: referrer parsing, the background
 * picker round trip, turning a picked photo into an edge pattern, loads that fail or come before
 * layout, saving and sharing through the name dialog, the about dialog and back. Taps idle the
 * main looper so dialogs and started activities exist before they are checked. The edge finder
 * also gets a direct pixel-level check.
 */
package com.albevex.Drawer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Gallery;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Centres from the top of the left-column buttons; INFO and SHARE are slots 6 and 7, 79 px
	 * apart, one button height plus the 15 px gap.
	 */
	static final int[] SELECT_BACK = { 42, 126 }, SELECT_IMAGE = { 42, 284 }, INFO = { 42, 442 }, SHARE = { 42, 521 };
	Phone phone;

	Phone start() throws Exception {
		return phone = DrawerScreenTest.startWithoutSmoke();
	}

	void tap(int[] button) {
		phone.tap(button[0], button[1]);
		// Idling runs what the tap posted to the UI thread, such as dialogs and started
		// activities, before the test looks for them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	Intent started() {
		return shadowOf(phone.activity).getNextStartedActivityForResult().intent;
	}

	/** Opens the save dialog from its button, types the name and presses the given button. */
	void saveDialog(String name, int button) {
		tap(SHARE);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		// The negative button saves and the neutral one shares, as the tests below use them.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void referrerComesFromCampaignParametersElseTheAuthority() {
		MainActivity activity = new MainActivity();
		Map<String, String> campaign = activity.getReferrerMapFromUri(
				Uri.parse("drawer://open/?utm_source=news&utm_medium=email&utm_campaign=spring"));
		// Campaign parameters map to the &cs, &cm and &cn keys.
		assertEquals("news", campaign.get("&cs"));
		assertEquals("email", campaign.get("&cm"));
		assertEquals("spring", campaign.get("&cn"));

		Map<String, String> referral = activity.getReferrerMapFromUri(Uri.parse("http://example.org/page"));
		// Without them, the medium is referral and the source is the host.
		assertEquals("referral", referral.get("&cm"));
		assertEquals("example.org", referral.get("&cs"));

		// A null address gives an empty map rather than failing.
		assertTrue(activity.getReferrerMapFromUri(null).isEmpty());
	}

	@Test
	public void pickedBackgroundReplacesTheBoard() throws Exception {
		start();
		phone.stroke(100, 600, 300, 600);
		tap(SELECT_BACK);
		Intent pick = started();
		assertEquals(PickerActivity_.class.getName(), pick.getComponent().getClassName());

		PickerActivity_ picker = Robolectric.buildActivity(PickerActivity_.class, pick).setup().get();
		Gallery carousel = picker.findViewById(R.id.carousel);
		assertEquals(12, carousel.getAdapter().getCount());
		// PickerActivity returns the clicked position 7 as its result.
		carousel.performItemClick(null, 7, 7);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

		shadowOf(phone.activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		phone.frames(2);
		// Both the bare area and the spot of the earlier stroke show the picked background, so the
		// strokes are gone too.
		assertEquals(0x4682B4, phone.pixel(200, 700));
		assertEquals(0x4682B4, phone.pixel(150, 551));
	}

	@Test
	public void photoBecomesATracingPatternOfItsEdges() throws Exception {
		start();
		tap(SELECT_IMAGE);
		Intent pick = started();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());

		shadowOf(phone.activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(offer("1", squarePhoto())));
		assertTrue(patternShown());
		// The square's left border lies at x 120, rows 300 to 500 on screen; its inside stays clear.
		int darkest = 0xffffff;
		// The edge band spans a few pixels around the border, so the darkest of x 116 to 124 is
		// checked rather than one pixel.
		for (int x = 116; x <= 124; x++) darkest = Math.min(darkest, phone.pixel(x, 400));
		assertEquals(0, darkest);
		// Inside the square the brightness is flat, so no edge is marked and the board shows
		// through.
		assertEquals(StartTest.WOOD, phone.pixel(150, 450));
	}

	@Test
	public void pickedImageThatCannotLoadOrComesBeforeLayoutNeverBlocks() throws Exception {
		start();
		tap(SELECT_IMAGE);
		Intent pick = started();
		// Like a phone's decoder, this one finds no image in bytes that are none.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		shadowOf(phone.activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(offer("2", "no image".getBytes())));
		shadowOf(Looper.getMainLooper()).idle();
		// The failed load must close the dialog it opened; the same holds for a file that does not
		// exist.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(phone.activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("gone.png"))));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(phone.activity.game.drawerScreen.isPattern);
		// Right after the activity is recreated, the result comes before the first layout.
		phone.activity.getWindow().getDecorView().layout(0, 0, 0, 0);
		shadowOf(phone.activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(offer("1", squarePhoto())));
		assertTrue(patternShown());
	}

	/** A dark square on a white ground, 240x200, as a PNG; the screen is 480 wide, so it is doubled. */
	static byte[] squarePhoto() {
		Bitmap photo = Bitmap.createBitmap(240, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setColor(Color.DKGRAY);
		// The square spans x 60 to 180 and y 50 to 150 of the photo.
		new Canvas(photo).drawRect(60, 50, 180, 150, paint);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

	/** The gallery's address for a picture with these bytes. */
	Uri offer(String name, byte[] bytes) {
		Uri uri = Uri.parse("content://media/external/images/" + name);
		// The supplier builds a fresh stream on each open, so the same address can be read more
		// than once.
		shadowOf(phone.activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
		return uri;
	}

	/** Runs frames for up to 5 s while the edges are found on their own thread; whether the pattern then shows. */
	boolean patternShown() throws InterruptedException {
		// 500 tries of 10 ms bound the wait at about 5 s; the frame in each lets the screen pick
		// up the finished edges.
		for (int i = 0; i < 500 && !phone.activity.game.drawerScreen.isPattern; i++) {
			Thread.sleep(10);
			phone.frames(1);
		}
		// One more frame so the pattern is drawn before pixels are read.
		phone.frames(1);
		return phone.activity.game.drawerScreen.isPattern;
	}

	@Test
	public void edgeCreatorMarksBordersAndLeavesFlatAreasClear() {
		Bitmap half = Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888);
		half.eraseColor(Color.WHITE);
		for (int y = 0; y < 6; y++)
			for (int x = 0; x < 3; x++) half.setPixel(x, y, Color.BLACK);
		EdgeCreator edges = new EdgeCreator();
		edges.setSourceImg(half);
		edges.process();
		assertEquals(6, edges.edgesImg.getWidth());
		assertEquals(6, edges.edgesImg.getHeight());
		// Columns 0 to 2 are black, 3 to 5 white. At x 2, gx = 4 x 255 from column 3 minus 0 from
		// column 1 = 1020, far above 100, and likewise at x 3; at x 1 and x 4 both side columns
		// match, so gx = 0 and they stay transparent. Row 0 is border, never marked.
		assertEquals(Color.BLACK, edges.edgesImg.getPixel(2, 3));
		assertEquals(Color.BLACK, edges.edgesImg.getPixel(3, 3));
		assertEquals(0, Color.alpha(edges.edgesImg.getPixel(1, 3)));
		assertEquals(0, Color.alpha(edges.edgesImg.getPixel(4, 3)));
		assertEquals(0, Color.alpha(edges.edgesImg.getPixel(2, 0)));
	}

	@Test
	public void saveWritesTheBoardWithoutToolOrToolbar() throws Exception {
		start();
		phone.stroke(100, 600, 300, 600);
		saveDialog("board", DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Saved: board.png", ShadowToast.getTextOfLatestToast());
		phone.frames(1);
		Pixmap saved = new Pixmap(new FileHandle(Gdx.files.getExternalStoragePath() + "Pyro/board.png"));
		// >>> 8 drops the alpha byte of RGBA8888 to give 0xRRGGBB; the toolbar spot and the ground
		// past the stroke's end hold bare board, so neither toolbar nor tool is in the file.
		assertEquals(StartTest.WOOD, saved.getPixel(20, 25) >>> 8);
		assertEquals(StartTest.WOOD, saved.getPixel(280, 600) >>> 8);
		assertTrue((saved.getPixel(150, 551) >>> 8) < 0x404040);

		saveDialog("", DialogInterface.BUTTON_NEGATIVE);
		String toast = ShadowToast.getTextOfLatestToast().toString();
		// An empty name falls back to Image- and one to four digits.
		assertTrue(toast, toast.matches("Saved: Image-\\d{1,4}\\.png"));
		phone.frames(1);
		// substring(7) strips the "Saved: " prefix, leaving the file name.
		assertTrue(new File(Gdx.files.getExternalStoragePath() + "Pyro/" + toast.substring(7)).exists());
	}

	@Test
	public void shareSendsThePictureAndDeletesItAfterwards() throws Exception {
		start();
		saveDialog("shared", DialogInterface.BUTTON_NEUTRAL);
		phone.frames(1);
		File file = new File(Gdx.files.getExternalStoragePath() + "Pyro/shared.png");
		assertTrue(file.exists());
		IntentForResult sent = shadowOf(phone.activity).getNextStartedActivityForResult();
		Intent send = sent.intent;
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		// A phone refuses file:// addresses, so the picture is lent through the app's provider.
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", stream.getScheme());
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// Reading the content address through the resolver must give the file's exact bytes.
		assertArrayEquals(Files.readAllBytes(file.toPath()), phone.activity.getContentResolver().openInputStream(stream).readAllBytes());
		shadowOf(phone.activity).receiveResult(send, Activity.RESULT_OK, null);
		// An OK answer from the receiving app deletes the shared file.
		assertFalse(file.exists());
		// The answer may come to an activity that the phone recreated while the picture was out.
		new MainActivity().onActivityResult(sent.requestCode, Activity.RESULT_OK, null);
	}

	@Test
	public void aboutOffersSupportAndFeedback() throws Exception {
		start();
		tap(INFO);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("About", shadowOf(about).getTitle());
		// The negative button opens the support address in a viewer.
		about.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent support = shadowOf(phone.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, support.getAction());
		assertEquals(Uri.parse(phone.activity.getString(R.string.support)), support.getData());

		tap(INFO);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent feedback = shadowOf(phone.activity).getNextStartedActivity();
		// The neutral button starts a mail to the feedback address with a subject.
		assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
		assertEquals("mailto", feedback.getData().getScheme());
		assertEquals(phone.activity.getString(R.string.feedback), feedback.getData().getSchemeSpecificPart());
		assertNotNull(feedback.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void backEndsTheActivityWhenNoAdIsShown() throws Exception {
		start();
		phone.activity.onBackPressed();
		assertTrue(phone.activity.isFinishing());
	}
}
