/*
 * Brings the native networking layer up and down for the app. setup fills the cached area and
 * device lists in MaApplication, initializes the SDK, sets the login endpoint and queues a login
 * task on TaskDispatcher, registers server info, and, when P2P is configured, starts ThreadUpdate.
 * ThreadUpdate opens the two P2P managers and hands each a bounded number of devices. destroy
 * takes the three native handles, resets the manager singletons, closes the handles on
 * ThreadDestroy, waits for that thread, and only then uninitializes the SDK. So NCSdkInit comes
 * before any manager work, and NCSdkUnInit comes after every handle is closed.
 */
package com.seldeto.manage;

import android.text.TextUtils;

import com.MaApplication;
import com.database.MaDataBase;
import com.seldeto.api.NetCore;
import com.jalrino.R;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructTask;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.util.AppServerManager;
import com.util.DeviceUtil;
import com.util.DeviceUuidFactory;
import com.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.List;

public class NetProcess {

    // =============================
    //           流程处理
    // =============================
    public static void setup() {
        // Each list is fetched only while it is still null, so calling setup again keeps the lists
        // already in memory.
        initData();
        // 初始化网络库
        NetCore.NCSdkInit();
        // 注册登陆平台
        regLogin(SharedPreferencesUtil.getRegAddress(), SharedPreferencesUtil.getRegPort());
        // 注册本地连接服务器，服务器端可以推送消息
        AppServerManager.getInstance().regServerInfo(SharedPreferencesUtil.getLoginCustomId());

        // 初始化P2P数据
        initP2P();
    }

    public static void initP2P() {
        // destroy repeats this same preference check to decide whether to close the P2P handles.
        if (SharedPreferencesUtil.isHaveP2p()) {
            new ThreadUpdate().start();
        }
    }

    private static void initData() {
        MaDataBase dataBase = new MaDataBase();
        // The user type picks which lists to load. Types 0x02 and 0x08 also load the sub-area and
        // sub-device lists, while every other value, listed or default, loads only the main area
        // and device lists.
        switch (SharedPreferencesUtil.getUserType()) {
            case 0x01:
            case 0x03:
            case 0x04:
            case 0x05:
            case 0x06:
            case 0x07:
            case 0x09:
                if (MaApplication.getMainAreaList() == null) {
                    MaApplication.setMainAreaList(dataBase.fetchAreaAllData());
                }
                if (MaApplication.getMainDevList() == null) {
                    MaApplication.setMainDevList(dataBase.fetchDeviceAllData());
                }
                break;
            case 0x02:
            case 0x08:
                if (MaApplication.getMainAreaList() == null) {
                    MaApplication.setMainAreaList(dataBase.fetchAreaAllData());
                }
                if (MaApplication.getMainDevList() == null) {
                    MaApplication.setMainDevList(dataBase.fetchDeviceAllData());
                }
                if (MaApplication.getSubAreaList() == null) {
                    MaApplication.setSubAreaList(dataBase.fetchSubAreaAllData());
                }
                if (MaApplication.getSubDevList() == null) {
                    MaApplication.setSubDevList(dataBase.fetchSubDeviceAllData());
                }
                break;
            default:
                if (MaApplication.getMainAreaList() == null) {
                    MaApplication.setMainAreaList(dataBase.fetchAreaAllData());
                }
                if (MaApplication.getMainDevList() == null) {
                    MaApplication.setMainDevList(dataBase.fetchDeviceAllData());
                }
                break;
        }
    }


    // =============================
    //           注册登陆
    // =============================
    private static void regLogin(String strRegIp, int s32RegPort) {
        // The endpoint is set on the NetManage singleton before the task is queued, so the later
        // reqReqXmlLogin call on the dispatcher thread goes to this address and port.
        StructNetInfo stNetInfo = new StructNetInfo();
        stNetInfo.setDomain(strRegIp);
        stNetInfo.setPort(s32RegPort);
        com.seldeto.manage.NetManage.getSingleton().setNetInfo(stNetInfo);

        String strIdentityId = XmlDevice.setStrValue(DeviceUuidFactory.getDeviceUuid());
        HashMap<String, String> mapLabel = new HashMap<>();
        // Each map key becomes an XML label, and each value goes through the XmlDevice setter for
        // its type: string, password, 32-bit integer or boolean.
        mapLabel.put("Account", XmlDevice.setStrValue(MaApplication.getAccount()));                   // 用户名
        mapLabel.put("Psw", XmlDevice.setPwdValue(SharedPreferencesUtil.getPassword()));              // 密码
        mapLabel.put("RegType", XmlDevice.setStrValue("android"));                                 // 注册登陆平台
        mapLabel.put("IdentityId", strIdentityId);                                              // 识别号
        mapLabel.put("Pem", XmlDevice.setS32Value(com.util.AppUtil.getPushNum()));               // 推送渠道
        mapLabel.put("Uuid", XmlDevice.setStrValue(com.util.AppUtil.getPushToken()));            // 推送uuid
        mapLabel.put("PushEn", XmlDevice.setBolValue(SharedPreferencesUtil.isPushSwitch()));          // 是否打开推送
        mapLabel.put("LangCode", XmlDevice.setS32Value(com.util.AppUtil.getLanguageCode()));     // 选择语言

        // With CMD_LOGIN, the dispatcher builds the XML from "Pat", "Login", the label map and
        // R.array.Login, then sends it through reqReqXmlLogin.
        StructTask stTask = new StructTask();
        stTask.setCmd(TaskDispatcher.CMD_LOGIN);
        stTask.setSecondLabel("Pat");
        stTask.setThirdLabel("Login");
        stTask.setMapLabel(mapLabel);
        stTask.setResId(R.array.Login);
        // This returns once the task is enqueued. It can block only when 100 wake-up tokens are
        // already pending in the dispatcher queue.
        TaskDispatcher.getInstance().addTask(stTask);
    }

    // =============================
    //            线程类
    // =============================
    public static class ThreadUpdate extends Thread {

        /**
         * Captured once in the constructor, so devices added to the control list later are not
         * registered by this thread.
         */
        List<HashMap<String, Object>> s_listMapMainDevice;

        /**
         * The constructor runs on the caller's thread, so both managers are opened, pointed at
         * their servers and started before start() is called. Only the device registration runs on
         * the new thread.
         */
        ThreadUpdate() {
            s_listMapMainDevice = MaApplication.getCtrlDevList();
            NetManageAll.getSingleton().openHandle(4);
            NetManageAll.getSingleton().setServer(SharedPreferencesUtil.getP2pAddress());
            NetManageAll.getSingleton().startRun();

            NetManageEnZhi.getSingleton().openHandle(7);
            NetManageEnZhi.getSingleton().setServer("m2.atvsip.net");
            NetManageEnZhi.getSingleton().startRun();
        }

        @Override
        public void run() {
            int i;
            // First pass: register P2P devices whose ID is longer than 8 characters and starts
            // with the stored P2P flag.
            for (i = 0; i < s_listMapMainDevice.size(); i++) {
                HashMap<String, Object> hmSingle = s_listMapMainDevice.get(i);

                String strDid = (String) hmSingle.get("P2pId");
                // Entries with an empty or short ID are skipped without a log line; only a wrong
                // prefix is logged.
                if (!TextUtils.isEmpty(strDid) && strDid.length() > 8) {

                    if (strDid.startsWith(SharedPreferencesUtil.getP2pFlag())) {

                        NetManageAll.getSingleton().addDevice(
                                strDid,
                                (String) hmSingle.get("P2pUserPwd")
                        );

                    } else {
                        LogUtil.d("No starts With p2p Flag");
                    }
                }
                // The check comes after processing, so indices 0 to 17 are handled: at i = 17 the
                // device is added, then 17 > 16 breaks. That caps each pass at 18 devices.
                if (i > 16) {
                    break;
                }
            }

            // Second pass, independent of the first: it picks devices by DevType rather than by
            // P2P ID and registers their DevId with the same fixed server and a 0 argument.
            for (i = 0; i < s_listMapMainDevice.size(); i++) {
                HashMap<String, Object> hmSingle = s_listMapMainDevice.get(i);
                String strDevId = (String) hmSingle.get("DevId");
                long s64DevType = XmlDevice.changeStrToS64((String) hmSingle.get("DevType"));
                if (DeviceUtil.checkIsEnZhi(s64DevType)) {
                    if (!TextUtils.isEmpty(strDevId)) {
                        NetManageEnZhi.getSingleton().addDevice(
                                strDevId,
                                (String) hmSingle.get("P2pUserPwd"),
                                "m2.atvsip.net",
                                0
                        );
                    }
                }
                if (i > 16) {
                    break;
                }
            }
        }
    }

    /**
     * Carries raw native handles copied before the singletons are reset. A handle of 0 means that
     * manager is skipped.
     */
    public static class ThreadDestroy extends Thread {

        long m_s64NetManageBase;
        long m_s64NetManageAllBase;
        long m_s64NetManageEnZhiBase;

        ThreadDestroy(long s64NetManage, long s64NetManageAll, long s64NetManageEnZhi) {
            m_s64NetManageBase = s64NetManage;
            m_s64NetManageAllBase = s64NetManageAll;
            m_s64NetManageEnZhiBase = s64NetManageEnZhi;
        }

        @Override
        public void run() {
            // Each handle is stopped before it is closed, and the EnZhi handle uses the same NA*
            // calls as the NetManageAll handle.
            if (m_s64NetManageBase != 0) {
                NetCore.NMStopRun(m_s64NetManageBase);
                NetCore.NMCloseHandle(m_s64NetManageBase);
            }
            if (m_s64NetManageAllBase != 0) {
                NetCore.NAStopRun(m_s64NetManageAllBase);
                NetCore.NACloseHandle(m_s64NetManageAllBase);
            }
            if (m_s64NetManageEnZhiBase != 0) {
                NetCore.NAStopRun(m_s64NetManageEnZhiBase);
                NetCore.NACloseHandle(m_s64NetManageEnZhiBase);
            }
        }
    }

    /**
     * Handles are read before resetManage clears them, so the destroy thread can still close them.
     * NCSdkUnInit runs on this thread after waiting for that thread to finish.
     */
    public static void destroy() {
        ThreadDestroy threadDestroy;
        long s64NetManage = NetManage.getSingleton().getManageEx();
        // When P2P is off, only the NetManage handle is closed, and 0 is passed for the other two.
        if (SharedPreferencesUtil.isHaveP2p()) {
            long s64NetManageAll = NetManageAll.getSingleton().getManageAll();
            long s64NetManageEnZhi = NetManageEnZhi.getSingleton().getManageAll();
            NetManage.getSingleton().resetManage();
            NetManageAll.getSingleton().resetManageAll();
            NetManageEnZhi.getSingleton().resetManageAll();
            threadDestroy = new ThreadDestroy(s64NetManage, s64NetManageAll, s64NetManageEnZhi);
            threadDestroy.start();
        } else {
            NetManage.getSingleton().resetManage();
            threadDestroy = new ThreadDestroy(s64NetManage, 0, 0);
            threadDestroy.start();
        }
        // The thread is joined until it is dead even if interrupted, so the SDK is never
        // uninitialized while handles are still closing. The interrupt flag is recorded and
        // restored afterward.
        boolean interrupted = false;
        while (threadDestroy.isAlive()) {
            try {
                threadDestroy.join();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        NetCore.NCSdkUnInit();
    }
}
