package com.telnerex.tlifeandroid;

import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView writes no archives: this one saves the page it last loaded, as the
 * device's WebView would.
 */
@Implements(WebView.class)
public class ArchivingWebViewShadow extends ShadowWebView {

    @Implementation
    protected void saveWebArchive(String filename) {
        try (InputStream in = new URL(getLastLoadedUrl()).openStream()) {
            Files.write(Paths.get(filename), in.readAllBytes());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
