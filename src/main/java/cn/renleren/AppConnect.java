package cn.renleren;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AppConnect {

	private String version;
	private String phone;
	private String model;
	private String imsi;
	private String country = "2";
	private String network;
	private String sdkver;
	private String osver;
	private String lang = "1";
	private String external;
	private String carrier;
	private String resolution;
	private String mac;
	private String id;
	private String device;
	private String city;

	private String key;

	String urlSrevices = "https://gg.adnet.example/services/sdk/showad.php?";
	String urlSrevices1 = "https://gg1.adnet.example/services/sdk/showad.php?";
	String urlSrevices2 = "https://gg2.adnet.example/services/sdk/showad.php?";
	
	Context context;

	String url;
	String urlKact;
	String urlFull;
	String urlFullCross;

	public AppConnect(Context context) {
		this.context = context;
		try {
			initPhoneInfo();
		} catch (Exception e) {
		} finally {
			// pick one of the three service hosts at random
			Random random = new Random();
			int r = 	random.nextInt(3);
			if( r == 0){
		 urlSrevices = urlSrevices1;
			}else if( r == 1){
		 urlSrevices = urlSrevices2;
			}
			url = initUrl2();
			urlKact = url.replace("showad", "sdkact");
			urlFull = url + "&adtype=full";
			urlFullCross = url + "&adtype=fullcross";
		}

	}

	public void initPhoneInfo() {

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		String tmDevice = "" + tm.getDeviceId(); // Requires
																			// READ_PHONE_STATE
		String tmSerial = "" + tm.getSimSerialNumber();
		String androidId = ""
				+ Settings.Secure.getString(context
						.getContentResolver(),
						Settings.Secure.ANDROID_ID);
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		id = deviceUuid.toString();
		device = "1";

		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wm.getConnectionInfo();
		mac = wifiInfo.getMacAddress();

		phone = tm.getLine1Number();

		model = Build.MODEL;

		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		imsi = telephonyManager.getSubscriberId();
		
		String con = Locale.getDefault().getCountry();
		if(con.equalsIgnoreCase("CN")){
			country = "2";
		}else if(con.equalsIgnoreCase("EN")){
			country = "1";
		}else if(con.equalsIgnoreCase("JP")){
			country = "3";
		}
		
		

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info != null
				&& info.getTypeName().toLowerCase().equals("mobile")) {
			String name = info.getExtraInfo();
			if ("cmnet".equals(name) || "cmwap".equals(name)
					|| "uniwap".equals(name) || "uninet".equals(name)
					|| "cdma".equals(name)) {
				network = "2G";
			} else if ("3gwap".equals(name) || "3gnet".equals(name)
					|| "cdma2000".equals(name)) {
				network = "3G";

			} else {
				network = name;
			}

		} else {
			network = "wifi";
		}

		sdkver = "1.3";

		osver = "Android " + Build.VERSION.RELEASE;

		String lan = Locale.getDefault().getLanguage();
		if (lan.equalsIgnoreCase("zh")) {
			lang = "1";
		} else if (lan.equalsIgnoreCase("ja")) {
			lang = "2";
		} else if (lan.equalsIgnoreCase("en")) {
			lang = "3";
		}

		// resolution
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);

		int tempHeight = dm.heightPixels;
		int tempWidth = dm.widthPixels;
		if (tempHeight > tempWidth) {
			resolution = tempHeight + "*" + tempWidth;
		} else {
			resolution = tempWidth + "*" + tempHeight;
		}
		external = "android_sdk";

		carrier = telephonyManager.getNetworkOperatorName();

		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			key = bundle.getString("app_9160_key");
		} catch (Exception e) {

		}
	}

	public String initUrl2() {

		StringBuffer buffer = new StringBuffer();
		buffer.append(urlSrevices);
		if (id != null) {
			buffer.append("&id=").append(id).append("&");
		}
		if (device != null) {
			buffer.append("device=").append(device).append("&");
		}

		if (mac != null) {
			buffer.append("mac=").append(mac).append("&");
		}
		if (key != null) {
			buffer.append("key=").append(key).append("&");
		}
		if (version != null) {
			buffer.append("version=").append(version).append("&");
		}
		if (phone != null) {
			buffer.append("phone=").append(URLEncoder.encode(phone)).append("&");
		}
		if (model != null) {
			buffer.append("model=").append(URLEncoder.encode(model))
					.append("&");
		}
		if (imsi != null) {
			buffer.append("imsi=").append(imsi).append("&");
		}
		if (country != null) {
			buffer.append("country=").append(country).append("&");
		}
		if (network != null) {
			buffer.append("network=").append(URLEncoder.encode(network)).append("&");
		}
		if (sdkver != null) {
			buffer.append("sdkver=").append(sdkver).append("&");
		}
		if (osver != null) {
			buffer.append("osver=").append(URLEncoder.encode(osver))
					.append("&");
		}
		if (external != null) {
			buffer.append("external=").append(URLEncoder.encode(external))
					.append("&");
		}
		if (carrier != null) {
			buffer.append("carrier=").append(URLEncoder.encode(carrier)).append("&");
		}
		if (resolution != null) {
			buffer.append("resolution=")
					.append(URLEncoder.encode(resolution)).append("&");
		}
		if (city != null) {
			buffer.append("city=").append(URLEncoder.encode(city))
					.append("&");
		}
		if (lang != null) {
			buffer.append("lang=").append(lang).append("&");
		}

		return buffer.toString();

	}

	public String getAdAddress2(String urlString) {
		InputStream inputStream = null;
		ByteArrayOutputStream output = null;
		try {
			URL url = new URL(urlString);
			inputStream = url.openStream();
			output = new ByteArrayOutputStream();
			byte[] buffer = new byte[2048];
			while (true) {
				int count = inputStream.read(buffer, 0, buffer.length);
				if (count == -1) {
					break;
				}
				output.write(buffer, 0, count);
			}
			byte bya[] = output.toByteArray();
			return new String(bya, "UTF-8");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (output != null) {
					output.close();
				}
			} catch (Exception e) {

			}
		}
		return null;
	}

	public String getAdAddreaa(String urlString) {
		HttpClient client = new DefaultHttpClient();
		HttpGet request = new HttpGet();
		String response = null;
		BufferedReader reader = null;
		try {
			URI uri = new URI(urlString);
			request.setURI(uri);
			HttpResponse httpResponse = client.execute(request);
			reader = new BufferedReader(new InputStreamReader(httpResponse
					.getEntity().getContent()));
			StringBuffer strBuffer = new StringBuffer("");
			String line = null;
			String NL = System.getProperty("line.separator");
			while ((line = reader.readLine()) != null) {
				strBuffer.append(line + NL);
			}

			response = strBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return response;
	}

	public String getId() {
		return id;
	}

	public String getExternal() {
		return external;
	}

	public String getDevice() {
		return device;
	}

}
