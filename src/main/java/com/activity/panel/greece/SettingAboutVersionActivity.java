/*
 * Fetches and lists a device's version details. onCreate sends a GetVersion query for the labels
 * in R.array.GetVersionLabel and starts a loading animation. m_handler stops the animation when
 * the reply arrives and, on success, rebuilds m_list from it. Only labels named in
 * DisplayGetVersionLabel that appear in the reply with a value are shown, each paired with the
 * option name at the same index in GetVersionOption, so those two arrays must line up. The device
 * id comes from the IT_DEV_ID extra.
 */
package com.activity.panel.greece;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/*
 * Description: 关于版本
 */
public class SettingAboutVersionActivity extends MaBaseActivity {
    private String m_strDevId;

    /**
     * Last label of the query; a reply is handled only when its last label equals this.
     */
    private String thirdLabelGet = "GetVersion";

    private ImageView m_loadingView;
    private AnimationDrawable m_loadAnim;

    //接收到的主机信息
    private List<StructXmlParam> m_list;
    /**
     * Parallel arrays: DisplayGetVersionLabel[i] names the reply label to look up, and
     * m_arrayOption[i] is the caption shown for it.
     */
    private String[] DisplayGetVersionLabel;
    private ListView m_lvAboutVersion;
    /**
     * Shows m_list, which it receives in onCreate; changes to that list appear after
     * notifyDataSetChanged.
     */
    private AdapterXmlParam m_adapterSetting;
    private String[] m_arrayOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        setTitle(R.string.all_version);
        setBackButton();

        //加入监听事件object类
        NetManage.getSingleton().registerHandler(m_handler);

        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

        m_loadingView = (ImageView) findViewById(R.id.iv_more);
        // The image is cleared so that the animation set as the background is what the user sees.
        m_loadingView.setImageResource(android.R.color.transparent);
        m_loadingView.setBackgroundResource(R.drawable.loading_anim);
        // The background is cast to AnimationDrawable, so loading_anim has to be an animation
        // drawable or this cast fails.
        m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();

        m_arrayOption = getResources().getStringArray(R.array.GetVersionOption);
        DisplayGetVersionLabel = getResources().getStringArray(R.array.DisplayGetVersionLabel);

        m_list = new ArrayList<>();
        m_lvAboutVersion = (ListView) findViewById(R.id.lv_setting_system);
        m_adapterSetting = new AdapterXmlParam(this, m_list);
        m_adapterSetting.setTextDisplayFull(true);
        m_lvAboutVersion.setAdapter(m_adapterSetting);

        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Host", thirdLabelGet, R.array.GetVersionLabel);
        NetManage.getSingleton().reqTap(bytesXml, 41222);
        // The spinner starts right after the request is sent, and only a GetVersion reply stops
        // it.
        changeState(1);
    }

    @Override
    protected void onResume() {
        //加入监听事件object类
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /*
     * Handler:回调
     */
    private Handler m_handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 4660) {
                StructDocument stDocument = (StructDocument) msg.obj;
                Document doc = stDocument.getDocument();
                String[] arrayLabels = stDocument.getArrayLabels();
                String strLabel = arrayLabels[arrayLabels.length - 1];

                if (thirdLabelGet.equals(strLabel)) {
                    // The spinner stops on any GetVersion reply, even a failed one; a failed reply
                    // leaves the list as it was.
                    changeState(0);
                    //获取主机信息成功
                    if (XmlDevice.parseReqIsSuccess(doc, arrayLabels)) {
                        //从xml中获取关于版本的内容
                        HashMap<String, String> mapLabel = XmlDevice.parseThird(doc);
                        m_list.clear();
                        // Example: if the display labels are A, B and C and the reply holds values
                        // for A and C, two rows are added. They show A's value with caption 0 and
                        // C's value with caption 2.
                        for (int i = 0; i < DisplayGetVersionLabel.length; i++) {
                            if (mapLabel.containsKey(DisplayGetVersionLabel[i]) && mapLabel.get(DisplayGetVersionLabel[i]) != null) {
                                //添加将要显示的标签对应值
                                StructXmlParam structEditItem = new StructXmlParam();
                                structEditItem.setXmlVal(mapLabel.get(DisplayGetVersionLabel[i]));
                                //添加选项名
                                structEditItem.setOptionName(m_arrayOption[i]);
                                m_list.add(structEditItem);
                            }
                        }
                        m_adapterSetting.notifyDataSetChanged();
                    }
                }
            }
            return false;
        }
    });

    /**
     * 1 shows and starts the animation, and 0 stops and hides it. INVISIBLE keeps the view's space
     * in the layout. Any other value does nothing.
     */
    private void changeState(int s32State) {
        switch (s32State) {
            case 1:
                //显示等待框
                m_loadingView.setVisibility(View.VISIBLE);
                m_loadAnim.start();
                break;
            case 0:
                //隐藏等待框
                m_loadAnim.stop();
                m_loadingView.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }
}
