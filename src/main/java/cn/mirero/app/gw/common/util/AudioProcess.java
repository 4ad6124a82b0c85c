/*
 * Records microphone audio on a background thread into a raw file of 16-bit samples. After each
 * read, it runs an in-place FFT on the largest power-of-two prefix of the samples to keep a peak
 * value that getMaxAmplitude returns. Through the shared getInstance() object, start launches
 * RecordThread, stop ends and joins it and then passes the MP3 path to the listener, and writeMP3
 * encodes the raw file to that path and deletes it.
 */
package cn.mirero.app.gw.common.util;

import android.content.Context;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Environment;
import android.util.Log;

import com.pocketdigi.utils.FLameUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class AudioProcess {
	private String AudioName;
	private String MP3Name;
	public static final float pi = 3.1415926f;
	public OnRecordListener mRecordListener;
	/**
	 * volatile so the loop in RecordThread sees stop() clearing it without other synchronization.
	 */
	private volatile boolean isRecording = false;
	private int fenbei = 0;
	public int frequence = 0;
	private int length = 256;
	Context mContext;
	private AudioTrack track = null; // 定义是声音为播放

	private static AudioProcess recordInstance;
	private RecordThread recordThread;
	
	public void initDraw(Context context, int frequence) {
		mContext = context;
		this.frequence = frequence;
	}

	public void start(final AudioRecord audioRecord,  final int minBufferSize) {
		isRecording = true;
		isFolderExists(Environment.getExternalStorageDirectory()
					+ "/WandaOa/Voice/");
		// Both names hold only the folder here; RecordThread appends one shared timestamped base,
		// so the .raw and .mp3 files pair up.
		AudioName = Environment.getExternalStorageDirectory()
				+ "/WandaOa/Voice/";
		MP3Name = Environment.getExternalStorageDirectory()
				+ "/WandaOa/Voice/";
		recordThread = new RecordThread(audioRecord,minBufferSize);
		recordThread.start();
	}
	
	class RecordThread extends Thread {

		private AudioRecord audioRecord;
		private int minBufferSize;
		public RecordThread(AudioRecord audioRecord, int minBufferSize) {
			this.audioRecord = audioRecord;
			this.minBufferSize = minBufferSize;
		}

		public void run() {
			try {
				short[] buffer = new short[minBufferSize];
				audioRecord.startRecording();
				String  temp = "wandaOAVoice_" + System.currentTimeMillis();
				AudioName += temp+".raw";
				MP3Name += temp+".mp3";
				File file = new File(AudioName);
				if (file.exists()) {
					file.delete();
					file.createNewFile();
				}
				DataOutputStream fos = new DataOutputStream(
						new BufferedOutputStream(new FileOutputStream(
								file)));

				try {
				while (isRecording) {
					int res = audioRecord.read(buffer, 0, minBufferSize);
					for (int i = 0; i < res; i++) {
						// writeShort stores each sample high byte first, so the raw file is
						// big-endian 16-bit PCM.
						fos.writeShort(buffer[i]);
					}
					// A failed or empty read gives length 0, and one sample gives 1; both skip the
					// FFT, which needs at least two points.
					length = up2int(res);
					if (length < 2) {
						continue;
					}
					short[] tmpBuf = new short[length];
					System.arraycopy(buffer, 0, tmpBuf, 0, length);
					Complex[] complexs = new Complex[length];
					for (int i = 0; i < length; i++) {
						complexs[i] = new Complex((double) tmpBuf[i]);
					}
					fft(complexs, length); // 做变换
					
					fenbei=0;
					for(int i=0;i<length;i++){
						fenbei=Math.max(fenbei, complexs[i].getIntValues());
					}
				}
				} finally {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs in finally so the file is closed and the recorder released even when a read
				// or the FFT throws.
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;
				}
			} catch (Exception e) {
				Log.i("Rec E", e.toString());
			}
			super.run();
		}
	}
	boolean isFolderExists(String strFolder) {

		File file = new File(strFolder);

		if (!file.exists()) {
			if (file.mkdirs()) {
				return true;
			} else
				return false;
		}
		return true;
	}
	public void stop() {
		isRecording = false;
		// 等录音线程写完并关闭文件
		try {
			// Joining makes sure the raw file is complete before the listener learns the MP3 path.
			recordThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if(mRecordListener!=null){
			mRecordListener.method(MP3Name);
		}
		
	}

	public void writeMP3() {
		File file = new File(AudioName);
		if (file.exists()) {
			FLameUtils lameUtils = new FLameUtils(1, frequence, 96);
			lameUtils.raw2mp3(AudioName, MP3Name);
			deleteRecords();
		}

	}

	// 返回不大于iint的最大2的幂
	private int up2int(int iint) {
		// For 1000, num doubles up to 1024, the first value above 1000, and the shift returns 512;
		// zero or negative input returns 0.
		int num = 1;
		while (num <= iint) {
			num = num << 1;
		}
		return num >> 1;
	}

	/**
	 * Iterative radix-2 transform done in place; N must be a power of two of at least 2, which the
	 * caller's length check ensures.
	 */
	public void fft(Complex[] xin, int N) {
		int f = N;
		Complex w = new Complex();
		Complex t;
		Complex temp = new Complex();

		int i, j, k;
		// 变址
		int I = N / 2;
		int J;
		int L;
		int M = 1;

		// M counts the stages as log2 N: for N=512 the halvings reach 1 after eight more steps,
		// leaving M=9.
		while ((f = f / 2) != 1) {
			M++;
		}

		int N1 = N - 2;
		// j starts as the bit reverse of 1; swapping only when i<j exchanges each pair once.
		j = I;
		/** 变址运算 */
		for (i = 1; i <= N1; i++) {
			if (i < j) {
				t = xin[j];
				xin[j] = xin[i];
				xin[i] = t;
			}
			k = I;
			while (j >= k) {
				j = j - k;
				k = k / 2;
			}
			j = j + k;
		}

		int le, le2;
		/** FFT运算核 */
		for (L = 1; L <= M; L++) {
			le = (int) Math.pow(2.0, (double) L);

			le2 = le / 2;
			J = le2 + 1;
			for (j = 0; j < le2; j++) {
				float p = 6.283185f / le;
				w.real = Math.cos((double) (j * p));
				w.image = -1 * Math.sin((double) (j * p));
				for (i = j; i < N; i = i + le) {
					temp = xin[i + le2].cc(w);
					xin[i + le2] = xin[i].cut(temp);
					xin[i] = xin[i].sum(temp);
				}
			}
		}
	}

	public boolean deleteRecords() {
		File file = new File(AudioName);
		if (!file.exists()) {
			return false;
		}
		return file.delete();
	}

	/* 单例录音类 */
	public static AudioProcess getInstance() {
		if (recordInstance == null) {
			synchronized (AudioProcess.class) {
				if (recordInstance == null) {
					recordInstance = new AudioProcess();
				}
			}
		}
		return recordInstance;
	}

	public void getName(OnRecordListener recordListener) {
		mRecordListener = recordListener;
	}

	public int getMaxAmplitude() {
		return fenbei;
	}


	public interface OnRecordListener {
		public void method(String path);
	}
}
