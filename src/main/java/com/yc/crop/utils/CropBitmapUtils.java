/*
 * Shows a bitmap scaled to fit a parent box and hands the resized ImageView to a CropView after
 * layout. Each crop converts the crop rectangle back to bitmap pixels, replaces bitmap and fits
 * the result again, so crops build on one another.
 */
package com.yc.crop.utils;

import android.graphics.Bitmap;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.yc.basis.utils.MyLog;
import com.yc.crop.widget.CropView;

public class CropBitmapUtils {
    public Bitmap bitmap;
    public int superW;
    public int superH;
    public ImageView photo;
    public CropView cropView;
    public int type;
    public float zoom;

    public CropBitmapUtils(Bitmap bitmap, int superW, int superH, ImageView photo, CropView cropView) {
        this.bitmap = bitmap;
        this.superW = superW;
        this.superH = superH;
        this.photo = photo;
        this.cropView = cropView;
        setPhotoSize();
    }

    public void setPhotoSize() {
        photo.setImageBitmap(bitmap);
        FrameLayout.LayoutParams params=(FrameLayout.LayoutParams) photo.getLayoutParams();
        int w=bitmap.getWidth();
        int h=bitmap.getHeight();
        // Wide or square images fill superW and portrait ones fill superH, with zoom as view
        // pixels per bitmap pixel. For example, a 2000×1000 bitmap with superW 1000 gives zoom
        // 0.5, height 500 and type 1.
        if (w>=h){
            params.width=superW;
            zoom= superW/(float)w;
            params.height= (int) (h*zoom);
            type=1;
        }else{
            params.height=superH;
            zoom= superH/(float)h;
            params.width=(int) (w*zoom);
            type=2;
        }
        MyLog.i(" 设置的w  "+params.width+"    "+params.height);
        photo.setLayoutParams(params);
        photo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                cropView.setImageView(photo);
                // Removing the listener stops the CropView from being reset on every later layout
                // pass.
                photo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    public Bitmap crop(){
        int[] points=cropView.getLocation();
        // Crop corners are made relative to the ImageView and divided by zoom. With zoom 0.5,
        // points {100,50,300,250} and the photo at the origin, a 400×400 region is cut starting at
        // (200,100).
        int x=points[0]-photo.getLeft();
        int y=points[1]-photo.getTop();
        bitmap=Bitmap.createBitmap(bitmap, (int) (x/zoom), (int) (y/zoom), (int) ((points[2]-points[0])/zoom),(int)((points[3]-points[1])/zoom));
        setPhotoSize();
        return bitmap;
    }

}
