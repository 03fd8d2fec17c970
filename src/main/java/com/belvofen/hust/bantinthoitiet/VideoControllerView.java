/*
 * Builds an overlay of playback controls that attaches itself to an anchor container and drives a
 * MediaPlayerControl: play/pause, a full-screen toggle, a seek bar, and elapsed and total time.
 * setMediaPlayer and setAnchorView must be called first, because show needs both the anchor and
 * the player. A handler refreshes the bar and the times about once a second while the video plays
 * and the overlay is visible, and removes the overlay after a delay. While the user drags the seek
 * bar, the refresh stops and hiding is put off for an hour.
 */
package com.belvofen.hust.bantinthoitiet;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

public class VideoControllerView extends FrameLayout
{

    /**
     * Milliseconds the overlay stays visible after an interaction, before FADE_OUT hides it.
     */
    private static final int sDefaultTimeout	=2500;
    /**
     * Message codes for MyHandler: FADE_OUT hides the overlay, and SHOW_PROGRESS refreshes the bar
     * and schedules itself again.
     */
    private static final int FADE_OUT   	 	=1;
    private static final int SHOW_PROGRESS  	=2;

	/**
	 * Posts to the looper of the creating thread, and holds this view only through a weak
	 * reference.
	 */
	private Handler	 			handler=new MyHandler(this);
	private MediaPlayerControl 	mediaPlayerControl;
	private boolean			   	isShowing;
	/**
	 * Records which orientation the zoom button last asked for; only doZoominZoomout flips it.
	 */
	private Boolean			    isFullScreen=false;
	/**
	 * True while the user holds the seek bar thumb, so setProgress and the refresh loop leave the
	 * bar alone.
	 */
	private boolean 			isDragging;
	private Context			  	context;
	private ViewGroup		  	viewGroup;
	private ImageButton 	  	btPlay,btZoom;
	private SeekBar 			pbProgressVideo;
	private TextView			tvCurrentTime,tvEndTime;
	StringBuilder 		  		mFormatBuilder;
    Formatter			 	  	mFormatter;
	private View				view;
		
	public VideoControllerView(Context context	)
	{
		super(context);
		this.context=context;
	}
	
	public void setMediaPlayer(MediaPlayerControl player) 					//nhận object mediaPlayer
	{
        mediaPlayerControl = player;
    }
	
	/**
	 * Asks for landscape when not full screen and for portrait otherwise, flips the flag, then
	 * swaps the zoom icon to match.
	 */
	private void doZoominZoomout() 				//khi người dùng click nút zoominout
	{
		if(!isFullScreen)
		{
			mediaPlayerControl.zoomOutScreen();
			isFullScreen=true;
		}else
		{
			mediaPlayerControl.zoomInScreen();	
			isFullScreen=false;
		}
		
		updateUIZoom();
	}
	
	/**
	 * Removes every pending FADE_OUT and SHOW_PROGRESS message, so no hide or refresh runs after
	 * this call.
	 */
	public void stopHandle()
	{
		handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// view is set only by createControlView, so controls are wired here only if they were
		// already inflated.
		if(view!=null)
		{													
			initControlView(view);
		}
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{

		// Any touch on the overlay restarts the hide countdown; returning true consumes the event.
		show(sDefaultTimeout);
		
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev)
    {
        show(sDefaultTimeout);
        return false;
    }
    
    private void initControlView(View v)
    {
        btPlay = (ImageButton) v.findViewById(R.id.bt_play);
        if (btPlay != null)
        {
        	btPlay.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					doPauseResume();
					show(sDefaultTimeout);
				}
			});;
        }

        btZoom	= (ImageButton) v.findViewById(R.id.bt_fullscreen);
    	// Unlike btPlay, btZoom is not null-checked, so the inflated layout must contain
    	// bt_fullscreen.
    	btZoom.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				doZoominZoomout();
				show();
			}
		});
    	
    	try
    	{
    		pbProgressVideo = (SeekBar)	 v.findViewById(R.id.sb_progressvideo);
    	}catch(Exception e){}
    
        if (pbProgressVideo != null)
        {
        	if (pbProgressVideo instanceof SeekBar)
        	{
        		pbProgressVideo.setOnSeekBarChangeListener(mySeekBarListener);
        	}
            // The bar counts thousandths of the video length, not milliseconds, so progress 500 is
            // the midpoint.
            pbProgressVideo.setMax(1000);
        }
        
        
        tvCurrentTime	= (TextView) v.findViewById(R.id.tv_currenttime);
        tvEndTime		= (TextView) v.findViewById(R.id.tv_endtime);
        
        mFormatBuilder 	= new StringBuilder();
        // One builder and one formatter are reused for every time string; stringForTime empties
        // the builder before each use.
        mFormatter 		= new Formatter(mFormatBuilder, Locale.getDefault());
        
    }
    
    protected View createControlView()
    {
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflate.inflate(R.layout.media_controller, null);
        initControlView(view);

        return view;
    }

    /**
     * Throws away any earlier control layout and inflates a fresh one; the overlay joins the
     * container only when show runs.
     */
    public void setAnchorView(ViewGroup vg)
    {
    	this.viewGroup=vg;
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        removeAllViews();
        View v = createControlView();
        addView(v, frameParams);
    }

    public void show(int timeOut)
    {
        // Attaches only once, full width at the bottom of the anchor, with progress filled in
        // before the overlay appears.
        if (!isShowing && viewGroup != null)
        {
            setProgress();
            FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,Gravity.BOTTOM);    
            viewGroup.addView(this, tlp);
            isShowing = true;
        }
        updateUIPlayPause();
        // Starts the refresh loop; MyHandler keeps it going only while the video plays, the
        // overlay shows and no drag is in progress.
        handler.sendEmptyMessage(SHOW_PROGRESS);

        Message msg = handler.obtainMessage(FADE_OUT);
        // A timeout of 0 keeps any earlier FADE_OUT and schedules no new one; otherwise older
        // fades are dropped, so only the latest countdown hides the overlay.
        if (timeOut != 0) {
            handler.removeMessages(FADE_OUT);	//xoá tat ca message FadeOut trong handler
            handler.sendMessageDelayed(msg, timeOut);
        }
    }

    public void show()
    {
        show(sDefaultTimeout);
    }
    
    /**
     * Clearing isShowing lets the next show attach the overlay again.
     */
    public void hide()
    {
        if (viewGroup != null)
        {
            viewGroup.removeView(this);
            isShowing = false;
        }
    }
    
    public void updateUIZoom()
    {
        if (view != null && mediaPlayerControl != null && btZoom!=null)
        {
            if(isFullScreen)
            {
            	btZoom.setImageResource(R.drawable.ic_media_fullscreen_shrink);
            }
            else
            {
            	btZoom.setImageResource(R.drawable.ic_media_fullscreen_stretch);
            }
        }
    }
    
    private void doPauseResume() 
    {
        if (mediaPlayerControl != null)
        {
            if (mediaPlayerControl.isPlaying())
            	mediaPlayerControl.pause();
            else
            	mediaPlayerControl.start();
            updateUIPlayPause();
        }
    }
    
    
    public void updateUIPlayPause()
    {
        if (view != null && btPlay!=null && mediaPlayerControl!=null)
        {
            if(mediaPlayerControl.isPlaying())
            {
            	btPlay.setImageResource(R.drawable.ic_media_pause);
            }
            else
            {
            	btPlay.setImageResource(R.drawable.ic_media_play);
            }
        }
    }

    /**
     * Returns the position in milliseconds, or 0 with no UI change when no player is set or the
     * user is dragging. Example: position 30000 of duration 120000 gives 1000*30000/120000 = 250
     * on the 0–1000 bar; the long math avoids int overflow on long videos.
     */
    private int setProgress()
    {
        if (mediaPlayerControl==null || isDragging)
        {
            return 0;
        }
        int position = mediaPlayerControl.getCurrentPosition();
        int duration = mediaPlayerControl.getDuration();
        
        if (pbProgressVideo != null)
        {
            // Skipped while the duration is 0 or negative, which avoids dividing by zero.
            if (duration > 0)
            {

                long pos = 1000L * position / duration;
                pbProgressVideo.setProgress( (int) pos);
            }
            int percent = mediaPlayerControl.getBufferPercentage();
            // A buffer percentage of 0–100 is multiplied by 10 to fit the same 0–1000 range.
            pbProgressVideo.setSecondaryProgress(percent * 10);
        }

        if (tvCurrentTime != null)
        	tvCurrentTime.setText(stringForTime(position));
        
        tvEndTime.setText(stringForTime(duration));
        
        return position;
        
    }
    
    /**
     * Turns milliseconds into mm:ss, with hours shown only when nonzero. Example: 95000 ms is 95
     * s, giving 01:35; 3725000 ms is 3725 s, giving 1:02:05.
     */
    private String stringForTime(int timeMs)
    {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The formatter appends to the builder, so the builder is emptied first to keep earlier
        // results out.
        mFormatBuilder.setLength(0);
        if (hours > 0)
        {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        }
        else
        {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    private static class MyHandler extends Handler
    {
        private final WeakReference<VideoControllerView> mView;

        MyHandler(VideoControllerView view)
        {
            mView = new WeakReference<VideoControllerView>(view);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            VideoControllerView view = mView.get();
            // Drops messages once the view has been collected or while no player is attached.
            if (view == null || view.mediaPlayerControl == null)
            {
                return;
            }
            int pos;
            switch (msg.what)
            {
                case FADE_OUT:
                    view.hide();
                    break;
                case SHOW_PROGRESS:
                    pos = view.setProgress();
                    if (!view.isDragging && view.isShowing && view.mediaPlayerControl.isPlaying())
                    {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // Waits until the next whole second of playback: at position 4300 ms the
                        // delay is 1000 - 300 = 700 ms.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    }
    
    
    private OnSeekBarChangeListener mySeekBarListener =new OnSeekBarChangeListener()
	{
    	//khi người dùng keo khung seekbar thì gọi sự kiện này
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// Ignores changes made in code by setProgress, so refreshing the bar never causes a
			// seek.
			if (mediaPlayerControl==null || !fromUser)
			{
				return;
			}

			long duration = mediaPlayerControl.getDuration();
			// Turns bar progress back into milliseconds: progress 250 on a 200000 ms video seeks
			// to 50000 ms.
			long newposition = (duration * progress) / 1000L;
			mediaPlayerControl.seekTo( (int) newposition);		//nhảy đến position này
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)		//khi chạm tay vào để keo thanh seekbar
		{
			// Keeps the overlay up for an hour in place of the pending fade, and halts the refresh
			// loop for the drag.
			show(3600000);										//hiện thanh điều khiển trong một giờ
			isDragging = true;
			handler.removeMessages(SHOW_PROGRESS);
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)			//sau khi người dùng dã nhả tay 
		{
			// Dragging is cleared before setProgress, which would otherwise return early; then the
			// fade countdown and the refresh loop start again.
			isDragging = false;
			setProgress();
			updateUIPlayPause();
			show(sDefaultTimeout);
			handler.sendEmptyMessage(SHOW_PROGRESS);
		}
	};
}
