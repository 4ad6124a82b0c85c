/*
 * Turns a push message's URL command into a queue of navigation events and remembers the result
 * under a new integer id. parseDispatchMessage parses the URL with DispatchUrlBean and builds the
 * PushEvent queue through generateDispatchQueue and generateOaQueue. It then stores the queue, the
 * original message and the parsed URL in three SparseArrays under that same id. Callers pass the
 * returned id to getDispatchQueue, getPushMessageBean, isWapMessage and getWabUrl to read them
 * back. One shared PushManager, created on the first getInstance call, holds all of this state.
 */
package cn.mirero.app.gw.push;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import cn.mirero.app.gw.view.framework.office.OfficeFragmentActivity;
import cn.mirero.app.gw.view.office.home.IndexHomeFragment;
import cn.mirero.app.gw.view.office.home.NoticeFragment;
import cn.mirero.app.gw.view.office.home.ReportFragment;

import java.util.HashMap;
import java.util.LinkedList;

public class PushManager {
	/**
	 * Created lazily on the first getInstance call; the check and the assignment are not locked.
	 */
	private static PushManager instance;
	public static PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}
	private PushManager() {
	}
	public static final String INTENT_EXTRA_ID = "dispatch_id";
	/**
	 * Static and pre-incremented before use, so the first id handed out is 1 and ids rise by one
	 * per parsed message.
	 */
	private static int id = 0;
	/**
	 * These three arrays always receive the same key in parseDispatchMessage, so one id reaches
	 * the queue, the message and the parsed URL together.
	 */
	private SparseArray<LinkedList<PushEvent>> arrDispatQueue = new SparseArray<LinkedList<PushEvent>>();
	private SparseArray<PullService.PushMessageItemBean> arrDispatMsg = new SparseArray<PullService.PushMessageItemBean>();
	private SparseArray<DispatchUrlBean> arrDispatUrl = new SparseArray<DispatchUrlBean>();

	/**
	 * dispatMsg must be non-null because its URL is read at once. Since ids only grow, each append
	 * adds a key larger than every existing one.
	 */
	public int parseDispatchMessage(PullService.PushMessageItemBean dispatMsg) {
		DispatchUrlBean dispatUrl = new DispatchUrlBean(dispatMsg.getUrl());
		LinkedList<PushEvent> dispatQueue = generateDispatchQueue(dispatUrl);
		id++;
		arrDispatQueue.append(id, dispatQueue);
		arrDispatMsg.append(id, dispatMsg);
		arrDispatUrl.append(id, dispatUrl);
		return id;
	}
	/****************************************************************************************
	 *  Parse Dispatch Message 
	 ****************************************************************************************/
	public class DispatchUrlBean {
		/** example:  wdappoa://officehome?type=1&authtoken=abc&tip=1&eventid=5  **/
		/** schema:   wdappoa **/
		/** host:     officehome  **/
		private String schema;
		private String pageview;
		private HashMap<String, String> params;
		private String url;

		public DispatchUrlBean(String command) {
			parseCommand(command);
		}
		private void parseCommand(String command) {
			if(command == null || command.equals("") 
					|| !command.contains("://"))
				return;
			this.schema = command.substring(0, command.indexOf("://"));
			// Without a "?" the pageview runs to the end of the command.
			this.pageview = command.substring(command.indexOf("://")+3,
					command.contains("?") ? command.indexOf("?") : command.length());
			parseUrlAndParam(command);
		}
		private void parseUrlAndParam(String command) {
			// With no "?", indexOf gives -1, so the +1 makes strParam the whole command.
			String strParam = command.substring(command.indexOf("?")+1);
			/** url要排除在外 **/
			this.params = new HashMap<String, String>();
			if(strParam.contains("url=")) {
				this.url = strParam.substring(strParam.indexOf("url=")+4);
				this.params.put("url", url);
			} else {
				String arrParam[] = strParam.split("&");
				for(String param : arrParam) {
					String arrSubParam[] = param.split("=");
					// Pieces without exactly one "=" are skipped: "a", "a=b=c" and "a=" (split
					// drops the trailing empty part). A repeated key keeps its last value.
					if(arrSubParam.length==2) {
						this.params.put(arrSubParam[0], arrSubParam[1]);
						if("url".equals(arrSubParam[0])) {
							this.url = arrSubParam[1];
						}
					}
				}
			}
		}
		
		public boolean isOaMessage() {
			if(this.schema == null)
				return false;
			return (this.schema.equals("wdappoa"))?true:false;
		}
		/** 需要通过wap浏览器查看具体内容的推送消息 **/
		public boolean isOaWapTargetMessage() {
			// params is null only when parseCommand returned early, so this is true only when a
			// url parameter was parsed.
			if(this.params == null)
				return false;
			return (this.params.containsKey("url"))?true:false;
		}
		public String getSchema() {
			return schema;
		}
		public void setSchema(String schema) {
			this.schema = schema;
		}
		public String getPageview() {
			return pageview;
		}
		public void setPageview(String pageview) {
			this.pageview = pageview;
		}
		public HashMap<String, String> getParams() {
			return params;
		}
		public void setParams(HashMap<String, String> params) {
			this.params = params;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
	}
	
	/**
	 * The OA navigation events come first. A URL event is appended last and carries the model
	 * label chosen there, which is null for an unmatched pageview.
	 */
	private LinkedList<PushEvent> generateDispatchQueue(
			DispatchUrlBean msg) {
		LinkedList<PushEvent> queue = new LinkedList<PushEvent>();
		String modelName = null;
		modelName = generateOaQueue(queue, msg);
		if(msg.isOaWapTargetMessage()) {
			PushEvent event = PushEvent.obtainInstance(0);
			event.setUrl(msg.getUrl());
			event.setModelName(modelName);
			queue.add(event);
		}
		return queue;
	}
	private String generateOaQueue(LinkedList<PushEvent> queue, 
			DispatchUrlBean urlMsg) {
		String modelName = null;
		String pageview = urlMsg.getPageview();
		if(pageview == null)
			return modelName;
		// "apphome" adds no events and leaves the label null, the same as an unknown pageview.
		if("apphome".equals(pageview.trim())) {
		} else if("officehome".equals(pageview.trim())) {
			PushEvent event = PushEvent.obtainInstance(1);
			event.setTarget(OfficeFragmentActivity.class);
			event.setParams(urlMsg.getParams());
			queue.add(event);
			modelName = "OA首页";
		} else if("report".equals(pageview.trim())) {
			// The three events are queued in this order: the activity first, then the home
			// fragment, then the report fragment. All three get the same params.
			PushEvent event = PushEvent.obtainInstance(1);
			event.setTarget(OfficeFragmentActivity.class);
			event.setParams(urlMsg.getParams());
			queue.add(event);
			event = PushEvent.obtainInstance(2);
			event.setTarget(IndexHomeFragment.class);
			event.setParams(urlMsg.getParams());
			queue.add(event);
			event = PushEvent.obtainInstance(2);
			event.setTarget(ReportFragment.class);
			event.setParams(urlMsg.getParams());
			queue.add(event);
			modelName = "报表";
		} else if("notice".equals(pageview.trim())) {
			PushEvent event = PushEvent.obtainInstance(1);
			event.setTarget(OfficeFragmentActivity.class);
			event.setParams(urlMsg.getParams());
			queue.add(event);
			event = PushEvent.obtainInstance(2);
			event.setTarget(IndexHomeFragment.class);
			event.setParams(urlMsg.getParams());
			queue.add(event);
			event = PushEvent.obtainInstance(2);
			event.setTarget(NoticeFragment.class);
			event.setParams(urlMsg.getParams());
			queue.add(event);
			modelName = "公告";
		}
		return modelName;
	}
	
	@Deprecated
	public boolean isNeedLogin(int id) {
		return true;
	}
	@Deprecated
	public boolean isThirdPartAppMessage(int id) {
		return false;
	}
	@Deprecated
	public boolean isOaDispatchMessage(int id) {
		return false;
	}
	
	public LinkedList<PushEvent> getDispatchQueue(int id) {
		return arrDispatQueue.get(id);
	}
	public PullService.PushMessageItemBean getPushMessageBean(int id) {
		return arrDispatMsg.get(id);
	}
	/**
	 * An unknown id gives false.
	 */
	public boolean isWapMessage(int id) {
		DispatchUrlBean url = arrDispatUrl.get(id);
		return url==null?false:url.isOaWapTargetMessage();
	}
	@Deprecated
	public boolean shouldLoadBySysBrowser(int id) {
		return false;
	}
	@Deprecated
	public boolean shouldLoadByOaBrowser(int id) {
		return false;
	}
	/** 返回和id相对应的wab消息的Url地址 **/
	public String getWabUrl(int id) {
		// Null both for an unknown id and for a message without a url parameter.
		DispatchUrlBean urlBean = arrDispatUrl.get(id);
		return (urlBean == null) ? null : urlBean.getUrl();
	}
	@Deprecated
	public static class DispatchMessageBean implements Parcelable {
		static final int URL_TYPE_OA = 1;
		public static final int URL_TYPE_OA_BROWSER = 2;
		public static final int URL_TYPE_THIRD_PART_APP = 3;
		public static final int URL_TYPE_SYS_BROWSER = 4;
		public static final String IS_NEED_LOGIN = "1";
		private int urltype;
		private String url;
		private String isneedlogin;
		public int getUrltype() {
			return urltype;
		}
		public void setUrltype(int urltype) {
			this.urltype = urltype;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public String getIsneedlogin() {
			return isneedlogin;
		}
		public void setIsneedlogin(String isneedlogin) {
			this.isneedlogin = isneedlogin;
		}
		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(urltype);
			dest.writeString(url);
			dest.writeString(isneedlogin);
		}

		public void readFromParcel(Parcel src, int flags) {
			urltype = src.readInt();
			url = src.readString();
			isneedlogin = src.readString();
		}
		/**
		 * Builds an empty bean and fills it through readFromParcel. The -1 flags value is not
		 * read.
		 */
		public static final Parcelable.Creator<DispatchMessageBean> CREATOR = new Creator<DispatchMessageBean>(){  
	        @Override  
	        public DispatchMessageBean createFromParcel(Parcel source) {  
	        	DispatchMessageBean msg = new DispatchMessageBean();  
	        	msg.readFromParcel(source, -1);  
	            return msg;  
	        }
	        		
	        @Override  
	        public DispatchMessageBean[] newArray(int size) {  
	            return new DispatchMessageBean[size];  
	        }  
	    };  
	}
}
