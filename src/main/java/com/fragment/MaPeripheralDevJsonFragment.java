/*
 * Manages the areas and peripheral devices of one host device by sending JSON commands through the
 * NetManage singleton, and shows them in a horizontal area strip and a device list. onCreateView
 * wires the views, registers m_handler and asks for the area list. Each request shows the wait
 * dialog, and each JSON reply reaching m_handler hides it and dispatches on the reply's Cmd. An
 * area-list reply rebuilds m_listArea and then requests the device list, whose reply groups
 * devices by area number into m_hmListAreaDev and copies the selected area's devices into
 * m_listAreaDevTemp. Both displayed lists end with a null entry that the adapters draw as an add
 * tile, and successful add, edit or delete replies re-request the affected list.
 */
package com.fragment;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.MaApplication;
import com.activity.defense.MaAddPeripheralDevJsonActivity;
import com.activity.defense.MaBaseVideoActivity;
import com.bean.AndroidHostAreaInfo;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.DeviceUtil;
import com.view.HorizontalListView;
import com.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaPeripheralDevJsonFragment extends MaBaseFragment {
    /**
     * Set only in onAttach when the host is a MaBaseVideoActivity; onCreateView and every dialog
     * use it without a null check.
     */
    private MaBaseVideoActivity m_videoActivity;
    //一键布防
    private final int ARM_STATUS_DISARM = 1;
    /**
     * Status codes sent as S in edit requests and matched against getStatus() in the area adapter;
     * the adapter has no icon for ARM_STATUS_CLEAR, so an area with status 4 shows no arm icon.
     */
    private final int ARM_STATUS_ARM = 2;
    private final int ARM_STATUS_STAY = 3;
    private final int ARM_STATUS_CLEAR = 4;

    private LoadingDialog m_dialogWait;

    /**
     * Refilled in place by updateAreaDevList rather than replaced, because AreaDevAdapter reads
     * this same list object; its last entry is the null add row.
     */
    private List<AndroidHostAreaDev> m_listAreaDevTemp; //防区设备列表
    /**
     * Keyed by the area number A from each device record; cleared and rebuilt on every successful
     * 1201 reply.
     */
    private Map<Integer, List<AndroidHostAreaDev>> m_hmListAreaDev; //总的防区设备列表

    private HorizontalListViewAdapter m_horizontalListViewAdapterArea;
    private AreaDevAdapter m_areaDevAdapter;
    /**
     * Kept in a field so m_onClickListener can dismiss the menu before opening the follow-up
     * dialog.
     */
    private AlertDialog m_editAreaDialog;
    /**
     * Shared by the add dialog and the edit-info dialog; whichever opened last is held here.
     */
    private AlertDialog m_addAreaDialog;
    /**
     * Ends with a null entry after each area-list reply, which the strip draws as the add tile.
     */
    private ArrayList<AndroidHostAreaInfo> m_listArea; //防区列表
    /**
     * Holds an area number, not a list index, so the choice survives a rebuild of m_listArea; it
     * stays 0 until an area is picked, and the 1201 handler reads 0 as nothing selected.
     */
    private int m_s32SelectArea; //选择的防区

    //一键布防
    private View.OnClickListener m_onClickListenerArm = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Stays -1 when the clicked view is none of the four buttons, which leads straight to
            // the failure toast.
            int s32SendAlarmState = -1;
            switch (view.getId()) {
                case R.id.ll_arm:
                    s32SendAlarmState = ARM_STATUS_ARM;
                    break;
                case R.id.ll_stay:
                    s32SendAlarmState = ARM_STATUS_STAY;
                    break;
                case R.id.ll_disarm:
                    s32SendAlarmState = ARM_STATUS_DISARM;
                    break;
                case R.id.ll_clear:
                    s32SendAlarmState = ARM_STATUS_CLEAR;
                    break;
            }
            if (s32SendAlarmState != -1) {
                // Looks up the selected area by number; the null check skips the trailing add
                // entry. The new status is written onto the list entry before the edit is sent,
                // and the 1104 success reply then reloads the whole list from the device.
                Iterator<AndroidHostAreaInfo> iterator = m_listArea.iterator();
                AndroidHostAreaInfo areaItem;
                while (iterator.hasNext()) {
                    areaItem = iterator.next();
                    if (areaItem != null && areaItem.getNum() == m_s32SelectArea) {
                        areaItem.setStatus(s32SendAlarmState);
                        reqEditArea(areaItem);
                        return;
                    }
                }
            }
            // Reached when no button matched or no listed area carries the selected number, for
            // example before any area has been chosen.
            ToastUtil.showTips(R.string.all_ctrl_fail);
        }
    };

    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag on the edit and delete items is the area's position in m_listArea, set in
            // showEditAreaDialog; each branch closes the menu first.
            switch (view.getId()) {
                case R.id.tv_edit_area:
                    m_editAreaDialog.dismiss();
                    showEditAreaInfoDialog((Integer) view.getTag());
                    break;
                case R.id.tv_cancel:
                    m_editAreaDialog.dismiss();
                    break;
                case R.id.tv_delete_area:
                    m_editAreaDialog.dismiss();
                    showSureDeleteAreaDialog((Integer) view.getTag());
                    break;
            }
        }
    };

    AdapterView.OnItemClickListener m_onItemClickListenerArea = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The last position is the add tile. With three areas the list holds four entries, so
            // position 3 opens the add dialog and position 1 selects the second area.
            if (m_listArea.size() == (position + 1)) {
                showAddAreaDialog();
            } else {
                // Only the number is kept for later restore; the index just drives the highlight.
                m_s32SelectArea = m_listArea.get(position).getNum();
                m_horizontalListViewAdapterArea.setSelectIndex(position);
                updateAreaDevList();
            }
        }
    };


    AdapterView.OnItemLongClickListener m_onItemLongClickListenerArea = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // A long press on the add tile does nothing, and returning true consumes the press so
            // no click follows it.
            if (m_listArea.size() != (position + 1)) {
                showEditAreaDialog(position);
            }
            return true;
        }
    };

    AdapterView.OnItemClickListener m_onItemClickListenerAreaDev = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only the trailing add row reacts to a tap; it opens the add-device screen with
            // request code 100 for the selected area, and the result arrives in onActivityResult.
            if (m_listAreaDevTemp.size() == (position + 1)) {
                //添加防区设备
                Intent intentAuto = new Intent(m_videoActivity, MaAddPeripheralDevJsonActivity.class);
                intentAuto.putExtra("IT_DEV_ID", m_videoActivity.getDevId()); //设备的ID号
                intentAuto.putExtra("IT_DEV_AREA", m_s32SelectArea); //防区号
                intentAuto.putExtra("IT_DATA_KEY", m_listArea);
                startActivityForResult(intentAuto, 100);
            }
        }
    };


    AdapterView.OnItemLongClickListener m_onItemLongClickListenerAreaDev = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Device rows ask to delete by device id; the add row is ignored.
            if (m_listAreaDevTemp.size() != (position + 1)) {
                showSureDeleteAreaDevDialog(m_listAreaDevTemp.get(position).id);
            }
            return true;
        }
    };


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MaBaseVideoActivity) {
            m_videoActivity = (MaBaseVideoActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup order matters: the lists and adapters are created before m_handler is registered
        // and the first request is sent, because replies write into them.
        View view = inflater.inflate(R.layout.fragment_ma_peripheral_dev_json, container, false);

        m_dialogWait = new LoadingDialog(m_videoActivity); //等待的提示框

        //一键布防
        ViewUtil.setViewListener(view, R.id.ll_arm, m_onClickListenerArm);
        ViewUtil.setViewListener(view, R.id.ll_stay, m_onClickListenerArm);
        ViewUtil.setViewListener(view, R.id.ll_disarm, m_onClickListenerArm);
        ViewUtil.setViewListener(view, R.id.ll_clear, m_onClickListenerArm);
        //防区列表
        HorizontalListView hlsArea = (HorizontalListView) view.findViewById(R.id.hls_area);
        // Empty until the first 1101 reply arrives.
        m_listArea = new ArrayList<>();

        m_horizontalListViewAdapterArea = new HorizontalListViewAdapter();
        hlsArea.setAdapter(m_horizontalListViewAdapterArea);
        hlsArea.setOnItemClickListener(m_onItemClickListenerArea);
        hlsArea.setOnItemLongClickListener(m_onItemLongClickListenerArea);

        ListView lvDev = (ListView) view.findViewById(R.id.lv_dev);
        lvDev.setOnItemClickListener(m_onItemClickListenerAreaDev);
        lvDev.setOnItemLongClickListener(m_onItemLongClickListenerAreaDev);
        m_hmListAreaDev = new HashMap<>();
        m_listAreaDevTemp = new ArrayList<>();

        m_areaDevAdapter = new AreaDevAdapter();
        lvDev.setAdapter(m_areaDevAdapter);

        // The device id is set on the shared NetManage before the handler is registered and the
        // first request goes out.
        NetManage.getSingleton().setDeviceId(m_videoActivity.getDevId());
        NetManage.getSingleton().registerHandler(m_handler);

        // Starts the reply chain: an area-list reply triggers the device-list request.
        reqAreaList();

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registers m_handler again on every resume, including after returning from the add-device
        // screen.
        NetManage.getSingleton().registerHandler(m_handler);
    }

    /**
     * Copies the selected area's devices and appends the add row. Example: if area 3 has two
     * devices, the list becomes [dev, dev, null] and position 2 is the add tile; an area with no
     * devices shows only the add row.
     */
    private void updateAreaDevList() {
        if (m_hmListAreaDev.containsKey(m_s32SelectArea)) {
            m_listAreaDevTemp.clear();
            m_listAreaDevTemp.addAll(m_hmListAreaDev.get(m_s32SelectArea));
        } else {
            m_listAreaDevTemp.clear();
        }
        m_listAreaDevTemp.add(null);
        m_areaDevAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any request code counts; only RESULT_OK triggers a reload of every area's devices.
        if (resultCode == Activity.RESULT_OK) {
            reqAllAreaDevList();
        }
    }

    //请求防区列表
    private void reqAreaList() {
        // Shows the wait dialog; it is hidden by the next 41226 reply, whichever command that
        // reply answers.
        changeState(1);
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("Cmd", 1101);
            jsonObj.put("Id", m_videoActivity.getDevId());
            jsonObj.put("User", MaApplication.getAccount());
            jsonObj.put("Def", "JSON_AREA_LIST");
            // The JSON text is encoded with the platform's default charset before being handed to
            // NetManage.
            byte[] bytesXml = jsonObj.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(bytesXml);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //请求添加防区
    private void reqAddArea(String name, int type) {
        changeState(1);
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("Cmd", 1102);
            jsonObj.put("Id", m_videoActivity.getDevId());
            jsonObj.put("User", MaApplication.getAccount());
            jsonObj.put("Def", "JSON_AREA_ADD");
            jsonObj.put("N", name);
            // A new area is sent with number and status 0; only the name and the parsed type come
            // from the dialog.
            jsonObj.put("A", 0);
            jsonObj.put("S", 0);
            jsonObj.put("T", type);
            byte[] bytesXml = jsonObj.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(bytesXml);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //请求删除防区
    private void reqDelArea(AndroidHostAreaInfo areaInfo) {
        changeState(1);
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("Cmd", 1103);
            jsonObj.put("Id", m_videoActivity.getDevId());
            jsonObj.put("User", MaApplication.getAccount());
            jsonObj.put("Def", "JSON_AREA_DEL");
            // Delete sends the area's full record (name, number, status and type), the same fields
            // edit sends.
            jsonObj.put("N", areaInfo.getName());
            jsonObj.put("A", areaInfo.getNum());
            jsonObj.put("S", areaInfo.getStatus());
            jsonObj.put("T", areaInfo.getType());
            byte[] bytesXml = jsonObj.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(bytesXml);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //请求编辑防区
    private void reqEditArea(AndroidHostAreaInfo areaInfo) {
        changeState(1);
        try {
            JSONObject jsonObj = new JSONObject();
            // Used both by the arm buttons, which change only the status, and by the edit-info
            // dialog, which changes name and type.
            jsonObj.put("Cmd", 1104);
            jsonObj.put("Id", m_videoActivity.getDevId());
            jsonObj.put("User", MaApplication.getAccount());
            jsonObj.put("Def", "JSON_AREA_EDIT");
            jsonObj.put("N", areaInfo.getName());
            jsonObj.put("A", areaInfo.getNum());
            jsonObj.put("S", areaInfo.getStatus());
            jsonObj.put("T", areaInfo.getType());
            byte[] bytesXml = jsonObj.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(bytesXml);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //请求所有防区设备
    private void reqAllAreaDevList() {
        changeState(1);
        try {
            JSONObject jsonObj = new JSONObject();
            // Asks for the devices of every area at once; the handler splits them by area number.
            jsonObj.put("Cmd", 1201);
            jsonObj.put("Id", m_videoActivity.getDevId());
            jsonObj.put("User", MaApplication.getAccount());
            jsonObj.put("Def", "JSON_DEV_LIST");
            byte[] bytesXml = jsonObj.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(bytesXml);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //请求删除防区设备
    private void reqDelAreaDev(String devId) {
        changeState(1);
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("Cmd", 1203);
            jsonObj.put("Id", m_videoActivity.getDevId());
            jsonObj.put("User", MaApplication.getAccount());
            jsonObj.put("Def", "JSON_DEV_DEL");
            jsonObj.put("I", devId);
            byte[] bytesXml = jsonObj.toString().getBytes();
            NetManage.getSingleton().reqDeviceJson(bytesXml);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both action items carry the pressed area's position as their tag so m_onClickListener can
     * pass it on.
     */
    private void showEditAreaDialog(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_videoActivity);
        View view = View.inflate(m_videoActivity, R.layout.dialog_android_host_area_edit, null);
        TextView tvEditArea = (TextView) ViewUtil.setViewListener(view, R.id.tv_edit_area, m_onClickListener);
        TextView tvDeleteArea = (TextView) ViewUtil.setViewListener(view, R.id.tv_delete_area, m_onClickListener);
        tvEditArea.setTag(position);
        tvDeleteArea.setTag(position);
        ViewUtil.setViewListener(view, R.id.tv_cancel, m_onClickListener);
        m_editAreaDialog = builder.create();
        // Zero padding lets the inflated layout fill the dialog.
        m_editAreaDialog.setView(view, 0, 0, 0, 0);
        m_editAreaDialog.setCanceledOnTouchOutside(false);
        m_editAreaDialog.show();
    }

    private void showAddAreaDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_videoActivity);
        View view = View.inflate(m_videoActivity, R.layout.dialog_android_host_area_add, null);

        final EditText etAreaName = (EditText) view.findViewById(R.id.et_area_name);
        final EditText etAreaType = (EditText) view.findViewById(R.id.et_area_type);

        builder.setTitle(R.string.android_host_add_area)
                .setView(view);

        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The name is not checked, so an empty name is sent as-is.
                String strName = etAreaName.getText().toString().trim();
                String strType = etAreaType.getText().toString().trim();
                int s32Type;
                try {
                    // Example: "12" sends type 12; an empty field or "abc" shows the failure
                    // toast, and the dialog closes without a request.
                    s32Type = Integer.parseInt(strType);
                } catch (NumberFormatException e) {
                    ToastUtil.showTips(R.string.all_ctrl_fail);
                    return;
                }
                reqAddArea(strName, s32Type);
            }
        });

        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        m_addAreaDialog = builder.create();
        m_addAreaDialog.setCanceledOnTouchOutside(false);
        m_addAreaDialog.show();
    }


    private void showEditAreaInfoDialog(int position) {
        // The area is fetched once when the dialog opens; the positive button builds a new record
        // from it, so the list entry stays unchanged until the reload after the 1104 reply.
        final AndroidHostAreaInfo area = m_listArea.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(m_videoActivity);
        View view = View.inflate(m_videoActivity, R.layout.dialog_android_host_area_add, null);

        final EditText etAreaName = (EditText) view.findViewById(R.id.et_area_name);
        final EditText etAreaType = (EditText) view.findViewById(R.id.et_area_type);
        etAreaName.setText(area.getName());
        etAreaType.setText(area.getType() + "");

        builder.setTitle(R.string.android_host_edit_area)
                .setView(view);

        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String strName = etAreaName.getText().toString().trim();
                String strType = etAreaType.getText().toString().trim();

                AndroidHostAreaInfo areaEdit = new AndroidHostAreaInfo();
                areaEdit.setName(strName);
                // Number and status are copied over so the device can match the area; only name
                // and type come from the fields.
                areaEdit.setNum(area.getNum());
                try {
                    areaEdit.setType(Integer.parseInt(strType));
                } catch (NumberFormatException e) {
                    ToastUtil.showTips(R.string.all_ctrl_fail);
                    return;
                }
                areaEdit.setStatus(area.getStatus());
                reqEditArea(areaEdit);
            }
        });

        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        m_addAreaDialog = builder.create();
        m_addAreaDialog.setCanceledOnTouchOutside(false);
        m_addAreaDialog.show();
    }

    private void showSureDeleteAreaDialog(int position) {
        final AndroidHostAreaInfo area = m_listArea.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(m_videoActivity);

        builder.setTitle(R.string.all_tips);
        // The confirmation text is the delete prompt followed by the area name.
        builder.setMessage(getString(R.string.android_host_delete) + area.getName());
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The captured record is sent whole, and a successful 1103 reply reloads the area
                // list.
                reqDelArea(area);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showSureDeleteAreaDevDialog(final String devId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_videoActivity);
        builder.setTitle(R.string.all_tips);
        builder.setMessage(getString(R.string.android_host_delete) + devId);
        builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reqDelAreaDev(devId);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 1 shows the wait dialog and 2 hides it; any other value is ignored.
     */
    private void changeState(int s32State) {
        switch (s32State) {
            case 1:
                m_dialogWait.show();
                break;
            case 2:
                m_dialogWait.dismiss();
                break;
        }
    }

    /**
     * Draws m_listArea in the horizontal strip, with the last entry as the add tile and the
     * selected area highlighted.
     */
    public class HorizontalListViewAdapter extends BaseAdapter {
        /**
         * -1 means no area is highlighted; the 1101 handler resets it to -1 before restoring the
         * selection by number.
         */
        private int m_s32SelectIndex = -1;

        @Override
        public int getCount() {
            return m_listArea.size();
        }

        @Override
        public AndroidHostAreaInfo getItem(int position) {
            return m_listArea.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setSelectIndex(int index) {
            m_s32SelectIndex = index;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            if (convertView == null) {
                // Inflated only when no recycled view is offered; the ViewHolder in the tag saves
                // repeated lookups.
                convertView = LayoutInflater.from(m_videoActivity).inflate(
                        R.layout.item_area_android_host, null);
                viewHolder = new ViewHolder();

                viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                viewHolder.iv_arm = (ImageView) convertView.findViewById(R.id.iv_arm);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            AndroidHostAreaInfo androidHostArea = getItem(position);
            // getItem returns the null add entry at this position, which is why androidHostArea is
            // read only in the else branch.
            if (m_listArea.size() == (position + 1)) {
                viewHolder.iv_icon.setImageResource(R.drawable.all_add);
                viewHolder.tv_name.setVisibility(View.GONE);
                viewHolder.iv_arm.setVisibility(View.INVISIBLE);
            } else {
                if (m_s32SelectIndex == position) {
                    viewHolder.iv_icon.setImageResource(R.drawable.area_hall_sel);
                } else {
                    viewHolder.iv_icon.setImageResource(R.drawable.area_hall);
                }
                viewHolder.iv_arm.setVisibility(View.VISIBLE);
                // Disarm, arm and stay each have an icon; clear (4) and any other status hide the
                // icon but keep its space.
                switch (androidHostArea.getStatus()) {
                    case ARM_STATUS_DISARM:
                        viewHolder.iv_arm.setImageResource(R.drawable.index_safety_cancel_big);
                        break;
                    case ARM_STATUS_ARM:
                        viewHolder.iv_arm.setImageResource(R.drawable.index_safety_defense_big);
                        break;
                    case ARM_STATUS_STAY:
                        viewHolder.iv_arm.setImageResource(R.drawable.index_safety_stay_big);
                        break;
                    default:
                        viewHolder.iv_arm.setVisibility(View.INVISIBLE);
                        break;
                }
                viewHolder.tv_name.setVisibility(View.VISIBLE);
                viewHolder.tv_name.setText(androidHostArea.getName());
            }//end else
            return convertView;
        }

        private class ViewHolder {
            private ImageView iv_icon;
            private ImageView iv_arm;
            private TextView tv_name;
        }
    }

    //防区设备适配器
    class AreaDevAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_listAreaDevTemp.size();
        }

        @Override
        public AndroidHostAreaDev getItem(int position) {
            return m_listAreaDevTemp.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call and ignores convertView.
            View view = View.inflate(m_videoActivity, R.layout.item_android_host_area_dev, null);
            ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            TextView tvCode = (TextView) view.findViewById(R.id.tv_code);
            // The last row is the add tile; other rows show the peripheral id.
            if (m_listAreaDevTemp.size() == (position + 1)) {
                ivIcon.setImageResource(R.drawable.all_add);
                tvCode.setVisibility(View.GONE);
            } else {
                ivIcon.setImageResource(R.drawable.device_probe_on);
                tvCode.setVisibility(View.VISIBLE);
                tvCode.setText(getItem(position).id);
            }
            return view;
        }
    }


    /**
     * The 1201 handler fills only area, id, name, en and type; the other fields keep their Java
     * defaults.
     */
    public class AndroidHostAreaDev {
        public String id;
        public String name;
        public int type;
        public int arg;
        public int switchtype;
        public int status;
        public int signal;
        public int battery;
        public int area;
        public int subtype;
        public boolean en;
    }

    private Handler m_handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                // Replies to every JSON command arrive under this message code with the JSON text
                // in obj; other codes are ignored.
                case 41226:
                    LogUtil.d("CMD_JSON=" + message.obj);
                    // Hides the wait dialog before parsing, so a malformed reply still closes it.
                    changeState(2);
                    try {
                        JSONObject jsonObj = new JSONObject((String) message.obj);
                        // getInt throws when Cmd or Ack is missing; the catch below only prints
                        // the trace.
                        int s32Cmd = jsonObj.getInt("Cmd");
                        int s32Ack = jsonObj.getInt("Ack");
                        switch (s32Cmd) {
                            case 1201: //防区设备列表
                                if (s32Ack == 0) {
                                    // Devices that share an area number A are appended to that
                                    // area's list.
                                    m_hmListAreaDev.clear();
                                    AndroidHostAreaDev areaDevItem;
                                    JSONArray arrayDateList = jsonObj.getJSONArray("L");
                                    for (int i = 0; i < arrayDateList.length(); i++) {
                                        areaDevItem = new AndroidHostAreaDev();
                                        JSONObject obj = arrayDateList.getJSONObject(i);
                                        int s32Area = obj.getInt("A");
                                        areaDevItem.area = s32Area;
                                        areaDevItem.id = obj.getString("I");
                                        areaDevItem.name = obj.getString("N");
                                        areaDevItem.en = obj.getBoolean("E");
                                        areaDevItem.type = obj.getInt("T");
                                        if (m_hmListAreaDev.containsKey(s32Area)) {
                                            m_hmListAreaDev.get(s32Area).add(areaDevItem);
                                        } else {
                                            List<AndroidHostAreaDev> listAreaDev = new ArrayList<>();
                                            listAreaDev.add(areaDevItem);
                                            m_hmListAreaDev.put(s32Area, listAreaDev);
                                        }
                                    }

                                    //选择防区的时候显示防区的设备
                                    if ((m_listArea.size() > 1) && (m_s32SelectArea == 0)) {
                                        m_s32SelectArea = m_listArea.get(0).getNum();
                                        m_horizontalListViewAdapterArea.setSelectIndex(0);
                                    }
                                    // The bound size - 1 skips the trailing null; the device list
                                    // is refreshed only when the selected number belongs to a
                                    // listed area, otherwise it keeps its previous contents.
                                    for (int i = 0; i < (m_listArea.size() - 1); i++) {
                                        if (m_listArea.get(i).getNum() == m_s32SelectArea) {
                                            updateAreaDevList();
                                        }
                                    }//end for
                                } else {
                                    ToastUtil.showTips(DeviceUtil.getCmdResultJson(s32Ack));
                                }
                                break;
                            case 1102: //添加防区
                            case 1103: //删除防区
                            case 1104: //编辑防区
                                if (s32Ack == 0) {
                                    reqAreaList();
                                } else {
                                    ToastUtil.showTips(DeviceUtil.getCmdResultJson(s32Ack));
                                }
                                break;
                            case 1203: //删除设备
                                if (s32Ack == 0) {
                                    reqAllAreaDevList();
                                } else {
                                    ToastUtil.showTips(DeviceUtil.getCmdResultJson(s32Ack));
                                }
                                break;
                            case 1101: //防区列表
                                if (s32Ack == 0) {
                                    // The list is rebuilt from the reply, then the null add entry
                                    // is appended.
                                    m_listArea.clear();
                                    AndroidHostAreaInfo areaItem;
                                    JSONArray arrayDateList = jsonObj.getJSONArray("L");
                                    for (int i = 0; i < arrayDateList.length(); i++) {
                                        areaItem = new AndroidHostAreaInfo();
                                        JSONObject obj = arrayDateList.getJSONObject(i);
                                        areaItem.setName(obj.getString("N"));
                                        areaItem.setNum(obj.getInt("A"));
                                        areaItem.setStatus(obj.getInt("S"));
                                        areaItem.setType(obj.getInt("T"));
                                        m_listArea.add(areaItem);
                                    }
                                    m_listArea.add(null);
                                    m_horizontalListViewAdapterArea.notifyDataSetChanged();
                                    // Selection is restored by area number, not position, because
                                    // the list was rebuilt from the reply. If no area matches, the
                                    // highlight is cleared. If several match, the last one
                                    // wins.
                                    m_horizontalListViewAdapterArea.setSelectIndex(-1);
                                    for (int i = 0; i < (m_listArea.size() - 1); i++) {
                                        if (m_listArea.get(i).getNum() == m_s32SelectArea) {
                                            m_horizontalListViewAdapterArea.setSelectIndex(i);
                                        }
                                    }//end for
                                    // Devices are requested only after the areas are rebuilt, so
                                    // the 1201 handler matches them against the new area list.
                                    reqAllAreaDevList();
                                } else {
                                    ToastUtil.showTips(DeviceUtil.getCmdResultJson(s32Ack));
                                }
                                break;
                        }//end switch
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }//end switch
            // Returning false lets the Handler's own handleMessage run as well; this anonymous
            // Handler does not override it.
            return false;
        }
    });
}
