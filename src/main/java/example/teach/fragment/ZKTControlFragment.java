/*
 * Turns the classroom control buttons into device commands: each of the twelve buttons selects a
 * fixed 8-byte array from Control. onClick passes the chosen array to the object from
 * ControlComputerUtils.getCCU, together with the "zktip" address that FTPFragment saves from a
 * scan or a list tap. No command is sent while that address is "".
 */
package example.teach.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import example.teach.R;
import example.teach.utils.cache.MYSPF;
import example.teach.utils.udp.ControlComputerUtils;

public class ZKTControlFragment extends BaseFragment implements View.OnClickListener{


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The lookups in initView go through getActivity(), so they find these buttons only once
		// this inflated layout is attached.
		return inflater.inflate(R.layout.activity_control_class_room, container, false);
	}


	/**
	 * Every button shares this fragment as its listener, and onClick tells them apart by view id.
	 */
	@Override
	public void initView() {
		//开机
		getActivity().findViewById(R.id.on_machine_button).setOnClickListener(this);
		//关机
		getActivity().findViewById(R.id.off_machine_button).setOnClickListener(this);
		//开电脑
		getActivity().findViewById(R.id.on_computer_button).setOnClickListener(this);
		//关电脑
		getActivity().findViewById(R.id.off_computer_button).setOnClickListener(this);
		//开投影
		getActivity().findViewById(R.id.on_rojector_button).setOnClickListener(this);
		//关投影
		getActivity().findViewById(R.id.off_rojector_button).setOnClickListener(this);
		//音量+
		getActivity().findViewById(R.id.volume_add_button).setOnClickListener(this);
		//音量-
		getActivity().findViewById(R.id.volume_Subtract_button).setOnClickListener(this);
		//静音
		getActivity().findViewById(R.id.mute_button).setOnClickListener(this);
		//VGA
		getActivity().findViewById(R.id.vga_button).setOnClickListener(this);
		//computer
		getActivity().findViewById(R.id.computer_button).setOnClickListener(this);
		//高清
		getActivity().findViewById(R.id.high_definition_button).setOnClickListener(this);
	}

	/**
	 * Empty: the screen has nothing to load after its views are wired.
	 */
	@Override
	public void nextStep() {

	}


	@Override
	public void onClick(View v) {
		// Stays null if the id matches none of the cases, and it is still passed on when an
		// address is stored.
		byte []instruct = null;
		switch (v.getId()) {
		case R.id.on_machine_button:
			instruct = Control.ON_MACHINE;
			break;
		case R.id.off_machine_button:
			instruct = Control.OFF_MACHINE;
			break;
		case R.id.on_computer_button:
			instruct = Control.ON_COMPUTER;
			break;
		case R.id.off_computer_button:
			instruct = Control.OFF_COMPUTER;
			break;
		case R.id.on_rojector_button:
			instruct = Control.ON_ROJECTOR;
			break;
		case R.id.off_rojector_button:
			instruct = Control.OFF_ROJECTOR;
			break;
		case R.id.volume_add_button:
			instruct = Control.VOLUME_ADD;
			break;
		case R.id.volume_Subtract_button:
			instruct = Control.volume_subtract;
			break;
		case R.id.mute_button:
			instruct = Control.MUTE;
			break;
		case R.id.vga_button:
			instruct = Control.VGA;
			break;
		case R.id.computer_button:
			instruct = Control.COMPUTER;
			break;
		case R.id.high_definition_button:
			instruct = Control.HIGH_DEFINITION;
			break;
		default:
			break;
		}

		// Read on every press, so a classroom chosen or cleared in FTPFragment takes effect on the
		// next button.
		String ip = (String) MYSPF.getParam(getActivity(), "zktip", "");
		Log.e("Activty", "onClick: " + ip);
		// An empty address, which is the default and the value FTPFragment writes when a list row
		// is unchecked, skips sending.
		if(!"".equals(ip)){
			ControlComputerUtils.getCCU().init(instruct, ip);
		}
	}
	
	/**
	 * 设备的控制指令
	 */
	private static final class Control {
		/** 开机 */
		private static final byte[] ON_MACHINE = {(byte) 0xeb, 0, 0x01, 0x01, 0, (byte) 0xA0, 0x07, (byte) 0xed};
		/** 关机 */
		private static final byte[] OFF_MACHINE = {(byte) 0xeb, 0, 0x01, 0x00, 0, (byte) 0xa1, 0x07, (byte) 0xed};
		/** 开电脑 */
		private static final byte[] ON_COMPUTER = {(byte) 0xeb, 0, 0x03, 0x00, 0, (byte) 0x8c, 0x00, (byte) 0xed};
		/** 关电脑 */
		private static final byte[] OFF_COMPUTER = {(byte) 0xeb, 0, 0x03, 0x00, 0, (byte) 0x8d, 0x00, (byte) 0xed};
		/** 开投影 */
		private static final byte[] ON_ROJECTOR = {(byte) 0xeb, 0, 0x03, 0x00, 0, 0x52, 0x00, (byte) 0xed};
		/** 关投影 */
		private static final byte[] OFF_ROJECTOR = {(byte) 0xeb, 0, 0x03, 0x00, 0, 0x53, 0x00, (byte) 0xed};
		/** 音量+ */
		private static final byte[] VOLUME_ADD = {(byte) 0xeb, 0, 0x03, 0x00, 0, 0x30, 0x00, (byte) 0xed};
		/** 音量- */
		private static final byte[] volume_subtract = {(byte) 0xeb, 0, 0x03, 0x00, 0, 0x31, 0x00, (byte) 0xed};
		/** 静音 */
		private static final byte[] MUTE = {(byte) 0xeb, 0, 0x03, 0x00, 0, 0x32, 0x00, (byte) 0xed};
		/** VGA */
		private static final byte[] VGA = {(byte) 0xeb, 0, 0x03, 0x00, 0, 0x47, 0x00, (byte) 0xed};
		/** 电脑 */
		private static final byte[] COMPUTER = {(byte) 0xeb, 0, 0x03, 0x00, 0, 0x46, 0x00, (byte) 0xed};
		/** 高清 */
		private static final byte[] HIGH_DEFINITION = {(byte) 0xeb, 0, 0x03, 0x00, 0, 0x3f, 0x00, (byte) 0xed};

	}

}
