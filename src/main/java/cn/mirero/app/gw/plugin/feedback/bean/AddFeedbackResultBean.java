package cn.mirero.app.gw.plugin.feedback.bean;

import cn.mirero.app.gw.net.bean.BaseBean;

/**
 * 功能：添加反馈信息后返回的结果信息的实体类
 */
public class AddFeedbackResultBean extends BaseBean {

}
