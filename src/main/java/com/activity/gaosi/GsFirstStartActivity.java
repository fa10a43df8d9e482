/*
 * Shows a full-screen portrait intro of four swipeable images and then opens the login screen.
 * onCreate turns each drawable into its own ImageView in m_listImageView, which MyPageAdapter
 * hands to the ViewPager. When the last page is selected the start button appears. Tapping that
 * button starts MaLoginActivity and finishes this activity, so Back does not return to the intro.
 */
package com.activity.gaosi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.activity.defense.MaLoginActivity;
import com.jalrino.R;

import java.util.ArrayList;

public class GsFirstStartActivity extends Activity {

    private ArrayList<ImageView> m_listImageView;
    private ImageButton m_ibtnStart;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //系统版本>=19,全屏显示
        if(Build.VERSION.SDK_INT>=19) {
            // On API 19 and above, translucent status and navigation bars let the images draw
            // behind the system bars.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gs_first_start);

        ViewPager vpStart = (ViewPager) findViewById(R.id.vp_start);
        m_ibtnStart = (ImageButton) findViewById(R.id.ibtn_start);
        m_ibtnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               startActivity(new Intent(GsFirstStartActivity.this, MaLoginActivity.class));
                finish();
            }
        });
        int[] arrayImageRes = {R.drawable.gs_start_1,R.drawable.gs_start_2,
                R.drawable.gs_start_3,R.drawable.gs_start_4};


        //将资源图片添加到集合中
        m_listImageView = new ArrayList<>();
        // The views are built once here; the adapter reuses these same instances rather than
        // creating pages on demand.
        for (int imageRes : arrayImageRes) {
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundResource(imageRes);

            m_listImageView.add(imageView);
        }
        vpStart.setAdapter(new MyPageAdapter());
        vpStart.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The last page is at size minus one, which is position 3 for four images; the
                // button is not hidden again when the user swipes back.
                if(position == m_listImageView.size()-1){   //滑动到最后一页时显示开始按钮
                    m_ibtnStart.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    class MyPageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return m_listImageView.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key object.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The stored view is added each time; destroyItem removes it from the container, so it
            // has no parent when it is added again later.
            container.addView(m_listImageView.get(position));
            return m_listImageView.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
