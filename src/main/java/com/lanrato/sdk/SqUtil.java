/*
 * Bridges a Unity game and RiverSDKApi through static methods. Calls from Unity arrive as JSON
 * strings, which are parsed into Bundles or lists and passed to the SDK. SDK callbacks are turned
 * back into JSON and sent to Unity through AndroidToUnity.SendSDKMessage, tagged with the string
 * constants declared below. All methods share `_context` and `riverSDKApi`, so Init must run
 * before anything else. Ad channel payloads and a pending deep link are collected as they arrive
 * and attached to the next login success; a deep link that arrives after login is sent on its own.
 */
package com.lanrato.sdk;

import android.os.Bundle;
import android.util.Log;

import com.eyugame.mysdk.AndroidToUnity;
import com.lanrato.riversdk.common.utils.SpHelper;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SqUtil {

	/**
	 * Activity passed to every SDK call and used for runOnUiThread; it stays null until Init runs,
	 * so any public method called earlier throws a NullPointerException.
	 */
	private static AtlasPluginDemoActivity _context;
	/**
	 * Set to true after the first Init. A repeated Init only logs a warning, then replaces the
	 * context and calls initUtil again; that second call skips SDK setup because riverSDKApi is
	 * already set.
	 */
	public  static boolean isCreate = false;
	/**
	 * These constants are the message names passed as the first argument of SendSDKMessage;
	 * changing a value changes the name Unity receives.
	 */
	public  static final String LOGIN_SUCCESS = "loginSuccess";
	public  static final String LOGIN_FAIL = "loginFail";
	public  static final String DEEP_LINK_CALL_BACK = "deepLinkCallBack";
 
	public  static final String LOGIN_STATUS = "loginStatus";
	public  static final String RECHAGE_SUCCESS = "rechargeSuccess";
	public  static final String RECHAGE_FAIL = "rechageFail";
 
	public  static final String REQUIRE_ITEM_PRICE_SUCCESS = "requireItemPriceSuccess";
	public  static final String REQUIRE_ITEM_PRICE_FAIL = "requireItemPriceFail";
	public  static final String GET_BUTTON_LIST_BACK = "GetButtonListBack";
	
	public  static final String LOGIN_OUT = "loginOut";
	public  static final String OPEN_FAQ_VIEW_SUCCESS = "OpenFAQViewSuccess";
 
	public  static final String BUILD_SUCCESS = "buildSuccess";
	public  static final String BUILD_FAIL = "buildFail";
	
	/**
	 * JSON of the most recent ad channel payload; stays empty until the channel callback fires.
	 */
	private static String _channel = "";
	/**
	 * Every channel payload received, in arrival order; duplicates are kept and the list is never
	 * cleared here.
	 */
	private static ArrayList<String> _channelList =  new ArrayList<String>();
	/**
	 * Becomes true on the first successful login and is not reset in this class; it decides
	 * whether a deep link is sent at once or held for the login payload.
	 */
	private static boolean isLogin = false;
	/**
	 * Deep link JSON waiting to be delivered; it is emptied after it is sent either on its own or
	 * inside the login payload.
	 */
	private static String _deepLink = "";
	
	/**
	 * Created once in initUtil; null before Init.
	 */
	public static RiverSDKApi riverSDKApi ;
	
	public static String rewardKey = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	
	/**
	 * Must be called first with the hosting activity. `_context` is assigned before initUtil
	 * because every SDK registration inside it uses the context.
	 */
	public static void Init(AtlasPluginDemoActivity context){
		if(isCreate){
			Log.d(AtlasPluginDemoActivity.TAG,"----------sqInit-----------------" + "重复初始化");
		}
		_context = context;
		
		initUtil();
		
		isCreate = true;
		int currentPid = android.os.Process.myPid();
		int tid = android.os.Process.myTid();
		Log.d(AtlasPluginDemoActivity.TAG,"----------sqInit----------------"+ "初始化：pid:"+currentPid +",tid:"+tid);
	}
	
	/**
	 * Runs the SDK setup only while riverSDKApi is null, so the callbacks are registered once per
	 * process. The steps run in this order: channel callback, sqSDKInit, onCreate, then the
	 * switch-account callback.
	 */
	private static void initUtil(){
		if(riverSDKApi == null)
		{ 
			riverSDKApi = RiverSDKApi.getInstance("global");
			
			// Handles each non-null payload. It is serialised to JSON, appended to the channel
			// list and made the current channel. When its "type" is "deep_link", it also becomes
			// the pending deep link. For example, a payload {type: deep_link, …} received before
			// login is only stored, and loginSuccess delivers it later.
			riverSDKApi.sqSDKSetAdChannelDataCallback(_context, new SDKCallback() {
        		@Override
        		public void onResult(int status,Map<String,String> params){
        			if(params != null){
		        		String channelString = AndroidToUnity.JSONStringer(params);
		        		_channelList.add(channelString);
		        		_channel = channelString;
		        		
		        		try{	
		        			if("deep_link".equals(params.get("type"))){
		        				_deepLink = channelString;
		        				sendDeppLinkToUnity();
		        			}
		        		}catch (Exception e) {
		        			Log.d(AtlasPluginDemoActivity.TAG, "sqSDKSetAdChannelDataCallback" + e.getMessage()+","+e.getStackTrace());
		        		}
        			}
        		}
        	}); 
				
			riverSDKApi.sqSDKInit(_context, new SDKCallback() {
        		@Override
        		public void onResult(int status,Map<String,String> params){
        			// Only logs the init result. params is read without a null check, so a null
        			// map would throw here.
        			Log.d(AtlasPluginDemoActivity.TAG,"----------sqSDKInit-------------" +
        					params.get("packageName") + "  :" +
        					params.get("gid") + "  :" +
        					params.get("pid") + " :" +
        					params.get("ptCode") + " :" +
        					params.get("device"));	
        		}
        	});   
			
			riverSDKApi.onCreate(_context);
			// Account switches reuse the login paths. Status 1 goes to loginSuccess and anything
			// else to loginFailed; both add "fun"="switchAcoountLogin" so Unity can tell this flow
			// from auto login. The SDK's map is modified in place, so it must be mutable.
			riverSDKApi.sqSDKSetSwitchAccountCallback(new SDKCallback() {
			
				@Override
				public void onResult(int status, Map<String, String> params) {
					if(1 == status){
						params.put("fun", "switchAcoountLogin");
						SqUtil.loginSuccess(params);
					}else {
						 
						String msg = params.get("msg");
						params.put("fun", "switchAcoountLogin");
						SqUtil.loginFailed(params);
					}
					
				}
			});
		}
		
		Log.i(AtlasPluginDemoActivity.TAG,"InitSDk----------------");
	}
	
	/**
	 * Each list element is already a JSON string, so the result is an array of strings rather than
	 * nested objects. Two payloads give ["{…}","{…}"], and an empty list gives "[]".
	 */
	private static String GetChannelList(){
		JSONArray jsonArray = new JSONArray();
		
		int count =_channelList.size();
		for(int i =0; i< count; ++i){
			
			String channelJson = _channelList.get(i);
			jsonArray.put(channelJson);
		}
		
		return jsonArray.toString();
	}
	
	/**
	 * Sends the pending deep link as {"deepLink": …} only once the user is logged in, then empties
	 * it so it is not sent twice. Before login it is left in place for loginSuccess to include.
	 */
	private static void sendDeppLinkToUnity(){
		if(isLogin){
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("deepLink", _deepLink);
				String strMessage = AndroidToUnity.JSONStringer(map);
				Log.i(AtlasPluginDemoActivity.TAG, strMessage);
				AndroidToUnity.instance().SendSDKMessage(DEEP_LINK_CALL_BACK,strMessage);	
				_deepLink = "";
		}
	}
		 
	/**
	 * Starts auto login on the UI thread. The callback tags the map with "fun"="autoLogin" before
	 * branching, so both the success and the failure messages carry it.
	 */
	public static void sqSDKAutoLogin(){
		Log.i(AtlasPluginDemoActivity.TAG,"sqSDKAutoLogin----------------");
		_context.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {                                   
				riverSDKApi.sqSDKAutoLogin(_context,  new SDKCallback() {
        		@Override
        		public void onResult(int status,Map<String,String> params){
        			params.put("fun", "autoLogin");
        			if(1 == status){ 
        				SqUtil.loginSuccess(params);
        			}else {
        				SqUtil.loginFailed(params);
        			}
        		}
        		 });
			}
		});

	}
	
	
	/**
	 * Builds a text summary for the log only. It then adds "channel", "channelList" and "deepLink"
	 * to the SDK's map and sends the whole map to Unity as LOGIN_SUCCESS.
	 */
	private static void loginSuccess(Map<String,String> params ){
		String userType = params.get("userType");
		UserType type = UserType.toUserType(userType);
		String txtUserType = "";
		txtUserType = "userType:" + "    \n";

		txtUserType += "userId:" +params.get("userId")+ "    \n";
		txtUserType += "sign:" +  params.get("sign")+ "    \n";
		txtUserType += "timeStamp:" +  params.get("timeStamp")+ "    \n";
		txtUserType += "dev:" +  params.get("device")+ "    \n";
		txtUserType += "gameCode:" +  params.get("gameCode")+ "    \n";
		txtUserType += "channelId:" +  params.get("channelId") + "    \n";
		txtUserType += "isGPbind:" +  params.get("is_gp_bind")+ "    \n";
		txtUserType += "isFBbind:" +  params.get("is_fb_bind")+ "   \n ";
		txtUserType += "isTWbind" +  params.get("is_tw_bind");
		
		String strMessage =  txtUserType;
		Log.i(AtlasPluginDemoActivity.TAG, strMessage);
		
		params.put("channel",  _channel);
		String channelString = "";
		// If building the channel list throws, the exception is logged and "channelList" is sent
		// as an empty string.
		try{
			channelString = GetChannelList();
		}catch(Exception e){
			Log.i(AtlasPluginDemoActivity.TAG,"loginSuccess channelList exception" +  e.getMessage()+","+e.getStackTrace());
		}
		
		params.put("channelList",  channelString);
		params.put("deepLink",  _deepLink);
		
        Log.i(AtlasPluginDemoActivity.TAG, "渠道参数:" + _channel);
        Log.i(AtlasPluginDemoActivity.TAG, "渠道列表参数:" + channelString);
        Log.i(AtlasPluginDemoActivity.TAG, "深度连接参数:" + _deepLink);
		
		strMessage = AndroidToUnity.JSONStringer(params);
		Log.i(AtlasPluginDemoActivity.TAG, strMessage);
		
		AndroidToUnity.instance().SendSDKMessage(LOGIN_SUCCESS,strMessage);
		// isLogin is set after the message is sent. From then on, deep links are forwarded right
		// away by sendDeppLinkToUnity.
		isLogin = true;
		
		// The pending deep link has just gone out inside the login payload, so it is emptied to
		// avoid a second delivery.
		_deepLink = "";
	}
	
		/**
		 * Forwards the SDK's failure map unchanged as LOGIN_FAIL.
		 */
		private static void loginFailed(Map<String,String> params ){
			String strMessage = AndroidToUnity.JSONStringer(params);
			AndroidToUnity.instance().SendSDKMessage(LOGIN_FAIL,strMessage);
		}
	
	/**
	 * Expects a JSON object string; if it does not parse, the method returns without telling
	 * Unity. When a required field is missing, getString throws, the exception is caught and
	 * printed, no purchase starts and Unity gets no reply.
	 */
	public static void requestSDKRcharge(String param){
		Log.i(AtlasPluginDemoActivity.TAG,"requestSDKRcharge----------------");
		
		JSONObject jsonObject = AndroidToUnity.StringToJsonObject(param);
		if(jsonObject == null){
			return;
		}
		
		try {
			Bundle bundle = new Bundle();
			// "purchaseType" is optional: {"purchaseType":2,…} gives 2, and leaving it out gives
			// 1.
			int purchaseType = 1;
			if(jsonObject.has("purchaseType")){
				purchaseType = jsonObject.getInt("purchaseType");
				 
			} 
			 
			// The keys roleId, roleName, roleLevel, serverId, productId, cpOrderId, remark and
			// cpProductId are all required.
			String roleId = jsonObject.getString("roleId");
			String roleName = jsonObject.getString("roleName");
			String roleLevel = jsonObject.getString("roleLevel");
			String serverId = jsonObject.getString("serverId");
			String productId = jsonObject.getString("productId");
			String cpOrderId = jsonObject.getString("cpOrderId");
			String remark= jsonObject.getString("remark");
			
			String cpProductId= jsonObject.getString("cpProductId");
			
			Bundle sdkBundle = new Bundle();
			sdkBundle.putString("roleId", roleId);
			sdkBundle.putString("roleName", roleName);
			sdkBundle.putString("roleLevel", roleLevel);
			sdkBundle.putString("serverId", serverId);
			sdkBundle.putString("productId", productId);
			sdkBundle.putString("remark", remark);
			sdkBundle.putInt("purchaseType", purchaseType);
			sdkBundle.putString("cpOrderId", cpOrderId);
			sdkBundle.putString("cpProductId", cpProductId);
			// "openLimited" is always true, whatever the input holds.
			sdkBundle.putBoolean("openLimited" , true);
			
			// Status 1 sends the SDK's full map as RECHAGE_SUCCESS; any other status sends it as
			// RECHAGE_FAIL.
			riverSDKApi.sqSDKInAppPurchase(_context, sdkBundle, new SDKCallback() {
        		@Override
        		public void onResult(int status,Map<String,String> params){
        			if(1 == status){
                        String message = "productId: " + params.get("productId");
                        Log.i(AtlasPluginDemoActivity.TAG, message);
            			String strMessage = AndroidToUnity.JSONStringer(params);
        				AndroidToUnity.instance().SendSDKMessage(RECHAGE_SUCCESS,strMessage);
        			}	
        			else {
                        String message = "message: " + params.get("msg");
                        Log.i(AtlasPluginDemoActivity.TAG, message);
            			String strMessage = AndroidToUnity.JSONStringer(params);
        				AndroidToUnity.instance().SendSDKMessage(RECHAGE_FAIL,strMessage);
        			}
        		}
        	});
			
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
			
		}
	}
	
	
	/**
	 * Asks the SDK for product details, passing type through unchanged: requireSubItemPrice sets
	 * 2, while requireItemPrice keeps the runnable's default. Exceptions thrown while making the
	 * request are only logged, and Unity gets no reply for them.
	 */
	public static void uiRequireItemPrice(List<String> itemList,int type){

		Log.i(AtlasPluginDemoActivity.TAG,"uiRequireItemPrice----------------list:" + "size = " + itemList.size());
		
		try{
			riverSDKApi.sqSDKRequestGoogleSkuDetail(_context, type,itemList,  new SDKCallback() {
                @Override
                public void onResult(int status,Map<String,String> params){
					Log.i(AtlasPluginDemoActivity.TAG, "uiRequireItemPrice callBack" + "--" +
							"statusCode: " + status);
					if(1 == status){
                        // On success each value is a JSON string, and only its "price" field is
                        // kept. {"sku1":"{\"price\":\"$0.99\"}"} becomes {"sku1":"$0.99"}. Values
                        // that do not parse as JSON, or that have no "price", are left out.
                        Iterator iter = params.entrySet().iterator();
                        Map<String,String> resMap = new HashMap<String, String>();
                        while(iter.hasNext()){
                            Map.Entry entry = (Map.Entry)iter.next();
                            Object key = entry.getKey();
                            Object val = entry.getValue();
                            JSONObject jsonObject = AndroidToUnity.StringToJsonObject((String)val);
                            if(jsonObject != null){
                                String priceString = "";
                                try{
                                    priceString = jsonObject.getString("price");
                                }catch (Exception e){
                                    priceString = "";
                                }
                                if(priceString !=""){
                                    resMap.put((String)key, priceString);
                                }
                            }
                            Log.i(AtlasPluginDemoActivity.TAG, "key=" + key + "---value=" + val);
                        }

						String strMessage = AndroidToUnity.JSONStringer(resMap);
						AndroidToUnity.instance().SendSDKMessage(REQUIRE_ITEM_PRICE_SUCCESS,strMessage);
					}else{
                        Log.i(AtlasPluginDemoActivity.TAG, "requireItemPrice---------------" + "error:" + status);
                        Iterator iter = params.entrySet().iterator();
                        while(iter.hasNext()){
                            Map.Entry entry = (Map.Entry)iter.next();
                            Object key = entry.getKey();
                            Object val = entry.getValue();
                            Log.i(AtlasPluginDemoActivity.TAG, "key=" + key + "---value=" + val);
                        }
						// On failure only the numeric status is sent, as text; for example, status
						// 3 is sent as "3".
						AndroidToUnity.instance().SendSDKMessage(REQUIRE_ITEM_PRICE_FAIL,"" + status);
					}
                }
            });
		}catch (Exception e) {
            Log.i(AtlasPluginDemoActivity.TAG, "requireItemPriceError----------------" + e.getMessage());
		}  
	}
	
	/**
	 * Expects a JSON array of product ids. If the string does not parse, the method returns. The
	 * ids are copied into a list, and the request is posted to the UI thread.
	 */
	public static void requireItemPrice(String param){
		Log.i(AtlasPluginDemoActivity.TAG,"requireItemPrice----------------");
		JSONArray jsonArray = AndroidToUnity.StringToJsonArray( param);
		if(jsonArray == null){
			return;
		}
		
		try {
			List<String> itemList = new ArrayList<String>();
			String product;
			for (int i = 0; i < jsonArray.length(); i++) {
				product = jsonArray.getString(i);
				itemList.add(product);
			}
			
			RequireItemRunable runnable = new RequireItemRunable(itemList);
			_context.runOnUiThread(runnable);
			 
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace(); 
 
		}
	}
	
	/**
	 * Same as requireItemPrice, except SetItemType(2) is called before posting so that the lookup
	 * uses type 2.
	 */
	public static void requireSubItemPrice(String param){
		Log.i(AtlasPluginDemoActivity.TAG,"requireSubItemPrice----------------");
		JSONArray jsonArray = AndroidToUnity.StringToJsonArray( param);
		if(jsonArray == null){
			return;
		}
		
		try {
			List<String> itemList = new ArrayList<String>();
			String product;
			for (int i = 0; i < jsonArray.length(); i++) {
				product = jsonArray.getString(i);
				itemList.add(product);
			}
			
			RequireItemRunable runnable = new RequireItemRunable(itemList);
			runnable.SetItemType(2);
			_context.runOnUiThread(runnable);
			 
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace(); 
 
		}
	}
	
	/**
	 * serverId, roleId, roleName, level and roleLevel are required; vipLevel defaults to "1" and
	 * money to "0". Some keys are renamed for the SDK: serverId becomes "serverCode", money
	 * becomes "diamonds" and level becomes "castleLevel".
	 */
	public static void reportServerCode(String param){
		Log.i(AtlasPluginDemoActivity.TAG,"reportServerCode----------------");
		JSONObject jsonObject = AndroidToUnity.StringToJsonObject( param);
		if(jsonObject == null){
			return;
		}
		
		try {
			

			String serverId = jsonObject.getString("serverId");
			String roleId = jsonObject.getString("roleId");
			String roleName = jsonObject.getString("roleName");
			String level = jsonObject.getString("level");
			String roleLevel = jsonObject.getString("roleLevel");
			
			String vipLevel = "1";
			String money = "0";
			if(jsonObject.has("vipLevel")){
				vipLevel = jsonObject.getString("vipLevel");
				 
			} 
			
			if(jsonObject.has("money")){
				money = jsonObject.getString("money");
				 
			} 
			
			Log.i(AtlasPluginDemoActivity.TAG,"reportServerCode----param--serverId:" + serverId + "," +
					"roleId:" + roleId  + "," +
					"roleName:" + roleName);
			
			Bundle sdkBundle = new Bundle();
			sdkBundle.putString("serverCode", serverId);
			sdkBundle.putString("roleId", roleId);
			sdkBundle.putString("roleName", roleName); 
			sdkBundle.putString("roleLevel", roleLevel); 
			 
			sdkBundle.putString("vipLevel", vipLevel); 
			sdkBundle.putString("diamonds", money); 
			sdkBundle.putString("castleLevel", level); 
			
			riverSDKApi.sqSDKReportServerCode(_context,sdkBundle);
			
			 
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace(); 
 
		}
	}
	
	/**
	 * serverId, roleId and roleName are all required. If any is missing, the exception is caught
	 * and printed and the SDK is not called.
	 */
	public static void sqSDKReportCreateCharacterCode(String param){
		Log.i(AtlasPluginDemoActivity.TAG,"sqSDKReportCreateCharacterCode----------------");
		JSONObject jsonObject = AndroidToUnity.StringToJsonObject( param);
		if(jsonObject == null){
			return;
		}
		
		try {

			String serverId = jsonObject.getString("serverId");
			String roleId = jsonObject.getString("roleId");
			String roleName = jsonObject.getString("roleName");
			Log.i(AtlasPluginDemoActivity.TAG,"reportServerCode----param--serverId:" + serverId + "," +
					"roleId:" + roleId  + "," +
					"roleName:" + roleName);
			
			riverSDKApi.sqSDKReportCreateCharacterCode(_context,serverId,roleId, roleName);
			
			 
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace(); 
 
		}
	}
	
	
	/**
	 * Both "eventName" and "eventValues" are required; if either is missing, the JSONException is
	 * caught and nothing is tracked. For example, {"eventName":"lv","eventValues":{"a":1,"b":"x"}}
	 * makes two calls: (lv, a, "1") and (lv, b, "x").
	 */
	public static void appsflyerUpLoad(String param){
		Log.i(AtlasPluginDemoActivity.TAG,"appsflyerUpLoad----------------" + param);
		JSONObject jsonObject = AndroidToUnity.StringToJsonObject( param);
		if(jsonObject == null){
			return;
		}
		
		try {
			String eventName = jsonObject.getString("eventName");
			// eventValues must be a JSON object. Each value is turned into text with
			// String.valueOf. When the object is empty, nothing is sent.
			JSONObject values = jsonObject.getJSONObject("eventValues");
			Map<String,String> map  = new HashMap<String,String>();
			Iterator<String> iter=values.keys();
			String valueKey = "";
			String valueValue = "";
			String jsonArrayValue = "";
			 
			// each key/value pair is passed on to the SDK as its own event
			while(iter.hasNext()){
				valueKey=iter.next();
				valueValue=String.valueOf(values.get(valueKey));
				riverSDKApi.sqSDKTrackGameEvent(eventName,valueKey,valueValue);
				
				
				map.put(valueKey,valueValue);
				
				jsonArrayValue += "key:" + valueKey + ",value:" + valueValue + "\n";
				
			}
			
			Log.i(AtlasPluginDemoActivity.TAG,"appsflyerUpLoad---success:" + 
					"eventName:" + eventName + "," + 
					"eventValue:" + jsonArrayValue);
			
			 
		}catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace(); 
 
		}
	}
	
	
	/**
	 * Shows the FAQ view on the UI thread; the view callbacks only write to the log.
	 */
	public static void openFAQ(){
		_context.runOnUiThread(new Runnable() {
			@Override
			public void run() {  
				riverSDKApi.sqSDKPresentFAQView(_context,new ShowViewCallback() {
            		@Override
                    public void onViewShow() {
            			Log.i(AtlasPluginDemoActivity.TAG, "faq: onViewShow");
			    	}
            		
                    @Override
                    public void onViewDismiss() {
                        Log.i(AtlasPluginDemoActivity.TAG, "faq: onViewDismiss");
                    }
            	});
			}
		});
    }
	
	
	
	/**
	 * linkContent is captured by the Runnable, so it must stay effectively final. The view
	 * callbacks only write to the log.
	 */
	public static void OpenLink(String linkContent){
		_context.runOnUiThread(new Runnable() {
			@Override
			public void run() {  
				riverSDKApi.sqSDKOpenLink(_context,linkContent,new ShowViewCallback() {
            		@Override
                    public void onViewShow() {
            			Log.i(AtlasPluginDemoActivity.TAG, "faq: onViewShow");
			    	}

            		
                    @Override
                    public void onViewDismiss() {
                        Log.i(AtlasPluginDemoActivity.TAG, "faq: onViewDismiss");
                    }
            	});
			}
		});
    }
	
	/**
	 * Logs the process and thread ids on the calling thread and again inside the Runnable, so the
	 * two lines show the switch to the UI thread before the user center opens.
	 */
	public static void requestSDKUserProfile(){
		int currentPid = android.os.Process.myPid();
		int tid = android.os.Process.myTid();
		Log.d(AtlasPluginDemoActivity.TAG,"----------requestSDKUserProfile----------------"+ "1：pid:"+currentPid +",tid:"+tid);
		
		_context.runOnUiThread(new Runnable() {
			@Override
			public void run() { 
				int currentPid = android.os.Process.myPid();
				int tid = android.os.Process.myTid();
				Log.d(AtlasPluginDemoActivity.TAG,"----------requestSDKUserProfile----------------"+ "2：pid:"+currentPid +",tid:"+tid);
				riverSDKApi.sqSDKPresentUserCenterView(_context, new ShowViewCallback() {
                     
					@Override
					public void onViewShow() {
						 
						Log.i(AtlasPluginDemoActivity.TAG, "UserCenter onViewShow");
						
					}

					@Override
					public void onViewDismiss() {
						Log.i(AtlasPluginDemoActivity.TAG, "UserCenter onViewDismiss");
						
						
					}
					
			});
			}
		});
    }


	
	/**
	 * Returns "" if Init has not run or if reading the stored value throws; otherwise it returns
	 * what SpHelper holds under PREF_GPID, or "" when nothing is stored.
	 */
	public static String GetGoogleAdvertisingId(){
		String gpid = "";
		try {
			if(_context != null && riverSDKApi != null)
			{
				// reads the Google Play advertising id cached by the SDK
				gpid = SpHelper.get(_context,  "RIVERSDK_LOGIN_SP_STORAGE", "PREF_GPID", "");
				
			}
		} catch (Exception e) {

			Log.v(AtlasPluginDemoActivity.TAG, "GetGoogleAdvertisingId获取失败" + e.getMessage() + e.getStackTrace());
		}

		return gpid;
	}
	
	
	/**
	 * Ignores the status and always sends GET_BUTTON_LIST_BACK. The raw "list" string is
	 * forwarded, or "" when the map has no such entry.
	 */
	public static void sqSdkGetButtonList(){
		Log.i(AtlasPluginDemoActivity.TAG,"sqSdkGetButtonList----------------");
		try {
			riverSDKApi.sqSDKGetButtonList(_context, new SDKCallback() {
    			
    			@Override
    			public void onResult(int status,Map<String,String> params){
    				String  buttonListStr = "";
    				if(params.get("list")!= null)
    				{
    					buttonListStr  = params.get("list");
    				}
    				Log.i(AtlasPluginDemoActivity.TAG, "params: sqSDKGetButtonList:" + "PARAMS:" + buttonListStr);
    				
    				AndroidToUnity.instance().SendSDKMessage(GET_BUTTON_LIST_BACK,buttonListStr);
                }
            });
			
		} catch (Exception e) {

			Log.v(AtlasPluginDemoActivity.TAG, "sqSdkGetButtonList获取失败" + e.getMessage() + e.getStackTrace());
		}

	}
}
