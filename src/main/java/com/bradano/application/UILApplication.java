/*
 * Application subclass that sets up app-wide services once at process start, then serves as a
 * shared store of settings. onCreate turns on StrictMode logging in debuggable builds, then
 * configures the global image loader and its display options, the request manager, the cached
 * preferences and screen size, and finally the map SDK. String settings are read from one private
 * preferences file into fields. Getters return those in-memory copies, and each string setter
 * updates the field and then commits it under the same key. A single Volley queue is created
 * lazily and shared, with requests tagged so that a whole tag can be cancelled at once.
 */
package com.bradano.application;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.android.http.RequestManager;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.SDKInitializer;
import com.bradano.common.SystemHelper;
import com.bradano.keluoli.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class UILApplication extends Application{
	/**ImageLoader使用的显示模式**/
	public static DisplayImageOptions options;
	
	/**
	 * Default tag given to requests added with no tag or an empty tag; cancelPendingRequests(TAG)
	 * cancels all of those together.
	 */
	public final String TAG = "VolleyPatterns";
	/**
	 * Created on first use by getRequestQueue and null until then, which cancelPendingRequests
	 * checks for.
	 */
	private RequestQueue requestQueue;

	/**
	 * Each string field mirrors the preference key of the same name: SharedPreferences_init loads
	 * it and the matching setter writes it back.
	 */
	private String home_json;
	private String store_json;
	private String sotre_hot;
	private String city_name;
	private String member_token;
	private String member_name;
	private String member_pic;
	private String member_push;
	private String member_sex;
	private String member_phone;
	private String member_address;
	private String member_address_id;
	private String pay_means;
	
	private String member_status;
	
	private String first_start_flag;

	/**
	 * Filled from the display metrics at startup; the setters change only memory and never persist
	 * these values.
	 */
	private int screenWidth;// 屏幕的宽度
	private int screenHeight;// 屏幕的高度
	
	/**
	 * Every string setter needs this; it is assigned in SharedPreferences_init during onCreate.
	 */
	private SharedPreferences sharedPreferences;

	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void onCreate() {

		super.onCreate();
		// Tests the debuggable bit, which is nonzero only for debuggable builds, so release builds
		// skip StrictMode entirely.
		if(0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				// The thread policy only logs disk reads, disk writes and network access that
				// happen on this thread.
				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder() 
			        .detectDiskReads() 
			        .detectDiskWrites() 
			        .detectNetwork() 
			        .penaltyLog() 
			        .build()); 
				// penaltyDeath means a leaked SQLite object kills the process, but this applies in
				// debuggable builds only.
				StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder() 
			        .detectLeakedSqlLiteObjects() 
			        .penaltyLog() 
			        .penaltyDeath() 
			        .build()); 
			}
		}
		// 设置图片缓存的配置
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				;
		// The loader runs at thread priority NORM_PRIORITY - 2 = 3 and keeps one decoded size per
		// URI in memory. It names disk-cache files by MD5 hash and serves the newest task first
		// (LIFO).
		ImageLoaderConfiguration config = builder.build();
		// Must run before any image is requested from the loader.
		ImageLoader.getInstance().init(config);
		// Shared display options: memory and disk cache, EXIF orientation applied, 500 ms fade-in,
		// and the same placeholder for loading, empty URI and failure. RGB_565 stores 2 bytes per
		// pixel, so a 1000x1000 bitmap takes 2,000,000 bytes instead of 4,000,000 with ARGB_8888.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true)					//true：图片缓存到SD card
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)		//内存优化；ARGB8888;RGB565
				/**设置图片在下载期间显示的图片**/				
				.displayer(new FadeInBitmapDisplayer(500))
				.showStubImage(R.drawable.nopic)
				.showImageForEmptyUri(R.drawable.nopic)
				.showImageOnFail(R.drawable.nopic)
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();
		
		// Initialize RequestManager
		RequestManager.getInstance().init(getApplicationContext());
		
		// Loads cached settings and screen size before anything can read them through the getters.
		SharedPreferences_init();
		// 初始化地图SDK
		SDKInitializer.initialize(getApplicationContext());
		
	}
	/*****************************************SharedPreferences********************************************/
	private void SharedPreferences_init(){
		// Defaults: "" for text values, "0" for sotre_hot, member_status, member_push, member_sex
		// and first_start_flag, and a fixed city name for city_name.
		sharedPreferences = getSharedPreferences("keluoli_sysini", MODE_PRIVATE);
		home_json = sharedPreferences.getString("home_json", "");
		store_json = sharedPreferences.getString("store_json", "");
		sotre_hot = sharedPreferences.getString("sotre_hot", "0");
		city_name = sharedPreferences.getString("city_name", "广州市");//初始一个城市名称
		member_name = sharedPreferences.getString("member_name", "");
		member_token = sharedPreferences.getString("member_token", "");
		member_status = sharedPreferences.getString("member_status", "0");
		member_pic = sharedPreferences.getString("member_pic", "");
		member_push = sharedPreferences.getString("member_push", "0");
		member_sex = sharedPreferences.getString("member_sex", "0");
		member_phone = sharedPreferences.getString("member_phone", "");
		member_address = sharedPreferences.getString("member_address", "");
		member_address_id = sharedPreferences.getString("member_address_id", "");
		first_start_flag = sharedPreferences.getString("first_start_flag", "0");
		pay_means = sharedPreferences.getString("pay_means", "");
		// Screen size is captured once here; after this only setScreenWidth and setScreenHeight
		// change it.
		DisplayMetrics dm = SystemHelper.getScreenInfo(UILApplication.this);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}
	
	/**
	 * 获取请求队列，尚未创建时先创建。
	 * */
	public RequestQueue getRequestQueue() {
		// The queue is built on the first call and reused after that, so every add goes to the
		// same queue.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return requestQueue;
	}
	/**
	 * 设置TAG后，加入请求队列
	 * */
	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// A null or empty tag falls back to TAG; for example, tag "" becomes "VolleyPatterns".
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		VolleyLog.d("Adding request to queue: %s", req.getUrl());
		getRequestQueue().add(req);
	}

	/**直接在默认的TAG下加入请求队列**/
	public <T> void addToRequestQueue(Request<T> req) {
		// Same tagging as the two-argument form with a null tag, but without the debug log.
		req.setTag(TAG);
		getRequestQueue().add(req);
	}

	/**取消当前的请求**/
	public void cancelPendingRequests(String tag) {
		// If no request was ever queued there is nothing to cancel, and this avoids creating a
		// queue just to cancel.
		if (requestQueue != null) {
			// Cancels every queued or in-flight request whose tag equals the given tag.
			requestQueue.cancelAll(tag);
		}
	}

	public String getHome_json() {
		return home_json;
	}

	public void setHome_json(String home_json) {
		this.home_json = home_json;
		// Field first, then a synchronous commit() whose boolean result is ignored, so the getter
		// returns the new value even if the write fails; every string setter below follows this
		// pattern.
		sharedPreferences.edit().putString("home_json", this.home_json).commit();
	}
	
	public String getStore_json() 
	{
		return store_json;
	}

	public void setStore_json(String store_json) 
	{
		this.store_json = store_json;
		sharedPreferences.edit().putString("store_json", this.store_json).commit();
	}

	public String getSotre_hot() {
		return sotre_hot;
	}

	public void setSotre_hot(String sotre_hot) {
		this.sotre_hot = sotre_hot;
		sharedPreferences.edit().putString("sotre_hot", this.sotre_hot).commit();
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
		sharedPreferences.edit().putString("city_name", this.city_name).commit();
	}

	public String getMember_token() {
		return member_token;
	}

	public void setMember_token(String member_token) {
		this.member_token = member_token;
		sharedPreferences.edit().putString("member_token", this.member_token).commit();
	}

	public String getMember_pic() {
		return member_pic;
	}

	public void setMember_pic(String member_pic) {
		this.member_pic = member_pic;
		sharedPreferences.edit().putString("member_pic", this.member_pic).commit();
	}

	public String getMember_push() {
		return member_push;
	}

	public void setMember_push(String member_push) {
		this.member_push = member_push;
		sharedPreferences.edit().putString("member_push", this.member_push).commit();
	}

	public String getMember_sex() {
		return member_sex;
	}

	public void setMember_sex(String member_sex) {
		this.member_sex = member_sex;
		sharedPreferences.edit().putString("member_sex", this.member_sex).commit();
	}

	public String getMember_phone() {
		return member_phone;
	}

	public void setMember_phone(String member_phone) {
		this.member_phone = member_phone;
		sharedPreferences.edit().putString("member_phone", this.member_phone).commit();
	}

	public String getMember_address() {
		return member_address;
	}

	public void setMember_address(String member_address) {
		this.member_address = member_address;
		sharedPreferences.edit().putString("member_address", this.member_address).commit();
	}

	public String getMember_address_id() {
		return member_address_id;
	}

	public void setMember_address_id(String member_address_id) {
		this.member_address_id = member_address_id;
		sharedPreferences.edit().putString("member_address_id", this.member_address_id).commit();
	}

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
		sharedPreferences.edit().putString("member_name", this.member_name).commit();
	}

	public String getMember_status() {
		return member_status;
	}

	public void setMember_status(String member_status) {
		this.member_status = member_status;
		sharedPreferences.edit().putString("member_status", this.member_status).commit();
	}

	public String getFirst_start_flag() {
		return first_start_flag;
	}
	public void setFirst_start_flag(String first_start_flag) {
		this.first_start_flag = first_start_flag;
		sharedPreferences.edit().putString("first_start_flag", this.first_start_flag).commit();
	}
	
	public String getPay_means() {
		return pay_means;
	}
	public void setPay_means(String pay_means) {
		this.pay_means = pay_means;
		sharedPreferences.edit().putString("pay_means", this.pay_means).commit();
	}
	
	public int getScreenWidth() {
		return screenWidth;
	}

	/**
	 * Unlike the string setters this is not persisted, so the next process start overwrites it
	 * with the display width.
	 */
	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}
	
	
	
	
	
}
