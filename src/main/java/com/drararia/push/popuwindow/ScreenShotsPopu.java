package com.drararia.push.popuwindow;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drararia.push.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The screenshots full size, one a page, opened at the tapped one; a tap closes it.
 */
public class ScreenShotsPopu extends BasePopuWindowView {
    private int position;
    private List<String> urls;

    public ScreenShotsPopu(Activity context, int position, List<String> urls) {
        super(context);
        this.position = position;
        this.urls = urls;
        this.setContentView(R.layout.popu_screen_shots);
        this.initView();
    }

    @Override
    public View initView() {
        ViewPager pager = (ViewPager) findViewById(R.id.vp_screen_shots);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(activity);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                ImageLoader.getInstance().displayImage(urls.get(position), imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(position);
        return contentView;
    }
}
