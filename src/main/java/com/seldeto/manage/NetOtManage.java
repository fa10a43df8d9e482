/*
 * Drives a separate native NetCore OT handle that sends XML or JSON requests and delivers XML
 * replies to a caller's Handler. The handle is opened lazily by setNetInfo or by any request
 * method, and close releases it. setNetInfo also marks the object open, and OTCallBack forwards
 * replies only while it is open. Each request replaces the stored Handler, so replies go to
 * whichever caller sent last.
 */
package com.seldeto.manage;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.seldeto.api.NetCore;
import com.tech.io.ReverseDataInput;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;
import com.tech.util.StreamUtil;
import com.tech.xml.XmlDevice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Document;

public class NetOtManage
{
	/**
	 * Set only after OTSetNetInfo returns without an IOException, and cleared by close. While it
	 * is false, replies are dropped even if requests were sent.
	 */
	private boolean m_bIsOpen;
	private Handler m_handler;
	private long m_s64NetManage = 0;
	
	/**
	 *	@Function         : init
	 *	@Description: 初始化
	 *	@Return: void
	 */
	private void init()
	{
		// Opens the handle once and registers this object, so native replies reach OTCallBack.
		if ( m_s64NetManage == 0)
		{
			m_s64NetManage = NetCore.OTOpenHandle();
			NetCore.OTSetCallBack(m_s64NetManage, this);
		}
	}
	
	/**
	 *	@Function         : setNetInfo
	 *	@Description: 设置网络信息
	 *	@Param            : stNetInfo
	 *	@Return: void
	 */
	public void setNetInfo(StructNetInfo stNetInfo)
	{
		ByteArrayOutputStream baos = null;
		init();
		try
		{
			baos = stNetInfo.getByteArrayOutputStream();
			NetCore.OTSetNetInfo(m_s64NetManage, baos.toByteArray(), baos.size());
			m_bIsOpen = true;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The stream is closed whether or not serialising failed, as long as it was created.
			if (baos != null)
			{
				try
				{
					baos.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	public void close()
	{
		if (m_s64NetManage != 0)
		{
			NetCore.OTCloseHandle(m_s64NetManage);
			m_s64NetManage = 0;
			m_bIsOpen = false;
		}
	}
	
	/**
	 *	@Function         : reqXml
	 *	@Description: 发送Xml命令
	 *	@Param            : handlerActivity, bytesXml
	 *	@Return: void
	 */
	public void reqXml(Handler handlerActivity, byte[] bytesXml)
	{
		this.m_handler = handlerActivity;
		// Requests open the handle if needed but do not set m_bIsOpen, so without an earlier
		// setNetInfo their replies are not forwarded.
		if (m_s64NetManage == 0)
		{
			init();
		}
		NetCore.OTReqXml(m_s64NetManage, bytesXml,bytesXml.length);
	}
	
	public void reqXmlTap(Handler handlerActivity, byte[] bytesXml, int s32Cmd)
	{
		this.m_handler = handlerActivity;
		if (m_s64NetManage == 0)
		{
			init();
		}
		NetCore.OTReqXmlTap(m_s64NetManage, bytesXml,bytesXml.length,s32Cmd);
	}
	
	public void reqJsonTap(Handler handlerActivity, byte[] bytesXml, int s32Cmd)
	{
		this.m_handler = handlerActivity;
		if (m_s64NetManage == 0)
		{
			init();
		}
		NetCore.OTReqJsonTap(m_s64NetManage, bytesXml,bytesXml.length,s32Cmd);
	}
	
	public void OTCallBack(byte[] byteData)
	{
		LogUtil.dLong(new String(byteData));
		int s32Header;
		Document document = null; 
        ReverseDataInput input;
		InputStream inputStream = null;
		StructDocument stDocument = null;
		
		try
		{
			// Indexing byte 33 means a packet shorter than 34 bytes throws here, and the outer
			// catch only prints the trace.
			s32Header = 0xff & byteData[33];
			s32Header = (s32Header << 8);
			s32Header += byteData[32];
			// Only a payload that starts at byte 32 with '<' and ends with '>' is treated as XML.
			// The first 32 bytes are the GBK DID field read below.
			if (byteData[32] == 0x3c && byteData[byteData.length - 1] == 0x3e )
			{
				inputStream = new ByteArrayInputStream(byteData);
				input = new ReverseDataInput(new DataInputStream(inputStream));
				String strDid = "";
				try
				{
					strDid = StreamUtil.readStringGbk(input, 32);
					document = XmlDevice.parseInStreamToDoc(inputStream);
					if (document != null)
					{
						String[] ArrayLabels = XmlDevice.getXmlLabel(document);
						// A reply needs at least three labels and a non-empty third label. For
						// example, labels whose third entry is null are only logged.
						if (ArrayLabels != null && ArrayLabels.length >= 3 && !TextUtils.isEmpty(ArrayLabels[2]))
						{
							Message message = new Message();
							stDocument = new StructDocument();
							stDocument.setDocument(document);
							stDocument.setArrayLabels(ArrayLabels);
							message.obj = stDocument;
							message.what = 4660;
							if (m_handler != null && m_bIsOpen)
							{
								m_handler.sendMessage(message);
							}
						}
						else
						{
							LogUtil.d("ArrayLabels is null or ArrayLabels.length < 3 !");
						}
					}
					else
					{
						LogUtil.d("Document is null");
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				LogUtil.d("New data! ");
			}
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
	}
}
