/*
 * Signs a user in and can update the app. The chosen account type switches the shared HTTP manager
 * between its two base URLs, and the credentials go as JSON to the User/Query1001 request. A
 * successful reply either prompts for an update or stores the session values and opens the main
 * screen. Every onResume loads the stored account, password and account type back into the form.
 * The update path downloads an APK and passes it to the installer only when its package name and
 * signatures match the installed app.
 */
package com.example.zhangle.keightsys_s.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zhangle.keightsys_s.R;
import com.example.zhangle.keightsys_s.ResBean.ResLogin;
import com.example.zhangle.keightsys_s.Utils.Util;
import com.example.zhangle.keightsys_s.bean.HttpHandler;
import com.example.zhangle.keightsys_s.manager.MyHttpManager;
import com.example.zhangle.keightsys_s.view.AlterDialog;
import com.example.zhangle.keightsys_s.view.FloorDialog;
import com.example.zhangle.keightsys_s.view.MyLoadingDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_login)
@Fullscreen
public class LoginActivity extends BaseActivity {
    Context mContext = this;
    @ViewById
    Button login_action;
    @ViewById
    EditText login_id;
    @ViewById
    EditText login_psw;
    @ViewById
    CheckBox remenber_psw;
    @ViewById
    TextView find_psw;
    @ViewById
    TextView zhuce_false;
    @ViewById
    TextView login_type;

    private FloorDialog dialog;
    private AlterDialog alterDialog;
    /**
     * Created in init and shown before each login request; both the success and failure callbacks
     * dismiss it.
     */
    private MyLoadingDialog myLoadingDialog;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Util.isShowing = false;
    }

    @AfterViews
    void init() {
        myLoadingDialog = new MyLoadingDialog(mContext, R.style.custom_dialog);
    }

    @Click
    void login_type() {
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("实盘账户");
        arrayList.add("模拟账户");
        dialog = new FloorDialog(mContext, R.style.custom_dialog, arrayList);
        dialog.show();
        dialog.setFloorDialogListener(new FloorDialog.FloorDialogListener() {
            @Override
            public void onSelect(String floor, int id) {
                login_type.setText(floor);
                if (floor.contains("实盘")) {
                    MyHttpManager.getInstance().setRealUrl();
                } else {
                    MyHttpManager.getInstance().setMoniUrl();
                }
            }
        });
    }

    @Click
    void zhuce_false() {
        // Ignores repeat taps while a screen launch is pending; onPostCreate in this and other
        // activities resets the flag.
        if (!Util.isShowing) {
            Util.isShowing = true;
            Intent intent = new Intent(mContext, ZhuCeActivity_.class);
            startActivity(intent);
        }
    }

    @Click
    void find_psw() {
        if (!Util.isShowing) {
            Util.isShowing = true;
            Intent intent = new Intent(mContext, ForgetActivity_.class);
            startActivity(intent);
        }
    }

    @Click
    void login_action() {
        // Both fields must be non-empty; otherwise only a toast is shown and no request is sent.
        if (TextUtils.isEmpty(login_id.getText().toString()) || TextUtils.isEmpty(login_psw.getText().toString())) {
            Toast.makeText(this, "帐号或密码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Account", login_id.getText().toString());
                // The password is hashed twice. The MD5 of the typed text is uppercased and
                // Util.MD5Pwd is appended, then that string is hashed again and uppercased, so the
                // typed password never goes into the JSON.
                String pwd = Util.getMD5(Util.getMD5(login_psw.getText().toString())
                        .toUpperCase() + Util.MD5Pwd).toUpperCase();
                jsonObject.put("Pwd", pwd);
                jsonObject.put("PlatformName", "K8S_android");
                String loginJson = jsonObject.toString();
                myLoadingDialog.show();
                Login(loginJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Background
    void Login(final String loginJson) {
        MyHttpManager.getInstance().request(
                loginJson,
                "User",
                "Query1001", new HttpHandler() {
                    @Override
                    public void success(String jsonString) {
                        myLoadingDialog.dismiss();
                        // the response carries the session token, so its body is not logged
                        Log.i("login_result", "response received");
                        try {
                            final ResLogin resLogin = Util.coverClassFromJson(jsonString, ResLogin.class);
                            // A code of "0" means the login succeeded; any other code shows the
                            // server's message. Parsing or getter errors fall to the catch, which
                            // reports them as a connection failure.
                            if (resLogin.getCode().equalsIgnoreCase("0")) {
                                // Only version "1.0", compared ignoring case, goes on to sign in.
                                // Any other reported version shows the update dialog instead, and
                                // confirming it starts updateApp.
                                if (!resLogin.getTresult().getVersion().equalsIgnoreCase("1.0")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            alterDialog = new AlterDialog(mContext, R.style.custom_dialog, "有新版本更新：" + resLogin.getTresult().getVersion());
                                            alterDialog.show();
                                            alterDialog.setClickListener(new AlterDialog.ClickListener() {
                                                @Override
                                                public void tryAgain() {
                                                    updateApp();
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    Util.setStoredString(mContext, "UserName", resLogin.getTresult().getName());
                                    Util.setStoredString(mContext, Account, login_id.getText().toString());
                                    Util.setStoredString(mContext, token, resLogin.getTresult().getToken());
                                    Util.setStoredString(mContext, LoginType, login_type.getText().toString());
                                    // An ID of 0 is stored as 2; any other ID is stored as
                                    // returned.
                                    if (resLogin.getTresult().getID() == 0) {
                                        Util.setStoredInt(mContext, "USERID", 2);
                                    } else {
                                        Util.setStoredInt(mContext, "USERID", resLogin.getTresult().getID());
                                    }
                                    // The password is kept only when the box is ticked. Storing
                                    // null otherwise makes onResume untick the box and clear the
                                    // field next time.
                                    if (remenber_psw.isChecked()) {
                                        Util.setStoredString(mContext, PSW, login_psw.getText().toString());
                                    } else {
                                        Util.setStoredString(mContext, PSW, null);
                                    }
                                    Intent intent = new Intent(LoginActivity.this, MainActivity_.class);
                                    startActivity(intent);
                                    // Analytics sign-in reads the account stored a few lines
                                    // above, so this must come after that setStoredString call.
                                    MobclickAgent.onProfileSignIn(Util.getStoredString(mContext, Account, null));
                                    // finish removes the login screen, so pressing back from the
                                    // main screen does not return here.
                                    finish();
                                }
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(LoginActivity.this, resLogin.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Parse errors go through the same failure path as a network error, so
                            // the loading dialog is dismissed and the connection toast shown.
                            failure(jsonString);
                        }
                    }

                    @Override
                    public void failure(String jsonString) {
                        myLoadingDialog.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LoginActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                        // The + "" lets a null payload be logged as the text "null".
                        Log.i("login_failure", jsonString + "");
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen comes back, so text typed before leaving is replaced by the
        // stored values. The base URL is set again here to match the stored type. With no stored
        // type, "实盘账户" is used and requests go to the real URL.
        String loginid = Util.getStoredString(mContext, Account, null);
        login_id.setText(loginid);
        String loginpws = Util.getStoredString(mContext, PSW, null);
        if (loginpws != null) {
            remenber_psw.setChecked(true);
            login_psw.setText(loginpws);
        } else {
            remenber_psw.setChecked(false);
            login_psw.setText(null);
        }
        if (Util.getStoredString(mContext, LoginType, "实盘账户").contains("实盘")) {
            login_type.setText("实盘账户");
            MyHttpManager.getInstance().setRealUrl();
        } else {
            login_type.setText("模拟账户");
            MyHttpManager.getInstance().setMoniUrl();
        }
    }

    /**
     * Runs on the main thread. The client uses the retries and timeout fields, one retry and 3000
     * ms. The host comes from the keightsys.host system property, with a fixed fallback address,
     * on port 7076.
     */
    @UiThread
    void updateApp() {
        Toast.makeText(this, "开始在后台下载", Toast.LENGTH_SHORT).show();
        client = new AsyncHttpClient();
        client.setMaxRetriesAndTimeout(retries, timeout);
        client.get("http://" + System.getProperty("keightsys.host", "203.0.113.10") + ":7076/update/k8s.apk", new AsyncHttpResponseHandler() {

            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Re-enables the login button that onProgress disabled while the download ran.
                login_action.setEnabled(true);
                String path = Util.getApkDir() + "k8s.apk";
                File apkfile = new File(path);
                // try-with-resources closes the stream even if the write throws. A failed write is
                // only printed, and the signer check below then rejects any file it cannot read as
                // a package.
                try (OutputStream out = new FileOutputStream(apkfile)) {
                    out.write(bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An archive whose package name or signatures differ from the installed app is
                // deleted and reported as a failed download, so it is never installed.
                if (!hasSameSigner(path)) {
                    apkfile.delete();
                    Toast.makeText(LoginActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                Util.installApk(mContext, path);

            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // Disabled on each progress report so no login can start during the download.
                login_action.setEnabled(false);
            }

            // Called once the request has failed after its retries; the button is re-enabled and a
            // failure toast shown, and nothing is written to disk.
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                login_action.setEnabled(true);
                Toast.makeText(LoginActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns true only when the APK at path parses, carries at least one signature and has this
     * app's package name, and its signature array equals the installed one element by element in
     * the same order. If the installed package cannot be found, the result is also false.
     */
    private boolean hasSameSigner(String path) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Download settings read by updateApp: one retry and a 3000 ms timeout.
     */
    private static int retries = 1;
    private static int timeout = 3000;
    private AsyncHttpClient client;
    private NotificationManager manager;
    private Notification notification;
    private Intent intent = null;
    private PendingIntent pIntent = null;
}
