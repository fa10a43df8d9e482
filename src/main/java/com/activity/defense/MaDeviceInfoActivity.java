/*
 * Shows read-only device information as a list of name and value rows. onCreate loads two string
 * arrays, the XML labels to request and their display names, and sends one P2pDevInfo request
 * listing those labels. While it waits, a loading animation plays. When m_handler receives the
 * matching reply, it stops the animation and rebuilds the row list in label-array order, then
 * refreshes the adapter.
 */
package com.activity.defense;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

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

/**************************************************************
 * device info:设备控制界面的设备信息
 **************************************************************/
public class MaDeviceInfoActivity extends MaBaseActivity {
    /**
     * 设备id，在获取时需要使用
     */
    private String m_strDevId;
    /**
     * 加载动画
     */
    private AnimationDrawable m_loadAnim;
    /**
     * 加载动画png背景图片控件
     */
    private ImageView m_ivLoading;
    /**
     * 自定义ListView适配器
     */
    private AdapterXmlParam m_adapterXmlParam;
    /**
     * 标志列表，用于作为适配器的参数
     */
    private List<StructXmlParam> m_listStructXmlParam;
    /**
     * p2p设备信息的xml标签
     */
    private String[] m_arrayLabel;
    /**
     * 与标签对应的显示名称
     */
    private String[] m_arrayOption;

    /**
     * 第3个标签，开始用它来获取基本的数据,用于初始化的时候
     */
    private String m_thirdLabelGet = "P2pDevInfo";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_module_list_para);

        setTitle(R.string.setting_version_info);

        setBackButton();
        /*获取设备id*/
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        // Clears the foreground image so the animated background drawable is what shows.
        m_ivLoading.setImageResource(android.R.color.transparent);
        /*为背景设置动画*/
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);

        // The cast needs loading_anim to be an animation-list drawable; getBackground returns the
        // drawable set just above.
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();
        m_arrayOption = this.getResources().
                getStringArray(R.array.GetP2PDevInfoOption);

        // The two arrays are parallel: display name i belongs to label i, so the option array must
        // be at least as long as the label array.
        m_arrayLabel = this.getResources().
                getStringArray(R.array.GetP2PDevInfoLabel);

        m_listStructXmlParam = new ArrayList<>();

        ListView lvAboutVersion = (ListView) findViewById
                (R.id.lv_setting_system);

        // The adapter and m_listStructXmlParam share one list instance, so the handler can clear
        // and refill the list and then only needs to call notifyDataSetChanged.
        m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
        /*非编辑模式，用于控制Control(其实就是EditText，设置为不能改变)的状态*/
        m_adapterXmlParam.setContentEditMode(false);
        /*可以显示完整的文本*/
        m_adapterXmlParam.setTextDisplayFull(true);

        lvAboutVersion.setAdapter(m_adapterXmlParam);

        /*向NetManage的单例注册Handler*/
        NetManage.getSingleton().registerHandler(m_handler);
        /*请求设备信息*/
        byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId,
                "Client", m_thirdLabelGet, m_arrayLabel);
        // The request carries every label in m_arrayLabel, in array order, under Client and
        // P2pDevInfo.
        NetManage.getSingleton().reqTap(bytesXml, 41222);
        // The animation stays visible until the first 4660 reply arrives.
        changeState(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NetManage.getSingleton().registerHandler(m_handler);
    }

    /**
     * 切换加载动画状态
     * 对应1->显示加载动画
     * 对应2->停止并隐藏加载动画
     * @param appStatus
     */
    private void changeState(int appStatus) {
        // Only 1 (show and start) and 2 (stop and hide) do anything; any other value leaves the
        // loading view as it is.
        switch (appStatus) {

            case 1:
                m_ivLoading.setVisibility(View.VISIBLE);
                m_loadAnim.start();
                break;
            case 2:
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }


    /**
     *用于接收显示信息信息，更新界面使用
     */
    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            //这里是保持联网成功和失败两种情况下去的响应，所以进入这里之前要判断联网的成功与失败
            if (msg.what == 4660) {
                //是否成功从服务端获取显示的相关数据
                StructDocument stDocument = (StructDocument) msg.obj;
                Document document = stDocument.getDocument();
                String[] arrayLabels = stDocument.getArrayLabels();
                //最后一个标签作为判断依据
                String lastLabel = arrayLabels[arrayLabels.length - 1];

                // The animation is stopped for any 4660 reply, even one that does not answer this
                // screen's request.
                changeState(2);

                // Only a reply whose last label is P2pDevInfo and that reports success changes the
                // rows; a failed reply leaves the old rows in place.
                if (m_thirdLabelGet.equals(lastLabel)) {
                    //申请数据，请求成功
                    if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                        //数据清空，准备接收
                        m_listStructXmlParam.clear();
                        HashMap<String, String> hmLabel =
                                XmlDevice.parseThird(document);


                        // Rows follow the resource label order, not the reply's order; labels that
                        // are missing or have a null value are skipped. For example, with labels
                        // [A, B, C] and a reply holding A and C, the list shows the rows for A and
                        // C.
                        for (int i = 0; i < m_arrayLabel.length; i++) {
                            //比较是否有对应的label
                            if (hmLabel.containsKey(m_arrayLabel[i])) {
                                if (hmLabel.get(m_arrayLabel[i]) != null) {
                                    StructXmlParam structEditItem = new
                                            StructXmlParam();
                                    structEditItem.setXmlVal(hmLabel.get(m_arrayLabel[i]));
                                    structEditItem.setOptionName(m_arrayOption[i]);
                                    m_listStructXmlParam.add(structEditItem);
                                }
                            }
                        }
                        m_adapterXmlParam.notifyDataSetChanged();
                    }
                }
            }
            return false;
        }
    });

}
