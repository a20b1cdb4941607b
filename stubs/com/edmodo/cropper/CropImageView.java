/*
 * Stand-in for the image cropper com.edmodo.cropper.CropImageView (Edmodo "cropper"). The served
 * 1.0.1 lacks members the app calls (isShowCropPadding, showCropOverView, hideCropOverView,
 * setOnImageRotateListener and the nested OnImageRotateListener), so this small working
 * replacement provides the members ImageEditActivity calls: it holds a bitmap, shows it fitted to
 * the view, draws a movable and resizable crop window over it, rotates the bitmap for real and
 * crops it for real.
 */
package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";

    /** Room around the image for the corner handles when the crop padding is shown, in dp. */
    private static final float CROP_PADDING_DP = 16;
    /** How far from a corner a touch still grabs it, in dp. */
    private static final float HANDLE_TOUCH_DP = 24;
    /** Smallest crop window side on screen, in dp. */
    private static final float MIN_CROP_DP = 40;

    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_MOVE = 1;
    private static final int TOUCH_LEFT_TOP = 2;
    private static final int TOUCH_RIGHT_TOP = 3;
    private static final int TOUCH_LEFT_BOTTOM = 4;
    private static final int TOUCH_RIGHT_BOTTOM = 5;

    private Bitmap mBitmap;
    /** The crop window, in the bitmap's pixel coordinates. */
    private final RectF mCropRect = new RectF();

    private boolean mFixAspectRatio = false;
    private int mAspectRatioX = 1;
    private int mAspectRatioY = 1;
    private boolean mShowCropOverlay = true;
    private boolean mShowCropPadding = true;

    private OnImageRotateListener mRotateListener;

    private int mTouchMode = TOUCH_NONE;
    private float mLastX, mLastY;

    private final float mDensity;
    private final Paint mCoverPaint = new Paint();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGuidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        if (attrs != null) {
            mFixAspectRatio = attrs.getAttributeBooleanValue(RES_AUTO, "fixAspectRatio", false);
            mAspectRatioX = Math.max(1, attrs.getAttributeIntValue(RES_AUTO, "aspectRatioX", 1));
            mAspectRatioY = Math.max(1, attrs.getAttributeIntValue(RES_AUTO, "aspectRatioY", 1));
        }
        setScaleType(ScaleType.FIT_CENTER);
        mCoverPaint.setColor(0xAA000000);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2 * mDensity);
        mGuidelinePaint.setColor(0x88FFFFFF);
        mGuidelinePaint.setStrokeWidth(1);
        mCornerPaint.setColor(Color.WHITE);
        mCornerPaint.setStyle(Paint.Style.STROKE);
        mCornerPaint.setStrokeWidth(4 * mDensity);
        applyCropPadding();
    }

    /**
     * Shows the bitmap and puts the crop window on its default place.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        mBitmap = bm;
        resetCropRect();
        super.setImageBitmap(bm);
    }

    /**
     * With a fixed ratio the crop window keeps aspectRatioX:aspectRatioY (1:1 unless the layout
     * says otherwise); without one it is free.
     */
    public void setFixedAspectRatio(boolean fixAspectRatio) {
        mFixAspectRatio = fixAspectRatio;
        resetCropRect();
        invalidate();
    }

    /**
     * Whether the image leaves room around it for the crop window's corner handles.
     */
    public void isShowCropPadding(boolean showCropPadding) {
        mShowCropPadding = showCropPadding;
        applyCropPadding();
    }

    /** Shows the crop window; getCroppedImage then cuts it out. */
    public void showCropOverView() {
        mShowCropOverlay = true;
        invalidate();
    }

    /** Hides the crop window; getCroppedImage then returns the whole (rotated) image. */
    public void hideCropOverView() {
        mShowCropOverlay = false;
        invalidate();
    }

    public void setOnImageRotateListener(OnImageRotateListener listener) {
        mRotateListener = listener;
    }

    /**
     * Rotates the held bitmap by the given degrees (clockwise for positive values). The crop
     * window goes back to its default place on the rotated image. An OutOfMemoryError while
     * rotating reaches the caller before onRotateFinish.
     */
    public void rotateImage(int degrees) {
        if (mBitmap == null) {
            return;
        }
        if (mRotateListener != null) {
            mRotateListener.onRotateStart();
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(),
                matrix, true);
        setImageBitmap(rotated);
        if (mRotateListener != null) {
            mRotateListener.onRotateFinish();
        }
    }

    /**
     * The part of the (rotated) image inside the crop window, or the whole image while the crop
     * window is hidden; null when there is no image.
     */
    public Bitmap getCroppedImage() {
        if (mBitmap == null) {
            return null;
        }
        if (!mShowCropOverlay) {
            return mBitmap;
        }
        int left = Math.max(0, Math.round(mCropRect.left));
        int top = Math.max(0, Math.round(mCropRect.top));
        int right = Math.min(mBitmap.getWidth(), Math.round(mCropRect.right));
        int bottom = Math.min(mBitmap.getHeight(), Math.round(mCropRect.bottom));
        int width = Math.max(1, right - left);
        int height = Math.max(1, bottom - top);
        left = Math.min(left, mBitmap.getWidth() - width);
        top = Math.min(top, mBitmap.getHeight() - height);
        return Bitmap.createBitmap(mBitmap, left, top, width, height);
    }

    private void applyCropPadding() {
        int padding = mShowCropPadding ? Math.round(CROP_PADDING_DP * mDensity) : 0;
        setPadding(padding, padding, padding, padding);
    }

    /**
     * Default crop window: the whole image, or with a fixed ratio the largest centred rectangle of
     * that ratio.
     */
    private void resetCropRect() {
        if (mBitmap == null) {
            mCropRect.setEmpty();
            return;
        }
        float bw = mBitmap.getWidth();
        float bh = mBitmap.getHeight();
        if (!mFixAspectRatio) {
            mCropRect.set(0, 0, bw, bh);
            return;
        }
        float ratio = mAspectRatioX / (float) mAspectRatioY;
        float w = bw;
        float h = w / ratio;
        if (h > bh) {
            h = bh;
            w = h * ratio;
        }
        float left = (bw - w) / 2f;
        float top = (bh - h) / 2f;
        mCropRect.set(left, top, left + w, top + h);
    }

    /** Bitmap coordinates to view coordinates, as ImageView draws the bitmap. */
    private Matrix bitmapToView() {
        Matrix m = new Matrix();
        // The drawable may be density-scaled: its intrinsic size need not be the bitmap's.
        if (getDrawable() != null && mBitmap != null
                && getDrawable().getIntrinsicWidth() > 0 && getDrawable().getIntrinsicHeight() > 0) {
            m.setScale(getDrawable().getIntrinsicWidth() / (float) mBitmap.getWidth(),
                    getDrawable().getIntrinsicHeight() / (float) mBitmap.getHeight());
        }
        m.postConcat(getImageMatrix());
        m.postTranslate(getPaddingLeft(), getPaddingTop());
        return m;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mShowCropOverlay || mBitmap == null) {
            return;
        }
        Matrix m = bitmapToView();
        RectF image = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        m.mapRect(image);
        RectF crop = new RectF(mCropRect);
        m.mapRect(crop);

        // Dim the image outside the crop window.
        canvas.drawRect(image.left, image.top, image.right, crop.top, mCoverPaint);
        canvas.drawRect(image.left, crop.bottom, image.right, image.bottom, mCoverPaint);
        canvas.drawRect(image.left, crop.top, crop.left, crop.bottom, mCoverPaint);
        canvas.drawRect(crop.right, crop.top, image.right, crop.bottom, mCoverPaint);

        // Rule-of-thirds guidelines.
        float thirdW = crop.width() / 3f;
        float thirdH = crop.height() / 3f;
        for (int i = 1; i <= 2; i++) {
            canvas.drawLine(crop.left + thirdW * i, crop.top, crop.left + thirdW * i, crop.bottom, mGuidelinePaint);
            canvas.drawLine(crop.left, crop.top + thirdH * i, crop.right, crop.top + thirdH * i, mGuidelinePaint);
        }

        canvas.drawRect(crop, mBorderPaint);

        float len = Math.min(20 * mDensity, Math.min(crop.width(), crop.height()) / 2f);
        drawCorner(canvas, crop.left, crop.top, len, len);
        drawCorner(canvas, crop.right, crop.top, -len, len);
        drawCorner(canvas, crop.left, crop.bottom, len, -len);
        drawCorner(canvas, crop.right, crop.bottom, -len, -len);
    }

    private void drawCorner(Canvas canvas, float x, float y, float dx, float dy) {
        canvas.drawLine(x, y, x + dx, y, mCornerPaint);
        canvas.drawLine(x, y, x, y + dy, mCornerPaint);
    }

    /**
     * A drag inside the crop window moves it; a drag at a corner resizes it (keeping the ratio
     * when it is fixed). The window stays inside the image.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mShowCropOverlay || mBitmap == null) {
            return super.onTouchEvent(event);
        }
        Matrix toBitmap = new Matrix();
        if (!bitmapToView().invert(toBitmap)) {
            return super.onTouchEvent(event);
        }
        float[] pt = {event.getX(), event.getY()};
        toBitmap.mapPoints(pt);
        float x = pt[0];
        float y = pt[1];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchMode = findTouchMode(event.getX(), event.getY());
                mLastX = x;
                mLastY = y;
                if (mTouchMode != TOUCH_NONE && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return mTouchMode != TOUCH_NONE;
            case MotionEvent.ACTION_MOVE:
                if (mTouchMode == TOUCH_MOVE) {
                    moveCropRect(x - mLastX, y - mLastY);
                } else if (mTouchMode != TOUCH_NONE) {
                    resizeCropRect(x, y, toBitmap.mapRadius(MIN_CROP_DP * mDensity));
                }
                mLastX = x;
                mLastY = y;
                invalidate();
                return mTouchMode != TOUCH_NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean handled = mTouchMode != TOUCH_NONE;
                mTouchMode = TOUCH_NONE;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return handled;
            default:
                return mTouchMode != TOUCH_NONE;
        }
    }

    private int findTouchMode(float viewX, float viewY) {
        RectF crop = new RectF(mCropRect);
        bitmapToView().mapRect(crop);
        float radius = HANDLE_TOUCH_DP * mDensity;
        if (near(viewX, viewY, crop.left, crop.top, radius)) return TOUCH_LEFT_TOP;
        if (near(viewX, viewY, crop.right, crop.top, radius)) return TOUCH_RIGHT_TOP;
        if (near(viewX, viewY, crop.left, crop.bottom, radius)) return TOUCH_LEFT_BOTTOM;
        if (near(viewX, viewY, crop.right, crop.bottom, radius)) return TOUCH_RIGHT_BOTTOM;
        if (crop.contains(viewX, viewY)) return TOUCH_MOVE;
        return TOUCH_NONE;
    }

    private static boolean near(float x, float y, float px, float py, float radius) {
        return Math.abs(x - px) <= radius && Math.abs(y - py) <= radius;
    }

    private void moveCropRect(float dx, float dy) {
        float bw = mBitmap.getWidth();
        float bh = mBitmap.getHeight();
        dx = Math.max(-mCropRect.left, Math.min(dx, bw - mCropRect.right));
        dy = Math.max(-mCropRect.top, Math.min(dy, bh - mCropRect.bottom));
        mCropRect.offset(dx, dy);
    }

    /**
     * Moves the grabbed corner to (x, y) in bitmap coordinates; the opposite corner stays put.
     */
    private void resizeCropRect(float x, float y, float minSize) {
        float bw = mBitmap.getWidth();
        float bh = mBitmap.getHeight();
        boolean left = mTouchMode == TOUCH_LEFT_TOP || mTouchMode == TOUCH_LEFT_BOTTOM;
        boolean top = mTouchMode == TOUCH_LEFT_TOP || mTouchMode == TOUCH_RIGHT_TOP;
        float anchorX = left ? mCropRect.right : mCropRect.left;
        float anchorY = top ? mCropRect.bottom : mCropRect.top;
        // Room from the fixed corner to the image edge on the grabbed side.
        float maxW = left ? anchorX : bw - anchorX;
        float maxH = top ? anchorY : bh - anchorY;
        minSize = Math.min(minSize, Math.min(maxW, maxH));
        float w = Math.max(minSize, Math.min(Math.abs(x - anchorX), maxW));
        float h = Math.max(minSize, Math.min(Math.abs(y - anchorY), maxH));
        if (mFixAspectRatio) {
            float ratio = mAspectRatioX / (float) mAspectRatioY;
            h = w / ratio;
            if (h > maxH) {
                h = maxH;
                w = h * ratio;
            }
        }
        float l = left ? anchorX - w : anchorX;
        float t = top ? anchorY - h : anchorY;
        mCropRect.set(l, t, l + w, t + h);
    }

    /**
     * Told when a rotation begins and when it is done.
     */
    public interface OnImageRotateListener {

        void onRotateStart();

        void onRotateFinish();
    }
}
