/*
 * Lets the user view and edit six camera video-quality levels: size, bitrate and framerate for a
 * remote stream and a loop stream. The incoming quality extra is a six-character hex string.
 * setAllView parses each character with getLevel to position six seek bars, fill six labels and
 * seed the level fields through getStreamerSettings. Moving a seek bar updates its level field and
 * label, and saving rebuilds the string with getFinalSettings and sends it through the shared
 * CmdSetHandler. A 12-second runnable reports a timeout unless the handler receives reply code
 * 1000 or 1001 first, which cancels it.
 */
package com.prisavan.viewer.camera;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.viewer.camera.command.CmdSetHandler;
import com.prisavan.viewer.camera.monitor.R;

public class SettingVideoQualityActivity extends BasicActivity implements AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener {

    private SeekBar remote_size;
    private SeekBar remote_bitrate;
    private SeekBar remote_framerate;

    private SeekBar loop_size;
    private SeekBar loop_bitrate;
    private SeekBar loop_framerate;

    private TextView remote_video_size;
    private TextView remote_video_bitrate;
    private TextView remote_video_framerate;

    private TextView loop_video_size;
    private TextView loop_video_bitrate;
    private TextView loop_video_framerate;

    private Button action_save;

    /**
     * Current levels (0 to 15), one per seek bar. getStreamerSettings seeds them,
     * onProgressChanged updates them and getFinalSettings reads them.
     */
    private int remote_video_size_level;
    private int remote_video_bitrate_level;
    private int remote_video_framerate_level;

    private int loop_video_size_level;
    private int loop_video_bitrate_level;
    private int loop_video_framerate_level;
    /**
     * Must be non-null and at least six characters long, or the substring calls in setAllView and
     * getStreamerSettings throw.
     */
    private String quality;
    private String cid;

    private CmdSetHandler cmdSetHandler;

    /**
     * Timeout in milliseconds (12000) before the overtime toast is shown.
     */
    private static final int DELAY_TIME = 12 * 1000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this call has to come first.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_video_quality);
        cid = getIntent().getStringExtra("serv_cid");
        quality = getIntent().getStringExtra("quality");
        Log.w("kkk", "SettingVideoQualityActivity:Line@41---->" + quality);

        customTitleBar(R.layout.athome_camera_title_bar_with_button, R.string.video_quality,
                R.string.back_nav_item, 0,
                2);
        userInfo = getSharedPreferences("", Context.MODE_PRIVATE);
        setAllView();

        // The singleton is pointed at this activity's handler so replies arrive as messages 1000
        // or 1001. The cid extra must parse as a long, or Long.valueOf throws
        // NumberFormatException.
        cmdSetHandler = CmdSetHandler.getInstance();
        cmdSetHandler.setHandler(handler);
        cmdSetHandler.setAvsCid(Long.valueOf(cid));


    }

    private void setAllView() {
        remote_size = (SeekBar) findViewById(R.id.remote_size);
        // Each character of quality feeds one bar. For "1a2031": remote size 1, bitrate 10,
        // framerate 2, then loop size 0, bitrate 3, framerate 1.
        remote_size.setProgress(getLevel(quality.substring(0, 1)));
        remote_bitrate = (SeekBar) findViewById(R.id.remote_bitrate);
        remote_bitrate.setProgress(getLevel(quality.substring(1, 2)));
        remote_framerate = (SeekBar) findViewById(R.id.remote_framerate);
        remote_framerate.setProgress(getLevel(quality.substring(2, 3)));

        loop_size = (SeekBar) findViewById(R.id.loop_size);
        loop_size.setProgress(getLevel(quality.substring(3, 4)));
        loop_bitrate = (SeekBar) findViewById(R.id.loop_bitrate);
        loop_bitrate.setProgress(getLevel(quality.substring(4, 5)));
        loop_framerate = (SeekBar) findViewById(R.id.loop_framerate);
        // substring(5) takes everything from index 5 onward, so a longer string gives a
        // multi-character value that getLevel does not match, which yields 0.
        loop_framerate.setProgress(getLevel(quality.substring(5)));

        // Listeners are attached after the initial setProgress calls, so positioning the bars does
        // not reach onProgressChanged.
        remote_size.setOnSeekBarChangeListener(this);
        remote_bitrate.setOnSeekBarChangeListener(this);
        remote_framerate.setOnSeekBarChangeListener(this);

        loop_size.setOnSeekBarChangeListener(this);
        loop_bitrate.setOnSeekBarChangeListener(this);
        loop_framerate.setOnSeekBarChangeListener(this);

        remote_video_size = (TextView) findViewById(R.id.remote_video_size);
        remote_video_size.setText(getVideoSize(getLevel(quality.substring(0, 1))));

        remote_video_bitrate = (TextView) findViewById(R.id.remote_video_bitrate);
        // Bitrate label is 256000 times (level + 1); for example, level 10 shows 2816000.
        remote_video_bitrate.setText((256000 * (getLevel(quality.substring(1, 2)) + 1)) + "");

        remote_video_framerate = (TextView) findViewById(R.id.remote_video_framerate);
        // Framerate label is 5 times (level + 1); for example, level 2 shows 15.
        remote_video_framerate.setText(5 * (getLevel(quality.substring(2, 3)) + 1) + "");

        loop_video_size = (TextView) findViewById(R.id.loop_video_size);
        loop_video_size.setText(getVideoSize(getLevel(quality.substring(3, 4))));

        loop_video_bitrate = (TextView) findViewById(R.id.loop_video_bitrate);
        loop_video_bitrate.setText((256000 * (getLevel(quality.substring(4, 5)) + 1)) + "");

        loop_video_framerate = (TextView) findViewById(R.id.loop_video_framerate);
        loop_video_framerate.setText(5 * (getLevel(quality.substring(5)) + 1) + "");

        action_save = (Button) findViewById(R.id.action_save);
        action_save.setOnClickListener(this);

        // Seeds the level fields from quality, so bars the user never touches are saved with their
        // original values.
        getStreamerSettings();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Shows a loading dialog and arms the timeout. Pressing back inside the dialog cancels the
        // timeout before dismissing. Returning false leaves the key to the dialog's default
        // handling.
        progressDialog(R.string.loading_label);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    handler.removeCallbacks(runnable);
                    dismissDialog();
                }
                return false;
            }
        });
        handler.postDelayed(runnable, DELAY_TIME);

    }

    // Six hex digits: remote size, bitrate, framerate, then loop size, bitrate, framerate
    public String getFinalSettings() {
        // An int plus a String concatenates. Size and framerate levels are appended in decimal,
        // and bitrate levels go through getBPS. Levels 1, 10, 2, 0, 3, 1 give "1a2031".
        return remote_video_size_level + getBPS(remote_video_bitrate_level) + remote_video_framerate_level
                + loop_video_size_level + getBPS(loop_video_bitrate_level) + loop_video_framerate_level;
    }

    /**
     * Maps 10 to 15 to lowercase a to f, the inverse of getLevel for those values. Any other value
     * is written in decimal.
     */
    private String getBPS(int bps) {
        if (bps == 10) {
            return "a";
        } else if (bps == 11) {
            return "b";
        } else if (bps == 12) {
            return "c";
        } else if (bps == 13) {
            return "d";
        } else if (bps == 14) {
            return "e";
        } else if (bps == 15) {
            return "f";
        } else {
            return bps + "";
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.back_linlayout) {
            finish();
        }
        if (id == R.id.action_save) {
            // Both calls build the same string, since no level changes between them.
            showToast(getFinalSettings());
            cmdSetHandler.setVideoQuality(getFinalSettings());
            // Arms the timeout after sending. A 1000 or 1001 reply removes it before it fires.
            handler.postDelayed(runnable, DELAY_TIME);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back always finishes the activity, and false is returned either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    private void dismissDialog() {
        // The null check lets both the handler and the timeout runnable call this. Clearing the
        // field keeps a second call from dismissing again.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void getStreamerSettings() {
        remote_video_size_level = getLevel(quality.substring(0, 1));
        remote_video_bitrate_level = getLevel(quality.substring(1, 2));
        remote_video_framerate_level = getLevel(quality.substring(2, 3));

        loop_video_size_level = getLevel(quality.substring(3, 4));
        loop_video_bitrate_level = getLevel(quality.substring(4, 5));
        loop_video_framerate_level = getLevel(quality.substring(5));

    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user change levels. Programmatic setProgress calls are ignored here.
        if (fromUser) {
            // The six ids are distinct, so exactly one of these independent checks matches a given
            // bar.
            if (seekBar.getId() == R.id.remote_size) {
                remote_video_size_level = progress;
                remote_video_size.setText(getVideoSize(remote_video_size_level));
            }
            if (seekBar.getId() == R.id.remote_bitrate) {
                remote_video_bitrate_level = progress;
                remote_video_bitrate.setText(((remote_video_bitrate_level + 1) * 256000) + "");
            }
            if (seekBar.getId() == R.id.remote_framerate) {
                remote_video_framerate_level = progress;
                remote_video_framerate.setText(5 * (remote_video_framerate_level + 1) + "");
            }
            if (seekBar.getId() == R.id.loop_size) {
                loop_video_size_level = progress;
                loop_video_size.setText(getVideoSize(loop_video_size_level));
            }
            if (seekBar.getId() == R.id.loop_bitrate) {
                loop_video_bitrate_level = progress;
                loop_video_bitrate.setText(((loop_video_bitrate_level + 1) * 256000) + "");
            }
            if (seekBar.getId() == R.id.loop_framerate) {
                loop_video_framerate_level = progress;
                loop_video_framerate.setText(5 * (loop_video_framerate_level + 1) + "");
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    /**
     * Levels 0, 1 and 2 map to 800x480, 1280x720 and 1920x1080. Any other level shows "no data".
     */
    private String getVideoSize(int level) {
        String size = "no data";
        if (level == 0) {
            size = "800x480";
        } else if (level == 1) {
            size = "1280x720";
        } else if (level == 2) {
            size = "1920x1080";
        }
        return size;
    }

    /**
     * Converts one hex character, case-insensitively, to 0 to 15. "0" and any unmatched string,
     * including multi-character ones, fall through to 0.
     */
    private int getLevel(String digit) {
        int result = 0;
        if (digit.equalsIgnoreCase("a")) {
            result = 10;
        } else if (digit.equalsIgnoreCase("b")) {
            result = 11;
        } else if (digit.equalsIgnoreCase("c")) {
            result = 12;
        } else if (digit.equalsIgnoreCase("d")) {
            result = 13;
        } else if (digit.equalsIgnoreCase("e")) {
            result = 14;
        } else if (digit.equalsIgnoreCase("f")) {
            result = 15;
        } else if (digit.equalsIgnoreCase("9")) {
            result = 9;
        } else if (digit.equalsIgnoreCase("8")) {
            result = 8;
        } else if (digit.equalsIgnoreCase("7")) {
            result = 7;
        } else if (digit.equalsIgnoreCase("6")) {
            result = 6;
        } else if (digit.equalsIgnoreCase("5")) {
            result = 5;
        } else if (digit.equalsIgnoreCase("4")) {
            result = 4;
        } else if (digit.equalsIgnoreCase("3")) {
            result = 3;
        } else if (digit.equalsIgnoreCase("2")) {
            result = 2;
        } else if (digit.equalsIgnoreCase("1")) {
            result = 1;
        }
        return result;
    }

    /**
     * Every message dismisses the loading dialog. Codes 1000 and 1001 also cancel the timeout and
     * show a success or failure toast. Other codes only dismiss, leaving the timeout pending.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissDialog();
            switch (msg.what) {
                case 1000:
                    handler.removeCallbacks(runnable);
                    showToast(R.string.setting_page_success);
                    break;
                case 1001:
                    handler.removeCallbacks(runnable);
                    showToast(R.string.setting_page_failed);
                    break;
                default:

            }

        }
    };

    /**
     * Fires DELAY_TIME after a request if no reply cancelled it. It closes any dialog and shows
     * the overtime toast.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            dismissDialog();
            Toast.makeText(SettingVideoQualityActivity.this, R.string.setting_page_overtime, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending timeout so its toast cannot appear after the activity is destroyed.
        handler.removeCallbacks(runnable);
    }

}
