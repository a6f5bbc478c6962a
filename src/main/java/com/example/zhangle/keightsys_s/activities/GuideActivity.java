/*
 * Full-screen splash screen: one alpha animation runs on the icon, the logo and the text, and when
 * it ends the app opens LoginActivity_ and closes this screen. It extends BaseActivity directly,
 * so BaseActivityManager tracks it like the other screens.
 */
package com.example.zhangle.keightsys_s.activities;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.zhangle.keightsys_s.R;
import com.example.zhangle.keightsys_s.Utils.Util;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.AnimationRes;

/**
 * <li>描述:引导界面</li>
 */
@EActivity(R.layout.activity_guide)
@Fullscreen
public class GuideActivity extends BaseActivity {

    @ViewById
    ImageView start_icon;

    @ViewById
    TextView guide_zi;

    @ViewById
    ImageView guide_logo;

    /**
     * Injected by AndroidAnnotations from R.anim.alphaanimotion; the same instance is shared by
     * all three views.
     */
    @AnimationRes(R.anim.alphaanimotion)
    Animation alphaAnimotion;
    private Context mcontext = this;
    @AfterViews
    void initView(){
        // Logs the pixel size of 16 dp at this device's density.
        Log.i("dimin-->", "" + Util.dip2px(mcontext, 16.0F));
        start_icon.startAnimation(alphaAnimotion);
        guide_logo.startAnimation(alphaAnimotion);
        guide_zi.startAnimation(alphaAnimotion);
        // The listener is attached right after the animation starts; the end callback fires only
        // once the animation has run.
        alphaAnimotion.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Calling finish() after the launch removes the splash from the back stack, so
                // pressing back on the login screen does not return here.
                Intent intent = new Intent(mcontext,LoginActivity_.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
