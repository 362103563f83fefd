/*
 * An image view that the user moves and resizes by touch. On the first finger down, where the
 * touch lands inside the view picks a zone: a corner, an edge or the center. On a second finger
 * down, pinch mode starts instead. Each move turns the raw-coordinate change since the last event
 * into new bounds, clamped to the screen size plus offset. The new bounds go through superLayout,
 * which records them so that layout() can filter later parent layouts.
 */
package com.lf.view.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class DragScaleView extends AppCompatImageView implements View.OnTouchListener {

	/**
	 * 触控表面尺寸 用于判定拖动或缩放
	 */
	private static final int touchDistance = 80;

	/**
	 * Zone codes, compared only for equality in delDrag; dragDirection 0 matches none of them, so
	 * moves do nothing.
	 */
	private static final int RIGHT_TOP = 18;
	private static final int LEFT_TOP = 17;
	private static final int RIGHT_BOTTOM = 20;
	private static final int LEFT_BOTTOM = 19;
	private static final int LEFT = 22;
	private static final int TOP = 21;
	private static final int RIGHT = 24;
	private static final int BOTTOM = 23;
	private static final int CENTER = 25;
	private static final int TOUCH_TWO = 33;

	// 判定触摸位置,设置触摸事件
	private int dragDirection;
	/**
	 * Bounds captured at touch start; the edge helpers change them on each move, then superLayout
	 * applies them.
	 */
	private int oriLeft;
	private int oriRight;
	private int oriBottom;
	private int oriTop;
	protected int screenHeight;
	protected int screenWidth;
	// 各测试点相距开始时的距离，长度
	private float oriDis = 1;
	// 可拖出原来屏幕外或察看原照片大小 加上此数
	private int offset = 800;

	protected Paint paint = new Paint();

	public DragScaleView(Context context) {
		super(context);
		setOnTouchListener(this);
		initScreenW_H();
	}

	public DragScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(this);
		initScreenW_H();
	}

	public DragScaleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnTouchListener(this);
		initScreenW_H();
	}

	// 获取屏幕宽高
	protected void initScreenW_H() {
		screenHeight = this.getResources().getDisplayMetrics().heightPixels - 40;
		screenWidth = this.getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(Color.GRAY); // 外框颜色
		paint.setStrokeWidth(4f); // 外框宽度
		paint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * -10000 marks bounds never set by superLayout or center; layout() uses it to choose which
	 * parent layouts to accept.
	 */
	public int left = -10000;
	public int top = -10000;
	public int right = -10000;
	public int bottom = -10000;

	@Override
	public void layout(int l, int t, int r, int b) {
		// 未手动定位时只接受 l == 0 的布局, 手动定位后只接受 l != 0 的布局
		if (left != -10000 && l != 0 || left == -10000 && l == 0) {
			super.layout(l, t, r, b);
		}

	}

	/**
	 * Records the bounds before laying out, so afterwards layout() rejects any parent layout whose
	 * l is 0.
	 */
	public void superLayout(int l, int t, int r, int b) {

		left = l;
		top = t;
		right = r;
		bottom = b;

		super.layout(l, t, r, b);

	}

	@Override
	public boolean onTouch(View view, MotionEvent ev) {
		// 用int值接收触摸事件
		int touchType = ev.getAction() & MotionEvent.ACTION_MASK;

		if (touchType == MotionEvent.ACTION_DOWN) {
			oriLeft = view.getLeft();
			oriRight = view.getRight();
			oriTop = view.getTop();
			oriBottom = view.getBottom();
			lastY = (int) ev.getRawY();
			lastX = (int) ev.getRawX();
			// Zones use view-relative coordinates, while deltas use raw screen coordinates, which
			// stay steady as the view moves under the finger.
			dragDirection = getDirection(view, (int) ev.getX(), (int) ev.getY());
		}

		// 双指触摸
		if (touchType == MotionEvent.ACTION_POINTER_1_DOWN) {
			oriLeft = view.getLeft();
			oriRight = view.getRight();
			oriTop = view.getTop();
			oriBottom = view.getBottom();
			lastY = (int) ev.getRawY();
			lastX = (int) ev.getRawX();
			this.dragDirection = TOUCH_TWO;
			// Baseline finger spacing; every later move's scale is measured against it, not
			// against the previous move.
			oriDis = distance(ev);
		}

		delDrag(view, ev, touchType);
		// 刷新
		this.invalidate();
		// Consuming the event keeps the MOVE and UP events coming to this listener.
		return true;
	}

	protected void delDrag(View view, MotionEvent ev, int touchType) {

		if (touchType == MotionEvent.ACTION_UP || touchType == MotionEvent.ACTION_POINTER_1_UP) {
			dragDirection = 0;
		} else if (touchType == MotionEvent.ACTION_MOVE) {
			int offsetXX = (int) ev.getRawX() - lastX;
			int offsetYY = (int) ev.getRawY() - lastY;

			switch (dragDirection) {
			case LEFT:
				left(view, offsetXX);
				break;
			case RIGHT:
				right(view, offsetXX);
				break;
			case TOP:
				top(view, offsetYY);
				break;
			case BOTTOM:
				bottom(view, offsetYY);
				break;
			case LEFT_TOP:
				left(view, offsetXX);
				top(view, offsetYY);
				break;
			case LEFT_BOTTOM:
				left(view, offsetXX);
				bottom(view, offsetYY);
				break;
			case RIGHT_TOP:
				right(view, offsetXX);
				top(view, offsetYY);
				break;
			case RIGHT_BOTTOM:
				right(view, offsetXX);
				bottom(view, offsetYY);
				break;
			case CENTER:
				center(view, offsetXX, offsetYY);
				break;
			case TOUCH_TWO:

				float newDis = distance(ev);

				float scale = (newDis / oriDis);

				// Example: width 400 and scale 1.5 give (600 - 400) / 50 = 4 px per side on this
				// move. The scale stays relative to oriDis, so growth repeats while the fingers
				// stay spread, and a scale below 1 shrinks the view.
				int dw = (int) ((oriRight - oriLeft) * scale - (oriRight - oriLeft)) / 50;
				int dh = (int) ((oriBottom - oriTop) * scale - (oriBottom - oriTop)) / 50;

				// Skips resizing when the two fingers nearly coincide.
				if (newDis > 10f) {
					left(view, -dw);
					top(view, -dh);
					right(view, dw);
					bottom(view, dh);
				}
			}

			// Center moves already laid the view out in center(); every other zone only changed
			// the saved bounds.
			if (dragDirection != CENTER) {
				// 重新布局
				this.superLayout(oriLeft, oriTop, oriRight, oriBottom);
			}
			// Deltas are incremental, so the reference point advances after each move.
			lastX = (int) ev.getRawX();
			lastY = (int) ev.getRawY();
		}
	}

	/**
	 * Shifts all four sides by the delta, keeping the size. Example: with offset 800, a left of
	 * -850 becomes -800 and right becomes -800 plus the width.
	 */
	private void center(View view, int offsetXX, int offsetYY) {
		// 中心移动
		left = view.getLeft() + offsetXX;
		top = view.getTop() + offsetYY;
		right = view.getRight() + offsetXX;
		bottom = view.getBottom() + offsetYY;

		if (left < -offset) {
			left = -offset;
			right = left + view.getWidth();
		}

		if (right > screenWidth + offset) {
			right = screenWidth + offset;
			left = right - view.getWidth();
		}
		if (top < -offset) {
			top = -offset;
			bottom = top + view.getHeight();
		}

		if (bottom > screenHeight + offset) {
			bottom = screenHeight + offset;
			top = bottom - view.getHeight();
		}
		super.layout(left, top, right, bottom);
	}

	/**
	 * Each edge helper shifts one saved bound and clamps it: top and left at -offset, right and
	 * bottom at screen size plus offset.
	 */
	private void top(View _view, int offsetYY) {
		oriTop += offsetYY;
		if (oriTop < -offset) {
			oriTop = -offset;
		}
	}

	private void bottom(View _view, int offsetYY) {
		oriBottom += offsetYY;
		if (oriBottom > screenHeight + offset) {
			oriBottom = screenHeight + offset;
		}
	}

	private void right(View _view, int offsetXX) {
		oriRight += offsetXX;
		if (oriRight > screenWidth + offset) {
			oriRight = screenWidth + offset;
		}
	}

	private void left(View _view, int offsetXX) {
		oriLeft += offsetXX;
		if (oriLeft < -offset) {
			oriLeft = -offset;
		}
	}

	protected int lastY;
	protected int lastX;

	/**
	 * x and y are relative to the view, so right - left - x is the distance to the right edge.
	 * Corners are tested first, so a point near two edges becomes a corner. Example: width 300 and
	 * x = 250 give 50, which is under 80, so the touch is on the right side.
	 */
	protected int getDirection(View v, int x, int y) {
		int left = v.getLeft();
		int right = v.getRight();
		int bottom = v.getBottom();
		int top = v.getTop();
		if (x < touchDistance && y < touchDistance) {
			return LEFT_TOP;
		}
		if (y < touchDistance && right - left - x < touchDistance) {
			return RIGHT_TOP;
		}
		if (x < touchDistance && bottom - top - y < touchDistance) {
			return LEFT_BOTTOM;
		}
		if (right - left - x < touchDistance && bottom - top - y < touchDistance) {
			return RIGHT_BOTTOM;
		}
		if (x < touchDistance) {
			return LEFT;
		}
		if (y < touchDistance) {
			return TOP;
		}
		if (right - left - x < touchDistance) {
			return RIGHT;
		}
		if (bottom - top - y < touchDistance) {
			return BOTTOM;
		}
		return CENTER;
	}

	/**
	 * Reads pointer index 1, so it needs at least two fingers down.
	 */
	private float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
