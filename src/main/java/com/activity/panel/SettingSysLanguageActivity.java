/*
 * Lets the user pick the device's system language from a list and save it. onCreate sends a
 * GetSysLanguage request, and the registered handler fills m_listLanguages from the reply's Ln
 * entries and takes the current choice from Select. Tapping a row only moves m_s32SelectLanguage
 * and redraws the checkmarks, and the save button sends that index as Pos in SetSysLanguage.
 * changeState swaps a loading animation for the save button while a request is out, and each reply
 * swaps them back.
 */
package com.activity.panel;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.defense.MaBaseActivity;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class SettingSysLanguageActivity extends MaBaseActivity
{
    private Button m_btnSave;
    private ImageView m_ivLoading;
    private AnimationDrawable m_loadAnim;
    private String m_strDevId;

    /**
     * Languages in reply order; a list row's index is its index here.
     */
    private List<Language> m_listLanguages;
    /**
     * Index of the chosen row, set from the reply's Select value and by row taps, and sent as Pos
     * on save.
     */
    private int m_s32SelectLanguage;
    private LanguageListViewAdapter m_adapterLanguageListView;

    /**
     * Last labels of the get and set requests; the handler compares them with each reply's last
     * label.
     */
    private final String THIRD_LABEL_GET = "GetSysLanguage";
    private final String THIRD_LABEL_SET = "SetSysLanguage";

    // 更新界面
    private Handler m_handler = new Handler(new Handler.Callback()
    {

        @Override
        public boolean handleMessage(Message msg)
        {
            if (msg.what == 4660)
            {
                StructDocument stDocument = (StructDocument) msg.obj;
                Document xmlDocument = stDocument.getDocument();
                String[] arrayLabels = stDocument.getArrayLabels();
                String strLabel = arrayLabels[arrayLabels.length - 1];

                if (THIRD_LABEL_GET.equals(strLabel))
                {
                    // Any get reply, successful or not, ends the loading state.
                    changeState(2);

                    if (XmlDevice.parseReqIsSuccess(xmlDocument, arrayLabels))
                    {
                        HashMap<String, Object> hmLabel = XmlDevice.parseLnListLabel(xmlDocument, arrayLabels);
                        @SuppressWarnings("unchecked")
                        List<HashMap<String, Object>> listData = (List<HashMap<String, Object>>) hmLabel.get("Ln");
                        // An empty or missing Ln list keeps the languages and the selection
                        // already shown.
                        if (listData != null && listData.size() > 0)
                        {
                            // Select is stored as it is and later compared with row indices by the
                            // adapter.
                            m_s32SelectLanguage = XmlDevice.getS32Value((String) hmLabel.get("Select")) ;

                            // The list is rebuilt rather than appended to, so a repeated reply
                            // does not duplicate rows.
                            m_listLanguages.clear();

                            for (int i = 0; i < listData.size(); i++)
                            {
                                Language language = new Language();
                                HashMap<String, Object> hashMap = listData.get(i);
                                // pos is kept for each language, but the save button sends the row
                                // index, not this value.
                                language.pos = XmlDevice.getS32Value((String) hashMap.get("Pos"));
                                language.language = XmlDevice.getStrValue((String) hashMap.get("Language"));

                                m_listLanguages.add(language);
                            }

                            m_adapterLanguageListView.notifyDataSetChanged();
                        }
                    }
                }
                else if (THIRD_LABEL_SET.equals(strLabel))
                {
                    // The save button comes back after either reply, and the toast reports the
                    // result read from the reply.
                    changeState(2);

                    XmlDevice.showXmlResultToastTips(xmlDocument, arrayLabels);
                }
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_sys_language);
        setBackButton();
        setTitle(R.string.setting_sys_language);
        NetManage.getSingleton().registerHandler(m_handler);
        m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

        m_ivLoading = (ImageView) findViewById(R.id.iv_more);
        m_ivLoading.setImageResource(android.R.color.transparent);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_loadAnim = (AnimationDrawable) m_ivLoading.getBackground();

        ListView lvSimpleList = (ListView) findViewById(R.id.lv_settings);
        m_btnSave = (Button) findViewById(R.id.btn_right);
        m_btnSave.setText(R.string.all_save);
        // The save button sends the selected row index, then changeState(1) hides the button until
        // a reply arrives, so a second save cannot be sent meanwhile.
        m_btnSave.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                HashMap<String, String> hmLabel = new HashMap<String, String>();
                hmLabel.put("Pos", XmlDevice.setS32Value(m_s32SelectLanguage));
                byte[] bytesXml = XmlDevice.setSimplePara(m_strDevId, "Host", THIRD_LABEL_SET, hmLabel);
                NetManage.getSingleton().reqTap(bytesXml, 41222);

                changeState(1);
            }
        });

        m_listLanguages = new ArrayList<Language>();
        m_adapterLanguageListView = new LanguageListViewAdapter();
        lvSimpleList.setAdapter(m_adapterLanguageListView);
        lvSimpleList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Only the local choice changes; nothing is sent until save.
                m_s32SelectLanguage = position;
                m_adapterLanguageListView.notifyDataSetChanged();
            }
        });

        // Requests the language list from offset 0, with labels ordered Total, Offset, Ln, Select.
        HashMap<String, String> hmLabel = new HashMap<String, String>();
        hmLabel.put("Offset", XmlDevice.setS32Value(0));
        byte[] bytesXml = XmlDevice.setSimpleParaOrderly(m_strDevId, "Host", THIRD_LABEL_GET, hmLabel, new String[] { "Total", "Offset", "Ln", "Select" });
        NetManage.getSingleton().reqTap(bytesXml, 41222);

        // The save button stays hidden until the reply comes back.
        changeState(1);
    }

    @Override
    protected void onResume()
    {
        NetManage.getSingleton().registerHandler(m_handler);
        super.onResume();
    }

    // 1: request running, 2: request finished
    private void changeState(int s32State)
    {
        // Hiding save in state 1 keeps a second request from being started; any other value
        // changes nothing.
        switch (s32State)
        {
            case 1:
                m_ivLoading.setVisibility(View.VISIBLE);
                m_btnSave.setVisibility(View.INVISIBLE);
                m_loadAnim.start();
                break;
            case 2:
                m_loadAnim.stop();
                m_ivLoading.setVisibility(View.INVISIBLE);
                m_btnSave.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Binds m_listLanguages to rows and shows a checkmark on the selected one.
     */
    public class LanguageListViewAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return m_listLanguages.size();
        }

        @Override
        public Language getItem(int position)
        {
            return m_listLanguages.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            // Rows are recycled: a view is inflated only when none is passed in, and its
            // ViewHolder is stored as the tag.
            if (convertView == null)
            {
                convertView = LayoutInflater.from(SettingSysLanguageActivity.this).inflate(R.layout.item_settings_sys_language, null);
                holder = new ViewHolder();
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            Language language = getItem(position);

            holder.tv_name.setVisibility(View.VISIBLE);
            holder.tv_name.setText(language.language);

            // The bounds check covers a Select value past the end of the list. Example: Select 5
            // with 3 languages puts a checkmark on no row.
            if(m_s32SelectLanguage < getCount() && (m_s32SelectLanguage) == position)
            {
                holder.iv_select.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.iv_select.setVisibility(View.GONE);
            }

            return convertView;
        }

        private class ViewHolder
        {
            private TextView tv_name;
            private ImageView iv_select;
        }
    }

    /**
     * One entry of the reply: its position on the device and its display name.
     */
    class Language
    {
        int pos;
        String language;
    }
}
