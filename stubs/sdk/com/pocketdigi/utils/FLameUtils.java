package com.pocketdigi.utils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.GetAudio;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Parse;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.PsyModel;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

/**
 * Stand-in for the native LAME wrapper FLameUtils (com.pocketdigi.utils, not served by any
 * registry): hands on to the served pure-Java LAME port jump3r, wired up here without its
 * javax.sound front end, which Android lacks. raw2mp3 reads signed 16-bit samples high byte
 * first, as the app's recorder writes them, and encodes them to MP3 at the given bit rate (LAME
 * lowers it to the most the sample rate allows).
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
		Lame lame = newLame();
		LameGlobalFlags gf = lame.lame_init();
		gf.num_channels = channels;
		gf.in_samplerate = sampleRate;
		gf.out_samplerate = sampleRate;
		gf.brate = bitRate;
		gf.quality = 5;
		gf.mode = channels == 1 ? MPEGMode.MONO : MPEGMode.JOINT_STEREO;
		gf.write_id3tag_automatic = false;
		if (lame.lame_init_params(gf) < 0) {
			return false;
		}
		int frames = 1152;
		int[] left = new int[frames], right = new int[frames];
		byte[] mp3 = new byte[frames * 5 / 4 + 7200];
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(rawPath)));
			OutputStream out = new FileOutputStream(mp3Path);
			try {
				boolean end = false;
				while (!end) {
					int n = 0;
					try {
						for (; n < frames; n++) {
							left[n] = in.readShort() << 16;
							right[n] = channels == 1 ? left[n] : in.readShort() << 16;
						}
					} catch (EOFException e) {
						end = true;
					}
					int size = lame.lame_encode_buffer_int(gf, left, right, n, mp3, 0, mp3.length);
					if (size < 0) {
						return false;
					}
					out.write(mp3, 0, size);
				}
				out.write(mp3, 0, lame.lame_encode_flush(gf, mp3, 0, mp3.length));
			} finally {
				in.close();
				out.close();
				lame.lame_close(gf);
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Wires jump3r's encoder parts together, as its own javax.sound front end does. */
	private static Lame newLame() {
		Lame lame = new Lame();
		GainAnalysis ga = new GainAnalysis();
		BitStream bs = new BitStream();
		Presets p = new Presets();
		QuantizePVT qupvt = new QuantizePVT();
		Quantize qu = new Quantize();
		VBRTag vbr = new VBRTag();
		Version ver = new Version();
		ID3Tag id3 = new ID3Tag();
		Reservoir rv = new Reservoir();
		Takehiro tak = new Takehiro();
		Parse parse = new Parse();
		MPGLib mpg = new MPGLib();
		Interface intf = new Interface();
		Common common = new Common();
		lame.setModules(ga, bs, p, qupvt, qu, vbr, ver, id3, mpg);
		bs.setModules(ga, mpg, ver, vbr);
		id3.setModules(bs, ver);
		p.setModules(lame);
		qu.setModules(bs, rv, qupvt, tak);
		qupvt.setModules(tak, rv, new PsyModel());
		rv.setModules(bs);
		tak.setModules(qupvt);
		vbr.setModules(lame, bs, ver);
		new GetAudio().setModules(parse, mpg);
		parse.setModules(ver, id3, p);
		mpg.setModules(intf, common);
		intf.setModules(vbr, common);
		return lame;
	}
}
