/*
 * Runs a two-step firmware update for one device, whose id comes from the IT_DEV_ID extra. Tapping
 * one of the two rows sends a CheckUpdate request whose Mode is the row position, and saves that
 * position in m_s32Mode. The handler sorts each reply by its last label. A CheckUpdate reply
 * either offers to update, says the device is up to date, or shows an error. Choosing "update now"
 * sends an Update request with the saved mode, and a successful Update reply shows a prompt. The
 * loading dialog is shown when each request goes out and closed when its reply is handled.
 */
package com.activity.panel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.adapter.AdapterSimpleEdit;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructEditItem;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

/**
 * 面板-HIFI主机进行版本更新
 */
public class MaHiFiHostUpdateActivity extends MaBaseActivity {
	/**
	 * Shown by both request methods and dismissed only in the reply branches of m_handler.
	 */
	private LoadingDialog m_loadingDialog = null;

	/**
	 * Holds one null entry per row, at the same index as the list items.
	 */
	private List<Class<?>> m_listClass = null;

	private String m_strDevId;
	/**
	 * Read from IT_DEV_TYPE, with 0 when the extra is absent.
	 */
	private long m_s64DevType;

    /**
     * Row position of the last check request. reqDevUpdate reuses it, so the update goes to the
     * same target that was checked, not to a newly tapped row.
     */
    private int m_s32Mode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_dev);

        // Replies from NetManage reach this screen through this handler; onResume registers it
        // again.
        NetManage.getSingleton().registerHandler(m_handler);

		setTitle(R.string.setting_dev_update);
		setBackButton();

		m_loadingDialog = new LoadingDialog(this);

		ListView lvSetting = (ListView) findViewById(R.id.lv_setting);

		Intent intent = getIntent();
		m_strDevId = intent.getStringExtra("IT_DEV_ID");
		m_s64DevType = intent.getLongExtra("IT_DEV_TYPE", 0);

		List<StructEditItem> listStructEditItem = new ArrayList<StructEditItem>();
		m_listClass = new ArrayList<Class<?>>();

		// Position 0 is the alarm update row and position 1 the HiFi row; the position itself
		// becomes the Mode value sent to the device.
		listStructEditItem.add(new StructEditItem(this
				.getString(R.string.setting_dev_update_alarm), 7));
		m_listClass.add(null);

		listStructEditItem.add(new StructEditItem(this
				.getString(R.string.setting_dev_update_hifi), 7));
		m_listClass.add(null);

		lvSetting.setAdapter(new AdapterSimpleEdit(
				this, listStructEditItem));

		lvSetting.setOnItemClickListener(m_onItemClickListener);
	}

    @Override
    protected void onResume()
    {
        // Registered before super.onResume(), so the handler is back in place whenever the screen
        // returns to the foreground.
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

	private AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int s32Position, long id) {
            reqDetectDevUpdate(s32Position);
		}
	};

    private void reqDetectDevUpdate(int s32Position)
    {
        m_loadingDialog.show();
        m_s32Mode = s32Position;

        HashMap<String, String> mapLabel = new HashMap<String, String>();
        // The row index goes out unchanged; for example, tapping the HiFi row (position 1) sends
        // Mode = 1.
        mapLabel.put("Mode", XmlDevice.setS32Value(s32Position));

        // The label names Mode and Update are passed with the check request, and the reply's
        // Update field decides which branch m_handler takes.
        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Client", "CheckUpdate",
                                                  mapLabel, new String[] {"Mode", "Update"});
        // No result comes back here; the reply arrives later as a message to m_handler.
        NetManage.getSingleton().reqTap(bytesXml, 41222);
    }

    private void reqDevUpdate()
    {
        m_loadingDialog.show();
        HashMap<String, String> mapLabel = new HashMap<String, String>();
        // Uses the mode saved by the last check, not a fresh row position.
        mapLabel.put("Mode", XmlDevice.setS32Value(m_s32Mode));

        byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Client", "Update", mapLabel);
        NetManage.getSingleton().reqTap(bytesXml, 41222);
    }

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Only code 4660 is handled, and it carries a StructDocument; any other message passes
			// through unhandled.
			switch (msg.what) {
				case 4660: {
					StructDocument stDocument = (StructDocument)msg.obj;
					Document document = stDocument.getDocument();
					String[] arrayLabels = stDocument.getArrayLabels();
					// The last label names the request the reply belongs to. The array must hold
					// at least one label, or this index throws.
					String strLastLabel = arrayLabels[arrayLabels.length - 1];

					if ("CheckUpdate".equals(strLastLabel)) {
                        if (m_loadingDialog.isShowing())
                        {
                            m_loadingDialog.dismiss();
                        }

                        HashMap<String, String> mapLabel = XmlDevice.parseThird(document);
                        String strError = XmlDevice.getStrValue(mapLabel.get("Err"));
                        // Err "00" means the check ran; Update "T" offers the update, "F" means
                        // already current, and any other value counts as a failure.
                        if ("00".equals(strError))
                        {
                            String strUpdate = XmlDevice.getStrValue(mapLabel.get("Update"));
                            if ("T".equals(strUpdate))
                            {
                                showDialog();
                            }
                            else if ("F".equals(strUpdate))
                            {
                                ToastUtil.showTips(R.string.setting_dev_already_latest_version);
                            }
                            else
                            {
                                ToastUtil.showTips(R.string.all_ctrl_fail);
                            }
                        }
                        else if ("10".equals(strError))
                        {
                            // Err "10" gets its own message; every other error code falls through
                            // to the generic failure toast below.
                            ToastUtil.showTips(R.string.hifi_host_error_10);
                        }
                        else
                        {
                            //请求失败: 一体机报错10以外的错误也是请求失败
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
					} else if ("Update".equals(strLastLabel)) {
                        if (m_loadingDialog.isShowing())
                        {
                            m_loadingDialog.dismiss();
                        }

                        // Success is judged by parseReqIsSuccess on the reply, not by an Update
                        // field.
                        if (XmlDevice.parseReqIsSuccess(document, arrayLabels))
                        {
                            showPromptDevUpdateDialog();
                        }
                        else
                        {
                            ToastUtil.showTips(R.string.all_ctrl_fail);
                        }
					}
					break;
				}
			}
			// Returning false leaves the message unconsumed, so the Handler's own handleMessage
			// still runs after this callback.
			return false;
		}
	});

    private void showPromptDevUpdateDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.setting_prompt_dev_update);
        // Together with setCanceledOnTouchOutside(false), neither back nor an outside touch closes
        // it, so the user has to press OK.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.all_sure,
                                  new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog, int id) {
                                          dialog.cancel();
                                      }
                                  });
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    private void showDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.setting_dev_detected_latest_version);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.setting_dev_update_now,
                                  new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog, int id) {
                                          // Sends the Update request for the mode saved in
                                          // m_s32Mode; the Update reply then brings up
                                          // showPromptDevUpdateDialog.
                                          reqDevUpdate();
                                      }
                                  });
        builder.setNegativeButton(R.string.setting_dev_update_later,
                                  new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog, int id) {
                                          dialog.cancel();
                                      }
                                  });
        AlertDialog alert = builder.create();
        // Unlike the post-update prompt, this offer can be dismissed by touching outside it, which
        // sends nothing.
        alert.setCanceledOnTouchOutside(true);
        alert.show();
    }
}
