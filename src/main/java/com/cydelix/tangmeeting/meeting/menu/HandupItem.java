/*
 * Renders the raise-hand entry of the bottom menu by inflating the shared menu-item layout and
 * preloading an image and a text colour for each of the ON, OFF and DISABLE looks. setState swaps
 * to the matching pair and records it in preState. ENABLE is not a look of its own: it only lifts
 * a disabled item back to OFF. updateView redraws whatever preState holds.
 */
package com.cydelix.tangmeeting.meeting.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelix.TangSdkApp;
import com.cydelix.tangmeeting.R;

public class HandupItem extends LinearLayout implements BottomMenuItem {
    private ImageView iconImg;

    private TextView iconText;

    private Drawable imgStateOn;

    private Drawable imgStateOff;

    private Drawable imgStateDisable;

    private int colorStateOn;

    private int colorStateOff;

    private int colorStateDisable;

    /**
     * Last look applied by setState. It starts as OFF even though the constructor shows the ON
     * image.
     */
    private STATE preState = STATE.OFF;

    public HandupItem(Context context) {
        this(context, null);
    }

    public HandupItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.gnet_layout_bottom_menu_item, this);
        iconImg = (ImageView) findViewById(R.id.bottom_menu_item_icon_img);
        iconText = (TextView) findViewById(R.id.bottom_menu_item_icon_txt);

        imgStateOn = ContextCompat.getDrawable(context, R.drawable.gnet_handup_on);
        imgStateOff = ContextCompat.getDrawable(context, R.drawable.gnet_handup_off);
        imgStateDisable = ContextCompat.getDrawable(context, R.drawable.gnet_handup_disable);

        colorStateOn = ContextCompat.getColor(context, R.color.gnet_appColorPrimary);
        colorStateOff = ContextCompat.getColor(context, R.color.gnet_alpha_40_white);
        colorStateDisable = ContextCompat.getColor(context, R.color.gnet_alpha_30_white);

        iconImg.setImageDrawable(imgStateOn);
        // In the layout editor preview a literal label is used instead of looking the string up
        // through the app-wide context.
        if (isInEditMode()){
            iconText.setText("举手发言");
        } else {
            iconText.setText(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_menu_handup));
        }
    }

    @Override
    public void setState(STATE state) {
        // ENABLE on an item that is ON or OFF changes nothing. For example, ON followed by ENABLE
        // keeps the raised-hand image and its colour.
        if (state == STATE.ENABLE) {
            if (preState == STATE.DISABLE) {
                // The recursive call takes the OFF branch, so it already draws the OFF look and
                // stores OFF in preState.
                setState(STATE.OFF);
                preState = STATE.OFF;
            }
        } else {
            if (state == STATE.ON){
                iconImg.setImageDrawable(imgStateOn);
                iconText.setTextColor(colorStateOn);
            }else if (state == STATE.OFF){
                iconImg.setImageDrawable(imgStateOff);
                iconText.setTextColor(colorStateOff);
            }else if (state == STATE.DISABLE){
                iconImg.setImageDrawable(imgStateDisable);
                iconText.setTextColor(colorStateDisable);
            }
            // Only non-ENABLE calls reach this line. A null state matches none of the three
            // branches, so it leaves the views as they are but is still stored.
            preState = state;
        }
    }

    public void updateView() {
        // Repaints the stored look; for example, if preState is DISABLE the disabled image and
        // 30%-alpha colour are set again.
        setState(preState);
    }

    public STATE getPreState() {
        return preState;
    }
}
