/*
 * Tests PlayvideoActivity reached the way a user reaches it. open() launches the main screen, taps
 * the first bulletin, tells ShadowMediaPlayer how to treat that bulletin's video, and starts the
 * player from the tap's intent. The SurfaceView's holder is fake, so tests fire surfaceCreated
 * themselves through newSurface(). Media time moves only as the main looper is idled, so idle()
 * stands in for waiting. leave() pauses and stops the screen under a strict player.
 */
package com.belvofen.hust.bantinthoitiet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.facebook.FacebookException;
import com.facebook.internal.NativeProtocol;

import java.io.IOException;
import java.time.Duration;

import newssite.NewsSite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayvideoActivityTest {
    private MyNew item;
    private ActivityController<? extends Activity> screen;
    private PlayvideoActivity player;

    /** Opens the first bulletin as a tap on the main screen does; its video is media, or unplayable. */
    private void open(ShadowMediaPlayer.MediaInfo media) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        AppHost.useNewsSite(NewsSite.WWW);
        MainActivity main = (MainActivity) AppHost.launch().get();
        AppHost.waitFor(() -> AppHost.loaded(main));
        ((ListView) main.findViewById(R.id.lv_contentmain_listnews)).performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        item = (MyNew) intent.getBundleExtra("bundlei").getSerializable("mynewi");
        // ShadowMediaPlayer needs media info or an exception registered for each data source it is
        // given. The key is built from the same video URL the player is handed.
        DataSource video = DataSource.toDataSource(main, Uri.parse(item.getUrlVideo()));
        // With null, an IOException is registered instead, so preparing that video fails.
        if (media != null) {
            ShadowMediaPlayer.addMediaInfo(video, media);
        } else {
            ShadowMediaPlayer.addException(video, new IOException("unplayable"));
        }
        screen = AppHost.start(intent);
        player = (PlayvideoActivity) screen.get();
    }

    /** Opens a bulletin whose video takes 1 s to load, and starts loading it. */
    private void openLoading() throws Exception {
        // A 60000 ms video whose preparation takes 1000 ms of looper time.
        open(new ShadowMediaPlayer.MediaInfo(60000, 1000));
        newSurface();
    }

    /** Leaves the player screen, on a player that throws on a wrong call as a device's does. */
    private void leave() {
        // ASSERT makes any call that the player's state forbids fail the test while the screen
        // pauses and stops; SILENT is set back afterwards.
        shadowOf(player.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        screen.pause().stop();
        shadowOf(player.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.SILENT);
    }

    /** The fake surface holder calls back only when told. */
    private void newSurface() {
        // Fires surfaceCreated on each registered callback, standing in for the surface becoming
        // ready. Tests call it on open and after each return to the screen.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) player.findViewById(R.id.videoSurface)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int icon(View parent, int id) {
        // The drawable's source resource id tells play from pause and stretch from shrink.
        return shadowOf(((ImageButton) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsTheBulletinAndKeepsItsPlace() throws Exception {
        open(new ShadowMediaPlayer.MediaInfo(60000, 1000));
        assertEquals(item.getNameNew(), text(player.getWindow().getDecorView(), R.id.tv_playvideo_title));
        assertEquals("Không có thông tin mô tả chi tiết về bản tin này.",
                text(player.getWindow().getDecorView(), R.id.tv_playvideo_description));
        FrameLayout video = player.findViewById(R.id.videoSurfaceContainer);
        // Portrait height is two thirds of the screen width, truncated: a width of 320 px gives
        // 213.33, so 213.
        assertEquals((int) (player.getResources().getDisplayMetrics().widthPixels * 2 / 3f), video.getLayoutParams().height);

        newSurface();
        assertEquals(DataSource.toDataSource(player, Uri.parse(item.getUrlVideo())),
                shadowOf(player.mediaPlayer).getDataSource());
        View spinner = player.findViewById(R.id.pb_loadvideo);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // The spinner shows while the video prepares and is hidden once the 1000 ms preparation
        // delay has passed and playback starts.
        idle(1000);
        assertEquals(View.INVISIBLE, spinner.getVisibility());
        assertTrue(player.isPlaying());

        idle(5000);
        screen.pause();
        // After 1000 ms of preparation and 5000 ms of play, the saved position is about 5000 ms.
        int saved = player.getCurrentPosition();
        assertFalse(player.isPlaying());
        screen.resume();
        // A start() before the surface returns, plus 2 s of idling, must neither move the position
        // nor leave the video playing once the new surface exists.
        player.start();
        idle(2000);
        newSurface();
        idle(0);
        assertEquals(saved, player.getCurrentPosition());
        assertFalse(player.isPlaying());

        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().height);
    }

    @Test
    public void leavingWhileTheVideoLoadsKeepsItPlayable() throws Exception {
        openLoading();
        // Leaves before the 1000 ms preparation ends. Back on screen with a new surface, the video
        // plays 1000 ms later.
        leave();
        screen.restart().resume();
        newSurface();
        idle(1000);
        assertTrue(player.isPlaying());

        openLoading();
        // This time preparation ends while the screen is stopped. The video must not play by
        // itself, and after returning it plays only on start().
        leave();
        idle(1000);
        assertFalse(player.isPlaying());
        screen.restart().resume();
        newSurface();
        idle(0);
        player.start();
        assertTrue(player.isPlaying());
    }

    @Test
    public void controllerShowsHidesPlaysSeeksAndGoesFullScreen() throws Exception {
        // No preparation delay, so idle(0) leaves the video ready and playing.
        open(new ShadowMediaPlayer.MediaInfo(60000, 0));
        newSurface();
        idle(0);
        FrameLayout video = player.findViewById(R.id.videoSurfaceContainer);
        touch(video, MotionEvent.ACTION_DOWN);
        View controls = video.getChildAt(video.getChildCount() - 1);
        assertTrue(controls instanceof VideoControllerView);
        assertEquals("00:00", text(controls, R.id.tv_currenttime));
        // Times read mm:ss: 60000 ms shows 01:00, and 2000 ms of idling moves the shown position
        // to 00:02 while the overlay is up.
        assertEquals("01:00", text(controls, R.id.tv_endtime));
        idle(2000);
        assertEquals("00:02", text(controls, R.id.tv_currenttime));
        // After this second touch the overlay is still attached 2000 ms later and gone by 2600 ms.
        touch(video, MotionEvent.ACTION_DOWN);
        idle(2000);
        assertSame(video, controls.getParent());
        idle(600);
        assertNull(controls.getParent());

        touch(video, MotionEvent.ACTION_DOWN);
        controls.findViewById(R.id.bt_play).performClick();
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_media_play, icon(controls, R.id.bt_play));
        controls.findViewById(R.id.bt_play).performClick();
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.ic_media_pause, icon(controls, R.id.bt_play));

        SeekBar seekBar = controls.findViewById(R.id.sb_progressvideo);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        // Progress 500 lands at 30000 ms of 60000, which implies a bar of 1000 steps; the 100 ms
        // delta allows for rounding.
        drag.onProgressChanged(seekBar, 500, true);
        drag.onStopTrackingTouch(seekBar);
        idle(0);
        assertEquals(30000, player.getCurrentPosition(), 100);

        // Full screen requests landscape and shows the shrink icon; the second click requests
        // portrait and shows the stretch icon again.
        controls.findViewById(R.id.bt_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        assertEquals(R.drawable.ic_media_fullscreen_shrink, icon(controls, R.id.bt_fullscreen));
        controls.findViewById(R.id.bt_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        assertEquals(R.drawable.ic_media_fullscreen_stretch, icon(controls, R.id.bt_fullscreen));
    }

    @Test
    public void shareIconSharesTheBulletinAndAnErrorToasts() throws Exception {
        open(new ShadowMediaPlayer.MediaInfo(60000, 0));
        View share = player.findViewById(R.id.im_playvideo_sharenew);
        // Sent as a raw down and up touch pair rather than a click.
        touch(share, MotionEvent.ACTION_DOWN);
        touch(share, MotionEvent.ACTION_UP);
        ShadowActivity.IntentForResult started = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(item.getUrlVideo(), NativeProtocol.getMethodArgumentsFromIntent(started.intent).getBundle("params").getString("link"));

        // Returns a result carrying an error, as a refused share does; the screen answers with its
        // own toast text.
        shadowOf(player).receiveResult(started.intent, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(started.intent, null, new FacebookException("refused")));
        assertEquals("Chia sẻ bản tin không thành công! Vui lòng thử lại", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unplayableVideoLeavesTheScreenUp() throws Exception {
        // An IOException is registered for the video. After the surface and 1000 ms the screen is
        // still open and shows the title.
        open(null);
        newSurface();
        idle(1000);
        assertFalse(player.isFinishing());
        assertEquals(item.getNameNew(), text(player.getWindow().getDecorView(), R.id.tv_playvideo_title));
    }
}
