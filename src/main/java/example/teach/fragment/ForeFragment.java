/*
 * Sends content from the phone to the classroom computer and opens the music, video, mouse and
 * screen screens. An image from the gallery or camera, or any file picked by the user, is turned
 * into a file path and sent by UDPIamgeSend on ThreadM to the "ip" stored in preferences. Request
 * codes 2 (camera), 3 (any file) and 4 (gallery image) tell the results apart in onActivityResult.
 * Screenshot listening starts only after the user confirms a dialog. Each screenshot path is then
 * rebroadcast with SCREENSHOT_ACTION to a DialogBroadcase receiver, which nextStep registers and
 * onDestroyView unregisters.
 */
package example.teach.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import example.teach.R;
import example.teach.activity.ComputerMouseActivty;
import example.teach.activity.PutMusicActivity;
import example.teach.activity.PutVideoActivity;
import example.teach.activity.ScreenActivity;
import example.teach.utils.FileUtils;
import example.teach.utils.cache.MYSPF;
import example.teach.utils.dialog.DialogBroadcase;
import example.teach.utils.screen.ScreenShotListenManager;
import example.teach.utils.thread.ThreadM;
import example.teach.utils.udp.UDPIamgeSend;
import example.teach.utils.uri_utils.Urirurn;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ForeFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * 广播启动程序意图
	 */
	private static final String SCREENSHOT_ACTION = "TO.START.LISTENING.TO.THE.SCREENSHOTS";
	/**
	 * A new instance is registered in each nextStep. onDestroyView unregisters it, so nextStep
	 * must have run before the view is destroyed.
	 */
	private DialogBroadcase receiver;

	/**
	 * Set just before the camera starts and read when request 2 returns, because the capture is
	 * written to this path rather than returned in the result intent.
	 */
	private String path;
	private ImageView  music, video, file, shortcut,shot ,picture;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_fore, container, false);
	}


	@Override
	public void initView() {

		picture = (ImageView) getActivity().findViewById(R.id.image_picture);
		music   = (ImageView) getActivity().findViewById(R.id.image_music);
		video   = (ImageView) getActivity().findViewById(R.id.image_voder);
		file    = (ImageView) getActivity().findViewById(R.id.image_file);
		shortcut= (ImageView) getActivity().findViewById(R.id.image_short);
		shot    = (ImageView) getActivity().findViewById(R.id.image_shot);

		picture.setOnClickListener(this);
		music.setOnClickListener(this);
		video.setOnClickListener(this);
		file .setOnClickListener(this);
		shortcut.setOnClickListener(this);
		shot.setOnClickListener(this);
		getActivity().findViewById(R.id.image_screen).setOnClickListener(this);
	}


	@Override
	public void nextStep() {
		/**
		 * 注册广播
		 */
		receiver = new DialogBroadcase();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(SCREENSHOT_ACTION);
		getActivity().registerReceiver(receiver, intentFilter);

	}

	/** 视图销毁时注销广播，视图重建时 nextStep 再注册 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(receiver);
	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		/**
		 * 迅转图片
		 */
		case R.id.image_picture:
			electImage();
			break;
		case R.id.image_music:
			toActivity(PutMusicActivity.class);
			break;
		case R.id.image_voder:
			toActivity(PutVideoActivity.class);
			break;
		case R.id.image_file:
			// Any file type can be chosen. The result comes back under request code 3.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);  
			intent.setType("*/*");//无类型限制  
			intent.addCategory(Intent.CATEGORY_OPENABLE);  
			startActivityForResult(intent, 3);  
			break;
		case R.id.image_short:
			toActivity(ComputerMouseActivty.class);
			break;
		case R.id.image_shot:
			shotDialog();
			break;
		case R.id.image_screen:
			toActivity(ScreenActivity.class);
			break;
		default:
			break;
		}
	}


	/**
	 * 截屏监听确认对话框
	 */
	protected void shotDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.hint));
		builder.setMessage(getResou(R.string.screen_hint));

		builder.setPositiveButton(getString(R.string.is_ok), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				print(getResou(R.string.is_hint_ok));

				// Each screenshot the manager reports is broadcast with its path in the extra
				// "info", for the receiver registered in nextStep.
				final ScreenShotListenManager listenManager = ScreenShotListenManager.newInstance(getActivity());
				listenManager.setListener(new ScreenShotListenManager.OnScreenShotListener() {
					@Override
					public void onShot(String imagePath) {
						Intent intent = new Intent();  
						intent.setAction(SCREENSHOT_ACTION);  
						intent.putExtra("info", imagePath);  
						getActivity().sendBroadcast(intent);
					}
				});
				listenManager.startListen();
			}
		});

		builder.setNegativeButton(getString(R.string.is_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}


	/**
	 * 选择上传图片方式对话框
	 */
	private void electImage(){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setTitle(getResou(R.string.is_gather_way_hint))
		.setItems(getResources().getStringArray(R.array.ectl_image), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					intent.putExtra("crop", true);
					intent.putExtra("return-data", true);
					// The gallery result arrives as request code 4.
					startActivityForResult(intent, 4);
					break;

				case 1:
					/**
					 * 获取图片路径
					 */
					path = FileUtils.getPath(getPhotoFileName());

					Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
					Uri uri = Uri.fromFile(new File(path));
					intent1.putExtra(MediaStore.EXTRA_OUTPUT, uri);  

					// The capture writes its image to the file at path, given through
					// EXTRA_OUTPUT.
					intent1.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);  
					startActivityForResult(intent1, 2); 
					break;

				default:
					break;
				}
			}
		});
		alertDialog.create();
		alertDialog.show();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The camera result is sent only on RESULT_OK. A picked file also needs RESULT_OK and a
		// data string longer than five characters. A gallery result does not check resultCode and
		// needs only that data string.
		switch (requestCode) {
		case 2:
			switch (resultCode) {
			case Activity.RESULT_OK:
				loading(path);
				break;

			default:
				break;
			}
			break;

		case 3:
		{
			switch (resultCode) {
			case Activity.RESULT_OK:   //就是-1

				if(data!=null && data.getDataString()!=null){
					if(data.getDataString().length() > 5){
						okFile(data);
					}
				}
				break;
			}
			break;
		}

		case 4:
			if(data!=null && data.getDataString()!=null){
				if(data.getDataString().length() > 5)
					okFile(data);
			}
			break;
		}
	}


	/**
	 * 获取照片名称
	 * 
	 * @return
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal, so names have the form IMG_yyyyMMdd_HHmmss followed by
		// ".PNG".
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".PNG";
	}


	/**
	 * 选中文件
	 * @param data
	 */
	private void okFile(Intent data) {
		Uri uri = data.getData(); 
		// Resolves the content Uri returned by the picker to an absolute file path before sending.
		loading(Urirurn.getImageAbsolutePath(getActivity(), uri));
	}


	/**
	 * 发送文件
	 * @param path 
	 */
	private void loading(String path) {
		// Uses the address saved by FTPFragment's scan or list tap, or "" when none has been
		// chosen.
		String ip = (String) MYSPF.getParam(getActivity(), "ip", "");

		UDPIamgeSend sender = new UDPIamgeSend(path, ip,getActivity());
		ThreadM.execute(sender);

		// fileOK shows the win text and fileFail shows the defeat text. The listener is attached
		// after the sender has been handed to ThreadM.
		sender.setFruit(new UDPIamgeSend.Fruit() {
			@Override
			public void fileOK() {
				print(getString(R.string.win));
			}
			@Override
			public void fileFail() {
				print(getString(R.string.defeat));
			}
		});
	}
}
