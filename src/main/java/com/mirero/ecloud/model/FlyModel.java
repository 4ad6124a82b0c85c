package com.mirero.ecloud.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 飞机大联动上传记录
 * One flight-photo upload (row of im_mmtf): flight date, airport, flight and registration numbers,
 * the uploader, the state and error code of the upload, and its images. The images are kept in the
 * table as one JSON array (object2Json / json2Object).
 */
public class FlyModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private int _id;
	private String date;
	private long uploadtime;
	private String airport;
	private String flyNum;// 航班号
	private String loginNum;// 机号
	private int status;// 上传状态
	private String errcode;
	private int userid;
	private String usercode;
	private List<FlyImage> images = new ArrayList<FlyImage>();

	/**
	 * 一张待上传的图片: source file, compressed copy, name on the server, upload token and state.
	 */
	public class FlyImage implements Serializable {

		private static final long serialVersionUID = 1L;

		private String srcPath;
		private String destPath;
		private String imgName;
		private String token;
		private int status;

		public String getSrcPath() {
			return srcPath;
		}

		public void setSrcPath(String srcPath) {
			this.srcPath = srcPath;
		}

		public String getDestPath() {
			return destPath;
		}

		public void setDestPath(String destPath) {
			this.destPath = destPath;
		}

		public String getImgName() {
			return imgName;
		}

		public void setImgName(String imgName) {
			this.imgName = imgName;
		}

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}
	}

	/**
	 * The images as a JSON array of objects with the keys srcPath, destPath, imgName, token and
	 * status.
	 */
	public String object2Json() {
		JSONArray array = new JSONArray();
		try {
			for (FlyImage image : images) {
				JSONObject item = new JSONObject();
				item.put("srcPath", image.getSrcPath());
				item.put("destPath", image.getDestPath());
				item.put("imgName", image.getImgName());
				item.put("token", image.getToken());
				item.put("status", image.getStatus());
				array.put(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array.toString();
	}

	/**
	 * Replaces the images with those of a JSON array written by object2Json. Empty or broken text
	 * leaves no images.
	 */
	public void json2Object(String json) {
		images.clear();
		if (json == null || json.length() == 0) {
			return;
		}
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				FlyImage image = new FlyImage();
				image.setSrcPath(item.optString("srcPath", null));
				image.setDestPath(item.optString("destPath", null));
				image.setImgName(item.optString("imgName", null));
				image.setToken(item.optString("token", null));
				image.setStatus(item.optInt("status"));
				images.add(image);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public long getUploadtime() {
		return uploadtime;
	}

	public void setUploadtime(long uploadtime) {
		this.uploadtime = uploadtime;
	}

	public String getAirport() {
		return airport;
	}

	public void setAirport(String airport) {
		this.airport = airport;
	}

	public String getFlyNum() {
		return flyNum;
	}

	public void setFlyNum(String flyNum) {
		this.flyNum = flyNum;
	}

	public String getLoginNum() {
		return loginNum;
	}

	public void setLoginNum(String loginNum) {
		this.loginNum = loginNum;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getErrcode() {
		return errcode;
	}

	public void setErrcode(String errcode) {
		this.errcode = errcode;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUsercode() {
		return usercode;
	}

	public void setUsercode(String usercode) {
		this.usercode = usercode;
	}

	public List<FlyImage> getImages() {
		return images;
	}
}
