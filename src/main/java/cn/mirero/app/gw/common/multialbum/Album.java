/*
 * Plain holder of three public string fields for one album: its name, cover URL and number.
 */
package cn.mirero.app.gw.common.multialbum;

public class Album {

	public String mName;
	public String mCoverUrl;
	public String mNum;

	public Album() {

	}
}
