/*
 * Stand-in for the phone's H.264 video encoder (what MediaCodec.createEncoderByType("video/avc")
 * finds on a device), put into Robolectric's codec list by install(): it takes YUV 4:2:0 planar
 * frames and makes each one an H.264 (Baseline) IDR picture whose macroblocks carry their samples
 * as they are (I_PCM), preceded by its SPS and PPS, as Annex B NAL units. Compiled with the tests.
 */
package standin.phone;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public final class H264Encoder implements ShadowMediaCodec.CodecConfig.Codec {

	private static final String MIME = "video/avc";
	/** Largest frame taken: 1280x720 (buffers are made once, of this size). */
	private static final int MAX_WIDTH = 1280;
	private static final int MAX_HEIGHT = 720;
	private static final int MB_I_PCM = 25;

	private int m_s32Width;
	private int m_s32Height;
	private int m_s32Frame;

	/** Makes the encoder known to the platform, as a phone's media codec list lists its own. */
	public static void install() {
		MediaFormat format = MediaFormat.createVideoFormat(MIME, MAX_WIDTH, MAX_HEIGHT);
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("standin.h264.encoder")
				.setIsEncoder(true)
				.setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
						.setIsEncoder(true)
						.setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar})
						.build())
				.build());
		int s32Input = MAX_WIDTH * MAX_HEIGHT * 3 / 2;
		ShadowMediaCodec.addEncoder(MIME, new ShadowMediaCodec.CodecConfig(s32Input, s32Input + 65536, new H264Encoder()));
	}

	@Override
	public void onConfigured(MediaFormat format, android.view.Surface surface, android.media.MediaCrypto crypto, int s32Flags) {
		m_s32Width = format.getInteger(MediaFormat.KEY_WIDTH);
		m_s32Height = format.getInteger(MediaFormat.KEY_HEIGHT);
		m_s32Frame = 0;
	}

	@Override
	public void process(ByteBuffer in, ByteBuffer out) {
		if (!in.hasRemaining()) {
			return;
		}
		byte[] yuv = new byte[in.remaining()];
		in.get(yuv);
		int s32MbW = (m_s32Width + 15) / 16;
		int s32MbH = (m_s32Height + 15) / 16;
		// SPS: Baseline, level 4, frame_num 4 bits, POC type 2, cropped to the frame's size
		Bits sps = new Bits();
		sps.u(66, 8).u(0, 8).u(40, 8).ue(0).ue(0).ue(2).ue(1).u(0, 1).ue(s32MbW - 1).ue(s32MbH - 1).u(1, 1).u(1, 1);
		int s32CropRight = (s32MbW * 16 - m_s32Width) / 2;
		int s32CropBottom = (s32MbH * 16 - m_s32Height) / 2;
		if (s32CropRight > 0 || s32CropBottom > 0) {
			sps.u(1, 1).ue(0).ue(s32CropRight).ue(0).ue(s32CropBottom);
		} else {
			sps.u(0, 1);
		}
		sps.u(0, 1).trailing();
		// PPS: CAVLC, deblocking control present
		Bits pps = new Bits();
		pps.ue(0).ue(0).u(0, 1).u(0, 1).ue(0).ue(0).ue(0).u(0, 1).u(0, 2).se(0).se(0).se(0).u(1, 1).u(0, 1).u(0, 1).trailing();
		// IDR slice, every macroblock I_PCM
		Bits slice = new Bits();
		slice.ue(0).ue(7).ue(0).u(0, 4).ue(m_s32Frame++ & 1).u(0, 1).u(0, 1).se(0).ue(1);
		int s32ChromaW = m_s32Width / 2;
		int s32ChromaH = m_s32Height / 2;
		int s32PosU = m_s32Width * m_s32Height;
		int s32PosV = s32PosU + s32ChromaW * s32ChromaH;
		for (int s32MbY = 0; s32MbY < s32MbH; s32MbY++) {
			for (int s32MbX = 0; s32MbX < s32MbW; s32MbX++) {
				slice.ue(MB_I_PCM).align();
				for (int y = 0; y < 16; y++) {
					for (int x = 0; x < 16; x++) {
						slice.u(sample(yuv, 0, m_s32Width, m_s32Height, s32MbX * 16 + x, s32MbY * 16 + y), 8);
					}
				}
				for (int s32Plane = s32PosU; s32Plane <= s32PosV; s32Plane += s32PosV - s32PosU) {
					for (int y = 0; y < 8; y++) {
						for (int x = 0; x < 8; x++) {
							slice.u(sample(yuv, s32Plane, s32ChromaW, s32ChromaH, s32MbX * 8 + x, s32MbY * 8 + y), 8);
						}
					}
				}
			}
		}
		slice.trailing();
		nal(out, 0x67, sps);
		nal(out, 0x68, pps);
		nal(out, 0x65, slice);
	}

	/** A sample of a plane, the edge one repeated beyond it (the cropped padding). */
	private static int sample(byte[] yuv, int s32Offset, int s32W, int s32H, int x, int y) {
		int s32Pos = s32Offset + Math.min(y, s32H - 1) * s32W + Math.min(x, s32W - 1);
		return s32Pos < yuv.length ? yuv[s32Pos] & 0xFF : 128;
	}

	/** Start code, NAL header, payload with emulation prevention bytes. */
	private static void nal(ByteBuffer out, int s32Header, Bits bits) {
		out.put(new byte[] {0, 0, 0, 1, (byte) s32Header});
		byte[] data = bits.toByteArray();
		int s32Zeros = 0;
		for (byte b : data) {
			if (s32Zeros >= 2 && (b & 0xFF) <= 3) {
				out.put((byte) 3);
				s32Zeros = 0;
			}
			out.put(b);
			s32Zeros = b == 0 ? s32Zeros + 1 : 0;
		}
	}

	/** An RBSP written bit by bit. */
	private static final class Bits {
		private final ByteArrayOutputStream m_out = new ByteArrayOutputStream();
		private int m_s32Byte;
		private int m_s32Count;

		Bits u(int s32Value, int s32Bits) {
			if (s32Bits == 8 && m_s32Count == 0) {
				m_out.write(s32Value);
				return this;
			}
			for (int i = s32Bits - 1; i >= 0; i--) {
				m_s32Byte = (m_s32Byte << 1) | ((s32Value >> i) & 1);
				if (++m_s32Count == 8) {
					m_out.write(m_s32Byte);
					m_s32Byte = 0;
					m_s32Count = 0;
				}
			}
			return this;
		}

		Bits ue(int s32Value) {
			int s32Code = s32Value + 1;
			int s32Len = 32 - Integer.numberOfLeadingZeros(s32Code);
			return u(0, s32Len - 1).u(s32Code, s32Len);
		}

		Bits se(int s32Value) {
			return ue(s32Value <= 0 ? -2 * s32Value : 2 * s32Value - 1);
		}

		Bits align() {
			while (m_s32Count != 0) {
				u(0, 1);
			}
			return this;
		}

		Bits trailing() {
			return u(1, 1).align();
		}

		byte[] toByteArray() {
			return m_out.toByteArray();
		}
	}
}
