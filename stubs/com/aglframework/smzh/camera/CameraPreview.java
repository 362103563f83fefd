// Stand-in for AGLFramework's (com.aglframework.smzh, OpenGL image filter library) CameraPreview.
// There is no camera: each frame is the preview's size, a plain person shape (head and shoulders)
// on a backdrop of one colour (a different one per camera), run through the filters like any
// AGLView frame. Gestures go to the hosting GestureListener.
package com.aglframework.smzh.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.aglframework.smzh.AGLView;
import com.aglframework.smzh.IFilter;
import com.aglframework.smzh.ISource;

public class CameraPreview extends AGLView {
    public interface GestureListener {
        void leftSlide();

        void rightSlide();

        void topSlide();

        void bottomSlide();

        void onClick();

        void zoom(float zoomLevel);
    }

    private boolean front;
    private boolean previewing;
    private GestureDetector detector;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRendererSource(new ISource() {
            @Override
            public IFilter.Frame createFrame() {
                int w = getWidth(), h = getHeight();
                IFilter.Frame frame = new IFilter.Frame(0, 0, w, h);
                int[] px = new int[w * h];
                for (int y = 0; y < h; y++)
                    for (int x = 0; x < w; x++) {
                        float hx = (x - w / 2f) / (w * 0.18f), hy = (y - h * 0.38f) / (w * 0.18f);
                        float bx = (x - w / 2f) / (w * 0.38f), by = (y - h) / (h * 0.3f);
                        boolean person = hx * hx + hy * hy <= 1 || bx * bx + by * by <= 1;
                        px[y * w + x] = person ? 0xff3b3030 : front ? 0xff9c8a7e : 0xff6e7f8c;
                    }
                frame.bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                frame.bitmap.setPixels(px, 0, w, 0, 0, w, h);
                return frame;
            }

            @Override
            public void destroy() {
            }

            @Override
            public int getWidth() {
                return CameraPreview.this.getWidth();
            }

            @Override
            public int getHeight() {
                return CameraPreview.this.getHeight();
            }
        });
        if (!(context instanceof GestureListener)) return;
        final GestureListener l = (GestureListener) context;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                l.onClick();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                float dx = e2.getX() - e1.getX(), dy = e2.getY() - e1.getY();
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (dx < 0) l.leftSlide();
                    else l.rightSlide();
                } else if (dy < 0) l.topSlide();
                else l.bottomSlide();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector != null ? detector.onTouchEvent(event) : super.onTouchEvent(event);
    }

    public void startPreview() {
        previewing = true;
        requestRender();
    }

    /** Freezes the preview: captures then get the last frame. */
    public void stopPreview() {
        previewing = false;
    }

    public void switchCamera() {
        front = !front;
        requestRender();
    }

    @Override
    public void capture(final CaptureListener listener) {
        final Bitmap frozen = result;
        if (previewing || frozen == null) {
            super.capture(listener);
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.captured(frozen);
            }
        });
    }
}
