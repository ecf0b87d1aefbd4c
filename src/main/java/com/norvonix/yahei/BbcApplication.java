/*
 * Application that starts the app's SDKs and services in onCreate, installs a default
 * uncaught-exception handler, configures the shared image loader and clears its memory cache under
 * memory pressure. It also holds a secondary-dex wait: waitForDexopt launches a loading activity
 * and polls until the classes2.dex digest read from the APK manifest matches the one installFinish
 * saved in version-named preferences, or until a time limit passes. getCurProcessName and
 * quickStart tell the ":mini" process apart from the others. The public static amapLocations is
 * read by the Baidu light-app location callback and is null until assigned.
 */
package com.norvonix.yahei;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.support.multidex.MultiDexApplication;

import com.amap.api.location.AMapLocation;
import com.baidu.apollon.lightapp.LightAppWrapper;
import com.baidu.apollon.lightapp.datamodel.LightAppLocationModel;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.wallet.api.BaiduWallet;
import com.baidu.wallet.paysdk.lightapp.BaseLightAppImpl;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.norvonix.yahei.activity.ActivityLoadResActivity;
import com.norvonix.yahei.common.file.FileUtil;
import com.norvonix.yahei.common.receiver.BbcService;
import com.norvonix.yahei.common.util.DeviceInfoUtil;
import com.norvonix.yahei.common.util.L;
import com.norvonix.yahei.common.util.UEHandler;
import com.norvonix.yahei.common.util.Util;
import com.norvonix.yahei.manager.InitManager;
import com.norvonix.yahei.service.CardService;
import com.tencent.TIMManager;
import com.tencent.TIMOfflinePushListener;
import com.tencent.TIMOfflinePushNotification;
import com.tencent.qalsdk.sdk.MsfSdkUtils;
import com.videogo.constant.Config;
import com.videogo.openapi.EZOpenSDK;

import java.io.File;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.apache.commons.lang.StringUtils;

public class BbcApplication extends MultiDexApplication {
	private static String TAG = "BbcApplication";
	/**
	 * Preference key under which installFinish stores the classes2.dex digest that needWait
	 * compares against.
	 */
	public static final String KEY_DEX2_SHA1 = "dex2-SHA1-Digest";
	/**
	 * Set to the application context in onCreate; null before that.
	 */
	public static Context context;
	public static boolean APP_FINISH = false;
	public static int REQUEST_CODE_SOME_FEATURES_PERMISSIONS = 1008;
	public static boolean isNotice = true;

	// 海康的连接
	public static String APP_KEY = "YOUR_EZOPEN_APP_KEY";//公用账号APPKEY
	public static String API_URL = "https://open.ys7.com";// API接口地址
	public static String WEB_URL = "https://auth.ys7.com";//获取授权码地址
	
	/**
	 * Last known AMap fix; while it is null the light-app location callback reports nothing.
	 */
	public static AMapLocation amapLocations = null;

	private UEHandler ueHandler;
	private InitManager initMgr = null;

	/**
	 * True only when the current process name contains ":mini"; a null name gives false, because
	 * StringUtils.contains is null-safe.
	 */
	public boolean quickStart() {
       if (StringUtils.contains(getCurProcessName(this), ":mini")){
           L.d(TAG+"loadDex", ":mini start!");
           return true;
       }
       return false;
   }

	/**
	 * Finds the running-process entry whose pid matches this process; returns null when none
	 * matches or the lookup throws.
	 */
	public static String getCurProcessName(Context context) {

		try {
			int pid = android.os.Process.myPid();
			ActivityManager mActivityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
					.getRunningAppProcesses()) {
				if (appProcess.pid == pid) {
					return appProcess.processName;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Starts the loading activity in a new task, then blocks the calling thread, rechecking
	 * needWait every 200 ms. The limit is 10,000 ms, or 20,000 ms below API 12; for example, on
	 * API 21 it returns once 10,000 ms have elapsed, even if the digests still differ. An
	 * interrupt is only logged, and the loop goes on.
	 */
	public void waitForDexopt(Context base) {
		Intent intent = new Intent();
		ComponentName componentName = new ComponentName("com.norvonix.parent.activity", ActivityLoadResActivity.class.getName());
		intent.setComponent(componentName);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		base.startActivity(intent);
		long startWait = System.currentTimeMillis();
		long waitTime = 10 * 1000;
		if (Build.VERSION.SDK_INT < 12) {
			waitTime = 20 * 1000;
		}
		while (needWait(base)) {
			try {
				long nowWait = System.currentTimeMillis() - startWait;
				L.d(TAG+"loadDex", "wait ms :" + nowWait);
				if (nowWait >= (waitTime)) {
					return;
				}
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens the preference file named after versionName with MODE_MULTI_PROCESS, so a value that
	 * installFinish wrote in another process is read again. If the digest can't be read it is
	 * null, which never equals the stored string, so the wait lasts until the limit.
	 */
	private boolean needWait(Context context) {
		String flag = get2thDexSHA1(context);
		L.d(TAG+"loadDex", "dex2-sha1 " + flag);
		SharedPreferences sp = context.getSharedPreferences(Util
				.getPackageInfo(context).versionName, Context.MODE_MULTI_PROCESS);
		String saveValue = sp.getString(KEY_DEX2_SHA1, "");
		return !StringUtils.equals(flag, saveValue);
	}

	/**
	 * Opens the installed APK as a jar and reads the SHA1-Digest attribute of its classes2.dex
	 * manifest entry. Any exception, such as one from a missing entry, yields null, and the jar is
	 * closed in finally either way.
	 */
	private String get2thDexSHA1(Context context) {
		ApplicationInfo ai = context.getApplicationInfo();
		String source = ai.sourceDir;
		String value = null;
		JarFile jar = null;
		try {
			jar = new JarFile(source);
			Manifest mf = jar.getManifest();
			Map hs = mf.getEntries();
			Attributes attrs = (Attributes) hs.get("classes2.dex");
			value = attrs.getValue("SHA1-Digest");

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (jar != null) {
				try {
					jar.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return value;
	}

	/**
	 * Records the current classes2.dex digest so that needWait returns false for this version from
	 * then on; commit writes synchronously.
	 */
	public void installFinish(Context context) {
		SharedPreferences sp = context.getSharedPreferences(Util
				.getPackageInfo(context).versionName, Context.MODE_MULTI_PROCESS);
		sp.edit().putString(KEY_DEX2_SHA1, get2thDexSHA1(context)).commit();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		//在使用 SDK 各组间之前初始化 context 信息
		SDKInitializer.initialize(this);
		startService(new Intent(this, CardService.class));
		// 崩溃处理类
		ueHandler = new UEHandler();
		context = getApplicationContext();
		FileUtil.deleteDirectory(new File("ImageCache"));
		initImageLoader(getApplicationContext());
		//设置全局的未捕获异常处理器
		Thread.setDefaultUncaughtExceptionHandler(ueHandler);
		DeviceInfoUtil.initDeviceInfo(this);
		initMgr = InitManager.getInstance();
		initMgr.initClient();
		Intent mIntent = new Intent(context, BbcService.class);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(mIntent);

		Config.LOGGING = true;

		EZOpenSDK.initLib(this, APP_KEY, "");
		EZOpenSDK.enableP2P(true);
		 
		BaiduWallet.getInstance().initWallet(this, "outyahei");
		LightAppWrapper.getInstance().initLightApp(new BaseLightAppImpl() {
			//定位调用接口，如果没有定位则不用实现
			@Override
			public boolean getCurrentLocation(
					LightAppWrapper.ILocationCallback callback) {
				// Converts the AMap fix from COMMON coordinates to Baidu's system before handing
				// it back with result 0. Returns true whether or not a fix exists; with none, the
				// callback is never invoked.
				if (BbcApplication.amapLocations != null) {
					double location_latitude= BbcApplication.amapLocations.getLatitude();
					double location_longitude = BbcApplication.amapLocations.getLongitude();

					LatLng ll = new LatLng(location_latitude, location_longitude);
					LatLng desLatLng = null;
					CoordinateConverter converter = new CoordinateConverter();
					converter.from(CoordinateConverter.CoordType.COMMON);
					converter.coord(ll);
					desLatLng = converter.convert();

					LightAppLocationModel.Coords coordsBD = new LightAppLocationModel.Coords();
					coordsBD.latitude = desLatLng.latitude;
					coordsBD.longitude = desLatLng.longitude;

					// 通过回调接口，返回定位相应信息
					LightAppLocationModel locationModel = new LightAppLocationModel();
					locationModel.result = 0;
					locationModel.coords = coordsBD;

					callback.onReceiveLocation(locationModel);
				}
				return true;
			}
		});
		// The offline-push listener is registered only in the main process, so the ":mini" and any
		// other process skip it.
		if(MsfSdkUtils.isMainProcess(BbcApplication.this)) {
			TIMManager.getInstance().setOfflinePushListener(new TIMOfflinePushListener() {
				@Override
				public void handleNotification(TIMOfflinePushNotification notification) {
					notification.doNotify(getApplicationContext(), R.drawable.icon);
				}
			});
		}
	}

	/**
	 * 初始化imageloader
	 *
	 * @param context
	 */
	public static void initImageLoader(Context context) {
		// Besides configuring the loader, copies the display's width, height and density into
		// AppConfig; ImageLoader must be initialised like this before it is used.
		File file = FileUtil.getImageCachFile(context);
		int width = context.getResources().getDisplayMetrics().widthPixels;
		int height = context.getResources().getDisplayMetrics().heightPixels;
		float density = context.getResources().getDisplayMetrics().density;
		AppConfig.screenWidth = width;
		AppConfig.screenHeight = height;
		AppConfig.density = density;
		// LRU disk cache of 50*1024*1024 = 52,428,800 bytes, with files named by the image URI's
		// hash code.
		LruDiscCache diskCache = new LruDiscCache(file, new HashCodeFileNameGenerator(),50*1024*1024);
		// Loader threads run at NORM_PRIORITY - 2 = 3, LIFO loads the most recently queued images
		// first, and bitmaps kept in memory are capped at the screen's width and height.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.memoryCache(new LruMemoryCache(5 * 1024 * 1024))
				.memoryCacheSize(5 * 1024 * 1024)
				.memoryCacheSizePercentage(13)
				.memoryCacheExtraOptions(width, height)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.diskCache(diskCache)
				.diskCacheSize(50 * 1024 * 1024)
				.diskCacheFileCount(100)
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	@Override
	public void onTrimMemory(int level) {
		// TRIM_MEMORY_MODERATE is 60, so only TRIM_MEMORY_COMPLETE (80) clears the memory cache;
		// lower levels just pass through to super.
		if (level > TRIM_MEMORY_MODERATE) {
			ImageLoader.getInstance().clearMemoryCache();
		}
		super.onTrimMemory(level);
	}

	@Override
	public void onTerminate() {
		stopService(new Intent(this, CardService.class));//退出service服务
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		ImageLoader.getInstance().clearMemoryCache();
		super.onLowMemory();
	}
}
