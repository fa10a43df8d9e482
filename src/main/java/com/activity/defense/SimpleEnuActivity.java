/*
 * Shows an enumerated setting as a single-choice list and returns the picked value to the screen
 * that opened it. onCreate reads the title, position and XML parameter string from the launching
 * intent. XmlDevice splits that string into the list of choices, the current choice's index and a
 * prefix. One StructEditItem is built per choice and the current one is marked. Tapping a
 * different row moves the mark, returns a "prefix|value" string with RESULT_OK and closes the
 * screen. When the PARA extra is empty or missing, no adapter or click listener is set up.
 */
package com.activity.defense;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.adapter.AdapterSimpleEdit;
import com.jalrino.R;
import com.tech.struct.StructEditItem;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.List;

public class SimpleEnuActivity extends MaBaseActivity {

    private ListView m_lvList;
    private AdapterSimpleEdit m_simpleTextAdapter;
    private List<StructEditItem> m_listEditItem;
    private String m_strPara;   //xml格式数据
    private String m_strEnumXmlPre; //xml值之前得字符串
    private String[] m_arrayContent;
    private int m_s32Position;  //上一个界面传过来该设置项的位置
    /**
     * Index of the marked row, compared in the click handler so that tapping the row already
     * marked does nothing.
     */
    private int m_s32SelectedPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        setBackButton();

        m_lvList = (ListView) findViewById(R.id.lv_setting_system);

        //获取传过来得值
        Intent intent = getIntent();
        String strTitle = intent.getStringExtra("TITLE");
        m_s32Position = intent.getIntExtra("POSITION", 0);
        m_strPara = intent.getStringExtra("PARA");
        setTitle(strTitle);

        if(!TextUtils.isEmpty(m_strPara)){
            //0.填充适配器
            m_listEditItem = new ArrayList<>();
            m_simpleTextAdapter = new AdapterSimpleEdit(this,m_listEditItem);
            m_lvList.setAdapter(m_simpleTextAdapter);
            //2.监听点击事件//单选， 按钮一直只有一个被按住
            m_lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id) {
                    // Taps are ignored while no choices were parsed or when the row index is past
                    // the end of the array.
                    if(m_arrayContent != null && s32Position < m_arrayContent.length){
                        if( s32Position != m_s32SelectedPos){
                            // The old index is range-checked before it is cleared, because the
                            // parsed starting position can lie outside the list, such as -1 when
                            // the current value is not among the choices.
                            if(m_s32SelectedPos >= 0 && m_s32SelectedPos < m_listEditItem.size()){
                                m_listEditItem.get(m_s32SelectedPos).setSelected(false);
                            }
                            m_s32SelectedPos = s32Position;
                            m_listEditItem.get(m_s32SelectedPos).setSelected(true);
                            m_simpleTextAdapter.notifyDataSetChanged();

                            Intent intent = new Intent();
                            if(m_strPara != null){
                                // Joins the prefix split off by XmlDevice and the tapped value
                                // with "|"; for prefix P and value V the caller gets "P|V" under
                                // both PARA and PARA_SAVE.
                                String strPara = m_strEnumXmlPre + "|" + m_arrayContent[s32Position];
                                intent.putExtra("PARA", strPara);
                                intent.putExtra("PARA_SAVE",strPara);
                            }else{
                                intent.putExtra("POSITION", m_s32Position);
                                intent.putExtra("SEL_ITEM_POS", s32Position);
                                intent.putExtra("CONTENT", m_listEditItem.get(s32Position).getTitle());
                            }
                            // The result is sent and the screen closes at once on a change, so one
                            // tap both selects and confirms.
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                }
            });
            //1.获取当前值（值，值的输入长度，值所在的位置）--------（转xml后，xml当前值，xml下一个值，xml上一个值）
            m_arrayContent = XmlDevice.getEnumResultArray(m_strPara);   //枚举值的数组集合
            m_s32SelectedPos = XmlDevice.getEnumSelectPos(m_strPara);
            m_strEnumXmlPre = XmlDevice.getXmlStrPrefix(m_strPara);     //xml值之前得字符串
            //3.将list集合清空,把界面上一个选择项作为当前选择项
            m_listEditItem.clear();
            if(m_arrayContent != null){
                for(int i=0; i< m_arrayContent.length; i++){
                    StructEditItem structEditItem = new StructEditItem(m_arrayContent[i], 8);
                    m_listEditItem.add( structEditItem);
                }
            }
            // An entry is marked only when the parsed position is within the array. A value
            // missing from the choices (position -1) leaves nothing selected.
            if(m_arrayContent != null && m_s32SelectedPos >= 0 && m_s32SelectedPos < m_arrayContent.length){
                m_listEditItem.get(m_s32SelectedPos).setSelected(true);
            }
            //刷新
            m_simpleTextAdapter.notifyDataSetChanged();
        }
    }
}
