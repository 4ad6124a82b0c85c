package cn.mirero.app.gw.common.plugins;

import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * The microphone and AMR encoder of a device, for a run: MediaRecorder's own prepare() opens the
 * output file (it fails when the folder is missing, as on a device); between start() and stop() the
 * "encoder" writes an AMR-NB file: the 6-byte header "#!AMR\n" and one 32-byte frame per 20 ms.
 */
@Implements(MediaRecorder.class)
public class RecorderStandIn {

	static final byte[] HEADER = "#!AMR\n".getBytes();
	static final int FRAME = 32;
	/** The length of each file recorded, in order. */
	static final List<Long> recorded = new ArrayList<>();

	@RealObject
	private MediaRecorder real;
	private long started = -1;

	@Implementation
	protected void start() {
		started = System.currentTimeMillis();
	}

	@Implementation
	protected void stop() {
		if (started < 0) {
			throw new IllegalStateException("stop called before start");
		}
		long frames = Math.max(1, (System.currentTimeMillis() - started) / 20);
		started = -1;
		String path = ReflectionHelpers.getField(real, "mPath");
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(HEADER);
			byte[] frame = new byte[FRAME];
			frame[0] = 0x3c;
			for (long i = 0; i < frames; i++) {
				out.write(frame);
			}
			recorded.add((long) HEADER.length + frames * FRAME);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
