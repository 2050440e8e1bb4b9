/*
 * Shows a message from the launching intent in a dialog over an invisible image view; OK opens the
 * intent's address and closes the activity. The text comes from the extra msg and the address from
 * http.
 */
package com.dratavik.ma_explore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.dratavik.mxd2.R;

public class NotifyMsgActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//hide notify message
		ImageView iv = new ImageView(this);
		// A transparent background and, from API 16 where setImageAlpha exists, zero image alpha
		// keep the content view invisible behind the dialog.
		iv.setBackgroundColor(0);
		if(Build.VERSION.SDK_INT >= 16)
			iv.setImageAlpha(0);
		setContentView(iv);
		
		Bundle bundle = getIntent().getExtras();
		
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(R.string.app_name);
		b.setIcon(R.drawable.app_icon);
		b.setMessage(bundle.getString("msg",""));
		final String httpAddr = bundle.getString("http","");
		b.setNegativeButton("OK", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				jumpToPlayStore(NotifyMsgActivity.this, httpAddr);
				finish();
			}});

		b.create().show();
		
	}


	/**
	 * Any address is handed to ACTION_VIEW; if no app can handle it, a toast is shown instead.
	 */
	void jumpToPlayStore(Context c, String addrHttp) {
		try {
			c.startActivity(
				new Intent(Intent.ACTION_VIEW, Uri.parse(addrHttp)));
		} catch (ActivityNotFoundException anfe) {
			Toast.makeText(c, "Could not launch Play Store!", Toast.LENGTH_SHORT).show();
		}
	}

}
