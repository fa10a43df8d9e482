/*
 * Keeps one process-wide link to the native NetCore NA layer. The caller opens a handle, sets the
 * server and net info, starts it, and then adds devices by DID; each added device triggers a login
 * request on its own thread. Once openHandle has registered this object, the native side calls
 * NACallBack with packets. NACallBack tracks each DID's login and P2P/relay state from offline
 * notices and Login replies. Most parsed XML replies are forwarded to the registered Handler as
 * message code 4660.
 */
package com.seldeto.manage;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.seldeto.api.NetCore;
import com.jalrino.R;
import com.tech.io.ReverseDataInput;
import com.tech.struct.StructDocument;
import com.tech.struct.StructHeader;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;
import com.tech.util.StreamUtil;
import com.tech.xml.XmlDevice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class NetManageAll
{
	/**
	 * Native handle from NAOpenHandle, where 0 means not opened. setNetInfo and startRun skip
	 * their native call while it is 0, but setServer, isConnected, addDevice and delDevice pass it
	 * on unchecked.
	 */
	private long m_s64NetManageBase = 0; //连接句柄
	public static final int MODE_RELAY = 0;
	public static final int MODE_P2P = 1;
	public static final int LOGIN_FAILURE = 0;
	public static final int LOGIN_SUCCESS = 1;

	/**
	 * Login state per DID, either LOGIN_FAILURE or LOGIN_SUCCESS. addDevice sets it to failure,
	 * and NACallBack updates it.
	 */
	private HashMap<String,Integer> m_hmP2pLogin = new HashMap<String,Integer>();
	/**
	 * Transport mode per DID. Only a successful Login reply for which NAIsP2pMode reports true
	 * sets MODE_P2P.
	 */
	private HashMap<String,Integer> m_hmP2pMode = new HashMap<String,Integer>();
	/**
	 * DIDs already added, mapped to their password. addDevice checks it to refuse adding the same
	 * DID twice.
	 */
	private HashMap<String,String> m_hmDid = new HashMap<String,String>();
	/**
	 * Receiver for forwarded replies. When it is null, NACallBack still updates the login and mode
	 * maps but sends nothing.
	 */
	private Handler m_handler;
	private static NetManageAll m_singleton;
	
	private NetManageAll()
	{
		
	}
	/**
	 * Lazily creates the single instance. The second null check inside the lock stops two threads
	 * that both saw null from creating two instances.
	 */
	public static NetManageAll getSingleton()
	{
		if (m_singleton == null)
		{
			synchronized(NetManageAll.class)
			{
				if (m_singleton == null)
				{
					m_singleton = new NetManageAll();
				}
			}
		}
		return m_singleton;
	}
	
	/**
	 * A DID that was never added returns LOGIN_FAILURE: the map gives null, intValue throws, and
	 * the catch keeps the default.
	 */
	public int getP2pLogin(String strDid)
	{
		int iResult = LOGIN_FAILURE;
		try
		{
			iResult = m_hmP2pLogin.get(strDid).intValue();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return iResult;
	}

	/**
	 * Callers must pass a DID already registered by addDevice, because an unknown DID yields null
	 * and unboxing it throws.
	 */
	public int getP2pMode(String strDid)
	{
		return m_hmP2pMode.get(strDid).intValue();
	}

	/**
	 * Only one handler is kept, so a later call replaces the earlier receiver.
	 */
	public void registerHandler(Handler handler)
	{
		m_handler = handler;
	}
	
	/**
	*	@Function : openHandle
	*	@Description: 初始化
	*	@Param: s32Type
	*	@Return: void
	*/
	public void openHandle(int s32Type)
	{
		// Opens the native handle only once; later calls are ignored until resetManageAll sets it
		// back to 0. Registering this object is what routes native packets to NACallBack.
		if (m_s64NetManageBase == 0)
		{
			m_s64NetManageBase = NetCore.NAOpenHandle(s32Type);
			NetCore.NASetCallBack(m_s64NetManageBase, this);
		}
	}

	/**
	*	@Function : setServer
	*	@Description: 设置P2P服务器地址
	*	@Param: strP2pAddress
	*	@Return: void
	*/
	public void setServer(String strP2pAddress)
	{
		// The handle is passed without a check, so this call must follow openHandle.
		NetCore.NASetServer(m_s64NetManageBase, strP2pAddress);
	}

	/**
	*	@Function : setNetInfo
	*	@Description: 设置域名，端口等信息
	*	@Param: stNetInfo
	*	@Return: void
	*/
	public void setNetInfo(StructNetInfo stNetInfo)
	{
		if (m_s64NetManageBase != 0)
		{
			try
			{
				// The struct is serialised to bytes and handed over with its length. An
				// IOException only prints the trace, and nothing is sent.
				ByteArrayOutputStream baos = stNetInfo.getByteArrayOutputStream();
				NetCore.NASetNetInfo(m_s64NetManageBase, baos.toByteArray(), baos.size());
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	*	@Function : startRun
	*	@Description: 启动运行
	*	@Return: void
	*/
	public void startRun()
	{
		if (m_s64NetManageBase != 0)
		{
			NetCore.NAStartRun(m_s64NetManageBase);
		}
	}
	
	/**
	*	@Function : getManageAll
	*	@Description: 获取实例
	*	@Return: long
	*/
	public long getManageAll()
	{
		return m_s64NetManageBase;
	}
	
	/**
	*	@Function : resetManageAll
	*	@Description: 重置实例
	*	@Return: void
	*/
	public void resetManageAll()
	{
		// Only the DID map and the handle are cleared. Login and mode entries stay, and the native
		// layer is not told to drop devices. The next openHandle opens a fresh handle.
		m_hmDid.clear();
		m_s64NetManageBase = 0;
	}

	/**
	*	@Function         : isConnected
	*	@Description: 是否连接
	*	@Param            : strDid
	*	@Return: boolean
	*/
	public boolean isConnected(String strDid)
	{
		return NetCore.NAIsConnected(m_s64NetManageBase, strDid);
	}
	
	/**
	*	@Function : addDevice
	*	@Description: 添加设备
	*	@Param: strXmlP2pId,strXmlP2pPwd,Domain,Port
	*	@Return: void
	*/
	public void addDevice(String strXmlP2pId, String strXmlP2pPwd,String domain,int port)
	{
		// A null, empty or already added DID returns at once. For example, adding the same DID
		// twice sends only one login.
		if (strXmlP2pId == null || strXmlP2pId.length() == 0 || m_hmDid.containsKey(strXmlP2pId))
		{
			return;
		}
		// The DID is recorded before serialising. If an IOException stops NAAddDev, the DID still
		// counts as added and the login below is still requested.
		m_hmDid.put(strXmlP2pId, strXmlP2pPwd);
		StructNetInfo stNetInfo = new StructNetInfo();
		stNetInfo.setDomain(domain);
		stNetInfo.setPort(port);
		stNetInfo.setDid(strXmlP2pId);
		// Every device logs in with the fixed user id admin and the given password.
		stNetInfo.setId("admin");
		stNetInfo.setPsw(strXmlP2pPwd);
		try
		{
			ByteArrayOutputStream baos = stNetInfo.getByteArrayOutputStream();
			NetCore.NAAddDev(m_s64NetManageBase, baos.toByteArray(), baos.size());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// A new device starts as logged out in relay mode until a Login reply in NACallBack
		// changes it.
		m_hmP2pLogin.put(stNetInfo.getDid(),LOGIN_FAILURE);
		m_hmP2pMode.put(stNetInfo.getDid(),MODE_RELAY);
		reqLogin(stNetInfo.getDid(), stNetInfo.getId(), stNetInfo.getPsw());
	}

	/**
	*	@Function : addDevice
	*	@Description: 添加设备
	*	@Param: strXmlP2pId,strXmlP2pPwd
	*	@Return: void
	*/
	public void addDevice(String strXmlP2pId, String strXmlP2pPwd)
	{
		// Same steps as the four-argument form, but domain and port are left unset in the
		// StructNetInfo.
		if (strXmlP2pId == null || strXmlP2pId.length() == 0 || m_hmDid.containsKey(strXmlP2pId))
		{
			return;
		}
		m_hmDid.put(strXmlP2pId, strXmlP2pPwd);
		StructNetInfo stNetInfo = new StructNetInfo();
		stNetInfo.setDid(strXmlP2pId);
		stNetInfo.setId("admin");
		stNetInfo.setPsw(strXmlP2pPwd);
		try
		{
			ByteArrayOutputStream baos = stNetInfo.getByteArrayOutputStream();
			NetCore.NAAddDev(m_s64NetManageBase, baos.toByteArray(), baos.size());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		m_hmP2pLogin.put(stNetInfo.getDid(),LOGIN_FAILURE);
		m_hmP2pMode.put(stNetInfo.getDid(),MODE_RELAY);
		reqLogin(stNetInfo.getDid(), stNetInfo.getId(), stNetInfo.getPsw());
	}

	/**
	*	@Function : delDevice
	*	@Description: 删除设备
	*	@Param         : strDid
	*	@Return: void
	*/
	public void delDevice(String strDid)
	{
		// The DID is not checked against m_hmDid here, so any non-empty DID reaches NADelDev. Its
		// login and mode entries are kept.
		if (!TextUtils.isEmpty(strDid))
		{
			NetCore.NADelDev(m_s64NetManageBase, strDid);
			m_hmDid.remove(strDid);
		}
	}
	
	/**
	*	@Function : NACallBack
	*	@Description: 接收信息返回
	*	@Param: data
	*	@Return: void
	*/
	public void NACallBack(byte[] data)
	{
		InputStream inStream;
		LogUtil.d("NACallBack data = " + data.length);
		Document document;
		String[] ArrayLabels;
		// Packets of 8 bytes or fewer are dropped before any parsing.
		if (data.length <= 8)
		{
			return;
		}
		inStream = new ByteArrayInputStream(data);
		DataInput in = new ReverseDataInput(new DataInputStream(inStream));
		// A packet starting with bytes 0x55, 0xaa is read as a StructHeader. The only reaction is
		// to log the command as timed out when the length is 0xffff, and nothing is forwarded.
		if ((data[0] & 0xff) == 0x55 && (data[1] & 0xff) == 0xaa)
		{
			StructHeader stHeader = new StructHeader();
			try
			{
				stHeader.readObject(in);
				if (stHeader.getLength() == 0xffff)
				{
					LogUtil.i("CMD 0x" + Integer.toHexString(stHeader.getCommand()) + "timeout");
				}
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
		}
		else
		{
			try
			{
				// The first 32 bytes hold the DID as a GBK string. The XML document is then parsed
				// from what remains of inStream.
				String strDid = StreamUtil.readStringGbk(in, 32);
				Message message = new Message();
				// Packets whose DID equals this literal are ignored entirely, with no state change
				// and no message.
				if (!strDid.equals("0000-000000-00000"))
				{
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					document = builder.parse(inStream);
					ArrayLabels = XmlDevice.getXmlLabel(document);
					if (ArrayLabels == null)
					{
						return;
					}
					// Alive and NmxOnline notices are swallowed. An NmxOffline notice resets the
					// DID to logged out over relay, also without notifying the handler.
					if ((ArrayLabels[0] != null && ArrayLabels[0] .equals("Alive"))
							|| (ArrayLabels[0] != null && ArrayLabels[0] .equals("NmxOnline")))
					{
						return;
					}
					if (ArrayLabels[0] != null && ArrayLabels[0].equals("NmxOffline"))
					{
						m_hmP2pLogin.put(strDid, LOGIN_FAILURE);
						m_hmP2pMode.put(strDid, MODE_RELAY);
						return;
					}
					// A lone Root label, an Alarm/Info pair in the second and third labels, or
					// fewer than three labels ends processing without a message.
					if ((ArrayLabels[0] != null && ArrayLabels[0].equals("Root") && ArrayLabels[1] == null)
							|| (ArrayLabels[1] != null && ArrayLabels[1] .equals("Alarm") && ArrayLabels[2] != null && ArrayLabels[2] .equals("Info"))
							|| ArrayLabels.length < 3)
					{
						return;
					}
					StructDocument stDocument = new StructDocument();
					stDocument.setDocument(document);
					// Labels are attached only when a third label exists; otherwise the handler
					// receives the document without labels.
					if (ArrayLabels[2] != null)
					{
						stDocument.setArrayLabels(ArrayLabels);
						String strCurLabel = ArrayLabels[ArrayLabels.length - 1];
						// The last label names the reply. For a Login reply, keep-alive is enabled
						// first and the Err field then decides the state: "00" marks success and
						// takes the mode from NAIsP2pMode, while any other value reverts to
						// failure over relay.
						if ("Login" .equals(strCurLabel))
						{
							if (m_s64NetManageBase != 0)
							{
								NetCore.NAKeepAlive(m_s64NetManageBase, strDid, true);
							}
							String strErr = XmlDevice.getLabelResult(XmlDevice.parseThird(document).get("Err"));
							if (strErr .equals("00" ))
							{
								m_hmP2pLogin.put(strDid, LOGIN_SUCCESS);
								if (NetCore.NAIsP2pMode(m_s64NetManageBase, strDid))
								{
									m_hmP2pMode.put(strDid, MODE_P2P);
								}
								else
								{
									m_hmP2pMode.put(strDid, MODE_RELAY);
								}
							}
							else
							{
								m_hmP2pLogin.put(strDid, LOGIN_FAILURE);
								m_hmP2pMode.put(strDid, MODE_RELAY);
							}
						}
					}
					// Every reply that reaches this point, Login replies included, goes to the
					// handler as code 4660 with the StructDocument as obj.
					message.what = 4660;
					message.obj = stDocument;
					if (m_handler != null)
					{
						m_handler.sendMessage(message);
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds the Client/Login XML from the user id and the setPwdValue form of the password, then
	 * sends it on a new thread so the caller returns at once. The handle is read when the thread
	 * runs, so a reset in between makes the request skip sending.
	 */
	public void reqLogin(final String strDid,final String strUserId, final String strPsw)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				HashMap<String, String> mapLabel = new HashMap<String, String>();
				mapLabel.put("UserId", XmlDevice.setStrValue(strUserId));
				mapLabel.put("UserPsw", XmlDevice.setPwdValue(strPsw));
				byte[] bytesXml = XmlDevice.setSimplePara("Client", "Login", mapLabel,R.array.ClientLogin);
				if (m_s64NetManageBase != 0)
				{
					NetCore.NAReqDeviceXmlLogin(m_s64NetManageBase, strDid, bytesXml,bytesXml.length);
				}			
			}
		}).start();
	}
}
