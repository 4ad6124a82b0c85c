/*
 * Holds a list of ChannelItem entries in a single public field named data.
 */
package cn.mirero.app.gw.view.office.oneself.relay.view;

import java.util.ArrayList;

/**
 * 频道列表实体
 */
public class ChannelItemListBean {
    
    public ArrayList<ChannelItem> data;
    
}
