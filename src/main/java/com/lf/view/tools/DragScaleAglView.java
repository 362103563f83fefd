package com.lf.view.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.aglframework.smzh.AGLView;

/**
 * The AGLView counterpart of DragScaleView, with the same touches: drag by the middle, resize by
 * an edge or corner band of 80 px, scale with two fingers; edges stay within 800 px of the screen.
 * Bounds given by superLayout (or by a touch) are kept against later layout passes.
 */
public class DragScaleAglView extends AGLView implements View.OnTouchListener {
    private static final int TOUCH_DISTANCE = 80;
    private static final int OFFSET = 800;
    // Edge bits of a touch; CENTER drags, TWO scales with two fingers.
    private static final int L = 1, T = 2, R = 4, B = 8, CENTER = 16, TWO = 32;

    private int dragDirection;
    private int oriLeft, oriTop, oriRight, oriBottom;
    private int lastX, lastY;
    private float oriDis = 1;
    protected int screenWidth, screenHeight;

    /** -10000 until the view is placed by superLayout or a touch. */
    public int left = -10000, top = -10000, right = -10000, bottom = -10000;

    public DragScaleAglView(Context context) {
        super(context);
        init();
    }

    public DragScaleAglView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnTouchListener(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenHeight = dm.heightPixels - 40;
        screenWidth = dm.widthPixels;
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        // Before placing only layouts at l == 0 are taken, after it only those at l != 0.
        if (left != -10000 && l != 0 || left == -10000 && l == 0) {
            super.layout(l, t, r, b);
        }
    }

    public void superLayout(int l, int t, int r, int b) {
        left = l;
        top = t;
        right = r;
        bottom = b;
        super.layout(l, t, r, b);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            oriLeft = getLeft();
            oriRight = getRight();
            oriTop = getTop();
            oriBottom = getBottom();
            lastX = (int) ev.getRawX();
            lastY = (int) ev.getRawY();
            if (action == MotionEvent.ACTION_DOWN) {
                dragDirection = getDirection((int) ev.getX(), (int) ev.getY());
            } else {
                dragDirection = TWO;
                oriDis = distance(ev);
            }
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
            dragDirection = 0;
        } else if (action == MotionEvent.ACTION_MOVE) {
            int dx = (int) ev.getRawX() - lastX;
            int dy = (int) ev.getRawY() - lastY;
            if (dragDirection == CENTER) {
                center(dx, dy);
            } else {
                if (dragDirection == TWO) {
                    float dis = distance(ev);
                    float scale = dis / oriDis;
                    // oriDis stays from the second finger's down, so each move adds a step.
                    int dw = (int) ((oriRight - oriLeft) * scale - (oriRight - oriLeft)) / 50;
                    int dh = (int) ((oriBottom - oriTop) * scale - (oriBottom - oriTop)) / 50;
                    if (dis > 10f) edges(-dw, -dh, dw, dh);
                } else {
                    int d = dragDirection;
                    edges((d & L) != 0 ? dx : 0, (d & T) != 0 ? dy : 0, (d & R) != 0 ? dx : 0, (d & B) != 0 ? dy : 0);
                }
                superLayout(oriLeft, oriTop, oriRight, oriBottom);
            }
            lastX = (int) ev.getRawX();
            lastY = (int) ev.getRawY();
        }
        invalidate();
        return true;
    }

    private void edges(int dl, int dt, int dr, int db) {
        oriLeft = Math.max(oriLeft + dl, -OFFSET);
        oriTop = Math.max(oriTop + dt, -OFFSET);
        oriRight = Math.min(oriRight + dr, screenWidth + OFFSET);
        oriBottom = Math.min(oriBottom + db, screenHeight + OFFSET);
    }

    /** Moves the whole view; a clamp shifts both edges, which keeps the size. */
    private void center(int dx, int dy) {
        left = getLeft() + dx;
        top = getTop() + dy;
        right = getRight() + dx;
        bottom = getBottom() + dy;
        if (left < -OFFSET) {
            left = -OFFSET;
            right = left + getWidth();
        }
        if (right > screenWidth + OFFSET) {
            right = screenWidth + OFFSET;
            left = right - getWidth();
        }
        if (top < -OFFSET) {
            top = -OFFSET;
            bottom = top + getHeight();
        }
        if (bottom > screenHeight + OFFSET) {
            bottom = screenHeight + OFFSET;
            top = bottom - getHeight();
        }
        super.layout(left, top, right, bottom);
    }

    /** Corners win over single edges (a left band drops the right one, a top band the bottom one). */
    private int getDirection(int x, int y) {
        boolean l = x < TOUCH_DISTANCE, t = y < TOUCH_DISTANCE;
        boolean r = !l && getWidth() - x < TOUCH_DISTANCE, b = !t && getHeight() - y < TOUCH_DISTANCE;
        int d = (l ? L : 0) | (t ? T : 0) | (r ? R : 0) | (b ? B : 0);
        return d == 0 ? CENTER : d;
    }

    private float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
