/*
 * Shows a list screen for one device's IPC entries, with the device id taken from the IT_DEV_ID
 * intent extra, and lets a long press open a popup menu of edit, delete and cancel. Network
 * replies reach the activity through m_handler, which is registered with the NetManage singleton
 * in onCreate and again in onResume. Replies tagged 41222 whose last label is IpcDel close the
 * wait dialog and redraw the list. showUserDialog asks for confirmation, then builds a delete
 * request with XmlDevice and sends it with reqTap. The popup and a mask view stay in step through
 * the popup's status listener, and a tap on the mask closes the popup.
 */
package com.activity.panel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.custom.PopupView;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaIpcListActivity extends MaBaseActivity
{
    /**
     * Wait dialog opened after a delete request is sent; the IpcDel reply closes it through
     * dismissDialogWait and then again in processIpcDel.
     */
    private LoadingDialog m_dialogWait;
    private ImageView m_ivMore;
    private ListView m_lvIpc;
    private AdapterIpc m_adapterIpc;
    /**
     * Passed as the first argument to every XmlDevice request builder in this activity, so all
     * requests address this one device.
     */
    private String m_strDevId;
    
    private PopupView m_popupView;
    private LinearLayout m_layoutPopup;
    private View m_viewMask;
    private ListView m_popupListView;
    
    /**
     * Position of the row most recently long-pressed, updated each time the popup is toggled.
     */
    private int m_s32OperateIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_setting_system);

        setBackButton();
        setTitle(R.string.all_ipc);
        // Registered before any request can be sent; onResume registers it again each time the
        // screen comes back to the foreground.
        NetManage.getSingleton().registerHandler(m_handler);
        
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");
        
        m_ivMore = (ImageView)findViewById(R.id.iv_more);
        m_ivMore.setVisibility(View.VISIBLE);
        // The title bar's more button is reused as an add button with a white plus icon; its
        // clicks go to m_onClickListener, whose switch handles only the mask id.
        m_ivMore.setImageDrawable(MaIpcListActivity.this.getResources().getDrawable(R.drawable.all_add_white));
        m_ivMore.setOnClickListener(m_onClickListener);
        
        m_lvIpc = (ListView)findViewById(R.id.lv_setting_system);
        // The popup and mask must exist before the list gets its listeners, because the long-press
        // listener dereferences m_popupView.
        initPopupView();        
        m_adapterIpc = new AdapterIpc(this);
        m_lvIpc.setAdapter(m_adapterIpc);
        m_lvIpc.setOnItemClickListener(m_onItenClickListener);
        m_lvIpc.setOnItemLongClickListener(m_onItemLongClickListener);
        
        m_dialogWait = new LoadingDialog(this);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        NetManage.getSingleton().registerHandler(m_handler);
        // Asks the list to redraw its rows from the adapter each time the screen returns.
        m_adapterIpc.notifyDataSetChanged();
    }
    
    private AdapterView.OnItemClickListener m_onItenClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id)
        {

        }
    };
    
    private AdapterView.OnItemLongClickListener m_onItemLongClickListener = new AdapterView.OnItemLongClickListener()
    {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int s32Position, long id)
        {
            // A long press toggles the popup: it closes it if open, otherwise opens it. Returning
            // true consumes the press, so no ordinary item click follows.
            if (m_popupView.isShow())
            {
                m_popupView.dismiss();
            }
            else
            {
                m_popupView.show();
            }
            m_s32OperateIndex = s32Position;
            return true;
        }
    };
    
    private Handler m_handler = new Handler(new Handler.Callback()
    {
        
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 41222:
                {
                    // The label array is the path of the reply; only its last element identifies
                    // the command, for example a path ending in "IpcDel".
                    StructDocument stDocument = (StructDocument)msg.obj;
                    String[] arrayLabels = stDocument.getArrayLabels();
                    String strLastLabel = arrayLabels[arrayLabels.length - 1];

                    if (stDocument != null && arrayLabels != null)
                    {
                        if (strLastLabel.equals("IpcDel"))
                        {
                            // The wait dialog is closed before processIpcDel redraws the list.
                            dismissDialogWait(); 
                            processIpcDel(stDocument);
                        }
                    }
                    break;
                }
                // 网络超时
                case 12287:
                {
                    ToastUtil.showTips(R.string.all_network_timeout);
                    break;
                }

                default:
                    LogUtil.d("CMD = " + msg.what);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback as
            // well.
            return false;
        }
    });
    
    /**
     * Ignores the reply's contents; it only closes the wait dialog and asks the list to redraw.
     */
    private void processIpcDel(StructDocument stDocument)
    {        
        if (m_dialogWait != null)
        {
            m_dialogWait.dismiss();
        }
        m_adapterIpc.notifyDataSetChanged();
    }
    
    private void deleteItem(String strDid)
    {
        if (strDid != null && !strDid.equals(""))
        {
            byte[] bytesXml = XmlDevice.getList(m_strDevId, 0, "IpcList");
            NetManage.getSingleton().reqTap(bytesXml, 41222);

            HashMap<String, String> editMapLabel = new HashMap<String, String>();
            editMapLabel.put("Did", "STR," + strDid.getBytes().length + "|" + strDid);
            bytesXml = XmlDevice.setSimplePara(m_strDevId, "Host", "IpcDel", editMapLabel, null);
            NetManage.getSingleton().reqTap(bytesXml, 41222);
        }
    }
    
    private View.OnClickListener m_onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // A tap on the mask closes an open popup, and the popup's onDismiss callback then
            // hides the mask.
            switch (view.getId())
            {
                // 处理弹出界面
                case R.id.view_mask:
                    if (m_popupView.isShow())
                    {
                        m_popupView.dismiss();
                    }
                    break;

                default:
                    break;
            }
        }
    };
    
    /**
     * Row adapter for the IPC list; each getView call inflates a new item_common_h row and sets
     * the IPC module icon as its background.
     */
    public class AdapterIpc extends BaseAdapter
    {
        private LayoutInflater m_inflater;
        private Context m_context;
        private String[] m_arrayMoudle;
        private String[] m_arrayMoudleDescription;
        private int[] m_arrayIconIds;
        
        public AdapterIpc(Context context)
        {
            m_context = context;
            m_inflater = LayoutInflater.from(m_context);
        }
        
        @Override
        public int getCount()
        {
            return 0;
        }

        @Override
        public Object getItem(int s32Position)
        {
            // getItem and getItemId both return the position itself, so an item is identified only
            // by its row index.
            return s32Position;
        }

        @Override
        public long getItemId(int s32Position)
        {
            return s32Position;
        }

        @Override
        public View getView(int s32Position, View view, ViewGroup parent)
        {
            View itemView = m_inflater.inflate(R.layout.item_common_h, null);
            ImageView ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
            TextView tvName = (TextView) itemView.findViewById(R.id.tv_name);
            ivIcon.setBackgroundResource(R.drawable.index_module_ipc);

            return itemView;
        }
    }
    
    @Override
    protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent)
    {
        super.onActivityResult(s32RequestCode, s32ResultCode, intent);
    }
    
    /**
     * Confirmation dialog for deleting one entry; only the positive button sends a request, and
     * both buttons close the dialog with cancel.
     */
    public void showUserDialog(final String strDid) 
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.all_tips);
        dialogBuilder.setMessage(getString(R.string.dialog_message_delete_dev));
        dialogBuilder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int whichButton) 
            {
                dialog.cancel();

                HashMap<String, String> editMapLabel = new HashMap<String, String>();
                // The Did value is encoded as type, byte length and value, for example "cam01"
                // becomes "STR,5|cam01". The length counts bytes in the platform's default
                // charset, so an id with non-ASCII characters gets a larger number than its
                // character count.
                editMapLabel.put("Did", "STR," + strDid.getBytes().length + "|" + strDid);
                byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Host", "IpcDel", editMapLabel, null);
                NetManage.getSingleton().reqTap(bytesXml, 41222);
                
                // The wait dialog opens after the request is sent and stays open until the IpcDel
                // reply reaches the handler.
                m_dialogWait.show();
            }
        });
        dialogBuilder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int whichButton) 
            {
                dialog.cancel();
            }
        });
        dialogBuilder.create().show();
    }

    private void initPopupView()
    {
        m_viewMask = findViewById(R.id.view_mask);
        m_layoutPopup = (LinearLayout)findViewById(R.id.layout_popup);
        // The popup wraps layout_popup_listview and is added to layout_popup at full width and
        // content height.
        m_popupView = new PopupView(this, R.layout.layout_popup_listview);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        m_popupView.setLayoutParams(layoutParams);
        m_layoutPopup.addView(m_popupView);
        ViewUtil.setViewListener(this, R.id.view_mask, m_onClickListener);
        
        // Menu rows are added in the order edit, delete, cancel, so the positions reported by
        // onItemClick are 0, 1 and 2 in that order.
        m_popupListView = (ListView)m_popupView.getView().findViewById(R.id.lv_list);
        List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
        Map<String, Object> editMap = new HashMap<String, Object>();
        editMap.put("name", getString(R.string.all_edit));
        itemList.add(editMap);
        Map<String, Object> delMap = new HashMap<String, Object>();
        delMap.put("name", getString(R.string.all_del));
        itemList.add(delMap);
        Map<String, Object> cancelMap = new HashMap<String, Object>();
        cancelMap.put("name", getString(R.string.all_cancel));
        itemList.add(cancelMap);
        SimpleAdapter adapter = new SimpleAdapter(this, itemList, R.layout.item_simple_text, new String[]
                { "name" }, new int[]
                { R.id.tv_name });
        m_popupListView.setAdapter(adapter);
        m_popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id)
            {
                // Any choice closes the popup first, and its onDismiss callback then hides the
                // mask.
                m_popupView.dismiss();
                
                switch (s32Position)
                {
                    default:
                        break;
                }
            }
        });
        // In this activity the mask's visibility changes only in these two callbacks, so the mask
        // follows the popup's shown or hidden state.
        m_popupView.setOnStatusListener(new com.tech.custom.PopupView.onStatusListener()
        {
            @Override
            public void onShow()
            {
                m_viewMask.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDismiss()
            {
                m_viewMask.setVisibility(View.GONE);
            }
        });
    }
    
    private void dismissDialogWait()
    {
        // The isShowing check makes a call with no open dialog do nothing.
        if (m_dialogWait != null && m_dialogWait.isShowing())
        {
            m_dialogWait.dismiss();
        }
    }
}
