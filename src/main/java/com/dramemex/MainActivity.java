/*
 * Logs the device in at startup by posting the phone's device id to login.php off the main thread.
 * If the reply splits into exactly three ///-separated fields, it opens Unverifiedclass with them
 * as resultvalue1 to 3; any other reply shows a toast. Either way this launcher screen then
 * finishes.
 */
package com.dramemex;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.Toast;

public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final TelephonyManager telephonyManager=(TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		new HttpAsyncTaskLogin().execute("http://www.app-service.example/login.php?deviceId="+telephonyManager.getDeviceId());
	}

	private class HttpAsyncTaskLogin extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			// Runs on the AsyncTask worker thread because Android forbids network calls on the
			// main thread.
			return Unverifiedclass.POST(urls[0]);
		}

		// onPostExecute opens the main screen with userId///salt///deviceId
		@Override
		protected void onPostExecute(String result) {
			String[] arr=result.trim().split("///");
			// For example "1///a3f///imei9\n" trims and splits into three parts, while a reply
			// with two or four fields falls to the toast.
			if(arr.length==3)
			{
				Intent i = new Intent(MainActivity.this, Unverifiedclass.class);
				i.putExtra("resultvalue1", arr[0]);
				i.putExtra("resultvalue2", arr[1]);
				i.putExtra("resultvalue3", arr[2]);
				startActivity(i);
			}
			else
				Toast.makeText(MainActivity.this, "Could not reach the server", Toast.LENGTH_LONG).show();
			finish();
		}
	}
}
