/*
 * Controls a device's alarm state from a fragment hosted by a WpBaseVideoActivity. The arm, stay,
 * disarm and clear buttons send a SetAlarmState XML request through the NetManage singleton, and
 * the other buttons open screens for the same device. Each request records the view state it
 * expects in m_s32AlarmStateTemp, shows a waiting animation and starts a 15 second timer.
 * m_handler then receives either the device reply (4660) or the timer's timeout (12287), and both
 * hide the animation. Only a successful reply copies the expected state into m_s32AlarmState and
 * redraws.
 */
package com.activity.wpro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.defense.MaPeripheralDevActivity;
import com.fragment.MaArmBaseFragment;
import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

public class WpArmFragment extends MaArmBaseFragment
{
	private ImageView							m_ivDefense,
												m_ivWaiting;
	private TextView							m_tvDefense,
												m_tvDefenseInfo;

	/**
	 * Taken from m_ivWaiting's background in onCreateView, so the cast holds only while
	 * loading_anim is an animation drawable.
	 */
	private AnimationDrawable					m_animWaiting;

	// view states: 1 disarm, 2 stay, 3 arm, others unknown
	private int									m_s32AlarmState,
												m_s32AlarmStateTemp;

	/**
	 * A new Timer is made for every request because a cancelled java.util.Timer cannot schedule
	 * again; stopTimeTask cancels and clears both fields together.
	 */
	private TimeoutTask							m_timeoutTask;
	private Timer								m_timer;

	private WpBaseVideoActivity					m_videoActivity;

	@Override
	public void onAttach( Activity activity )
	{
		// The device id, channels and type used by every click come from this host; it is set only
		// when the host is a WpBaseVideoActivity.
		if ( activity instanceof WpBaseVideoActivity )
		{
			m_videoActivity = (WpBaseVideoActivity) activity;
		}
		super.onAttach( activity );
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View onCreateView( LayoutInflater inflater ,
			ViewGroup container ,
			Bundle savedInstanceState )
	{
		View v = inflater.inflate(R.layout.fragment_wp_arm, container, false);
		NetManage.getSingleton().registerHandler(m_handler);
		m_ivDefense = (ImageView) v.findViewById( R.id.iv_defense );
		m_tvDefense = (TextView) v.findViewById( R.id.tv_defense );
		m_tvDefenseInfo = (TextView) v.findViewById( R.id.tv_defense_info );
		m_ivWaiting = (ImageView) v.findViewById( R.id.iv_waiting );
		// The foreground is cleared so the animation, drawn as the background, is what shows.
		m_ivWaiting.setImageResource(android.R.color.transparent);
		m_ivWaiting.setBackgroundResource( R.drawable.loading_anim );
		m_animWaiting = (AnimationDrawable) m_ivWaiting.getBackground();

		ViewUtil.setViewListener( v , R.id.ll_leaveDefense , m_onClickListenerArm );
		ViewUtil.setViewListener( v , R.id.ll_stayDefense , m_onClickListenerArm );
		ViewUtil.setViewListener( v , R.id.ll_cancelDefense , m_onClickListenerArm );
		ViewUtil.setViewListener( v , R.id.ll_clear , m_onClickListenerArm );
		ViewUtil.setViewListener( v , R.id.ll_alarm_log , m_onClickListener );
		ViewUtil.setViewListener( v , R.id.ll_switch , m_onClickListener );
		ViewUtil.setViewListener( v , R.id.ll_add_dev , m_onClickListener );
		return v;
	}

	@Override
	public void onResume()
	{
		NetManage.getSingleton().registerHandler(m_handler);
		// Redraws from the committed state, which also resets the expected state to it, since
		// setAlarmStateView writes m_s32AlarmStateTemp.
		setAlarmStateView( m_s32AlarmState );
		super.onResume();
	}

	@Override
	public void onPause()
	{
		// Released while paused, so a reply that comes after this tab is swapped out or the screen
		// is left does not reach a detached fragment; onResume registers it again.
		NetManage.getSingleton().registerHandler( null );
		super.onPause();
	}

	@Override
	public void setAlarmState( int s32AlarmState )
	{
		// Both fields are set so that a later reply, with no new click, commits this same state.
		m_s32AlarmState = s32AlarmState;
		m_s32AlarmStateTemp = s32AlarmState;
	}

	@Override
	public void setAlarmStateView( int s32AlarmState )
	{
		// Overwrites the expected state too, so a redraw while a request is pending changes what a
		// success commits. For example, after pressing arm (expected 3), a call with 1 makes a
		// successful arm reply store 1.
		m_s32AlarmStateTemp = s32AlarmState;
		// Views are null before onCreateView, so the state is kept and drawn later by onResume.
		if ( m_ivDefense != null )
		{
			switch ( s32AlarmState )
			{

				case 1:
					m_ivDefense.setImageResource( R.drawable.wp_ic_video_head_disarm );
					m_tvDefense.setText( R.string.all_status_disarm );
					m_tvDefenseInfo.setText( R.string.alarm_info_disarm );
					m_tvDefenseInfo.setTextColor( getResources().getColor( R.color.bg_wp_disarm ) );
					break;
				case 2:
					m_ivDefense.setImageResource( R.drawable.wp_ic_video_head_home );
					m_tvDefense.setText( R.string.all_status_stay );
					m_tvDefenseInfo.setText( R.string.alarm_info_home );
					m_tvDefenseInfo.setTextColor( getResources().getColor( R.color.bg_wp_stay ) );
					break;
				case 3:
					m_ivDefense.setImageResource( R.drawable.wp_ic_video_head_arm );
					m_tvDefense.setText( R.string.all_status_arm );
					m_tvDefenseInfo.setText( R.string.alarm_info_arm );
					m_tvDefenseInfo.setTextColor( getResources().getColor( R.color.bg_wp_arm ) );
					break;
				default:
					m_ivDefense.setImageResource( R.drawable.wp_index_unknow );
					m_tvDefense.setText( R.string.all_state_unknow );
					m_tvDefenseInfo.setText( R.string.all_state_unknow );
					m_tvDefenseInfo.setTextColor( getResources().getColor( R.color.dev_wp_arm_unknown ) );
					break;
			}
		}
	}

	// 1 shows the waiting animation and starts the timeout, 2 hides it and stops the timeout
	private void changeState( int s32State )
	{
		switch ( s32State )
		{
			case 1:
				m_ivWaiting.setVisibility( View.VISIBLE );
				m_animWaiting.start();
				// Any earlier timer is cancelled first, so only the latest request can time out.
				if ( m_timeoutTask != null || m_timer != null )
				{
					stopTimeTask();
				}
				m_timer = new Timer();
				m_timeoutTask = new TimeoutTask();
				// After 15000 ms the task runs on the Timer's own thread, so it only posts a
				// message and leaves the views to m_handler.
				m_timer.schedule( m_timeoutTask , 15000 );
				break;
			case 2:
				m_animWaiting.stop();
				m_ivWaiting.setVisibility( View.INVISIBLE );
				stopTimeTask();
				break;
		}
	}

	private void stopTimeTask()
	{
		if ( m_timeoutTask != null )
		{
			m_timeoutTask.cancel();
			m_timeoutTask = null;
		}

		if ( m_timer != null )
		{
			m_timer.cancel();
			m_timer = null;
		}
	}

	@Override
	public void onDestroyView()
	{
		// Stops the animation and cancels the timer so no timeout is posted after the views are
		// gone.
		changeState( 2 );
		super.onDestroyView();
	}

	class TimeoutTask extends TimerTask
	{
		@Override
		public void run()
		{
			m_handler.sendEmptyMessage( 12287 );
		}
	}

	View.OnClickListener			m_onClickListenerArm	= new View.OnClickListener()
															{
																@Override
																public void onClick( View v )
																{
																	// request codes: 0 arm, 1 stay, 2 disarm, 3 clear
																	int s32SendAlarmState = -1;
																	// Request codes map to view states: 0 (arm) expects
																	// 3, 1 (stay) expects 2 and 2 (disarm) expects 1.
																	switch ( v.getId() )
																	{
																		case R.id.ll_leaveDefense:
																			s32SendAlarmState = 0;
																			m_s32AlarmStateTemp = 3;
																			break;
																		case R.id.ll_stayDefense:
																			// Stay is refused while the committed state is armed
																			// (3). A failure toast is shown and no request goes
																			// out, because the send code stays -1.
																			if ( m_s32AlarmState == 3 )
																			{
																				ToastUtil.showTips( R.string.all_ctrl_fail );
																				break;
																			}
																			s32SendAlarmState = 1;
																			m_s32AlarmStateTemp = 2;
																			break;
																		case R.id.ll_cancelDefense:
																			s32SendAlarmState = 2;
																			m_s32AlarmStateTemp = 1;
																			break;
																		case R.id.ll_clear:
																			// Clear keeps the committed state as the expected
																			// state, so a successful clear does not change it.
																			s32SendAlarmState = 3;
																			m_s32AlarmStateTemp = m_s32AlarmState;
																			break;
																	}

																	// Any other view id also leaves the code at -1, so
																	// nothing is sent and no timer starts.
																	if ( s32SendAlarmState != -1 )
																	{
																		changeState( 1 );
																		HashMap<String , String> editMapLabel = new HashMap<String , String>();
																		editMapLabel.put( "DevId" , XmlDevice.setStrValue( m_videoActivity.getDevId() ) );
																		// The area is always sent as 0, and the request is
																		// built as a Pat / SetAlarmState XML body and sent
																		// with request code 3850.
																		editMapLabel.put( "Area" , XmlDevice.setS32Value( 0 ) );
																		editMapLabel.put( "State" , XmlDevice.setS32Value( s32SendAlarmState ) );

																		byte[] bytesXml = XmlDevice.setSimplePara( "Pat" , "SetAlarmState" , editMapLabel );
																		NetManage.getSingleton().reqTap( bytesXml , 3850 );
																	}
																}
															};

	View.OnClickListener			m_onClickListener		= new View.OnClickListener()
															{
																@Override
																public void onClick( View v )
																{
																	Intent intent = new Intent();
																	// The same device extras are attached whichever
																	// screen is opened, so each target reads IT_DEV_ID,
																	// IT_DEV_CH and IT_DEV_TYPE.
																	intent.putExtra( "IT_DEV_ID" , m_videoActivity.getDevId() );
																    intent.putExtra( "IT_DEV_CH", m_videoActivity.getVideoChs() );
																    intent.putExtra("IT_DEV_TYPE", m_videoActivity.getDevType());
																	switch ( v.getId() )
																	{
																		case R.id.ll_add_dev:
																			intent.setClass( m_videoActivity , WpAddDevActivity.class );
																			startActivity( intent );
																			break;
																		case R.id.ll_alarm_log:
																			intent.setClass( m_videoActivity , WpAlarmInfoActivity.class );
																			startActivity( intent );
																			break;
																		case R.id.ll_switch:
																			intent.setClass( m_videoActivity , MaPeripheralDevActivity.class );
																			startActivity( intent );
																			break;
																	}
																}
															};

	private Handler					m_handler				= new Handler( new Handler.Callback()
															{
																@Override
																public boolean handleMessage( Message msg )
																{
																	switch ( msg.what )
																	{
																		// reply from the device
																		case 4660:
																			StructDocument stDocument = ( (StructDocument) msg.obj );
																			Document document = stDocument.getDocument();
																			String[] arrayLabels = stDocument.getArrayLabels();
																			// The last entry of the reply's label path names the
																			// request, so replies to other requests pass through
																			// this handler without changing anything.
																			String lastLabel = arrayLabels[arrayLabels.length - 1];
																			if ( "SetAlarmState".equals( lastLabel ) )
																			{
																				// The animation is hidden and the timer cancelled
																				// before the result is checked, so both success and
																				// failure end the wait.
																				changeState( 2 );
																				if ( XmlDevice.parseReqIsSuccess( document , arrayLabels ) )
																				{
																					ToastUtil.showTips( R.string.all_ctrl_success );
																					// Only here does the expected state become the
																					// committed one, and it is then drawn.
																					m_s32AlarmState = m_s32AlarmStateTemp;
																					setAlarmStateView( m_s32AlarmState );
																				}
																				else
																				{
																					ToastUtil.showTips( R.string.all_ctrl_fail );
																				}
																			}
																			break;
																		// request timeout
																		case 12287:
																			// On timeout the committed state is kept, and
																			// m_s32AlarmStateTemp still holds the expected value
																			// until the next redraw or click.
																			changeState( 2 );
																			ToastUtil.showTips( R.string.all_network_timeout );
																			break;
																	}
																	return false;
																}
															} );
}
