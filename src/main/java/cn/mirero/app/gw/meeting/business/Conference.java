/*
 * Wraps each meeting-room endpoint of the meeting service as a blocking static call. Each method
 * turns its arguments into string RequestParams and builds the endpoint URL from a fixed base plus
 * the endpoint name. It then calls SyncHttp.doGet with isLogin true, so the stored login name and
 * passwd value are appended. The anonymous ResponseHandler it passes maps the body to a bean
 * through GsonUtils; roomDetail instead splits the body by hand with JSONObject. A null result can
 * come from a failed request or a non-success status inside SyncHttp, or from an empty body where
 * the handler checks for one, so every caller must null-check.
 */
package cn.mirero.app.gw.meeting.business;

import android.text.TextUtils;

import cn.mirero.app.gw.meeting.bean.BookableRoomOfCurrentDay;
import cn.mirero.app.gw.meeting.bean.BuildingsBasicData;
import cn.mirero.app.gw.meeting.bean.CheckInResponse;
import cn.mirero.app.gw.meeting.bean.ConferenceRoom;
import cn.mirero.app.gw.meeting.bean.IsHasCheckIn;
import cn.mirero.app.gw.meeting.bean.Reservation;
import cn.mirero.app.gw.meeting.bean.RoomDetail;
import cn.mirero.app.gw.meeting.bean.SearchRoomsInfo;
import cn.mirero.app.gw.meeting.bean.SimpleResponse;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Conference extends Common
{
	private static final String TAG = Conference.class.getSimpleName();
	
	/**
	 * 获取一天内有空闲时间的会议室列表信息
	 * 
	 * @return BookableRoomOfCurrentDay 空闲时间列表数据
	 */
	public static BookableRoomOfCurrentDay getBookableRoomOfCurrentDay()
	{
		// The base ends in a slash, so concatenation gives …/meeting/getBookableRoomOfCurrentDay;
		// the only query values sent are the login pair and time added by doGet.
		String url = getAbsoluteUrl("http://app.office-portal.example/mobileOffice_if_v1_2/meeting/",
				"getBookableRoomOfCurrentDay");
		// This handler has no empty-body check, so what an empty reply yields is left to
		// GsonUtils.string2Object.
		return (BookableRoomOfCurrentDay) SyncHttp.doGet(url, true, null,
				new SyncHttp.ResponseHandler()
				{
					@Override
					public Object handleResponse(String strReponse)
					{
						return (BookableRoomOfCurrentDay) GsonUtils
								.string2Object(strReponse,
										BookableRoomOfCurrentDay.class);
					}
				});
	}
	
	/**
	 * 发起预订会议室
	 * 
	 * @param roomId
	 * @param startTime
	 * @param endTime
	 * @param subject
	 */
	public static SimpleResponse bookingRoom(int roomId, long startTime,
			long endTime, String subject)
	{
		// Numbers become decimal strings through "" + value, e.g. roomId 12 is sent as "12";
		// subject is put as given.
		RequestParams params = new RequestParams();
		params.put("roomId", "" + roomId);
		params.put("startTime", "" + startTime);
		params.put("endTime", "" + endTime);
		params.put("subject", subject);
		String url = getAbsoluteUrl("http://app.office-portal.example/mobileOffice_if_v1_2/meeting/",
				"bookingRoom");
		// The booking travels as a GET with every field in the query string; null comes back both
		// when the request fails and when the body is empty.
		return (SimpleResponse) SyncHttp.doGet(url, true, params,
				new SyncHttp.ResponseHandler()
				{
					@Override
					public Object handleResponse(String strRes)
					{
						return !TextUtils.isEmpty(strRes) ? (SimpleResponse) GsonUtils
								.string2Object(strRes, SimpleResponse.class) : null;
					}
				});
	}
	
	/**
	 * 根据二维码返回的roomCode获取roomDetail数据
	 * 
	 * @param roomCode
	 * @param startTime
	 */
	public static RoomDetail roomDetailByRoomCode(String roomCode,
			long startTime)
	{
		RequestParams params = new RequestParams();
		params.put("roomCode", roomCode);
		params.put("startTime", "" + startTime);
		String url = getAbsoluteUrl("http://app.office-portal.example/mobileOffice_if_v1_2/meeting/",
				"roomDetailByRoomCode");
		// Unlike roomDetail, the whole body is mapped to RoomDetail in one step, with no
		// empty-body check.
		return (RoomDetail) SyncHttp.doGet(url, true, params,
				new SyncHttp.ResponseHandler()
				{
					@Override
					public Object handleResponse(String strRes)
					{
						return (RoomDetail) GsonUtils.string2Object(strRes,
								RoomDetail.class);
					}
				});
	}
	
	/**
	 * 获取会议室当日的可用时间
	 * 
	 * @param roomId
	 * @param startTime
	 */
	public static RoomDetail roomDetail(int roomId, long startTime)
	{
		RequestParams params = new RequestParams();
		params.put("roomId", "" + roomId);
		params.put("startTime", "" + startTime);
		String url = getAbsoluteUrl("http://app.office-portal.example/mobileOffice_if_v1_2/meeting/",
				"roomDetail");
		return (RoomDetail) SyncHttp.doGet(url, true, params,
				new SyncHttp.ResponseHandler()
				{
					@Override
					public Object handleResponse(String strRes)
					{
						// An empty body yields this empty RoomDetail rather than null, so the
						// caller gets a non-null object with room and times unset; only a JSON
						// parse error returns null.
						RoomDetail rd = new RoomDetail();
						if (!TextUtils.isEmpty(strRes))
						{
							try
							{
								// The body is split by hand so that room and times can each be
								// parsed with its own target type.
								JSONObject jsonObj = NBSJSONObjectInstrumentation.init(strRes);
								// Both keys are optional: a missing room leaves rd.room unset and
								// a missing times leaves rd.times unset, without failing the call.
								if (jsonObj.has("room"))
								{
									// getString returns the nested object's JSON text, which is
									// fed back through Gson as a ConferenceRoom.
									String roomStr = jsonObj.getString("room");
									ConferenceRoom room = (ConferenceRoom) GsonUtils
											.string2Object(roomStr,
													ConferenceRoom.class);
									rd.room = room;
								}
								if (jsonObj.has("times"))
								{
									String timesStr = jsonObj
											.getString("times");
									// The anonymous TypeToken subclass keeps the generic element
									// type at runtime, so Gson builds DayFreeTimeline elements
									// instead of untyped maps.
									Type type = new TypeToken<List<RoomDetail.DayFreeTimeline>>()
									{
									}.getType();
									List<RoomDetail.DayFreeTimeline> freetimes = (List<RoomDetail.DayFreeTimeline>) GsonUtils
											.string2List(timesStr, type);
									rd.times = freetimes;
								}
							} catch (JSONException e)
							{
								// A JSONException from init or getString drops any partially
								// filled RoomDetail, and doGet passes this null on to the caller.
								return null;
							}
						}
						return rd;
					}
				});
	}
	
	/**
	 * 投诉
	 * 
	 * @param roomId
	 * @param bookingId
	 * @param comments
	 */
	public static SimpleResponse complaint(int roomId, long bookingId,
			String comments)
	{
		// bookingId is a long and is sent as its decimal text, in the same way as roomId.
		RequestParams params = new RequestParams();
		params.put("roomId", "" + roomId);
		params.put("bookingId", "" + bookingId);
		params.put("comments", comments);
		String url = getAbsoluteUrl("http://app.office-portal.example/mobileOffice_if_v1_2/meeting/",
				"complaint");
		return (SimpleResponse) SyncHttp.doGet(url, true, params,
				new SyncHttp.ResponseHandler()
				{
					@Override
					public Object handleResponse(String strRes)
					{
						return !TextUtils.isEmpty(strRes) ? (SimpleResponse) GsonUtils
								.string2Object(strRes, SimpleResponse.class) : null;
					}
				});
	}
	
	/**
	 * 建筑物基本
	 */
	public static ArrayList<BuildingsBasicData> getBuildingsBasicData()
	{
		String url = getAbsoluteUrl("http://app.office-portal.example/mobileOffice_if_v1_2/meeting/",
				"getBuildingsBasicData");
		// The body is expected to be a JSON array; the TypeToken gives string2List the
		// BuildingsBasicData element type, so the cast to ArrayList holds for the result.
		return (ArrayList<BuildingsBasicData>) SyncHttp.doGet(url, true, null,
				new SyncHttp.ResponseHandler()
				{
					@Override
					public Object handleResponse(String strRes)
					{
						return !TextUtils.isEmpty(strRes) ? GsonUtils
								.string2List(strRes,
										new TypeToken<ArrayList<BuildingsBasicData>>()
										{
										}.getType()) : null;
					}
				});
	}
	
	/**
	 * 查询空闲会议室
	 * 
	 * @param buildingId
	 * @param floorId
	 * @param startTime
	 * @param minSeat
	 * @param maxSeat
	 */
	public static SearchRoomsInfo searchRoomsInfo(int buildingId,
			String floorId, long startTime, int minSeat, int maxSeat)
	{
		
		// floorId is put as the given string, while buildingId and the seat bounds are converted
		// from ints; minSeat and maxSeat are sent as passed.
		RequestParams params = new RequestParams();
		params.put("buildingId", "" + buildingId);
		params.put("floorId", floorId);
		params.put("startTime", "" + startTime);
		params.put("minSeat", "" + minSeat);
		params.put("maxSeat", "" + maxSeat);
		String url = getAbsoluteUrl("http://app.office-portal.example/mobileOffice_if_v1_2/meeting/",
				"searchRoomsInfo");
		return (SearchRoomsInfo) SyncHttp.doGet(url, true, params,
				new SyncHttp.ResponseHandler()
				{
					@Override
					public Object handleResponse(String strRes)
					{
						return !TextUtils.isEmpty(strRes) ? (SearchRoomsInfo) GsonUtils
								.string2Object(strRes, SearchRoomsInfo.class)
								: null;
					}
				});
	}
	
	/**
	 * 会议室签到
	 * 
	 * @param roomCode
	 */
	public static CheckInResponse checkIn(String roomCode)
	{
		
		// Only the room code goes into the query; the user is identified by the login pair that
		// doGet adds.
		RequestParams params = new RequestParams();
		params.put("roomCode", roomCode);
		String url = getAbsoluteUrl("http://app.office-portal.example/mobileOffice_if_v1_2/meeting/",
				"checkIn");
		return (CheckInResponse) SyncHttp.doGet(url, true, params,
				new SyncHttp.ResponseHandler()
				{
					@Override
					public Object handleResponse(String strRes)
					{
						return !TextUtils.isEmpty(strRes) ? (CheckInResponse) GsonUtils
								.string2Object(strRes, CheckInResponse.class)
								: null;
					}
				});
	}
	
	/**
	 * 会议签退
	 * 
	 * @param bookingid
	 */
	public static SimpleResponse checkOut(long bookingid)
	{
		// The parameter bookingid is sent under the key bookingId.
		RequestParams params = new RequestParams();
		params.put("bookingId", "" + bookingid);
		String url = getAbsoluteUrl("http://app.office-portal.example/mobileOffice_if_v1_2/meeting/",
				"checkOut");
		return (SimpleResponse) SyncHttp.doGet(url, true, params,
				new SyncHttp.ResponseHandler()
				{
					@Override
					public Object handleResponse(String strRes)
					{
						return !TextUtils.isEmpty(strRes) ? (SimpleResponse) GsonUtils
								.string2Object(strRes, SimpleResponse.class)
								: null;
					}
				});
	}
	
	/**
	 * 查询是否进行过扫描签到
	 */
	public static IsHasCheckIn isHasCheckIn()
	{
		// Takes no arguments, so the answer depends only on the user named by the login pair that
		// doGet appends.
		String url = getAbsoluteUrl("http://app.office-portal.example/mobileOffice_if_v1_2/meeting/",
				"isHasCheckIn");
		return (IsHasCheckIn) SyncHttp.doGet(url, true, null,
				new SyncHttp.ResponseHandler()
				{
					@Override
					public Object handleResponse(String strRes)
					{
						return !TextUtils.isEmpty(strRes) ? (IsHasCheckIn) GsonUtils
								.string2Object(strRes, IsHasCheckIn.class)
								: null;
					}
				});
	}
	
	/**
	 * 查询我的预订
	 */
	public static List<Reservation> myBooking()
	{
		String url = getAbsoluteUrl("http://app.office-portal.example/mobileOffice_if_v1_2/meeting/",
				"myBooking");
		// Null means a failure or an empty body, so an empty list only comes from a body holding
		// an empty JSON array.
		return (List<Reservation>) SyncHttp.doGet(url, true, null,
				new SyncHttp.ResponseHandler()
				{
					@Override
					public Object handleResponse(String strRes)
					{
						return !TextUtils.isEmpty(strRes) ? (List<Reservation>) GsonUtils
								.string2List(strRes,
										new TypeToken<List<Reservation>>()
										{
										}.getType()) : null;
					}
				});
	}
	
	/**
	 * 取消预定
	 * 
	 * @param bookingId
	 */
	public static SimpleResponse cancleBooking(long bookingId)
	{
		RequestParams params = new RequestParams();
		params.put("bookingId", "" + bookingId);
		// The URL segment is the literal cancleBooking, separate from the method name, so renaming
		// the method does not change the request.
		String url = getAbsoluteUrl("http://app.office-portal.example/mobileOffice_if_v1_2/meeting/",
				"cancleBooking");
		return (SimpleResponse) SyncHttp.doGet(url, true, params,
				new SyncHttp.ResponseHandler()
				{
					@Override
					public Object handleResponse(String strRes)
					{
						return !TextUtils.isEmpty(strRes) ? (SimpleResponse) GsonUtils
								.string2Object(strRes, SimpleResponse.class)
								: null;
					}
				});
	}
	
}
