/*
 * Shows a rewards web portal in a WebView, signed in with the user id, salt and device id passed
 * in by the launching intent. The options menu and Back key load portal pages built from those
 * three values, and a custom WebViewClient drives a loading dialog. That client also pulls a
 * "redirectURL=" target out of each navigated link into openurl, which the start button opens
 * outside the app, and sends load errors to ErrorHandler. A background POST fetches invitation
 * text into invitationText, which the share menu item sends. Both fields are filled only by
 * asynchronous callbacks, so their content depends on what has loaded so far.
 */
package com.dramemex;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class Unverifiedclass extends Activity {
	/**
	 * Set in onCreate before any other method uses it; startWebView, onKeyDown and the menu all
	 * act on this view.
	 */
	WebView web;
	String userId;
	String salt;
	String deviceId;

	String failingurlvalue;
	ProgressDialog progressDialog;
	/**
	 * Last redirect target seen by shouldOverrideUrlLoading; it stays unset until a navigated link
	 * carries "redirectURL=", and the start button parses whatever it holds when tapped.
	 */
	String openurl;
	
	
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.afetrspashscreenvalue);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#c7332d")));
		getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>Prepaid Rewards </font>"));
		web=findViewById(R.id.webView1);
		
		
		Intent ip=getIntent();
		// The launching intent must carry extras with these three keys; they are copied as-is into
		// every portal URL the activity builds.
		userId=ip.getExtras().getString("resultvalue1");
		salt=ip.getExtras().getString("resultvalue2");
		deviceId=ip.getExtras().getString("resultvalue3");
		
		Button b=findViewById(R.id.startnowbutton);
		b.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hands openurl to whatever app handles ACTION_VIEW for it, so the link opens
				// outside this WebView.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openurl));  
				     startActivity(intent);
				
			}
		});
		
		
		// Shown before the first load; the client in startWebView shows it again on every page
		// start and dismisses it on finish.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Loading....");
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		
		// Consuming the long press stops the WebView's default long-press handling, such as text
		// selection.
		web.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				return true;
			}
		});
		web.setLongClickable(false);
		// The plain client set here is replaced by the one installed in startWebView a few lines
		// below.
		web.setWebViewClient(new WebViewClient());
		web.getSettings().setJavaScriptEnabled(true);
		
		
		final TelephonyManager telephonyManager=(TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Reading the device id needs the phone-state permission; the value goes only into the
		// invitation request URL.
		String imei=telephonyManager.getDeviceId();
		// Runs off the UI thread; invitationText is filled in only when this task's onPostExecute
		// runs.
		new HttpAsyncTaskInvitation().execute("http://www.app-service.example/invite.php?deviceId="+imei);
		String urlvalue="http://www.app-service.example/register.php?id="+userId+"&salt="+salt+"&deviceId="+deviceId;
		startWebView(urlvalue)	;
		
	
	}

	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button and if there's history
		if ((keyCode == KeyEvent.KEYCODE_BACK) && web.canGoBack()) {
		
				// Any Back press with history hides the start button, which
				// shouldOverrideUrlLoading shows again on an offer-details page.
				Button b=findViewById(R.id.startnowbutton);
				b.setVisibility(View.INVISIBLE);
			
			
			
			
			// Back on the home page ends the whole process, not just this activity; on any other
			// page Back returns to home instead of stepping through history.
			if(web.getUrl().trim().equals("http://www.app-service.example/home.php?id="+userId+"&salt="+salt+"&deviceId="+deviceId))
		
			{
				
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(1);
			
			}	
			
			else if(web.getUrl().trim().startsWith("market://"))
			{
				String urlvalue="http://www.app-service.example/home.php?id="+userId+"&salt="+salt+"&deviceId="+deviceId;
				 web.loadUrl(urlvalue);
			}

			else
			{
				String urlvalue="http://www.app-service.example/home.php?id="+userId+"&salt="+salt+"&deviceId="+deviceId;
				 web.loadUrl(urlvalue);
				 
				
			
			}
			// Returning true consumes the key so the activity is not closed by the default Back
			// handling.
			return true;
			
		}
		// If it wasn't the Back key or there's no web page history, bubble up to the default
		// system behavior (probably exit the activity)
		return super.onKeyDown(keyCode, event);
	}
	

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		String urlvalue;
		 int id = item.getItemId();
	        switch (id)
	    {
	          
	        
	        case R.id.label2:
	         	// Each page case rebuilds the URL from the same three signed-in values, so a
	         	// change to their format must be applied to every case.
	         	urlvalue="http://www.app-service.example/home.php?id="+userId+"&salt="+salt+"&deviceId="+deviceId;
				web.loadUrl(urlvalue);
	            break;	
	        
			 case R.id.label3:
			  	urlvalue="http://www.app-service.example/profile.php?id="+userId+"&salt="+salt+"&deviceId="+deviceId;
				web.loadUrl(urlvalue);
			    break;
	        
			 case R.id.label4:
			  	urlvalue="http://www.app-service.example/recharge.php?id="+userId+"&salt="+salt+"&deviceId="+deviceId;
				web.loadUrl(urlvalue);
			    break;
	        
			 case R.id.label5:
			  	urlvalue="http://www.app-service.example/transactions.php?id="+userId+"&salt="+salt+"&deviceId="+deviceId;
				web.loadUrl(urlvalue);
			    break;
	        case R.id.label10:
			  	urlvalue="http://www.app-service.example/recharge-history.php?id="+userId+"&salt="+salt+"&deviceId="+deviceId;
				web.loadUrl(urlvalue);
			    break;
			 case R.id.label6:
				 	try{
			      	  Intent i = new Intent(android.content.Intent.ACTION_SEND);
     			        i.setType("text/plain");
     			        // Sends whatever invitationText holds at tap time; until the invitation
     			        // task finishes it has not been assigned.
     			        i.putExtra(android.content.Intent.EXTRA_TEXT, invitationText);
     			        startActivity(Intent.createChooser(i, "Send Invitation"));
     			        
			 			
					    }
				 	catch(Exception    e)
					  {
						 
					  }
			      break;
			 case R.id.label7:
			  	urlvalue="http://www.app-service.example/support.php?id="+userId+"&salt="+salt+"&deviceId="+deviceId;
				web.loadUrl(urlvalue);
			    break;
	        
			 case R.id.label11:
				 
				 android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(1);
				 break;
			 case R.id.label21:
				 
				 // Asks the page to reload itself through JavaScript, which depends on JavaScript
				 // being enabled for this view; reload(true) requests a fresh copy rather than a
				 // cached one.
				 web.loadUrl( "javascript:window.location.reload( true )" );
			    break;
	        default:
	            return super.onOptionsItemSelected(item);
	            
	    }
	       
	        // All handled items fall through to here, marking the selection as consumed.
	        return true;
	   
	}
	
	
	private void startWebView(String url) {

	   
	    web.setWebViewClient(new WebViewClient() {
	     boolean loadingFinished = true;
	         boolean redirect = false;

	     @Override
		 public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	 
	    	 
	    	 Log.d("url vj value",url);
             // The part after "redirectURL=" is the link opened by the start button
             String[] arr = url.split("redirectURL=");
					    	    	    	     	    	    	     
             openurl= arr.length>1 ? arr[1] : openurl;
             
						   
		        if (url.startsWith("http://www.app-service.example/offer-details.php")) 
		        
		          {
		            	Button b=findViewById(R.id.startnowbutton);
						b.setVisibility(View.VISIBLE);
		            }

		         // The WebView itself is told to load the URL here, so every navigated link passes
		         // through this method first.
		         web.loadUrl(url);
		         return super.shouldOverrideUrlLoading(view, url);
	         }
	   

	     @Override
		 public void onLoadResource(WebView view, String url) {
			 if(url.equals("http://www.google.co.in"))
				 
			 {
				
				   web.loadUrl(failingurlvalue);
			 }
		 }

     	@Override
		 public void onPageStarted(WebView view, String url, Bitmap favicon) {
	         loadingFinished = false;
	         // Called for every navigation, including redirects, so the dialog can reappear over a
	         // page that was already showing.
	         progressDialog.show();
	         //SHOW LOADING IF IT ISNT ALREADY VISIBLE  
	     }

	     @Override
		 public void onPageFinished(WebView view, String url) {
	         // The isShowing check and the catch let repeated finish callbacks, or a finish after
	         // the window has gone, pass without throwing.
	         if(progressDialog.isShowing())    
	         {
	             try
	             {
	            	 progressDialog.dismiss();
	             }
	             catch(Exception e)
	             {}

	         }
	         
	     }

	
	     @Override
	     public void onReceivedError(WebView  view, int  errorCode, String  description, String  failingUrl)
		 {
			Intent i = new Intent(getApplicationContext(), ErrorHandler.class);
			 i.putExtra("resultvalue1", failingUrl+"///"+userId+"///"+salt+"///"+deviceId);
				startActivity(i);
			 // Finishing here leaves ErrorHandler as the only screen showing after a load error.
			 Unverifiedclass.this.finish();
			
		}

	 });

	    // JavaScript is set again here so startWebView works on its own, regardless of the earlier
	    // setting in onCreate.
	    web.getSettings().setJavaScriptEnabled(true);
	    web.loadUrl(url);
	}
	
	

/**
 * Sends an empty JSON body with JSON Accept and Content-type headers and returns the response body
 * as text. Any exception is swallowed and yields "", and a null content stream yields "Did not
 * work!".
 */
public static String POST(String url){
	        InputStream inputStream = null;
	        String result = "";
	        try {
	            DefaultHttpClient httpclient = new DefaultHttpClient();
	            HttpPost httpPost = new HttpPost(url);

	            String json = "";
	            StringEntity se = new StringEntity(json);
	            httpPost.setEntity(se);
	            httpPost.setHeader("Accept", "application/json");
	            httpPost.setHeader("Content-type", "application/json");
	            HttpResponse httpResponse = httpclient.execute(httpPost);
	            httpResponse.getParams().toString();
	            inputStream = httpResponse.getEntity().getContent();
	           if(inputStream != null)
	                result = convertInputStreamToString(inputStream);
	            else
	                result = "Did not work!";
	        } catch (Exception e) {
	         }

	        return result;
	    }

	    /**
	     * readLine drops line breaks, so a body "a\nb" comes back as "ab"; the stream is closed in
	     * the finally block even when reading throws.
	     */
	    private static String convertInputStreamToString(InputStream inputStream) throws IOException{
	        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
	        String line = "";
	        String result = "";
	        try {
	            while((line = bufferedReader.readLine()) != null)
	                result += line;
	        } finally {
	            inputStream.close();
	        }
	        return result;

	    }
	    String invitationText;

	    /**
	     * Runs POST on a worker thread and stores the result for the share menu item on the UI
	     * thread.
	     */
	    private class HttpAsyncTaskInvitation extends AsyncTask<String, Void, String> {
	           
	         ProgressDialog pDialog;

	         @Override
	         protected void onPreExecute() {
	             super.onPreExecute();
	        
	         }
	        
	             @Override
	             protected String doInBackground(String... urls) {
	     
	                 // Only the first URL passed to execute is used.
	                 return POST(urls[0]);
	                
	                        
	             }
	             // onPostExecute stores the trimmed invitation text.
	             @Override
	             protected void onPostExecute(String result) {
	                    super.onPostExecute(result);
	                    
	                    // An empty or failed response leaves invitationText as an empty string.
	                    invitationText=result.trim();
	                    
	            }
	       }
}
