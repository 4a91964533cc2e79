/*
 * Collects a nickname as the last registration step, registers the account with the phone and
 * password passed in through the Intent, and on success logs in with the same credentials and
 * opens the main screen in a fresh task. startActivity puts phone and pwd into extras, which
 * onCreate reads back into fields. onClick validates the name and calls UserController.reg, whose
 * callback chains into login, whose own callback launches MainActivity. Each network callback
 * moves its UI work onto the main thread with runOnUiThread and shares one progress dialog, shown
 * on connect and dismissed when a request completes.
 */
package com.selratix.weijian.ui.user;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selratix.weijian.App;
import com.selratix.weijian.R;
import com.selratix.weijian.common.ToastUtil;
import com.selratix.weijian.common.UmengEventUtil;
import com.selratix.weijian.common.ValidateUtil;
import com.selratix.weijian.controller.user.UserController;
import com.selratix.weijian.network.core.callback.WebCallback;
import com.selratix.weijian.ui.MainActivity;
import com.selratix.weijian.ui.common.BaseActivity;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 完成昵称设置
 */
public class Register3Activity extends BaseActivity implements View.OnClickListener{

    TextView tvTitleCenter;
    ImageView ivTitleCenter;
    
    private EditText etSettingName;
    private RelativeLayout rlConfirm;
    private Button btnRandom;
    
    private Dialog dialog;
    
    private UserController userController;
    
    private String phone;
    private String pwd;
    
    /**
     * The extra keys "phone" and "pwd" must match the ones onCreate reads; starting this activity
     * any other way leaves both fields null.
     */
    public static void startActivity(Context context,String phone,String pwd)
    {
        Intent intent = new Intent(context,Register3Activity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("pwd", pwd);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register3);
        
        
        tvTitleCenter = (TextView)findViewById(R.id.tv_title_center);
        ivTitleCenter = (ImageView)findViewById(R.id.iv_title_center);
        tvTitleCenter.setText(R.string.setting_name);
        ivTitleCenter.setImageResource(R.drawable.icon_reg3);
        findViewById(R.id.ll_title_back).setOnClickListener(this);
        
        phone = getIntent().getStringExtra("phone");
        pwd = getIntent().getStringExtra("pwd");
        
       
        // One dialog instance is shared by the registration and login requests, so the login
        // started after a successful registration reuses it.
        dialog = new ProgressDialog(this);
        userController = UserController.getInstance(this);
        
        etSettingName = (EditText)findViewById(R.id.et_setting_name);
        rlConfirm = (RelativeLayout)findViewById(R.id.rl_confirm);
        btnRandom = (Button)findViewById(R.id.btn_random);
        
        // setFlags replaces the whole flag set of the button's paint with just the underline flag,
        // rather than adding to the existing flags.
        btnRandom.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        
        rlConfirm.setOnClickListener(this);
        btnRandom.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v == rlConfirm)
        {
            final String name = etSettingName.getText().toString();
            
            // The checks run in order and only the first failing one shows a toast; for example, a
            // 9-character name with no restricted characters fails only the length check.
            if(ValidateUtil.isFilterStr(name))
            {
                ToastUtil.showToast(this, "输入了限制字符");
            }
            else if(name.length()>8)
            {
                ToastUtil.showToast(this, "昵称过长");
            }
            else if(name.contains("_")||name.contains("$")||name.contains("&"))
            {
                ToastUtil.showToast(this, "不能带$_&等符号");
                etSettingName.requestFocus();
            }else{
            
            dialog.show();
            
              // In the callback, ret 0 counts as success and any other value is reported as the
              // phone number already being registered, whatever the exception argument holds.
              userController.reg(phone, pwd, true, name, new WebCallback<JSONObject>(){
                  
                  @Override
                  public void onProgress(AsyncHttpResponse resp,
                          long downloaded, long total) {
                  }
                  
                  @Override
                  public void onConnect(AsyncHttpResponse resp) {
                      runOnUiThread(new Runnable(){
                          public void run(){
                              dialog.show();
                          }});
                      
                  }

                  @Override
                  public void onCompleted(Exception e,
                          AsyncHttpResponse resp, final int ret, JSONObject jsonData) {
                      
                     // Toasts, the dialog and the chained login are all touched inside
                     // runOnUiThread, so they run on the main thread rather than the network
                     // callback's thread.
                     runOnUiThread(new Runnable(){
                          @Override
                          public void run() {
                              if(ret == 0){
                                  // The login reuses the credentials from the Intent, so a new
                                  // account goes straight to the main screen without another
                                  // screen.
                                  login(phone, pwd);
                                  UmengEventUtil.onEvent(Register3Activity.this, LoginActivity.EventTag.REGISTER_SUCCESS, "registerInfos", phone, "", "");
                              }else{
                                  ToastUtil.showToast(Register3Activity.this, "手机号已注册");
                                  UmengEventUtil.onEvent(Register3Activity.this, LoginActivity.EventTag.REGISTER_FAIL, "registerInfos", phone, ""+ret, "手机号已注册");
                              }
                              
                              dialog.dismiss();
                          }
                      });
                    }});
            
            }
            
        }else if(v==btnRandom)
        {
        }else if(v.getId()==R.id.ll_title_back){
            finish();
        }
        
    }
    
    private void login(String phone,String pwd){
        userController.login(phone, pwd, true, new WebCallback<JSONObject>(){
            @Override
            public void onProgress(AsyncHttpResponse resp,
                    long downloaded, long total) {
            }
            
            @Override
            public void onConnect(AsyncHttpResponse resp) {
                runOnUiThread(new Runnable(){
                    public void run(){
                        dialog.show();
                    }});
            }
            
            @Override
            public void onCompleted(final Exception e, final AsyncHttpResponse respData,final int ret, JSONObject data ) {
                
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        // A non-null exception counts as a connection failure, whatever ret holds.
                        if(e==null){
                            if(ret ==0)
                            {
                                ((App)getApplication()).finishAll();
                                Intent intent = new Intent(Register3Activity.this,MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                ToastUtil.showToast(Register3Activity.this, "登陆成功");
                            }else if(ret == -1)
                            {
                                try {
                                    // The server's error text arrives URL-encoded in the "err"
                                    // response header. If anything throws, such as a missing
                                    // header or a decoding error, the generic login-failed toast
                                    // is shown instead.
                                    String err = URLDecoder.decode(respData.headers().get("err"), "UTF-8");
                                    ToastUtil.showToast(Register3Activity.this, err);
                                } catch (Exception e1) {
                                    ToastUtil.showToast(Register3Activity.this, "登陆失败");
                                }
                         
                            }else if(ret==-2)
                            {
                                ToastUtil.showToast(Register3Activity.this, "连接服务器失败，请稍后登录");
                            }
                        }else{
                            ToastUtil.showToast(Register3Activity.this, "连接服务器失败，请稍后登录");
                        }

                        // This runs after every branch, so the dialog is dismissed whether login
                        // succeeded or failed.
                        dialog.dismiss();
                    }
                });
            }
        });
    }

}
