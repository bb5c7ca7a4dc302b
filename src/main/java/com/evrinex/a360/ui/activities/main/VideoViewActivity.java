/*
 * Plays a video whose path and title arrive in the launching intent's "video_path" and
 * "video_name" extras. Playback starts only when FileTypeHelper accepts the path's extension as
 * media; otherwise a cancelable message dialog is shown. When it plays, a MediaController is
 * anchored to the VideoView, controls are shown briefly at start, and they are shown again on
 * completion. The action bar's up button closes the activity.
 */
package com.evrinex.a360.ui.activities.main;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.VideoView;

import com.evrinex.a360.R;
import com.evrinex.sdk.controller.FileTypeHelper;

public class VideoViewActivity extends AppCompatActivity  {

    static final String TAG = VideoViewActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        getSupportActionBar();
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String videoPath = getIntent().getStringExtra("video_path");
        final String videoName = getIntent().getStringExtra("video_name");
        getSupportActionBar().setTitle(videoName);
        setContentView(R.layout.activity_video_view);

        // The extension is the text after the last dot, lowercased, so "clip.MP4" is checked as
        // "mp4". Without a dot the whole path is checked.
        if ( FileTypeHelper.isMediaExtension(videoPath.substring(videoPath.lastIndexOf(".") +1).toLowerCase()) ) {
            final VideoView videoView = (VideoView) findViewById(R.id.videoView);

            final MediaController controller = new MediaController(this);
            // Focus goes to the controller before it is attached, so it can take key input once
            // shown.
            controller.requestFocus();

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                // Show the controls, then hide them after three seconds
                public void onPrepared(MediaPlayer mp) {
                    controller.show(0);
                    videoView.postDelayed(new Runnable() {
                        public void run() {
                            controller.hide();
                        }
                    }, 3000);
                }

            });

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (controller != null) {
                        try {
                            // Showing with timeout 0 keeps the controls up after playback ends so
                            // the user can replay. Any failure while showing is swallowed, so the
                            // screen stays up.
                            controller.show(0);
                        } catch (Exception e) {
                            // ignored
                        }
                    }
                }
            });

            // The anchor decides where the controller draws. It is set before the controller is
            // handed to the VideoView.
            controller.setAnchorView(videoView);

            videoView.setMediaController(controller);
            // The path is parsed as a URI, so it may be a file path or a stream address. Playback
            // is asked for at once and starts when preparation completes.
            videoView.setVideoURI(Uri.parse(videoPath));
            videoView.start();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(VideoViewActivity.this);
            builder.setMessage(R.string.video_player_dialog_content);
            // The OK button and back both just dismiss the dialog. The activity itself stays open
            // behind it.
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.video_player_dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            builder.show();
        }


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_fragment_mainpage, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        boolean performed = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up simply finishes, returning to whatever screen launched the player.
                this.finish();
                break;
            default:
                performed = super.onOptionsItemSelected(item);
                break;
        }
        return performed;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The up arrow is set in onPostCreate and applied only when getSupportActionBar() is non-null.
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp);
        if ( getSupportActionBar() != null ) {
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }
    }
}
