/*
 * Gives Robolectric the JPEG compression of YuvImage by converting an NV21 frame to RGB pixel by
 * pixel and writing it with ImageIO.
 */
package com.caltetec.android.babyphone;

import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * The phone's JPEG encoder, which Robolectric leaves out: an NV21 frame to RGB, written by javax.imageio.
 */
@Implements(YuvImage.class)
public class ShadowJpegYuvImage {

	@Implementation
	protected static boolean nativeCompressToJpeg(byte[] yuv, int format, int width, int height, int[] offsets,
			int[] strides, int quality, OutputStream stream, byte[] tempStorage) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// NV21 holds width*height luma bytes, then one V,U pair per 2x2 block; for width
				// 4, pixel (3,1) reads 16 + 0*4 + 1*2 = 18.
				int uv = width * height + (y / 2) * width + (x / 2) * 2;
				int l = (yuv[y * width + x] & 0xff) - 16, v = (yuv[uv] & 0xff) - 128, u = (yuv[uv + 1] & 0xff) - 128;
				// Limited-range YUV to RGB; clamp keeps each channel in 0..255 before the channels
				// are packed.
				int r = clamp(1.164 * l + 1.596 * v), g = clamp(1.164 * l - 0.813 * v - 0.391 * u), b = clamp(1.164 * l + 2.018 * u);
				image.setRGB(x, y, (r << 16) | (g << 8) | b);
			}
		}
		return ImageIO.write(image, "jpg", stream);
	}

	private static int clamp(double value) {
		return (int) Math.max(0, Math.min(255, value));
	}
}
