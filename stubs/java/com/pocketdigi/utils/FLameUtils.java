// Stand-in for com.pocketdigi.utils.FLameUtils, a JNI wrapper of the LAME MP3 encoder that no
// registry serves (its native library cannot load on a JVM). There is no MP3 encoder here, so
// raw2mp3 writes the recorded 16-bit PCM (big-endian, as AudioProcess records it) as a WAV file
// under the name given, which players still read.
package com.pocketdigi.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FLameUtils {

	private final int numChannels;
	private final int sampleRate;

	/** bitRate is the MP3 bit rate, which a WAV file has no use for. */
	public FLameUtils(int numChannels, int sampleRate, int bitRate) {
		this.numChannels = numChannels;
		this.sampleRate = sampleRate;
	}

	public boolean raw2mp3(String rawPath, String mp3Path) {
		File raw = new File(rawPath);
		int dataSize = (int) (raw.length() / 2 * 2);
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(raw)));
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(mp3Path)));
			try {
				out.writeBytes("RIFF");
				out.writeInt(Integer.reverseBytes(36 + dataSize));
				out.writeBytes("WAVEfmt ");
				out.writeInt(Integer.reverseBytes(16));
				out.writeShort(Short.reverseBytes((short) 1));
				out.writeShort(Short.reverseBytes((short) numChannels));
				out.writeInt(Integer.reverseBytes(sampleRate));
				out.writeInt(Integer.reverseBytes(sampleRate * numChannels * 2));
				out.writeShort(Short.reverseBytes((short) (numChannels * 2)));
				out.writeShort(Short.reverseBytes((short) 16));
				out.writeBytes("data");
				out.writeInt(Integer.reverseBytes(dataSize));
				for (int i = 0; i < dataSize / 2; i++) {
					out.writeShort(Short.reverseBytes(in.readShort()));
				}
			} finally {
				in.close();
				out.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
