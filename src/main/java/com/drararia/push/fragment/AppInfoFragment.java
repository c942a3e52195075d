/*
 * Shows an app's screenshots as a horizontal row of image views inside a scroll view. Each image
 * starts as a placeholder and is then loaded from its URL by imageLoader. onCreateView fills
 * screenShotsUrls and builds the row through setScreenShotsData. Tapping an image opens
 * ScreenShotsPopu at that image's index with the whole URL list. setPreSetScreenShots builds the
 * same kind of row with three fixed placeholder images.
 */
package com.drararia.push.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drararia.push.R;
import com.drararia.push.popuwindow.ScreenShotsPopu;
import com.drararia.push.view.ScreenShotHorizontalScrollView;
import com.drararia.push.view.ScreenShotsImageView;

import java.util.ArrayList;

public class AppInfoFragment extends BaseFragment implements View.OnClickListener {
    private ScreenShotHorizontalScrollView horizontalScrollView = null;
    private View contentView;
    private ArrayList<String> screenShotsUrls = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        horizontalScrollView = (ScreenShotHorizontalScrollView) contentView.findViewById(R.id.introduction_screen_shot_horizontalScrollView);
        // Four entries, so in setScreenShotsData the last index, 3, gets padding on both sides.
        screenShotsUrls = new ArrayList<>();
        screenShotsUrls.add("http://www.uimaker.com/uploads/allimg/120801/1_120801005405_1.png");
        screenShotsUrls.add("http://www.uimaker.com/uploads/allimg/120801/1_120801005405_1.png");
        screenShotsUrls.add("http://www.uimaker.com/uploads/allimg/120801/1_120801005405_1.png");
        screenShotsUrls.add("http://www.uimaker.com/uploads/allimg/120801/1_120801005405_1.png");

        // Needs horizontalScrollView and screenShotsUrls to be set above before it runs.
        setScreenShotsData();

        return contentView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 显示默认的截图占位图片
     */
    private void setPreSetScreenShots(){
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Always three placeholders, and only the third (i == 2) also gets right padding, which
        // closes the row's right edge.
        for (int i = 0; i < 3; i++) {
            ScreenShotsImageView imageView = new ScreenShotsImageView(getActivity());
            imageView.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.screen_shot_img_width), (int) getResources().getDimension(R.dimen.screen_shot_img_height)));
            int paddingleft = (int) getResources().getDimension(R.dimen.dip7);
            int padding = (int) getResources().getDimension(R.dimen.dip6);
            if (i != 2) {
                imageView.setPadding(paddingleft, padding, 0, padding);
            } else {
                imageView.setPadding(paddingleft, padding, paddingleft, padding);
            }
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.soft_introduction_default_screenshot));
            linearLayout.addView(imageView);
        }
        // A HorizontalScrollView accepts only one direct child, so the old row must be removed
        // before the new one is added, or addView throws.
        horizontalScrollView.removeAllViews();
        horizontalScrollView.addView(linearLayout);
    }
    /**
     * 设置 screen shots
     */
    private void setScreenShotsData() {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // When the list is null, the row on screen is left unchanged.
        if (screenShotsUrls != null) {
            for (int i = 0; i < screenShotsUrls.size(); i++) {
                ScreenShotsImageView imageView = new ScreenShotsImageView(getActivity());
                imageView.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.screen_shot_img_width), (int) getResources().getDimension(R.dimen.screen_shot_img_height)));
                int paddingleft = (int) getResources().getDimension(R.dimen.dip7);
                int padding = (int) getResources().getDimension(R.dimen.dip10);
                // Only the last image of a row of three or more gets right padding. With 2 URLs,
                // both images have left padding only; with 4 URLs, index 3 gets both sides.
                if (i != screenShotsUrls.size() - 1 || screenShotsUrls.size() < 3) {
                    imageView.setPadding(paddingleft, padding, 0, padding);
                } else {
                    imageView.setPadding(paddingleft, padding, paddingleft, padding);
                }
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                //这里的目的用于获取popu图片序号
                imageView.setOnClickListener(this);
                // The index is stored as an Integer, which onClick unboxes to pick the image the
                // popup starts at.
                imageView.setTag(i);
                // The placeholder stays visible until imageLoader replaces it with the downloaded
                // picture.
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.soft_introduction_default_screenshot));
                imageLoader.displayImage(screenShotsUrls.get(i), imageView, options);
                linearLayout.addView(imageView);
            }
            horizontalScrollView.removeAllViews();
            horizontalScrollView.addView(linearLayout);
        }
    }

    @Override
    public void onClick(View v) {
        // The cast relies on the Integer index tag, and only the screenshot views set in
        // setScreenShotsData register this listener.
        int position = (int) v.getTag();
        ScreenShotsPopu shotsPopu = new ScreenShotsPopu(getActivity(), position, screenShotsUrls);
        shotsPopu.showPop();
    }
}
