package cn.mirero.app.gw;

/**
 * Each entry is a drawable resource ID; the trailing comments name the item each icon shows.
 */
public class Configure {
    /* 必选配置 */

    /* 日间首页配置项ID */
    public static final int[] groupHomeData = {
            R.drawable.icon_baoxiaodanb,//报销单
            R.drawable.icon_gongwendanb,//公文单
            R.drawable.icon_qingjiadanb,//请假单
            R.drawable.icon_denglujiluxz,//登录记录
            R.drawable.icon_fuwushenqingdh,//服务申请
            R.drawable.icon_wxrzshz,//WXL认证审核
            R.drawable.icon_bumendhd,//部门活动
            R.drawable.icon_chuchaidanb};//出差单
}
