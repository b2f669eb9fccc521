package com.caltetec.android.utils.graphics;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

/**
 * Image helpers for camera frames.
 */
public class BitmapUtils {

	// A low quality keeps a preview frame small enough to travel in one datagram.
	private static final int JPEG_QUALITY = 30;

	/**
	 * Turns an NV21 preview frame into a JPEG at the camera's preview size.
	 */
	public static byte[] scaleImage(Camera camera, byte[] img) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		YuvImage image = new YuvImage(img, ImageFormat.NV21, size.width, size.height, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		image.compressToJpeg(new Rect(0, 0, size.width, size.height), JPEG_QUALITY, out);
		return out.toByteArray();
	}
}
