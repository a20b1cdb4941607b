/*
 * Rotates an ImageView's image by a given angle in degrees. Above API 10 it uses the view's own
 * setRotation. On older versions it builds one Matrix, pivoted on the drawable's centre, and
 * applies it as the image matrix.
 */
package com.lee.pullrefresh.ui;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

public class ImageViewRotationHelper {

    private final ImageView mImageView;

    private Matrix mMatrix;
    private float mRotationPivotX;
    private float mRotationPivotY;

    public ImageViewRotationHelper(ImageView imageView) {
        this.mImageView = imageView;
    }

    public void setRotation(float rotation){
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            this.mImageView.setRotation(rotation);
        } else {
            if (this.mMatrix == null) {
                this.mMatrix = new Matrix();
                Drawable imageDrawable = this.mImageView.getDrawable();
                if (imageDrawable != null) {
                    // The pivot is computed only on the first call; for example, a 48×30 drawable
                    // gives the pivot (24, 15).
                    this.mRotationPivotX = Math.round((float) imageDrawable.getIntrinsicWidth() / 2f);
                    this.mRotationPivotY = Math.round((float) imageDrawable.getIntrinsicHeight() / 2f);
                }
            }
            this.mMatrix.setRotate(rotation, this.mRotationPivotX, this.mRotationPivotY);
            // The image matrix only shows its effect when the view's scale type is MATRIX.
            this.mImageView.setImageMatrix(mMatrix);
        }
    }
}
