/*
 * A LinearLayout that inflates the feedback reply item layout into itself and exposes setters for
 * the reply text and its date. Both constructors run initView, so the two TextViews are bound
 * before any setter can be called. setResp puts a fixed label in front of the text, while
 * setRespDate shows the date exactly as given.
 */
package cn.mirero.app.gw.plugin.feedback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mirero.app.gw.R;

/**
 * 功能：我发表的反馈的回复信息的view
 */
public class MyFeedbackResponseView extends LinearLayout {

    /** 回复信息 */
    private TextView resp;
    /** 回复日期 */
    private TextView respDate;

    /**
     * 默认构造函数
     * @param context 上下文
     */
    public MyFeedbackResponseView(Context context) {
        super(context);
        initView(context);
    }
    /**
     * 携带参数的构造函数
     * @param context 上下文对象 
     * @param attrs 为控件指定的参数属性即，xml文件中的参数属性
     */
    public MyFeedbackResponseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    /**
     * 初始化界面
     *
     * @param context
     *            上下文对象
     */
    private void initView(Context context) {
        // Inflating with this view as root attaches the layout's views as children, so
        // findViewById on the returned view finds them.
        View contentView = LayoutInflater.from(context).inflate(
            R.layout.plugin_feedback_myfeedback_resp_item_view, this);
        resp = (TextView) contentView.findViewById(R.id.response);
        respDate = (TextView) contentView.findViewById(R.id.response_date);
    }
    /**
     * 设置回复信息
     * 
     * @param strResp 回复信息
     */
    public void setResp(String strResp) {
        // String concatenation turns a null reply into the label followed by "null".
        resp.setText("回复:" + strResp);
    }
    /**
     * 设置回复信息日期
     * 
     * @param strRespDate 回复信息日期
     */
    public void setRespDate(String strRespDate) {
        respDate.setText(strRespDate);
    }

}
