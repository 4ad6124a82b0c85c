/*
 * A home grid tile that inflates its own layout and offers setters for its icon, its label and a
 * new-content marker. setName shortens the label to a length limit that depends on the
 * application's locale value.
 */
package cn.mirero.app.gw.view.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mirero.app.gw.OaApplication;
import cn.mirero.app.gw.R;

/**
 * 首页四宫格模块的Item
 */
public class TableTileView extends RelativeLayout {

	/**
	 * Shown by setNewFlag(true) and removed from the layout by setNewFlag(false).
	 */
	private ImageView mNewFlag;

	private TextView mContentText;

	private ImageView mContentIcon;

	public TableTileView(Context context) {
		super(context);
        initView(context);
	}

	public TableTileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

    /**
     * Inflating with this as root attaches the layout to the tile, so its children are found
     * inside it; both constructors call this.
     */
    private void initView(Context context){
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.view_home_table_item, this);
        mContentText = (TextView) view.findViewById(R.id.home_table_item_content_text);
        mContentIcon = (ImageView) view.findViewById(R.id.home_table_item_content_icon);
        mNewFlag = (ImageView) view.findViewById(R.id.home_table_item_new_flag);
    }

	// 是否有新子页面提醒
	public void setNewFlag(boolean isNew) {
		if(isNew){
            mNewFlag.setVisibility(View.VISIBLE);
        } else {
            mNewFlag.setVisibility(View.GONE);
        }
	}

    public void setIcon(int resourceId) {
        mContentIcon.setImageResource(resourceId);
    }

    public void setIcon(Drawable drawable) {
        mContentIcon.setImageDrawable(drawable);
    }

    public void setIcon(Bitmap bitmap) {
        mContentIcon.setImageBitmap(bitmap);
    }

    /**
     * Locale value 1 keeps at most 6 characters and any other value keeps 12. For example, a
     * 10-character name is cut to its first 6 under locale 1 and stays whole otherwise. A null
     * name passes to setText unchanged.
     */
    public void setName(String name) {
        if (OaApplication.getInstance().getLocale() == 1) {
            if (name != null && name.length() >= 6) {
                name = name.substring(0, 6);
            }
        } else {
            if (name != null && name.length() >= 12) {
                name = name.substring(0, 12);
            }
        }
        mContentText.setText(name);
	}

    public void setName(final int resourceId) {
        mContentText.setText(resourceId);
	}

}
