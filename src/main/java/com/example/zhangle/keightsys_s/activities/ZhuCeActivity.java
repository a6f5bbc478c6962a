/*
 * Registration screen. As the user types, listeners check the phone, email and both password
 * fields, record each result in a boolean flag, and swap the field background between the normal
 * and error drawables; the sex radio group fills a string. Submitting checks that every field and
 * the sex are filled and that all three flags are true. It then builds a JSON body, shows the
 * loading dialog and sends the body from a background thread through MyHttpManager. On a success
 * code the returned account is stored in preferences and the screen closes; otherwise a toast
 * shows the server's message or a connection failure.
 */
package com.example.zhangle.keightsys_s.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zhangle.keightsys_s.R;
import com.example.zhangle.keightsys_s.ResBean.ResZhuce;
import com.example.zhangle.keightsys_s.Utils.Util;
import com.example.zhangle.keightsys_s.bean.HttpHandler;
import com.example.zhangle.keightsys_s.manager.MyHttpManager;
import com.example.zhangle.keightsys_s.view.MyLoadingDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_zhu_ce)
@Fullscreen
public class ZhuCeActivity extends BaseActivity {
    @ViewById
    EditText zhuce_name;
    @ViewById
    EditText zhuce_phone;
    @ViewById
    EditText zhuce_email;
    @ViewById
    EditText zhuce_psw;
    @ViewById
    EditText zhuce_repsw;
    @ViewById
    RadioGroup zhuce_sex;
    @ViewById
    Button zhuce_action;
    @ViewById
    TextView zhuce_cancel;
    /**
     * Held so the inner listeners and background callbacks can reach the activity as a Context.
     */
    private Context mContext = this;
    private MyLoadingDialog myLoadingDialog;
    /**
     * The three flags start false, so a field that was never edited counts as invalid until its
     * listener runs; only cheakphone, cheakemail and cheakpsw write them.
     */
    private boolean phoneIsOk = false;
    private boolean emailIsOk = false;
    private boolean repswIsOk = false;
    /**
     * Stays null until a radio button is checked; the submit check treats null as empty.
     */
    private String sex = null;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Clears the static flag that ProductAdapter sets when a buy or sale tap posts an order
        // event; while the flag is true, further taps are ignored.
        Util.isShowing = false;
    }

    @AfterViews
    void init() {
        // Created once per activity; shown in zhuce_action and dismissed in both HTTP callbacks.
        myLoadingDialog = new MyLoadingDialog(mContext, R.style.custom_dialog);
        zhuce_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than radio_nan yields the second value.
                if (checkedId == R.id.radio_nan) {
                    sex = "男士";
                } else {
                    sex = "女士";
                }
            }
        });
        zhuce_email.addTextChangedListener(new TextWatcher() {
                                               @Override
                                               public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                               }

                                               @Override
                                               public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                   // onTextChanged runs after the text has changed, so
                                                   // cheakemail reads the new content on every
                                                   // keystroke.
                                                   cheakemail();
                                               }

                                               @Override
                                               public void afterTextChanged(Editable s) {

                                               }
                                           }
        );
        zhuce_phone.addTextChangedListener(new TextWatcher() {
                                               @Override
                                               public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                               }

                                               @Override
                                               public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                   cheakphone();
                                               }

                                               @Override
                                               public void afterTextChanged(Editable s) {

                                               }
                                           }
        );
        zhuce_psw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both password fields call the same check, so editing either one compares them
                // again.
                cheakpsw();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        zhuce_repsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                cheakpsw();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Click
    void zhuce_cancel() {
        finish();
    }

    @Click
    void zhuce_action() {
        String name = zhuce_name.getText().toString();
        String phone = zhuce_phone.getText().toString();
        String email = zhuce_email.getText().toString();
        String psw = zhuce_psw.getText().toString();
        String repsw = zhuce_repsw.getText().toString();
        // Empty fields are rejected before the flags are looked at; TextUtils.isEmpty also treats
        // the null sex as empty.
        if (TextUtils.isEmpty(sex) || TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(email) || TextUtils.isEmpty(psw) || TextUtils.isEmpty(repsw)) {
            Toast.makeText(this, "请填写正确的信息", Toast.LENGTH_SHORT).show();
        } else {
            if (phoneIsOk && emailIsOk && repswIsOk) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("Name", name);
                    jsonObject.put("Phone", phone);
                    jsonObject.put("Email", email);
                    // The password goes through Util.getMD5, is upper-cased, has Util.MD5Pwd
                    // appended, goes through getMD5 again and is upper-cased again; the plain text
                    // is never put in the body.
                    jsonObject.put("Password", Util.getMD5(Util.getMD5(psw).toUpperCase() + Util.MD5Pwd).toUpperCase());
                    // Zhuce is annotated @Background, so this call returns at once and the dialog
                    // below is shown while the request runs.
                    Zhuce(jsonObject.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                myLoadingDialog.show();

            } else {
                Toast.makeText(this, "请填写正确的信息", Toast.LENGTH_SHORT).show();
            }
        }


    }

    @Background
    void Zhuce(String json) {
        MyHttpManager.getInstance().setMoniUrl();
        // Sends the body with the names User and Query1000; the success and failure callbacks
        // below both dismiss the loading dialog.
        MyHttpManager.getInstance().request(json, "User", "Query1000", new HttpHandler() {
            @Override
            public void success(final String jsonString) {
                Log.i("zhuce-->", jsonString);
                // UI work is posted with runOnUiThread so it runs on the main thread, whichever
                // thread invokes the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myLoadingDialog.dismiss();
                    }
                });
                final ResZhuce resZhuce = Util.coverClassFromJson(jsonString, ResZhuce.class);
                // A code of "0", compared ignoring case, is treated as success; any other code
                // shows the message from the response.
                if (resZhuce.getCode().equalsIgnoreCase("0")) {
                    // On success the returned account is saved under Account, the stored PSW is
                    // set to null and LoginType gets a fixed label, all before the toast and
                    // finish.
                    Util.setStoredString(mContext, Account, resZhuce.getTresult().getAccount());
                    Util.setStoredString(mContext, PSW, null);
                    Util.setStoredString(mContext, LoginType, "模拟账户");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ZhuCeActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ZhuCeActivity.this, resZhuce.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void failure(String jsonString) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myLoadingDialog.dismiss();
                        Toast.makeText(ZhuCeActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void cheakphone() {
        // Requires exactly 11 characters and a pattern match; for example 13800000000 passes,
        // while 23800000000 or the 10-digit 1380000000 fails.
        if (zhuce_phone.getText().toString().length() == 11 && isChinesePhoneNumber(zhuce_phone.getText().toString())) {
            zhuce_phone.setBackgroundResource(R.drawable.input_bg_icon);
            phoneIsOk = true;
        } else {
            zhuce_phone.setBackgroundResource(R.drawable.input_wrong_icon);
            phoneIsOk = false;
        }
    }

    /**
     * Returns false for null or empty input; otherwise returns true only for a 1 followed by
     * exactly ten digits. Any exception from matching is printed and false is returned.
     */
    public static boolean isChinesePhoneNumber(String number) {
        boolean result = false;
        if (!TextUtils.isEmpty(number)) {
            try {
                Pattern p = Pattern.compile("^1[0-9]{10}$");
                Matcher m = p.matcher(number);
                result = m.matches();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private void cheakemail() {
        String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(zhuce_email.getText().toString());
        if (m.matches()) {
            zhuce_email.setBackgroundResource(R.drawable.input_bg_icon);
            emailIsOk = true;
        } else {
            zhuce_email.setBackgroundResource(R.drawable.input_wrong_icon);
            emailIsOk = false;
        }
    }

    private void cheakpsw() {
        // Two empty fields count as equal, so repswIsOk becomes true; the empty check in
        // zhuce_action still blocks submission in that case. Both fields are marked together
        // because either one may be the wrong one.
        if (!zhuce_repsw.getText().toString().equals(zhuce_psw.getText().toString())) {
            zhuce_psw.setBackgroundResource(R.drawable.input_wrong_icon);
            zhuce_repsw.setBackgroundResource(R.drawable.input_wrong_icon);
            repswIsOk = false;
        } else {
            zhuce_psw.setBackgroundResource(R.drawable.input_bg_icon);
            zhuce_repsw.setBackgroundResource(R.drawable.input_bg_icon);
            repswIsOk = true;
        }
    }
}
