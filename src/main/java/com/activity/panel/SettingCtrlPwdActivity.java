/*
 * Loads a device's control passwords from the host page by page through NetManage and lets the
 * user edit them one at a time. onCreate registers the handler, builds the list and requests
 * offset 0. Each GetCtrlPwd reply appends its entries and asks for the next page at the current
 * list size until the reported total is reached. A confirmed edit updates the entry locally and
 * sends SetCtrlPwd with the entry's position. changeState keeps the loading animation, the state
 * field and a 15-second timeout timer in step.
 */
package com.activity.panel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterXmlParam;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.struct.StructXmlParam;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

public class SettingCtrlPwdActivity extends MaBaseActivity {
    private String m_strDevId;
    private long m_s64DevType;
    private StructMuxList m_stMuxList;
    private int m_s32DevType;
    private List<StructXmlParam> m_listXmlParam;
    private AdapterXmlParam m_adapterSimpleXml;
    /**
     * These labels are sent as the third request label and compared with the last label of each
     * reply to tell get replies from set replies.
     */
    private String m_thirdLabelSet = "SetCtrlPwd";
    private String m_thirdLabelGet = "GetCtrlPwd";
    private final int STATE_REQ = 1;
    private final int STATE_IDLE = 2;
    /**
     * Starts at 0, which is neither state, so the first changeState(STATE_REQ) always shows the
     * loader and starts the timer.
     */
    private int m_s32State;
    private ImageView m_loadingView;
    private AnimationDrawable m_loadAnim;
    /**
     * Created by startTimer and released by stopTimer, which nulls both so a later start begins
     * fresh.
     */
    private Timer m_timer;
    private TimerTask m_task;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        setBackButton();
        setTitle(R.string.setting_ctrl_pwd);
        // Replies and timeouts arrive as messages on m_handler; onResume registers it again.
        NetManage.getSingleton().registerHandler(m_handler);
        m_loadingView = (ImageView) findViewById(R.id.iv_more);
        m_loadingView.setImageResource(android.R.color.transparent);
        // The image is made transparent so only the background animation shows; m_loadAnim is
        // taken from that background right after.
        m_loadingView.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_loadingView.getBackground();
        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);
        ListView lvList = (ListView)findViewById(R.id.lv_setting_system);
        m_s32DevType = intent.getIntExtra("IT_DATA_KEY", 0);
        m_listXmlParam = new ArrayList<StructXmlParam>();
        m_stMuxList = new StructMuxList();
        m_adapterSimpleXml = new AdapterXmlParam(this, m_listXmlParam);
        lvList.setAdapter(m_adapterSimpleXml);
        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only editable entries (type 1) open the edit screen
                if(m_listXmlParam.get(position).getType()==1){
                    Intent in = new Intent(SettingCtrlPwdActivity.this, com.activity.defense.MaEditParaActivity.class);
                    in.putExtra("TITLE", m_listXmlParam.get(position).getOptionName());
                    in.putExtra("PARA", m_listXmlParam.get(position).getXmlVal());
                    in.putExtra("TYPE", m_s32DevType);
                    // The list position is the request code, so onActivityResult uses it both to
                    // find the entry and as the Pos sent to the host.
                    startActivityForResult(in, position);
                }
            }
        });
        // Offset 0 also clears the list, so every load starts empty.
        reqData(0);
    }

    @Override
    protected void onResume() {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    /**
     * Requests one page of passwords starting at s32Offset. Only offset 0 clears the list; later
     * pages append to it.
     */
    private void reqData(int s32Offset) {
        HashMap<String, String> mapLabel = new HashMap<String, String>();
        mapLabel.put("Offset", XmlDevice.setS32Value(s32Offset));
        if (s32Offset == 0) {
            m_listXmlParam.clear();
        }
        byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_thirdLabelGet, mapLabel, new String[]{"Total", "Offset", "Ln"});
        NetManage.getSingleton().reqTap(bytesXml, 41222);
        // The reply handler switches to idle before calling this again for the next page, so each
        // page gets its own 15-second timeout.
        changeState(STATE_REQ);
    }

    @Override
    protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent) {
        super.onActivityResult(s32RequestCode, s32ResultCode, intent);
        // Only confirmed edits are applied. The entry is updated before the set request is sent,
        // so the list shows the new value whatever the host answers. No state change is made here,
        // so a set request shows no loader and has no timeout.
        if (s32ResultCode == Activity.RESULT_OK) {
            Bundle bData = intent.getExtras();
            String strPara = bData.getString("PARA");
            m_listXmlParam.get(s32RequestCode).setXmlVal(strPara);
            m_adapterSimpleXml.notifyDataSetChanged();
            HashMap<String, String> mapLabel = new HashMap<String, String>();
            // Pos is the zero-based index into the list, e.g. the third entry is sent as 2.
            mapLabel.put("Pos", XmlDevice.setS32Value(s32RequestCode));
            mapLabel.put("Pwd", strPara);
            byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", m_thirdLabelSet, mapLabel, new String[]{"Pos", "Pwd"});
            NetManage.getSingleton().reqTap(bytesXml, 41222);
        }
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 4660:
                    StructDocument stDocument = (StructDocument) msg.obj;
                    Document document = stDocument.getDocument();
                    String[] arrayLabels = stDocument.getArrayLabels();
                    // The last label of the reply names the operation it answers.
                    String lastLabel = arrayLabels[arrayLabels.length - 1];
                    if (m_thirdLabelGet.equals(lastLabel)) {
                        // Going idle first stops the current timeout and lets the next reqData
                        // start a new one.
                        changeState(STATE_IDLE);
                        if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                            HashMap<String, Object> hmLabel = XmlDevice.parseLnListLabel(document, arrayLabels);
                            if(hmLabel.containsKey("Ln")&&hmLabel.get("Ln")!=null){
                                List<HashMap<String, Object>> listData = (List<HashMap<String, Object>>)hmLabel.get("Ln");
                                // Total is taken again from every page, so the latest reply
                                // decides when paging stops.
                                m_stMuxList.setTotal(XmlDevice.getS32Value((String) hmLabel.get("Total")));
                                int s32Ln = listData.size();
                                StructXmlParam structEditItem;
                                HashMap<String, Object> hashMap;
                                for(int i=0; i<s32Ln; i++){
                                    hashMap = listData.get(i);
                                    structEditItem = new StructXmlParam();
                                    structEditItem.setXmlVal((String)hashMap.get("Pwd"));
                                    // Entries are numbered from list size plus one, so numbering
                                    // runs on across pages; with 3 entries already loaded, the
                                    // next one gets number 4.
                                    structEditItem.setOptionName(getString(R.string.all_psw)+" "+(m_listXmlParam.size()+1));
                                    structEditItem.setLabel("Pwd");
                                    m_listXmlParam.add(structEditItem);
                                }
                                m_adapterSimpleXml.notifyDataSetChanged();
                                // Example: Total is 10 and the first page brings 4 entries, so the
                                // next request uses offset 4. A second page of 6 makes the size
                                // 10, and no further request is made.
                                if (m_listXmlParam.size() < m_stMuxList.getTotal())// fewer passwords read than the total, request the next batch
                                    reqData(m_listXmlParam.size());
                            }else{
                                LogUtil.d("Ln is null !");
                                ToastUtil.showTips(R.string.all_ctrl_fail);
                            }

                        } else {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
                    } else if (m_thirdLabelSet.equals(lastLabel)) {
                        changeState(STATE_IDLE);
                        XmlDevice.showXmlResultToastTips(document, arrayLabels);
                    }
                    break;
                // Posted by the timeout task when a get request gets no reply in time; it clears
                // the loading state and shows the failure tip.
                case 12287:
                    changeState(STATE_IDLE);
                    ToastUtil.showTips(R.string.all_ctrl_fail);
                    break;
            }
            // Returning false also lets the Handler's own handleMessage run, which does nothing
            // extra for this plain Handler.
            return false;
        }
    });
    @Override
    protected void onDestroy() {
        // Cancelling here stops a pending timeout from posting a message after the activity is
        // gone.
        stopTimer();
        super.onDestroy();
    }
    /**
     * Going to STATE_REQ only acts when not already requesting, so repeated calls neither restart
     * the timer nor start a second one. Going to STATE_IDLE always hides the loader and stops the
     * timer.
     */
    private void changeState(int s32State){
        switch (s32State){
            case STATE_IDLE:
                m_s32State = STATE_IDLE;
                m_loadAnim.stop();
                m_loadingView.setVisibility(View.INVISIBLE);
                stopTimer();
                break;
            case STATE_REQ:
                if(m_s32State!=STATE_REQ){
                    m_s32State = STATE_REQ;
                    m_loadingView.setVisibility(View.VISIBLE);
                    m_loadAnim.start();
                    startTimer();
                }
                break;
        }
    }
    private void stopTimer(){
        if (m_timer != null) {
            // Timer.cancel drops any scheduled tasks and ends the timer's thread, so a new Timer
            // is needed for each start.
            m_timer.cancel();
            m_timer = null;
        }
        if (m_task != null) {
            m_task.cancel();                   // remove the pending task from the queue
            m_task = null;
        }
    }
    private void startTimer(){
        m_timer = new Timer();
        m_task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's thread. If a reply already set the state to idle, no failure
                // message is sent.
                if(m_s32State == STATE_REQ){
                    m_handler.sendEmptyMessage(12287);
                }
            }
        };
        // A single run after 15 seconds; it does not repeat.
        m_timer.schedule(m_task, 15000L);
    }
}
