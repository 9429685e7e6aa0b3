/*
 * Looks up a person by the number typed into the text field, shows their name and photo, and then
 * enrolls their fingerprint through a USB sensor. Three captures that match each other are merged
 * into one template, saved with the sensor service and posted to the school server as
 * comma-separated bytes. The lookup result in resultuser gates the capture button, and enrollidx
 * and regtemparray track capture progress. fingerno alternates between 0 and 1 after each accepted
 * upload, so a second finger is asked for. onCreate creates the sensor, a lookup must succeed
 * before capture starts, and onDestroy stops and closes the sensor.
 */
package com.example.is.activities.myis;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.is.ISApplication;
import com.example.is.R;
import com.example.is.bean.jsonbean.FingerSelectUserJsonBean;
import com.example.is.bean.login.LoginResultInfoBean;
import com.example.is.utils.net.http.ISHttpUtils;
import com.google.gson.Gson;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.ui.StatusBarUtil;
import com.obvalia.base.Utils.ui.UIUtils;
import com.obvalia.base.base.BaseActivitySimple;
import com.obvalia.httplibrary.CommonHttpCallback;
import com.quanetia.android.biometric.core.device.TransportType;
import com.quanetia.android.biometric.core.utils.LogHelper;
import com.quanetia.android.biometric.module.fingerprintreader.FingerprintCaptureListener;
import com.quanetia.android.biometric.module.fingerprintreader.FingerprintSensor;
import com.quanetia.android.biometric.module.fingerprintreader.FingprintFactory;
import com.quanetia.android.biometric.module.fingerprintreader.ZKFingerService;
import com.quanetia.android.biometric.module.fingerprintreader.exception.FingerprintException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BTActivity extends BaseActivitySimple implements View.OnClickListener{
	private TextView title;
	private TextView tv_info;
	private TextView tv_mo;
	private ImageView userimage;
	private ImageView mImage;
	private EditText mEditText = null;
	/**
	 * Which finger of the pair is being enrolled: 0 for the first, 1 for the second. It is flipped
	 * in the upload callback and sent as a string.
	 */
	private int fingerno=0;
	private Button btn1; 
	private Button cai;
	private FingerprintSensor fingerprintSensor = null;
	/**
	 * Set true once capture has started. It stops monitorFinger from opening the sensor twice and
	 * lets onDestroy skip stop and close on a sensor that never started.
	 */
	private boolean bstart = false;
	/**
	 * Count of accepted captures, from 0 to 3, which is also the index of the next free slot in
	 * regtemparray.
	 */
	private int enrollidx=0;
	/**
	 * Each of the three slots takes a full 2048-byte copy of one accepted template. clearFinger
	 * replaces the whole array.
	 */
	private byte[][] regtemparray = new byte[3][2048];  //register template buffer
	/**
	 * Receives the first ret bytes of the merged template. clearFinger resets it.
	 */
	private byte[] lastRegTemp = new byte[2048];
	private String schoolID;
	private String userID;
	private String resultstr;
	private String sendString;
	private String collectUrl;
	private String collectUrlteinfo;
	/**
	 * User id returned by the lookup, or null after a failed lookup. It must be non-empty before
	 * capture can start, and it is sent as teno.
	 */
	private String resultuser;
	private String resultuserName;
	private String resultuserimage;
	private static final int VID = 6997; 
	private static final int PID = 288;
	/**
	 * Static, so it is shared by every instance. startFingerprintSensor sets it to 3 when a sensor
	 * is created, and the capture button only starts capture when it equals 3.
	 */
	public static int intBTStatus = -1;
	public static boolean homebl=false;
	private LinearLayout layout;
	private ImageButton titleBack;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    requestWindowFeature(Window.FEATURE_NO_TITLE);  
		    setContentView(R.layout.bt_layout);
		    // School id, user id and school IP come from the login info held by the application.
		    // The IP becomes the prefix of both request URLs.
		    LoginResultInfoBean logininfo = ((ISApplication)getApplication()).getLoginInfo();
			schoolID = logininfo.getSchoolID();
			userID = logininfo.getUserID();
			String navicolor = logininfo.getNavicolor();
			String schoolIp=logininfo.getSchoolIp();
			// Must run before the status bar setup and the setText calls below, because those use
			// the views it finds.
			initdate();
			StatusBarUtil.initSystemBar(this,layout);			
			// When navicolor is absent or has no "0x" in it, the title bar gets the default color
			// resource.
			if(navicolor!=null&&navicolor.contains("0x")){
				navicolor.replace("0x", "#");
			}else{
				layout.setBackgroundColor(UIUtils.getColor(this, R.color.zhuangtailan));
			}
			title.setText(R.string.fingerprint_collection);
			userimage.setBackgroundResource(R.drawable.userbt);
			startFingerprintSensor();//启动指纹
			setBtStatus(1);
			collectUrl=schoolIp+getString(R.string.getcollecturl);
			collectUrlteinfo=schoolIp+getString(R.string.teinfo);
			btn1.setOnClickListener(this);
			cai.setOnClickListener(this);
			titleBack.setOnClickListener(this);
		 }
		
		/**
		 * Builds a parameter map with the vid and pid keys and asks the factory for a USB sensor.
		 * The sensor is only created here; monitorFinger opens it. If no sensor comes back,
		 * intBTStatus keeps its value, and the capture button shows the device-disconnected toast.
		 */
		private void startFingerprintSensor() {
			// Define output log level
			LogHelper.setLevel(Log.WARN);
			// Start fingerprint sensor
			Map<String, Object> fingerprintParams = new HashMap<>();
			//set vid
			fingerprintParams.put("param.key.vid", VID);
			//set pid
			fingerprintParams.put("param.key.pid", PID);
			fingerprintSensor = FingprintFactory.createFingerprintSensor(this, TransportType.USB, fingerprintParams);
			if(fingerprintSensor!=null){
				intBTStatus=3;
			}
		}
		
		/**
		 * Returns at once if capture is already running. Otherwise it opens device 0, registers
		 * the listener, starts capture and sets bstart. A FingerprintException from these calls is
		 * caught here and shown as a toast.
		 */
		public void monitorFinger() throws FingerprintException{
		    try {
		    	if(bstart){
		    		return;
		    	}
		        // Open fingerprint sensor
		        fingerprintSensor.open(0);
		        //set fingerprint capture listener
		        FingerprintCaptureListener listener = new FingerprintCaptureListener()
		        {
		            @Override
		            public void captureOK(final byte[] fpImage) {
		            }

		            @Override
		            public void captureError(final FingerprintException e) {
		                // capture error
		                runOnUiThread(new Runnable() {
		                    @Override
		                    public void run() {
		                            LogHelper.d("captureError  errno="+e.getErrorCode()+",Internal error code: "+e.getInternalErrorCode()+",message="+e.getMessage());
		                        }
		                    });
		                }

		            @Override
		            public void extractError(int i) {
		                runOnUiThread(new Runnable() {
		                    @Override
		                    public void run() {
		                    	showToastMsg(R.string.get_finger_failed);
		                    }
		                });
		            }

		            @Override
		            public void extractOK(final byte[] fpTemplate) 
		            {
		            	//extract the fingerprint feature to generate registration template or verify template
		                runOnUiThread(new Runnable() {
		                    @Override
		                    public void run() {
		                        // The second and third captures must match the one before them. A
		                        // verify score of 0 or below rejects the capture and asks for the
		                        // same finger again, leaving enrollidx as it was. The first
		                        // capture, at enrollidx 0, skips this check.
		                        if(enrollidx>0 && ZKFingerService.verify(regtemparray[enrollidx-1],fpTemplate)<=0)
		                        {
		                         	showToastMsg(R.string.place_finger);
		                            return;
		                        }
		                        // Once three captures are held and not yet reset, for example
		                        // while the upload is pending, further captures are rejected with
		                        // a toast.
		                        if(enrollidx>=3)
		                        {
		                        	Log.e("enrollidx","enrollidx>=3");
		                        	showToastMsg(R.string.click_too_fast);
		                            return;
		                        }
		                    	
		                        System.arraycopy(fpTemplate, 0, regtemparray[enrollidx], 0, 2048);
		                    	enrollidx++;
		                    	if(enrollidx == 3)
		                    	{
		                    		byte[] regTemp = new byte[2048];
		                    		int ret=0;
		                    		// Merges the three slots into regTemp. A positive ret counts
		                    		// as success and is used as the number of bytes copied into
		                    		// lastRegTemp.
		                    		ret= ZKFingerService.merge(regtemparray[0], regtemparray[1], regtemparray[2],regTemp);
		                    		if(ret > 0)
		                    		{
		                    			// Stored under "ISTeFinger" plus the logged-in userID, not
		                    			// the looked-up resultuser.
		                    			ZKFingerService.save(regTemp, "ISTeFinger"+userID); 
		                    			System.arraycopy(regTemp, 0, lastRegTemp,0, ret);
		                    			sendString="";
		                    			StringBuilder sb = new StringBuilder();
		                    			// Writes each of the 2048 bytes as a signed decimal
		                    			// followed by a comma, whatever ret was. For example,
		                    			// bytes 12 and -3 become "12,-3,", and the trailing comma
		                    			// is kept.
		                    			for(int i=0;i<2048;i++){
		                    				sb.append(regTemp[i]);
		                    				sb.append(",");
		                    			}
		                    			sendString=sb.toString();
		                    			Map<String, Object> paramsok = new HashMap<>();
		                    			paramsok.put("schoolid",schoolID);
		                    			paramsok.put("userid",userID);
		                    			paramsok.put("finger",sendString);
		                    			paramsok.put("teno",resultuser);
		                    			paramsok.put("fingerno",String.valueOf(fingerno));
		                    			// The looked-up resultuser goes in teno, and fingerno
		                    			// tells the server whether this is the first or second
		                    			// finger.
		                    			ISHttpUtils.post(collectUrl,null, paramsok, new CommonHttpCallback<String>() {		
		            						@Override
		            						public void onFail(String errorCode, String errorMessage) {
		            							tv_info.setText(R.string.register_fail);
		            						}		
		            						@Override
		            						public void onFail(int errorCode, String errorMessage) {
		            							tv_info.setText(R.string.register_fail);
		            						}		
		            						@Override
		            						public void onCancelled() {
		            						}		
		            						@Override
		            						public void onFinish() {
		            						}		
		            						@Override
		            						public void onProgress(double progress) {	}		
		            						@Override
		            						public void onSuccess(String response) {
		            							// Copies every top-level JSON key into the map with
		            							// its value as a string. An empty response or a
		            							// parse error leaves the map empty, which ends in
		            							// the network_error message.
		            							Map<String, Object> maps = new HashMap<>();
		            							 try {
		            								 if(response!=null&&!response.equals("")){
		            									JSONObject jsoni = new JSONObject(response);
		            	                    			Iterator<String> keys = jsoni.keys();
		            	                    			String keyName;
		            	                    			if(keys!=null){
		            	                    				while (keys.hasNext()) {
		            	        	                    			keyName = keys.next();
		            	        	                    			maps.put(keyName, jsoni.get(keyName).toString());
		            	                    				}
		            	                    			}
		            								 }
		            							} catch (JSONException e) {
		            								e.printStackTrace();
		            							} 
		            							if(maps.size()>0){
		            								// A non-empty result completes one finger. If
		            								// fingerno was 0, change_finger is appended and
		            								// fingerno becomes 1; if it was 1, it returns to 0.
		            								// Both branches reset enrollidx and the buffers, so
		            								// the still-running capture can take the next finger
		            								// without pressing the button again.
		            								resultstr = (String) maps.get("result");
		            								if(resultstr!=null&&!resultstr.equals("")){
		            				    				if(fingerno==0){
		            				    					tv_info.setText(resultstr+getString(R.string.change_finger));
		            				    					fingerno=fingerno+1;
		            				    					enrollidx = 0;
		            				    					clearFinger();
		            					                    }else{
		            					                    	tv_info.setText(resultstr);
		            					                    	fingerno=0;
		            					                    	enrollidx = 0;
		            					                    	clearFinger();
		            					                    }
		            								}else{
		            									tv_info.setText(R.string.network_error);
		            								}
		            							}else{
		            								tv_info.setText(R.string.network_error);
		            							}               							 
		            						}		
		            					});
		                    		}
		                    		else
		                    		{
		                                clearFinger();
		                            	showToastMsg(R.string.Acquisition_failure);
		                            }
		                    		
		                    	}else{
		                    		// Shows how many captures remain; after the first accepted
		                    		// capture, 3-1 gives 2.
		                    		showToastMsg(getString(R.string.need_place_more,3-enrollidx));
		                    	}
		                    		
		                    }});
		            	}
		        };
		        fingerprintSensor.setFingerprintCaptureListener(0, listener);
		        // Start capturing
		        fingerprintSensor.startCapture(0);
		        // Only set after startCapture succeeds. An exception leaves it false, so the next
		        // press tries again.
		        bstart=true;
		      } catch (FingerprintException e) {
		    	  showToastMsg(R.string.get_finger_failed);
		      }
		 }
		
		/**
		 * Looks up every view this screen uses, so it must run after setContentView.
		 */
		private void initdate() {
			 btn1 = (Button) findViewById(R.id.button1);
			 mEditText = (EditText) findViewById(R.id.btNameText);
			 tv_mo = (TextView) findViewById(R.id.tv_mo);
			 cai = (Button) findViewById(R.id.cai);
			 title=(TextView) findViewById(R.id.title);
			 tv_info=(TextView) findViewById(R.id.tv_info);
			 userimage = (ImageView) findViewById(R.id.userimage);
			 mImage = (ImageView) findViewById(R.id.image);
			 layout = (LinearLayout) findViewById(R.id.title_layout);
			 titleBack =(ImageButton) findViewById(R.id.titleBack);
		}
		@Override
		public void onResume() {
			super.onResume();
			homebl=true;
		}
		@Override
		public void onDestroy() {
			if(fingerprintSensor!=null){
				try {
					if(bstart){
						fingerprintSensor.stopCapture(0);
						fingerprintSensor.close(0);
						bstart=false;
					}
				} catch (FingerprintException e) {
					e.printStackTrace();
				}
				fingerprintSensor=null;
			}
			super.onDestroy();
		}
		/**
		 * 0 shows the openbt image; any other value shows the close image.
		 */
		public void setBtStatus(int btStatus) {
			mImage.setVisibility(View.VISIBLE);
			if(btStatus==0){			
				mImage.setBackgroundResource(R.drawable.openbt);
			}else{
				mImage.setBackgroundResource(R.drawable.close);
			}

		}
		@Override
		public void onClick(View view) {
			int id=view.getId();
			switch(id){
			// Resets enrollment before each lookup. An empty number shows a toast and sends no
			// request.
			case R.id.button1:	
				enrollidx = 0;
				clearFinger();
				String teno= mEditText.getText().toString();
				if(!teno.equals("")){
					tv_info.setText("");
					// Hides the soft keyboard so the result area is visible.
					InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);							              
		            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	                Map<String, Object> paramsok = new HashMap<>();
	                paramsok.put("schoolid",schoolID);
	                paramsok.put("teno",teno);
	                ISHttpUtils.post(collectUrlteinfo, null,paramsok, new CommonHttpCallback<String>() {                             
	                	@Override
	 					public void onFail(String errorCode, String errorMessage) {
	 						// A failed lookup clears resultuser, so the capture button refuses to
	 						// start.
	 						resultuser = null;
	 						BTActivity.this.showToastMsg(R.string.network_error);
	 					}		
	 					@Override
	 					public void onFail(int errorCode, String errorMessage) {
	 						resultuser = null;
	 						BTActivity.this.showToastMsg(R.string.network_error);
	 					}		
	 					@Override
	 					public void onCancelled() {
	 					}		
	 					@Override
	 					public void onFinish() {
	 					}		
	 					@Override
	 					public void onProgress(double progress) {	}		
	 					@Override
	 					public void onSuccess(String response) {
	 						try{
							if(response!=null&&!response.equals("")){
								Gson gson = new Gson();
								// Any exception during parsing or display is caught below and
								// reported as network_error.
								FingerSelectUserJsonBean info = gson.fromJson(response, FingerSelectUserJsonBean.class);
								String jtflag = info.getJtflag();
								String sub_no = info.getSub_no();
								// resultuser is stored before the name check, so an id with an
								// empty name still shows no_people but enables capture.
								resultuser = info.getUserID();
								resultuserName = info.getUserName();	
								resultuserimage=info.getUserImg();
								if(resultuser!=null&&!resultuser.equals("")&&(resultuserName!=null)&&!resultuserName.equals("")){
									// When jtflag is "1" and sub_no is present, sub_no is shown
									// instead of the user id.
									if(jtflag!=null&&jtflag.equals("1")&&sub_no!=null){
										tv_mo.setText(sub_no+"\n"+resultuserName);
									}else{
										tv_mo.setText(resultuser+"\n"+resultuserName);
									}
								}else{
									tv_mo.setText(R.string.no_people);
								}	
								// Glide shows the default user image while loading and if loading
								// fails.
								if(resultuserimage!=null&&!resultuserimage.equals("")){
									Glide.with(BTActivity.this)
									.load(resultuserimage)
									.placeholder(R.drawable.userbt)
									.error(R.drawable.userbt)
									.crossFade()
									.into(userimage);
								}else{
									 userimage.setImageDrawable (BTActivity.this.getResources().getDrawable(R.drawable.userbt));
								}
								BTActivity.this.showToastMsg(R.string.query_success);
							}
	 						}catch(Exception e){
	 							e.printStackTrace();
	 							BTActivity.this.showToastMsg(R.string.network_error);
	 						}
	 						
						}
	                 });
				}else{
					showToastMsg(R.string.input_is_empty);
				}break;
			case R.id.cai:
				// Capture needs both a looked-up user and a created sensor.
				if(resultuser!=null&&!resultuser.equals("")){
					if(intBTStatus==3){
						tv_info.setText(R.string.please_place_to_fingerprints);
						enrollidx = 0;
						clearFinger();
						try {
							// If capture is already running, monitorFinger returns at once, so a
							// repeated press only resets the buffers and the prompt.
							monitorFinger();
						} catch (FingerprintException e) {
							e.printStackTrace();
						}
					}else{
						ToastUtil.showToast(this,R.string.device_disconnected);
					}		
				}else{
					showToastMsg(R.string.no_objects_collected);
				}break;
			case R.id.titleBack:
				finish();
				break;
		}
	}
		
		/**
		 * Clears the service's stored templates and allocates fresh buffers. enrollidx is not
		 * touched here, so callers reset it themselves.
		 */
		private void clearFinger() {
			ZKFingerService.clear();
	        lastRegTemp = new byte[2048];
	        regtemparray=null;
	        regtemparray = new byte[3][2048];
	    }

		
		/**
		 * Starts this screen from any Context with a plain Intent and no extras.
		 */
		public static void startActivity(Context context) {
			Intent intent = new Intent(context, BTActivity.class);
			context.startActivity(intent);
		}
		
}
