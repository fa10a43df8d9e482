// Stand-in for the Goolink P2P SDK's player listener, called on the player's thread: the login
// result (1 = ok, else the camera's login error code) and a lost connection (error code, e.g. -2
// for a camera that is offline).
package glnk.media;

public interface GlnkPlayerListener {
    void onAuthorized(int result);

    void onDisconnected(int errcode);
}
