// Stand-in for AGLFramework's (com.aglframework.smzh, OpenGL image filter library) AGLView.
// No OpenGL here: a render pass takes the source's frame as a Bitmap (blank when the source only
// made a GL texture), runs the filter over it on the CPU and draws the result scaled to the view.
package com.aglframework.smzh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class AGLView extends View {
    public interface CaptureListener {
        void captured(Bitmap bitmap);
    }

    private ISource source;
    private IFilter filter;
    private volatile CaptureListener captureListener;
    private volatile boolean renderPending;
    private final Rect dst = new Rect();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /** The last rendered frame. */
    protected Bitmap result;

    public AGLView(Context context) {
        super(context);
    }

    public AGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRendererSource(ISource source) {
        if (this.source != null && this.source != source) this.source.destroy();
        this.source = source;
        requestRender();
    }

    public void setFilter(IFilter filter) {
        this.filter = filter;
        requestRender();
    }

    /** The next rendered frame goes to the listener, on the main thread. */
    public void capture(CaptureListener listener) {
        captureListener = listener;
        requestRender();
    }

    /** Renders once on the main thread; requests made before it runs share the pass. */
    public void requestRender() {
        if (renderPending) return;
        renderPending = true;
        post(new Runnable() {
            @Override
            public void run() {
                renderPending = false;
                render();
            }
        });
    }

    private void render() {
        if (source == null || source.getWidth() <= 0 || source.getHeight() <= 0) return;
        IFilter.Frame frame = source.createFrame();
        if (frame.bitmap == null)
            frame.bitmap = Bitmap.createBitmap(frame.textureWidth, frame.textureHeight, Bitmap.Config.ARGB_8888);
        if (filter != null) frame = filter.draw(frame);
        result = frame.bitmap;
        invalidate();
        CaptureListener l = captureListener;
        captureListener = null;
        if (l != null) l.captured(result);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (result == null) return;
        dst.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(result, null, dst, paint);
    }
}
