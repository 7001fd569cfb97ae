/*
 * Maps each upload kind to its server route. execute encodes the bitmap as PNG Base64 on the
 * calling thread, sends it as the only parameter, and leaves the answer to the given
 * ResponseRoute.
 */
package com.allator.model.photos;

import android.graphics.Bitmap;

import com.allator.MainActivity;
import com.allator.model.ImageStyle;
import com.allator.model.requete.DuringTaskDo;
import com.allator.model.requete.ResponseRoute;
import com.allator.model.requete.Router;

import java.util.HashMap;

/**
 * Kinds of picture upload, each with its route; the picture is sent as Base64 under "photo".
 */
public enum UploadImageType {
    userType(Router.updateUserPicture);

    private Router router;

    UploadImageType(Router router) {
        this.router = router;
    }

    public void execute(MainActivity activity, Bitmap bitmap, ResponseRoute responseRoute) {
        HashMap<String, Object> parameters = new HashMap<>();
        // PNG at quality 100 is lossless, so the upload keeps every pixel; large bitmaps give
        // large strings.
        parameters.put("photo", ImageStyle.bitMapToString(bitmap));
        router.withParameters(parameters).duringTaskDo(DuringTaskDo.nothing).execute(activity, responseRoute);
    }
}
