/*
 * Plays a local video named by the launching Intent, with a title bar, a share button and an
 * options popup. The prepared listener holds the video paused on its first frame, and a Timer task
 * scheduled in onCreate posts MakeVideoViewVisibleMsg to myHandler, which shows and starts the
 * video and cancels the timer. When a configuration change reaches the activity, portrait restores
 * the window chrome and pauses, while landscape goes full screen and plays. Sharing requires a
 * stored session id; without one the user is sent to login, otherwise cid, uid, nickName and
 * videoPath go to ShareVideoActivity.
 */
package com.prisavan.viewer.camera;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.CommUtil;

import java.util.Timer;
import java.util.TimerTask;

public class VideoDetailsActivity extends BasicActivity implements View.OnClickListener
{
    private RelativeLayout back_linlayout;

    private RelativeLayout opt_linlayout;

    private TextView title_name;

    private VideoView videoPlay;

    private RelativeLayout mTitleRl;

    private RelativeLayout mVideoDetailsRl;

    private Button mShareBtn;

    /**
     * Taken from the launching Intent; videoPath feeds both the VideoView and the share screen.
     */
    private String videoPath;

    private String cid;

    private String nickName;

    private PopupWindow mPopupWindow;

    /**
     * One Toast is shared by both showToast overloads.
     */
    private Toast mToast;

    /**
     * The only message code myHandler acts on.
     */
    private final static int MakeVideoViewVisibleMsg = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_video_details);

        mTitleRl = (RelativeLayout) findViewById(R.id.video_details_title);
        mVideoDetailsRl = (RelativeLayout) findViewById(R.id.video_details_rl);
        back_linlayout = (RelativeLayout) findViewById(R.id.back_linlayout);
        opt_linlayout = (RelativeLayout) findViewById(R.id.opt_linlayout);
        title_name = (TextView) findViewById(R.id.title_name);
        mShareBtn = (Button) findViewById(R.id.share_btn);
        // The title comes from the "videoName" extra; the three extras read next are kept in
        // fields for playback and sharing.
        title_name.setText(getIntent().getStringExtra("videoName"));
        back_linlayout.setOnClickListener(this);
        opt_linlayout.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);

        videoPath = getIntent().getStringExtra("videoPath");
        cid = getIntent().getStringExtra("cid");
        nickName = getIntent().getStringExtra("nickName");
        // 初始化videoview
        initVideoPlay();
        initPopWindow();
        // Runs the task after 1 ms on the Timer's own thread; the task only posts a message, so
        // the view changes happen on the main thread.
        timer.schedule(task, 1);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Portrait clears the full-screen and no-limits flags, shows the title bar, pauses
        // playback and calls hideOrShowNavigationBar with false.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            WindowManager.LayoutParams windowparams = getWindow().getAttributes();
            windowparams.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(windowparams);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            mTitleRl.setVisibility(View.VISIBLE);
            videoPlay.pause();
            CommUtil.hideOrShowNavigationBar(VideoDetailsActivity.this, false);
        }
        else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            // Landscape does the opposite: full screen, layout without limits, title bar hidden,
            // the video given MATCH_PARENT in both directions, playback resumed and
            // hideOrShowNavigationBar called with true.
            WindowManager.LayoutParams windowparams = getWindow().getAttributes();
            windowparams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(windowparams);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            mTitleRl.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            videoPlay.setLayoutParams(params);
            videoPlay.start();
            CommUtil.hideOrShowNavigationBar(VideoDetailsActivity.this, true);
        }
    }

    /**
     * 初始化videoview
     */
    private void initVideoPlay()
    {
        videoPlay = (VideoView) findViewById(R.id.video_play);
        videoPlay.setVideoPath(videoPath);
        // The MediaController gives play, pause and seek controls attached to the VideoView.
        MediaController mediaController = new MediaController(this);
        videoPlay.setMediaController(mediaController);
        videoPlay.requestFocus();
        setVideoListener();
    }

    /**
     * 设置videoview的监听
     */
    private void setVideoListener()
    {
        videoPlay.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                // Once prepared, the video is held paused at position 0; playback is started by
                // the timer message or by a landscape rotation.
                videoPlay.pause();
                videoPlay.seekTo(0);
            }
        });
        videoPlay.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                // Rewinds on completion, so the next play starts from the beginning.
                videoPlay.seekTo(0);
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.back_linlayout)
        {
            finish();
        }
        else if (id == R.id.opt_linlayout)
        {
            // The popup opens at the bottom of the details layout, and the soft input mode lets it
            // resize if a keyboard appears.
            mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            mPopupWindow.showAtLocation(mVideoDetailsRl, Gravity.BOTTOM, 0, 0);
        }
        else if (id == R.id.share_btn)
        {
            // An empty stored session id means nobody is logged in.
            if (userInfo.getString("sessionId", "").equals(""))
            {
                showToast(R.string.please_login_tip);
                Intent intent = new Intent();
                intent.setClass(this, UserAccountLoginActivity.class);
                startActivity(intent);
            }
            else
            {
                Intent intentForShareVideoActivity = new Intent();
                // The uid is stored encrypted and is decrypted before being passed on.
                String uid = CommUtil.blowfishDecrypt(userInfo.getString("uid", ""));
                intentForShareVideoActivity.putExtra("cid", cid);
                intentForShareVideoActivity.putExtra("uid", uid);
                intentForShareVideoActivity.putExtra("nickName", nickName);
                intentForShareVideoActivity.putExtra("videoPath", videoPath);
                intentForShareVideoActivity.setClass(this, ShareVideoActivity.class);
                startActivity(intentForShareVideoActivity);
            }
        }
    }

    /**
     * Reuses a single Toast, so a new message replaces the one being shown.
     * 
     * @param messageId
     */
    @Override
    public void showToast(int messageId)
    {
        // The first call creates the Toast; later calls change its text and show it again, so
        // quick successive messages replace each other instead of queuing.
        if (mToast == null)
        {
            mToast = Toast.makeText(this, messageId, Toast.LENGTH_SHORT);
        }
        else
        {
            mToast.setText(messageId);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    @Override
    public void showToast(String info)
    {
        // Same reuse as the resource-id overload, for plain text.
        if (mToast == null)
        {
            mToast = Toast.makeText(this, info, Toast.LENGTH_SHORT);
        }
        else
        {
            mToast.setText(info);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    /**
     * 初始化弹出框
     */
    private void initPopWindow()
    {
        View popView = getLayoutInflater().inflate(R.layout.popup_window, null);
        // Full width, content height; the transparent background drawable lets outside touches,
        // enabled just below, dismiss the popup.
        mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        RelativeLayout collect_btn = (RelativeLayout) popView.findViewById(R.id.collect_btn);
        RelativeLayout save_btn = (RelativeLayout) popView.findViewById(R.id.save_btn);
        RelativeLayout delete_btn = (RelativeLayout) popView.findViewById(R.id.delete_btn);
        RelativeLayout exit_btn = (RelativeLayout) popView.findViewById(R.id.exit_btn);
        // Collect, save and delete each dismiss the popup; exit also finishes the activity.
        collect_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mPopupWindow.dismiss();
            }
        });
        save_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mPopupWindow.dismiss();
            }
        });
        delete_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mPopupWindow.dismiss();
            }
        });
        exit_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mPopupWindow.dismiss();
                finish();
            }
        });
    }

    /**
     * Created during field initialization on the main thread, so its messages run on the UI
     * thread.
     */
    Handler myHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MakeVideoViewVisibleMsg:
                    videoPlay.setVisibility(View.VISIBLE);
                    videoPlay.start();
                    // Cancelling the timer and task after the first message ends the Timer's
                    // thread once playback has started.
                    timer.cancel();
                    task.cancel();
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Field initializers run before onCreate, so the timer and task already exist when onCreate
     * schedules them.
     */
    Timer timer = new Timer();

    TimerTask task = new TimerTask()
    {
        public void run()
        {
            // Only posts the message; VideoView must not be touched from this Timer thread.
            Message message = new Message();
            message.what = MakeVideoViewVisibleMsg;
            myHandler.sendMessage(message);
        }
    };
}
