/*
 * Holds the integer result codes of the goolink SDK and turns them into Chinese messages for
 * display. Three code sets are declared: login and auth results, integer results of config
 * requests (_RESPONSECODE_*), and connection results (GLNK_CONN_*). getConnErrStrByErrcode reads
 * connection codes and getAuthErrStrByErrcode reads login codes, each through a switch that
 * returns null for any value it has no case for. Some values appear in more than one set with the
 * same meaning, so callers must pick the method that matches where the code came from.
 */
package com.glnk;

/**
 * All members are static and there is no instance state, so the class is used only through its
 * constants and the two lookup methods.
 */
public class ErrorCodeToStr {

	//成功
	public static final int	GLNK_AUTH_SUCC		= 1 ;
	

	//错误
	public static final int	GLNK_AUTH_USER_PWD_ERROR 	= 2;      //用户名或密码错			2
	/**
	 * Login codes run from 1 to 25 with no constant for 3, so getAuthErrStrByErrcode(3) gives
	 * null.
	 */
	public static final int	GLNK_AUTH_PDA_VERSION_ERROR	= 4;	   //版本不一致				4
	public static final int	GLNK_AUTH_MAX_USER_ERROR	= 5;	   //超过最大用户数			5
	public static final int	GLNK_AUTH_DEVICE_OFFLINE   	= 6;	   //设备已经离线				6
	public static final int	GLNK_AUTH_DEVICE_HAS_EXIST	= 7;      //设备已经存在				7
	public static final int	GLNK_AUTH_DEVICE_OVERLOAD 	= 8;	   //设备负载超过规定			8
	public static final int	GLNK_AUTH_INVALID_CHANNLE 	= 9;	   //设备不支持的通道			9
	public static final int	GLNK_AUTH_PROTOCOL_ERROR 	= 10;    //协议解析出错				10
	public static final int	GLNK_AUTH_NOT_START_ENCODE 	= 11;    //尚未开始编码				11
	public static final int	GLNK_AUTH_TASK_DISPOSE_ERROR = 12;	   //任务处理过程出错			12
	public static final int	GLNK_AUTH_CONFIG_ERROR		= 13;	  //配置失败					13
	public static final int	GLNK_AUTH_NOT_SUPPORT_TALK	= 14;	  //不支持双向语音				14
	public static final int	GLNK_AUTH_TIME_ERROR		= 15;	  //搜索时间跨天				15
	public static final int	GLNK_AUTH_OVER_INDEX_ERROR	= 16;	  //索引越界范围				16
	public static final int	GLNK_AUTH_MEMORY_ERROR		= 17;	  //内存分配失败，内存不足		17
	public static final int	GLNK_AUTH_QUERY_ERROR		= 18;			//搜索失败					18
	public static final int	GLNK_AUTH_NO_USER_ERROR		= 19;		//没有此用户				19
	public static final int	GLNK_AUTH_NOW_EXITING		= 20;		//用户正在退出				20
	public static final int	GLNK_AUTH_GET_DATA_FAIL		= 21;		//获取数据包失败，抓拍失败	21
	public static final int	GLNK_AUTH_RIGHT_ERROR		= 22;		//验证权限失败				22
	public static final int	GLNK_AUTH_OPEN_LOCK_PWD_ERROR	= 23;	//开锁验证失败			23
	public static final int	GLNK_AUTH_NO_VIDEO			= 24;			//当前通道无视频			24
	public static final int	GLNK_AUTH_WIFI_CONFIG_FAILED= 25;		//wifi配置失败				25

	/**
	 * Has the same value as _RESPONSECODE_ERROR_OLD_VERSION, so a switch can hold only one of the
	 * two as a case label.
	 */
	public static final int	GLNK_AUTH_ERR_PROTOCAL      = 0x0A01;	     //登录协议不对
	
	/**
	 * These negative login codes have the same values as GLNK_CONN_LOGIN_FAILED,
	 * GLNK_CONN_LOGIN_DISCONN, GLNK_CONN_DEV_OFFLINE and GLNK_CONN_AUTH_FAILED. A code such as -9
	 * therefore gets a message from either method, but the wording differs: "登录期间连接被中断" here, and
	 * in the connection method a text saying the device closed the link.
	 */
	public static final int GLNK_AUTH_LOGIN_FAILED= -10;    //无登录信息返回,登录失败
	public static final int CONN_LOGIN_CMD_ERR	  = -8;     //登录协议出错
	public static final int CONN_LOGIN_DISCONN	  = -9;     //登录期间连接被中断
	public static final int CONN_DEV_OFFLINE	  = -2;		//设备离线
	/**
	 * Each name in this group has a namesake with the same value among the config codes below, so
	 * getAuthErrStrByErrcode can describe values 1 to 25 from either set.
	 */
	public static final int CONN_AUTH_FAILED      = -20;	//认证失败
	
	//配置返回整型数据的错误码定义
	public static final int _RESPONSECODE_SUCC			= 1;	//成功
	public static final int _RESPONSECODE_USER_PWD_ERROR= 2;	//用户名密码错
	/**
	 * Falls outside the 1 to 25 run shared with the login codes, and like 0x1234 below it has no
	 * case in getAuthErrStrByErrcode, which returns null for it.
	 */
	public static final int _RESPONSECODE_CRYPT_ERROR   = 32;	//加密、解密或密钥协商错
	public static final int _RESPONSECODE_PDA_VERSION_ERROR	= 4;		//版本不一致
	public static final int _RESPONSECODE_MAX_USER_ERROR= 5;	//超过最大用户数
	public static final int _RESPONSECODE_DEVICE_OFFLINE= 6;	//设备已经离线
	public static final int _RESPONSECODE_DEVICE_HAS_EXIST= 7;	//设备已经存在
	public static final int _RESPONSECODE_DEVICE_OVERLOAD= 8;	//设备负载超过规定
	public static final int _RESPONSECODE_INVALID_CHANNLE= 9;	//设备不支持的通道
	public static final int _RESPONSECODE_PROTOCOL_ERROR= 10;	//协议解析出错
	public static final int _RESPONSECODE_NOT_START_ENCODE= 11;	//尚未开始编码
	public static final int _RESPONSECODE_TASK_DISPOSE_ERROR= 12;	//任务处理过程出错
	public static final int _RESPONSECODE_CONFIG_ERROR= 13;				//配置失败
	public static final int _RESPONSECODE_NOT_SUPPORT_TALK= 14;			//不支持双向通信
	public static final int _RESPONSECODE_TIME_ERROR= 15;				//搜索时间跨天
	public static final int _RESPONSECODE_OVER_INDEX_ERROR= 16;			//索引越界范围
	public static final int _RESPONSECODE_MEMORY_ERROR= 17;				//内存分配失败，内存不足
	public static final int _RESPONSECODE_QUERY_ERROR= 18;				//搜索失败
	public static final int _RESPONSECODE_NO_USER_ERROR= 19;			//没有此用户
	public static final int _RESPONSECODE_NOW_EXITING= 20;				//用户正在退出
	public static final int _RESPONSECODE_GET_DATA_FAIL= 21;			//获取数据包失败，抓拍失败
	public static final int _RESPONSECODE_RIGHT_ERROR= 22;				//验证权限失败
	public static final int _RESPONSECODE_OPEN_LOCK_PWD_ERROR= 23;		//开锁验证失败
	public static final int _RESPONSECODE_NO_VIDEO= 24;					//当前通道无视频
	public static final int _RESPONSECODE_WIFI_CONFIG_FAILED= 25;				//wifi配置失败
	public static final int _RESPONSECODE_CHANNEL_ERROR= 0x1234;				//通道错误
	public static final int _RESPONSECODE_ERROR_OLD_VERSION = 0x0A01; 			//登录协议不对
	
	//连接返回的错误
	public final static int	GLNK_CONN_OK			= 0;
	/**
	 * Connection codes mix positive and negative values, and only 0 means OK. The sign does not
	 * tell success from failure.
	 */
	public static final int	GLNK_CONN_OPEN_ERR			= 5001;
    public static final int	GLNK_CONN_ERR			= 5002;
    public static final int	GLNK_CONN_LOGIN_FAILED	= -10;    //无登录信息返回,登录失败
    public static final int	GLNK_CONN_LOGIN_DISCONN	= -9;     //登录期间,连接被设备主动断开
    public static final int	GLNK_CONN_DEV_OFFLINE	= -2;	  //设备离线
    /**
     * Has no trailing comment; the switch below describes it as a gid check failure for the
     * company-specific SDK.
     */
    public static final int	GLNK_CONN_COMPANLYID_INVALID= -3;
    public static final int	GLNK_CONN_AUTH_FAILED   = -20;	  //设备验证失败
    public static final int	GLNK_CONN_GID_NOAUTH	= -1;	  //非法gid
    
    /**
     * Client-side failures and timeouts after or during a connection, grouped by thousands (5xxx,
     * 6xxx, 7xxx).
     */
    public static final int GLNK_CONN_CLOSE_TOOFAST = 5530;	 //客户端登录成功后，连接马上被断开
    public static final int GLNK_CONN_LAN_TIMEOUT   = 5110;	 //内网连接超时
    public static final int GLNK_CONN_READ_TIMEOUT  = 5540;	 //读取超时
    public static final int GLNK_CONN_DISCONNECTED	= 5550;	 //连接被断开
    public static final int GLNK_CONN_FWD_TIMEOUT   = 6110;	 //转发连接超时
    public static final int GLNK_CONN_DS_TIMEOUT    = 7110;	 //分发连接超时 
    public static final int CONN_SEE_NO_AUTH		=7111;   //web未授权观看 
   
    
   
    /**
     * System-level socket failures, reported as -4000 or in the -41xx band.
     */
    public static final int GLNK_CONN_SYS_ERRNO     = -4000; //系统连接错误
    public static final int GLNK_CONN_NET_UNREACH	= -4101;  //客户端网络未启用
    public static final int GLNK_CONN_REFUSED		= -4111;  //IP地址或端口错误
    public static final int GLNK_CONN_TIMEDOUT		= -4110;  //连接超时
    public static final int GLNK_CONN_HOST_UNREACH	= -4113;  //客户端在纯内网
    
    /**
     * Both missing-forward-server codes, TCP and UDP, map to one shared message through case
     * fall-through.
     */
    public static final int GLNK_CONN_NO_FWDSVR		= -5000;
    public static final int GLNK_CONN_NO_UDPFWDSVR	= -5001;
    
    /**
     * Server lookup and domain resolution failures, numbered from -5299 to -5304.
     */
    public static final int GLNK_CONN_LBS_ERR		= -5299;
    public static final int GLNK_CONN_LBS_NXDOMAIN	= -5300;
    public static final int GLNK_CONN_GOO_NXDOMAIN	= -5303;
    public static final int GLNK_CONN_TO_DOMAIN		= -5304;
    
    /**
     * Network and per-server connect timeouts in the -54xx band. -5403 is a LAN timeout separate
     * from the positive 5110 code and has its own message.
     */
    public static final int GLNK_CONN_NO_NETWORK		= -5400;
    public static final int GLNK_CONN_ERR_LBS_CONN		= -5401;//LBS没有连接上
    public static final int GLNK_CONN_ERR_GOOSVR_CONN 	= -5402;//GooSvr没有连接上
    public static final int GLNK_CONN_LAN_TIMEDOUT		= -5403;
    public static final int GLNK_CONN_FWD_TIMEDOUT		= -5404;
   
    //根据连接返回码获取错误描述
    public static String getConnErrStrByErrcode(int nErrcode)
    {
    	// Starts as null and is returned unchanged when no case matches. Callers must check for
    	// null before showing the text.
    	String sErrStr = null;
		 // Case labels must be distinct constants. Adding a label whose value is already used
		 // here, such as GLNK_AUTH_LOGIN_FAILED (-10, the same as GLNK_CONN_LOGIN_FAILED), would
		 // not compile.
		 switch( nErrcode )
    	  {
    		case GLNK_CONN_OK:
    			sErrStr = "连接已断开";
    			break;
    		case	GLNK_CONN_OPEN_ERR:		//5001
    			sErrStr = "打开连接出错";
    			break;
    	    case    GLNK_CONN_ERR:   
    	        sErrStr = "连接时出错";
                break;
    			
            //登录相关错误
    		case  GLNK_CONN_LOGIN_FAILED:	//-10:    //无登录信息返回,登录失败
    			sErrStr = "无登录信息返回,登录失败";
    			break;
    		case  GLNK_CONN_COMPANLYID_INVALID: //-3:	  
    		  	sErrStr = "gid验证失败(公司专用sdk)";
    			break;
    		case GLNK_CONN_AUTH_FAILED: //-20
    			 sErrStr = "登录设备验证失败";
    			break;
    		case GLNK_CONN_LOGIN_DISCONN: //-9
    			 sErrStr = "登录过程中,连接被设备主动断开";
    			 break;
    		case GLNK_CONN_DEV_OFFLINE:  //  -2
    			 sErrStr = "设备离线";
    			 break;
    		case GLNK_CONN_GID_NOAUTH: //-1
    			 sErrStr = "非法gid";
    			 break;
    			 
    			 
    		case	GLNK_CONN_CLOSE_TOOFAST: //5530:	 //客户端登录成功后，连接马上被断开
    			sErrStr = "客户端登录成功后，连接马上被断开";
    			break;
    		case	GLNK_CONN_LAN_TIMEOUT: //5110:   //内网连接超时
    			sErrStr = "内网连接超时";
    			break;
    		case	GLNK_CONN_READ_TIMEOUT:// 5540://读取超时
    			sErrStr = "读取超时";
    			break;
    		case	GLNK_CONN_DISCONNECTED: //5550://连接被断开
    			sErrStr = "连接被断开";
    			break;
    		case	GLNK_CONN_FWD_TIMEOUT: //6110://转发连接超时
    			sErrStr = "转发连接超时";
    			break;
    		case	GLNK_CONN_DS_TIMEOUT: //7110://分发连接超时
    			sErrStr = "分发连接超时";
    			break;
    			
    		case    CONN_SEE_NO_AUTH: //7111: //web未授权观看
    			sErrStr = "web未授权观看";
    			break;
    			   	
    		case	GLNK_CONN_SYS_ERRNO:    //-4000://系统连接错误
    			sErrStr = "系统连接错误";
    			break;
    			
            case	GLNK_CONN_NET_UNREACH: //-4101://客户端网络未启用
            	sErrStr = "客户端网络未启用";
    			break;
    		case	GLNK_CONN_REFUSED:   //-4111://IP地址或端口错误
    			sErrStr = "IP地址或端口错误";
    			break;
    		case	GLNK_CONN_TIMEDOUT:  //-4110://连接超时
    			sErrStr = "连接超时";
    			break;
    			
    		case	GLNK_CONN_HOST_UNREACH:	//-4113://客户端在纯内网
    			sErrStr = "客户端在纯内网";
    			break;
    		
    			
    		// No break after -5000, so -5001 also falls into this message.
    		case	GLNK_CONN_NO_FWDSVR:	//	-5000:
    		case	GLNK_CONN_NO_UDPFWDSVR:	 //	-5001:
    			sErrStr = "无转发服务器";
    			break;
    			
    		case	GLNK_CONN_LBS_ERR: //-5299:
    			sErrStr = "GID部署出错";
    			break;
    		case	GLNK_CONN_LBS_NXDOMAIN: //-5300://lbs服务器域名错误
    			sErrStr = "lbs服务器域名错误";
    			break;
    		case	GLNK_CONN_GOO_NXDOMAIN:	 //-5303://goo服务器域名错误
    			sErrStr = "goo服务器域名错误";
    			break;
    		case	GLNK_CONN_TO_DOMAIN: //-5304:  //域名解析超时
    			sErrStr = "域名解析超时";
    			break;
    			
    		case	GLNK_CONN_NO_NETWORK: //-5400: //无可用网络
    			sErrStr = "无可用网络";
    			break;
    		case	GLNK_CONN_ERR_LBS_CONN: 	//-5401:     //LBS没有连接上
    			sErrStr = "LBS没有连接上,超时";
    			break;
    		case	GLNK_CONN_ERR_GOOSVR_CONN: 	//-5402://GooSvr没有连接上
    			sErrStr = "GooSvr没有连接上,超时";
    			break;
    		case	GLNK_CONN_LAN_TIMEDOUT: //-5403://内网sdk,没有连接上,超时
    			sErrStr = "内网sdk,没有连接上,超时";
    			break;
    		case	GLNK_CONN_FWD_TIMEDOUT: //-5404://设备转发,超时
    			sErrStr = "设备转发,超时";
    			break;
    			
    	}
    	// The result is null for unlisted codes, for example 3 or 5003.
    	return  sErrStr;
    }
    
    //SDK-解析登录请求 返回的int错误码
    public static String getAuthErrStrByErrcode(int nErrcode)
    {
    	// Same lookup pattern as getConnErrStrByErrcode: null unless a case below sets a message.
    	String sErrStr = null;
    	  switch( nErrcode )
      	  {
      		// Code 1 returns a success text, so a non-null result does not by itself mean the
      		// login failed.
      		case	GLNK_AUTH_SUCC:		//成功
      			sErrStr = "登录设备成功";
      			break;
      		case GLNK_AUTH_USER_PWD_ERROR:		//2
      			sErrStr = "用户名或密码错";
      			break;
			case	GLNK_AUTH_PDA_VERSION_ERROR:		//4
				sErrStr = "版本不一致";
				break;
			case	GLNK_AUTH_MAX_USER_ERROR:		//5
				sErrStr = "超过最大用户数";
				break;
			case	GLNK_AUTH_DEVICE_OFFLINE:		//6
				sErrStr = "设备已经离线";
				break;
			case	GLNK_AUTH_DEVICE_HAS_EXIST:		//7
				sErrStr = "设备已经存在";
				break;
			case	GLNK_AUTH_DEVICE_OVERLOAD:		//8
				sErrStr = "设备性能超载(设备忙)";
				break;
			case	GLNK_AUTH_INVALID_CHANNLE:		//9
				sErrStr = "设备不支持的通道";
				break;
			case	GLNK_AUTH_PROTOCOL_ERROR:		//10
				sErrStr = "协议解析出错";
				break;
			case	GLNK_AUTH_TASK_DISPOSE_ERROR:		//12
				sErrStr = "任务处理过程出错";
				break;
			case	GLNK_AUTH_CONFIG_ERROR:		//13
				sErrStr = "配置失败";
				break;
			case	GLNK_AUTH_NOT_SUPPORT_TALK:		//14
				sErrStr = "不支持双向语音";
				break;
			case	GLNK_AUTH_TIME_ERROR:		//15
				sErrStr = "搜索时间跨天";
				break;
			case	GLNK_AUTH_OVER_INDEX_ERROR:		//16
				sErrStr = "索引超出范围";
				break;
			case	GLNK_AUTH_MEMORY_ERROR:		//17
				sErrStr = "内存分配失败";
				break;
			case	GLNK_AUTH_QUERY_ERROR:		//18
				sErrStr = "搜索失败";
				break;
			case	GLNK_AUTH_NO_USER_ERROR:		//19
				sErrStr = "没有此用户";
				break;
			case	GLNK_AUTH_NOW_EXITING:		//20
				sErrStr = "用户正在退出";
				break;
			case	GLNK_AUTH_RIGHT_ERROR:		//22
				sErrStr = "验证权限失败";
				break;
			case	GLNK_AUTH_OPEN_LOCK_PWD_ERROR:		//23
				sErrStr = "开锁验证失败";
				break;
			case	GLNK_AUTH_NO_VIDEO:		//24
				sErrStr = "当前通道无视频";
				break;
			case	GLNK_AUTH_WIFI_CONFIG_FAILED:		//25
				sErrStr = "wifi配置失败";
				break;
			// 0x0A01 sits among the small positive codes only because a switch does not care about
			// value order.
			case	GLNK_AUTH_ERR_PROTOCAL:		//0x0A01
				sErrStr = "登录协议不对";
				break;
			// The negative cases repeat values from the connection set with login-specific
			// wording. -8 is handled only here and gives null from getConnErrStrByErrcode.
			case	GLNK_AUTH_LOGIN_FAILED:		//-10
				sErrStr = "无登录信息返回,登录失败";
				break;
			case  CONN_LOGIN_CMD_ERR:	//-8
				sErrStr = "登录协议出错";
				break;
			case  CONN_LOGIN_DISCONN: //-9
				sErrStr = "登录期间连接被中断";
				break;
			case  CONN_DEV_OFFLINE: // -2
				sErrStr = "设备离线";
				break;
			case CONN_AUTH_FAILED: // -20
				 sErrStr = "认证失败";
				break;
				 

      	  }
    	// Null when nErrcode matches no case above.
    	return  sErrStr;
    }
    
    
}
