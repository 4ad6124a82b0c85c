/*
 * Profile edit contract with one setter per field: name, sex, email, phone, tel, home and
 * emergency tel, signature, position, department and user code. The album is set as a Bitmap or as
 * a resource id.
 */
package com.mirero.ecloud.ui;

import android.graphics.Bitmap;

public interface UserEditScreen extends Screen {
	public void setUserName(String userName);

	public void setSex(int sex);

	public void setEmail(String email);

	public void setPhone(String phone);

	public void setTel(String tel);

	public void setHomeTel(String homeTel);

	public void setAlbum(Bitmap bitmap);

	public void setAlbumRes(int res);

	public void setSign(String sign);

	public void setPosition(String position);

	public void setDept(String dept);

	public void setEmeTel(String emetel);

	public void setUserCode(String userCode);
}
