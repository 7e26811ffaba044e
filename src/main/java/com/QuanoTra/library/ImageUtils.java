/*
 * Turns raw 8-bit pixel data into one byte array: a 1078-byte header followed by the pixels,
 * copied unchanged.
 */
package com.QuanoTra.library;

class ImageUtils {

	public static byte[] RawToBmp(byte[] input, int IMAGE_WIDTH,
			int IMAGE_HEIGHT) {
		byte[] output = new byte[IMAGE_WIDTH * IMAGE_HEIGHT + 1078];
		byte[] temp_head = new byte[] { 0x42, 0x4D, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00, 0x36, 0x04, 0, 0, 0x28, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0x01, 0, 0x08, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		byte[] head = new byte[1078];

		System.arraycopy(temp_head, 0, head, 0, temp_head.length);
	
		// Width and height are each stored little-endian in four bytes. For example, width 256
		// gives bytes 0x00, 0x01, 0x00, 0x00.
		head[18] = (byte) (IMAGE_WIDTH & 0xff);
		head[19] = (byte) ((IMAGE_WIDTH >> 8) & 0xff);
		head[20] = (byte) ((IMAGE_WIDTH >> 16) & 0xFF);
		head[21] = (byte) ((IMAGE_WIDTH >> 24) & 0xFF);
		head[22] = (byte) (IMAGE_HEIGHT & 0xff);
		head[23] = (byte) ((IMAGE_HEIGHT >> 8) & 0xff);
		head[24] = (byte) ((IMAGE_HEIGHT >> 16) & 0xFF);
		head[25] = (byte) ((IMAGE_HEIGHT >> 24) & 0xFF);

		int j = 0;
		// Writes 256 four-byte palette entries from offset 54 to 1077. Entry j holds j, j, j, 0,
		// which gives a gray ramp.
		for (int i = 54; i < 1078; i += 4) {
			head[i] = (byte) j;
			head[i+1] = (byte) j;
			head[i+2] = (byte) j;
			head[i+3] = 0;
			j++;
		}

		System.arraycopy(head, 0, output, 0, head.length);

		// input needs at least IMAGE_WIDTH*IMAGE_HEIGHT bytes, or arraycopy throws.
		System.arraycopy(input, 0, output, 1078, IMAGE_WIDTH * IMAGE_HEIGHT);

		return output;
	
	}

}
