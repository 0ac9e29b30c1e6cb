/*
 * Joins a WiFi network by building a WifiConfiguration for WEP, WPA or open security, adding it
 * and enabling it.
 */
package example.teach.utils.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/**
 * 扫描并连接指定的 WIFI
 */
public class WifiAdminUtils {

    private WifiManager wifiManager;

    public WifiAdminUtils(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void startScan() {
        wifiManager.startScan();
    }

    public boolean connect(String ssid, String pwd, WifiConnectUtils.WifiCipherType type) {
        if (!wifiManager.isWifiEnabled()) {
            // Enabling is asynchronous, so the network may be added before WiFi is fully on.
            wifiManager.setWifiEnabled(true);
        }
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects the SSID and text keys wrapped in double quotes.
        config.SSID = "\"" + ssid + "\"";
        if (type == WifiConnectUtils.WifiCipherType.WIFICIPHER_WEP) {
            config.wepKeys[0] = "\"" + pwd + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else if (type == WifiConnectUtils.WifiCipherType.WIFICIPHER_WPA) {
            config.preSharedKey = "\"" + pwd + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            // Any other type is joined as an open network with no key.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        int netId = wifiManager.addNetwork(config);
        // addNetwork returns -1 on failure; enableNetwork with true disables all other configured
        // networks.
        return netId != -1 && wifiManager.enableNetwork(netId, true);
    }
}
