// Stand-in for the sound-wave Wi-Fi config SDK's decoded Wi-Fi credentials.
package voice;

public class SSIDWiFiInfo {
    public String ssid;
    public String pwd;

    public SSIDWiFiInfo(String ssid, String pwd) {
        this.ssid = ssid;
        this.pwd = pwd;
    }
}
