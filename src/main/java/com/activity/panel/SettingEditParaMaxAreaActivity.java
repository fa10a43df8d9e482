/*
 * Edits a value and, when given, its area membership, and returns them to the caller instead of
 * sending anything. onCreate decodes AREA into four booleans and builds one or two rows. A tap
 * opens MaEditParaActivity for a text row, whose PARA comes back through onActivityResult by row
 * position, or opens the area dialog, which re-encodes the booleans with getArea. save hands the
 * rows back through returnResult.
 */
package com.activity.panel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.activity.defense.MaBaseActivity;
import com.activity.defense.MaEditParaActivity;
import com.adapter.AdapterXmlParam;
import com.jalrino.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits one value of a Max panel (PARA, in MaEditParaActivity) together with the areas it belongs
 * to (AREA, one character per area, area 1 last, '1' = belongs, e.g. "1010": areas 2 and 4). Returns RESULT_OK with PARA and
 * Area ("STR,4|1010"); without AREA there is no area row and no Area.
 */
public class SettingEditParaMaxAreaActivity extends MaBaseActivity
{
    /**
     * Row indexes: the value row is always first; the area row exists only when AREA was given.
     */
    protected static final int POS_PARA = 0;
    protected static final int POS_AREA = 1;
    private static final int AREA_COUNT = 4;

    protected List<StructXmlParam> m_listStructXmlParam;
    protected AdapterXmlParam m_adapterXmlParam;
    protected Button m_btnSave;
    /**
     * Index 0 is area 1; the length is fixed at AREA_COUNT.
     */
    private boolean[] m_arraySelectArea;
    private boolean m_bHasArea;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        setBackButton();

        Intent intent = getIntent();
        String strTitle = intent.getStringExtra("TITLE");
        setTitle(strTitle);

        m_arraySelectArea = new boolean[AREA_COUNT];
        String strArea = intent.getStringExtra("AREA");
        // An empty AREA string still counts as having areas: it gives an area row with all four
        // unselected.
        m_bHasArea = (strArea != null);
        for (int i = 0; strArea != null && i < AREA_COUNT && i < strArea.length(); i++)
        {
            // Reads from the end. For "1010": i=0 sees '0' (area 1 no), i=1 '1' (area 2 yes), i=2
            // '0', i=3 '1' (area 4 yes). A shorter string such as "10" leaves areas 3 and 4
            // unselected, and characters before the last four are ignored.
            m_arraySelectArea[i] = (strArea.charAt(strArea.length() - 1 - i) == '1');
        }

        m_listStructXmlParam = new ArrayList<StructXmlParam>();
        // The value row has no label; only the area row is labelled "Area".
        addRow(strTitle, null, intent.getStringExtra("PARA"));
        if (m_bHasArea)
        {
            // The row holds the re-encoded string, so an input of "10" is shown and returned as
            // "0010", wrapped by setStrValue.
            addRow(getString(R.string.max_area_belong), "Area", XmlDevice.setStrValue(getArea()));
        }
        m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
        m_adapterXmlParam.setCallBackListener(new CallBackListener()
        {
            @Override
            public void onVideoCallBack(int nWhat, int position, String strParam)
            {
                // a switch changed inside the row
                if (nWhat == 0)
                {
                    // A switch change is written straight into the row, so returnResult hands it
                    // back.
                    m_listStructXmlParam.get(position).setXmlVal(strParam);
                }
            }
        });
        ListView lvSetting = (ListView) findViewById(R.id.lv_setting_system);
        lvSetting.setAdapter(m_adapterXmlParam);
        lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int s32Position, long id)
            {
                // The area row is matched by position first, so it opens the dialog whatever its
                // type.
                if (m_bHasArea && s32Position == POS_AREA)
                {
                    showAreaDialog();
                }
                else if (m_listStructXmlParam.get(s32Position).getType() == 1)
                {
                    Intent intent = new Intent(SettingEditParaMaxAreaActivity.this, MaEditParaActivity.class);
                    intent.putExtra("TITLE", m_listStructXmlParam.get(s32Position).getOptionName());
                    intent.putExtra("PARA", m_listStructXmlParam.get(s32Position).getXmlVal());
                    // The row position is the request code; onActivityResult uses it to pick the
                    // row to update.
                    startActivityForResult(intent, s32Position);
                }
            }
        });

        m_btnSave = (Button) findViewById(R.id.btn_right);
        m_btnSave.setVisibility(View.VISIBLE);
        m_btnSave.setText(R.string.all_save);
        m_btnSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                save();
            }
        });
    }

    protected void addRow(String strOptionName, String strLabel, String strXmlVal)
    {
        StructXmlParam structXmlParam = new StructXmlParam();
        structXmlParam.setOptionName(strOptionName);
        structXmlParam.setLabel(strLabel);
        structXmlParam.setXmlVal(strXmlVal);
        m_listStructXmlParam.add(structXmlParam);
    }

    /**
     * Hands PARA and Area back to the caller, which sends them.
     */
    protected void save()
    {
        returnResult();
    }

    protected void returnResult()
    {
        Intent intent = new Intent();
        // PARA is returned as the row holds it, edited or not.
        intent.putExtra("PARA", m_listStructXmlParam.get(POS_PARA).getXmlVal());
        if (m_bHasArea)
        {
            intent.putExtra("Area", m_listStructXmlParam.get(POS_AREA).getXmlVal());
        }
        setResult(RESULT_OK, intent);
        // setResult comes before finish, so the caller receives RESULT_OK with the extras.
        finish();
    }

    @Override
    protected void onActivityResult(int s32RequestCode, int s32ResultCode, Intent intent)
    {
        super.onActivityResult(s32RequestCode, s32ResultCode, intent);
        if (s32ResultCode == RESULT_OK)
        {
            // A cancelled editor returns another result code and leaves the row unchanged.
            m_listStructXmlParam.get(s32RequestCode).setXmlVal(intent.getStringExtra("PARA"));
            m_adapterXmlParam.notifyDataSetChanged();
        }
    }

    /**
     * One character per area, area 1 last (as SettingTimeDefenseActivity reads it): '1' belongs, '0' not.
     */
    private String getArea()
    {
        // The inverse of the decoding in onCreate. With areas 2 and 4 selected: i=3 gives '1', i=2
        // '0', i=1 '1', i=0 '0', so the result is "1010".
        StringBuilder sb = new StringBuilder();
        for (int i = AREA_COUNT - 1; i >= 0; i--)
        {
            sb.append(m_arraySelectArea[i] ? '1' : '0');
        }
        return sb.toString();
    }

    private void showAreaDialog()
    {
        String[] arrayItems = new String[]{getString(R.string.max_area_belong_1), getString(R.string.max_area_belong_2),
                getString(R.string.max_area_belong_3), getString(R.string.max_area_belong_4)};
        // The dialog edits a copy, so Cancel leaves both the selection and the row as they were.
        final boolean[] arraySelect = m_arraySelectArea.clone();
        new AlertDialog.Builder(this).setTitle(R.string.max_area_belong)
                .setMultiChoiceItems(arrayItems, arraySelect, new DialogInterface.OnMultiChoiceClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked)
                    {
                        arraySelect[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // OK adopts the copy and rewrites the area row in the same wrapped form
                        // onCreate used.
                        m_arraySelectArea = arraySelect;
                        m_listStructXmlParam.get(POS_AREA).setXmlVal(XmlDevice.setStrValue(getArea()));
                        m_adapterXmlParam.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(R.string.all_cancel, null)
                .show();
    }
}
