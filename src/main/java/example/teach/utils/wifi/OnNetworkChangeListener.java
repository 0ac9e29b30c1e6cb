/*
 * Callback for the network becoming connected or disconnected.
 */
package example.teach.utils.wifi;

/**
 * @Description: 当网络发生变化该接口将被当作回调
 */

public interface OnNetworkChangeListener {

    void onNetWorkConnect();

    void onNetWorkDisConnect();
}
