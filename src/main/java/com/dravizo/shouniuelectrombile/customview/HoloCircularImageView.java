package com.dravizo.shouniuelectrombile.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.dravizo.shouniuelectrombile.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Circular progress wheel drawn over an image filling 70% of the view. Progress and marker are
 * fractions of a turn, drawn clockwise from the top.
 */
public class HoloCircularImageView extends View{

	private static final String INSTANCE_STATE_MARKER_PROGRESS = "marker_progress";

	private static final String INSTANCE_STATE_MARKER_VISIBLE = "marker_visible";

	private static final String INSTANCE_STATE_PROGRESS = "progress";

	private static final String INSTANCE_STATE_PROGRESS_BACKGROUND_COLOR = "progress_background_color";

	private static final String INSTANCE_STATE_PROGRESS_COLOR = "progress_color";

	private static final String INSTANCE_STATE_SAVEDSTATE = "saved_state";

	private static final String INSTANCE_STATE_THUMB_VISIBLE = "thumb_visible";
	private final RectF mCircleBounds = new RectF();
	private final RectF mSquareRect = new RectF();
	/**
	 * The Paint of the Background
	 */
	private Paint mBackgroundColorPaint = new Paint();

	private int mCircleStrokeWidth = 10;

	private boolean mIsInitializing = true;

	private boolean mIsMarkerEnabled = false;

	/**
	 * Indicate whether the progress thumb is visible or not
	 */
	private boolean mIsThumbEnabled = true;

	/**
	 * The Marker progress, between 0 and 1
	 */
	private float mMarkerProgress = 0.0f;

	private Paint mMarkerColorPaint;

	/**
	 * True if the progress is at or beyond a full circle
	 */
	private boolean mOverrdraw = false;

	/**
	 * The current progress, between 0 and 1
	 */
	private float mProgress = 0.3f;

	private int mProgressBackgroundColor;

	private int mProgressColor;

	/**
	 * The Paint of the progress ; basicly a color
	 */
	private Paint mProgressColorPaint;

	/**
	 * The radius of the wheel
	 */
	private float mRadius;

	private Paint mThumbColorPaint = new Paint();

	/**
	 * thumb radius
	 */
	private int mThumbRadius = 20;

	// 中间图案
	private int imgsrc, mGravity = Gravity.CENTER, mHorizontalInset = 0,
			mVerticalInset = 0;
	/**
	 * The thumb position on the canvas
	 */
	private float mThumbPosX;
	private float mThumbPosY;
	private float mTranslationOffsetX;

	private float mTranslationOffsetY;
	
	private Paint paint;  
	
	public HoloCircularImageView(Context context) {
		this(context, null);
	}

	public HoloCircularImageView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.circularProgressBarStyle);
	}

	public HoloCircularImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		TypedArray attributes = context.obtainStyledAttributes(attrs,R.styleable.HoloCircularImageView, defStyle, 0);
		if (attributes != null) {
			try {
				setProgressColor(attributes.getColor(R.styleable.HoloCircularImageView_progressColor,
						Color.argb(255, 255, 255, 255)));
				setProgressBackgroundColor(attributes.getColor(R.styleable.HoloCircularImageView_progressBackgroundColor,
						Color.argb(255, 230, 120, 23)));
				setProgress(attributes.getFloat(R.styleable.HoloCircularImageView_progress,
						0.0F));
				setMarkerProgress(attributes.getFloat(R.styleable.HoloCircularImageView_markerProgress,0.0F));
				setWheelSize((int) attributes.getDimension(R.styleable.HoloCircularImageView_wheelSize, 10.0f));
				setThumbEnabled(attributes.getBoolean(R.styleable.HoloCircularImageView_thumbEnabled, true));
				// setMarkerProgress above turns the marker on, so this call must come after it for
				// the markerEnabled attribute to take effect.
				setMarkerEnabled(attributes.getBoolean(
						R.styleable.HoloCircularImageView_markerEnabled, true));
				mGravity = attributes.getInt(
						R.styleable.HoloCircularImageView_android_gravity,
						Gravity.CENTER);
			} finally {
				attributes.recycle();
			}
			
			/**
			 * 显示中间的图片
			 */
			paint = new Paint();  
			
			TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
					R.styleable.HoloCircularImageView);  
	         
	        //获取自定义属性和默认值  
	        imgsrc = mTypedArray.getInt(R.styleable.HoloCircularImageView_imgsrc, R.drawable.weihu_dianchi);  
	        mTypedArray.recycle();  
				
		}

		// Thumb size follows the stroke width read from the attributes: a 10 px wheel gives a 20
		// px thumb radius. setWheelSize called later leaves it unchanged.
		mThumbRadius = mCircleStrokeWidth * 2;

		updateBackgroundColor();
		updateMarkerColor();
		updateProgressColor();

		mIsInitializing = false;
	}
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {  
        int centre_w = getWidth()/2;    //获取圆心的x坐标  
        int centre_h = getHeight()/2; 	
        paint.setStyle(Paint.Style.STROKE);  
        paint.setAntiAlias(true);  //设置画笔为抗锯齿  
        paint.setStrokeWidth(0);  //设置画笔宽度  
        
        // imgsrc 0 (HoloCircularProgressBar) draws the ring alone.
        if (imgsrc != 0) {
        InputStream is = getResources().openRawResource(imgsrc);  
        Bitmap mBitmap = BitmapFactory.decodeStream(is);  
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Drawn before the translate, in view coordinates, spanning 70% of width and height around
        // the centre; e.g. a 200 px wide view gives 30 to 170. The image is decoded again on every
        // draw.
        Rect dst = new Rect(centre_w-centre_w*7/10, centre_h-centre_h*7/10, 
        		centre_w+centre_w*7/10, centre_h+centre_h*7/10);  
        canvas.drawBitmap(mBitmap, null, dst, paint);  
        }
        // From here the origin is the circle centre, matching mCircleBounds, which is centred on
        // (0, 0).
        canvas.translate(mTranslationOffsetX, mTranslationOffsetY);
		
		float progressRotation = getCurrentRotation();
		
		
		// Angles start at 3 o'clock and grow clockwise, so 270 is the top. The background arc runs
		// counter-clockwise over the part not covered by progress: progress 0.3 gives a 108°
		// progress sweep and a -252° background sweep. It is skipped when overdraw fills the ring.
		if (!mOverrdraw) {
			canvas.drawArc(mCircleBounds, 270, -(360 - progressRotation), false,
					mBackgroundColorPaint);
		}

		canvas.drawArc(mCircleBounds, 270, mOverrdraw ? 360 : progressRotation, false,
				mProgressColorPaint);

		if (mIsMarkerEnabled) {
			float markerRotation = getMarkerRotation();
			canvas.save();
			canvas.rotate(markerRotation - 90);
			// The line is centred on the ring and spans 1.4 × mThumbRadius across it: 28 px for a
			// thumb radius of 20.
			canvas.drawLine(
					(float) (mThumbPosX + (mThumbRadius / 2) * 1.4),
					mThumbPosY,
					(float) (mThumbPosX - (mThumbRadius / 2) * 1.4),
					mThumbPosY, mMarkerColorPaint);
			canvas.restore();
		}
		
		
		// Draw the thumb nail
		if (isThumbEnabled()) {
			canvas.save();
			// The thumb starts at (mRadius, 0); turning by the progress angle minus 90 moves it to
			// the end of the progress arc, and the extra 45° turns the square into a diamond.
			// Half-side is mThumbRadius / 3 in integer division: 20 gives 6.
			canvas.rotate(progressRotation - 90);
			canvas.rotate(45, mThumbPosX, mThumbPosY);
			mSquareRect.left = mThumbPosX - mThumbRadius / 3;
			mSquareRect.right = mThumbPosX + mThumbRadius / 3;
			mSquareRect.top = mThumbPosY - mThumbRadius / 3;
			mSquareRect.bottom = mThumbPosY + mThumbRadius / 3;
			canvas.drawRect(mSquareRect, mThumbColorPaint);
			canvas.restore();
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mHeight = getDefaultSize(getSuggestedMinimumHeight()
				+ getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		int mWidth = getDefaultSize(getSuggestedMinimumWidth()
				+ getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		
		final int absoluteWidth, absoluteHeight;
		if (heightMeasureSpec == MeasureSpec.UNSPECIFIED) {
			// Height is unlimited, use width as both dimensions.
			absoluteWidth = absoluteHeight = mWidth;
			computeInsets(0, 0);
		} else if (widthMeasureSpec == MeasureSpec.UNSPECIFIED) {
			// Width is unlimited, use height as both dimensions.
			absoluteWidth = absoluteHeight = mHeight;
			computeInsets(0, 0);
		} else {
			// Width and height are explicitly specified; compute largest
			// circle that will fit.
			int innerWidth = mWidth;
			int innerHeight = mHeight;
			// Squared to the smaller side; the leftover goes to computeInsets for placement by
			// gravity.
			mWidth = absoluteWidth = Math.min(innerWidth, innerHeight);
			mHeight = absoluteHeight = absoluteWidth;
			computeInsets(innerWidth - absoluteWidth, innerHeight - absoluteHeight);
		}
		setMeasuredDimension(absoluteWidth, absoluteHeight);


		// The radius leaves room for what sticks out past the ring: the thumb, the marker, or half
		// the stroke, then 0.5 px more. A 200 px view with thumb radius 20 gives 100 - 16.67 - 0.5
		// = 82.83.
		final float r = (absoluteWidth * 0.5f);
		float len = r;
		if (isThumbEnabled()) {
			len -= mThumbRadius * 0.8333333f;
		} else if (isMarkerEnabled()) {
			len -= 1.4f * mCircleStrokeWidth;
		} else {
			len -= mCircleStrokeWidth / 2.0f;
		}
		mRadius = len - 0.50f;



		mCircleBounds.set(-mRadius, -mRadius, mRadius, mRadius);

		// Always (mRadius, 0); onDraw moves the thumb and marker by rotating the canvas.
		mThumbPosX = (float) (mRadius * Math.cos(0.0f));
		mThumbPosY = (float) (mRadius * Math.sin(0.0f));

		// Puts the circle centre at the gravity inset plus half the square side.
		mTranslationOffsetX = mHorizontalInset + r;
		mTranslationOffsetY = mVerticalInset + r;

	}


	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;

			setProgress(bundle.getFloat(INSTANCE_STATE_PROGRESS));

			setMarkerProgress(bundle.getFloat(INSTANCE_STATE_MARKER_PROGRESS));

			int progressColor = bundle.getInt(INSTANCE_STATE_PROGRESS_COLOR);
			// Paints are rebuilt only when the restored color differs.
			if (progressColor != mProgressColor) {
				mProgressColor = progressColor;
				updateProgressColor();
			}

			int progressBgColor = bundle
					.getInt(INSTANCE_STATE_PROGRESS_BACKGROUND_COLOR);
			if (progressBgColor != mProgressBackgroundColor) {
				mProgressBackgroundColor = progressBgColor;
				updateBackgroundColor();
			}

			// Applied after setMarkerProgress, which turns the marker on, so the saved visibility
			// wins.
			mIsThumbEnabled = bundle.getBoolean(INSTANCE_STATE_THUMB_VISIBLE);
			mIsMarkerEnabled = bundle.getBoolean(INSTANCE_STATE_MARKER_VISIBLE);

			// The superclass state was saved nested under its own key and is handed back
			// unwrapped.
			super.onRestoreInstanceState(bundle
					.getParcelable(INSTANCE_STATE_SAVEDSTATE));
			return;
		}

		super.onRestoreInstanceState(state);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable(INSTANCE_STATE_SAVEDSTATE,
				super.onSaveInstanceState());
		bundle.putFloat(INSTANCE_STATE_PROGRESS, mProgress);
		bundle.putFloat(INSTANCE_STATE_MARKER_PROGRESS, mMarkerProgress);
		bundle.putInt(INSTANCE_STATE_PROGRESS_COLOR, mProgressColor);
		bundle.putInt(INSTANCE_STATE_PROGRESS_BACKGROUND_COLOR,
				mProgressBackgroundColor);
		bundle.putBoolean(INSTANCE_STATE_THUMB_VISIBLE, mIsThumbEnabled);
		bundle.putBoolean(INSTANCE_STATE_MARKER_VISIBLE, mIsMarkerEnabled);
		return bundle;
	}

	/**
	 * Returns the wheel size
	 * 
	 * @return the wheel size
	 */
	public int getCircleStrokeWidth() {
		return mCircleStrokeWidth;
	}

	public float getMarkerProgress() {
		return mMarkerProgress;
	}

	/**
	 * return the current progress between 0 and 1
	 * 
	 * @return teh current progress between 0 and 1
	 */
	public float getProgress() {
		
		return mProgress;
	}

	/**
	 * Return the progress color
	 * 
	 * @return the progress color
	 */
	public int getProgressColor() {
		return mProgressColor;
	}

	/**
	 * If return true, the circle have a marker on it.<br/>
	 * <br/>
	 * 
	 * The marker progress is different from the current progress
	 * 
	 * @see HoloCircularImageView#getProgress()
	 * @see HoloCircularImageView#setMarkerProgress(float)
	 * 
	 * @return True if the circle have a marker on it
	 */
	public boolean isMarkerEnabled() {
		return mIsMarkerEnabled;
	}

	/**
	 * Return true if the thumb nail should be drawed
	 * 
	 * @return true if the thumb nail should be drawed, false otherwise
	 */
	public boolean isThumbEnabled() {
		return mIsThumbEnabled;
	}

	/**
	 * Change the visibility of the marker. If set to true, the component will
	 * draw a marker on the circle. <br/>
	 * <br/>
	 * The marker progress is different from the current progress
	 * 
	 * @param enabled
	 *            If true, the component will draw the marker on the circle
	 * 
	 * @see HoloCircularImageView#getProgress()
	 * @see HoloCircularImageView#setMarkerProgress(float)
	 */
	public void setMarkerEnabled(boolean enabled) {
		mIsMarkerEnabled = enabled;
	}

	/**
	 * A special mark will be placed on the wheel. <br>
	 * <br>
	 * 
	 * Value between 0-1 (0 = 0°, 1 = 360°)
	 * 
	 * @param progress
	 *            the progress marker
	 * 
	 * @see HoloCircularImageView#setMarkerEnabled(boolean)
	 */
	public void setMarkerProgress(float progress) {
		mIsMarkerEnabled = true;
		mMarkerProgress = progress;
	}

	/**
	 * Set the progress to a specific value between 0 and 1
	 * 
	 * @param progress
	 *          Value between 0-1 (0 = 0°, 1 = 360°)
	 */
	public void setProgress(float progress) {
		// After a wrapped value such as 1.25 the stored 0.25 differs, so repeating 1.25 is
		// processed again.
		if (progress == mProgress)
			return;

		// Exactly 1.0 is kept as 1.0 so the arc spans 360°. Other values are reduced modulo 1, and
		// anything above 1 sets mOverrdraw, which paints the whole ring in the progress color;
		// e.g. 1.25 stores 0.25 with mOverrdraw true, so the ring is full and the thumb sits at
		// 90°.
		if (progress == 1.0f) {
			mOverrdraw = false;
			mProgress = 1.0f;
		} else {
			if(progress >= 1.0f){
				mOverrdraw = true;
			}else{
				mOverrdraw = false;
			}
			mProgress = progress % 1.0f;
		}

		// No repaint while the constructor is still applying attributes.
		if (!mIsInitializing) {
			invalidate();
		}
	}

	public void setProgressBackgroundColor(int color) {
		// The marker is drawn in the background color, so both paints are rebuilt.
		mProgressBackgroundColor = color;
		updateMarkerColor();
		updateBackgroundColor();

	}

	/**
	 * Sets the progress color
	 * 
	 * @param color
	 *            The progress color
	 */
	public void setProgressColor(int color) {
		mProgressColor = color;
		updateProgressColor();
	}

	/**
	 * Set to true to draw the thumb nail
	 * 
	 * @param enabled
	 */
	public void setThumbEnabled(boolean enabled) {
		mIsThumbEnabled = enabled;
	}

	/**
	 * Change the wheel size (in pixels)
	 * 
	 * @param dimension
	 */
	public void setWheelSize(int dimension) {
		mCircleStrokeWidth = dimension;
		updateBackgroundColor();
		updateMarkerColor();
		updateProgressColor();
	}

	@SuppressLint("NewApi")
	private void computeInsets(int dx, int dy) {
		int absoluteGravity = mGravity;
		// getLayoutDirection() exists only from API 17 on
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			absoluteGravity = Gravity.getAbsoluteGravity(mGravity,
					getLayoutDirection());
		}

		switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
		case Gravity.LEFT:
			mHorizontalInset = 0;
			break;
		case Gravity.RIGHT:
			mHorizontalInset = dx;
			break;
		case Gravity.CENTER_HORIZONTAL:
		default:
			mHorizontalInset = dx / 2;
			break;
		}
		switch (absoluteGravity & Gravity.VERTICAL_GRAVITY_MASK) {
		case Gravity.TOP:
			mVerticalInset = 0;
			break;
		case Gravity.BOTTOM:
			mVerticalInset = dy;
			break;
		case Gravity.CENTER_VERTICAL:
		default:
			mVerticalInset = dy / 2;
			break;
		}
	}

	private float getCurrentRotation() {
		return 360 * mProgress;
	}

	private float getMarkerRotation() {
		return 360 * mMarkerProgress;
	}

	private void updateBackgroundColor() {
		// Each update builds new Paint objects and repaints, so a stroke width change reaches the
		// arcs only through these methods.
		mBackgroundColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBackgroundColorPaint.setColor(mProgressBackgroundColor);
		mBackgroundColorPaint.setStyle(Paint.Style.STROKE);
		mBackgroundColorPaint.setStrokeWidth(mCircleStrokeWidth);

		invalidate();
	}

	private void updateMarkerColor() {
		mMarkerColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mMarkerColorPaint.setColor(mProgressBackgroundColor);
		mMarkerColorPaint.setStyle(Paint.Style.STROKE);
		// Half the wheel width in integer division: 11 gives 5.
		mMarkerColorPaint.setStrokeWidth(mCircleStrokeWidth / 2);

		invalidate();
	}

	private void updateProgressColor() {
		mProgressColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mProgressColorPaint.setColor(mProgressColor);
		mProgressColorPaint.setStyle(Paint.Style.STROKE);
		mProgressColorPaint.setStrokeWidth(mCircleStrokeWidth);

		// For the thumb nail
		mThumbColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mThumbColorPaint.setColor(mProgressColor);
		mThumbColorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mThumbColorPaint.setStrokeWidth(mCircleStrokeWidth);

		invalidate();
	}
	

	public int getImgsrc() {
		return imgsrc;
	}
	public void setImgsrc(int imgsrc) {
		this.imgsrc = imgsrc;
	}

}
