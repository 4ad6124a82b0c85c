/*
 * Turns a layout into a slide-to-confirm control. Pressing on the slider_icon child hides it and
 * draws a bitmap whose right edge follows the finger; releasing near the left end calls
 * OnSlideSuccessListener, resets and vibrates. Other releases either reset at once or start
 * BackDragImgTask, which reruns on mHandler every BACK_DURATION ms and moves the drawing right
 * until it reaches the icon's right edge. mLastMoveX and isHit are the state shared by the touch
 * handlers, onDraw and the return task. The child views are found in onFinishInflate, so the
 * control must be inflated from XML with those ids before it receives touches.
 */
package cn.mirero.app.gw.meeting.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mirero.app.gw.R;
import cn.mirero.app.gw.meeting.anim.AnimationController;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

/**
 * 自定义拖动条
 *
 */
public class SliderView extends RelativeLayout {

    private static String TAG = "SliderView";

    /**
     * Delay in milliseconds between return-animation steps; with VE_HORIZONTAL each step moves 10
     * * 1.5 = 15 px.
     */
    private static int BACK_DURATION = 10;

    private static float VE_HORIZONTAL = 1.5f;

    private Context mContext = null;
    private ImageView tv_slider_icon = null;
    private TextView slider_hint = null;

    private BitmapFactory.Options opts;

    /**
     * Decoded once in init; its width decides where the drag image is drawn.
     */
    private Bitmap dragBitmap = null;

    private Handler mainHandler = null;

    /**
     * Finger x in this view's coordinates; the drag image's right edge is drawn here.
     */
    private int mLastMoveX = 1000;

    /**
     * This is the resting x written back by resetViewState.
     */
    private static final int DEFAULT_MLASTMOVEX = 1000;

    /**
     * Set only on ACTION_DOWN; onDraw draws the drag image, and ACTION_MOVE repaints, only while
     * it is true.
     */
    private boolean isHit = false;

    private OnSlideSuccessListener onSlideSuccessListener;

    private AnimationController animationController;

    private Runnable BackDragImgTask = new Runnable() {
        public void run() {
            mLastMoveX = mLastMoveX + (int) (BACK_DURATION * VE_HORIZONTAL);
            invalidate();
            boolean shouldEnd = false;
            // Stops once the image is within a tenth of the icon width of the icon's right edge.
            // Example: icon right 600, width 100, release at 300: after 19 steps x is 585, 15
            // away, which is more than 10, so one more step reaches 600 and the task stops after
            // 20 steps, about 200 ms.
            if (Math.abs(mLastMoveX - tv_slider_icon.getRight()) <= tv_slider_icon.getWidth() / 10) {
                shouldEnd = true;
            }
            if (!shouldEnd) {
                mHandler.postDelayed(BackDragImgTask, BACK_DURATION);
            } else {
                resetViewState();
            }

        }
    };

    /**
     * Used only to schedule BackDragImgTask; any message it receives is ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    /**
     * sliderview init method
     *
     * @param context context
     */
    public SliderView(Context context) {
        super(context);
        init(context);
    }

    /**
     * slidertview constructor
     *
     * @param context context
     * @param attrs   attcibutes of view
     */
    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        mContext = context;
        init(context);
    }

    public SliderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        animationController = new AnimationController();
        if (null == dragBitmap) {
            opts = new BitmapFactory.Options();
            // Subsampling by 2 decodes the bitmap at half its width and height.
            opts.inSampleSize = 2;
            dragBitmap = NBSBitmapFactoryInstrumentation.decodeResource(mContext.getResources(), R.drawable.meeting_office_conference_checkout_bt0, opts);
        }
    }

    public void setOnSlideSuccessListener(OnSlideSuccessListener onSlideSuccessListener) {
        this.onSlideSuccessListener = onSlideSuccessListener;
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        tv_slider_icon = (ImageView) findViewById(R.id.slider_icon);
        slider_hint = (TextView) findViewById(R.id.slider_hint);
    }

    /*
     * 1.touching the hit region starts a drag, the drag image follows the finger.
     * 2.on release, a drag that reaches the left end counts as a success;
     *   otherwise the image slides back to the right end slowly or is reset.
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean isTouchSlider = true;
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cancels any running return animation so the new touch controls the image.
                mHandler.removeCallbacks(BackDragImgTask);
                mLastMoveX = (int) event.getX();
                // Returning false when the press misses the icon makes the framework stop
                // delivering the rest of that gesture to this view.
                isTouchSlider = handleActionDownEvenet(event);
                break;
            case MotionEvent.ACTION_MOVE:
                mLastMoveX = x;
                if (isHit) {
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                handleActionUpEvent(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag resets with no success check and no return animation.
                if (isHit) {
                    resetViewState();
                }
                break;
            default:
                // Other actions go to RelativeLayout's default handling.
                isTouchSlider = super.onTouchEvent(event);
                break;
        }

        return isTouchSlider;
    }

    /*
     * draw the drag img to reflect the user action when the drag begin
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        invalidateDragImg(canvas);
    }

    private void invalidateDragImg(Canvas canvas) {
        if (isHit) {
            int drawXCor;
            // Places the bitmap's right edge at the finger; when the finger is closer to the left
            // than the bitmap's width, the bitmap is drawn at x 5 instead.
            drawXCor = mLastMoveX - dragBitmap.getWidth();

            int drawYCor = tv_slider_icon.getTop();
            if (drawXCor < 0)
                drawXCor = 5;

            canvas.drawBitmap(dragBitmap, drawXCor, drawYCor, null);
        }
    }

    private boolean handleActionDownEvenet(MotionEvent event) {
        Rect rect = new Rect();
        tv_slider_icon.getHitRect(rect);
        // The hit rect is in this view's coordinates, the same as the event's x and y.
        isHit = rect.contains((int) event.getX(), (int) event.getY());
        if (isHit) {
            tv_slider_icon.setVisibility(View.INVISIBLE);
            animationController.fadeOut(slider_hint, 1000, 100);
        }

        return isHit;
    }

    private void handleActionUpEvent(MotionEvent event) {
        int x = (int) event.getX();

        // A release left of the view is treated as a release at its left edge.
        if (x < 0 && x != DEFAULT_MLASTMOVEX) {
            x = 0;
        }

        boolean isSucess;
        // Success when the release lies within the icon's width, less getLeft(), of getLeft().
        // Example: with getLeft() 0 and an icon width of 120, a release at x 100 succeeds and one
        // at 200 does not.
        isSucess = Math.abs(x - getLeft()) <= (tv_slider_icon.getWidth() - getLeft());

        if (isSucess) {
            if (onSlideSuccessListener != null) {
                onSlideSuccessListener.onSlideSuccess();
            }
            resetViewState();
            virbate();
        } else {
            mLastMoveX = x;
            // A release at least one icon width left of the icon's right edge animates back from
            // there; a release closer to the icon resets immediately.
            if (tv_slider_icon.getRight() - x >= tv_slider_icon.getWidth()) {
                mHandler.postDelayed(BackDragImgTask, BACK_DURATION);
            } else {
                resetViewState();
            }
        }

    }

    /*
     * resett the view to get it back to default state -- the init state
     */
    private void resetViewState() {
        // Returns to the resting x and shows the icon again, then calls fadeIn on the hint and
        // repaints.
        mLastMoveX = DEFAULT_MLASTMOVEX;
        tv_slider_icon.setVisibility(View.VISIBLE);
        animationController.fadeIn(slider_hint, 1000, 0);
        invalidate();
    }

    private void virbate() {
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 200 ms, which needs the vibrate permission.
        vibrator.vibrate(200);
    }

    public void setMainHandler(Handler handler) {
        mainHandler = handler;
    }

    /**
     * Callback raised on the UI thread from handleActionUpEvent when a release counts as a
     * success.
     */
    public interface OnSlideSuccessListener {
        /**
         * a interface used as a callback in case of the slider's success
         */
        public void onSlideSuccess();
    }
}
