/*
 * Collects a name, phone number and two password entries, checks them in a fixed order, and posts
 * the name, phone and password as form parameters. The reply is parsed as JSON: status "0" shows
 * the server's info text, status "1" stores the member status, token and name in the shared
 * application object and closes the screen, and anything else shows a generic failure toast. The
 * fields filled by check_inputbox are read later by the request body and by return_data, so the
 * checks must run before the request is built.
 */
package com.bradano.keluoli;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bradano.application.UILApplication;
import com.bradano.http.StringRequest;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity{
	
	
	@ViewInject(id = R.id.register_name_txt)
	EditText register_name_txt;
	@ViewInject(id = R.id.register_phone_txt)
	EditText register_phone_txt;
	@ViewInject(id = R.id.register_password_txt)
	EditText register_password_txt;
    @ViewInject(id = R.id.register_password_confirm_txt)
    EditText register_password_confirm_txt;
	
	@ViewInject(click = "clickEvent",id = R.id.register_button)
	TextView register_button;
	
	@ViewInject(id = R.id.top_text)
	TextView top_text;
	@ViewInject(click = "clickEvent",id = R.id.top_back)
	ImageView top_back;
	
	UILApplication application;
	
	/**
	 * Tag passed with each queued request so this screen's requests are grouped in the
	 * application's request queue.
	 */
	String TAG = "REGISTER";
	/**
	 * Filled from the JSON reply in return_data.
	 */
	String status = "";
	String info = "";
	String token = "";
	/**
	 * Trimmed inputs captured when the button is pressed; getParams reads name, phone and pwd only
	 * when Volley builds the request body.
	 */
	String name = "";
	String phone = "";
	String pwd = "";
	String pwd_confirm = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		init();
	}
	
	private void init(){
		application = (UILApplication) getApplicationContext();
		top_text.setText("快捷注册");
	}

	/**
	 * Bound through the ViewInject click attribute on the back arrow and the register button.
	 */
	public void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.register_button:
			check_inputbox();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs the checks in order, and only the first failing one shows a toast. Because both
	 * passwords are trimmed first, "abc " and "abc" count as matching. The request is posted only
	 * when every check passes.
	 */
	private void check_inputbox(){
		name = register_name_txt.getText().toString().trim();
		phone = register_phone_txt.getText().toString().trim();
		pwd = register_password_txt.getText().toString().trim();
		pwd_confirm = register_password_confirm_txt.getText().toString().trim();
		if (name.equals("")){
			showToast(this, getString(R.string.register_name));
		}else if (phone.equals("")){
			showToast(this, getString(R.string.register_phone));
		} else if (phone.length()!=8 && phone.length()!=11){
           showToast(this, "请输入正确电话号码");
       }else if (pwd.equals("")){
			showToast(this, getString(R.string.register_password));
		}else if (pwd_confirm.equals("")){
			showToast(this, getString(R.string.register_password_confirm));
		}else if (pwd.equals(pwd_confirm)){
			post_register();
		}else{
			showToast(this, "密码不一致");
		}
	}
	
	
	
	private void post_register(){
		// Starts the loading dialog; both the success and error listeners end it.
		onDialogStart();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://app.example/Member/app/Reg.aspx",
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response) {
                    	return_data(response);
                    	onDialogEnd();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	showToast(RegisterActivity.this, "提交失败");
                    	System.out.println("VolleyError-" + error);
                    	onDialogEnd();
                    }
        })
        {
            @Override
            protected Map<String, String> getParams(){
            	Map<String, String> params = new HashMap<String, String>();
            	params.put("name", name);
            	params.put("phone", phone);
            	params.put("pwd", pwd);
            	return params;
            }
        };
        application.addToRequestQueue(stringRequest,TAG);
	}
	
	private void return_data(String response){
		// Reset so that a reply whose status cannot be read leaves "" and falls through to the
		// generic failure toast.
		status = "";
		try{
			// Keys are read in the order status, info, token; a missing key throws and skips the
			// later ones, which keep their earlier values.
			status = new JSONObject(response).getString("status");
			info = new JSONObject(response).getString("info");
			token = new JSONObject(response).getString("token");
		}catch (Exception e){
			System.out.println(e.toString());
		}		
		
		if (status.equals("0")){
			showToast(RegisterActivity.this, info);
		}else if (status.equals("1")){
			// Stores the login state that ReservationDetailActivity later checks against "1" to
			// prefill the member name.
			application.setMember_status(status);
			application.setMember_token(token);
			application.setMember_name(name);
			finish();
		}else{
			showToast(RegisterActivity.this, "提交失败");
		}
	}
	

}
