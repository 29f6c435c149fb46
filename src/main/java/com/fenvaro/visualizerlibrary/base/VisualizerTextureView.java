/*
 * Draws into a TextureView's Surface on a background thread that a subclass feeds through two
 * hooks. When the texture becomes available, a new thread runs the loop in run. Each pass sleeps
 * frameDelayMs and, while the drawing flag is set, locks the canvas over drawRect, clears it and
 * passes it to the subclass's drawContent. Subclasses turn the flag on and off with setDrawing, so
 * the loop can idle between changes. Tasks posted through postDelayedTask run on the main thread,
 * and detaching from the window drops them.
 */
package com.fenvaro.visualizerlibrary.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.lang.ref.WeakReference;

public abstract class VisualizerTextureView extends TextureView implements TextureView.SurfaceTextureListener,Runnable {
    //delay between two frames of the drawing thread
    public int frameDelayMs = 10;
    /**
     * Wraps the current SurfaceTexture; it is replaced on every onSurfaceTextureAvailable and
     * released once the draw thread has ended.
     */
    private Surface surface;
    private ViewWeakHandler handler;
    /**
     * Volatile because the main thread writes it in the texture callbacks while the draw thread
     * reads it on every pass.
     */
    private volatile boolean running = true;
    private Thread drawThread;
    /**
     * Starts true so the first pass after the texture appears draws a frame without waiting for a
     * subclass request.
     */
    private boolean drawing = true;
    /**
     * Volatile because the size callbacks replace it on the main thread and the draw thread reads
     * it when locking the canvas.
     */
    private volatile Rect drawRect;

    public VisualizerTextureView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }


    /**
     * Bound to the main looper and holding the view only weakly, so queued messages do not keep a
     * strong reference to the view.
     */
    private static class ViewWeakHandler extends Handler {

        private WeakReference viewRef;

        public ViewWeakHandler(VisualizerTextureView view) {
            super(Looper.getMainLooper());
            viewRef= new WeakReference<VisualizerTextureView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VisualizerTextureView view = (VisualizerTextureView) viewRef.get();
            if (view == null) return;
        }
    }

    protected void postDelayedTask(Runnable action, long delayMillis) {
        if (handler!=null) {
            // Removing first means posting the same Runnable again replaces its pending run
            // instead of queuing a second one.
            handler.removeCallbacks(action);
            handler.postDelayed(action, delayMillis);
        }
    }

    protected void removeTask(Runnable action) {
        if (handler!=null) {
            handler.removeCallbacks(action);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //clean up
        if (handler!=null) {
            handler.removeCallbacksAndMessages(null);//remove all runnables and messages
        }
    }

    public VisualizerTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The listener is set before any texture exists, so onSurfaceTextureAvailable is sure to
        // start the draw thread.
        setSurfaceTextureListener(this);
        // Non-opaque, so pixels cleared to transparent each frame show what lies behind the view.
        setOpaque(false);
        handler = new ViewWeakHandler(this);
        // This runs inside the base constructor, before the subclass's own field initializers; a
        // field that init assigns must have no initializer, or that initializer overwrites it.
        init(context,attrs);
    }

    protected abstract void init(Context context, AttributeSet attrs);

    protected abstract void drawContent(Canvas canvas);

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A new Surface and a new draw thread are created each time the texture becomes available.
        // drawRect follows size changes.
        this.surface = new Surface(surface);
        this.drawRect = new Rect(0,0,width,height);
        running = true;
        drawThread = new Thread(this);
        drawThread.start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        this.drawRect = new Rect(0,0,width,height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The draw loop ends at its next check of running and is waited for, so the Surface can be
        // released here and the SurfaceTexture left to TextureView to release.
        running = false;
        try {
            drawThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.surface.release();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void run() {
        while (running) {
            try {
                // The sleep comes before each check, so the first frame appears at least
                // frameDelayMs after the thread starts.
                Thread.sleep(frameDelayMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if(drawing){
                drawFrame();
            }
        }
    }

    private void drawFrame() {
        Canvas canvas = null;
        try {
            // An exception from locking or drawing is printed and that frame is dropped; the
            // canvas is posted only if it was actually locked.
            canvas = surface.lockCanvas(drawRect);
            // CLEAR wipes the previous frame to transparent, so drawContent always starts from an
            // empty canvas.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            drawContent(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (canvas != null) {
                surface.unlockCanvasAndPost(canvas);
            }
        }
    }

    protected void setDrawing(boolean drawing) {
        this.drawing = drawing;
    }
}
