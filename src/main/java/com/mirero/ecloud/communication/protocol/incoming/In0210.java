/*
 * Decodes a favourites notice and passes a ChatFavoriteModel, an ID count and an ID array to
 * collectionNotice. After a 14-byte header, operation type 3 yields a list of 8-byte message IDs.
 * Any other type fills one favourite record whose tail depends on msg_type: 0 reads the rest as
 * text, 7 reads fixed-width file fields, and 1 to 4 read a zero-terminated name and path. wNum and
 * ddwMsgID are only set for type 3 and otherwise stay 0 and null.
 */
package com.mirero.ecloud.communication.protocol.incoming;

import android.util.Log;

import com.mirero.ecloud.communication.impl.ECloudMessenger;
import com.mirero.ecloud.communication.protocol.ByteBufferUtils;
import com.mirero.ecloud.communication.protocol.ECloudSession;
import com.mirero.ecloud.communication.protocol.IncomingMessage;
import com.mirero.ecloud.im.collection.ChatFavoriteModel;

import java.util.HashMap;

/**
 * 收藏通知 Description:
 */

public class In0210 extends IncomingMessage {
	private int companyID;// 操作员帐号所在公司 ID
	private int userID;// 用户ID
	private int terminal;// 终端类型
	private int operateType;// 操作类型，3为全部删除
	private int totalNum;// 总分片数
	private int curNum;// 当前分片号
	private long messageid;// 消息id
	private HashMap<String, String> images = new HashMap<String, String>();
	private String content = "";
	private int wNum;// 收藏条数
	private long[] ddwMsgID;// 消息id[收藏id组]
	private ChatFavoriteModel model = new ChatFavoriteModel();
	private String content1 = "";

	/*
	 * (non-Javadoc) 对这个ie的信息的解析之后的需要执行的处理
	 * 
	 * @see
	 * com.mirero.ecloud.communication.protocol.IncomingMessage#messageReceived
	 * (com.mirero.ecloud.communication.protocol.ECloudSession)
	 */
	@Override
	public void messageReceived(ECloudSession session) {
		ECloudMessenger messenger = session.getMessenger();
		messenger.collectionNotice(model, wNum, ddwMsgID);
	}

	@Override
	public void decode(byte[] bytes) {
		super.decode(bytes);
		int pos = 0;
		byte[] temp = new byte[4];
		int offset = 4;

		System.arraycopy(body, pos, temp, 0, offset);
		companyID = bytes4ToInt(temp);
		pos += offset;

		System.arraycopy(body, pos, temp, 0, offset);
		userID = bytes4ToInt(temp);
		pos += offset;

		terminal = body[pos];
		pos += 1;

		operateType = body[pos];
		pos++;

		offset = 2;
		System.arraycopy(body, pos, temp, 0, offset);
		totalNum = bytes2ToInt(temp);
		pos += offset;

		System.arraycopy(body, pos, temp, 0, offset);
		curNum = bytes2ToInt(temp);
		pos += offset;
		int i, s, f, j, c, b;
		if (operateType != 3) {
			offset = 4;
			System.arraycopy(body, pos, temp, 0, offset);
			// From here userID is reused as scratch for each record field, so after this branch it
			// no longer holds the header user ID.
			userID = bytes4ToInt(temp);
			model.setId(userID);

			pos += offset;
			System.arraycopy(body, pos, temp, 0, offset);
			userID = bytes4ToInt(temp);
			model.setUserid(userID);
			pos += offset;
			System.arraycopy(body, pos, temp, 0, offset);
			userID = bytes4ToInt(temp);
			model.setUpdatetime(userID);
			pos += offset;
			// This call must stay before the isgroup read, which reuses operateType to hold that
			// byte. One byte at 26 is then skipped, and the sender ID is read at 27.
			model.setUpdatetype(operateType);

			pos += 1;
			// 发送者
			System.arraycopy(body, pos, temp, 0, 4);
			userID = bytes4ToInt(temp);
			model.setSerder(userID);

			pos += 4;
			// isgroup
			operateType = body[pos];
			model.setIsgroup(operateType);
			pos++;

			// 群组id
			System.arraycopy(body, pos, temp, 0, 4);
			userID = bytes4ToInt(temp);
			model.setGroupid(userID + "");

			// The group ID slot spans 20 bytes from 32. Its first four bytes are read as an int
			// and stored as a decimal string, and the message ID follows at 52.
			pos += 20;

			byte[] temp_ = new byte[8];
			System.arraycopy(body, pos, temp_, 0, temp_.length);
			messageid = ByteBufferUtils.bytes8ToLong(temp_);
			Log.i("IncomingMessage", String.format("收到收藏msg_id=%s", messageid));
			model.setMsg_id(messageid);

			pos += 8;

			System.arraycopy(body, pos, temp, 0, 4);
			userID = bytes4ToInt(temp);
			model.setSendtime(userID + "");

			pos += 4;

			System.arraycopy(body, pos, temp, 0, 2);
			userID = bytes2ToInt(temp);
			model.setMsg_type(userID);

			pos += 2;

			System.arraycopy(body, pos, temp, 0, 2);
			userID = bytes2ToInt(temp);
			model.setMsg_size(userID);

			pos += 2;

			// The common part ends at 68 after msg_type and msg_size; msg_type values not handled
			// below leave only the common fields set.
			if (model.getMsg_type() == 0) {

				pos += 10;
				// Text starts at 78; the max with 0 gives an empty array when the body ends before
				// that point.
				byte[] tempby = new byte[Math.max(0, body.length - pos)];
				System.arraycopy(body, pos, tempby, 0, tempby.length);
				String content1 = new String(tempby).trim();
				model.setMessage(content1);

			} else if (model.getMsg_type() == 7) {
				pos += 10;
				System.arraycopy(body, pos, temp, 0, 4);
				int filelen = bytes4ToInt(temp);
				pos += 4;

				// File length is at 78, a 301-byte name at 82, a 41-byte URL at 383 and message
				// text from 424 to the end. A body shorter than 424 bytes makes these copies
				// throw.
				byte[] tempby = new byte[301];
				System.arraycopy(body, pos, tempby, 0, tempby.length);
				String filename = new String(tempby).trim();

				pos += tempby.length;

				f = pos;

				tempby = new byte[41];
				System.arraycopy(body, f, tempby, 0, tempby.length);
				String fileurl = new String(tempby).trim();

				f = f + tempby.length;

				model.setFilelen(filelen + "");

				model.setFileName(filename);
				model.setFileurl(fileurl);

				tempby = new byte[body.length - f];
				System.arraycopy(body, f, tempby, 0, tempby.length);
				String message = new String(tempby).trim();

				model.setMessage(message);

			} else if (model.getMsg_type() == 1 || model.getMsg_type() == 2
					|| model.getMsg_type() == 4 || model.getMsg_type() == 3) {
				byte[] tempby;
				// 文件长度
				System.arraycopy(body, pos, temp, 0, 4);
				int filelen = bytes4ToInt(temp);

				pos += 4;
				// Counts non-zero bytes from absolute offset 72, where the name starts. With
				// "a.jpg" at 72 to 76 and a zero at 77, j is 5 and the copy takes 6 bytes, and
				// trim removes the trailing zero.
				for (j = 0; j + 72 < body.length && body[j + 72] != 0x00; j++)
					;
				tempby = new byte[Math.max(0, Math.min(j + 1, body.length - pos))];
				System.arraycopy(body, pos, tempby, 0, tempby.length);
				// 保存文件名
				String filename = new String(tempby).trim();
				pos = 72;
				pos += tempby.length;
				s = pos;
				// 跳过路径前的0
				c = 0;
				// Continuing that example, zeros at 78 and 79 give c = 2, so the path starts at
				// 80; with "/x/y" there and a zero at 84, b is 4.
				if (s < body.length && body[s] == 0x00) {
					for (c = 0; s + c < body.length && body[s + c] == 0x00; c++)
						;
				}
				s += c;

				for (b = 0; s + b < body.length && body[s + b] != 0x00; b++)
					;
				tempby = new byte[Math.max(0, Math.min(b + 1, body.length - s))];
				System.arraycopy(body, s, tempby, 0, tempby.length);
				// 文件路径
				String fileurl = new String(tempby).trim();
				// 文件大小
				model.setFilelen(filelen + "");
				model.setFileName(filename);
				model.setFileurl(fileurl);
			}
		} else {
			System.arraycopy(body, pos, temp, 0, 2);
			wNum = bytes2ToInt(temp);
			pos = pos + 2;
			// Caps the count at the whole 8-byte IDs left after offset 16: wNum 5 with a 40-byte
			// body gives (40 - 16) / 8 = 3.
			wNum = Math.max(0, Math.min(wNum, (body.length - pos) / 8));
			ddwMsgID = new long[wNum];
			model.setUpdatetype(operateType);
			for (i = 0; i < wNum; i++) {
				byte[] temp_ = new byte[8];
				System.arraycopy(body, pos, temp_, 0, temp_.length);
				messageid = ByteBufferUtils.bytes8ToLong(temp_);
				ddwMsgID[i] = messageid;// [收藏id组]
				pos = pos + 8;


			}
		}

	}

}
