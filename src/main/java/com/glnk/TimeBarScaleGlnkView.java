/*
 * Draws a horizontally scrollable 24-hour time bar with hour ticks and labels, shaded recording
 * segments, a fixed orange center line, and the date and centered time as text. The shared state
 * is the pixel offset m_fMove, which runs from hour 0 to the center line, together with the hour
 * m_s32Value. Drags and Scroller flings change m_fMove, changeMoveAndValue derives the hour from
 * it, and each onDraw clamps both and recomputes minutes and seconds from the fractional hour.
 * When a gesture ends, FingerMoveTime checks the centered offset against the segments from
 * setVideoTime, may jump to a segment start, and reports the time to the OnValueChangeListener.
 * setScaleUnit toggles the zoom, and seekToTime repositions the bar only while no gesture is
 * active.
 */
package com.glnk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.jalrino.R;
import com.tech.struct.StructReplayTimeLine;
import com.tech.util.ToastUtil;

import java.util.List;

public class TimeBarScaleGlnkView extends View {
    
    /**
     * Zoom factor, 1 or 2, toggled by setScaleUnit and multiplied into m_fScaleDefaultUnit to give
     * the pixels per hour.
     */
    private int m_s32ScaleVal = 1;
    
    // 深度
    private Paint m_linePaint;
    private Paint m_bgColorPaint;
    
    // 文字
    private TextPaint m_textPaint;
    private TextPaint m_dateAndTimePaint;
    private final static int TEXT_SIZE = 16;
    
    private Paint m_middlePaint;
    
    // 控件大小
    private float m_fWidth;
    private float m_fHeight;
    
    // 上下深度，和移动判断界限
    private float m_fLineTop;
    /**
     * All four tick y-coordinates are recomputed on every onDraw from the view height, density and
     * padding. Bottom and top bound the lower tick row, and above and topAbove bound the upper
     * one.
     */
    private float m_fLineBottom;
    private float m_fLineAbove;
    private float m_fLineTopAbove;
    
    /**
     * Width of one hour in dp at zoom 1. With density 2 this gives 120 px per hour.
     */
    private final static int ITEM_HALF_DIVIDER = 60;
    private float m_fScaleUnit;
    private float m_fScaleDefaultUnit;
    
    private float m_fTextWidth;
    
    private int m_s32Hour;
    private int m_s32Minute;
    private int m_s32Second;
    /**
     * Integer hour under the center line, the truncated m_fMove / m_fScaleUnit. drawScaleLine
     * copies it into m_s32Hour and derives the minute and second from the remainder.
     */
    private int m_s32Value;
    
    /**
     * Last touch x during a drag, or last Scroller x during a fling. countMoveEnd resets it to 0
     * because a fling starts at x 0.
     */
    private float m_fLastX;
    private float m_fMove;
    /**
     * Offset origin set by initOffSet. getPositionOffset adds it so segment times can be compared
     * with m_fMove.
     */
    private float m_fMoveMin;
    /**
     * Offset of 24:00, which is 24 pixel-hours. drawScaleLine clamps m_fMove into [0, this].
     */
    private float m_fMoveMaxRange;
    private final static int ITEM_MAX_HEIGHT = 20;
    private final static int INDEX_WIDTH = 4;
    
    private final static String MIDDLE_LINE_COLOR = "#FA690C";
    private VelocityTracker m_velocityTracker;
    private int m_s32MinVelocity;
    /**
     * Field initializers run right after super(context, attrs), so getContext() is already
     * available here, and m_fDensity is set before the constructor body scales sizes by it.
     */
    private Scroller m_scroller = new Scroller(getContext());
    private float m_fDensity = getContext().getResources().getDisplayMetrics().density;
    /**
     * True from ACTION_DOWN until FingerMoveTime finishes. seekToTime does nothing while it is
     * set.
     */
    private boolean m_bIsMoving;
    
    /**
     * Segment start and end values are treated as seconds of the day: positions divide them by
     * 3600 or 86400.
     */
    private List<StructReplayTimeLine.StructTime> m_listTime;
    private int m_s32Year;
    private int m_s32Mon;
    private int m_s32Day;
    
    private OnValueChangeListener m_onValueChangeListener;
    
    public TimeBarScaleGlnkView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
       
        // 创建画线对象
        m_linePaint = new Paint();
        
        // 画笔宽度
        m_linePaint.setStrokeWidth(2);
        
        // 画笔颜色
        m_linePaint.setColor(Color.parseColor("#464646"));
        
        m_bgColorPaint = new Paint();
        
        m_bgColorPaint.setStrokeWidth(2);
        
        // The alpha byte AA makes the segment fill semi-transparent, so the tick lines show
        // through.
        m_bgColorPaint.setColor(Color.parseColor("#AA00a3dd"));
        
        m_textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        m_textPaint.setTextSize(TEXT_SIZE * m_fDensity);
        
        m_dateAndTimePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        m_dateAndTimePaint.setTextSize((TEXT_SIZE + 2) * m_fDensity);
        m_dateAndTimePaint.setColor(context.getResources().getColor(R.color.theme));
        
        m_middlePaint = new Paint();
        
        // Release speed above this threshold starts a fling. Below it, the bar stops where it is
        // and the time is checked at once.
        m_s32MinVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
        
        // 算出初始单元
        m_fScaleUnit = ITEM_HALF_DIVIDER * m_fDensity;
        m_fScaleDefaultUnit = m_fScaleUnit;
        
        // Must come after m_fScaleUnit is set, because initOffSet multiplies by it.
        initDateAndTime(); 
    }
    
    public void setOnValueChangeListener(OnValueChangeListener onValueChangeListener)
    {
        m_onValueChangeListener = onValueChangeListener;
    }
    
    /**
     * 初始化偏移量
     */
    private void initOffSet()
    {
        // 算初始偏移量
        m_fMove = (m_s32Minute * 60 + m_s32Second) * m_fScaleUnit / 3600f;
        // For example, at 00:30:00 with 120 px per hour, m_fMove is 1800 × 120 / 3600 = 60 px.
        // Called from initDateAndTime, where minute and second are 0, so both values here are 0.
        m_fMoveMin = m_fMove;
        m_fMoveMaxRange = 24 * m_fScaleUnit;
    }
    
    /**
     * 时间初始化
     * 
     */
    private void initDateAndTime()
    {
        m_s32Hour = 0;
        
        m_s32Minute = 0;
        m_s32Second = 0;
        m_s32Value = 0;
        
        // 算初始偏移量
        initOffSet();
    }
    
    /**
     * Toggles the zoom between 1 and 2 and returns the new factor. m_fMove is scaled with the unit
     * so the same time stays under the center line: 300 px at 120 px/h (2.5 h) becomes 600 px at
     * 240 px/h.
     */
    public int setScaleUnit()
    {
        if(m_s32ScaleVal == 1)
        {
            m_s32ScaleVal = 2;
        }
        else if(m_s32ScaleVal == 2)
        {
            m_s32ScaleVal = 1;
        }
        else
        {
            // Any unexpected factor falls back to 1.
            m_s32ScaleVal = 1;
        }
        
        // 重新算单元
        m_fScaleUnit = m_fScaleDefaultUnit * m_s32ScaleVal;
        m_fMoveMaxRange = 24 * m_fScaleUnit;
        // 重算移动偏移量
        if(m_s32ScaleVal == 2)
        {
            m_fMove *= 2;
        }
        else
        {
            m_fMove /= 2;
        }
        
        postInvalidate();
        
        return m_s32ScaleVal;
    }
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // Size is captured here. Drawing before the first layout therefore works with width and
        // height 0.
        m_fWidth = getWidth();
        m_fHeight = getHeight();
        
        super.onLayout(changed, left, top, right, bottom);
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {  
        super.onDraw(canvas);
        
        
        // For a height of 400 px and density 2 with no padding: bottom = 200 + 40 + 140 = 380,
        // above = 200 + 40 − 140 = 100, top = 340 and topAbove = 140. Each tick is therefore 40 px
        // tall.
        m_fLineBottom = m_fHeight/2 + 10 * m_fDensity*2  - getPaddingBottom() + 140;
        
        m_fLineAbove = m_fHeight/2 + 10 * m_fDensity*2 - getPaddingTop() - 140;
        
        m_fLineTop = m_fLineBottom - 10 * m_fDensity*2;
        
        m_fLineTopAbove = m_fLineAbove + 10 * m_fDensity*2 ;
        
        // 画刻度
        drawScaleLine(canvas);
        
        // Drawn after the scale, so the center line sits on top of ticks and segments.
        drawMiddleLine(canvas);
    }
    
    /**
     * 画文字和线
     * @param canvas
     */
    private void drawScaleLine(Canvas canvas)
    {
        // 保持画布当前状态
        canvas.save();
        
        // 从中间往两边画
        int index = 0;
        boolean rightLine = true;
        boolean leftLine = true;
        float fIndexStartX = 0;
        // Holds the full width. Each use halves it to get the screen center, which is where
        // m_fMove's time is shown.
        float fScaleMiddleX = m_fWidth;
        
        // 范围最大到一天的小时数  
        if(m_s32Value > 24)
        {
            // Hours are limited to 0..24, so drags or flings past either end stop at 00:00 or
            // 24:00 once the offset below is clamped as well.
            m_s32Value = 24;
        }
        else if(m_s32Value < 0)
        {
            m_s32Value = 0;
        }
        
        // 范围
        if(m_fMove < 0)
        {
            m_fMove = 0;
        }
        else if(m_fMove > m_fMoveMaxRange)
        {
            m_fMove = m_fMoveMaxRange;
        }
        // 求文字整点
        m_s32Hour = m_s32Value ;
        
        // 文字整点公式
        float curMoveValue = (m_fMove - (m_s32Hour * m_fScaleUnit)) / m_fScaleUnit ;
        
        // 分和秒
        countMinAndSecond(curMoveValue);
        
        // 确定时间文本位置 
        drawTimeText(canvas);
        
        // 画刻度线，直到两边都超出控件
        do
        {
            // 右边刻度位置
            fIndexStartX = fScaleMiddleX/2 - (m_fMove - (m_s32Hour * m_fScaleUnit)) + (index * m_fScaleUnit);
            // 显示右边线
            if(rightLine && ((fIndexStartX + getPaddingRight()) < m_fWidth))
            {
                // Tick x = center − (m_fMove − hour × unit) + index × unit. With width 720, unit
                // 120, m_fMove 300 and hour 2, index 0 gives 360 − 60 = 300 and index 1 gives 420.
                // Only ticks for hours 0 through 24 are drawn.
                if(m_s32Value + index >= 0 && m_s32Value + index < 25)
                {
                    // The baseline piece spans one unit on each side of the tick. It is skipped at
                    // hour 0, so nothing extends left of 00:00; the hour-1 tick's piece covers the
                    // gap to its right.
                    if(m_s32Value + index > 0)
                    {
                        canvas.drawLine(fIndexStartX - m_fScaleUnit, m_fLineBottom, fIndexStartX + m_fScaleUnit, m_fLineBottom, m_linePaint);
                        
                        canvas.drawLine(fIndexStartX - m_fScaleUnit, m_fLineAbove, fIndexStartX + m_fScaleUnit, m_fLineAbove, m_linePaint); 
                    }
                    
                    canvas.drawLine(fIndexStartX, m_fLineTop, fIndexStartX, m_fLineBottom, m_linePaint);
                    
                    canvas.drawLine(fIndexStartX, m_fLineTopAbove, fIndexStartX, m_fLineAbove, m_linePaint);
                
                    m_fTextWidth = Layout.getDesiredWidth(int2Str(m_s32Value + index), m_textPaint);
                    // Hour labels are centered on the tick by subtracting half their measured
                    // width.
                    canvas.drawText(int2Str(m_s32Value + index), fIndexStartX - m_fTextWidth/2, m_fHeight - m_fLineAbove, m_textPaint);                
                }
            }
            else
            {
                // Once a right tick passes the right edge, a final baseline piece is drawn up to
                // it and the right side stops.
                if(m_s32Value + index >= 0 && m_s32Value + index < 25 && m_s32Value + index > 0)
                {
                    // 显示右边线
                    canvas.drawLine(fIndexStartX - m_fScaleUnit, m_fLineBottom, fIndexStartX, m_fLineBottom, m_linePaint);
                }
                rightLine = false;
            }
            
            // 左边刻度位置
            if(index > 0)
            {
                // Index 0 is drawn only by the right-hand branch, so the center hour is not drawn
                // twice.
                fIndexStartX = fScaleMiddleX/2 - (m_fMove - (m_s32Hour * m_fScaleUnit)) - (index * m_fScaleUnit);
                
                // 显示左边线
                if(leftLine && fIndexStartX > getPaddingLeft())
                {
                    // The left side stops at hour 0. It needs no upper-bound check, since hour −
                    // index is below an hour already capped at 24.
                    if(m_s32Value - index >= 0)
                    {
                        if(m_s32Value - index > 0)
                        {
                            canvas.drawLine(fIndexStartX - m_fScaleUnit, m_fLineBottom, fIndexStartX, m_fLineBottom, m_linePaint);
                            
                            canvas.drawLine(fIndexStartX - m_fScaleUnit, m_fLineAbove, fIndexStartX, m_fLineAbove, m_linePaint);
                        }
                        
                        canvas.drawLine(fIndexStartX, m_fLineTop, fIndexStartX, m_fLineBottom, m_linePaint);
                        
                        canvas.drawLine(fIndexStartX, m_fLineTopAbove, fIndexStartX, m_fLineAbove, m_linePaint);
                        
                        m_fTextWidth = Layout.getDesiredWidth(int2Str(m_s32Value - index), m_textPaint);
                        canvas.drawText(int2Str(m_s32Value - index), fIndexStartX - m_fTextWidth/2, m_fHeight - m_fLineAbove, m_textPaint);   
                    }
                }
                else
                {
                    // The loop ends only when both sides have run off the view. Every pass
                    // increments index, and the unit is positive, so both sides eventually leave.
                    leftLine = false;
                }
            }
            index++;
        }while(leftLine||rightLine);
        
        // Segments are shaded after the ticks, so the translucent fill overlays them.
        if(m_listTime != null && m_listTime.size() > 0)
        {
            calculateDrawPosition(canvas);
        }
        canvas.restore();
    }
    
    /**
     * 根据时间获取位置
     * @param s32Time
     * @return
     */
    private float getPositionByTime(int s32Time)
    {
        float fPosition = 0;
        
        long s64TimeInterval = 0;
        
        // x = center − (centered seconds − time) × unit / 3600. For a centered time of 9000 s
        // (2:30), a time of 7200 s and a unit of 120, x = 360 − 60 = 300, the hour-2 tick. Later
        // times give a negative interval and land right of center.
        long s64MiddleTime = m_s32Hour * 3600 + m_s32Minute * 60 + m_s32Second;
        
        s64TimeInterval = (long)(s64MiddleTime - s32Time);
        
        if(s64TimeInterval >= 0)
        {
            fPosition = (float)((m_fWidth/2) - s64TimeInterval * 1.0 * m_fScaleUnit / 3600);
        }
        else
        {
            fPosition = (float)((m_fWidth/2) - s64TimeInterval * 1.0 * m_fScaleUnit / 3600);
        }
        
        return fPosition;
    }
    
    /**
     * 根据时间获取位置
     * @param s32Time
     * @return
     */
    private float getPositionOffset(int s32Time)
    {
        float fPosition = 0;
        
        // Maps seconds of the day into m_fMove's offset space. For example, 9000 s × 2880 / 86400
        // = 300 px at 120 px/h. FingerMoveTime compares these values with m_fMove directly.
        fPosition = m_fMoveMin + m_fMoveMaxRange * s32Time / 86400f ;
        
        return fPosition;
    }
    
    /**
     * 在中间的位置显示文字
     * @param canvas
     */
    private void drawTimeText(Canvas canvas) 
    {
        StringBuilder sb = new StringBuilder();
        // Builds zero-padded HH:MM:SS and draws it 35 dp left of center, above the upper tick row.
        if(m_s32Hour < 10)
        {
            sb.append("0");
        }
        sb.append(m_s32Hour);
        sb.append(":");
        if(m_s32Minute < 10)
        {
            sb.append("0");
        }
        sb.append(m_s32Minute);
        sb.append(":");
        
        if(m_s32Second < 10)
        {
            sb.append("0");
        }
        sb.append(m_s32Second);
        
        String strTime = sb.toString();
        
        m_fTextWidth = Layout.getDesiredWidth(strTime, m_textPaint);

        canvas.drawText(strTime, m_fWidth/2 - 35 * m_fDensity, m_fHeight - m_fLineAbove * 2 - 5, m_dateAndTimePaint);
        
        drawDateText(canvas);
    }
    
    /**
     * 画日期
     * 
     * @param canvas
     */
    private void drawDateText(Canvas canvas)
    {
        // Zero-padded YYYY-MM-DD at a fixed y of 100 px, with its right edge placed 35 dp right of
        // center.
        String strDate = String.format("%04d-%02d-%02d", m_s32Year, m_s32Mon, m_s32Day);
        m_fTextWidth = Layout.getDesiredWidth(strDate, m_textPaint);
        canvas.drawText(strDate, m_fWidth/2 - m_fTextWidth + 35 * m_fDensity, 100, m_dateAndTimePaint);
    }
    
    /**
     * 
     * @param value
     *           偏移百分比
     */
    private void countMinAndSecond(float value)
    {   
        // value is the fraction of the current hour. Minutes and seconds are truncated: 0.2575
        // gives 15.45 minutes, which becomes 15 min and 27 s. At the 24:00 clamp the fraction is
        // 0, which gives 24:00:00.
        float minValue = value * 60;
        
        m_s32Minute = (int) minValue;
        
        m_s32Second = (int) ((minValue - m_s32Minute) * 60);
    }
    
    /**
     * 画中间线
     * @param canvas
     */
    private void drawMiddleLine(Canvas canvas)
    {
        // 保持画布当前状态
        canvas.save();
        
        // 画笔宽度
        m_middlePaint.setStrokeWidth(4);
        
        // 画笔颜色
        m_middlePaint.setColor(Color.parseColor(MIDDLE_LINE_COLOR));
        
        // 画线
        canvas.drawLine(m_fWidth/2, m_fLineTop-220, m_fWidth/2, m_fLineBottom, m_middlePaint); 
        
        // 恢复画布原始状态
        canvas.restore();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getAction();
        
        int x = (int) event.getX();
        // The tracker is obtained once and reused, and every event is fed to it so the release
        // velocity covers the whole gesture.
        if(m_velocityTracker == null)
        {
            m_velocityTracker = VelocityTracker.obtain();
        }
        
         m_velocityTracker.addMovement(event);
        
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:   
                m_bIsMoving = true;
                // Stops any running fling so computeScroll no longer moves the bar under the
                // finger.
                m_scroller.forceFinished(true);
                m_fLastX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                
                m_bIsMoving = true;
                
                // Moving the finger left (x decreasing) raises m_fMove, so later times slide under
                // the center.
                m_fMove += m_fLastX - x;
                
                changeMoveAndValue();     
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Up and cancel both end the gesture. The method returns false here without
                // updating m_fLastX, which countMoveEnd has just reset to 0.
                countMoveEnd();
                
                countVelocityTracker();
                return false;
        }
        // Remembers the x of down and move events, so the next move adds only the new delta.
        m_fLastX = x;
        return true;
    }
    
    
    private void changeMoveAndValue()
    {
        float fMoveToValue = 0;
        
        // Truncates the offset to whole hours: 300 / 120 = 2.5 gives hour 2.
        fMoveToValue = m_fMove / m_fScaleUnit;
        
        int s32MoveInt = (int) fMoveToValue;
        
        // When m_fMove is exactly 0, the hour is left as it was.
        if(Math.abs(fMoveToValue) > 0 )
        {
            m_s32Value = s32MoveInt;
        }
        postInvalidate();
    }
    
    private void countVelocityTracker()
    {
        // Velocity is in pixels per second, capped at 1500. A positive velocity (finger moving
        // right) makes the Scroller's x grow, which lowers m_fMove toward earlier times.
        m_velocityTracker.computeCurrentVelocity(1000, 1500);
        
        float xVelocity = m_velocityTracker.getXVelocity();
        
        // 控件根据速度滚动
        if (Math.abs(xVelocity) > m_s32MinVelocity)
        {
            // The fling starts at x 0 with no bounds. The offset itself is limited by the clamping
            // in drawScaleLine.
            m_scroller.fling(0, 0, (int) xVelocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        }
        else
        {
            FingerMoveTime();
        }
    }
    
    private void countMoveEnd()
    {
        // Zeroes the last x so the next fling's deltas in computeScroll start from the Scroller's
        // origin.
        m_fLastX = 0;  
        postInvalidate();   
    }
    
    @Override
    public void computeScroll()
    {
        super.computeScroll();
        
        // Runs during drawing. Each step adds the Scroller's movement since the last step to
        // m_fMove.
        if (m_scroller.computeScrollOffset())
        {
            // When the fling reaches its final x, the time is checked and reported just as after a
            // slow release.
            if (m_scroller.getCurrX() == m_scroller.getFinalX())
            {
                FingerMoveTime();
                countMoveEnd();
            }
            else
            {
                int x = m_scroller.getCurrX();
                // changeMoveAndValue posts the redraw that brings the next computeScroll call.
                m_fMove += (m_fLastX - x);
                changeMoveAndValue();
                m_fLastX = x;
            }
        }
    }
    
    /**
     * 整点确认
     */
    private void FingerMoveTime()
    {
        // Compares the clamped offset from the last draw with each segment in list order, using
        // getPositionOffset's offset space.
        if(m_listTime != null && m_listTime.size() > 0)
        {
            // 判断整点位置上的时间有没有录像
            boolean isValid = false;
            
            float fTemp = m_fMove;
            
            for(StructReplayTimeLine.StructTime stTime : m_listTime)
            {
                float fXPointS = getPositionOffset(stTime.getTimeS());
                float fXPointE = getPositionOffset(stTime.getTimeE());
                
                // The offset lies before this segment's start, so the bar jumps to that start.
                if(fTemp >= 0 && fTemp < (fXPointS))
                {
                    // 跳到下一段录像的开始位置
                    isValid = true;
                    m_fMove = fXPointS;
                    // Hour, minute and second are recomputed here, because the reported values
                    // cannot wait for the next draw.
                    m_s32Value = (int) (m_fMove / m_fScaleUnit);
                    m_s32Hour = m_s32Value;
                    countMinAndSecond((m_fMove - (m_s32Hour * m_fScaleUnit)) / m_fScaleUnit);
                    invalidate();
                    break;
                }
                else if(fTemp >= fXPointS && fTemp < fXPointE)
                {
                    isValid = true;
                    break;
                }
                else
                {
                    isValid = false;
                }
            }
            
            if(!isValid)
            {
                
                // Neither inside nor before any segment, so nothing is reported and a tip is shown
                // instead.
                ToastUtil.showTips(R.string.all_no_replay);
            }
            else if(m_onValueChangeListener != null)
            {
                // The values reported are those computed by the last draw or by the jump above.
                m_onValueChangeListener.onValueChange(m_s32Year, m_s32Mon, m_s32Day, m_s32Hour, m_s32Minute, m_s32Second);
            }   
        }
        else
        {
            ToastUtil.showTips(R.string.all_no_replay);
        }
        
        // Cleared in every case, so seekToTime can reposition the bar again.
        m_bIsMoving = false;
    }
    
    
    private String int2Str(int value)
    {
        // Clamps the value to 0..24 and formats it as an hour label, for example 7 becomes
        // "07:00".
        if(value > 24)
        {
            value = 24;
        }
        else if(value < 0)
        {
            value = 0;
        }
        StringBuilder sb = new StringBuilder();
        if(value < 10)
        {
            sb.append("0");
        }
        sb.append(value);
        sb.append(":00");
        return sb.toString();
    }
    
    public void setVideoTime(StructReplayTimeLine stReplayTimeLine)
    {
        // Stores the segments and the date used for labels and reports. The hour, minute and
        // second set here are replaced on the next draw, which derives them from m_fMove and
        // m_s32Value.
        m_listTime = stReplayTimeLine.getListTime();
        m_s32Year = stReplayTimeLine.getYear();
        m_s32Mon = stReplayTimeLine.getMon();
        m_s32Day = stReplayTimeLine.getDay();
        m_s32Hour = stReplayTimeLine.getHour();
        m_s32Minute = stReplayTimeLine.getMin();
        m_s32Second = stReplayTimeLine.getSecond();
        
        invalidate();
    }
    
    /**
     * 计算由开始时间和结束时间转为对应的位置
     */
    private void calculateDrawPosition(Canvas canvas)
    {
        // Shades one rectangle per segment, in list order.
        for (int i = 0; i < m_listTime.size(); i++)
        {
            StructReplayTimeLine.StructTime stTime = m_listTime.get(i);
            
            int s32CalenderStart = stTime.getTimeS();
            
            int s32CalenderEnd = stTime.getTimeE();
            
            drawBgColor(canvas, s32CalenderStart, s32CalenderEnd);
        }
    }
    
    /**
     * 画开始和结束之间的颜色
     * 
     * @param left
     * @param right
     */
    private void drawBgColor(Canvas canvas, int left, int right)
    {
        // Both ends are converted relative to the centered time. Parts that fall outside the view
        // are clipped by the canvas.
        float startX = getPositionByTime(left);
        
        float endX = getPositionByTime(right);
        
        canvas.drawRect(startX, m_fHeight - m_fLineAbove * 2, endX, m_fLineBottom, m_bgColorPaint);
    }
    
    /**
     * 清空界面
     */
    public void reset()
    {
        // Removes the shading but keeps the date and position. FingerMoveTime then shows the
        // no-recording tip.
        m_listTime = null;
        
        invalidate();
    }
    
    public void seekToTime(StructReplayTimeLine stReplayTimeLine)
    {
        // 仅在静止状态下才做定位
        if(!m_bIsMoving)
        {   
            int s32Hour = stReplayTimeLine.getHour();
            int s32Min = stReplayTimeLine.getMin();
            int s32Sec = stReplayTimeLine.getSecond();
            
            m_s32Value = s32Hour;
            
            // For example, 1:30:36 becomes (1 + 0.5 + 0.01) × 120 = 181.2 px at 120 px per hour.
            m_fMove = (s32Hour + s32Min / 60.0f + s32Sec / 3600.0f) * m_fScaleUnit;
            
            invalidate();
        }
    }

    /**
     * Receives the date from setVideoTime and the time under the center line once a gesture
     * settles on a recording.
     */
    public interface OnValueChangeListener
    {
        public void onValueChange(int year, int month, int day, int hour, int minute, int second);
    }
}
