// Part of the Robolectric host, not app code: MediaStore.Images.Media.getBitmap as the framework
// does it (the Uri's stream through the ContentResolver, decoded by BitmapFactory), in place of
// Robolectric's default shadow that returns a blank bitmap. Registered in robolectric.properties.
package com.yc.crop;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

@Implements(MediaStore.Images.Media.class)
public class MediaStoreImagesShadow {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
        try (InputStream in = cr.openInputStream(url)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
