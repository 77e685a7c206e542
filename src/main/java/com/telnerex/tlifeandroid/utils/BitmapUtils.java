package com.telnerex.tlifeandroid.utils;

import android.graphics.Bitmap;

public class BitmapUtils {

	/**
	 * Devuelve una copia desenfocada: una caja de lado 2 * radius + 1, primero en horizontal y
	 * luego en vertical.
	 */
	public static Bitmap fastblur(Bitmap original, int radius) {
		Bitmap bitmap = original.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1)
			return bitmap;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] temp = new int[w * h];
		blur(pixels, temp, w, h, 1, w, radius);
		blur(temp, pixels, h, w, w, 1, radius);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Media de cada canal sobre la ventana de una línea; paso es la distancia entre píxeles de la
	 * línea y salto la distancia entre líneas.
	 */
	private static void blur(int[] in, int[] out, int largo, int lineas, int paso, int salto, int radius) {
		for (int linea = 0; linea < lineas; linea++) {
			int base = linea * salto;
			for (int i = 0; i < largo; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int k = Math.max(0, i - radius); k <= Math.min(largo - 1, i + radius); k++) {
					int p = in[base + k * paso];
					a += p >>> 24;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					n++;
				}
				out[base + i * paso] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
	}
}
