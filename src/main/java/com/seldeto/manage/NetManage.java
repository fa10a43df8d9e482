/*
 * Bridges the app to the NetCore native layer through one shared NetManage instance that holds a
 * native handle. Most request methods open the handle on first use and forward their bytes or
 * fields to NetCore. NetCore reports results by calling NMCallBack with a byte array. NMCallBack
 * skips a 32-byte prefix, decides whether the rest is a binary struct, JSON text or an XML
 * document, and posts an Android Message to the registered handler; some XML replies go to a
 * separate area handler. The req*Para methods replace the registered handler as they send, so the
 * caller that asked last gets the next reply.
 */
package com.seldeto.manage;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.MaApplication;
import com.seldeto.api.NetCore;
import com.jalrino.R;
import com.tech.io.ReverseDataInput;
import com.tech.struct.StructCameraPara;
import com.tech.struct.StructCameraVdaPara;
import com.tech.struct.StructCmsUserInfo;
import com.tech.struct.StructDeviceInfo;
import com.tech.struct.StructDocument;
import com.tech.struct.StructHeader;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructNetworkPara;
import com.tech.struct.StructSmokeSwitch;
import com.tech.struct.StructWifiNetworkPara;
import com.tech.util.LogUtil;
import com.tech.util.StreamUtil;
import com.tech.xml.XmlDevice;
import com.util.SharedPreferencesUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.w3c.dom.Document;

public class NetManage {

	/**
	 * Volatile so that the double-checked null test in getSingleton never sees a partly built
	 * instance.
	 */
	private static volatile NetManage m_singleton = null;

	/**
	 * Zero means no native handle is open; init, close and resetManage use this value to tell
	 * whether a new handle is needed.
	 */
	private long m_s64NetManage = 0;
	/**
	 * Receives every callback result except the auto-login device and area lists; it is swapped by
	 * registerHandler and by each reqGet/reqSet method.
	 */
	private Handler m_handler;
	private Handler m_areaHandler;

	/**
	 * Shared by registerHandler and safeSendMessage, so a handler swap cannot happen in the middle
	 * of a send.
	 */
	private Lock m_lockHandler = new ReentrantLock();

	private NetManage() {
		init();
	}

	public static NetManage getSingleton() {

		if (m_singleton == null) {
			synchronized (NetManage.class) {
				if (m_singleton == null) {
					m_singleton = new NetManage();
				}
			}
		}

		return m_singleton;
	}

	/**
	 * Opens the native handle with argument 5, registers this object so NMCallBack receives
	 * replies, then starts it; calling it again while the handle is nonzero does nothing.
	 */
	public void init() {
		if (m_s64NetManage == 0) {
			m_s64NetManage = NetCore.NMOpenHandle(5);
			NetCore.NMSetCallBack(m_s64NetManage, this);
			NetCore.NMStartRun(m_s64NetManage);
		}
	}

	/** 设置SDK的基础设置 */
	public void setNetInfo(StructNetInfo stNetInfo) {
		init();
		ByteArrayOutputStream os = null;
		try {
			os = stNetInfo.getByteArrayOutputStream();
			NetCore.NMSetNetInfo(m_s64NetManage, os.toByteArray(), os.size());

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Zeroing the handle after closing makes the next getManage or request open a fresh one.
	 */
	public void close() {
		NetCore.NMCloseHandle(m_s64NetManage);
		m_s64NetManage = 0;
	}

	public long getManage() {
		if (m_s64NetManage == 0) {
			init();
		}
		return m_s64NetManage;
	}

	/**
	 * Unlike getManage, this never opens a handle, so it returns 0 after close or resetManage.
	 */
	public long getManageEx() {
		return m_s64NetManage;
	}

	/**
	 * Only forgets the handle without closing it natively; the next init opens a new one.
	 */
	public void resetManage() {
		m_s64NetManage = 0;
	}

	public void registerAreaHandler(Handler handlerActivity) {
		m_areaHandler = handlerActivity;
	}

	public void registerHandler(Handler handlerActivity) {
		m_lockHandler.lock();
		m_handler = handlerActivity;
		m_lockHandler.unlock();
	}
    
	/**
	 * A message posted while no handler is registered is dropped.
	 */
	private void safeSendMessage(Message message) {
		m_lockHandler.lock();
		if (m_handler != null) {
			m_handler.sendMessage(message);
		}
		m_lockHandler.unlock();
	}	

	public void reqTap(byte[] bytesXml, int s32Cmd) {
		if (m_s64NetManage == 0) {
			init();
		}
		NetCore.NMReqTap(m_s64NetManage, bytesXml, bytesXml.length, s32Cmd);
	}
	
	/** 此方法一定要公开,由JNI回调 */
	public void NMCallBack(byte[] byteData) {
		LogUtil.dLong(new String(byteData));
		int s32Command = 0;
		try {
			// The command word is read from bytes 32 and 33, with byte 33 as the high byte: 0x55
			// at 32 and 0xAA at 33 give 0xAA00 + 0x55 = 0xAA55. An array shorter than 34 bytes
			// throws here and the callback returns, so the indexes used later are in range.
			int s32Cmd = byteData[33] & 0xff;
			s32Cmd <<= 8;
			s32Cmd += byteData[32];
			s32Command = s32Cmd;
		}
		catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// A trailing space, LF, tab or CR moves the closing brace or bracket check one byte left:
		// for text ending in "}\n" the byte at length-2 is tested.
		int s32DataLength = byteData.length;
		boolean bIsHaveBlank = (byteData[s32DataLength - 1] == 0x20
				|| byteData[s32DataLength - 1] == 0x0a
				|| byteData[s32DataLength - 1] == 0x09 || byteData[s32DataLength - 1] == 0x0d);
		if (s32Command == 0xAA55) { // 判断为二进制
			InputStream kInputStream = new ByteArrayInputStream(byteData);
			DataInput kInputBinary = new ReverseDataInput(new DataInputStream(
					(InputStream) kInputStream));
			try {
				// 跳过32字节的令牌
				StreamUtil.readStringGbk(kInputBinary, 32);
				// One Message per packet; each case fills in only the fields it knows, so unused
				// fields stay at their defaults.
				Message message = new Message();
				StructHeader stHeader = new StructHeader();
				stHeader.readObject(kInputBinary);
				switch (stHeader.getCommand()) {
				case 0x9800:
					// If the length does not match the struct size, the receiver still gets what
					// 0x9800 but with obj null and arg2 0.
					if (stHeader.getLength() == StructDeviceInfo.getSize()) {
						StructDeviceInfo stDeviceInfo = new StructDeviceInfo();
						stDeviceInfo.readObject(kInputBinary,
								StructDeviceInfo.getSize());
						message.obj = stDeviceInfo;
						message.arg1 = 0;
						message.arg2 = stHeader.getLength();
					}
					message.what = stHeader.getCommand();
					// 必须放置此处,避免走其它 if时没有走。
					safeSendMessage(message);
					break;
				case 0xA101:
					int s32WifiParam = kInputBinary.readInt();
					message.arg1 = s32WifiParam;
					message.what = stHeader.getCommand();
					// 必须放置此处,避免走其它 if时没有走。
					safeSendMessage(message);
					break;
				// The header length chooses how the payload is read, and arg2 carries that length
				// so the receiver can tell which struct is in obj. A length of 4 sends only an int
				// in arg1 with obj null. Checks run in order, so the first size that matches wins.
				case 0x9101:
					if (stHeader.getLength() == 4) {
						int s32WifiNetworkPara = kInputBinary.readInt();
						message.arg1 = s32WifiNetworkPara;
						message.arg2 = stHeader.getLength();
					} else if (stHeader.getLength() == StructWifiNetworkPara
							.getSize()) {
						StructWifiNetworkPara stWifiNetworkPara = new StructWifiNetworkPara();
						stWifiNetworkPara.readObject(kInputBinary);
						message.obj = stWifiNetworkPara;
						message.arg1 = 0;
						message.arg2 = stHeader.getLength();
					} else if (stHeader.getLength() == StructNetworkPara
							.getSize()) {
						StructNetworkPara stNetworkPara = new StructNetworkPara();
						stNetworkPara.readObject(kInputBinary);
						message.obj = stNetworkPara;
						message.arg1 = 0;
						message.arg2 = stHeader.getLength();
					} else if (stHeader.getLength() == StructCameraVdaPara
							.getSize()) {
						StructCameraVdaPara stCameraVdaPara = new StructCameraVdaPara();
						stCameraVdaPara.readObject(kInputBinary);
						message.obj = stCameraVdaPara;
						message.arg1 = 0;
						message.arg2 = stHeader.getLength();
					} else if (stHeader.getLength() == StructCameraPara
							.getSize()) {
						StructCameraPara stCameraPara = new StructCameraPara();
						stCameraPara.readObject(kInputBinary);
						message.obj = stCameraPara;
						message.arg1 = 0;
						message.arg2 = stHeader.getLength();
					}
					message.what = stHeader.getCommand();
					// 必须放置此处,避免走其它 if时没有走。
					safeSendMessage(message);
					break;
				case 0x9030:
					message.what = 0x9030;
					StructSmokeSwitch structSmokeSwitch = new StructSmokeSwitch();
					structSmokeSwitch.readObject(kInputBinary);
					message.obj = structSmokeSwitch;
					this.safeSendMessage(message);
					break;
				case 0x9031:
					message.what = 0x9031;
					// The first int of the payload is read only to move past it; the second goes
					// to the receiver.
					kInputBinary.readInt();
					int s32FormatData = kInputBinary.readInt();
					message.arg1 = s32FormatData;
					this.safeSendMessage(message);
					break;
				case 0xa107:
					// Nothing is read or sent when no handler is registered.
					if (m_handler != null) {
						StreamUtil.readStringGbk(kInputBinary, 12);
						int s32Data2 = kInputBinary.readInt();
						message.arg1 = s32Data2;
						message.what = 0xA107;
						// Only packets of 64 bytes or more are posted; shorter ones are read and
						// then dropped.
						int s32Len = s32DataLength - 56;
						if (s32Len > 7) {
							safeSendMessage(message);
						}
					}
					break;
				case 0xa10a:
					message.what = 0xA10A;
					// The text after offset 52 is sent as is. This offset counts bytes; only the
					// text after it is decoded with the default charset.
					String strData = new String(byteData, 52, byteData.length - 52);
					message.obj = strData;
					
					message.what = 0xA10A;
					this.safeSendMessage(message);
					break;
				case 0xa10e:
					message.what = 0xA10E;
					// The device's packet after the token and header, as bytes: the recording
					// screens read it with VoiceInfo.getData.
					message.obj = Arrays.copyOfRange(byteData, 52, byteData.length);
					message.what = 0xA10E;
					this.safeSendMessage(message);
					break;
				default: // 未处理协议
					LogUtil.d("CMD=" + stHeader.getCommand());
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (byteData[32] == '{'
				&& byteData[bIsHaveBlank ? s32DataLength - 2 : s32DataLength - 1] == '}') {
			// The whole array is decoded and the first 32 characters are cut off, so the receiver
			// gets the JSON text under what 0x1235.
			String strData = new String(byteData);
			strData = strData.substring(32, strData.length());
			Message message = new Message();
			message.obj = strData;
			message.what = 0x1235;
			this.safeSendMessage(message);
		} else if (byteData[32] == '<'
				&& byteData[bIsHaveBlank ? s32DataLength - 2 : s32DataLength - 1] == '>') {
			InputStream kInputStream = new ByteArrayInputStream(byteData);
			DataInput kInputBinary = new ReverseDataInput(new DataInputStream(
					(InputStream) kInputStream));
			try {
				// The DataInputStream reads from kInputStream directly, so skipping the 32-byte
				// token here leaves kInputStream at the start of the XML for the parser.
				StreamUtil.readStringGbk(kInputBinary, 32);
				Document kDoc = XmlDevice.parseInStreamToDoc(kInputStream);
				if (kDoc == null) {
					LogUtil.d("Document is null");
					return;
				} else {
					// The third label names the request; a document without one is logged and
					// dropped.
					String[] arrayLabels = XmlDevice.getXmlLabel(kDoc);
					if (arrayLabels == null || arrayLabels.length < 3
							|| TextUtils.isEmpty(arrayLabels[2])) {
						LogUtil.d("ArrayLabels is null or ArrayLabels.length < 3 !");
						return;
					} else {
						Message message = new Message();
						StructDocument stDocument = new StructDocument();
						stDocument.setDocument(kDoc);
						stDocument.setArrayLabels(arrayLabels);
						message.obj = stDocument;
						message.what = 0x1234;
						// With auto-login on, device and area list replies go only to the area
						// handler and are dropped if none is registered.
						if (("GetDevList".equals(arrayLabels[2])
								|| "GetAreaList".equals(arrayLabels[2]))
								&& SharedPreferencesUtil.isAutoLogin()) {
							if (m_areaHandler != null) {
								m_areaHandler.sendMessage(message);
							}
						} else {
							this.safeSendMessage(message);
							// The reply is posted first; a failed Login reply then also broadcasts
							// ACTION_APP_LOGOUT with a string resource id as extra.
							if ("Login".equals(arrayLabels[2])
									&& !XmlDevice.parseReqIsSuccess(kDoc,
											arrayLabels)) {
								Intent it = new Intent("ACTION_APP_LOGOUT");
								it.putExtra("IT_DATA_KEY",
										R.string.login_no_login);
								MaApplication.getContext().sendBroadcast(it);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			LogUtil.d("New data! ");
		}
		LogUtil.d("NMCallBack End");
	}

	public void reqGetNetworkPara(Handler handlerActivity) {
		m_handler = handlerActivity;
		if (m_s64NetManage == 0) {
			init();
		}
		NetCore.NMGetNetworkPara(m_s64NetManage);
	}

	/**
	 * Serializes the struct and sends its bytes with their length; unlike the get methods, this
	 * does not call init and uses the handle as it stands.
	 */
	public void reqSetNetworkPara(Handler handler,
			StructNetworkPara stNetworkPara) {
		m_handler = handler;

		ByteArrayOutputStream os = null;
		try {
			os = stNetworkPara.getByteArrayOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		NetCore.NMSetNetworkPara(m_s64NetManage, os.toByteArray(), os.size());
	}

	public void reqGetWifiNetworkPara(Handler handlerActivity) {
		m_handler = handlerActivity;
		if (m_s64NetManage == 0) {
			init();
		}
		NetCore.NMGetWifiNetworkPara(m_s64NetManage);
	}

	public void reqSetWifiNetworkPara(Handler handler,
			StructWifiNetworkPara stWifiNetworkPara) {
		m_handler = handler;

		ByteArrayOutputStream os = null;
		try {
			os = stWifiNetworkPara.getByteArrayOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		NetCore.NMSetWifiNetworkPara(m_s64NetManage, os.toByteArray(),
				os.size());
	}

	public void reqGetCameraVdaPara(Handler handlerActivity) {
		m_handler = handlerActivity;
		if (m_s64NetManage == 0) {
			init();
		}
		NetCore.NMGetCameraVdaPara(m_s64NetManage);
	}

	public void reqSetCameraVdaPara(Handler handler,
			StructCameraVdaPara stCameraVdaPara) {
		m_handler = handler;

		ByteArrayOutputStream os = null;
		try {
			os = stCameraVdaPara.getByteArrayOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		NetCore.NMSetCameraVdaPara(m_s64NetManage, os.toByteArray(), os.size());
	}

	public void reqGetCameraPara(Handler handlerActivity) {
		m_handler = handlerActivity;
		if (m_s64NetManage == 0) {
			init();
		}
		NetCore.NMGetCameraPara(m_s64NetManage);
	}

	public void reqSetCameraPara(Handler handler,
			StructCameraPara stCameraPara) {
		m_handler = handler;

		ByteArrayOutputStream os = null;
		try {
			os = stCameraPara.getByteArrayOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		NetCore.NMSetCameraPara(m_s64NetManage, os.toByteArray(), os.size());
	}

	/**
	 * The byte count comes from the array length; reqReqDeviceBin instead takes the length from
	 * the caller.
	 */
	public void reqBin(byte[] bytesXml) {
		if (m_s64NetManage == 0) {
			init();
		}
		NetCore.NMReqBin(m_s64NetManage, bytesXml, bytesXml.length);
	}

	public void reqServerJson(byte[] bytesJson, int s32Cmd) {
		if (m_s64NetManage == 0) {
			init();
		}
		NetCore.NMReqServerJson(m_s64NetManage, bytesJson, bytesJson.length,
				s32Cmd);
	}

	public void reqJson(byte[] bytesJson) {
		if (m_s64NetManage == 0) {
			init();
		}
		NetCore.NMReqJson(m_s64NetManage, bytesJson, bytesJson.length);
	}

	public void reqDeviceJson(byte[] bytesJson) {
		if (m_s64NetManage == 0) {
			init();
		}
		LogUtil.e("reqDeviceJson:" + new String(bytesJson));
		NetCore.NMReqDeviceJson(m_s64NetManage, bytesJson, bytesJson.length);
	}

	/** 设置CMS用户信息 */
	public void setCmsUserInfo(StructCmsUserInfo stCmsUserInfo) {
		try {
			ByteArrayOutputStream os = stCmsUserInfo.getByteArrayOutputStream();
			NetCore.NMSetCmsUserInfo(m_s64NetManage, os.toByteArray(),
					os.size());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 当前的设备ID,用于json命令 */
	public void setDeviceId(String strUserId) {
		// Takes no init step, so the handle must already be open for the id to reach NetCore.
		NetCore.NMSetDeviceInfo(m_s64NetManage, strUserId);
	}

	public void reqGetDevInfo(Handler handlerActivity) {
		m_handler = handlerActivity;
		if (m_s64NetManage == 0) {
			init();
		}
		NetCore.NMGetDevInfo(m_s64NetManage);
	}

	/** 异步获取烟感数据 */
	public void reqGetSmokeDevGroup(Handler handlerActivity) {
		m_handler = handlerActivity;
		if (m_s64NetManage == 0) {
			init();
		}
		NetCore.NMGetSmokeDevGroup(m_s64NetManage);
	}

	public void reqCtrlSmoke(int s32DevNo, int s32IsOpen) {
		if (m_s64NetManage == 0) {
			init();
		}
		NetCore.NMCtrlSmoke(m_s64NetManage, s32DevNo, s32IsOpen);
	}

	/** 格式化SD卡 */
	public void formatHdd() {
		if (m_s64NetManage == 0) {
			init();
		}
		// The NetCore method name is spelled NMFromatHdd and has to stay that way to match the
		// native side.
		NetCore.NMFromatHdd(m_s64NetManage);
	}

	/** 设置云镜动作,当云镜的方位角度(上下左右)或者焦距调整时调用该方法 */
	public void setPtz(int s32Ch, int s32Cmd) {
		if (m_s64NetManage == 0) {
			init();
		}
		NetCore.NMSetPtz(m_s64NetManage, s32Ch, s32Cmd);
	}

	public void setEncrypt(boolean bEncrypt) {
		if (m_s64NetManage == 0) {
			init();
		}
		NetCore.NMSetEncrypt(m_s64NetManage, bEncrypt);
	}

	public void reqReqDeviceBin(byte[] byteArray, int len) {
		if (m_s64NetManage == 0) {
			init();
		}
		// len is passed as given, so it may cover only the first part of byteArray.
		NetCore.NMReqDeviceBin(m_s64NetManage, byteArray, len);
	}

	public void reqReqXmlLogin(byte[] byteArray) {
		if (m_s64NetManage == 0) {
			init();
		}
		NetCore.NMReqXmlLogin(m_s64NetManage, byteArray, byteArray.length);
	}

}
