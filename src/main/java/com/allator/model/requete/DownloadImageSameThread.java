/*
 * Downloads an image on the calling thread and hands the decoded Bitmap to an ImageListener. The
 * target size is either the imageaccueil dimension, used for both sides, or given by the caller;
 * execute passes the download streams and that size to ImageStyle.inputStreamToBitMap, then calls
 * the listener.
 */
package com.allator.model.requete;

import android.content.Context;
import android.graphics.Bitmap;

import com.allator.R;
import com.allator.model.ImageStyle;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadImageSameThread {
    int heightImage;
    int widthImage;
    Context context;

    static final String COOKIES_HEADER = "Set-Cookie";
    static CookieManager msCookieManager = new CookieManager();

    private String url;

    public DownloadImageSameThread(Context context, String url) {
        this.context = context;
        this.url = url;

        this.heightImage = (int)context.getResources().getDimension(R.dimen.imageaccueil);
        this.widthImage = (int)context.getResources().getDimension(R.dimen.imageaccueil);


    }

    public DownloadImageSameThread(Context context, String url, int heightImage, int widthImage) {
        this.context = context;
        this.url = url;

        this.heightImage = heightImage;
        this.widthImage = widthImage;
    }

    /**
     * Opens a GET connection, which is HttpURLConnection's default, and returns its body; an HTTP
     * error status makes getInputStream throw.
     */
    private InputStream getStream(String src) throws IOException {
        URL url = new URL(src);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoInput(true);
        connection.connect();
        return(connection.getInputStream());
    }

    public void execute(ImageListener imageListener) {
        try {
            // Two separate connections to the same URL are opened, one per stream argument. Any
            // failure is logged and the listener is not called.
            Bitmap bitmap = ImageStyle.inputStreamToBitMap(getStream(url),getStream(url), context, widthImage, heightImage);
            imageListener.onImageReceived(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            com.allator.model.Error.logError("error download image samethread", e.toString());
        }
    }
}
