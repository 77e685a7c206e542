package com.telnerex.tlifeandroid.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class SaveImageFromUrl {

	/**
	 * Descarga la imagen de la url en el fichero indicado. La descarga va en otro hilo, porque
	 * Android no deja usar la red desde el principal, y el método espera a que acabe.
	 */
	public static void saveImage(final String imageUrl, final String filePath) throws IOException {
		final IOException[] error = new IOException[1];
		Thread descarga = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					descargar(imageUrl, filePath);
				} catch (IOException e) {
					error[0] = e;
				}
			}
		});
		descarga.start();
		try {
			descarga.join();
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		if (error[0] != null)
			throw error[0];
	}

	private static void descargar(String imageUrl, String filePath) throws IOException {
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
