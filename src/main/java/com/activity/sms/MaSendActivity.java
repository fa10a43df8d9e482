/*
 * Shows one stored record, chosen by the "SEND_ID" intent extra, as three swipeable pages of
 * command buttons: an alarm grid and two switch grids. Tapping a button builds a text from the
 * record's columns, opens the messaging app through an ACTION_SENDTO intent with that text
 * prefilled, and writes a send entry to the log table. Sending needs both a ready SIM and the
 * on-screen enable toggle. onResume reloads the record into the shared cursor each time the screen
 * returns, so edits made in MaEditActivity show up here.
 */
package com.activity.sms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.AdapterSendAlarm;
import com.adapter.AdapterSendSwitch1;
import com.adapter.AdapterSendSwitch2;
import com.database.MaMsmDataBase;
import com.jalrino.R;
import com.view.SlipButton;

import java.util.ArrayList;
import java.util.List;

public class MaSendActivity extends Activity 
{
	/**
	 * m_bIsEnable starts false and changes only through the slip button; m_bIsHaveSim is decided
	 * once in onCreate from the SIM state.
	 */
	private boolean		m_bIsEnable, m_bIsHaveSim;
	/**
	 * m_s32Id is the record id taken from the intent (0 if absent); m_s32Page is the index of the
	 * highlighted page dot and starts at 0 to match the pager's first page.
	 */
	private int			m_s32Id, m_s32Page;
	private ImageView	m_ivDot[];
	private TextView	m_tvTitle;
	/**
	 * Record for m_s32Id, replaced on every onResume and read by all three click handlers.
	 */
	private Cursor		m_cursor;
	/**
	 * Pages in pager order: alarm, switch 1, switch 2. The same index picks the page dot.
	 */
	private List<View> 	m_listViews;
    private AdapterViewPager m_adapterViewPager;
	private MaMsmDataBase   m_dataBase;
    
    /**  Called when the activity is first created.  */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msm_send);
        
        m_tvTitle = (TextView)findViewById(R.id.tv_title);
        
        TelephonyManager tManager = (TelephonyManager)
				getSystemService(Context.TELEPHONY_SERVICE);
        // Checked only once per creation; any SIM state other than READY or ABSENT leaves the flag
        // at its default of false.
        if(tManager.getSimState() == TelephonyManager.SIM_STATE_READY)
		{
			m_bIsHaveSim = true;
		}
		else if(tManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT)
		{
			m_bIsHaveSim = false;
		}
	
        m_dataBase = new MaMsmDataBase();
        
        SlipButton sbtnEnable = (SlipButton)findViewById(R.id.sbtn_enable);
        sbtnEnable.setOnChangedListener(new SlipButton.OnChangedListener()
		{
			@Override
			public void OnChanged(View view, boolean bIsChecked) 
			{
				// Only this toggle enables sending, and it is not restored from saved state.
				m_bIsEnable = bIsChecked;
			}
        });
        
        /** from outside get id  */
        m_s32Id = this.getIntent().getIntExtra("SEND_ID", 0);
        
        LayoutInflater inflater = LayoutInflater.from(this);
		
		// Alarm page: six buttons whose positions 0 to 5 map to the arm, disarm, stay, status,
		// clear and custom columns.
		View viewAlarm  = inflater.inflate(R.layout.view_send_alarm , null);
		GridView gvAlarm  = (GridView)viewAlarm .findViewById(R.id.gv_alarm);
		AdapterSendAlarm adapterAlarm = new AdapterSendAlarm(this);
		gvAlarm .setAdapter(adapterAlarm);
		gvAlarm .setSelector(new ColorDrawable(Color.TRANSPARENT)); 
        gvAlarm .setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			{
				if(m_bIsHaveSim)	
				{
					if(m_bIsEnable)		// have sim and enable
					{
						// Read from the current m_cursor row, which onResume has loaded before any
						// click can arrive.
						String strName = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_NAME));
						String strTel = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_TEL));
						String strContent = null;
						
						if(position == 0)		// arm
						{
							strContent = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_ARM));
						}
						else if(position == 1)	// disarm
						{
							strContent = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_DISARM));
						}
						else if(position == 2)	// stay
						{
							strContent = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_STAY));
						}
						else if(position == 3)	// status
						{
							strContent = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_STATUS));
						}
						else if(position == 4)	// clear
						{
							strContent = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_CLEAR));
						}
						else if(position == 5)	// custom
						{
							strContent = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_CUSTOM));
						}
						
						sendMessage(strTel, strContent);
						
						// If the stored text has exactly one line break, only the part after it is
						// logged, so "a\nb" logs "b". "a\n" splits to one element, because
						// trailing empty strings are dropped, and is logged whole.
						String [] arrayContent = strContent.split("\n");
						if(arrayContent.length == 2)
						{
							m_dataBase.insertLogData(strName, strTel, arrayContent[1], MaMsmDataBase.LOG_SEND); 
						}
						else
						{
							m_dataBase.insertLogData(strName, strTel, strContent, MaMsmDataBase.LOG_SEND); 
						}
					}
					else	// have sim but not enable
					{
						Toast.makeText(MaSendActivity.this, getString(R.string.send_open_switch), 
								Toast.LENGTH_SHORT).show(); 
					}
				}
				else	// no sim
				{
					Toast.makeText(MaSendActivity.this, getString(R.string.send_no_sim), 
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// The same layout is inflated again for the second switch page, so each page gets its own
		// view tree.
		View viewSwitch1  = inflater.inflate(R.layout.view_send_switch , null);
		GridView gvSwitch1  = (GridView)viewSwitch1.findViewById(R.id.gv_switch);
		AdapterSendSwitch1 adapterSwitch1 = new AdapterSendSwitch1(this);
		gvSwitch1 .setAdapter(adapterSwitch1);
		gvSwitch1 .setSelector(new ColorDrawable(Color.TRANSPARENT)); 
        gvSwitch1 .setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			{
				if(m_bIsHaveSim)	
				{
					if(m_bIsEnable)		// have sim and enable
					{
						String strName = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_NAME));
						String strTel = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_TEL));
						String strContent;
						
						// Switch page 1: positions 0–3 append 1–4 to the ON text, and positions
						// 4–7 append position−3. For example, position 6 gives OFF text + "3".
						if(position < 4)		// on
						{
							strContent = m_cursor.getString(m_cursor.getColumnIndex(
									MaMsmDataBase.KEY_ALARM_SWITCH_ON)) + (position + 1);
						}
						else					// off
						{
							strContent = m_cursor.getString(m_cursor.getColumnIndex(
									MaMsmDataBase.KEY_ALARM_SWITCH_OFF)) + (position - 3);
						}
						
						sendMessage(strTel, strContent);
						
						String [] arrayContent = strContent.split("\n");
						if(arrayContent.length == 2)
						{
							m_dataBase.insertLogData(strName, strTel, arrayContent[1], MaMsmDataBase.LOG_SEND); 
						}
						else
						{
							m_dataBase.insertLogData(strName, strTel, strContent, MaMsmDataBase.LOG_SEND); 
						}
					}
					else	// have sim but not enable
					{
						Toast.makeText(MaSendActivity.this, getString(R.string.send_open_switch), 
								Toast.LENGTH_SHORT).show(); 
					}
				}
				else	// no sim
				{
					Toast.makeText(MaSendActivity.this, getString(R.string.send_no_sim), 
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// Second independent copy of the switch layout, used with a different adapter and
		// numbering.
		View viewSwitch2  = inflater.inflate(R.layout.view_send_switch , null);
		GridView gvSwitch2  = (GridView)viewSwitch2.findViewById(R.id.gv_switch);
		AdapterSendSwitch2 adapterSwitch2 = new AdapterSendSwitch2(this);
		gvSwitch2 .setAdapter(adapterSwitch2);
		gvSwitch2 .setSelector(new ColorDrawable(Color.TRANSPARENT)); 
        gvSwitch2 .setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			{
				if(m_bIsHaveSim)	
				{
					if(m_bIsEnable)		// have sim and enable
					{
						String strName = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_NAME));
						String strTel = m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_TEL));
						String strContent;
						
						// Switch page 2 continues the numbering: positions 0–3 append 5–8 to the
						// ON text, and positions 4–7 append position+1. For example, position 5
						// gives OFF text + "6".
						if(position < 4)		// on
						{
							strContent = m_cursor.getString(m_cursor.getColumnIndex(
									MaMsmDataBase.KEY_ALARM_SWITCH_ON)) + (position + 5);
						}
						else					// off
						{
							strContent = m_cursor.getString(m_cursor.getColumnIndex(
									MaMsmDataBase.KEY_ALARM_SWITCH_OFF)) + (position + 1);
						}
						
						sendMessage(strTel, strContent);
						
						String [] arrayContent = strContent.split("\n");
						if(arrayContent.length == 2)
						{
							m_dataBase.insertLogData(strName, strTel, arrayContent[1], MaMsmDataBase.LOG_SEND); 
						}
						else
						{
							m_dataBase.insertLogData(strName, strTel, strContent, MaMsmDataBase.LOG_SEND); 
						}
					}
					else	// have sim but not enable
					{
						Toast.makeText(MaSendActivity.this, getString(R.string.send_open_switch), 
								Toast.LENGTH_SHORT).show(); 
					}
				}
				else	// no sim
				{
					Toast.makeText(MaSendActivity.this, getString(R.string.send_no_sim), 
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		LinearLayout layoutContent = (LinearLayout)findViewById(R.id.layout_content);
		m_listViews = new ArrayList<View>();
		// The pager is built in code and fills layout_content through MATCH_PARENT parameters.
		ViewPager viewPager = new ViewPager(this);
	    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
	    		LinearLayout.LayoutParams.MATCH_PARENT);
	    viewPager.setLayoutParams(layoutParams);
	    m_adapterViewPager = new AdapterViewPager();
	    
	    layoutContent.addView(viewPager);
	    
	    // The order of insertion fixes each page's index and so which dot it highlights.
	    m_listViews.add(viewAlarm);
	    m_listViews.add(viewSwitch1);
	    m_listViews.add(viewSwitch2);

		// Set after the pages are in m_listViews, since getCount reads that list.
		viewPager.setAdapter(m_adapterViewPager);
		
		findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Hands the same record id to the editor, so it works on the row shown here.
				Intent intent = new Intent(MaSendActivity.this, MaEditActivity.class);
				
				// to inside send id
				intent.putExtra("SEND_ID", m_s32Id);
				
				// switch anim
				startActivity(intent);
				// Slides forward; the back button below uses the mirrored animations.
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out); 
			}
		});
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out); 
			}
		});
		
		// Exactly three dots, one per page. onPageSelected indexes this array with the page
		// number.
		m_ivDot = new ImageView[3];
		m_ivDot[0] = (ImageView)findViewById(R.id.iv_page0);
		m_ivDot[1] = (ImageView)findViewById(R.id.iv_page1);
		m_ivDot[2] = (ImageView)findViewById(R.id.iv_page2);
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() 
	    {
	    	@Override
			public void onPageSelected(int nPage) 
    		{
    			// Resets the previously highlighted dot before marking the new page's dot.
    			m_ivDot[m_s32Page].setImageResource(R.drawable.send_page);
    			m_s32Page = nPage;
    			m_ivDot[m_s32Page].setImageResource(R.drawable.send_page_now);
    		}

			@Override
    		public void onPageScrolled(int arg0, float arg1, int arg2) {  }

			@Override
    		public void onPageScrollStateChanged(int arg0) {  }
        });
    }
    
    /**
     * Opens the messaging app with the number and body prefilled rather than sending directly; the
     * callers log the message right after this returns.
     */
    private void sendMessage(String strTel, String strContent)
    {
    	Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
		sendIntent.setData(Uri.parse("smsto:"+ strTel));
		sendIntent.putExtra("sms_body", strContent);
		startActivity(sendIntent);
    }
    
    @Override
	protected void onResume() 
	{
		super.onResume();
		
		// Closes the previous cursor before fetching a new one, so returning from the editor
		// reloads the record without leaving the old cursor open.
		if(m_cursor != null)
		{
			m_cursor.close();
		}
		m_cursor = m_dataBase.fetchDeviceData(m_s32Id);
		// Title shows the record's name column from the freshly fetched cursor.
		m_tvTitle.setText(m_cursor.getString(m_cursor.getColumnIndex(MaMsmDataBase.KEY_ALARM_NAME))); 
	}

	@Override
	protected void onDestroy() 
	{
		// Nulled after closing, so nothing later closes it a second time.
		if(m_cursor != null)
		{
			m_cursor.close();
			m_cursor = null;
		}
		super.onDestroy();
	}

	/**
	 * Serves the three pre-built views in m_listViews. Views are added on instantiate and removed
	 * on destroy, never recreated. Because each page's key object is the view itself, an identity
	 * comparison is enough in isViewFromObject.
	 */
	private class AdapterViewPager extends PagerAdapter 
	{
    	@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView(m_listViews.get(position));
		}

		@Override
		public int getCount() 
		{
			return m_listViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) 
		{
			((ViewPager) container).addView(m_listViews.get(position), 0);
			// Returns the view as the page key, which isViewFromObject compares against.
			return m_listViews.get(position);
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
	}
}
