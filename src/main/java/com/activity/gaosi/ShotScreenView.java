package com.activity.gaosi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ShotScreenView extends LinearLayout{
	public ShotScreenView(Context context) {
        super(context);
    }
    
    public ShotScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    // 高度按宽度16:9计算
    @Override  
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
    	int s32Width = measureWidth(widthMeasureSpec); 
    	// Integer math: width 1280 gives height 720, and width 100 gives 56 (the fraction is
    	// dropped).
    	int s32Height = s32Width *9 /16; 
    	setMeasuredDimension(s32Width, s32Height); 
    }

    private int measureWidth(int s32MeasureSpec) {
    	int s32Result = 0; 
    	int s32SpecMode = MeasureSpec.getMode(s32MeasureSpec); 
    	int s32SpecSize = MeasureSpec.getSize(s32MeasureSpec); 

    	if (s32SpecMode == MeasureSpec.EXACTLY) { 
    		// We were told how big to be 
    		s32Result = s32SpecSize; 
    	} else if (s32SpecMode == MeasureSpec.AT_MOST) { 
    		// AT_MOST takes the full width it is allowed. UNSPECIFIED keeps the
    		// starting result of 0.
    		s32Result = s32SpecSize; 
    	}
    	return s32Result; 
	} 
}
