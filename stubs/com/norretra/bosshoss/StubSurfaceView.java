/*
 * Stand-in for the device's display, not app code. Robolectric's SurfaceView holder has no Surface,
 * so this shadow, registered for every run in robolectric.properties, gives each SurfaceView a
 * holder whose Surface is valid and whose canvas draws into a bitmap the size of the screen. It
 * counts the frames that are posted.
 */
package com.norretra.bosshoss;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class StubSurfaceView extends ShadowSurfaceView{

	final Holder holder=new Holder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder(){
		return holder;
	}

	public static class Holder extends ShadowSurfaceView.FakeSurfaceHolder{
		final Surface surface=new Surface(){
			@Override
			public boolean isValid(){
				return true;
			}
		};
		Bitmap screen;
		volatile int frames;

		@Override
		public Surface getSurface(){
			return surface;
		}

		@Override
		public Canvas lockCanvas(){
			if(screen==null){
				DisplayMetrics metrics=RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
				screen=Bitmap.createBitmap(metrics.widthPixels,metrics.heightPixels,Bitmap.Config.ARGB_8888);
			}
			return new Canvas(screen);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas){
			frames++;
		}
	}
}
