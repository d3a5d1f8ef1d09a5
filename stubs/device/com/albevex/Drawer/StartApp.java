package com.albevex.Drawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Starts the app on the phone's stand-in (see Phone) and saves what the screen shows once the
 * splash has handed over to the drawing screen. Not part of the test run; the README gives its
 * command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Phone phone = Phone.start();
		phone.frames(3);
		System.out.println("Screen saved to " + phone.savePng(new File("target/start.png")));
	}
}
