/*
 * Shows one conference room: it inflates a layout, fills in the building and room number, the seat
 * count and three equipment icons, and draws the room's free period as a bar and a time label on a
 * timeline. setData stores the room and posts initData to the UI thread. initData clears the
 * timeline, then addImageHint computes the bar and records imageviewLeftMargin, which addTextHint
 * reads next to choose which side the label aligns to, so that order must hold. Every pixel offset
 * scales by room_timeline_with, captured by a pre-draw listener, over a 600-minute span starting
 * at defaultStartHour.
 */
package cn.mirero.app.gw.meeting.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mirero.app.gw.R;
import cn.mirero.app.gw.meeting.bean.ConferenceRoom;
import cn.mirero.app.gw.meeting.util.DateUtil;
import cn.mirero.app.gw.meeting.util.ImageUtils;
import cn.mirero.app.gw.meeting.util.TextUtil;

import java.util.Calendar;

/**
 * 会议室详情
 *
 */
public class RoomDetailView extends LinearLayout {
    private static final String TAG = "RoomDetailView";
    /**
     * Layout used by the constructors that take no resource id.
     */
    private static final int DEFAULT_RESID = R.layout.meeting_office_conference_roomdetail_view_default;

    private Context context;
    private LinearLayout linearLayout;

    private TextView room_info;
    private TextView room_capacity;
    private ImageView room_video;
    private ImageView room_phone;
    private ImageView room_projection;
    private LinearLayout room_timeline;
    private RelativeLayout timeline_hint;


    private ConferenceRoom room = null;
    /**
     * Measured width of the timeline in pixels; it stays 0 until the first pre-draw with a nonzero
     * measurement, and while it is 0 every computed width and margin is 0.
     */
    private int room_timeline_with;
    /**
     * Hour of day that maps to the timeline's left edge; with the 600-minute span the timeline
     * covers 8:00 to 18:00.
     */
    private int defaultStartHour = 8;

    private int imageviewLeftMargin;//imageview相对时间轴的左间距
    private String startTime;
    private String endTime;
    /**
     * A single label reused for every room; addTextHint removes it from timeline_hint before
     * adding it again so it never has two parents.
     */
    TextView timeinterval;

    public RoomDetailView(Context context) {
        super(context);
        this.context = context;
        initView(DEFAULT_RESID);
    }

    /**
     * resId must be a layout whose children carry the ids looked up in initView.
     */
    public RoomDetailView(Context context, int resId) {
        super(context);
        this.context = context;
        initView(resId);
    }

    public RoomDetailView(Context context,
                          AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(DEFAULT_RESID);
    }

    private void initView(int resId) {
        // With attachToRoot true the returned view is this instance, so the id lookups below
        // search inside this view.
        linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(resId, this, true);
        room_info = (TextView) linearLayout.findViewById(R.id.room_info);
        room_capacity = (TextView) linearLayout.findViewById(R.id.room_capacity);
        room_video = (ImageView) linearLayout.findViewById(R.id.room_video);
        room_phone = (ImageView) linearLayout.findViewById(R.id.room_phone);
        room_projection = (ImageView) linearLayout.findViewById(R.id.room_projection);
        room_timeline = (LinearLayout) linearLayout.findViewById(R.id.room_timeline);
        ViewTreeObserver viewTreeObserver = room_timeline.getViewTreeObserver();
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {//绘制前拿到时间轴测量后的宽
            @Override
            public boolean onPreDraw() {
                // Zero widths from passes before layout are ignored, so a valid earlier width is
                // kept.
                if (room_timeline.getMeasuredWidth() != 0) {
                    room_timeline_with = room_timeline.getMeasuredWidth();
                }
                return true;
            }
        });
        timeline_hint = (RelativeLayout) linearLayout.findViewById(R.id.timeline_hint);
        timeinterval = new TextView(context);
    }

    private void initData() {
        // Removing the old bar lets setData be called repeatedly without stacking bars.
        room_timeline.removeAllViews();
        SpannableString sps = TextUtil.setBold(room.buildingNum + "  " + room.roomNum, 0, 2, 17);
        room_info.setText(sps);
        // For 12 seats the string is "12人", and setSize then applies only to the last character,
        // range 2..3.
        String roomcp = room.seatsCount + "人";
        int len = roomcp.length();
        SpannableString ss = TextUtil.setSize(roomcp, len - 1, len, 34);
        room_capacity.setText(ss);
        ImageUtils.setBackground(room_video, R.id.room_video, room.isHasVideo);
        ImageUtils.setBackground(room_phone, R.id.room_phone, room.isHasPhone);
        ImageUtils.setBackground(room_projection, R.id.room_projection, room.isHasProjection);

        // Must run before addTextHint, which depends on the imageviewLeftMargin set here.
        addImageHint();
        addTextHint();

    }

    private void addTextHint() {
        timeline_hint.removeView(timeinterval);
        timeinterval.setTextColor(Color.parseColor("#939ca5"));
        timeinterval.setGravity(Gravity.LEFT);
        startTime = DateUtil.formatTime(room.freeStartTime);
        endTime = DateUtil.formatTime(room.freeEndTime);
        timeinterval.setText("");
        timeinterval.setText(startTime + "~" + endTime);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // A bar starting past the timeline's midpoint gets its label right-aligned to end under
        // the bar's end; otherwise the label is left-aligned at the bar's start. Example: width
        // 600, free 14:00 to 16:00: the bar starts at 360 > 300, the end offset is (16-8)*60 = 480
        // px, so rightMargin = 120.
        if (imageviewLeftMargin > room_timeline_with / 2) {
            int textviewLeftMargin = initLeftMargin(room.freeEndTime);
            Log.i(TAG, "initData , textviewLeftMargin == " + textviewLeftMargin);
            rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rp.rightMargin = room_timeline_with - textviewLeftMargin;
            // An end after 18:00 gives an offset past the width and a negative margin, which is
            // clamped here.
            if (rp.rightMargin < 0) {
                rp.rightMargin = 0;
            }
            Log.i(TAG, "initData , rp.rightMargin == " + rp.rightMargin);
        } else {
            initLeftMargin(room.freeStartTime);
            rp.leftMargin = initLeftMargin(room.freeStartTime);
            // A start before 8:00 gives a negative offset, which is clamped here.
            if (rp.leftMargin < 0) {
                rp.leftMargin = 0;
            }
            Log.i(TAG, "initData , rp.leftMargin == " + rp.leftMargin);
        }
        timeline_hint.addView(timeinterval, rp);
    }

    private void addImageHint() {
        ImageView iv = new ImageView(context);
        iv.setBackgroundColor(Color.parseColor("#75D457"));
        Log.i(TAG, "initData , room_timeline_with == " + room_timeline_with);
        int w = initWith(room.freeStartTime, room.freeEndTime);
        Log.i(TAG, "initData , w == " + w);
        imageviewLeftMargin = initLeftMargin(room.freeStartTime);
        // A zero width adds no bar; that happens with an unmeasured timeline, a start after the
        // end, or an interval under about one pixel.
        if (w > 0) {
            LinearLayout.LayoutParams params = new LayoutParams(w, LayoutParams.MATCH_PARENT);
            params.leftMargin = imageviewLeftMargin;
            room_timeline.addView(iv, params);
        }
    }

    /**
     * Converts a time span to a bar width: whole minutes between the two millisecond times, as a
     * fraction of 600, times the timeline width. Example: width 600 and 90 minutes give 600*90/600
     * = 90 px. Returns 0 and logs an error when the start is after the end.
     */
    public int initWith(long freeStartTime, long freeEndTime) {
        int result = 0;
        if (freeStartTime > freeEndTime) {
            Log.e(TAG, "initWith freeStartTime == " + freeStartTime + "--- freeEndTime == " + freeEndTime);
        } else {
            int intervalOfMinute = (int) ((freeEndTime - freeStartTime) / (60 * 1000));
            result = (int) (room_timeline_with * intervalOfMinute / 600f);
        }
        return result;
    }

    /**
     * Converts a millisecond time to a pixel offset from the timeline's left edge, using only its
     * hour and minute in the default time zone; the date is ignored. Example: 9:30 on width 600
     * gives ((9-8)*60+30)*600/600 = 90 px, and any time before 8:00 gives a negative value.
     */
    public int initLeftMargin(long freeStartTime) {
        int leftMargin;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(freeStartTime);
        int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int intervalOfMinute = (hourOfDay - defaultStartHour) * 60 + minute;
        leftMargin = (int) (room_timeline_with * intervalOfMinute / 600f);
        return leftMargin;
    }

    /**
     * room must not be null, because initData dereferences it when the posted task runs.
     */
    public void setData(ConferenceRoom room) {
        this.room = room;
        //UI线程
        post(new Runnable() {
            public void run() {
                initData();
            }
        });

    }

}
