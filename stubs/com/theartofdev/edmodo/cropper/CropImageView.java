/*
 * Small working replacement for CropImageView of Edmodo's android-image-cropper (not served here):
 * it holds the image, turns it, and crops it to a crop window that is the whole image while the ratio is free,
 * and the largest centred x:y rectangle while the ratio is fixed. The window is not drawn and has no handles.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView
{
    private Bitmap bitmap;
    private int aspectRatioX = 1, aspectRatioY = 1;
    private boolean fixAspectRatio = false;

    public CropImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap)
    {
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY)
    {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
    }

    public void setFixedAspectRatio(boolean fixAspectRatio)
    {
        this.fixAspectRatio = fixAspectRatio;
    }

    // turns the image clockwise by the given degrees
    public void rotateImage(int degrees)
    {
        if (bitmap == null)
            return;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    /**
     * Crops a centred window (400x300 at 1:1 gives 300x300 from x 50); the library crops the
     * window the user set.
     */
    public Bitmap getCroppedImage()
    {
        if (bitmap == null)
            return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (fixAspectRatio)
        {
            if (width * aspectRatioY > height * aspectRatioX)
                width = height * aspectRatioX / aspectRatioY;
            else
                height = width * aspectRatioY / aspectRatioX;
        }
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
    }
}
