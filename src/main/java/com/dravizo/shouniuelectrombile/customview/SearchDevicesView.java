/*
 * Draws a radar-style search widget: nine concentric stroked rings that grow more opaque toward
 * the centre, plus a scan image whose top-right corner sits at the view centre. Ring width and
 * spacing come from XML attributes. A tap near the bottom-right corner toggles searching. While
 * searching, each onDraw rotates the image a further 3 degrees about the centre and requests
 * another draw, so the sweep animates until searching is switched off.
 */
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
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.dravizo.shouniuelectrombile.R;

public class SearchDevicesView extends RelativeLayout {

	public static final String TAG = "SearchDevicesView";
	/**
	 * Gates the debug log written when the toggle area is tapped.
	 */
	public static final boolean D = true; // 调试标签
	public Context context; // 定义context成员
	public static final float ROUNDWIDTH = 4; // 定义小圆的直宽
	public static final float DIV_SPACE = 20; // 定义圆之间的间隔

	/**
	 * Used both as the stroke width of every ring and in each ring's radius step.
	 */
	private float roundWidth; // 小圆的实际直径
	private float div_space; // 圆之间的间隔

	private boolean isSearching; // 定义标志是否在搜索设备
	/**
	 * Rotation in degrees applied to the scan image. It grows by 3 per frame while searching, and
	 * setSearching resets it to 0 so each search starts at the same angle.
	 */
	private float offsetArgs; // 定义搜索时偏移角度
	private Bitmap bitmap; // 定义一张位图
	private Paint paint; // 定义画笔

	public SearchDevicesView(Context context) {
		this(context, null);
	}

	public SearchDevicesView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SearchDevicesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.offsetArgs = 0;
		this.isSearching = false;
		// 实际化全局成员
		this.context = context;
		// 实际化自定义属性成员变量
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.SearchDevicesView);
		// The constant defaults are taken as raw pixels.
		this.roundWidth = mTypedArray.getDimension(R.styleable.SearchDevicesView_roundWidth, ROUNDWIDTH);
		this.div_space = mTypedArray.getDimension(R.styleable.SearchDevicesView_spacing, DIV_SPACE);
		// The TypedArray must be recycled after use; both values are already copied into fields.
		mTypedArray.recycle();
		// 初始化位图
		initBitmap();
	}

	public boolean isSearching() {
		return isSearching;
	}

	public void setSearching(boolean isSearching) {
		this.isSearching = isSearching;
		this.offsetArgs = 0;
		// The redraw starts or stops the animation, because onDraw keeps invalidating only while
		// isSearching is true.
		invalidate();
	}

	// 定义初始位图
	private void initBitmap() {
		paint = new Paint();
		// The image is decoded only once, and the Paint created above is reused by every onDraw
		// call.
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.ble_scan_args));
		}
	}

	// 进行绘图操作
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centreX = getWidth() / 2;
		int centreY = getHeight() / 2;
		paint.setColor(Color.rgb(230, 120, 23));
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);

		for (int i = 0; i < 9; i++) {
			// Each ring steps inward by one stroke width plus one spacing, and the half stroke
			// keeps the outer ring's edge at the view's horizontal limit. With width 400,
			// roundWidth 4 and spacing 20: centreX is 200, and the radii are 198, 174, 150 and so
			// on, down to 6 at i=8.
			int radius = (int) (centreX - i * roundWidth - roundWidth / 2
					- i * div_space);
			paint.setStrokeWidth(roundWidth);
			// Alpha is 31*i, so the outermost ring (i=0) is fully transparent and the innermost
			// ring reaches 248.
			paint.setColor(Color.argb(31 * i, 230, 120, 23));
			// Rings whose computed radius is zero or negative, which happens in a narrow view, are
			// not drawn.
			if (radius > 0) {
				canvas.drawCircle(centreX, centreY, radius, paint);
			}
		}
		// 中间位图与动画效果
		if (isSearching) {
			// The destination rect places the image's top-right corner at the view centre, so
			// rotating about the centre swings the image around like a radar arm.
			Rect rMoon = new Rect(getWidth() / 2 - bitmap.getWidth(),
					getHeight() / 2, getWidth() / 2, getHeight() / 2
							+ bitmap.getHeight());
			canvas.rotate(offsetArgs, getWidth() / 2, getHeight() / 2);
			canvas.drawBitmap(bitmap, null, rMoon, null);
			// The angle is advanced after drawing, so the first frame after setSearching(true) is
			// drawn at 0 degrees.
			offsetArgs += 3;
		} else {
			canvas.drawBitmap(bitmap, getWidth() / 2 - bitmap.getWidth(),
					getHeight() / 2, null);
		}
		// Requesting another draw from inside onDraw keeps frames coming for as long as
		// isSearching stays true.
		if (isSearching) {
			invalidate();
		}
	}

	// 自定义View的onTouchEvent事件
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean flag = true;
		// DOWN, MOVE and UP all return true so the view keeps receiving the whole gesture. Other
		// actions fall through to RelativeLayout.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			handleActionDownEvenet(event);
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			break;
		default:
			flag = super.onTouchEvent(event);
			break;
		}
		return flag;
	}

	// 处理当点击View的动作
	private void handleActionDownEvenet(MotionEvent event) {
		// The hit area is a square of side w/5 centred on the bottom-right corner, sized from the
		// width only. With width 400 and height 600 it spans (360,560) to (440,640), so only its
		// top-left quarter lies inside the view.
		RectF rectF = new RectF(getWidth() - getWidth() / 10, getHeight()
				- getWidth() / 10, getWidth() + getWidth() / 10, getHeight()
				+ getWidth() / 10);
		if (rectF.contains(event.getX(), event.getY())) {
			if (D) {
				Log.d(TAG, "click search device button");
			}
			if (!isSearching()) {
				setSearching(true);
			} else {
				setSearching(false);
			}
		}
	}
}
