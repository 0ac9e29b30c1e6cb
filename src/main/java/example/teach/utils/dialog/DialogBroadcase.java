/*
 * Turns a broadcast carrying a file path in its "info" extra into a system-level yes/no dialog. On
 * yes, the saved "ip" preference and the path go to a UDPIamgeSend task run through ThreadM, and
 * its Fruit callback shows success or failure as a long toast. The receiver keeps the last
 * received Context in a field so the toast helper can use it.
 */
package example.teach.utils.dialog;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.Toast;

import example.teach.R;
import example.teach.utils.cache.MYSPF;
import example.teach.utils.thread.ThreadM;
import example.teach.utils.udp.UDPIamgeSend;

public class DialogBroadcase extends BroadcastReceiver {
	private Context context;

	@Override
	public void onReceive(final Context context, Intent intent) {
		// Kept for print(), which the Fruit callbacks call after onReceive has returned.
		this.context = context;
		final String path = intent.getStringExtra("info");
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(context.getString(R.string.hint));
		dialog.setMessage(context.getResources().getString(
				R.string.is_screen_loading_hint));
		// The back key does not close the dialog, so it ends only through one of the two buttons.
		dialog.setCancelable(false);
		dialog.setPositiveButton(context.getString(R.string.is_yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String ip = (String) MYSPF.getParam(context, "ip", "");
						UDPIamgeSend ui = new UDPIamgeSend(path, ip, context);
						/** 开线程执行发送图片的操作 */
						ThreadM.execute(ui);
						ui.setFruit(new UDPIamgeSend.Fruit() {
							@Override
							public void fileOK() {
								print(context.getString(R.string.win));
							}

							@Override
							public void fileFail() {
								print(context.getString(R.string.defeat));
							}
						});
					}
				});
		// A null listener means "no" just dismisses the dialog and nothing is sent.
		dialog.setNegativeButton(context.getString(R.string.is_no), null);
		AlertDialog alertDialog = dialog.create();
		/*
		 * 在Service或者BroadcastReceiver中处理回调事件,所以要把它视作Service处理
		 */
		alertDialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alertDialog.show();
	}

	/** 调用系统自带的Toast显示结果 */
	private void print(String context) {
		Toast.makeText(this.context, context, Toast.LENGTH_LONG).show();
	}
}
