/*
 * Turns touch events on an ImageView into calls to native routines that act on a context handle,
 * m_cPtr. A single finger that moves past a 20-pixel threshold produces mouseDown, batched
 * mouseMoveMultiPoint calls and mouseUp. A second finger produces touchBegin, repeated touchPinch
 * and touchPan with deltas from the previous sample, then touchEnd. A static map ties each
 * ImageView to its handler so the static helpers can find it to post or cancel delayed
 * updateWhiteboard calls. The other static helpers save bitmaps as PNG, refresh an ImageView's
 * bitmap, and add or remove a full-size overlay view.
 */
package com.tang.gnettangsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class TouchEventHandler implements View.OnTouchListener {
    private static final String TAG = "TouchEventHandler";

    /**
     * Native context passed unchanged to every native call; 0 unless given to the constructor or
     * set with setCPtr.
     */
    private long m_cPtr;

    /**
     * Pointer positions from the last processed sample: the DOWN point for the drag threshold, or
     * both fingers for the pinch and pan deltas.
     */
    private PointF m_prevPoint1;
    private PointF m_prevPoint2;
    /**
     * Gesture state: 0 pending after DOWN, 1 one-finger drag, 2 two-finger pinch and pan, 3
     * finished; in state 3 moves and new pointers are ignored until the next DOWN resets it to 0.
     */
    private int m_bTouchState;
    /**
     * Created on demand by scheduleUpdate, on the Looper of the thread that calls it.
     */
    private Handler mHandler;

    /**
     * Distance between pointers 0 and 1; the event must hold at least two pointers.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }
    /**
     * Logs the action name, the pointer index for pointer down or up, and each pointer's id and
     * whole-number coordinates, e.g. "event ACTION_MOVE[#0(pid 0)=10,20;#1(pid 1)=30,40]".
     */
    private void dumpEvent(MotionEvent event) {
        String names[] = { "DOWN" , "UP" , "MOVE" , "CANCEL" , "OUTSIDE" , "POINTER_DOWN" , "POINTER_UP" , "7?" , "8?" , "9?" };
        StringBuilder sb = new StringBuilder();
        int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;
        sb.append("event ACTION_" ).append(names[actionCode]);
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN
                || actionCode == MotionEvent.ACTION_POINTER_UP) {
            sb.append("(pid " ).append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
            sb.append(")" );
        }
        sb.append("[" );
        for (int i=0; i<event.getPointerCount(); i++) {
            sb.append("#" ).append(i);
            sb.append("(pid " ).append(event.getPointerId(i));
            sb.append(")=" ).append((int) event.getX(i));
            sb.append("," ).append((int) event.getY(i));
            if (i + 1 < event.getPointerCount())
                sb.append(";" );
        }
        sb.append("]" );
        Log.d(TAG, sb.toString());
    }

    /**
     * The pan delta is the current two-finger midpoint minus the previous one: previous points
     * (0,0) and (100,0) with current points (10,10) and (110,10) give (10,10).
     */
    private PointF getScrollOffset(MotionEvent event) {
        float midX = m_prevPoint1.x + m_prevPoint2.x;
        float midY = m_prevPoint1.y + m_prevPoint2.y;
        PointF point1 = new PointF(midX/2, midY/2);
        PointF point2 = midPoint(event);
        return new PointF(point2.x-point1.x, point2.y-point1.y);

    }

    private PointF midPoint(PointF p1, PointF p2) {
        float x = p1.x + p2.x;
        float y = p1.y + p2.y;
        return new PointF(x / 2, y / 2);
    }

    private PointF midPoint(MotionEvent event) {
        return midPoint(new PointF(event.getX(0), event.getY(0)),
                new PointF(event.getX(1), event.getY(1)));
    }

    /**
     * Ratio of the current finger spacing to the previous one, e.g. 100 px grown to 150 px gives
     * 1.5; a near-zero previous spacing returns 1 to avoid dividing by zero.
     */
    private float getScale(MotionEvent event) {
        float x = m_prevPoint2.x - m_prevPoint1.x;
        float y = m_prevPoint2.y - m_prevPoint1.y;
        float prevSpace = (float)Math.sqrt(x * x + y * y);
        float scale = spacing(event);
        if (prevSpace < 1e-6)
            return 1;
        else
            return scale / prevSpace;
    }

    static {
        // Runs once when the class is loaded, before any static method of the class is invoked.
        tangTouchEventHandlerInit();
    }
    private final static native int tangTouchEventHandlerInit();

    public static native void touchBegin(long context);
    public static native void touchEnd(long context);
    public static native void touchPinch(long context, float scale,
                          float originx,
                          float originy);
    public static native void touchPan(long context, float tx, float ty);
    public static native void mouseDown(long context, float x, float y);
    public static native void mouseUp(long context, float x, float y);
    public static native void mouseMove(long context, float x, float y);
    public static native void mouseMoveMultiPoint(long context, float[] x, float[] y, int num);
    public static native void updateWhiteboard(long context);

    /**
     * Screen density factor, or 1.0 when the view has no context.
     */
    public static float getDeviceScale(ImageView v) {
        Context ctx = v.getContext();
        return ctx != null ?
                ctx.getResources().getDisplayMetrics().density : 1.0f;
    }

    /**
     * Drops the registry entry and detaches the listener; after this, scheduleUpdate and
     * cancelUpdate find no handler for the view.
     */
    public static void resetImageViewTouchHandler(ImageView v) {
        mTouchEventHandlers.remove(v);
        v.setOnTouchListener(null);
    }

    public TouchEventHandler() {
        m_cPtr = 0;
        m_prevPoint1 = null;
        m_prevPoint2 = null;
        m_bTouchState = 0;
        mHandler = null;
    }

    public TouchEventHandler(long cPtr) {
        m_cPtr = cPtr;
        m_prevPoint1 = null;
        m_prevPoint2 = null;
        m_bTouchState = 0;
        mHandler = null;
    }

    public void setCPtr(long cPtr) {
        m_cPtr = cPtr;
    }

    /**
     * Registry keyed by view; an entry stays until resetImageViewTouchHandler removes it, and a
     * later setImageViewTouchHandler for the same view replaces it.
     */
    private static Map<ImageView, TouchEventHandler> mTouchEventHandlers
            = new HashMap<ImageView, TouchEventHandler>();

    public static TouchEventHandler getImageViewTouchHandler(ImageView v) {
        return mTouchEventHandlers.get(v);
    }

    /**
     * Always returns true to consume the event, so the view keeps receiving the rest of the
     * gesture.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts pending; the DOWN point is kept for the drag threshold and
                // as the mouseDown position.
                m_bTouchState = 0;
                m_prevPoint1 = new PointF(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Only the current state's end call is sent: mouseUp for a drag, touchEnd for a
                // pinch, and nothing if the finger never moved past the threshold.
                if (m_bTouchState == 1) {
                    mouseUp(m_cPtr, event.getX(), event.getY());
                } else if (m_bTouchState == 2) {
                    touchEnd(m_cPtr);
                }
                m_bTouchState = 3;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of several fingers ends a pinch and marks the gesture finished, so
                // the remaining finger does not start a drag.
                if (m_bTouchState == 2) {
                    touchEnd(m_cPtr);
                }
                m_bTouchState = 3;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger is taken only while pending or dragging and only when exactly
                // two pointers are down; both positions seed the pinch and pan deltas.
                if (m_bTouchState == 0 || m_bTouchState == 1) {
                    if (event.getPointerCount() == 2) {
                        m_prevPoint1 = new PointF(event.getX(0), event.getY(0));
                        m_prevPoint2 = new PointF(event.getX(1), event.getY(1));
                        m_bTouchState = 2;
                        touchBegin(m_cPtr);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int pointNum = event.getPointerCount();

                boolean bNewMousePoint = false;
                if (m_bTouchState == 0) {
                    // Moves under 20 px on both axes from the DOWN point are ignored: with DOWN at
                    // (100,100), a move to (115,110) stays pending while (125,110) starts a drag;
                    // the break leaves the switch.
                    if (pointNum == 1) {
                        // determine min movement distance

                        if (m_prevPoint1 != null
                                && Math.abs(event.getX() - m_prevPoint1.x) < 20
                                && Math.abs(event.getY() - m_prevPoint1.y) < 20)
                            break;
                        m_bTouchState = 1;
                        bNewMousePoint = true;
                    } else if (pointNum == 2) {
                        m_bTouchState = 2;
                    }
                }

                if (m_bTouchState == 1) {
                    // The first drag move sends mouseDown at the original DOWN point, not at the
                    // current position, or at (0,0) if no DOWN point was recorded.
                    if (bNewMousePoint) {
                        if (m_prevPoint1 != null) {
                            mouseDown(m_cPtr, m_prevPoint1.x, m_prevPoint1.y);
                        } else {
                            mouseDown(m_cPtr, 0, 0);
                        }
                    }

                    // Batches the samples Android folded into this event and puts the current
                    // position last, so 3 historical samples give arrays of 4.
                    int historySize = event.getHistorySize();
                    float[] X = new float[historySize + 1];
                    float[] Y = new float[historySize + 1];
                    for (int i = 0; i < historySize; ++i) {
                        X[i] = event.getHistoricalX(i);
                        Y[i] = event.getHistoricalY(i);
                    }
                    X[historySize] = event.getX();
                    Y[historySize] = event.getY();
                    mouseMoveMultiPoint(m_cPtr, X, Y, X.length);
                } else if (m_bTouchState == 2 && pointNum == 2) {
                    // The origin is the previous midpoint, and the scale is sent as a rounded
                    // percentage, so 1.5 goes out as 150.
                    PointF origin = midPoint(m_prevPoint1, m_prevPoint2);
                    float scale = getScale(event);
                    PointF scrollOffset = getScrollOffset(event);
                    {
                        touchPinch(m_cPtr, Math.round(scale * 100),
                                origin.x, origin.y);
                        touchPan(m_cPtr, scrollOffset.x,
                                scrollOffset.y);
                        Log.d(TAG, "touchPinch(" + Math.round(scale * 100) + ")");
                        Log.d(TAG, "touchPan(" + (int) scrollOffset.x + (int) scrollOffset.y + ")");
                        // Storing the current positions makes the next move's scale and pan
                        // relative to this sample, not to the start of the gesture.
                        m_prevPoint1 = new PointF(event.getX(0), event.getY(0));
                        m_prevPoint2 = new PointF(event.getX(1), event.getY(1));
                    }
                }
            // MOVE falls through to here, which only breaks.
            default:
                break;
        }
        return true;
    }

    /**
     * Creates the file or overwrites an existing one, then writes a PNG; Android ignores the
     * quality value for the lossless PNG format. Returns false and prints the error on any
     * IOException, and the finally block closes the stream if it was opened.
     */
    public static boolean saveBitmapToPNG(Bitmap bmp, String filename) {
        File file;
        FileOutputStream os = null;
        boolean bRet = false;
        try {
            file = new File(filename);
            file.createNewFile();
            os = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();
            os.close();

            bRet = true;
        } catch (IOException e) {
            System.out.println("Save image to PNG failed, err info:" + e.toString());
            bRet = false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Log.w(TAG, "close failed: " + e.toString());
                }
            }
        }
        return bRet;
    }

    /**
     * When the view already shows the same Bitmap object it is only invalidated, so changed pixels
     * are redrawn; a different bitmap, another drawable type or no drawable gets setImageBitmap.
     */
    public static void setImageViewBitmap(ImageView v, Bitmap bmp) {
        Drawable drawable = v.getDrawable();
        if (drawable == null) {
            v.setImageBitmap(bmp);
        } else if (drawable instanceof BitmapDrawable) {
            if (((BitmapDrawable) drawable).getBitmap() != bmp) {
                Log.i(TAG, "update bitmap use new");
                v.setImageBitmap(bmp);
            } else {
                Log.i(TAG, "invalidate ImageView");
                v.invalidate();
            }
        } else {
            Log.i(TAG, "update bitmap");
            v.setImageBitmap(bmp);
        }
    }

    /**
     * Binds a new handler for ctx to the view and replaces any earlier handler both as the
     * listener and in the registry.
     */
    public static void setImageViewTouchHandler(ImageView v, long ctx) {
        TouchEventHandler handler =
                new TouchEventHandler(ctx);
        v.setOnTouchListener(handler);
        mTouchEventHandlers.put(v, handler);
    }

    /**
     * The view's parent must be a FrameLayout, or the cast throws; returns null when the view has
     * no parent. The overlay is added last, so it draws above the existing children, fills the
     * parent and uses MATRIX scaling.
     */
    public static ImageView createOverlayView(ImageView v) {
        FrameLayout frameLayout = (FrameLayout)v.getParent();
        if (frameLayout == null) return null;
        ImageView overlayView = new ImageView(v.getContext());
        overlayView.setScaleType(ImageView.ScaleType.MATRIX);
        overlayView.setVisibility(View.VISIBLE);
        frameLayout.addView(overlayView,
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        return overlayView;
    }

    /**
     * Removes the given view from its FrameLayout parent, if it has one.
     */
    public static void destoryOverlayView(ImageView v) {
        FrameLayout frameLayout = (FrameLayout)v.getParent();
        if (frameLayout != null)
            frameLayout.removeView(v);
    }

    /**
     * Posts message 1 carrying this view's handler, so after delay ms updateWhiteboard runs with
     * the handler's m_cPtr as read at delivery time, and each call queues one more message. The
     * Handler is created on the first call and binds to that thread's Looper, so that call must
     * come from a thread that has one.
     */
    public static void scheduleUpdate(ImageView v, long delay) {
        final TouchEventHandler handler =
                mTouchEventHandlers.get(v);
        Log.i(TAG, String.format("TouchEventHandler::scheduleUpdate %d ms later", delay));
        if (handler == null) {
            Log.i(TAG, String.format("TouchEventHandler::scheduleUpdate touch event handler is null"));
            return;
        }

        Message msg = new Message();
        msg.what = 1;
        msg.obj = handler;
        if (handler.mHandler == null) {
            handler.mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Log.i(TAG, "call updateWhiteboard");
                    TouchEventHandler handler = (TouchEventHandler) msg.obj;
                    updateWhiteboard(handler.m_cPtr);
                }
            };
        }
        handler.mHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * Removes every pending message 1 from this view's handler, so none of the queued
     * updateWhiteboard calls run; it does nothing when the view has no handler or nothing was
     * scheduled.
     */
    public static void cancelUpdate(ImageView v) {
        final TouchEventHandler handler =
                mTouchEventHandlers.get(v);
        Log.i(TAG, "TouchEventHandler::cancelUpdate");
        if (handler == null) {
            Log.i(TAG, String.format("TouchEventHandler::cancelUpdate touch event handler is null"));
            return;
        }

        if (handler.mHandler != null) {
            if (handler.mHandler.hasMessages(1)) {
                handler.mHandler.removeMessages(1);
            }
        }
    }
}
