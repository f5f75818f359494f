/*
 * Robolectric tests that build and resume MainActivity, then check the TBHSurface through its
 * fields, the shadowed SoundPool, the latest alert dialog and the bitmap the StubSurfaceView
 * holder draws into. Setup waits for two posted frames, so each test starts with drawing under
 * way. Touches go straight to the surface at button centres worked out from its board fields.
 * Tests that hinge on time pause first, then move the fake clock and call step() themselves.
 */
package com.norretra.bosshoss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest{

	ActivityController<MainActivity> controller;
	MainActivity activity;
	TBHSurface surface;
	StubSurfaceView.Holder holder;

	@Before
	public void start() throws InterruptedException{
		controller=Robolectric.buildActivity(MainActivity.class).setup();
		activity=controller.get();
		surface=activity.surface;
		holder=(StubSurfaceView.Holder) surface.ourholder;
		waitForFrames(2);
	}

	@After
	public void stop(){
		// Pauses only if the surface still holds a drawing thread, so no test leaves one running.
		if(surface.thread!=null)controller.pause();
	}

	void waitForFrames(int count) throws InterruptedException{
		// Counts on from the frames posted so far, polling every 10 ms for up to 1000 tries, about
		// ten seconds, before failing.
		int until=holder.frames+count;
		for(int i=0;i<1000&&holder.frames<until;i++)Thread.sleep(10);
		assertTrue("frames drawn",holder.frames>=until);
	}

	void touch(int action,int x,int y){
		// Down time and event time are both 0, and the event goes to the surface directly rather
		// than through the window.
		surface.dispatchTouchEvent(MotionEvent.obtain(0,0,action,x,y,0));
	}

	int buttonx(int button){
		// Centre of the button's column, with the board centred on the screen and split into three
		// columns: with screenwidth 480 and boardwidth 300, button 4 (column 1) gives
		// 240-150+100+50 = 240.
		return surface.screenwidth/2-surface.boardwidth/2+surface.boardwidth/3*(button%3)+surface.boardwidth/6;
	}

	int buttony(int button){
		// Centre of the button's row, counted down from boardy: with boardy 100 and boardheight
		// 300, button 4 (row 1) gives 100+100+50 = 250.
		return surface.boardy+surface.boardheight/3*(button/3)+surface.boardheight/6;
	}

	@Test
	public void opensOnTheBoardOfNineSounds() throws InterruptedException{
		assertSame(surface,((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals(AudioManager.STREAM_MUSIC,activity.getVolumeControlStream());
		for(int i=0;i<9;i++)assertNotEquals(0,surface.sound[i][0]);
		controller.pause();
		assertTrue(surface.initialised);
		Bitmap screen=holder.screen;
		assertEquals(Color.parseColor("#ee1b22"),screen.getPixel(1,screen.getHeight()-2));
		// Screen row 12 matching titlebar row 2 puts the titlebar's top at y 10, centred across
		// the screen.
		assertEquals(surface.titlebar.getPixel(2,2),screen.getPixel(screen.getWidth()/2-surface.titlebar.getWidth()/2+2,12));
		for(int i=0;i<9;i++)
			assertEquals(surface.soundicon[i][0].getPixel(2,2),screen.getPixel(buttonx(i)-surface.soundicon[i][0].getWidth()/2+2,buttony(i)-surface.soundicon[i][0].getHeight()/2+2));
	}

	@Test
	public void tapPlaysTheButtonsSound(){
		ShadowSoundPool sounds=shadowOf(surface.sp);
		touch(MotionEvent.ACTION_DOWN,buttonx(4),buttony(4));
		// A 5 px shift between down and up still counts as a tap.
		touch(MotionEvent.ACTION_UP,buttonx(4)+5,buttony(4));
		assertTrue(sounds.wasResourcePlayed(R.raw.bosshoss5));
		assertEquals(1,sounds.getResourcePlaybacks(R.raw.bosshoss5).size());
		sounds.clearPlayed();
		// Midway between the centres of buttons 3 and 4, where a tap plays none of board 0's
		// sounds.
		int between=(buttonx(3)+buttonx(4))/2;
		touch(MotionEvent.ACTION_DOWN,between,buttony(4));
		touch(MotionEvent.ACTION_UP,between,buttony(4));
		for(int i=0;i<9;i++)assertFalse(sounds.wasResourcePlayed(surface.sound_resid[0][i]));
	}

	@Test
	public void swipeMovesTheBoardAndItComesBack() throws InterruptedException{
		int drag=surface.screenwidth/3;
		touch(MotionEvent.ACTION_DOWN,buttonx(4),buttony(4));
		// Moving left by a third of the screen shows up as a positive xoffset of the same size
		// once frames are drawn.
		touch(MotionEvent.ACTION_MOVE,buttonx(4)-drag,buttony(4));
		waitForFrames(2);
		assertEquals(drag,surface.xoffset);
		touch(MotionEvent.ACTION_UP,buttonx(4)-drag,buttony(4));
		assertFalse(shadowOf(surface.sp).wasResourcePlayed(R.raw.bosshoss5));
		// Waits up to 100 frames for the board to slide back; a third of the screen is not enough
		// to change currentboard.
		for(int i=0;i<100&&surface.xoffset!=0;i++)waitForFrames(1);
		assertEquals(0,surface.xoffset);
		assertEquals(0,surface.currentboard);
	}

	@Test
	public void pauseEndsTheDrawingThreadAndResumeStartsOne() throws InterruptedException{
		controller.pause();
		int frames=holder.frames;
		Thread.sleep(100);
		assertEquals(frames,holder.frames);
		controller.resume();
		waitForFrames(2);
	}

	@Test
	public void holdSavesTheSoundAsAlarm() throws Exception{
		StubMediaStore media=Robolectric.setupContentProvider(StubMediaStore.class,"media");
		controller.pause();
		touch(MotionEvent.ACTION_DOWN,buttonx(2),buttony(2));
		// Just past one second held; with the drawing thread stopped by the pause, this step() is
		// what turns the hold into a dialog.
		ShadowSystemClock.advanceBy(Duration.ofMillis(1001));
		surface.step();
		AlertDialog dialog=ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.set_title),shadowOf(dialog).getTitle().toString());
		assertEquals(activity.getString(R.string.set_body),shadowOf(dialog).getMessage().toString());
		assertEquals("Ringtone",dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(activity.getString(R.string.alarm),dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		assertEquals(activity.getString(R.string.notification),dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Runs whatever is queued on the main looper after the click, before the file and row are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();

		File saved=new File(Environment.getExternalStorageDirectory(),"media/audio/ringtones/bosshoss3.mp3");
		try(InputStream raw=activity.getResources().openRawResource(R.raw.bosshoss3)){
			assertArrayEquals(raw.readAllBytes(),Files.readAllBytes(saved.toPath()));
		}
		assertEquals(1,media.rows.size());
		long id=media.rows.keySet().iterator().next();
		ContentValues row=media.rows.get(id);
		assertEquals("bosshoss3",row.getAsString(MediaStore.MediaColumns.TITLE));
		assertEquals(saved.getAbsolutePath(),row.getAsString(MediaStore.MediaColumns.DATA));
		assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUriForPath(saved.getAbsolutePath()),id),
			RingtoneManager.getActualDefaultRingtoneUri(activity,RingtoneManager.TYPE_ALARM));

		// Saving the same sound again succeeds and still leaves one row, not two.
		assertTrue(surface.saveringtone(R.raw.bosshoss3,RingtoneManager.TYPE_ALARM));
		assertEquals(1,media.rows.size());
	}

	@Test
	public void shortTouchOrHoldBetweenButtonsOpensNoDialog(){
		controller.pause();
		touch(MotionEvent.ACTION_DOWN,buttonx(2),buttony(2));
		ShadowSystemClock.advanceBy(Duration.ofMillis(500));
		touch(MotionEvent.ACTION_UP,buttonx(2),buttony(2));
		// Released after 500 ms, so the step at 1100 ms opens nothing.
		ShadowSystemClock.advanceBy(Duration.ofMillis(600));
		surface.step();
		int between=(buttonx(1)+buttonx(2))/2;
		touch(MotionEvent.ACTION_DOWN,between,buttony(2));
		ShadowSystemClock.advanceBy(Duration.ofMillis(1001));
		surface.step();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
