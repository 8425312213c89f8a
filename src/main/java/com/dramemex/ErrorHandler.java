/*
 * Shows which page failed to load and offers a retry that reopens Unverifiedclass with the user
 * id, salt and device id packed into the same extra, then closes itself.
 */
package com.dramemex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ErrorHandler extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.errorhandler);
		// resultvalue1 holds failingUrl///userId///salt///deviceId
		final String[] arr=getIntent().getExtras().getString("resultvalue1").split("///");
		TextView t=findViewById(R.id.errortext);
		t.setText("Could not load "+arr[0]+"\nPlease check your connection.");
		Button b=findViewById(R.id.retrybutton);
		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(ErrorHandler.this, Unverifiedclass.class);
				// Fields 1 to 3 move down to resultvalue1 to 3, the layout MainActivity sends, so
				// Unverifiedclass receives an ordinary start.
				i.putExtra("resultvalue1", arr[1]);
				i.putExtra("resultvalue2", arr[2]);
				i.putExtra("resultvalue3", arr[3]);
				startActivity(i);
				// Finishing here keeps this screen off the back stack behind the reopened page.
				finish();
			}
		});
	}
}
