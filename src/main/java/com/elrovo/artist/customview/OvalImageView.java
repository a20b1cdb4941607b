package com.elrovo.artist.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.elrovo.artist.R;

/**
 * 圆形或圆角图片。图片按centerCrop缩放后裁成圆形(type="circle",默认)
 * 或圆角矩形(type="round",圆角半径borderRadius,默认10dp)。
 * 属性见R.styleable.OvalImageView:borderRadius、src、type。
 */
public class OvalImageView extends ImageView {

	/** type的枚举值:圆形 */
	public static final int TYPE_CIRCLE = 0;
	/** type的枚举值:圆角矩形 */
	public static final int TYPE_ROUND = 1;

	private static final int DEFAULT_BORDER_RADIUS_DP = 10;

	private int mType = TYPE_CIRCLE;
	private int mBorderRadius;

	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mShaderMatrix = new Matrix();
	private final RectF mDrawRect = new RectF();

	/** The drawable mSrcBitmap was made from; a new drawable means a new bitmap. */
	private Drawable mSrcDrawable;
	private Bitmap mSrcBitmap;

	public OvalImageView(Context context) {
		this(context, null);
	}

	public OvalImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OvalImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mBorderRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				DEFAULT_BORDER_RADIUS_DP, getResources().getDisplayMetrics());
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OvalImageView, defStyle, 0);
			mBorderRadius = a.getDimensionPixelSize(R.styleable.OvalImageView_borderRadius, mBorderRadius);
			mType = a.getInt(R.styleable.OvalImageView_type, TYPE_CIRCLE);
			Drawable src = a.getDrawable(R.styleable.OvalImageView_src);
			if (src != null) {
				setImageDrawable(src);
			}
			a.recycle();
		}
	}

	/**
	 * 当前显示的原图(未裁剪)。没有图片时返回null。
	 */
	public Bitmap getSrcImage() {
		return obtainSrcBitmap();
	}

	@Override
	public void invalidateDrawable(Drawable dr) {
		// The drawable changed its own content: its bitmap copy is stale.
		if (dr == mSrcDrawable && !(dr instanceof BitmapDrawable)) {
			mSrcDrawable = null;
			mSrcBitmap = null;
		}
		super.invalidateDrawable(dr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = obtainSrcBitmap();
		if (bitmap == null) {
			return;
		}
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int width = getWidth() - left - getPaddingRight();
		int height = getHeight() - top - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		if (mType == TYPE_CIRCLE) {
			// A centred square, so the circle is not stretched into an ellipse.
			int side = Math.min(width, height);
			left += (width - side) / 2;
			top += (height - side) / 2;
			width = side;
			height = side;
		}
		mDrawRect.set(left, top, left + width, top + height);

		// centerCrop: scale the bitmap to cover the area, then centre it.
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();
		float scale = Math.max(width / (float) bw, height / (float) bh);
		mShaderMatrix.setScale(scale, scale);
		mShaderMatrix.postTranslate(left + (width - bw * scale) / 2f, top + (height - bh * scale) / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mShaderMatrix);
		mBitmapPaint.setShader(shader);

		if (mType == TYPE_ROUND) {
			canvas.drawRoundRect(mDrawRect, mBorderRadius, mBorderRadius, mBitmapPaint);
		} else {
			canvas.drawCircle(mDrawRect.centerX(), mDrawRect.centerY(), width / 2f, mBitmapPaint);
		}
	}

	/**
	 * The bitmap of the current drawable: a BitmapDrawable's own bitmap, any other drawable drawn
	 * once into a bitmap of its size (or of this view's size when it has none).
	 */
	private Bitmap obtainSrcBitmap() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			mSrcDrawable = null;
			mSrcBitmap = null;
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		if (drawable == mSrcDrawable && mSrcBitmap != null) {
			return mSrcBitmap;
		}
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		if (w <= 0 || h <= 0) {
			w = getWidth();
			h = getHeight();
		}
		if (w <= 0 || h <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Drawing moves the drawable's bounds, so the shown drawable gets its bounds back.
		Rect oldBounds = new Rect(drawable.getBounds());
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		drawable.setBounds(oldBounds);
		mSrcDrawable = drawable;
		mSrcBitmap = bitmap;
		return bitmap;
	}
}
