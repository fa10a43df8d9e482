/*
 * Keeps one native push-client handle alive inside an Android service and routes what the push
 * server sends back. onStart gathers the account, password, server address and port, identity id,
 * pem number and token, either from the start intent or from stored preferences. It then calls
 * startServerConnect, which opens the handle, registers this object for callbacks, passes the
 * binary address and an XML login block, and starts the client running. The native side delivers
 * raw bytes to TPCallBack, which sorts them into XML messages (alarm pushes, login replies) and
 * JSON messages (alarms, device status, account changes) and turns each into a broadcast, an alarm
 * push or logout. m_s64AlivePush is the shared state: onStart connects only while it is zero, and
 * stopServerConnect resets it to zero.
 */
package com.jalrino;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.MaApplication;
import com.activity.defense.MaFaceDialogActivity;
import com.bean.FaceInfo;
import com.database.MaDataBase;
import com.seldeto.api.PushCore;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.util.AppUtil;
import com.util.DeviceUuidFactory;
import com.util.PushUtil;
import com.util.SharedPreferencesUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * 推送服务，推送相关接口使用流程：
 * 1.调用TPOpenHandle获取句柄；
 * 2.调用TPSetCallBack设置数据的回调接口；
 * 3.调用TPSetNetInfo方法设置服务器地址和端口号，该数据以二进制格式传入；
 * 4.调用TPSetTapInfo方法设置需要发送给推送服务器的认证数据，该数据是一个XML格式；
 * 5.调用TPStartRun开始运行，停止时调用TPStopRun和TPCloseHandle。
 */

public class PushService extends Service {
    /**
     * Zero means no open connection; onStart relies on this to avoid opening a second handle, and
     * stopServerConnect relies on it to skip teardown.
     */
    private long m_s64AlivePush; //推送句柄
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound, so all input arrives
        // through start intents.
        return null;
    }

    /**
     * 服务开启
     */
    @Override
    public void onStart(Intent intent, int s32StartId) {
        // A null intent, which the system passes when it recreates a sticky service, carries no
        // extras, so every connection setting is read back from storage.
        if(intent == null) {
            if(m_s64AlivePush == 0) {
                String strAccount = MaApplication.getAccount();
                String strPsw = SharedPreferencesUtil.getPassword();
                String strServerIp = SharedPreferencesUtil.getPushIp();
                int s32ServerPort = SharedPreferencesUtil.getPushPort();
                String strIdentityId = DeviceUuidFactory.getDeviceUuid();
                int s32Pem = AppUtil.getPushNum();
                String strToken = AppUtil.getPushToken();
                // Only the address is checked; if none was ever saved, no handle is opened and
                // m_s64AlivePush stays zero.
                if(!TextUtils.isEmpty(strServerIp)){
                    startServerConnect(strServerIp,s32ServerPort,strAccount,strPsw,strIdentityId,s32Pem,strToken);
                }else {
                    LogUtil.d("ServerIp is null");
                }
            } else {
                LogUtil.i("PushService running");
            }
        } else {
            if(m_s64AlivePush == 0) {
                String strAccount = intent.getStringExtra("IT_PUSH_ACCOUNT");
                String strPsw = intent.getStringExtra("IT_PUSH_PSW");
                String strServerIp = intent.getStringExtra("IT_PUSH_ADDRESS");
                int s32ServerPort = intent.getIntExtra("IT_PUSH_PORT",0);
                // The enable flag defaults to false, so an intent without it ends the whole
                // process through System.exit rather than only this service.
                boolean bIsEnable = intent.getBooleanExtra("IT_PUSH_ENABLE",false);
                String strIdentityId = intent.getStringExtra("IT_PUSH_IDENTITY_ID");
                int s32Pem = intent.getIntExtra("IT_PUSH_PEM", 0);
                String strToken = intent.getStringExtra("IT_PUSH_TOKEN");
                if (!bIsEnable) {
                    System.exit(0);
                } else {
                    // Account, password, address and port from the intent are persisted so that a
                    // later restart with a null intent can reconnect with them.
                    if (!TextUtils.isEmpty(strServerIp)) {
                        SharedPreferencesUtil.saveAccount(strAccount);
                        SharedPreferencesUtil.savePassword(strPsw);
                        SharedPreferencesUtil.savePushIp(strServerIp);
                        SharedPreferencesUtil.savePushPort(s32ServerPort);
                    } else {
                        // With no address in the intent, every extra is discarded, including a
                        // non-empty token or identity id, and the stored values are used instead.
                        strAccount = MaApplication.getAccount();
                        strPsw = SharedPreferencesUtil.getPassword();
                        strServerIp = SharedPreferencesUtil.getPushIp();
                        s32ServerPort = SharedPreferencesUtil.getPushPort();
                        strIdentityId = DeviceUuidFactory.getDeviceUuid();
                        s32Pem = AppUtil.getPushNum();
                        strToken = AppUtil.getPushToken();
                    }
                    // Only null is rejected here, so any non-null stored address is passed on to
                    // the connection setup.
                    if (strServerIp != null) {
                        startServerConnect(strServerIp, s32ServerPort, strAccount, strPsw, strIdentityId, s32Pem, strToken);
                    } else {
                        LogUtil.d("ServerIp is null");
                    }
                }
            } else {
                // While a handle is open, a new start intent acts only as a shutdown switch;
                // account or address extras in it are ignored.
                boolean bIsEnable = intent.getBooleanExtra("IT_PUSH_ENABLE",false);
                if (!bIsEnable) {
                    System.exit(0);
                }
            }
        }
    }

    /**
     *开启推送服务
     */
    private void startServerConnect(String strIp, int s32Port, String strAccount, String strPsw, String strIdentityId, int s32Pem, String strToken) {

        //设置地址和端口:1.获取字节数组输出流对象baos 2.获取推送地址和端口信息 3.传入推送地址和端口
        //创建一个结构体对象，保存输入的服务器IP和服务器端口号
        StructNetInfo stNetInfo = new StructNetInfo();
        stNetInfo.setDomain(strIp);    //设置IP地址
        stNetInfo.setPort(s32Port);    //设置端口号
        m_s64AlivePush = PushCore.TPOpenHandle();  //开启推送，获得推送句柄
        // Passing this lets the native client deliver server data to TPCallBack on this instance.
        PushCore.TPSetCallBack(m_s64AlivePush,this);//获取服务返回数据
        try {
            //通过结构体stNetInfo获取推送地址和端口信息
            ByteArrayOutputStream baos = stNetInfo.getByteArrayOutputStream();
            //调用jni方法，传入地址和端口号
            PushCore.TPSetNetInfo(m_s64AlivePush, baos.toByteArray(), baos.size());
        } catch (IOException e) {
            // If the address cannot be serialised, the error is only printed; the login data is
            // still set and the run still starts.
            e.printStackTrace();
        }
        //发送的数据，用于登录服务器
        HashMap<String,String> editMapLabel = new HashMap<>();
        // Each value is wrapped by an XmlDevice typed setter (string, password, 32-bit int,
        // boolean) before being stored under its tag name.
        editMapLabel.put("Account",XmlDevice.setStrValue(strAccount));            //账号
        editMapLabel.put("Psw",XmlDevice.setPwdValue(strPsw));                   //密码
        editMapLabel.put("RegType",XmlDevice.setStrValue("android"));            //推送类型
        editMapLabel.put("IdentityId",XmlDevice.setStrValue(strIdentityId));      //设备号
        editMapLabel.put("Pem",XmlDevice.setS32Value(s32Pem));                   //pem信息
        editMapLabel.put("Uuid",XmlDevice.setStrValue(strToken));                //设备令牌
        editMapLabel.put("PushEn",XmlDevice.setBolValue(true));                  //是否开启推送
        //发送数据到push
        byte[] bytesXml = XmlDevice.setSimplePara("Pat","Login",editMapLabel, R.array.Login);
        PushCore.TPSetTapInfo(m_s64AlivePush, bytesXml, bytesXml.length);
        // The run starts last, so the client has both the address and the login data before it
        // connects.
        PushCore.TPStartRun(m_s64AlivePush);
    }

    /**
     * Stops, then closes, then zeroes the handle; the zero lets onStart connect again and makes a
     * repeated call do nothing.
     */
    private void stopServerConnect() {
        if(m_s64AlivePush != 0L) {
            PushCore.TPStopRun(m_s64AlivePush);
            PushCore.TPCloseHandle(m_s64AlivePush);
            m_s64AlivePush = 0L;
        }
    }
    /**
     * 服务器返回数据的回调函数，data参数为服务器返回给客户端的XML或JSON数据；
     * 需要提取包含InfoPush和Login的xml字符串，然后解析，并且对不同的消息进行相应的响应
     * @param data
     */
    @SuppressLint("StaticFieldLeak")
    public void TPCallBack(byte[] data) {
        LogUtil.e("示例推送");
        // The text copy is used for logging and forwarding; format detection and XML parsing work
        // on the raw bytes.
        String strData = new String(data);   //将输入的字节数组转化为字符串
        //XML格式
        if(data[0] == '<' && data[data.length-1] == '>') {    //此条件保证数组首元素为"<",尾元素为">";即为xml格式
            //1.数据按标签解析成文档对象
            Document doc = XmlDevice.parseInStreamToDoc(new ByteArrayInputStream(data));
            if(doc == null)    return;
            //2.获取Xml文档语句中标签名
            String[] arrayLabels = XmlDevice.getXmlLabel(doc); //标签名数组
            // The last label is the message name that selects the branch, such as InfoPush or
            // Login; fewer than three labels are dropped.
            if(arrayLabels == null || arrayLabels.length < 3)   return;

            if("InfoPush".equals(arrayLabels[arrayLabels.length-1])) { //判断arrayLabels数组的最后一个元素是否为InfoPush字符串
                //把具体的标签解析出来
                HashMap<String,String> mapLabel = XmlDevice.parseThird(doc);   //map的键:标签名，值:参数
                // InfoType 1 alarms go to PushUtil.sendPushData keyed by AlarmId; every other type
                // is broadcast raw, together with the parsed map, as ACTION_ALARM_XML.
                switch (XmlDevice.getS32Value(mapLabel.get("InfoType"))) {    //获取推送的消息类型
                    case 1: //alarminfo报警信息
                        PushUtil.sendPushData(XmlDevice.getStrValue(mapLabel.get("AlarmId")), "ACTION_ALARM_XML", strData, mapLabel);
                        break;
                    default: {
                        LogUtil.e(strData);
                        Intent intent = new Intent("ACTION_ALARM_XML");
                        intent.putExtra("IT_ALARM_INFO",strData);
                        intent.putExtra("IT_HMDATA",mapLabel);
                        sendBroadcast(intent);
                        break;
                    }
                }
            }
            //Login消息
            else if("Login".equals(arrayLabels[arrayLabels.length-1])) {
                // Only a failed login reply triggers an action, which stops the push through
                // PushUtil; a successful reply is ignored.
                if(!XmlDevice.parseReqIsSuccess(doc,arrayLabels)) {
                    //登录失败 断开推送
                    PushUtil.stopMeianPush();
                }
            }
            //未处理的情况
            else {
                LogUtil.e(arrayLabels[arrayLabels.length-1]);
                LogUtil.e(strData);
            }
        }
        //JSON字符串
        else if(data[0] == '{' && data[data.length-1] == '}') {   //若为Json格式
            // -1 has no case in the dispatch switch below, so unrecognised JSON or a parse error
            // is dropped. Keys are tested in the order aid, Status, Action, Cmd and the first
            // present wins, so a message carrying both aid and Status is handled as type 0.
            int s32JsonType = -1;
            String strAid = "";
            String strDevId = "";
            int s32DevStatus = 0;
            ArrayList<FaceInfo> listFace = new ArrayList<>();   //人脸列表
            try{
                JSONObject jsonObject = new JSONObject(strData);  //文本数据转换到json对象
                if(!jsonObject.isNull("aid")) {         //aid报警数据（报警消息）
                    strAid = jsonObject.getString("aid");
                    s32JsonType = 0;
                } else if(!jsonObject.isNull("Status")) {
                    s32JsonType = 1;
                } else if(!jsonObject.isNull("Action")) { //设备状态
                    strDevId = jsonObject.getString("Id");   //设备逻辑id
                    JSONObject jsonAction = jsonObject.getJSONObject("Action");
                    int s32Cmd = jsonAction.getInt("Cmd");
                    // Only Cmd 1 sets type 2, with the status taken from S of the first element of
                    // L; any other Cmd leaves -1.
                    if(s32Cmd == 1) {
                        JSONArray jsonLn = jsonAction.getJSONArray("L");
                        JSONObject jsonL0 = jsonLn.getJSONObject(0);
                        s32DevStatus = jsonL0.getInt("S");
                        s32JsonType = 2;
                    }
                } else if(!jsonObject.isNull("Cmd")) {
                    // Cmd 9005, 9006 and 9007 map to types 4, 5 and 6 (the logout reasons below).
                    // If Account or Token is missing, getString throws before the type is
                    // assigned, so it stays -1. 9004 and any other code also leave -1.
                    switch (jsonObject.getInt("Cmd")) {
                        case 9004:
                            jsonObject.getString("Def");
                            break;
                        case 9005:
                            jsonObject.getString("Account");
                            jsonObject.getString("Token");
                            s32JsonType = 4;
                            break;
                        case 9006:
                            jsonObject.getString("Account");
                            jsonObject.getString("Token");
                            s32JsonType = 5;
                            break;
                        case 9007:
                            jsonObject.getString("Account");
                            jsonObject.getString("Token");
                            s32JsonType = 6;
                            break;
                    }
                }
            }catch (Exception e) {
                // An exception keeps whatever type was set before it; for example, an Action
                // message whose L array is missing ends with strDevId set but the type still -1.
                e.printStackTrace();
            }
            switch (s32JsonType) {  //msg由服务器返回的json根据里面的KEY值确定
                case 0:
                    PushUtil.sendPushData(strAid,"ACTION_ALARM_JSON",strData);
                    break;
                case 1://子设备报警
                {
                    Intent intent = new Intent("ACTION_SUB_DEV_ALARM_JSON");
                    intent.putExtra("IT_ALARM_INFO",strData);
                    sendBroadcast(intent);
                }
                break;
                case 2://设备联动报警
                {
                    // A broadcast is sent only if the device id is known locally, the stored alarm
                    // status differs from the pushed S value, and the app main thread is alive;
                    // with stored 1 and pushed 1, nothing is sent.
                    MaDataBase maDataBase = new MaDataBase();
                    if (maDataBase.isExistDevId(strDevId)) {
                        int s32AlarmStatus = maDataBase.getDevAlarmStatus(strDevId);
                        if (s32AlarmStatus != s32DevStatus && AppUtil.isAppMainThreadAlive()) {
                            Intent intent = new Intent("ACTION_ALARM_JSON");
                            intent.putExtra("IT_ALARM_INFO",strData);
                            sendBroadcast(intent);
                        }
                    }
                }
                break;
                case 3://监控预览人脸
                {
                    MaDataBase maDataBase = new MaDataBase();
                    if (maDataBase.isExistDevId(strDevId) && SharedPreferencesUtil.isPushSwitchFace()) {
                        Intent itFace = new Intent(this, MaFaceDialogActivity.class);
                        itFace.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        itFace.putExtra("IT_DEV_ID", strDevId);
                        itFace.putExtra("IT_DATA_KEY", listFace);
                        startActivity(itFace);
                    }
                }
                break;
                case 4://密码被修改
                {
                    // Logout is broadcast through the application context with a string resource
                    // id as the reason; cases 5 and 6 differ only in that id.
                    Intent intent = new Intent("ACTION_APP_LOGOUT");
                    intent.putExtra("IT_DATA_KEY", R.string.login_password_changed);   //退出登录
                    MaApplication.getContext().sendBroadcast(intent);
                }
                break;
                case 5://权限被修改
                {
                    Intent intent = new Intent("ACTION_APP_LOGOUT");
                    intent.putExtra("IT_DATA_KEY", R.string.login_permission_changed);
                    MaApplication.getContext().sendBroadcast(intent);
                }
                break;
                case 6://账号被删除
                {
                    Intent intent = new Intent("ACTION_APP_LOGOUT");
                    intent.putExtra("IT_DATA_KEY", R.string.login_account_deleted);
                    MaApplication.getContext().sendBroadcast(intent);
                }
                break;
            }
        }
        else {
            // Data that is neither XML nor JSON is only logged.
            LogUtil.e("未处理数据");
            LogUtil.e(strData);
        }
    }

    @Override
    public void onDestroy() {
        // Notifications with ids 1 and 2 are cancelled before the push handle is closed.
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancel(1);
        manager.cancel(2);
        stopServerConnect();
        super.onDestroy();
    }
}
