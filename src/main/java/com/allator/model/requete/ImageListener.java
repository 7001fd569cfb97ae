package com.allator.model.requete;

import android.graphics.Bitmap;

/**
 * listener for a downloaded image
 */

public interface ImageListener {
    /**
     * DownloadImageSameThread calls this on the thread that ran execute, only when download and
     * decoding succeed.
     */
    void onImageReceived(Bitmap bitmap);
}
