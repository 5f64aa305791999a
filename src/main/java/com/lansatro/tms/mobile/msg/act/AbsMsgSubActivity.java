/*
 * Base activity for the message screens: after the parent onCreate runs, it adds two right-side
 * navigation buttons, a search button that starts MsgSearchActivity and a help button with an
 * empty click handler.
 */
package com.lansatro.tms.mobile.msg.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lansatro.base.act.AbsSubActivity;
import com.lansatro.tms.mobile.internal.R;

/**
 * 描    述：消息子模块的基类
 * <p>
 */
public abstract class AbsMsgSubActivity extends AbsSubActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses get both buttons only by calling super.onCreate.
        initNavButton();
    }

    /**
     * 初始化导航条右侧按钮
     */
    private void initNavButton() {
        initRightNavButton1(R.drawable.base_nav_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AbsMsgSubActivity.this, MsgSearchActivity.class);
                startActivity(intent);
            }
        }, true);

        initRightNavButton2(R.drawable.base_nav_help, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }, true);
    }

}
