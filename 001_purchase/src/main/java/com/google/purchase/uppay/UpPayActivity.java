/*
 * Hosts the UnionPay plugin. onCreate either moves the task to the background when the intent's
 * ctlFlag is "initial", or starts the plugin with the "tn" extra. The plugin's answer arrives in
 * onActivityResult, which maps it to 0, -1 or -2, passes it to UpPay.sendResult and finishes. A
 * static handler and static instance let other threads show a toast on, or close, the most
 * recently created activity. timerCancle stores the current time and closes the activity after a
 * random 1 to 15 minutes.
 */
package com.google.purchase.uppay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.unionpay.UPPayAssistEx;

import java.util.Random;

public class UpPayActivity extends Activity{
	static UpPayActivity instance;
	/**
	 * what 2 shows obj as a toast and what 3 finishes the activity; both act on the static
	 * instance set in onCreate.
	 */
	static Handler handler = new  Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 2:
					Toast.makeText(instance, (String)msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case 3:
					instance.finish();
					break;
				default:
					break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		Log.i("UpPayActivity", "onCreate");
		// 解析intent传来的参数

		Intent intent = getIntent();
		String flag = intent.getStringExtra("ctlFlag");
		Log.i("UpPayActivity", "flag="+flag);
		if (flag != null && flag.equals("initial")) {
			// The activity itself stays alive; no payment is started on this path.
			moveTaskToBack(false);
		} else {
			String tn = intent.getStringExtra("tn");
			if(tn!=null){
				startUnionPay(tn);
			}
		}
		
	}
	
	protected void onPause() {
		super.onPause();
		Log.i("UpPayActivity", "onPause");
	}
	
	protected void onResume() {
		super.onResume();
		Log.i("UpPayActivity", "onResume");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("UpPayActivity", "onDestroy");
		
	}
	
	private void startUnionPay(String tn){
		String serverMode = "00";
		int ret = UPPayAssistEx.startPay(this, null, null, tn, serverMode);
		// Both buttons report failure (-1) and close, so installing the plugin does not resume
		// this payment.
		if(ret == 2 || ret == -1){
            Log.e("UpPayActivity", " plugin not found or need upgrade!!!");
           
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("完成购买需要安装银联支付控件，是否安装？");					
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							UPPayAssistEx.installUPPayPlugin(UpPayActivity.this);
							UpPay.sendResult(-1);
							UpPayActivity.this.finish();
							dialog.dismiss();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							UpPay.sendResult(-1);
							UpPayActivity.this.finish();
							dialog.dismiss();
						}
					});
			builder.create().show();
        }
		Log.e("UpPayActivity", ""+ret);
	}
	
	
	/**
	 * No data leaves -1; "success" gives 0, "cancel" gives -2, and "fail" or any other text keeps
	 * -1.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//支付控件返回字符串: success 成功, fail 失败, cancel 取消
		int result = -1;
		if (data != null) {
			Bundle bundle = data.getExtras();
			String pay_result = bundle.getString("pay_result");
			if (pay_result.equalsIgnoreCase("success")) {
				result = 0;
			} else if (pay_result.equalsIgnoreCase("fail")) {
			} else if (pay_result.equalsIgnoreCase("cancel")) {
				result = -2;
			}
		}
		UpPay.sendResult(result);
		finish();
	}
	
	public void showUIToast(String msg){
		Message message = handler.obtainMessage(2);
		message.obj = msg;
		message.sendToTarget();
	}
	
	public void timerCancle(){
		saveInitTime();
		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					Log.i("UpPayActivity", "timerCancle thread");
					long l = System.currentTimeMillis();
					// Math.abs(nextInt()) % 15 ranges from 0 to 14, so the delay is 1 to 15
					// minutes; a draw of 37 gives 37 % 15 + 1 = 8, which sleeps 480000 ms.
					int sleep = 1 + Math.abs(new Random(l).nextInt()) % 15;

					Log.i("UpPayActivity", "sleep="+60000*sleep);
					sleep(60000*sleep);
					Log.i("UpPayActivity", "timerCancle exit");
					Message message = handler.obtainMessage(3);
					message.sendToTarget();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}			
		}.start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
    /**
     * Any touch-down closes the activity without calling UpPay.sendResult.
     */
    public boolean onTouchEvent(MotionEvent event){ 
        if(event.getAction() == MotionEvent.ACTION_DOWN){
        	Log.i("UpPayActivity", "onTouchEvent");
        	finish();
        }      
        return super.onTouchEvent(event);
    }
	
	/**
	 * commit writes synchronously, under key "mills" in the "RecordInitTime" preferences.
	 */
	private void saveInitTime(){
		SharedPreferences share = getApplicationContext().getSharedPreferences("RecordInitTime", Context.MODE_PRIVATE);
		SharedPreferences.Editor e =share.edit();
		e.putLong("mills", System.currentTimeMillis());
		e.commit();
	}
}
