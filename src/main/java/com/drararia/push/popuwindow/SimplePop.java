/*
 * A confirm dialog built on the popup base: the constructor inflates a fixed layout, binds a
 * title, a message and two buttons, and replaces the layout's text only when given non-empty
 * strings. Either button closes the popup first and then calls the optional listener.
 */
package com.drararia.push.popuwindow;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drararia.push.R;

public class SimplePop extends BasePopuWindowView implements View.OnClickListener {
    private TextView titleTv, contentTv;
    private Button cancelBt, sureBt;
    private BtnClickLisener lisener;

    public SimplePop(Activity context, String title, String content, boolean isShowCancel) {
        super(context);
        // Must come before any show, because the base applies the animation only when it first
        // builds the popup.
        this.setAnimoStyle(R.style.dialog_anim_style);
        this.setContentView(R.layout.dialog_base_layout);
        // Must follow setContentView, because the lookups search contentView.
        this.initView();
        // A null or empty title or content keeps the text already in the layout.
        if (title != null && !title.equals("")) {
            titleTv.setText(title);
        }
        if (content != null && !content.equals("")) {
            contentTv.setText(content);
        }
        // GONE removes the cancel button from the layout instead of leaving a blank gap.
        if (!isShowCancel) {
            cancelBt.setVisibility(View.GONE);
        }
    }

    @Override
    public View initView() {
        titleTv = (TextView) findViewById(R.id.tv_title);
        contentTv = (TextView) findViewById(R.id.tv_content);
        sureBt = (Button) findViewById(R.id.btn_sure);
        cancelBt = (Button) findViewById(R.id.btn_cancel);
        sureBt.setOnClickListener(this);
        cancelBt.setOnClickListener(this);
        return contentView;
    }

    public Button getCancelBt() {
        return cancelBt;
    }

    public Button getSureBt() {
        return sureBt;
    }

    public void setLisener(BtnClickLisener lisener) {
        this.lisener = lisener;
    }

    public TextView getTitleTv() {
        return titleTv;
    }

    public TextView getContentTv() {
        return contentTv;
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the callback means the listener already sees isShowing() as false.
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                if (lisener != null) {
                    lisener.cancelClick();
                }
                break;
            case R.id.btn_sure:
                dismiss();
                if (lisener != null) {
                    lisener.sureClick();
                }
                break;
        }
    }

    /**
     * Receives the button presses after the popup has closed, and it may be left unset.
     */
    public interface BtnClickLisener {
        void cancelClick();

        void sureClick();
    }
}
