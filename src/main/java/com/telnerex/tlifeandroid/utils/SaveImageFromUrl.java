package com.telnerex.tlifeandroid.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class SaveImageFromUrl {

	/**
	 * Descarga la imagen de la url en el fichero indicado.
	 */
	public static void saveImage(String imageUrl, String filePath) throws IOException {
		InputStream is = new URL(imageUrl).openStream();
		OutputStream os = new FileOutputStream(filePath);
		try {
			byte[] buffer = new byte[4096];
			int leidos;
			while ((leidos = is.read(buffer)) != -1) {
				os.write(buffer, 0, leidos);
			}
		} finally {
			is.close();
			os.close();
		}
	}
}
