/*
 * Lets the user bind one IP camera, identified by its MAC, to a channel of a recorder device. Each
 * request is XML built by XmlDevice.setSimplePara from the intent's device id and sent through
 * NetManage.reqTap. Replies arrive on m_handler as message 4660 and are dispatched by the last
 * label of the reply. On start the screen asks for the channel's current binding, and the search
 * buttons start and stop discovery. Each "NewDev" reply adds a MAC row, and a row's bind button
 * sends SetChIpcConfig, whose reply updates the text, the shared bind flags and that row.
 */
package com.activity.gaosi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.util.ButtonUtil;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class GsCameraSettingsActivity extends MaBaseActivity implements View.OnClickListener {

    private String m_strDevId;
    /**
     * Channel number from IT_DEV_CH, defaulting to 1, sent as "Ch" in the get and set binding
     * requests.
     */
    private int m_s32DevChs;


    private TextView m_tvMac;
    private Button m_btnSearchIpc;
    private Button m_btnRemoveBinding;
    private Button m_btnStopSearching;

    private NewIpcAdapter m_newIpcAdapter;
    /**
     * MACs found by the current search; it backs NewIpcAdapter, gets no duplicates and is emptied
     * each time a search starts.
     */
    private List<String> m_listMacs = new ArrayList<>();
    private String m_strMac;//新发现设备的Mac----添加新IPC返回的值
    private boolean m_bIsBinded;  //是否绑定了
    //-----在点击了绑定之后，判断是否绑定
    private boolean m_bIsBindTag;
    /**
     * Rows whose bind button was tapped; the first one is switched to the bound look when a
     * successful bind reply arrives, and the list is then emptied.
     */
    private List<View> m_views = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gs_camera_settings);
        setTitle(R.string.all_setting);
        setBackButton();
        NetManage.getSingleton().registerHandler(m_handler);

        Intent intent = getIntent();
        m_strDevId = intent.getStringExtra("IT_DEV_ID");
        m_s32DevChs = intent.getIntExtra("IT_DEV_CH",1);

        m_tvMac = (TextView) findViewById(R.id.tv_mac);
        m_btnSearchIpc = ButtonUtil.setButtonListener(this, R.id.btn_search_ipc, this);
        m_btnRemoveBinding = ButtonUtil.setButtonListener(this, R.id.btn_remove_binding, this);
        m_btnStopSearching = ButtonUtil.setButtonListener(this, R.id.btn_stop_searching, this);

        m_newIpcAdapter = new NewIpcAdapter();
        ListView lvNewIpc = (ListView) findViewById(R.id.lv_new_ipc);
        lvNewIpc.setAdapter(m_newIpcAdapter);
        // Sent after the views and adapter exist, since the reply handler writes to m_tvMac and
        // the buttons.
        getChIpcConfig();
    }
    //生命周期回调
    @Override
    protected void onResume() {
        // Registers the handler again each time the screen returns to the foreground, so device
        // replies keep reaching m_handler.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }
     //获取指定通道ipc设备Mac
   private void getChIpcConfig() {
        HashMap<String, String> editMapLabel = new HashMap<>();
        editMapLabel.put("Ch", XmlDevice.setS32Value(m_s32DevChs));
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Nvr", "GetChIpcConfig", editMapLabel);
        NetManage.getSingleton().reqTap(bytesXml, 41222);
    }
    //设置开启 停止拍摄头
    private void searchIpc(boolean bIsStart) {
        HashMap<String, String> editMapLabel = new HashMap<>();
        if (bIsStart) {
            // The start and stop status strings are sent exactly as written; the reply's Status
            // field is read separately in m_handler.
            editMapLabel.put("Status", "TYP,START|0");
        } else {
            editMapLabel.put("Status", "TYP,STOP|1");
        }
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Nvr", "SearchIpc", editMapLabel);
        NetManage.getSingleton().reqTap(bytesXml, 41222);
    }
    //设置通道绑定的IPC Mac，传null则解除绑定
    private void setChIpcConfig(String strMac) {
        HashMap<String, String> editMapLabel = new HashMap<>();
        editMapLabel.put("Ch", XmlDevice.setS32Value(m_s32DevChs));
        // A reply to this request with a null or empty Mac is treated as unbound in m_handler.
        editMapLabel.put("Mac", XmlDevice.setStrValue(strMac));
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Nvr", "SetChIpcConfig", editMapLabel);
        NetManage.getSingleton().reqTap(bytesXml, 41222);
    }
   //修改view界面
    private void setStateInfo(View view) {
        // Hides the row's bind button and shows its success text, then empties m_views so a later
        // reply cannot reuse the same row.
        view.findViewById(R.id.btn_binding).setVisibility(View.GONE);
        view.findViewById(R.id.tv_binding_success).setVisibility(View.VISIBLE);
        m_views.clear();//清空
    }
    //绑定
    class NewIpcAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return m_listMacs.size();
        }

        @Override
        public Object getItem(int s32Position) {
            return null;
        }

        @Override
        public long getItemId(int s32Position) {
            return 0;
        }

        @Override
        public View getView(final int s32Position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView is ignored; the bind listener
            // captures this exact view so the reply can update it.
            final View view = View.inflate(GsCameraSettingsActivity.this, R.layout.item_ma_add_camera, null);
            TextView tvMac = (TextView) view.findViewById(R.id.tv_mac);
            tvMac.setText(m_listMacs.get(s32Position));
            TextView tvBindingSuccess = (TextView) view.findViewById(R.id.tv_binding_success);
            Button btnBinding = (Button) view.findViewById(R.id.btn_binding);
            btnBinding.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // m_bIsBindTag becomes true only after a successful bind reply and false on a
                    // remove tap; while it is true, a tap only shows a toast.
                    if(!m_bIsBindTag){   //只能绑定一个
                        setChIpcConfig(m_listMacs.get(s32Position));
                        // The row is recorded after the request is sent; the reply is handled
                        // later on the main thread, so the row is already in m_views by then.
                        m_views.add(view);
                    }else{
                        ToastUtil.showTips("只能绑定一个摄像机");
                    }
                }
            });
            return view;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_remove_binding:
                // The tag is cleared at once, but m_bIsBinded changes only when the device's reply
                // arrives.
                setChIpcConfig(null);
                m_bIsBindTag = false;
                break;
            case R.id.btn_search_ipc:
                // Starting a search drops earlier results, and the status text is reset only when
                // no camera is bound, so a bound MAC stays shown.
                m_listMacs.clear();
                m_newIpcAdapter.notifyDataSetChanged();
                if(!m_bIsBinded){    //判断是否绑定
                    m_tvMac.setText("未绑定摄像头");
                }
                searchIpc(true);    //设置开启
                break;
            case R.id.btn_stop_searching:
                searchIpc(false);   //设置停止
                break;
            default:
                break;
        }
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Only message 4660 is handled; its obj is a StructDocument, and the last entry of its
            // label array names which request the reply belongs to.
            if(message.what == 4660){
                StructDocument stDocument = (StructDocument) message.obj;
                Document document = stDocument.getDocument();
                String[] arrayLabels = stDocument.getArrayLabels();
                String lastLabel = arrayLabels[arrayLabels.length-1];
                if ("GetChIpcConfig".equals(lastLabel)) {
                   //返回当前通道的IPC Mac
                    if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                        HashMap<String, String> mapLabel = XmlDevice.parseThird(document);
                        // A Mac value in the reply means the channel is bound and the remove
                        // button is offered; without one the search button is shown instead.
                        if (null != XmlDevice.getStrValue(mapLabel.get("Mac"))) {
                            m_strMac = XmlDevice.getStrValue(mapLabel.get("Mac"));
                            m_tvMac.setText(getString(R.string.setting_bind_device) + m_strMac);
                            m_btnRemoveBinding.setVisibility(View.VISIBLE);
                        } else {
                            m_tvMac.setText(R.string.setting_unbounded);//未绑定
                            m_btnSearchIpc.setVisibility(View.VISIBLE);
                        }
                    }

                } else if ("SearchIpc".equals(lastLabel)) {
                    //搜索状态
                    if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                        HashMap<String, String> mapLabel = XmlDevice.parseThird(document);
                        int s32Status = XmlDevice.getS32Value(mapLabel.get("Status"));
                        // Status 0 is shown as searching with only the stop button visible; any
                        // other value shows only the search button.
                        if (s32Status == 0) {
                            m_btnSearchIpc.setVisibility(View.GONE);
                            m_btnStopSearching.setVisibility(View.VISIBLE);
                        } else {
                            m_btnStopSearching.setVisibility(View.GONE);
                            m_btnSearchIpc.setVisibility(View.VISIBLE);
                        }
                    }
                }else if ("NewDev".equals(lastLabel)) {
                    // NewDev replies are not checked for success; each one carrying a MAC switches
                    // the buttons to the searching state and adds the MAC once.
                    HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                    m_strMac = XmlDevice.getStrValue(mapLabel.get("Mac"));//拿到拍摄头 mac
                    if (null != m_strMac) {
                        m_btnSearchIpc.setVisibility(View.GONE);
                        m_btnStopSearching.setVisibility(View.VISIBLE);
                        if (!m_listMacs.contains(m_strMac)) {
                            m_listMacs.add(m_strMac);
                            m_newIpcAdapter.notifyDataSetChanged();
                        }
                        if (!m_bIsBinded) {
                            // Shows the running count, for example 2 after two different MACs,
                            // unless a camera is already bound.
                            m_tvMac.setText("搜索到" + m_listMacs.size() + "个摄像头!");
                        }
                    }
                }else if ("SetChIpcConfig".equals(lastLabel)){
                    //绑定或解除绑定返回
                    if (XmlDevice.parseReqIsSuccess(document, arrayLabels)) {
                        HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
                        m_strMac = XmlDevice.getStrValue(mapLabel.get("Mac"));
                        // A non-empty Mac means the bind succeeded; null or empty means the
                        // channel was unbound.
                        if (m_strMac != null && m_strMac.length() != 0) {
                            m_tvMac.setText(getString(R.string.setting_bind_device) + m_strMac);
                            // Uses the first row in m_views, added by a bind tap. When the list is
                            // already empty, no row is changed.
                            if (!m_views.isEmpty()) {
                                setStateInfo(m_views.get(0)); //改为已绑定
                            }
                            m_bIsBinded = true;
                            m_bIsBindTag = true;
                        } else {
                            m_bIsBinded = false;
                            m_tvMac.setText("已解除绑定!");
                            m_btnRemoveBinding.setVisibility(View.GONE);
                            m_btnSearchIpc.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            // Returning false lets Handler.handleMessage also run; this Handler does not override
            // it, so nothing more happens.
            return false;
        }
    });
}
