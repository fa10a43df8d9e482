/*
 * Shows and changes a device's volume on a progress bar. onCreate sends a GetVolume request and
 * starts a loading animation. The add and reduce buttons each send SetVolume with a key code, but
 * only when no request is pending. Replies come through m_handler, which stops the animation and
 * parses the Volume field of either reply into the bar's maximum and position. m_bIsLoading, set
 * and cleared only by changeState, is the state the buttons and the handler share.
 */
package com.activity.panel;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.activity.defense.MaBaseActivity;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;

import org.w3c.dom.Document;

public class MaSettingVolumeActivity extends MaBaseActivity
{
    /**
     * Key codes sent in the Code field of SetVolume: 0 raises the volume and 1 lowers it.
     */
    private final int HOST_KEY_ADD_VOLUME = 0;
    private final int HOST_KEY_VOLUME_REDUCTION = 1;
    
    private String m_strDevId;
    
    private ImageView m_ivLoading;
    private ProgressBar m_pbVolumeProgress;
    
    /**
     * True from a request until its reply is handled; while true, button taps are dropped.
     */
    private boolean m_bIsLoading;
    private AnimationDrawable m_loadAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ma_setting_volume);

        setBackButton();
        setTitle(R.string.setting_volume);
        
        NetManage.getSingleton().registerHandler(m_handler);
        
        m_pbVolumeProgress = (ProgressBar)findViewById(R.id.pb_volume_progress);
        ViewUtil.setViewListener(this, R.id.ibtn_add_volume, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.ibtn_volume_reduction, m_onClickListener);
        
        //初始化加载
        m_ivLoading = (ImageView)findViewById(R.id.iv_more);
        // The icon image is cleared so only the animated loading background shows, and
        // getBackground then returns that AnimationDrawable.
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable)m_ivLoading.getBackground();
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        
        //获取最大最小值
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Host", "GetVolume");
        NetManage.getSingleton().reqTap(bytesXml, 41222);
        
        // Starts the animation and blocks the buttons until the GetVolume reply arrives.
        changeState(1);
    }
    
    @Override
    protected void onResume()
    {
        // Registered again before super.onResume each time the screen returns.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }
    
    View.OnClickListener m_onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            //为true表示正在加载时，不执行加减音量
            if(!m_bIsLoading)
            {
                switch (view.getId())
                {
                    case R.id.ibtn_add_volume:
                        reqCtrlHiFi(HOST_KEY_ADD_VOLUME);//增大
                        break;
                    case R.id.ibtn_volume_reduction:
                        reqCtrlHiFi(HOST_KEY_VOLUME_REDUCTION);//减小
                        break;
                    default:
                        break;
                }
            }
        }
    };
    
    /**
     * 加减音量公用动作
     * @param key 加减音量
     */
    private void reqCtrlHiFi(int key)
    {
        // Loading is set before the request is sent, so a second tap cannot send another change
        // before this one's reply.
        changeState(1);
        HashMap<String, String> hmLabel = new HashMap<String, String>();
        // XmlDevice.setS32Value encodes the key before it goes into the Code label.
        hmLabel.put("Code", XmlDevice.setS32Value(key));
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Host", "SetVolume", hmLabel);
        NetManage.getSingleton().reqTap(bytesXml, 41222);
    }
    
    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message message)
        {
            switch (message.what)
            {
                // The reply is a StructDocument, and only the last label picks a branch; a reply
                // with any other last label is ignored and leaves the animation running.
                case 4660:
                    StructDocument stDocument = (StructDocument)message.obj;
                    Document document = stDocument.getDocument();
                    String[] arrayLabels = stDocument.getArrayLabels();
                    String strLastLabel = arrayLabels[arrayLabels.length - 1];
                    
                    if (strLastLabel.equals("GetVolume"))
                    {
                        changeState(2);
                        HashMap<String, String> mapLabel = XmlDevice.parseThird(document);
                        showVolume(mapLabel.get("Volume"));
                    }
                    else if (strLastLabel.equals("SetVolume"))
                    {
                        changeState(2);
                        // SetVolume replies also show a result toast, and then the bar is updated
                        // from the same reply.
                        XmlDevice.showXmlResultToastTips(document, arrayLabels);
                        HashMap<String, String> mapLabel = XmlDevice.parseThird(document);
                        showVolume(mapLabel.get("Volume"));
                    }
                    break;

                default:
                    break;
            }
            return false;
        }
    });
    private void showVolume(String strLabel)
    {                           
        // Expects "kind,min,max|value". For example, "T,0,15|7" splits on the bar into "T,0,15"
        // and "7", then on commas into three parts, giving a maximum of 15 and a progress of 7.
        // Any other shape leaves the bar unchanged, and the minimum is only logged.
        String[] arrayPara = strLabel.split("\\|");
        if (arrayPara.length == 2)
        {
            String[] arrayPara2 = arrayPara[0].split(",");
            if (arrayPara2.length == 3)
            {
                LogUtil.e("value=" + arrayPara[1]);
                LogUtil.e("min=" + arrayPara2[1]);
                LogUtil.e("max=" + arrayPara2[2]);
                
                m_pbVolumeProgress.setMax(XmlDevice.changeStrToS32(arrayPara2[2]));
                m_pbVolumeProgress.setProgress(XmlDevice.changeStrToS32(arrayPara[1]));
            }
        }
    }
    /**
     * @param s32State 1为启动加载，2为停止加载
     */
    private void changeState(int s32State)
    {
        // State 1 shows and starts the animation and blocks the buttons. State 2 stops it, hides
        // it with INVISIBLE so it keeps its layout space, and unblocks the buttons. Any other
        // value does nothing.
        switch (s32State)
        {
            case 1:
                m_ivLoading.setVisibility(View.VISIBLE);
                m_loadAnim.start();
                m_bIsLoading = true;
                break;
            case 2:
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                m_bIsLoading = false;
                break;
            default:
                break;
        }
        
    }
}
