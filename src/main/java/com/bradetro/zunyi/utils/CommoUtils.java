/*
 * Gathers device details and reports them to the server: the telephony device id, the line number,
 * the Wi-Fi MAC read from sysfs and the Wi-Fi IP. The report is sent by filling the RIHUO URL
 * template on a background thread that updatePhoneInfo starts. The thread replaces missing values
 * with empty strings before URL-encoding them. The class also has helpers that format the Wi-Fi IP
 * integer and compare dotted version names.
 */
package com.bradetro.zunyi.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URLEncoder;

public class CommoUtils {

	/**
	 * Format template; String.format fills it with the device id, MAC, IP and phone, in that
	 * order.
	 */
	private static String url = UrlUtils.RIHUO;

	// Reports device id, MAC, IP and phone number to the server when the app is opened
	static class MyThread extends Thread {

		private Context context;
		private String phone;

		public MyThread(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			phone = CommoUtils.getPhoneNun(context);
			String mac = CommoUtils.getMac();
			if (mac != null) {
				// Colons are removed, so aa:bb:cc:dd:ee:ff is sent as aabbccddeeff.
				mac = mac.replaceAll(":", "");
			}
			String ip = CommoUtils.getLocalIpAddress(context);
			if (phone == null) {
				phone = "";
			}

			if (mac == null) {
				mac = "";
			}

			if (ip == null) {
				ip = "";
			}

			String deviceId = CommoUtils.getDeviceId(context);
			if (deviceId == null) {
				deviceId = "";
			}

			// The request is made only when the network is connected and both the MAC and the IP
			// can be read again at this point; otherwise the thread ends without sending anything.
			if (!NetworkUtils.isConnectivity(context)
					|| CommoUtils.getMac() == null
					|| CommoUtils.getLocalIpAddress(context) == null) {
			} else {

				String url_temp = String.format(url,
						URLEncoder.encode(deviceId),
						URLEncoder.encode(mac), URLEncoder.encode(ip),
						URLEncoder.encode(phone));

				// The response text is only logged and is not otherwise used.
				String result = FileUtils.readhttpFile(url_temp);
				LogUtils.i("debug", "统计日活:  " + result);
			}

		}
	}

	/**
	 * Returns at once; each call starts a new thread that collects the values and makes the
	 * request.
	 */
	public static void updatePhoneInfo(Context context) {
		MyThread thread = new MyThread(context);
		thread.start();

	}

	public static String getDeviceId(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			return telephonyManager.getDeviceId();
		} catch (SecurityException e) {
			// without the phone permission there is no device id
			return null;
		}

	}

	public static String getPhoneNun(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNun = null;
		if (telephonyManager != null) {
			// Null when the telephony service is absent or no number is exposed; the reporting
			// thread turns null into an empty string.
			phoneNun = telephonyManager.getLine1Number();
		}
		return phoneNun;

	}

	// Reads the Wi-Fi MAC address from sysfs; null if it cannot be read
	public static String getMac() {
		String macSerial = null;
		String str = "";
		try {
			Process process = Runtime.getRuntime().exec(
					"cat /sys/class/net/wlan0/address ");
			InputStreamReader reader = new InputStreamReader(process.getInputStream());
			LineNumberReader input = new LineNumberReader(reader);

			// Takes the first line of the command output and stops; if the output is empty,
			// readLine gives null, the loop ends and macSerial stays null.
			for (; null != str;) {
				str = input.readLine();
				if (str != null) {
					macSerial = str.trim();
					break;
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return macSerial;
	}

	public static String getLocalIpAddress(Context context) {
		String result = null;
		try

		{
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipInt = wifiInfo.getIpAddress();
			// The WifiManager integer holds the address low byte first; int2ip turns it into
			// dotted form.
			result = int2ip(ipInt);

		} catch (Exception ex) {
			// Any exception, such as from a null service or connection info, yields a fixed string
			// joined with the exception message instead of null.
			result = " \ufffd\ufffd\u0221IP\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!!!!\ufffd\ubc63\u05a4\ufffd\ufffdWIFI,\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00b4\ufffd\ufffd\ufffd\ufffd\ufffd!\n" + ex.getMessage();

		}
		return result;
	}

	/**
	 * Reads the int one byte at a time, starting from the lowest: 0x0100A8C0 gives 192.168.0.1.
	 * Masking with 0xFF keeps each part in 0..255 even when the sign bit is set.
	 */
	public static String int2ip(int ipInt) {
		StringBuilder sb = new StringBuilder();
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	}

	// Compares dotted version names part by part as numbers, so 1.10 is newer than 1.9
	public static int compareVersion(String v1, String v2) {
		String[] a = v1.split("\\."), b = v2.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			// The first part that differs decides the result, and the result is that difference:
			// "1.10" against "1.9" returns 10 - 9 = 1.
			int d = versionPart(a, i) - versionPart(b, i);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	/**
	 * A missing part counts as 0 and non-digits are dropped, so "1" equals "1.0" and "2b" reads as
	 * 2. A part with more digits than an int can hold makes parseInt throw.
	 */
	private static int versionPart(String[] parts, int i) {
		String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

}
