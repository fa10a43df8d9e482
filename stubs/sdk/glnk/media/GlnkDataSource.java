// Stand-in for the Goolink P2P SDK's data source: the stream of one camera channel (main stream 0,
// sub stream 1) opened with the camera's user and password. The camera is played by the stand-in
// server, asked over loopback (standin.Loopback) as the device named by its GID:
// "video <channel> <stream> <user> <password>" (URL-encoded) is answered "<auth> <width> <height>",
// auth 1 meaning logged in, else a login error code.
package glnk.media;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import glnk.client.GlnkChannel;
import standin.Loopback;

public class GlnkDataSource {
    private final String m_strGid, m_strUser, m_strPwd;
    private final int m_s32Channel, m_s32StreamType;
    private final GlnkChannel m_glnkChannel;

    public GlnkDataSource(String gid, String user, String pwd, int channel, int streamType) {
        m_strGid = gid;
        m_strUser = user;
        m_strPwd = pwd;
        m_s32Channel = channel;
        m_s32StreamType = streamType;
        m_glnkChannel = new GlnkChannel(gid, channel);
    }

    public GlnkChannel getGlnkChannel() {
        return m_glnkChannel;
    }

    // The camera's answer to opening the stream, or null when the camera isn't there.
    String open() {
        return Loopback.ask(m_strGid, "video " + m_s32Channel + " " + m_s32StreamType + " " + encode(m_strUser) + " " + encode(m_strPwd));
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
