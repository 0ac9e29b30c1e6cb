/*
 * Formats the WiFi interface's IPv4 address as dotted decimal.
 */
package example.teach.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

public class IPUtil {

    /**
     * 本机在 WIFI 中的 IPv4 地址（点分十进制）
     */
    public static String getIPAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wm.getConnectionInfo().getIpAddress();
        // The int holds the first octet in its low byte, so 0x0501A8C0 prints as 192.168.1.5.
        return (ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >> 24 & 0xFF);
    }
}
