/*
 * Turns a list of StructXmlParam entries into ListView rows for settings, logs, channels, search
 * results and Wi-Fi lists. getView takes one of two paths. Items with no XML value go to
 * displayXmlValueEmptyType, which picks a layout from the item's numeric type. Items whose value
 * splits on "|" into one or two pieces go to displayTwoParaOneRow, or to displayTwoParaTwoRow for
 * display type 101; these pick a layout from the tag before the first comma. Most branches write a
 * new type code back onto the item, so drawing a row also changes the model. Every row event goes
 * through one CallBackListener as a CMD_ code, a row position and an optional string.
 */
package com.adapter;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrino.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructXmlParam;
import com.tech.xml.XmlDevice;
import com.util.AlarmUtil;
import com.util.DeviceUtil;
import com.util.StringUtil;
import com.view.SlipButton;

import java.util.HashMap;
import java.util.List;

/**
 * Most branches inflate a new row view on every bind. Only types 14, 19 and 33 reuse the recycled
 * convertView, through a holder object kept in the view's tag.
 */
public class AdapterXmlParam extends BaseAdapter {
	/**
	 * When true, one-row "STR" values use the full-display layout. This test comes before the type
	 * 25 "STR" branch, so it takes priority over that branch.
	 */
	private boolean m_bIsDisplayFull = false;
	/**
	 * When true, one-row and two-row "S32" values take the "NUM" branch. When false they fall
	 * through to the generic fallback branch.
	 */
	private boolean m_bIsNumberPage = false;
	/**
	 * The single receiver for all row events. Every dispatch checks it for null first, so rows
	 * still draw and clicks are simply dropped when no listener is set.
	 */
	private CallBackListener m_callBackListener;
	
    /**
     * Used only to read string resources such as all_yes, alarm_wrong and all_unregister.
     */
    private Context m_context;
    /**
     * Created once in the constructor. Every inflate passes a null parent, so each layout's root
     * layout_* attributes are not applied.
     */
    private LayoutInflater m_inflater;
    /**
     * Held by reference, not copied. getView both reads its items and writes back to them through
     * setType, setSelPosition and setBtnEnable.
     */
    private List<StructXmlParam> m_listXmlParam;
    /**
     * Defaults to true. When false, the iv_next arrow is hidden on the simple edit rows that check
     * this flag.
     */
    private boolean m_bIsEditMode = true;   
    /**
     * Each CMD_ value is the first argument of onVideoCallBack. CMD_CLICK_ADD and CMD_CLICK_INFO
     * carry the row position and a null payload.
     */
    public static final int CMD_CLICK_ADD = 2;
    public static final int CMD_CLICK_NEXT = 4;
    public static final int CMD_CLICK_INFO = 3;
    /**
     * Sent when a SlipButton changes. The payload is "T"/"F" for switch rows of types 12 and 14,
     * and "BOL|T"/"BOL|F" for one-row "BOL" values.
     */
    public static final int CMD_SLBUTTON = 0;
    /**
     * Sent by the type 16 button row, always with position 0 and a null payload.
     */
    public static final int CMD_LAYOUT_BUTTON_CLICK = 1;
    
    /**
     * Read only while rows are being built, so rows already on screen keep their old look until
     * the adapter redraws them, for example through notifyDataSetChanged.
     */
    public void setIsNumberPage(boolean bIsNumberPage) {
    	m_bIsNumberPage = bIsNumberPage;
    }
    
    /**
     * Shows or hides the iv_next arrow on rows that check edit mode. It has no effect on "NEA" and
     * "HMA" rows, which always hide the arrow.
     */
    public void setContentEditMode(boolean bIsEditMode) {
    	m_bIsEditMode = bIsEditMode;
    }        
    
    /**
     * Resets both display flags to false. Edit mode keeps its default of true.
     */
    public AdapterXmlParam(Context context, List<StructXmlParam> listParam) {
        m_context = context;
        m_inflater = LayoutInflater.from(m_context);
        this.m_listXmlParam = listParam;
        m_bIsDisplayFull = false;
        m_bIsNumberPage = false;
    }

    @Override
    public int getCount() {        
        // Every list entry produces exactly one row, including entries that hold no value.
        return m_listXmlParam.size();
    }    

    @Override
    public Object getItem(int position) {        
        // Returns the position itself, not the StructXmlParam. Code that needs the data reads
        // m_listXmlParam by index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Can be replaced at any time. Listeners attached to views read this field at click time, so
     * rows already drawn report to the newest listener.
     */
    public void setCallBackListener(CallBackListener callBackListener) {
    	m_callBackListener = callBackListener;
    }
    
    /**
     * Only the one-row "STR" branch reads this flag. The two-row path ignores it.
     */
    public void setTextDisplayFull(boolean bIsDisplayFull) {
    	m_bIsDisplayFull = bIsDisplayFull;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {   
       View viewResult = null;
       // Captured before any branch runs, because the display methods overwrite the item's type
       // during the same call.
       int type = m_listXmlParam.get(position).getType();
       // A null value means the row is described only by its numeric type. A non-null value
       // carries its own tag before the "|".
       if(m_listXmlParam.get(position).getXmlVal() == null) {
    	   viewResult = displayXmlValueEmptyType(type, convertView, position);
       } else {
    	   // The pipe is escaped because split takes a regex. For example, "TYP,x|2" gives the
    	   // pieces "TYP,x" and "2".
    	   String[] arrayPara = m_listXmlParam.get(position).getXmlVal().split("\\|");
           // Only one or two pieces are accepted. split drops trailing empty strings, so "STR,x|"
           // yields one piece and the content field stays blank. A value like "a|b|c" (three
           // pieces) falls to the title-only row below.
           if(arrayPara.length == 2 || arrayPara != null && arrayPara.length == 1){
               // Display type 101 chooses the stacked title-over-value layout. Any other display
               // type uses the single-line layout.
               if(m_listXmlParam.get(position).getDisplayType() == 101){
                   viewResult = displayTwoParaTwoRow(arrayPara,type,position, convertView);
               }else{
                   viewResult = displayTwoParaOneRow(arrayPara,type,position,convertView);
               }
           }else{
               // For malformed values, the item is retyped to 1 and the row shows only the option
               // name, with no content text.
               m_listXmlParam.get(position).setType(1);
               viewResult = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
               TextView tvOption = (TextView)viewResult.findViewById(R.id.tv_title);
               tvOption.setText(m_listXmlParam.get(position).getOptionName());
               ImageView iVNext = (ImageView)viewResult.findViewById(R.id.iv_next);
               if(!m_bIsEditMode){
                   iVNext.setVisibility(View.INVISIBLE);
               }
           }
       }       
       return viewResult;
    }
    
    /**
     * Formats an integer that holds a fixed-point value. For example, -1234 with scale 100 gives
     * "-12.34", and 5 with scale 100 gives "0.05". The scale must be positive, since it is used as
     * a divisor.
     */
    private String formatScaled(int numberInput, int scale) {
        String strSign = numberInput < 0 ? "-" : "";
        // The value is widened to long before taking the absolute value, so Integer.MIN_VALUE gets
        // its true magnitude instead of staying negative.
        long s64Abs = Math.abs((long) numberInput);
        String strFrac = String.valueOf(s64Abs % scale);
        // The fraction is padded to the digit count of scale-1. With scale 1000, a remainder of 7
        // becomes "007", so 1007 shows as "1.007".
        while (strFrac.length() < String.valueOf(scale - 1).length()) {
            strFrac = "0" + strFrac;
        }
        return strSign + (s64Abs / scale) + "." + strFrac;
    }

    /**
     * Rewrites a "tag|value" string for display. A null input returns null. Input without exactly
     * two pieces, or with any other tag, is returned unchanged.
     */
    private String DataFormatConvert(String strInput){
        if(strInput == null){
            return null;
        }

        String strResult = strInput;
        String[] arrayPara = strInput.split("\\|");
        if(arrayPara != null){
            if(arrayPara.length == 2){
                strResult = arrayPara[1];
                String strType = null;
                // The tag is the text before the first comma of the first piece. Anything after
                // that comma is ignored here.
                String[] arrayType = arrayPara[0].split(",");
                strType = arrayType[0];
                if(strType.equals("HMA")){
                    String[] arrayHm = arrayPara[1].split("\\.");
                    // A value only becomes a time with a colon when it has exactly two
                    // dot-separated parts. For example, "12.30" becomes "12:30"; otherwise the raw
                    // value is kept.
                    if(arrayHm != null && arrayHm.length == 2){
                        StringBuilder sb = new StringBuilder();
                        for(int i =0 ; i < arrayHm.length ; i++){
                            sb.append(arrayHm[i]);
                            if(i != arrayHm.length -1){
                                sb.append(":");
                            }
                        }
                        strResult = sb.toString();
                    }
                }else if(strType.equals("MAC")){
                    String[] arrayHm = arrayPara[1].split("\\.");
                    // Exactly six dot-separated parts are required. For example,
                    // "00.1A.2B.3C.4D.5E" becomes "00-1A-2B-3C-4D-5E"; any other count keeps the
                    // raw value.
                    if(arrayHm != null && arrayHm.length == 6){
                        StringBuilder sb = new StringBuilder();
                        for(int i =0 ; i < arrayHm.length ; i++){
                            sb.append(arrayHm[i]);
                            if(i != arrayHm.length -1){
                                sb.append("-");
                            }
                        }
                        strResult = sb.toString();
                    }
                }
            }
        }

        return strResult;
    }
    
    /**
     * Builds rows for items with no XML value, choosing the layout from the numeric type. Unknown
     * types fall to the final branch, which retypes the item to 1 and shows a title-only edit row.
     */
    private View displayXmlValueEmptyType(int type, View convertView, final int position){
        View viewResult = convertView;
        // Types 4 and 27 inflate a layout with nothing bound to it.
        if(type == 4){                  
            viewResult = m_inflater.inflate(R.layout.item_ma_empty, null);
        }else if(type == 27){                      
            viewResult = m_inflater.inflate(R.layout.item_ma_empty_with_para, null);
        }else if(type == 16){  
           viewResult = m_inflater.inflate(R.layout.item_simple_text_button, null);
           TextView tvOption= (TextView)viewResult.findViewById(R.id.tv_title);
           tvOption.setText(m_listXmlParam.get(position).getOptionName());            
           // The click reports position 0 rather than the row's position, so the receiver cannot
           // tell several type 16 rows apart.
           viewResult.findViewById(R.id.layout_button).setOnClickListener(new View.OnClickListener() {				
               @Override
               public void onClick(View v) {
                   if(m_callBackListener != null){
                       m_callBackListener.onVideoCallBack(CMD_LAYOUT_BUTTON_CLICK, 0, null);
                   }
               }
           });
       }else if(type == 17){
           viewResult = m_inflater.inflate(R.layout.item_simple_tips_head, null);
           TextView tvOption = (TextView)viewResult.findViewById(R.id.tv_name);
           tvOption.setText(m_listXmlParam.get(position).getOptionName());
       }else if(type == 19){
    	   // Type 19 is a log row. It is filled from label strings in the item's map, read under
    	   // the keys "Name", "Time", "Event", "Area" and "Zone".
    	   StructXmlParam structParam = m_listXmlParam.get(position);
           HashMap<String, String> hashMap = structParam.getMapLabel();
           long s64DeviceType = structParam.getDevType();
           ViewCacheLog viewCacheLog;

           // The list mixes row kinds, so a recycled view is reused only if its tag is a log
           // holder. A view built for another type is discarded and a new one is inflated.
           if(convertView == null || !(convertView.getTag() instanceof ViewCacheLog)){
        	   // Max-panel devices use the item_system_logs_ex layout. The holder finds child
        	   // views by id, so it works with either layout.
        	   if(DeviceUtil.checkIsMaxPanel(s64DeviceType)){
        		   convertView = m_inflater.inflate(R.layout.item_system_logs_ex, null);
        	   }else{
                   convertView = m_inflater.inflate(R.layout.item_system_logs, null);
        	   }
			   viewCacheLog = new ViewCacheLog(convertView);
			   convertView.setTag(viewCacheLog);
		   }else{
			   viewCacheLog = (ViewCacheLog)convertView.getTag();
		   }

			TextView tvLogId = viewCacheLog.getLogIdView();
           // The log id falls back to the 1-based position when "Name" is missing or empty. For
           // example, position 0 shows "1".
           if(hashMap.containsKey("Name")) {
               String strLogId = XmlDevice.getLabelResult(hashMap.get("Name"));
               if(TextUtils.isEmpty(strLogId)) {
            	   tvLogId.setText(String.valueOf(position + 1));
               } else {
            	   tvLogId.setText(strLogId);            	   
               }
           } else {
        	   tvLogId.setText(String.valueOf(position + 1));
           }

           // The time, area and zone fields are cleared first because the view may be recycled.
           // Without this, a row whose labels are empty would show the previous row's text.
           viewCacheLog.getLogTimeView().setText("");
           viewCacheLog.getLogAreaView().setText("");
           // The zone view may not exist in the inflated layout, so it is null-checked before use.
           if(viewCacheLog.getLogZoneView() != null) {
               viewCacheLog.getLogZoneView().setText("");
           }
           if(hashMap.containsKey("Time")) {
               TextView tvLogTime = viewCacheLog.getLogTimeView();
               String strEventTime = XmlDevice.getLabelResult(hashMap.get("Time"));
               // The label result is reformatted by StringUtil.formatDateTime. An empty result
               // leaves the cleared field blank.
               strEventTime = StringUtil.formatDateTime(strEventTime);
               if(!TextUtils.isEmpty(strEventTime)) {
            	   tvLogTime.setText(strEventTime);           
               }
           }

           if(hashMap.containsKey("Event")) {
        	   String strEventId = XmlDevice.getLabelResult(hashMap.get("Event"));
               TextView tvLogEvent = viewCacheLog.getLogEventView();
               // A present but empty event id shows the alarm_wrong string. A non-empty id is
               // mapped to text by AlarmUtil.getAlarmString.
               if(!TextUtils.isEmpty(strEventId)) {
                   tvLogEvent.setText(AlarmUtil.getAlarmString(strEventId));
               } else {
            	   tvLogEvent.setText(m_context.getString(R.string.alarm_wrong));              
               }
           }

       	   if(hashMap.containsKey("Area")) {
               String strEventArea = XmlDevice.getLabelResult(hashMap.get("Area"));
               if(!TextUtils.isEmpty(strEventArea)) { 
                   TextView tvLogArea = viewCacheLog.getLogAreaView();
                   tvLogArea.setText(strEventArea);                                   
               }
           }      	   

      	   // The zone is handled after the area. When the layout has no zone view, the zone text
      	   // goes into the area view and replaces the area written just above.
      	   if(hashMap.containsKey("Zone")) {
               String strEventArea = XmlDevice.getLabelResult(hashMap.get("Zone"));
               if(!TextUtils.isEmpty(strEventArea)) {
            	   TextView tvLogZone = viewCacheLog.getLogZoneView();
            	   if(tvLogZone != null) {
                       tvLogZone.setText(strEventArea);               		   
            	   } else {
                       TextView tvLogArea = viewCacheLog.getLogAreaView();
                       tvLogArea.setText(strEventArea);               		   
            	   }              
               }
           }
      	   // The recycled or newly inflated log view is returned, together with its holder tag.
      	   viewResult = convertView;
       }else if(type == 20){      
          // Type 20 shows a 1-based index beside two title/content pairs. Both content strings are
          // passed through XmlDevice.getLabelResult; the titles are set as stored.
          viewResult = m_inflater.inflate(R.layout.item_ma_pair_text, null);         
          TextView tvIndex = (TextView)viewResult.findViewById(R.id.tv_num);
          TextView tvTitle = (TextView)viewResult.findViewById(R.id.tv_title);
          TextView tvContent = (TextView) viewResult.findViewById(R.id.tv_content);        
          TextView tvTitle2 = (TextView)viewResult.findViewById(R.id.tv_title_download);
          TextView tvContent2 = (TextView) viewResult.findViewById(R.id.tv_content_sub);
          
          
          tvIndex.setText(String.valueOf(position + 1));
          tvTitle.setText(m_listXmlParam.get(position).getTitle());
          tvContent.setText(XmlDevice.getLabelResult(m_listXmlParam.get(position).getContent()));                       
          
          tvTitle2.setText(m_listXmlParam.get(position).getTitle2());
          tvContent2.setText(XmlDevice.getLabelResult(m_listXmlParam.get(position).getContent2()));
       }else if(type == 26) {
           // Type 26 is a search result row. "Did" and "Ip" are read with XmlDevice.getStrValue
           // and are shown only when the key exists.
           viewResult = m_inflater.inflate(R.layout.item_ma_search_dev, null);    
           TextView tvIP = (TextView)viewResult.findViewById(R.id.tv_ip);
           TextView tv_did = (TextView)viewResult.findViewById(R.id.tv_did);
           HashMap<String, String> hashMap = m_listXmlParam.get(position).getMapLabel();
           if(hashMap.containsKey("Did")) {
        	   String strDid = XmlDevice.getStrValue(hashMap.get("Did"));
        	   tv_did.setText(strDid);
           }

           if(hashMap.containsKey("Ip")) {
        	   String strIP = XmlDevice.getStrValue(hashMap.get("Ip"));
        	   tvIP.setText(strIP);
           }  
           
           Button btnInfo = (Button)viewResult.findViewById(R.id.btn_info);
           // The position is stored in the tag and read at click time, so the handler reports the
           // row it was bound for.
           btnInfo.setTag(position);
           btnInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int pos = (Integer)v.getTag();
		           if(m_callBackListener != null){
		        	   m_callBackListener.onVideoCallBack(CMD_CLICK_INFO, pos, null);
		        	}				
			}
		});      
           
           // The whole info area sends the same CMD_CLICK_INFO as the button, so tapping either
           // one triggers the same action.
           LinearLayout layoutInfo = (LinearLayout) viewResult.findViewById(R.id.layout_info);
           layoutInfo.setTag(position);
           layoutInfo.setOnClickListener(new View.OnClickListener() {
               
               @Override
               public void onClick(View v) {
                   int pos = (Integer)v.getTag();
                   if(m_callBackListener != null){
                	   m_callBackListener.onVideoCallBack(CMD_CLICK_INFO, pos, null);
                   }                   
               }
           });
       }      
       else if(type == 22){
    	   // Type 22 is a video channel row built from the "Ch", "Name", "Mode" and "Ip" labels.
    	   // Each label is used only when present and non-null.
    	   viewResult = m_inflater.inflate(R.layout.item_video_ch, null);			
           TextView tvCh = (TextView)viewResult.findViewById(R.id.tv_ch);
           TextView tvName = (TextView)viewResult.findViewById(R.id.tv_name);
           TextView tvIp = (TextView)viewResult.findViewById(R.id.tv_ip);
           ImageView ivNext = (ImageView)viewResult.findViewById(R.id.iv_next);
           LinearLayout layoutIp = (LinearLayout)viewResult.findViewById(R.id.layout_ip);
           HashMap<String, String> hmLabel = m_listXmlParam.get(position).getMapLabel();
           if(hmLabel.containsKey("Ch") && hmLabel.get("Ch") != null){
        	   int s32ChShow = XmlDevice.getS32Value(hmLabel.get("Ch"));
        	   // The stored channel counts from zero, so it is shown plus one. For example, "Ch" 0
        	   // is displayed as "1".
        	   s32ChShow = s32ChShow + 1;
               tvCh.setText(s32ChShow + "");
           }
           if(hmLabel.containsKey("Name") && hmLabel.get("Name") != null){
               tvName.setText(XmlDevice.getStrValue(hmLabel.get("Name")));
           }
           if(hmLabel.containsKey("Mode") && hmLabel.get("Mode") != null){
        	   int chType = XmlDevice.getS32Value(hmLabel.get("Mode"));
        	   // Only mode 1 can show the IP and the next arrow, and only when an "Ip" label
        	   // exists. Mode 1 without "Ip" leaves the layout's default visibility.
        	   if(chType == 1){
        		   if(hmLabel.containsKey("Ip") && hmLabel.get("Ip") != null){
        			   ivNext.setVisibility(View.VISIBLE);
        			   tvIp.setText(XmlDevice.getStrValue(hmLabel.get("Ip")));
        		   }         		   
        	   } else {
        		   // INVISIBLE keeps the space of the IP block and the arrow, so all channel rows
        		   // stay aligned.
        		   layoutIp.setVisibility(View.INVISIBLE);
        		   ivNext.setVisibility(View.INVISIBLE);
        	   }
           } 
       } 
       else if(type == 23){    	   
    	   // Type 23 shows the item's content next to an add button. The button reports
    	   // CMD_CLICK_ADD with the row position taken from its tag.
    	   viewResult = m_inflater.inflate(R.layout.item_ma_string_with_add, null);	    	
           TextView tvIp = (TextView)viewResult.findViewById(R.id.tv_ip);
           tvIp.setText(m_listXmlParam.get(position).getContent());          
           Button btnAdd = (Button)viewResult.findViewById(R.id.btn_add);
           btnAdd.setTag(position);
           btnAdd.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				int pos = (Integer)v.getTag();
		           if(m_callBackListener != null){
		        	   m_callBackListener.onVideoCallBack(CMD_CLICK_ADD, pos, null);
		        	}				
			}
		});         
       } else if(type == 24){
    	   // Type 24 fills three columns with the title, content and content2 strings as stored,
    	   // without any label parsing.
    	   viewResult = m_inflater.inflate(R.layout.item_content_three_column, null);   
           TextView tv1 = (TextView)viewResult.findViewById(R.id.tv1);
           TextView tv2 = (TextView)viewResult.findViewById(R.id.tv2);
           TextView tv3 = (TextView)viewResult.findViewById(R.id.tv3);
           tv1.setText(m_listXmlParam.get(position).getTitle());
           tv2.setText(m_listXmlParam.get(position).getContent());
           tv3.setText(m_listXmlParam.get(position).getContent2());
       } else if (type == 33) {
    	   ViewWifiList viewWifiList;
    	   
    	   // Same reuse rule as the log rows: a recycled view is kept only if its tag holds a
    	   // Wi-Fi holder.
    	   if(convertView == null || !(convertView.getTag() instanceof ViewWifiList)) {
    		   convertView = m_inflater.inflate(R.layout.item_wifi_ssid, null);
    		   viewWifiList = new ViewWifiList(convertView);
    		   convertView.setTag(viewWifiList);
    	   } else {
    		   viewWifiList = (ViewWifiList)convertView.getTag();
    	   }    	   
           HashMap<String, String> hashMap = m_listXmlParam.get(position).getMapLabel();
           TextView tvTitle = viewWifiList.getTitleView();
           ImageView ivWifiImg = viewWifiList.getWifiImgView();
           if(hashMap.containsKey("Ssid")) {
        	   String strSsid = XmlDevice.getStrValue(hashMap.get("Ssid"));
        	   tvTitle.setText(strSsid);
           }

           if(hashMap.containsKey("Signal")) {
        	   int s32Signal = XmlDevice.getS32Value(hashMap.get("Signal"));
        	   // The strength icon has three bands. Above 70 uses all_wifi_img, 31 to 70 uses
        	   // all_wifi_two, and 30 or less uses all_wifi_img_one; for example, 70 gets
        	   // all_wifi_two. Without a "Signal" key, a recycled view keeps its old icon.
        	   if(s32Signal > 70) {
        		   ivWifiImg.setImageResource(R.drawable.all_wifi_img);
        	   } else if (s32Signal > 30) {
        		   ivWifiImg.setImageResource(R.drawable.all_wifi_two);
        	   } else {
        		   ivWifiImg.setImageResource(R.drawable.all_wifi_img_one);
        	   }
           }
           viewResult = convertView;
       } else if(type == 14 || type == 12) {
    	   // Types 12 and 14 are switch rows, and both use item_setting_smart_switch with a
    	   // SwitchViewCache holder.
    	   SwitchViewCache viewCacheSwitch;
    	   // Type 12 always gets a fresh view; type 14 may reuse the recycled one
    	   if(convertView == null || type == 12 || !(convertView.getTag() instanceof SwitchViewCache)) {
    		   convertView = m_inflater.inflate(R.layout.item_setting_smart_switch, null);
    		   viewCacheSwitch = new SwitchViewCache(convertView);
    		   convertView.setTag(viewCacheSwitch);
    	   } else {
    		   viewCacheSwitch = (SwitchViewCache)convertView.getTag();
    	   }
    	   
    	   TextView tvTitle = viewCacheSwitch.getTitleView();
           tvTitle.setText(m_listXmlParam.get(position).getOptionName());

           // GONE also removes the title's space. The title is set above anyway, because a type 14
           // row reuses the same holder.
           if(type == 12) {
        	   tvTitle.setVisibility(View.GONE);
           }

           String strStatus = m_listXmlParam.get(position).getSwitchStatusXmlVal();
           int s32Status = 0;


           // A status that is missing or not numeric leaves s32Status at 0, so the row draws as
           // off instead of failing.
           try{
               strStatus = XmlDevice.getLabelResult(strStatus);
               s32Status = Integer.parseInt(strStatus);
           }catch(Exception e){
               e.printStackTrace();
           }
           
           ImageView ivStatus = viewCacheSwitch.getStatusView();
           // Statuses 0 and 3 and any unknown value show the off icon. Status 1 shows the on icon,
           // and status 2 shows the unknown icon.
           switch (s32Status) {
               case 0: 
               case 3:
                   ivStatus.setImageResource(R.drawable.device_colorlight_off);
                   break;
               case 1:
                   ivStatus.setImageResource(R.drawable.device_colorlight_on);
                   break;
               case 2:
            	   ivStatus.setImageResource(R.drawable.device_colorlight_unknown);
                   break;
               default:
            	   ivStatus.setImageResource(R.drawable.device_colorlight_off);
                   break;
           }
           
           SlipButton slipBtn = viewCacheSwitch.getButtonView();
           // The switch is on only for status 1. Statuses 2 and 3 show it as off.
           slipBtn.setSelect(s32Status == 1);
           slipBtn.setTag(position);
           
           // The listener is attached again on every bind. It reads the position from the tag, so
           // a recycled switch reports its current row.
           slipBtn.setOnChangedListener(new SlipButton.OnChangedListener() {							
               @Override
               public void OnChanged(View v, boolean checkState) {
                   int s32Pos = (Integer) v.getTag();
                   // The new state is written to the model before the callback, so the receiver
                   // already sees the updated enable flag on that item.
                   m_listXmlParam.get(s32Pos).setBtnEnable(checkState);
                   if(checkState){
                	   if(m_callBackListener != null) {
                		   m_callBackListener.onVideoCallBack(CMD_SLBUTTON, s32Pos, "T");
                	   }                       
                   }else{
                	   if(m_callBackListener != null) {
                		   m_callBackListener.onVideoCallBack(CMD_SLBUTTON, s32Pos, "F");
                	   }                 	   
                   }
               }
           });
           
           TextView tvStatus = viewCacheSwitch.getStatusTextView();
           
           // Status 3 replaces the switch with the all_unregister text. The else branch restores
           // both views, which a recycled row needs after it has shown status 3.
           if(s32Status == 3) {
        	   tvStatus.setText(m_context.getString(R.string.all_unregister));
        	   tvStatus.setVisibility(View.VISIBLE);
        	   slipBtn.setVisibility(View.GONE);
           } else {
        	   tvStatus.setVisibility(View.GONE);
        	   slipBtn.setVisibility(View.VISIBLE);
           }
           viewResult = convertView;
       } else{
           // Any other type is retyped to 1 and drawn as a title-only edit row. The arrow follows
           // edit mode.
           m_listXmlParam.get(position).setType(1);
           viewResult = m_inflater.inflate(R.layout.item_ma_simple_edit, null);			
           TextView tvOption = (TextView)viewResult.findViewById(R.id.tv_title);
           ImageView ivNext = (ImageView)viewResult.findViewById(R.id.iv_next);
           if(!m_bIsEditMode){
               ivNext.setVisibility(View.INVISIBLE);
           }
           tvOption.setText(m_listXmlParam.get(position).getOptionName());
       }
       return viewResult;
    }
    
    /**
     * Builds a single-line row for a "tag|value" item, choosing the branch from the tag. Each
     * branch also sets the item's type code, except "STR" with type 25. The tests run in order, so
     * earlier matches win; for example, display-full "STR" is tested before type 25 "STR".
     */
    private View displayTwoParaOneRow(final String[] arrayPara,int type,final int position, View convertView){
        View viewResult = null;
        // array[0] always exists, because split returns at least one element, even for an empty
        // first piece.
        String[] array = arrayPara[0].split(",");
        String strType = array[0];
        // One-row "MAC" values are shown raw. Only the two-row path inserts the dashes through
        // DataFormatConvert.
        if(strType.equals("MAC")){
            m_listXmlParam.get(position).setType(1);
            viewResult = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
            TextView tvOption = (TextView)viewResult.findViewById(R.id.tv_title);
            TextView tvData = (TextView)viewResult.findViewById(R.id.tv_content);
            ImageView iVNext = (ImageView)viewResult.findViewById(R.id.iv_next);
            if(!m_bIsEditMode){
                iVNext.setVisibility(View.INVISIBLE);
            }
            tvOption.setText(m_listXmlParam.get(position).getOptionName());
            if(arrayPara.length == 2){
                tvData.setText(arrayPara[1]);
            }
        }else if(strType.equals("BOL")){
            m_listXmlParam.get(position).setType(2);
            viewResult = m_inflater.inflate(R.layout.item_ma_enable_slide, null);
            TextView tvTitle = (TextView)viewResult.findViewById(R.id.tv_item_title);
            tvTitle.setText(m_listXmlParam.get(position).getOptionName());
            SlipButton slipBtn = (SlipButton)viewResult.findViewById(R.id.sbtn_zone_bypass);
            // The switch is on only for the exact value "T". Any other value, or a missing value,
            // leaves it off.
            if(arrayPara.length == 2){
                slipBtn.setSelect(arrayPara[1].equals("T"));
            }
            slipBtn.setTag(position);
            slipBtn.setOnChangedListener(new SlipButton.OnChangedListener() {							
                @Override
                public void OnChanged(View v, boolean checkState) {
                    int pos = (Integer)v.getTag();
                    // The payload repeats the tag, in the same "tag|value" form as the item's
                    // value.
                    if(checkState){   
                    	if(m_callBackListener != null) {
                    		m_callBackListener.onVideoCallBack(CMD_SLBUTTON, pos, "BOL|T");	
                    	}
                    }else{
                    	if(m_callBackListener != null) {
                    		m_callBackListener.onVideoCallBack(CMD_SLBUTTON, pos, "BOL|F");	
                    	}
                    }
                }
            });
        }else if(strType.equals("NEA")){
            // Type 7 rows always hide the arrow, whatever the edit mode.
            m_listXmlParam.get(position).setType(7);
            viewResult = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
            TextView tvOption = (TextView)viewResult.findViewById(R.id.tv_title);
            TextView tvData = (TextView)viewResult.findViewById(R.id.tv_content);
            tvOption.setText(m_listXmlParam.get(position).getOptionName());
            if(arrayPara.length == 2){
                tvData.setText(arrayPara[1]);
            }
            viewResult.findViewById(R.id.iv_next).setVisibility(View.INVISIBLE);            
        }else if(strType.equals("PWD")){
            m_listXmlParam.get(position).setType(1);
            viewResult = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
            TextView tvOption = (TextView)viewResult.findViewById(R.id.tv_title);
            TextView tvData = (TextView)viewResult.findViewById(R.id.tv_content);
            ImageView iVNext = (ImageView)viewResult.findViewById(R.id.iv_next);
            if(!m_bIsEditMode){
                iVNext.setVisibility(View.INVISIBLE);
            }
            tvOption.setText(m_listXmlParam.get(position).getOptionName());
            if(arrayPara.length == 2){
                tvData.setText(arrayPara[1]);
            }
            // The password input type masks the value shown in the content field.
            tvData.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }else if(strType.equals("TYP")){
            m_listXmlParam.get(position).setType(3);
            viewResult = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
            TextView tvOption = (TextView)viewResult.findViewById(R.id.tv_title);
            TextView tvData = (TextView)viewResult.findViewById(R.id.tv_content);
            ImageView ivNext = (ImageView) viewResult.findViewById(R.id.iv_next);
            
            if(!m_bIsEditMode){
                ivNext.setVisibility(View.INVISIBLE);
            }
            
            StructXmlParam structXmlParam = m_listXmlParam.get(position);
            tvOption.setText(structXmlParam.getOptionName());
            // The index defaults to 0 when the value is missing or not numeric, so the first
            // selector name is shown.
            int s32Index = 0;
            try{
                if(arrayPara.length == 2){
                    s32Index = Integer.parseInt(arrayPara[1]);	
                }                
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
            // The selector name is shown, and the selection recorded on the item, only when names
            // exist and the index is below their count. For example, "TYP,x|3" with three names
            // shows nothing.
            if(structXmlParam.getSelectorNames() != null 
            		&& (s32Index < structXmlParam.getSelectorNames().length)) {
	            tvData.setText(structXmlParam.getSelectorNames()[s32Index]);
	            structXmlParam.setSelPosition(s32Index);            
            }
        }else if(strType.equals("ENU")){
            m_listXmlParam.get(position).setType(30);
            viewResult = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
            TextView tvOption = (TextView)viewResult.findViewById(R.id.tv_title);
            TextView tvData = (TextView)viewResult.findViewById(R.id.tv_content);
            ImageView ivNext = (ImageView) viewResult.findViewById(R.id.iv_next);
            if(!m_bIsEditMode){
                ivNext.setVisibility(View.INVISIBLE);
            }
            tvOption.setText(m_listXmlParam.get(position).getOptionName());          
            String xmlVal = m_listXmlParam.get(position).getXmlVal();  
            int mSelectedPos = 0;
            // The whole original value is handed to XmlDevice, which returns the option list and
            // the selected index.
            String[] mContentArray = XmlDevice.getEnumResultArray(xmlVal);
            mSelectedPos = XmlDevice.getEnumSelectPos(xmlVal);
            // Both bounds are checked, so a negative or too large index leaves the content empty.
            if(mContentArray != null && (mSelectedPos < mContentArray.length) && mSelectedPos >= 0){
                tvData.setText(mContentArray[mSelectedPos]);
            }
        }else if(strType.equals("DTA")){
            // Date values use the full-display layout and are reformatted by
            // StringUtil.formatDateTime.
            m_listXmlParam.get(position).setType(15);
            viewResult = m_inflater.inflate(R.layout.item_simple_text_full_display, null);   
            TextView tvOption = (TextView)viewResult.findViewById(R.id.tv_title);
            TextView tvData = (TextView)viewResult.findViewById(R.id.tv_content);
            tvOption.setText(m_listXmlParam.get(position).getOptionName());
            if(arrayPara.length == 2){
                String strTime = StringUtil.formatDateTime(arrayPara[1]);     
                tvData.setText(strTime);
            }
        }else if(strType.equals("S32") && m_bIsNumberPage || strType.equals("NUM")){
            m_listXmlParam.get(position).setType(1);
            viewResult = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
            TextView tvOption = (TextView)viewResult.findViewById(R.id.tv_title);
            TextView tvData = (TextView)viewResult.findViewById(R.id.tv_content);
            ImageView ivNext = (ImageView) viewResult.findViewById(R.id.iv_next);
            if(!m_bIsEditMode){
                ivNext.setVisibility(View.INVISIBLE);
            }
            tvOption.setText(m_listXmlParam.get(position).getOptionName());
            if(arrayPara.length == 2){
                // When the item has a scale, the integer is shown as fixed point through
                // formatScaled. For example, 2550 with scale 100 shows "25.50".
                if(m_listXmlParam.get(position).isNumScale()){
                    int scale = m_listXmlParam.get(position).getNumScale();
                    int numberInput = Integer.parseInt(arrayPara[1]);
                    String strTemp = formatScaled(numberInput, scale);
                    tvData.setText(strTemp);
                }else{
                    tvData.setText(arrayPara[1]);
                }
            }
        }else if(strType.equals("HMA")){
            // Type 18 rows hide the arrow in every edit mode, and the time value is shown raw,
            // without the colon form.
            m_listXmlParam.get(position).setType(18);
            viewResult = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
            TextView tvOption = (TextView)viewResult.findViewById(R.id.tv_title);
            TextView tvData = (TextView)viewResult.findViewById(R.id.tv_content);
            ImageView iVNext = (ImageView)viewResult.findViewById(R.id.iv_next);
            iVNext.setVisibility(View.INVISIBLE);
            tvOption.setText(m_listXmlParam.get(position).getOptionName());
            if(arrayPara.length == 2){
                tvData.setText(arrayPara[1]);
            }
        }
        else if(strType.equals("STR") && m_bIsDisplayFull) {
        	m_listXmlParam.get(position).setType(1);
            viewResult = m_inflater.inflate(R.layout.item_simple_text_full_display, null);
            TextView tvTitle = (TextView)viewResult.findViewById(R.id.tv_title);
            tvTitle.setText(m_listXmlParam.get(position).getOptionName());
            TextView tvContent = (TextView)viewResult.findViewById(R.id.tv_content);
            if(arrayPara.length == 2){
            	tvContent.setText(arrayPara[1]);
            }             
        }
        else if(strType.equals("UTF")){
            m_listXmlParam.get(position).setType(1);
            viewResult = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
            TextView tvOption = (TextView)viewResult.findViewById(R.id.tv_title);
            TextView tvData = (TextView)viewResult.findViewById(R.id.tv_content);
            ImageView ivNext = (ImageView) viewResult.findViewById(R.id.iv_next);
            if(!m_bIsEditMode){
                ivNext.setVisibility(View.INVISIBLE);
            }
            tvOption.setText(m_listXmlParam.get(position).getOptionName());
            if(arrayPara.length == 2){
                // The value is passed with charset name "UTF-8" to
                // StringUtil.HexStringToFormatCode, and the returned text is shown.
                String decodeStr = StringUtil.HexStringToFormatCode(arrayPara[1], "UTF-8");
                tvData.setText(decodeStr);
            }
        }
        else if(strType.equals("GBA")){
            m_listXmlParam.get(position).setType(1);
            viewResult = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
            TextView tvOption = (TextView)viewResult.findViewById(R.id.tv_title);
            TextView tvData = (TextView)viewResult.findViewById(R.id.tv_content);
            ImageView ivNext = (ImageView) viewResult.findViewById(R.id.iv_next);
            if(!m_bIsEditMode){
                ivNext.setVisibility(View.INVISIBLE);
            }
            tvOption.setText(m_listXmlParam.get(position).getOptionName());
            if(arrayPara.length == 2){
                // Same as the "UTF" branch, but the charset name passed is "GBK".
                String decodeStr = StringUtil.HexStringToFormatCode(arrayPara[1], "GBK");
                tvData.setText(decodeStr);
            }
        }
        else if(strType.equals("STR") && type == 25){
            viewResult = m_inflater.inflate(R.layout.item_simple_text_full_display, null);   
            TextView tvOption = (TextView)viewResult.findViewById(R.id.tv_title);
            // The title is removed, so the row shows only the content text.
            tvOption.setVisibility(View.GONE);          
            TextView tvData = (TextView)viewResult.findViewById(R.id.tv_content);
            if(arrayPara.length == 2){
                tvData.setText(arrayPara[1]);
            }
        } else if(strType.equals("BIT")) {
        	StructXmlParam structXmlParam = m_listXmlParam.get(position);
        	// Type 21 rows show only the title. The content view is hidden with GONE.
        	structXmlParam.setType(21);
        	viewResult = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
        	TextView tvOption = (TextView)viewResult.findViewById(R.id.tv_title);
            TextView tvData = (TextView)viewResult.findViewById(R.id.tv_content);
            ImageView iVNext = (ImageView)viewResult.findViewById(R.id.iv_next);
            
            if(!m_bIsEditMode){
                iVNext.setVisibility(View.INVISIBLE);
            }        	
            
            tvOption.setText(structXmlParam.getOptionName());   
            tvData.setVisibility(View.GONE);
            // INVISIBLE hides a row the item marks as not visible while keeping its height, so the
            // list length and positions do not change.
            viewResult.setVisibility(structXmlParam.isVisible() ? View.VISIBLE : View.INVISIBLE);
        } else{
            m_listXmlParam.get(position).setType(1);
            viewResult = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
            TextView tvOption = (TextView)viewResult.findViewById(R.id.tv_title);
            TextView tvData = (TextView)viewResult.findViewById(R.id.tv_content);
            ImageView ivNext = (ImageView) viewResult.findViewById(R.id.iv_next);
            
            // The fallback also hides the arrow when the item itself is not editable, not only
            // when edit mode is off.
            if(!m_bIsEditMode || !m_listXmlParam.get(position).isEdit()){
                ivNext.setVisibility(View.INVISIBLE);
            }
            
            tvOption.setText(m_listXmlParam.get(position).getOptionName());
            if(arrayPara.length == 2){
                tvData.setText(arrayPara[1]);
            }
        }

        return viewResult;
    }
    
    /**
     * Builds the title-over-value row for display type 101, using the same tag tests as the
     * one-row path. The shown values are mostly raw, and there is no number scaling or
     * full-display handling.
     */
    private View displayTwoParaTwoRow(final String[] arrayPara,int type,final int position, View convertView){
        View viewResult = null;
        String[] array = arrayPara[0].split(",");
        String strType = array[0];
        // The two-row layout is inflated before the tag is checked. The "UTF" and "GBA" branches
        // replace it with a simple edit row and rebind the two text views.
        viewResult = m_inflater.inflate(R.layout.item_two_row_text, null);
        TextView tvOption = (TextView)viewResult.findViewById(R.id.tv_title);
        TextView tvData = (TextView)viewResult.findViewById(R.id.tv_content);
        if(strType.equals("MAC")){
            m_listXmlParam.get(position).setType(1);
            tvOption.setText(m_listXmlParam.get(position).getOptionName());
            if(arrayPara.length == 2){
                // The full stored value is passed to DataFormatConvert, so
                // "MAC,x|00.11.22.33.44.55" shows "00-11-22-33-44-55".
                tvData.setText(DataFormatConvert(m_listXmlParam.get(position).getXmlVal()));
            }
        }else if(strType.equals("BOL")){
            // "BOL" shows the all_yes text for "T" and all_no otherwise. Unlike the other
            // branches, it leaves the item's type unchanged.
            tvOption.setText(m_listXmlParam.get(position).getOptionName());
            if(arrayPara.length == 2){
                tvData.setText(arrayPara[1].equals("T") ? 
                		m_context.getString(R.string.all_yes) : m_context.getString(R.string.all_no));
            }
        }else if(strType.equals("NEA")){
            m_listXmlParam.get(position).setType(7);
            tvOption.setText(m_listXmlParam.get(position).getOptionName());
            if(arrayPara.length == 2){
                tvData.setText(arrayPara[1]);
            }
        }else if(strType.equals("PWD")){
            m_listXmlParam.get(position).setType(1);
            tvOption.setText(m_listXmlParam.get(position).getOptionName());
            if(arrayPara.length == 2){
                tvData.setText(arrayPara[1]);
            }
            // The password input type masks the stacked value, as in the one-row form.
            tvData.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }else if(strType.equals("TYP")){
            m_listXmlParam.get(position).setType(3);
            tvOption.setText(m_listXmlParam.get(position).getOptionName());
            int s32Index = 0;		            
            try{
                if(arrayPara.length == 2){
                    s32Index = Integer.parseInt(arrayPara[1]);	
                }                
            }catch (NumberFormatException e){
                e.printStackTrace();
                // A value that fails to parse resets the index to 0, so the first selector name is
                // shown when one exists.
                s32Index = 0;
            }
            if(m_listXmlParam.get(position).getSelectorNames() != null
            		&& (s32Index < m_listXmlParam.get(position).getSelectorNames().length)) {
            	tvData.setText(m_listXmlParam.get(position).getSelectorNames()[s32Index]);
            	m_listXmlParam.get(position).setSelPosition(s32Index);            
            }
        }else if(strType.equals("DTA")){
            m_listXmlParam.get(position).setType(15);
            tvOption.setText(m_listXmlParam.get(position).getOptionName());
            if(arrayPara.length == 2){
                String strTime = StringUtil.formatDateTime(arrayPara[1]);
                tvData.setText(strTime);
            }
        }else if(strType.equals("S32") && m_bIsNumberPage || strType.equals("NUM")){
            m_listXmlParam.get(position).setType(1);
            tvOption.setText(m_listXmlParam.get(position).getOptionName());
            if(arrayPara.length == 2){
                tvData.setText(arrayPara[1]);
            }
        }else if(strType.equals("HMA")){
            m_listXmlParam.get(position).setType(18);
            tvOption.setText(m_listXmlParam.get(position).getOptionName());
            if(arrayPara.length == 2){
                tvData.setText(arrayPara[1]);
            }
        } else if(strType.equals("BIT")) {
        	m_listXmlParam.get(position).setType(21);
            tvOption.setText(m_listXmlParam.get(position).getOptionName());
            // The value line is hidden and cleared, so only the title remains visible.
            tvData.setVisibility(View.GONE);
            tvData.setText("");
        }else if(strType.equals("UTF")){
            m_listXmlParam.get(position).setType(1);
            // This branch swaps in a single-line edit row. The views returned by the earlier
            // lookups are replaced, so the two-row layout is discarded.
            viewResult = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
            tvOption = (TextView)viewResult.findViewById(R.id.tv_title);
            tvData = (TextView)viewResult.findViewById(R.id.tv_content);
            ImageView iVNext = (ImageView)viewResult.findViewById(R.id.iv_next);
            if(!m_bIsEditMode){
                iVNext.setVisibility(View.INVISIBLE);
            }
            tvOption.setText(m_listXmlParam.get(position).getOptionName());
            if(arrayPara.length == 2){
                String decodeStr = StringUtil.HexStringToFormatCode(arrayPara[1], "UTF-8");
                tvData.setText(decodeStr);
            }
        }
        else if(strType.equals("GBA")){
            m_listXmlParam.get(position).setType(1);
            viewResult = m_inflater.inflate(R.layout.item_ma_simple_edit, null);
            tvOption = (TextView)viewResult.findViewById(R.id.tv_title);
            tvData = (TextView)viewResult.findViewById(R.id.tv_content);
            ImageView ivNext = (ImageView)viewResult.findViewById(R.id.iv_next);
            if(!m_bIsEditMode){
                ivNext.setVisibility(View.INVISIBLE);
            }
            tvOption.setText(m_listXmlParam.get(position).getOptionName());
            if(arrayPara.length == 2){
                String decodeStr = StringUtil.HexStringToFormatCode(arrayPara[1], "GBK");
                tvData.setText(decodeStr);
            }
        }else{
            m_listXmlParam.get(position).setType(1);
            tvOption.setText(m_listXmlParam.get(position).getOptionName());
            if(arrayPara.length == 2){
                tvData.setText(arrayPara[1]);
            }
        }

        return viewResult;
    }
    
    /**
     * Holder kept in a switch row's tag. It caches each child view after its first lookup, so a
     * recycled row skips repeated findViewById calls.
     */
    public class SwitchViewCache {
    	private View viewBase;
    	private TextView tvTips;
    	private TextView tvName;
    	private ImageView ivStatus;
    	private SlipButton sbEnable;
    	
    	/**
    	 * Only the root view is stored. Child views are found lazily by the getters.
    	 */
    	public SwitchViewCache(View v) {
    		viewBase = v;
    	}
    	
    	public TextView getStatusTextView() {
    		// A child view is looked up once and cached. A null result is not cached, so the
    		// lookup repeats on the next call.
    		if(tvTips == null) {
    			tvTips = (TextView)viewBase.findViewById(R.id.tv_status);
    		}
    		
    		return tvTips;
    	}
		public TextView getTitleView() {
			if(tvName == null) {
				tvName = (TextView)viewBase.findViewById(R.id.tv_name);
			}
			
			return tvName;
		}
		public ImageView getStatusView() {
			if(ivStatus == null) {
				ivStatus = (ImageView)viewBase.findViewById(R.id.iv_status);
			}
			
			return ivStatus;
		}
		
		public SlipButton getButtonView() {
			if(sbEnable == null) {
				sbEnable = (SlipButton)viewBase.findViewById(R.id.sbtn_switch);
			}
			
			return sbEnable;
		}    	
		
    }
    
    /**
     * Holder for log rows. It works with both log layouts, because it looks children up by id on
     * first use.
     */
    public class ViewCacheLog{
    	private View viewBase;
    	private TextView tvLogId;
    	private TextView tvLogTime;
    	private TextView tvLogEvent;
    	private TextView tvLogArea;
    	private TextView tvLogZone;
    	
    	public ViewCacheLog(View v) {
    		viewBase = v;
    	}
    	
    	/**
    	 * Get log Id Text View
    	 */
    	public TextView getLogIdView() {
    		if(tvLogId == null) {
    			tvLogId = (TextView)viewBase.findViewById(R.id.tv_log_id);
    		}
    		
    		return tvLogId;
    	}
    	
    	/**
    	 * Get Log Time Text View
    	 */
    	public TextView getLogTimeView() {
    		if(tvLogTime == null) {
    			tvLogTime = (TextView)viewBase.findViewById(R.id.tv_log_time);
    		}
    		
    		return tvLogTime;
    	}
    	
    	/**
    	 * Get Log Event View
    	 */
    	public TextView getLogEventView() {
    		if(tvLogEvent == null) {
    			tvLogEvent = (TextView)viewBase.findViewById(R.id.tv_log_event);
    		}
    		
    		return tvLogEvent;
    	}    	
    	
    	/**
    	 * Returns null when the inflated log layout has no tv_log_zone. Since null is not cached,
    	 * the lookup runs again on each call; callers check for null.
    	 */
    	public TextView getLogZoneView() {
    		if(tvLogZone == null) {
    			tvLogZone = (TextView)viewBase.findViewById(R.id.tv_log_zone);
    		}
    		
    		return tvLogZone;    		
    	}
    	
    	public TextView getLogAreaView() {
    		if(tvLogArea == null) {
    			tvLogArea = (TextView)viewBase.findViewById(R.id.tv_log_area);
    		}
    		
    		return tvLogArea; 		
    	}
    }
    
    /**
     * Holder for Wi-Fi rows, caching the SSID text view and the signal icon after their first
     * lookup.
     */
    public class ViewWifiList{
    	private View baseView;
    	private TextView tvTitle;
    	private ImageView ivWifiImg;
    	
    	public ViewWifiList(View view) {
    		baseView = view;
    	}
    	
    	/**
    	 * Get TextView Title
    	 */
    	public TextView getTitleView() {
    		if(tvTitle == null) {
    			tvTitle = (TextView)baseView.findViewById(R.id.tv_title);
    		}
    		
    		return tvTitle;
    	}  
    	
    	/**
    	 * Get Wifi Image View
    	 */
    	public ImageView getWifiImgView() {
    		if(ivWifiImg == null) {
    			ivWifiImg = (ImageView)baseView.findViewById(R.id.iv_wifi_img);
    		}
    		
    		return ivWifiImg;
    	}
    }
}
