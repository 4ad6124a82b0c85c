package com.mirero.ecloud.ec.share;

import java.io.Serializable;

/**
 * 分享内容，由 ShareTool 保存后交给子类的 share 使用。
 */
public class ShareModel implements Serializable {

	private static final long serialVersionUID = 1L;
}
