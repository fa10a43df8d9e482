/*
 * Stand-in plumbing (no real SDK has it): lets the stand-ins of other device SDKs (Wi-Fi pairing,
 * sound-wave pairing, the wristband) ask the stand-in server, which plays their devices, for a
 * device's answer. The server hands the request to standin.server.Devices.answer(device, request).
 */
package standin;

public final class Loopback {

	private static final int ANSWER_TIMEOUT_MS = 10000;

	private Loopback() {
	}

	/**
	 * Sends a "device ask" to the stand-in server the app is pointed at (the address the SDK face
	 * last connected to). Returns the device's answer, or null when there is no server, no such
	 * device or no answer.
	 */
	public static String ask(String strDevice, String strRequest) {
		String strHost = Wire.getServerHost();
		if (strHost == null) {
			return null;
		}
		byte[] body = strRequest == null ? null : strRequest.getBytes(java.nio.charset.Charset.forName("UTF-8"));
		Object[] reply = Wire.ask(strHost, Wire.getServerPort(), "ASK " + Wire.word(strDevice), body,
				ANSWER_TIMEOUT_MS);
		if (reply == null || !"ANSWER".equals(reply[0])) {
			return null;
		}
		return Wire.string((byte[]) reply[1], "UTF-8");
	}
}
