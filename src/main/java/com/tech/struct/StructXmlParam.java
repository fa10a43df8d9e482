package com.tech.struct;

import java.util.HashMap;

/**
 * One parsed entry of a device XML parameter. This is a plain holder with no validation; fields
 * are set one by one as the XML is read. Defaults are: type -1 (no type yet), displayType 100
 * (TYPE_DISPLAY_ONE_ROW), and isVisible and isEdit true.
 */
public class StructXmlParam {

    //隐藏XML显示
    private boolean isVisible = true;

    //dev type
    private long devType;

    //区分门铃设备和其他外接设备
    private String devArea;
    
    //设备开关状态
    private String switchStatusXml;

    /**
     * Unit text for number items, read and written only through getNumberUnit and setNumberUnit.
     */
    private String strUnit;
    
    //true & 设备支持小数
    private boolean isWithScale;
    
    //numScale & 0~10:显示小数点
    private int numScale;
    
    //开关名称
    private String switchName;
    
    //开关ID
    private String switchID;
    
    //@{TYPE_LIST " " 0}{TYPE_SELECTOR_ITEM 0}{TYPE_....}{TYPE_LIST " " 1}{TYPE_SELECTOR_ITEM 1}{TYPE_....}
    //1. [0]: 类型，包括TYPE_TEXT, TYPE_BUTTON等
    //2. [1]: equip id (只有在equip id列表时候才需要，表示哪个equip id的xml参数解析结果)
    //3. [2~N]：根据类型可选中不同的参数;TYPE_LIST与item的关系，产品界面A中填"\"\""，产品界面B中填"1"等; TYPE_SELECTOR_ITEM, TYPE_USER_JUMP, TYPE_USER_JUMP2填相应的XML信息
    public static final int TYPE_LIST=9;    
    
    //@{TYPE_LIST " " 0}{TYPE_SELECTOR_ITEM 0}{TYPE_....}{TYPE_LIST " " 1}{TYPE_SELECTOR_ITEM 1}{TYPE_....}
    //1. [0]: 类型，包括TYPE_TEXT, TYPE_BUTTON等
    //2. [1~N]：根据类型可选中不同的参数;TYPE_LIST与item的关系，产品界面A中填"\"\""，产品界面B中填"1"等; TYPE_SELECTOR_ITEM, TYPE_USER_JUMP, TYPE_USER_JUMP2填相应的XML信息
    public static final int TYPE_SELECTOR_ITEM=8;
    
    //@{TYPE_TEXT Label 可点击参数ID}
    //1. [0]: 类型，包括TYPE_TEXT, TYPE_BUTTON等
    //2. [1]: 显示标签信息
    //3. [2]: 若有值，表明点击后会发送此参数询问拿到详细信息后再展示；否则直接展示
    public static final int TYPE_TEXT=1;
    
    //@{TYPE_SLIP_BUTTON 点击跳转EQUIPID DABABLE TextOfBUTTON}
	//[0]: 类型，包括TYPE_TEXT, TYPE_BUTTON等
	//[1]: 默认要跳转的EQUIPID
	//[2]: 默认要跳转的慧居ID（布防，撤防，备用）
	//[3]: Button默认是否可用（-1表示对所有可见，其他数字根据用户类型相对应）
	//[4]: 文本描述信息(TEXT/IMGAEID)
    public static final int TYPE_SLIP_BUTTON=2;   
    
    //@{TYPE_SELECTOR 点击跳转EQUIPID}
    //[0]: 类型，包括TYPE_TEXT, TYPE_BUTTON等
    //[1]: 默认要跳转的EQUIPID
    public static final int TYPE_SELECTOR=3;   
    
    //@{TYPE_EMPTY}
    //[0]: 类型，包括TYPE_TEXT, TYPE_BUTTON等
    public static final int TYPE_EMPTY=4;   
    
    //MULTI_CHOICE，多选框(以后只有单选可根据需求从MultiChoiceListView中区分)
    //类型，跳转equip id,父标签，子标签，各个标签null会有背景色区分
    //@{TYPE_MULTI_CHOICE " " 1000 父标签 子标签}
    //[0]: 类型，包括TYPE_TEXT, TYPE_BUTTON等
    //[1]: 默认要跳转的equip id
    //[2~N]: 根据用户需求添加不同的选项，点击后选项反显为单选框
    public static final int TYPE_MULTI_CHOICE=5; 
    
    //滑轮时间控件
    //@{TYPE_WHEEL_TIME 2016 2017 11 30 7 18 15 <BIT>01111110</BIT> <PARAMETER>
    //1. [0]: 时间标签
    //2. [1]：默认起始时间，若没有用当前系统时间
    //3. [2]：默认结束时间，若没有用当前系统时间
    //5. [3]：Bit位起始时间
    //6. [4]：Bit位结束时间
    //7. [5]：允许选择范围
    //8. [6]：默认选中项（如不传入，格式决定Bit为是否有值，153为默认数值）
    //9. [7]：Bit位（如语音提示音等时间控制，必须以BIT开头，BIT内容必须为数字型字符串）
    //10. [8]：<<<Parameter所对应的参数名称
    //11. [9]：<<<Parameter对应的值>>>
    //12. [10]：需要再次选择的类型，下面的所有的参数皆为新类型；该参数必须放到最后，后面参数均为具体的上面本身的类型
    //13. [11~X]：根据上面参数的类型发生不同的变化
    public static final int TYPE_WHEEL_TIME=6; 
    
    //只读选项信息
    //@{TYPE_TEXT_RO 磁盘容量 1024M}
    //1. [0]: 类型，包括TYPE_TEXT, TYPE_BUTTON等
    //2. [1]: 显示标签信息
    //3. [2]: 若有值，表明点击后会发送此参数询问拿到详细信息后再展示；否则直接展示
    public static final int TYPE_TEXT_RO=7; 
    
    //无线发现参数定义(参数样式与参数选择标签是不在一界面，所以拆分开来)
    //@{TYPE_WIRELESS Wi-Fi设置 参数ID  }
    //1. [0]: 类型，包括TYPE_TEXT, TYPE_BUTTON等
    //2. [1]: 显示标签信息
    //3. [2]: 发送到服务器的值
    //4. [3]: 需要再次选择的类型，下面的所有的参数皆为新类型；该参数必须放到最后，后面参数均为具体的上面本身的类型
    //5. [4~N]: 根据上面参数的类型发生不同的变化
    public static final int TYPE_WIRELESS=10;
    
    //数字选择框
    public static final int TYPE_NUMBER=11;
    
    /**
     * Codes 1 to 34 go into type and must stay distinct from each other. 100 and 101 are display
     * styles that go into displayType, so they may overlap nothing in type.
     */
    public static final int TYPE_SWITCH = 12;
    
    //文本展示
    //@{TYPE_TEXT_ONLY 设备ID QPZHSJ4YW8}
    //1. [0]: 类型，包括TYPE_TEXT, TYPE_BUTTON等
    //2. [1]: 显示标签信息
    //3. [2]: 若有值，表明点击后会发送此参数询问拿到详细信息后再展示；否则直接展示
    public static final int TYPE_TEXT_ONLY=13;
    
    //智能开关
    //@{TYPE_SMART_SWITCH  自动设防/撤防设置 参数ID  参数ID  归属设备DEVICEID}
	//1. [0]: 类型，包括TYPE_TEXT, TYPE_BUTTON等
	//2. [1]: 显示标签信息
	//3. [2]: 开关状态所绑定的参数值
	//4. [3]: 开关变更后所发送的参数值	//android和ios无法统一改变参数值，所以分开定义
	//5. [4]：归属设备ID
    public static final int TYPE_SMART_SWITCH = 14;
    
    //日期选择控件（以后日期和时间要拆开才行）
    //@{TYPE_DATE 起始时间 默认时间 默认时间}
    //1. [0]: 类型，包括TYPE_TEXT, TYPE_BUTTON等
    //2. [1]: label
    //3. [2]：默认起始时间，若没有用当前系统时间
    //4. [3]：默认结束时间，若没有用当前系统时间
    public static final int TYPE_DATE=15;
    
    //显示按钮（以后服务器下发的按钮类型，分为两个或者三个按钮，两个按钮就黄色按钮居中，三个按钮就居中）
    //@{TYPE_LAYOUT_BUTTON 显示按钮 修改设备信息&修改密码}
    //1. [0]: 类型，包括TYPE_TEXT, TYPE_BUTTON等
    //1. [1~N]: 显示标签信息多余的不显示
    public static final int TYPE_LAYOUT_BUTTON=16;	
    
    //头部提示信息（比如说亲友圈界面的添加方式）
    public static final int TYPE_HEAD_TIPS=17;  
    
    //先只提供网关选择界面，列表等等参数解析者自己想办法，显示貌似取的是当前选中系统最新的时间（这个地方无法选择时间段）
    //@{TYPE_HOUR_MINITURE " " 2017 2018} 
    //1. [0]: 类型，包括TYPE_TEXT, TYPE_BUTTON等
    //2. [1]：小时或者分钟的前缀
    //3. [2]：见下文
    //4. [3]：见下文
    public static final int TYPE_HOUR_MINITURE = 18; //小时分钟滚动选择
    
    //日志参数
    //@{TYPE_LOGS " " 日志ID 日志描述}
    public static final int TYPE_LOGS = 19;
    
    //子标签对
	//@{TYPE_PAIR_TEXT 标签1 TextVal1 标签2 TextVal2 表示在同一行显示"标签1"和"TextVal1"和"标签2"和"TextVal2"，等同于TYPE_TEXT_ONLY
	//@{TYPE_PAIR_TEXT 标签1 TextVal1 表示在同一行显示"标签1"和"TextVal1"，等同于TYPE_TEXT,第二个参数如果包含TYPE_TEXT_ONLY则第二个参数为文本描述，否则参考TYPE_TEXT第二个参数的显示
    public static final int TYPE_PAIR_TEXT = 20;

    //显示按钮
    //@{TYPE_BIT_SETTING 布防 高级防区 使能位 }
    public static final int TYPE_BIT_SETTING = 21;

    //@{TYPE_VIDEO_CH cname qrcode  history}
    public static final int TYPE_VIDEO_CH = 22;

    //@{TYPE_VIDEO_CH title content add}
    public static final int TYPE_STR_WITH_ADD = 23;

    //@{TYPE_VIDEO_CH title1 content1 title2 content2 title3 content3}
    public static final int TYPE_THREE_COLUMN = 24;

    //@{TYPE_VIDEO_CH content}
    public static final int TYPE_ONE_CONTENT = 25;

    /**
     * [0]: 类型，包括TYPE_TEXT, TYPE_BUTTON等
     */
    public static final int TYPE_SEARCH_IPC = 26;
    
    //@{TYPE_VIDEO_CH title1 title1RightTip title2 title2Content title3 title3Content}
    public static final int TYPE_EMPTY_WITH_PARA = 27;

    //添加好友
    //@{TYPE_USER_ACCOUNT 家庭号码 邀请号码 邀请备注}
    public static final int TYPE_USER_ACCOUNT = 28;

    //无线设备
    //@{TYPE_WL_DEV "" 无线设备 获取设备状态}
    public static final int TYPE_WL_DEV = 29;

    //枚举信息
    //@{TYPE_ENUM " " 布防状态 后台获取类型 后台下发值 后台布防状态值}
    public static final int TYPE_ENUM = 30;

    //编辑按钮或者选择按钮
    //@{TYPE_EDIT_OR_SELECTOR " " 标题 显示内容 编辑按钮或者选择按钮Flag}
    public static final int TYPE_EDIT_AND_SELECTOR = 31;
    
    //无线发现WiFi （这个以后得改，换个标签类型，只要参数一样，解析可以公用一个方法，但是后期好统计这种情况）
    //@{TYPE_WIFI_SSID Wi-Fi SSID 参数ID }
    //1. [0]: 类型，包括TYPE_TEXT, TYPE_BUTTON等
    //2. [1]: 显示标签信息
    //3. [2]: 发送到服务器的值
    public static final int TYPE_WIFI_SSID=32;
    
    //无线发现WiFi列表
    //@{TYPE_WIFI_LIST Wi-Fi SSID 参数ID }
    public static final int TYPE_WIFI_LIST=33;
    
    //日志名称
    //@{TYPE_LOGS_NAME " " 日志名称 日志ID(长按可删除此图片)}
    public static final int TYPE_LOGS_NAME = 34;
    
    //显示一行选项信息,只显示第一个值（之前的显示形式左右为两行的，单行居左，多的折行显示，现在修改为左标题，右内容，根据后面是否有操作按钮，是分两种样式，真正第二个参数再做更改）
    //@{TYPE_DISPALY_ONE_ROW 设备名称 家庭成员}
    public static final int TYPE_DISPLAY_ONE_ROW = 100;


    //显示两行选项信息
    //@{TYPE_DISPALY_TWO_ROW 标题 今日存储流量 上次存储流量 昨日存储流量 总计存储流量}
    public static final int TYPE_DISPLAY_TWO_ROW = 101;
    
    //显示样式，默认TYPE_DISPLAY_ONE_ROW
    private int displayType = 100;
    /**
     * These are generic text slots. What each one holds depends on type, following the @{...}
     * layouts above.
     */
    private String optionName;
    private String label;
    private String label2;
    private String title;
    private String content;
    private String title2;
    private String content2;
    
    //label & selector 类型，默认-1
    private int type = -1;
    //映射关系 区域性的id -> xml中的id 1--1_1 2--1_2 3--2_1 4--2_2
    private int area;
    // 隐藏/显示
    private int status;

    //value 按钮，是否可用
    private boolean slipButtonEnable;

    //value
    private String[] selectorName;
    
    //selector target confirm 用于确定要显示/修改的信息 id--xin id的值
    private String xmlVal;
    
    //selector target用于解析当前坐标信息
    private int selPosition;
    
    //是否可编辑（布防/撤防等信息，由于是皆 延迟两秒，所以先进行处理 防止用户滑动过程中取消这种情况出现）
    //布放/撤防 当前状态信息不可编辑，但是如果切换布防模式还是可以编辑的
    private boolean isEdit = true;

    /**
     * 两个参数对比 视频通道参数名称
     */
    private HashMap<String, String> mapLabel;


    /**
     * Device type is stored as a long, so callers comparing with int constants get widened values.
     */
    public long getDevType() {
		return devType;
	}

	public void setDevType(long devType) {
		this.devType = devType;
	}

	public String getDevArea() {
		return devArea;
	}

	public void setDevArea(String devArea) {
		this.devArea = devArea;
	}

	/**
     * true 设备支持小数
     * @return
     */
    public boolean isNumScale() {
		// Returns isWithScale, the flag for whether decimals are supported. The decimal count
		// itself is numScale.
		return isWithScale;
	}

	/**
	 * Writes only isWithScale. numScale is set separately through setNumScale.
	 */
	public void setIsNumScale(boolean value) {
		this.isWithScale = value;
	}

	public int getNumScale() {
		return numScale;
	}

	/**
	 * Stores the argument into numScale, which the field comment gives as 0 to 10; devType is not
	 * touched. Any int is accepted without range checks.
	 */
	public void setNumScale(int devType) {
		this.numScale = devType;
	}

	public String getNumberUnit() {
		return strUnit;
	}

	public void setNumberUnit(String val) {
		this.strUnit = val;
	}

	public String getSwitchName() {
		return switchName;
	}

	public void setSwitchName(String switchName) {
		this.switchName = switchName;
	}


	public String getSwitchID() {
		return switchID;
	}

	public void setSwitchID(String switchID) {
		this.switchID = switchID;
	}

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int type) {
        this.displayType = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle2() {
        return title2;
    }

    public void setTitle2(String title) {
        this.title2 = title;
    }

    public String getContent2() {
        return content2;
    }

    public void setContent2(String content) {
        this.content2 = content;
    }
    
    /**
     * Returns the stored map itself, not a copy. Changes made by the caller show up in this
     * object.
     */
    public HashMap<String, String> getMapLabel() {
		return mapLabel;
	}

	public void setMapLabel(HashMap<String, String> mapLabel) {
		this.mapLabel = mapLabel;
	}

    public boolean getBtnEnable() {
        return slipButtonEnable;
    }

    public void setBtnEnable(boolean enable) {
        this.slipButtonEnable = enable;
    }
    
    /**
     * Returns the stored array reference, so edits to its elements affect this object.
     */
    public String[] getSelectorNames() {
        return selectorName;
    }

    public void setSelectorNames(String[] selectorName) {
        this.selectorName = selectorName;
    }

    public int getSelPosition() {
        return selPosition;
    }

    /**
     * Any int is stored. Nothing checks it against the length of selectorNames.
     */
    public void setSelPosition(int selPosition) {
        this.selPosition = selPosition;
    }

    public String getXmlVal() {
        return xmlVal;
    }

    public void setXmlVal(String xmlVal) {
        this.xmlVal = xmlVal;
    }
    
    /**
     * These accessors read and write switchStatusXml.
     */
    public String getSwitchStatusXmlVal() {
        return switchStatusXml;
    }

    public void setSwitchStatusXmlVal(String xmlVal) {
        this.switchStatusXml = xmlVal;
    }

    /**
     * Returns -1 until setType is called.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getArea() {
		return area;
	}

	public void setArea(int area) {
		this.area = area;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getLabel() {
        return label;
    }

    /**
     * Despite the parameter name, this writes label; setLabel2 and setOptionName likewise write
     * their own fields.
     */
    public void setLabel(String xmlVal) {
        this.label = xmlVal;
    }

    public String getLabel2() {
        return label2;
    }

    public void setLabel2(String xmlVal) {
        this.label2 = xmlVal;
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String xmlVal) {
        this.optionName = xmlVal;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

	public boolean isVisible() {
		return isVisible;
	}

	/**
	 * Writes isVisible only; isEdit is left unchanged despite the parameter name.
	 */
	public void setVisible(boolean isEdit) {
		this.isVisible = isEdit;
	}
}
