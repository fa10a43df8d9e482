// Stand-in for the Goolink P2P SDK's channel to one camera channel, for PTZ commands. The camera
// is played by the stand-in server: each command is asked over loopback (standin.Loopback) of the
// device named by the camera's GID as "ptz <channel> <command> <speed>".
package glnk.client;

import standin.Loopback;

public class GlnkChannel {
    private final String m_strGid;
    private final int m_s32Channel;

    public GlnkChannel(String gid, int channel) {
        m_strGid = gid;
        m_s32Channel = channel;
    }

    /** Sends one PTZ command (the app uses 9 up, 10 down, 11 left, 12 right) at a speed. */
    public void sendPTZCmd(final int cmd, final int speed) {
        new Thread(() -> Loopback.ask(m_strGid, "ptz " + m_s32Channel + " " + cmd + " " + speed), "GlnkPtz").start();
    }
}
