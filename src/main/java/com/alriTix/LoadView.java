/*
 * A full-screen splash activity shows the load layout for three seconds, then starts MainView and
 * finishes itself so that Back does not return to the splash.
 */
package com.alriTix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

public class LoadView extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.load);
		Handler handler = new Handler();
		handler.postDelayed(new splashhandler(), 3000);
	}

	class splashhandler implements Runnable {
		public void run() {
			startActivity(new Intent(getApplication(), MainView.class));
			LoadView.this.finish();
		}
	}
}
