package com.belvofen.hust.bantinthoitiet;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

/**
 * Screen that plays one news video on a SurfaceView. It also serves as the MediaPlayerControl that
 * VideoControllerView drives, and it shares the news item on Facebook.
 */
public class PlayvideoActivity extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
							MediaPlayerControl,MediaPlayer.OnErrorListener
{
	public MediaPlayer mediaPlayer = new MediaPlayer();
	private SurfaceView surfaceView;				//cha chua hình ảnh
	private SurfaceHolder surfaceHolder;			
	private VideoControllerView videoControllerView;	//dùng để tưỡng tác với người dùng
	private ProgressBar pbLoadVideo;		//hình để báo thời gian load video
	private MyNew dataReceive;
	private int currentPosition;
	private TextView tvTitle,tvDescription;		//nạp dữ liệu vào
	private FrameLayout frameLayout;			//surfaceview nằm trong frame layout này
	/**
	 * isFirstSurfaceCreate makes the data source get set only once. isFirstLoadVd makes init() run
	 * only once, either from onCreate or from onConfigurationChanged.
	 */
	private Boolean isFirstSurfaceCreate = true,isFirstLoadVd = true;		//là lần đầu của surface
	/** True between onPause and onResume: a video that finishes loading then waits, paused, for play. */
	private boolean isPaused = false;
	
	private ImageView imShareNew;
	private CallbackManager callbackManager;	//dành cho việc chia sẻ bản tin lên facebook
	
	private View v;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{							//Activity sẽ chuyển sang chế độ hiển thị dọc trước tiên mỗi khi được khởi động
		super.onCreate(savedInstanceState);
		
		Log.d("hehe", "run onCreate on PlayvideoActivity with orientation: "+ getResources().getConfiguration().orientation);
		
		// Portrait is requested first. If the configuration is still landscape here, the layout is
		// not set, and onConfigurationChanged sets it up once portrait takes effect.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)	
		{										//chạy code khi mode là portrait
			setContentView(R.layout.activity_playvideo);	//lần đầu tiên khởi chạy ứng dụng hoặc khi thay đổi orientation

			init();
			fixSizeFrameLayout();
			isFirstLoadVd = false;
		}
		
	}
	
	/**
	 * Expects the Intent to carry a Bundle "bundlei" holding a Serializable MyNew under "mynewi".
	 * A missing bundle throws NullPointerException.
	 */
	private MyNew getDataFromMainActivity() 
	{
		Intent	intent		=getIntent();
		Bundle	bundle		=intent.getBundleExtra("bundlei");
		MyNew	dataReceive	=(MyNew) bundle.getSerializable("mynewi");

		
		return dataReceive;
	}
	
	private void fixSizeFrameLayout()
	{
		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)	
		{			
			DisplayMetrics displaymetrics = new DisplayMetrics();			//xác định chiều rộng màn hình		
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int		width		=displaymetrics.widthPixels;
			// The video area is two thirds of the screen width, e.g. 1080 px wide gives 720 px
			// tall.
			int		height		= (int) (width * 2 / 3f);
			// LinearLayout params, so the frame's parent must be a LinearLayout.
			frameLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
		}else if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)	
		{
			frameLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
																		LinearLayout.LayoutParams.MATCH_PARENT));
		}
	}
	
	private void init()
	{				//lần đầu khởi chạy ứng dụng hoặc xoay màn hình từ ngang sang dọc
		// The SDK is initialised before the CallbackManager and ShareDialog are created.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager			=CallbackManager.Factory.create();
		
		surfaceView				=(SurfaceView) findViewById(R.id.videoSurface);
		frameLayout				=(FrameLayout) findViewById(R.id.videoSurfaceContainer);
		tvTitle					=(TextView) findViewById(R.id.tv_playvideo_title);
		tvDescription			=(TextView) findViewById(R.id.tv_playvideo_description);
		pbLoadVideo				=(ProgressBar) findViewById(R.id.pb_loadvideo);
		imShareNew				=(ImageView) findViewById(R.id.im_playvideo_sharenew);
		
		// Consumes every touch. The icon stays grey while pressed, and sharing starts only on
		// ACTION_UP.
		imShareNew.setOnTouchListener(new OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						imShareNew.setBackgroundColor(ContextCompat.getColor(PlayvideoActivity.this, R.color.grey));
						break;
						
					case MotionEvent.ACTION_UP:
						imShareNew.setBackgroundColor(ContextCompat.getColor(PlayvideoActivity.this, R.color.white));
						onClickIvShareNew();
						break;
				}
				return true;
			}
		});
		
		surfaceHolder	=surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		
		videoControllerView =new VideoControllerView(this);
		
		frameLayout.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				Log.d("hehe", "onTouch frameLayout");
				videoControllerView.show();
				// Returns false so the touch still reaches other handlers after the controller is
				// shown.
				return false;
			}
		});
		
		dataReceive 		=getDataFromMainActivity();		//lấy dữ liệu từ MainActivity truyền sang
		tvTitle				.setText(dataReceive.getNameNew());
		// An empty description gets placeholder text. A null description would throw here.
		if(dataReceive.getDescription().isEmpty())
		{
			tvDescription.setText("Không có thông tin mô tả chi tiết về bản tin này.");
		}else
		{
			tvDescription.setText(dataReceive.getDescription());
		}		
	}

	/**
	 * A new dialog and callback are made on each tap. Nothing is shown if the link share dialog
	 * cannot be displayed.
	 */
	public void onClickIvShareNew()
	{
		ShareDialog shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>()
		{
			@Override
			public void onSuccess(Sharer.Result result)
			{
				Toast.makeText(getBaseContext(), "Chia sẻ bản tin thành công!", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onError(FacebookException error)
			{
				Toast.makeText(getBaseContext(), "Chia sẻ bản tin không thành công! Vui lòng thử lại",
																				Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCancel()
			{
				Log.d("hehe", "cancel");
			}
		});
		if(ShareDialog.canShow(ShareLinkContent.class))
		{
			ShareLinkContent linkContent = new ShareLinkContent.Builder()
					.setContentTitle(dataReceive.getNameNew()+".\r\n(Từ ứng dụng: BẢN TIN THỜI TIẾT)")
					.setContentDescription(dataReceive.getDescription())		//mô tả bản tin
					.setContentUrl(Uri.parse(dataReceive.getUrlVideo()))		//chuỗi url của bản tin cần chia sẻ
					.setImageUrl(Uri.parse(dataReceive.getLinkImage()))
					.build();
			shareDialog.show(linkContent);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);	//chuyển kết quả chia sẻ cho callback
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		Log.d("hehe", "run onStop");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		isPaused = false;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		isPaused = true;
		// The position is saved before pausing so surfaceCreated can seek back to it when the
		// surface is recreated. Only a playing video is paused: one still loading can't be.
		currentPosition =getCurrentPosition();
		if(isPlaying()) pause();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(videoControllerView!=null)
		{
			videoControllerView.stopHandle();		//dừng cập nhật thanh điều khiển trước khi giải phóng player
		}
		// After release the field is null, so no MediaPlayerControl method may be called past this
		// point.
		mediaPlayer.release();
		mediaPlayer =null;
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		try 
		{
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setScreenOnWhilePlaying(true);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDisplay(surfaceHolder);
			
			// On the first surface the video loads asynchronously, and the progress bar stays
			// visible until onPrepared. Later surfaces reuse the loaded player: they seek to the
			// saved position and stay paused.
			if (isFirstSurfaceCreate)
			{
				isFirstSurfaceCreate=false;
				
				mediaPlayer.setDataSource(this, Uri.parse(dataReceive.getUrlVideo()));
				mediaPlayer.prepareAsync();
				pbLoadVideo.setVisibility(View.VISIBLE);
			} 
			else
			{
				seekTo(currentPosition);
				if(isPlaying()) pause();
			}
			
		} catch (Exception e) {
			Log.d("hehe", "loi: "+e.toString());
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		Log.d("hehe", "surfaceChanged");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		Log.d("hehe", "surfaceDestroyed");
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		pbLoadVideo.setVisibility(View.INVISIBLE);
		
		// The controller is wired only after preparation, so its duration and position queries hit
		// a prepared player.
		videoControllerView.setMediaPlayer(this);
		videoControllerView.setAnchorView((FrameLayout) findViewById(R.id.videoSurfaceContainer));
		
		if(!isPaused) mediaPlayer.start();			//khi load xong dữ liệu trả về sự kiện này.
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return false;
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		Log.d("hehe", "run onConfigurationChanged");

		// Runs only when onCreate skipped setup because it started in landscape.
		if(isFirstLoadVd&&getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)	
		{										//chạy code khi mode là portrait
			setContentView(R.layout.activity_playvideo);	//khỉ khởi chạy ứng dụng hoặc khi thay đổi orientation
			init();
			isFirstLoadVd=false;
		}
		
		// Runs on every change: portrait gets the two-thirds height, landscape fills the parent.
		fixSizeFrameLayout();
		
	}


	@Override
	public void start()
	{
		mediaPlayer.start();
	}


	@Override
	public void pause()
	{
		mediaPlayer.pause();
	}


	@Override
	public int getDuration()
	{
		return mediaPlayer.getDuration();
	}


	@Override
	public int getCurrentPosition()
	{
		return mediaPlayer.getCurrentPosition();
	}


	@Override
	public void seekTo(int pos)
	{
		mediaPlayer.seekTo(pos);
	}


	@Override
	public boolean isPlaying()
	{
		return mediaPlayer.isPlaying();
	}


	@Override
	public int getBufferPercentage()
	{
		// Always 0, so the seek bar never shows a secondary buffer bar.
		return 0;
	}


	@Override
	public boolean canPause()
	{
		return true;
	}

	/**
	 * Full screen means forcing landscape, and leaving it means forcing portrait.
	 */
	@Override
	public void zoomOutScreen()
	{
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	@Override
	public void zoomInScreen()
	{
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		//thu nhỏ, khi màn hình đang ở chế độ toàn màn hìn
	}


	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		Log.d("hehe", "xay ra loi trong onError");
		pbLoadVideo.setVisibility(View.INVISIBLE);
		Toast.makeText(this, "Không thể phát video của bản tin này!", Toast.LENGTH_SHORT).show();
		return false;
	}

}
