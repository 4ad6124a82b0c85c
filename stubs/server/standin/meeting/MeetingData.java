/*
 * Stand-in backend, meeting-room booking: the data of stubs/server/data/meeting.json.
 *   users:     loginName, password (plain; the login sends it RSA-encrypted), realName
 *   buildings: buildingId, buildingNum, floors [{floorId, floorNum}]
 *   rooms:     roomId, floorId, roomNum, seatsCount, isHasVideo/isHasPhone/isHasProjection (0|1),
 *              roomCode (the text of the room's QR code)
 *   bookings:  bookingId, roomId, loginName, subject, day (days after the day the server starts),
 *              start and end ("H:mm", local time)
 */
package standin.meeting;

import java.util.ArrayList;
import java.util.List;

final class MeetingData {

	static final class User {
		String loginName;
		String password;
		String realName;
	}

	static final class Floor {
		int floorId;
		String floorNum;
	}

	static final class Building {
		int buildingId;
		String buildingNum;
		List<Floor> floors = new ArrayList<>();
	}

	static final class Room {
		int roomId;
		int floorId;
		String roomNum;
		int seatsCount;
		int isHasVideo;
		int isHasPhone;
		int isHasProjection;
		String roomCode;
		/** set on load from floorId */
		transient Building building;
	}

	static final class Booking {
		long bookingId;
		int roomId;
		String loginName;
		String subject;
		int day;
		String start;
		String end;
		/** set on load from day, start and end; afterwards the server's state */
		transient long startTime, endTime;
		transient boolean checkedIn, checkedOut;
	}

	List<User> users = new ArrayList<>();
	List<Building> buildings = new ArrayList<>();
	List<Room> rooms = new ArrayList<>();
	List<Booking> bookings = new ArrayList<>();
}
