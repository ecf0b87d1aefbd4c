package com.pocketdigi.utils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * Stand-in for the native LAME wrapper FLameUtils (com.pocketdigi.utils, not served by any
 * registry): hands on to the served pure-Java LAME port jump3r. raw2mp3 reads signed 16-bit
 * samples high byte first, as the app's recorder writes them, and encodes them to MP3 at the
 * given bit rate.
 */
public class FLameUtils {
	private final int channels;
	private final int sampleRate;
	private final int bitRate;

	public FLameUtils(int channels, int sampleRate, int bitRate) {
		this.channels = channels;
		this.sampleRate = sampleRate;
		this.bitRate = bitRate;
	}

	/** False when the raw file can't be read, the MP3 file can't be written or encoding fails. */
	public boolean raw2mp3(String rawPath, String mp3Path) {
		LameEncoder encoder = null;
		try {
			encoder = new LameEncoder(new AudioFormat(sampleRate, 16, channels, true, true), bitRate,
					channels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_AUTO,
					LameEncoder.QUALITY_MIDDLE, false);
			byte[] pcm = new byte[encoder.getPCMBufferSize()];
			byte[] mp3 = new byte[encoder.getMP3BufferSize()];
			InputStream in = new BufferedInputStream(new FileInputStream(rawPath));
			OutputStream out = new FileOutputStream(mp3Path);
			try {
				int n;
				while ((n = in.read(pcm)) > 0) {
					out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, n - n % 2, mp3));
				}
				out.write(mp3, 0, encoder.encodeFinish(mp3));
			} finally {
				in.close();
				out.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		} catch (RuntimeException e) {
			return false;
		} finally {
			if (encoder != null) {
				encoder.close();
			}
		}
	}
}
