/*
 * Stand-in plumbing (no real SDK has it): the TCP link that the stand-ins for the native device SDK
 * (com.seldeto.api.NetCore, PushCore) and standin.Loopback use to reach the stand-in server
 * (stubs/server, standin.server.CloudServer).
 *
 * Frame, both ways: u32 big-endian length of the rest | header line (ASCII words separated by one
 * space, ended by '\n') | body bytes. The words are listed in standin.server.CloudServer.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

public final class Wire {

	/** Where a device-id word is empty. */
	public static final String NONE = "-";

	private static final int CONNECT_TIMEOUT_MS = 3000;
	private static final byte[] EMPTY = new byte[0];

	/** The stand-in server the app last reached: the address the SDK face last connected to. */
	private static volatile String s_strServerHost;
	private static volatile int s_s32ServerPort;

	private Wire() {
	}

	public static String getServerHost() {
		return s_strServerHost;
	}

	public static int getServerPort() {
		return s_s32ServerPort;
	}

	public static String word(String strValue) {
		return (strValue == null || strValue.length() == 0) ? NONE : strValue.replace(' ', '_');
	}

	public static byte[] frame(String strHead, byte[] body) throws IOException {
		byte[] head = (strHead + "\n").getBytes("US-ASCII");
		if (body == null) {
			body = EMPTY;
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream(4 + head.length + body.length);
		DataOutputStream out = new DataOutputStream(os);
		out.writeInt(head.length + body.length);
		out.write(head);
		out.write(body);
		out.flush();
		return os.toByteArray();
	}

	/** Reads one frame: [0] header line (String), [1] body (byte[]). */
	public static Object[] read(DataInputStream in) throws IOException {
		int s32Len = in.readInt();
		byte[] data = new byte[s32Len];
		in.readFully(data);
		int s32Line = 0;
		while (s32Line < data.length && data[s32Line] != '\n') {
			s32Line++;
		}
		String strHead = new String(data, 0, s32Line, "US-ASCII");
		int s32Start = Math.min(s32Line + 1, data.length);
		byte[] body = new byte[data.length - s32Start];
		System.arraycopy(data, s32Start, body, 0, body.length);
		return new Object[] {strHead, body};
	}

	/** One request and its answer on a connection of its own; null when nothing answers. */
	public static Object[] ask(String strHost, int s32Port, String strHead, byte[] body, int s32TimeoutMs) {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(strHost, s32Port), CONNECT_TIMEOUT_MS);
			socket.setSoTimeout(s32TimeoutMs);
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.write(frame(strHead, body));
			out.flush();
			return read(new DataInputStream(socket.getInputStream()));
		} catch (IOException e) {
			return null;
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
	}

	/**
	 * Calls the app's callback method by name, as the native SDK does through JNI. Runs on the
	 * caller's thread, which is always one of the SDK's own.
	 */
	public static void call(Object objTarget, String strMethod, Class<?>[] arrayTypes, Object... args) {
		if (objTarget == null) {
			return;
		}
		try {
			Method method;
			try {
				method = objTarget.getClass().getMethod(strMethod, arrayTypes);
			} catch (NoSuchMethodException e) {
				method = objTarget.getClass().getDeclaredMethod(strMethod, arrayTypes);
			}
			// JNI calls the method whatever the access of its class
			method.setAccessible(true);
			method.invoke(objTarget, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String string(byte[] data, String strCharset) {
		try {
			return new String(data, strCharset);
		} catch (UnsupportedEncodingException e) {
			return new String(data);
		}
	}

	/** The StructNetInfo bytes (236, little-endian) the app hands to *SetNetInfo and NAAddDev. */
	public static final class NetInfo {
		public String m_strDomain = "";
		public int m_s32Port;
		public String m_strDid = "";
		public String m_strId = "";
		public String m_strPsw = "";
		public String m_strName = "";
		public int m_s32Ch;
		public int m_s32Type;

		public static NetInfo parse(byte[] data, int s32Len) {
			NetInfo netInfo = new NetInfo();
			if (data == null) {
				return netInfo;
			}
			int s32Size = Math.min(s32Len, data.length);
			netInfo.m_strDomain = text(data, s32Size, 0, 64, "ISO-8859-1");
			netInfo.m_s32Port = int32(data, s32Size, 64);
			netInfo.m_strDid = text(data, s32Size, 68, 32, "ISO-8859-1");
			netInfo.m_strId = text(data, s32Size, 100, 32, "GBK");
			netInfo.m_strPsw = text(data, s32Size, 132, 32, "GBK");
			netInfo.m_strName = text(data, s32Size, 164, 64, "GBK");
			netInfo.m_s32Ch = int32(data, s32Size, 228);
			netInfo.m_s32Type = int32(data, s32Size, 232);
			return netInfo;
		}

		private static String text(byte[] data, int s32Size, int s32Off, int s32Len, String strCharset) {
			int s32End = Math.min(s32Off + s32Len, s32Size);
			int i = s32Off;
			while (i < s32End && data[i] != 0) {
				i++;
			}
			if (i <= s32Off) {
				return "";
			}
			try {
				return new String(data, s32Off, i - s32Off, strCharset).trim();
			} catch (UnsupportedEncodingException e) {
				return "";
			}
		}

		private static int int32(byte[] data, int s32Size, int s32Off) {
			if (s32Off + 4 > s32Size) {
				return 0;
			}
			return (data[s32Off] & 0xff) | (data[s32Off + 1] & 0xff) << 8
					| (data[s32Off + 2] & 0xff) << 16 | (data[s32Off + 3] & 0xff) << 24;
		}
	}

	/** Gets the frames the stand-in server sends on a link, on the link's own reader thread. */
	public interface Receiver {
		void onFrame(String strHead, byte[] body);
	}

	/**
	 * One TCP connection to a stand-in server. Frames are sent in order from its own writer
	 * thread, which (re)connects when needed, so no app thread ever waits on the network.
	 */
	public static final class Link {
		private final String m_strHost;
		private final int m_s32Port;
		private final boolean m_bIsServer;
		private final Receiver m_receiver;
		private final LinkedBlockingQueue<byte[]> m_queue = new LinkedBlockingQueue<byte[]>();
		private volatile Socket m_socket;
		private volatile boolean m_bIsClosed;
		private volatile boolean m_bIsConnected;

		/** bIsServer: a connection to the address the app handed, remembered as the current server. */
		public Link(String strHost, int s32Port, boolean bIsServer, Receiver receiver) {
			m_strHost = strHost;
			m_s32Port = s32Port;
			m_bIsServer = bIsServer;
			m_receiver = receiver;
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					writeLoop();
				}
			}, "standin-sdk-send " + strHost + ":" + s32Port);
			thread.setDaemon(true);
			thread.start();
		}

		public boolean isFor(String strHost, int s32Port) {
			return m_strHost.equals(strHost) && m_s32Port == s32Port;
		}

		public boolean isConnected() {
			return m_bIsConnected;
		}

		public void send(String strHead, byte[] body) {
			if (m_bIsClosed) {
				return;
			}
			try {
				m_queue.put(frame(strHead, body));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void close() {
			m_bIsClosed = true;
			m_queue.offer(EMPTY);
			closeSocket();
		}

		private void closeSocket() {
			Socket socket = m_socket;
			m_socket = null;
			m_bIsConnected = false;
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					// closing anyway
				}
			}
		}

		private void writeLoop() {
			while (!m_bIsClosed) {
				byte[] data;
				try {
					data = m_queue.take();
				} catch (InterruptedException e) {
					return;
				}
				if (m_bIsClosed) {
					break;
				}
				Socket socket = m_socket;
				if (socket == null) {
					socket = connect();
					if (socket == null) {
						System.err.println("standin SDK: cannot reach " + m_strHost + ":" + m_s32Port
								+ ", request dropped");
						continue;
					}
				}
				try {
					socket.getOutputStream().write(data);
					socket.getOutputStream().flush();
				} catch (IOException e) {
					closeSocket();
				}
			}
			closeSocket();
		}

		private Socket connect() {
			final Socket socket = new Socket();
			try {
				socket.connect(new InetSocketAddress(m_strHost, m_s32Port), CONNECT_TIMEOUT_MS);
			} catch (IOException e) {
				try {
					socket.close();
				} catch (IOException e1) {
					// closing anyway
				}
				return null;
			}
			if (m_bIsServer) {
				s_strServerHost = m_strHost;
				s_s32ServerPort = m_s32Port;
			}
			m_socket = socket;
			m_bIsConnected = true;
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					readLoop(socket);
				}
			}, "standin-sdk-recv " + m_strHost + ":" + m_s32Port);
			thread.setDaemon(true);
			thread.start();
			return socket;
		}

		private void readLoop(Socket socket) {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (!m_bIsClosed) {
					Object[] frame = read(in);
					try {
						m_receiver.onFrame((String) frame[0], (byte[]) frame[1]);
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			} catch (IOException e) {
				// the server closed the connection; the next request reconnects
			}
			if (m_socket == socket) {
				closeSocket();
			}
		}
	}
}
