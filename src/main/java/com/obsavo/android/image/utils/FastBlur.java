package com.obsavo.android.image.utils;

import android.graphics.Bitmap;

/**
 * 图片模糊：按半径对每个像素取周围方块内的平均色（先横向再纵向）
 */
public class FastBlur {

	/**
	 * @param canReuseInBitmap 为true时直接改写传入的图片，否则改写它的副本
	 */
	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		Bitmap bitmap = canReuseInBitmap ? sentBitmap : sentBitmap.copy(sentBitmap.getConfig(), true);
		if (radius < 1) {
			// A radius below 1 returns the bitmap or copy unchanged.
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] temp = new int[w * h];
		// Horizontal pass with length w, h lines, step 1 and line step w. The vertical pass swaps
		// these, and the result lands back in pixels.
		blurLine(pixels, temp, w, h, 1, w, radius);
		blurLine(temp, pixels, h, w, w, 1, radius);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * 对lines条线各做一次一维平均：线内相邻像素相隔step，相邻两条线的起点相隔lineStep
	 */
	private static void blurLine(int[] in, int[] out, int length, int lines, int step, int lineStep, int radius) {
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, count = 0;
				// The window is clipped at edges and averages only real pixels. With radius 2 at i
				// = 0 it averages 3.
				for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
					int c = in[start + k * step];
					// The unsigned shift keeps alpha in 0..255.
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					count++;
				}
				// Integer division truncates each channel.
				out[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
			}
		}
	}
}
