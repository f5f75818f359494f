/*
 * Shows a swipeable grid of nine sound buttons on a SurfaceView, playing a clip on a short tap and
 * offering to install it as a ringtone, alarm or notification on a long press. A background thread
 * calls step() then Draw() about every 20 ms while isRunning is set, and onTouch updates the same
 * scroll and press fields from the UI thread. Layout is fixed lazily: the first frame drawn calls
 * initialise() with the canvas size, and until then touches are ignored and step() does nothing.
 * resume() starts the drawing thread and pause() stops it and waits for it to finish.
 */
package com.norretra.bosshoss;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TBHSurface extends SurfaceView implements Runnable, View.OnTouchListener{
   
	/**
	 * Drawing surface holder whose canvas is locked and posted once per frame in run().
	 */
	SurfaceHolder  ourholder;
	Thread thread =null;
	/**
	 * Written by pause()/resume() on the calling thread and read by the drawing thread, so it is
	 * volatile to make the change visible to the loop.
	 */
	volatile boolean isRunning = false;
	
	Paint boardcolor,titlecolor,instructioncolor;
	Paint[] boardtitlecolor;
	Activity context;
	
	Bitmap scaled;
	float animatespeed;
	/**
	 * xoffset is the horizontal scroll in pixels; board i rests at xoffset equal to i*screenwidth.
	 * startscrollx and prevxoffset record the finger x and scroll at the moment of the press, so a
	 * drag sets xoffset relative to where it began.
	 */
	int xoffset,startscrollx,prevxoffset;	

	
	/**
	 * SoundPool sample ids returned by load(); a zero id is never played.
	 */
	int[][] sound; //buttons, boards  
	int[][] sound_resid; //boards, buttons  
	Bitmap rawtitlebar,rawselect,rawvolumebar,rawunmute,rawmute;
	Bitmap titlebar,select,volumebar, unmute, mute;
	Bitmap background,backtile;
	Bitmap rawsoundicon[][],soundicon[][]; //buttons, boards
	String title;
	String[] boardtitle={getResources().getString(R.string.subtitle)};
	String instruction=getResources().getString(R.string.description);
	
	/**
	 * mouseonbutton is the grid index 0 to 8 of the pressed icon, or -1 when no icon is held.
	 */
	int currentboard,mouseonbutton;
	/**
	 * Uptime in milliseconds when an icon was pressed, or -1 once the press has ended, turned into
	 * a swipe or already opened the menu.
	 */
	long mousetimedown;
	boolean mousedown;
	
	SoundPool sp;
	/**
	 * Percentage from 0 to 100, divided by 100 to give the SoundPool gain.
	 */
	float volume;
	int boards=1,boardwidth,boardheight,boardy,screenwidth = 0;
	public int counter;

	Rect bounds=new Rect();
	boolean initialised = false;	
		
	public TBHSurface(Activity context) {
		super(context);
		
		
		rawsoundicon = new Bitmap[9][boards];
		soundicon = new Bitmap[9][boards];
		boardcolor=new Paint();
		boardtitlecolor=new Paint[boards];
		titlecolor=new Paint();
		instructioncolor=new Paint();
		initialised=false;
		xoffset=0; startscrollx=0; animatespeed=0;prevxoffset=0;
		currentboard=0;
		mousedown=false;mouseonbutton=-1;mousetimedown=-1;screenwidth=0;
		sound = new int[9][boards];  
		volume = 100;
		setOnTouchListener(this);
		counter = 0;
		ourholder=getHolder();
		// The thread starts while isRunning is still false, so run() returns at once; drawing only
		// begins after resume() sets the flag and starts a new thread.
		thread = new Thread(this);
		thread.start();			
		
		this.context=context;
		
		title=context.getString(R.string.app_name);
		backtile = BitmapFactory.decodeResource(getResources(), R.drawable.back);
		rawtitlebar = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
		rawselect = BitmapFactory.decodeResource(getResources(), R.drawable.select);
		
		
		rawsoundicon[0][0] = BitmapFactory.decodeResource(getResources(), R.drawable.b1); //track 1 in main board select button with PNG
		rawsoundicon[1][0] = BitmapFactory.decodeResource(getResources(), R.drawable.b2); //track 2 in main board select button with PNG
		rawsoundicon[2][0] = BitmapFactory.decodeResource(getResources(), R.drawable.b3); //track 3 in main board select button with PNG
		rawsoundicon[3][0] = BitmapFactory.decodeResource(getResources(), R.drawable.b4); //track 4 in main board select button with PNG
		rawsoundicon[4][0] = BitmapFactory.decodeResource(getResources(), R.drawable.b5); //track 5 in main board select button with PNG
		rawsoundicon[5][0] = BitmapFactory.decodeResource(getResources(), R.drawable.b6); //track 6 in main board select button with PNG
		rawsoundicon[6][0] = BitmapFactory.decodeResource(getResources(), R.drawable.b7); //track 7 in main board select button with PNG
		rawsoundicon[7][0] = BitmapFactory.decodeResource(getResources(), R.drawable.b8); //track 8 in main board select button with PNG
		rawsoundicon[8][0] = BitmapFactory.decodeResource(getResources(), R.drawable.b9); //track 9 in main board select button with PNG
		  
		sp = new SoundPool(5, AudioManager.STREAM_MUSIC,0); // First parameter is how many sounds can play at once, then the stream type, and third is quality (not used)
		
		
		  
		// Rows are boards and columns are grid positions, the reverse of sound and soundicon. Only
		// the first boards rows are loaded below, and step() reads the row of currentboard to
		// choose the resource for the ringtone menu.
		sound_resid = new int[][]{
			    {R.raw.bosshoss1,R.raw.bosshoss2,R.raw.bosshoss3,R.raw.bosshoss4,R.raw.bosshoss5,R.raw.bosshoss6,R.raw.bosshoss7,R.raw.bosshoss8,R.raw.bosshoss9},
			    {R.raw.bosshoss1,R.raw.bosshoss2,R.raw.bosshoss3,R.raw.bosshoss4,R.raw.bosshoss5,R.raw.bosshoss6,R.raw.bosshoss7,R.raw.bosshoss8,R.raw.bosshoss9},
			    {R.raw.bosshoss1,R.raw.bosshoss2,R.raw.bosshoss3,R.raw.bosshoss4,R.raw.bosshoss5,R.raw.bosshoss6,R.raw.bosshoss7,R.raw.bosshoss8,R.raw.bosshoss9},
			    
			  };
		for(int b=0;b<boards;b++)
			for(int i=0;i<9;i++)
		sound[i][b] = sp.load(context, sound_resid[b][i], 1); //prepare the array of all the tracks
		  
		context.setVolumeControlStream(AudioManager.STREAM_MUSIC); //this lets the volume work
		
		
		// Paint setup for colours and the two asset fonts; boardtitlecolor gets one Paint per
		// board and only the first board's colour is set.
		boardcolor.setARGB(255,43,43,43);
		boardcolor.setAntiAlias(true);
		
		titlecolor.setARGB(255,204,204,204);
		Typeface ITCKRIST = Typeface.createFromAsset(context.getAssets(),  "ITCKRIST.TTF");
		titlecolor.setTypeface(ITCKRIST);
		titlecolor.setAntiAlias(true);
		
		
		Typeface t = Typeface.createFromAsset(context.getAssets(),
		        "Clockopia.ttf");
		instructioncolor.setTypeface(t);
		instructioncolor.setARGB(255,204,204,204);
		instructioncolor.setAntiAlias(true);
		
		for (int i=0;i<boards;i++){
			boardtitlecolor[i]=new Paint();
			boardtitlecolor[i].setAntiAlias(true);
			boardtitlecolor[i].setTypeface(t);
		}
		  
		boardtitlecolor[0].setARGB(255,0,127,1);
		
		
	}
	/**
	 * Derives all sizes from the canvas. With width 1000 and height 1600, icons are 280 px wide,
	 * boardwidth and boardheight are both 950, and boardy is 800-380=420.
	 */
	public void initialise(int width,int height){
		for(int i=0;i<9;i++) //prepare all the image icons from PNG
			for(int b=0;b<boards;b++){
				soundicon[i][b]=screenscale(width,0.28f,rawsoundicon[i][b]);// the larger float the larger the sample icon will be
			}
		select=screenscale(width,0.28f,rawselect);
		titlebar=screenscale(width,0.78f,rawtitlebar);
		boardwidth= (int) (width * 0.95f); //0.95f is the size of the board width you can change this to fix the sidebars
		boardheight=boardwidth*1;
		boardy=(int) (height/2-boardheight*0.4);
		screenwidth=width;
		initialised=true;
	}
	
	

	

	/**
	 * Scales image so its width is the given fraction of the screen width while keeping its aspect
	 * ratio. With screenwidth 1000, 0.28 and a 100x50 image the result is 280x140.
	 */
	public Bitmap screenscale(int screenwidth, float persantage_of_screen,Bitmap image){
		Log.d("scale function","screenwidth is "+screenwidth);
		Log.d("scale function","bitmap width is "+image.getHeight());
		Log.d("scale function","percentage of the screen width is "+persantage_of_screen);
		return Bitmap.createScaledBitmap(image, (int)(screenwidth*persantage_of_screen),(int)(((screenwidth*persantage_of_screen)/image.getWidth())*image.getHeight()), true);
	}
		
	@Override
	public boolean onTouch(View v,MotionEvent event){
		counter++;
		int touchx = (int) event.getX();
		int touchy = (int) event.getY();
		if(initialised){
		if(event.getAction() == MotionEvent.ACTION_DOWN){    
			// Only presses inside the band from boardy down to boardheight plus screenwidth/12
			// below it can start a scroll.
			if(touchy>boardy && touchy<boardy+boardheight+screenwidth/12){
				startscrollx=touchx;prevxoffset=xoffset;animatespeed=0;
				mousedown=true;
			}
			if(startscrollx-touchx<10){
				int x,y,i;
				// Each icon is centred in its third of the board, and board i is shifted right by
				// i*screenwidth. With boardwidth 950 on a 1000 px screen and xoffset 0, boardx is
				// 25, and column 1 is centred at 25+316+158=499.
				int boardx=-xoffset+screenwidth/2-boardwidth/2;
				for(i=0;i<boards;i++)	
					for(y=0;y<3;y++)
						for(x=0;x<3;x++)
							if (touchx > boardx+(boardwidth/3)*x + (boardwidth /6)-soundicon[3*y+x][0].getWidth()/2+screenwidth*i && boardy + (boardheight/3)*y + (boardheight/6)-soundicon[3*y+x][0].getHeight()/2 < touchy && touchx < boardx+(boardwidth/3)*x + (boardwidth /6)+soundicon[3*y+x][0].getWidth()/2+screenwidth*i &&  boardy + (boardheight/3)*y + (boardheight/6)+soundicon[3*y+x][0].getHeight()/2 > touchy){							    
								// Records the held icon and the press time; step() uses both to
								// detect a long press.
								mouseonbutton=(3*y+x);mousetimedown=SystemClock.uptimeMillis();
							}
			}
		}
		if(event.getAction() == MotionEvent.ACTION_MOVE){
			if(touchy>boardy && touchy<boardy+boardheight+screenwidth/12){
				// Dragging left raises xoffset by the distance moved since the press, which
				// scrolls the boards left.
				xoffset=prevxoffset-touchx+startscrollx;
				animatespeed=0;
				// a drag of 10 px or more is a swipe, not a hold
				if(Math.abs(startscrollx-touchx)>=10)mousetimedown=-1;
			}
		}
		if(event.getAction() == MotionEvent.ACTION_UP){
			mouseonbutton=-1;mousetimedown=-1;
				// A release within 10 px of the press point counts as a tap and plays the icon
				// under the finger. A longer drag only scrolls.
				if(Math.abs(startscrollx-touchx)<10){
				int x,y,i;
				int boardx=-xoffset+screenwidth/2-boardwidth/2;
				for(i=0;i<boards;i++)	
					for(y=0;y<3;y++)
						for(x=0;x<3;x++)
							if (touchx > boardx+(boardwidth/3)*x + (boardwidth /6)-soundicon[3*y+x][0].getWidth()/2+screenwidth*i && boardy + (boardheight/3)*y + (boardheight/6)-soundicon[3*y+x][0].getHeight()/2 < touchy && touchx < boardx+(boardwidth/3)*x + (boardwidth /6)+soundicon[3*y+x][0].getWidth()/2+screenwidth*i &&  boardy + (boardheight/3)*y + (boardheight/6)+soundicon[3*y+x][0].getHeight()/2 > touchy){							    
								 // Plays once at normal rate with equal left and right gain;
								 // volume 100 gives gain 1.0.
								 if(volume>0)if(sound[3*y+x][i]!=0)sp.play(sound[3*y+x][i], volume/100f, volume/100f, 0, 0, 1);
							}
			}
			mousedown=false;
			if(touchy>boardy && touchy<boardy+boardheight+screenwidth/12){
				xoffset=prevxoffset-touchx+startscrollx;
			// A release more than a quarter screen from the press moves currentboard one step,
			// clamped to the valid range; step() then animates xoffset toward the new rest
			// position.
			if(startscrollx-touchx>screenwidth/4){
				if(boards-1>currentboard)currentboard++;
			}else if(startscrollx-touchx<-screenwidth/4){
				if(currentboard>0)currentboard--;
			}
			}
		}
		}
		// Blocks the UI thread 20 ms after every touch event.
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Called from the drawing thread, so the dialog is built and shown on the UI thread through
	 * runOnUiThread. Each button saves the same raw resource under a different RingtoneManager
	 * type.
	 */
	public void OpenRingtoneMenu(final int ressound){
		 context.runOnUiThread(new Runnable() {

		    public void run() {
		     // Create the dialog builder
		     AlertDialog.Builder builder = new AlertDialog.Builder(context);
		     // Set the title
		     builder.setTitle(getResources().getString(R.string.set_title));
		     // Set the message
		     builder.setMessage(getResources().getString(R.string.set_body));
		     builder.setPositiveButton("Ringtone", new DialogInterface.OnClickListener() {
		                 public void onClick(DialogInterface dialog, int id) {
		                	saveringtone(ressound,RingtoneManager.TYPE_RINGTONE);
		                     dialog.cancel();
		                 }
		     });
		     builder.setNeutralButton(getResources().getString(R.string.alarm), new DialogInterface.OnClickListener(){
	                      public void onClick(DialogInterface dialog, int id) {
			                	saveringtone(ressound,RingtoneManager.TYPE_ALARM);
			                     dialog.cancel();
			                 }
		     });	
		     
		     builder.setNegativeButton(getResources().getString(R.string.notification),  new DialogInterface.OnClickListener() {
		                 public void onClick(DialogInterface dialog, int id) {
			                	saveringtone(ressound,RingtoneManager.TYPE_NOTIFICATION);
			                     dialog.cancel();
			                 }
		     }); 	
		      builder.show();
		    }

		   });
	}
	
	
	/**
	 * Copies a raw audio resource to external storage, registers it with the media store and makes
	 * it the default sound for type. Returns false if reading the resource or writing the file
	 * fails.
	 */
	public boolean saveringtone(int ressound,int type){
	    InputStream fIn = context.getResources().openRawResource(ressound);
	    byte[] buffer = null;
	    try {
	       buffer = new byte[fIn.available()];
	       fIn.read(buffer);
	       fIn.close();
	    } catch (IOException e) {
	       return false;
	    }

	    // resource path without the "res/raw/" prefix and the extension
	    String rawname=context.getResources().getString(ressound);
	    // For a resource path such as res/raw/bosshoss1.mp3, characters 8 to length-4 give
	    // bosshoss1.
	    String name = rawname.substring(8, rawname.length()-4);

	    String path = Environment.getExternalStorageDirectory().getPath()+"/media/audio/ringtones/";
	    String filename = name+".mp3";

	    if(!(new File(path)).exists()){
	    new File(path).mkdirs();
	    }

	    try
	    {
	    FileOutputStream save = new FileOutputStream(path + filename);
	    save.write(buffer);
	    save.flush();
	    save.close();

	    }
	    catch (FileNotFoundException e) {
	    return false;
	    }

	    catch (IOException e){
	    return false;
	    }

	    // Asks the media scanner to index the new file.
	    context.sendBroadcast(new Intent(
	    android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
	    .parse("file://" + path + filename)));

	    File k = new File(path, filename);
	    ContentValues values = new ContentValues();
	    values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
	    values.put(MediaStore.MediaColumns.TITLE, name);
	    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
	    values.put(MediaStore.Audio.Media.ARTIST, "boardtones ");
	    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
	    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
	    values.put(MediaStore.Audio.Media.IS_ALARM, true);
	    values.put(MediaStore.Audio.Media.IS_MUSIC, false);

	    //Insert it into the database
	    Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
	    // Deletes any media store row with the same file path before inserting, so saving the same
	    // clip again does not leave duplicate entries.
	    context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});
	    Uri newUri = context.getContentResolver().insert(uri, values);



	    // Uses the uri of the inserted row as the new default for the chosen type.
	    RingtoneManager.setActualDefaultRingtoneUri(context,
	    type,
	    newUri); 

	    return true;
	    }

	@Override
	public void run() {
		// Gives the drawing thread a Looper.
		Looper.prepare();	
		while(isRunning){
			// Frames are skipped until the surface exists; the 20 ms sleep still runs, so the loop
			// polls at the same rate.
			if(ourholder.getSurface().isValid()){
			Canvas canvas = ourholder.lockCanvas();
			step();
			Draw(canvas);
			ourholder.unlockCanvasAndPost(canvas);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}		
	}

	public void step(){
		if(initialised){
			if(!mousedown){
				// When no finger is down, xoffset snaps to the current board once within a fifth
				// of a screen of it.
				if (Math.abs(xoffset-currentboard*screenwidth)<screenwidth/5){
					xoffset=currentboard*screenwidth;
					animatespeed=0;
				} else{
					// Acceleration grows as the board nears its target, and speed is capped at
					// screenwidth/6 per frame. With screenwidth 1000, xoffset 500 and board 0,
					// acceleration is 10000/500+1=21, so the speed becomes -21.
					int acceleration=screenwidth*10/Math.abs(xoffset-currentboard*screenwidth)+1;
					if(xoffset>currentboard*screenwidth){
						if(animatespeed-acceleration>-screenwidth/6)
							animatespeed-=acceleration;
					}else{
						if(animatespeed+acceleration<screenwidth/6)
							animatespeed+=acceleration;
					}
				}
			
				xoffset+=animatespeed;
				} else {
					System.out.println("mouse");
				// a button held for more than a second opens the ringtone menu; both fields are read
				// once, as the UI thread resets them to -1 when the finger is lifted
				int button=mouseonbutton;
				long timedown=mousetimedown;
				if (button!=-1&&timedown!=-1&&SystemClock.uptimeMillis()-timedown>1000){
					System.out.println("open menu");
					OpenRingtoneMenu(sound_resid[currentboard][button]);
					mousetimedown=-1;
				}
			}
		}
	}	
	
	/**
	 * Paints each frame into a new full-size bitmap, then copies it to the surface canvas in one
	 * call. The first call only runs initialise() with the canvas size.
	 */
	public void Draw(Canvas canvas){
		super.onDraw(canvas);
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		if(initialised){	
			Bitmap bufferimage;
			Canvas buffer;
			
			bufferimage=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			buffer = new Canvas(bufferimage);
			
				buffer.drawColor(Color.parseColor("#ee1b22"));
			
				buffer.drawBitmap(titlebar,width/2-titlebar.getWidth()/2,10,null);

				int x,y,i;
				int boardx=-xoffset+width/2-boardwidth/2;
				for(i=0;i<boards;i++)	
					for(y=0;y<3;y++)
						for(x=0;x<3;x++){
							// Each icon is placed by the same formula the touch hit test uses, so
							// drawn and touchable areas match; the held icon gets the select
							// overlay on top.
							buffer.drawBitmap(soundicon[3*y+x][i], boardx+(boardwidth/3)*x + (boardwidth /6)-soundicon[3*y+x][0].getWidth()/2+width*i, boardy + (boardheight/3)*y + (boardheight/6)-soundicon[3*y+x][0].getHeight()/2, null);
							if(mouseonbutton==3*y+x)buffer.drawBitmap(select, boardx+(boardwidth/3)*x + (boardwidth /6)-soundicon[3*y+x][0].getWidth()/2+width*i, boardy + (boardheight/3)*y + (boardheight/6)-soundicon[3*y+x][0].getHeight()/2, null);
						}
				
				canvas.drawBitmap(bufferimage, 0,0,null);
			}else initialise(width, height);
		
	}

	/**
	 * Clears the flag and waits for run() to finish its current frame and exit before dropping the
	 * thread. resume() must be called afterward to start a new one.
	 */
	public void pause() {
		 isRunning = false;
		 while (true) {
		 try {
		 thread.join();
		 } catch (InterruptedException e) {
		 e.printStackTrace();
		 }
		 break;
		 }
		 thread = null;
	} // end method pause()
	public void stop() {
		
	}
	
	/**
	 * Creates a fresh Thread each time, because a finished Thread cannot be started again.
	 */
	public void resume() {
		 isRunning = true;
		 thread = new Thread(this);
		 thread.start();
	} // end method resume()
	 
}
