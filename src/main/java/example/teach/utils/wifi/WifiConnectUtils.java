/*
 * Declares the three Wi-Fi encryption kinds: WEP, WPA, or no password.
 */
package example.teach.utils.wifi;

public class WifiConnectUtils {

    /**
     * WIFI 的加密方式
     */
    public enum WifiCipherType {
        WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS
    }
}
