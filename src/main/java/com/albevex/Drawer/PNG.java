package com.albevex.Drawer;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Encodes a pixmap as PNG bytes. Callers flip the rows already, so they are written as they are.
 */
public class PNG {
	public static byte[] toPNG(Pixmap pixmap) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PixmapIO.PNG encoder = new PixmapIO.PNG();
		try {
			// The encoder flips rows by default, and callers have already flipped them.
			encoder.setFlipY(false);
			encoder.write(out, pixmap);
		} finally {
			// This frees the encoder's buffers even when write throws.
			encoder.dispose();
		}
		return out.toByteArray();
	}
}
