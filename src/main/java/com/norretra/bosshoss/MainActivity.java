/*
 * Makes a TBHSurface the activity's whole content view and passes each resume and pause of the
 * activity on to the surface's own resume and pause.
 */
package com.norretra.bosshoss;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity{

	TBHSurface surface;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		surface = new TBHSurface(this);
		setContentView(surface);
	}

	@Override
	protected void onResume(){
		super.onResume();
		surface.resume();
	}

	@Override
	protected void onPause(){
		super.onPause();
		surface.pause();
	}
}
