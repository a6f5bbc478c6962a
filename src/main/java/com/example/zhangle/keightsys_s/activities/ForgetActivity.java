/*
 * Reads five fields, checks them on the device, then sends account, phone, email and a
 * double-hashed password as JSON on a background thread. A loading dialog is shown before the
 * request and dismissed on the UI thread whichever callback arrives. On success the stored
 * password is removed and the screen closes, while a server error shows its Message and leaves the
 * form open.
 */
package com.example.zhangle.keightsys_s.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zhangle.keightsys_s.R;
import com.example.zhangle.keightsys_s.ResBean.ResZhuce;
import com.example.zhangle.keightsys_s.Utils.Util;
import com.example.zhangle.keightsys_s.bean.HttpHandler;
import com.example.zhangle.keightsys_s.manager.MyHttpManager;
import com.example.zhangle.keightsys_s.view.MyLoadingDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码：帐号、手机、邮箱与服务器上的记录相符时，把密码重置为新填的密码(User/Query1003)。
 * 请求发往登录界面当前选中的服务器。
 */
@EActivity(R.layout.activity_forget)
@Fullscreen
public class ForgetActivity extends BaseActivity {
    @ViewById
    EditText forget_account;
    @ViewById
    EditText forget_phone;
    @ViewById
    EditText forget_email;
    @ViewById
    EditText forget_psw;
    @ViewById
    EditText forget_repsw;
    @ViewById
    Button forget_action;
    @ViewById
    TextView forget_cancel;
    private Context mContext = this;
    private MyLoadingDialog myLoadingDialog;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Once this screen has been created it clears the shared flag that stops a screen from
        // being opened twice, so the next screen can open.
        Util.isShowing = false;
    }

    @AfterViews
    void init() {
        // Built after the views are injected; forget_action relies on it existing when it calls
        // show().
        myLoadingDialog = new MyLoadingDialog(mContext, R.style.custom_dialog);
    }

    @Click
    void forget_cancel() {
        finish();
    }

    @Click
    void forget_action() {
        String account = forget_account.getText().toString();
        String phone = forget_phone.getText().toString();
        String email = forget_email.getText().toString();
        String psw = forget_psw.getText().toString();
        String repsw = forget_repsw.getText().toString();
        String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        // Any failed check shows the same toast and sends nothing, so the user is not told which
        // field is wrong.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(email) || TextUtils.isEmpty(psw) || TextUtils.isEmpty(repsw)
                || !ZhuCeActivity.isChinesePhoneNumber(phone) || !email.matches(strPattern) || !psw.equals(repsw)) {
            Toast.makeText(this, "请填写正确的信息", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Account", account);
            jsonObject.put("Phone", phone);
            jsonObject.put("Email", email);
            // Hashed as MD5(upper-case MD5(psw) + Util.MD5Pwd), upper-cased again, so the JSON
            // carries 32 upper-case hex characters and never the plain text.
            jsonObject.put("Password", Util.getMD5(Util.getMD5(psw).toUpperCase() + Util.MD5Pwd).toUpperCase());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both callbacks dismiss it, so it stays up until the server answers or the request fails.
        myLoadingDialog.show();
        Forget(jsonObject.toString());
    }

    /**
     * AndroidAnnotations runs this on a background thread, keeping the network call off the UI
     * thread; the callbacks touch the dialog and toasts only through runOnUiThread.
     */
    @Background
    void Forget(String json) {
        MyHttpManager.getInstance().request(json, "User", "Query1003", new HttpHandler() {
            @Override
            public void success(String jsonString) {
                Log.i("forget-->", jsonString);
                final ResZhuce res = Util.coverClassFromJson(jsonString, ResZhuce.class);
                if (res.getCode().equalsIgnoreCase("0")) {
                    // Runs on the callback's thread before posting; a null value removes the PSW
                    // key, so no old password stays stored after a reset.
                    Util.setStoredString(mContext, PSW, null);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myLoadingDialog.dismiss();
                        if (res.getCode().equalsIgnoreCase("0")) {
                            Toast.makeText(ForgetActivity.this, "密码重置成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(ForgetActivity.this, res.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void failure(String jsonString) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myLoadingDialog.dismiss();
                        Toast.makeText(ForgetActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
