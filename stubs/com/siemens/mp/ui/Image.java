package com.siemens.mp.ui;

/**
 * Stand-in for the phone's own image API, which no registry serves: one byte a pixel, read as
 * RRRGGGBB, becomes a MIDP image.
 */
public class Image {
	public static javax.microedition.lcdui.Image createRGBImage(byte[] data, int width, int height, int bpp) {
		int[] rgb = new int[width * height];
		for(int i = 0;i < rgb.length;i++) {
			int p = data[i] & 0xff;
			// Each field is stretched to 8 bits: 3 bits times 255 / 7, 2 bits times 255 / 3.
			rgb[i] = ((p >> 5) * 255 / 7) << 16 | ((p >> 2 & 7) * 255 / 7) << 8 | (p & 3) * 255 / 3;
		}
		return javax.microedition.lcdui.Image.createRGBImage(rgb, width, height, false);
	}
}
