/*
 * Base for activities that fixes the order of the three setup hooks in onCreate and adds helpers
 * for toasts, starting screens, IPv4 checks and rounded division.
 */
package example.teach.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.math.BigDecimal;

/**
 * 所有界面的基类：onCreate 中依次调用 bindLayout、initView、nextStep
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindLayout();
        initView();
        nextStep();
    }

    public abstract void bindLayout();

    public abstract void initView();

    public abstract void nextStep();

    public void print(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    public void toActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * info 以 extra "info" 传给目标界面
     */
    public void toActivity(Class<?> cls, String info) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("info", info);
        startActivity(intent);
    }

    /**
     * 判断是否为点分十进制的 IPv4 地址
     */
    public boolean isIpright(String ip) {
        return ip != null && ip.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    }

    /**
     * v1 / v2，保留 scale 位小数（四舍五入）后取整
     */
    public int div(float v1, float v2, int scale) {
        // Float.toString keeps 0.1f as "0.1" rather than its binary expansion. For 7/2, scale 0
        // rounds 3.5 up to 4, but scale 2 gives 3.50 and intValue cuts that to 3.
        return new BigDecimal(Float.toString(v1)).divide(new BigDecimal(Float.toString(v2)), scale, BigDecimal.ROUND_HALF_UP).intValue();
    }

    /**
     * v1 / v2，保留 scale 位小数（四舍五入）
     */
    public float div(int v1, int v2, int scale) {
        // A zero v2 makes divide throw ArithmeticException.
        return new BigDecimal(v1).divide(new BigDecimal(v2), scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }
}
