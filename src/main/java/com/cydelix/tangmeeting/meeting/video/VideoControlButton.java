/*
 * Provides an overlay of two video control buttons, toggle camera and close video, of which at
 * most one is visible at a time. setState picks the visible button and shows or hides the whole
 * container. Clicks are forwarded to an optional ClickListener, and userId is stored only so
 * callers can read it back.
 */
package com.cydelix.tangmeeting.meeting.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.cydelix.tangmeeting.R;

public class VideoControlButton extends LinearLayout {
    /**
     * These state codes are only compared inside setState and isShowing; their numeric values
     * carry no other meaning.
     */
    public static final int STATE_GONE = 4;

    public static final int STATE_CAMERA = 1;

    public static final int STATE_CLOSE = 2;

    /**
     * -1 means no state has been applied yet, so the first setState always runs and isShowing
     * stays false until then.
     */
    private int currentState = -1;

    private View btnToggleCamer;

    private View btnCloseVideo;

    private ClickListener clickListener;

    private long userId;


    public VideoControlButton(Context context) {
        this(context, null);
    }

    public VideoControlButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Because this view is passed as the root, the layout's children attach to it and the
        // returned rootView is this view itself.
        View rootView = LayoutInflater.from(context).inflate(R.layout.gnet_layout_video_control_btns, this);
        btnToggleCamer = rootView.findViewById(R.id.vc_toggle_camera);
        btnCloseVideo = rootView.findViewById(R.id.vc_close_video);
        // Both buttons start hidden. The container's own visibility stays unchanged until setState
        // is called.
        btnToggleCamer.setVisibility(View.GONE);
        btnCloseVideo.setVisibility(View.GONE);

        btnToggleCamer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tracing engine's enter and exit calls bracket the handler so the click is
                // recorded even when no listener is set.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (clickListener != null) {
                    clickListener.onToggleCameraClicked();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        btnCloseVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (clickListener != null) {
                    clickListener.onCloseVideoClicked();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setState(int state) {
        // Repeating the current state does nothing. For example, after setState(STATE_CAMERA), a
        // hide() call and then setState(STATE_CAMERA) again, the container stays hidden.
        if (currentState != state) {
            switch (state) {
                case STATE_CAMERA:
                    btnToggleCamer.setVisibility(View.VISIBLE);
                    btnCloseVideo.setVisibility(View.GONE);
                    show();
                    break;
                case STATE_CLOSE:
                    btnToggleCamer.setVisibility(View.GONE);
                    btnCloseVideo.setVisibility(View.VISIBLE);
                    show();
                    break;
                case STATE_GONE:
                    btnToggleCamer.setVisibility(View.GONE);
                    btnCloseVideo.setVisibility(View.GONE);
                    hide();
                    break;
            }
            // Any other value is stored without touching visibility. For example, setState(3)
            // leaves the views as they were, yet isShowing then returns true.
            currentState = state;
        }
    }

    public boolean isShowing() {
        // With currentState -1 or 4 this returns false; with 1 or 2 it returns true.
        return currentState > -1 && currentState != STATE_GONE;
    }

    public void show() {
        this.setVisibility(VISIBLE);
    }

    public void hide() {
        this.setVisibility(GONE);
    }

    public void setUserId(long userId) {
        // Never read inside this class; the caller gets it back through getUserId.
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    public interface ClickListener {
        void onToggleCameraClicked();
        void onCloseVideoClicked();
    }

}
