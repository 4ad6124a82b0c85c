/*
 * Background thread that counts seconds and raises isTurnToLogin once the count hits CLOCK_TIME
 * while isShowLogin is set, then stops counting; callers must start it and poll isTurnToLogin.
 */
package cn.mirero.app.gw.view.framework;

public class AutoClock extends Thread {
	private static AutoClock	instance;
	private final int			CLOCK_TIME		= 10800;
	private int					clock_flag		= 0;
	public boolean				running			= true;
	public boolean				isShowLogin		= false;
	private boolean				isTurnToLogin	= false;

	public boolean isTurnToLogin() {
		return isTurnToLogin;
	}

	public void setTurnToLogin(boolean isTurnToLogin) {
		this.isTurnToLogin = isTurnToLogin;
	}

	public int getClock_flag() {
		return clock_flag;
	}

	public void setClock_flag(int clock_flag) {
		this.clock_flag = clock_flag;
	}

	public AutoClock() {

	}

	public static AutoClock getInstance() {

		if (instance == null) {
			instance = new AutoClock();
		}
		return instance;
	}

	/**
	 * while true进程轮询，判断时间，如果时间达到则设置isTurnToLogin
	 */
	@Override
	public void run() {
		while (true) {
			if (running) {
				// The test is equality, so at one tick per second the flag fires about three hours
				// after the count was last reset, and only if isShowLogin is true on that exact
				// tick.
				if ((getClock_flag() == CLOCK_TIME) && isShowLogin) {
					setTurnToLogin(true);

					// 停止计时
					setRunning(false);

				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				clock_flag++;
			}
		}
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

}
