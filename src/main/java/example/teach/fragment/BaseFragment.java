/*
 * Base for fragments that runs initView and then nextStep once the host activity's onCreate is
 * done. It also adds toast, navigation, IPv4 and string-resource helpers matching BaseActivity's.
 */
package example.teach.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * 碎片基类：视图加入界面后依次调用 initView、nextStep（子类通过 getActivity().findViewById 查找控件）
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Running after onActivityCreated means the fragment's view is already in the activity's
        // hierarchy.
        initView();
        nextStep();
    }

    public abstract void initView();

    public abstract void nextStep();

    public void print(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
    }

    public void toActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    public void toActivity(Class<?> cls, String info) {
        Intent intent = new Intent(getActivity(), cls);
        intent.putExtra("info", info);
        startActivity(intent);
    }

    public boolean isIpright(String ip) {
        // Same pattern as BaseActivity.isIpright: four octets of 0 to 255, no leading zeros, whole
        // string.
        return ip != null && ip.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    }

    public String getResou(int id) {
        return getResources().getString(id);
    }
}
