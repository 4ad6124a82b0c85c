package standin.im;

import standin.Backend;

/**
 * The IM server's neighbours, installed on the stand-in backend with the IM server they act on:
 * the conference middleware, the robot, the service accounts, the file servers (portraits,
 * flight photos, upgrade) and the organisation database of the first login. {@link #current()}
 * gives them to runs that look at or drive them.
 */
public final class Services {

	private static volatile Services current;

	public final ImServer im;
	public final Middleware middleware;
	public final Robot robot;
	public final Platforms platforms;
	public final ImFiles files;

	private Services(Backend b, ImServer im) {
		this.im = im;
		middleware = Middleware.install(b, im);
		robot = Robot.install(b, im);
		platforms = Platforms.install(im);
		files = ImFiles.install(b, im);
		OrgDatabase.install(b, im);
	}

	public static Services install(Backend b, ImServer im) {
		current = new Services(b, im);
		return current;
	}

	/**
	 * A new employee of a department, from now on (the data file stays as it is); for runs that
	 * change the company while the app is logged in. {@link #removeUser} takes it back.
	 */
	public void addUser(int id, String code, String name, int dept) {
		synchronized (im) {
			ImData.User u = new ImData.User();
			u.id = id;
			u.code = code;
			u.password = "123456";
			u.name = name;
			u.nameEn = code;
			u.sex = 1;
			u.depts = new int[] { dept };
			u.position = u.tel = u.phone = u.email = u.sign = "";
			u.updateTime = ImServer.now();
			im.data().users.put(id, u);
		}
	}

	public void removeUser(int id) {
		synchronized (im) {
			im.data().users.remove(id);
		}
	}

	/** the users a broadcast (by the broadcast id its parts carry) has been sent to */
	public java.util.Set<Integer> broadcastReceivers(long srcMsgId) {
		return im.broadcastReceivers(srcMsgId);
	}

	/** the services of the running backend */
	public static Services current() {
		return current;
	}
}
