/*
 * Settings screen for one camera, named by the "serv_cid" intent extra. It reads the device's
 * settings, storage and firmware details, and lets the user flip five on/off switches. Requests go
 * out through the shared CmdSetHandler singleton, and every reply comes back as a Message to this
 * activity's handler. That handler must be registered with the singleton before any request is
 * sent in onCreate, and again on each resume. Each switch click sends the new value, shows a
 * progress dialog and arms a 12-second timeout: a success reply flips the cached string, while a
 * failure, timeout or back press restores the button from it.
 */
package com.prisavan.viewer.camera;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.prisavan.viewer.camera.command.CmdSetHandler;
import com.prisavan.viewer.camera.command.commandcallback.AvsDataBean;
import com.prisavan.viewer.camera.command.commandcallback.AvsSpaceBean;
import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.SettingsMenuConfigUtil;

import java.text.DecimalFormat;

public class CidAllSettingMenuActivity extends BasicActivity {

    /**
     * Milliseconds every request waits for a reply: 12 * 1000 = 12000, i.e. 12 seconds, used both
     * for the initial load and for each switch command.
     */
    private static final int DELAY_TIME = 12 * 1000;

    /**
     * Camera id from the "serv_cid" extra; onCreate parses it with Long.valueOf, so it must hold a
     * decimal number, and it is forwarded unchanged as a string to the quality and sensitivity
     * screens.
     */
    private String cid;

    private TextView mCapacitySizeTextView, mFlowSizeTextView;
    private ToggleButton mAutoVideoToggleButton, mSoundRecordToggleButton,
            mIndicatorLightToggleButton, mPowerSoundToggleButton,
            mParkSecurityToggleButton;
    private View mFactoryResetItemView;
    private ImageView mFactoryResetItemBackgroundImageView;
    private Animation push_bottom_out, push_bottom_in;
    /**
     * Last values confirmed by the device, as "on"/"off" for the five switches; every revert path
     * sets a button from them. The memory, version and number strings are filled by messages 1003
     * and 1004 and only forwarded to other screens, so they are null until those messages arrive.
     */
    private String loopVideo, sound, indicateorLight, warningTone, parking, hardVersion, deviceNumber, lockedMemory, totalMemory;
    /**
     * Video quality and raw data-usage string from message 1002, passed on to the quality and flow
     * screens; both are null if those rows are tapped before that message arrives.
     */
    private String videoQuality, wifiGprsData;

    private String TAG = "CidAllSettingMenu";

    /**
     * Used by the quality and sensitivity branches of onClick; the other branches build a local
     * Intent instead.
     */
    Intent intent;

    /**
     * Process-wide command sender; this screen only receives replies while its handler is the one
     * registered with it.
     */
    private CmdSetHandler cmdSetHandler;

    /**
     * Set when back is pressed during the initial load, so the load timeout neither shows its
     * toast nor calls finish a second time.
     */
    private boolean canceled;

    /**
     * Set once message 1002 has been handled; the load timeout checks it to tell a device that
     * answered from one that did not.
     */
    private boolean isGetData;

    /**
     * Receives every reply from CmdSetHandler on the thread that created the activity. Codes 1 to
     * 10 come in pairs per switch, odd for success and even for failure: 1/2 loop video, 3/4
     * sound, 5/6 indicator light, 7/8 warning tone, 9/10 parking. 1002 carries the settings, 1003
     * the storage space and 1004 the firmware details in a Bundle.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // Removing the timeout first keeps it from reverting the button after a
                    // success has already been shown.
                    handler.removeCallbacks(loopVideoTimeout);
                    dismissDialog();
                    Log.d(TAG, "status：0");
                    // The message's contents are not read, so the cached value is flipped instead:
                    // the button had already toggled when clicked, so the click sent the opposite
                    // of the cached value. Example: loopVideo is "off", the click checks the
                    // button and sends "on", and this case turns loopVideo into "on", matching the
                    // button.
                    if (loopVideo.equals("on"))
                        loopVideo = "off";
                    else
                        loopVideo = "on";
                    mAutoVideoToggleButton.setChecked(loopVideo.equals("on"));

                    Toast.makeText(CidAllSettingMenuActivity.this,
                            R.string.setting_page_success, Toast.LENGTH_SHORT)
                            .show();
                    break;
                }
                case 2: {
                    handler.removeCallbacks(loopVideoTimeout);
                    dismissDialog();
                    // On failure the cached value is unchanged, so this puts the button back where
                    // it was before the click.
                    mAutoVideoToggleButton.setChecked(loopVideo.equals("on"));
                    Toast.makeText(CidAllSettingMenuActivity.this,
                            R.string.setting_page_failed, Toast.LENGTH_SHORT)
                            .show();
                    Log.d(TAG, "status：-1");
                    break;
                }
                case 3: {
                    // Same pattern as cases 1 and 2 for the sound switch; each pair removes only
                    // its own timeout, so commands on different switches keep separate timers.
                    handler.removeCallbacks(soundTimeout);
                    dismissDialog();
                    Log.d(TAG, "status：0");
                    if (sound.equals("on"))
                        sound = "off";
                    else
                        sound = "on";
                    mSoundRecordToggleButton.setChecked(sound.equals("on"));

                    Toast.makeText(CidAllSettingMenuActivity.this,
                            R.string.setting_page_success, Toast.LENGTH_SHORT)
                            .show();
                    break;
                }
                case 4: {
                    handler.removeCallbacks(soundTimeout);
                    dismissDialog();
                    mSoundRecordToggleButton.setChecked(sound.equals("on"));
                    Toast.makeText(CidAllSettingMenuActivity.this,
                            R.string.setting_page_failed, Toast.LENGTH_SHORT)
                            .show();
                    Log.d(TAG, "status：-1");
                    break;
                }
                case 5: {
                    handler.removeCallbacks(indicatorLightTimeout);
                    dismissDialog();
                    Log.d(TAG, "status：0");
                    if (indicateorLight.equals("on"))
                        indicateorLight = "off";
                    else
                        indicateorLight = "on";
                    mIndicatorLightToggleButton.setChecked(indicateorLight
                            .equals("on"));

                    Toast.makeText(CidAllSettingMenuActivity.this,
                            R.string.setting_page_success, Toast.LENGTH_SHORT)
                            .show();
                    break;
                }
                case 6: {
                    handler.removeCallbacks(indicatorLightTimeout);
                    dismissDialog();
                    mIndicatorLightToggleButton.setChecked(indicateorLight
                            .equals("on"));
                    Toast.makeText(CidAllSettingMenuActivity.this,
                            R.string.setting_page_failed, Toast.LENGTH_SHORT)
                            .show();
                    Log.d(TAG, "status：-1");
                    break;
                }
                case 7: {
                    handler.removeCallbacks(warningToneTimeout);
                    dismissDialog();
                    Log.d(TAG, "status：0");
                    if (warningTone.equals("on"))
                        warningTone = "off";
                    else
                        warningTone = "on";
                    mPowerSoundToggleButton
                            .setChecked(warningTone.equals("on"));

                    Toast.makeText(CidAllSettingMenuActivity.this,
                            R.string.setting_page_success, Toast.LENGTH_SHORT)
                            .show();
                    break;
                }
                case 8: {
                    handler.removeCallbacks(warningToneTimeout);
                    dismissDialog();
                    mPowerSoundToggleButton
                            .setChecked(warningTone.equals("on"));
                    Toast.makeText(CidAllSettingMenuActivity.this,
                            R.string.setting_page_failed, Toast.LENGTH_SHORT)
                            .show();
                    Log.d(TAG, "status：-1");
                    break;
                }
                case 9: {
                    handler.removeCallbacks(parkingTimeout);
                    dismissDialog();
                    Log.d(TAG, "status：0");
                    if (parking.equals("on"))
                        parking = "off";
                    else
                        parking = "on";
                    mParkSecurityToggleButton.setChecked(parking.equals("on"));

                    Toast.makeText(CidAllSettingMenuActivity.this,
                            R.string.setting_page_success, Toast.LENGTH_SHORT)
                            .show();
                    break;
                }
                case 10: {
                    handler.removeCallbacks(parkingTimeout);
                    dismissDialog();
                    mParkSecurityToggleButton.setChecked(parking.equals("on"));
                    Toast.makeText(CidAllSettingMenuActivity.this,
                            R.string.setting_page_failed, Toast.LENGTH_SHORT)
                            .show();
                    Log.d(TAG, "status：-1");
                    break;
                }
                case 1002: {
                    dismissDialog();
                    // Initial settings reply; the loading dialog is closed only here, not by 1003
                    // or 1004.
                    AvsDataBean avsDataBean = (AvsDataBean) msg.obj;

                    // Values are written to preferences first and showSettings reads them back, so
                    // the buttons and cached strings come from the stored copy, with "on" for any
                    // missing key.
                    saveSettings(avsDataBean);
                    showSettings();

                    // Marks the load as answered, so the pending load timeout neither toasts nor
                    // closes the screen.
                    isGetData = true;
                    Log.w("kkk", "Line@515---->quality:" + avsDataBean.getParam().getQuality());
                    videoQuality = avsDataBean.getParam().getQuality();

                    wifiGprsData = avsDataBean.getParam().getWifiGprsData();
                    // Keeps the text before the last '.', so the value must contain one; for
                    // "2048.5" this yields "2048", which dataForShow renders as "2.00M".
                    String wifiGprsDataStr = wifiGprsData.substring(0, wifiGprsData.lastIndexOf("."));
                    mFlowSizeTextView.setText(dataForShow(wifiGprsDataStr));
                    break;
                }
                case 1003: {
                    // The loading dialog stays until the settings (1002) arrive: the switches
                    // need their values before they can be used.
                    AvsSpaceBean avsSpaceBean = (AvsSpaceBean) msg.obj;
                    // Stored for the capacity screen; the row shows free over total, e.g. free
                    // "300" and all "1024" give "300MB/1024MB".
                    totalMemory = avsSpaceBean.getParam().getAll();
                    lockedMemory = avsSpaceBean.getParam().getLock();

                    mCapacitySizeTextView.setText(avsSpaceBean.getParam()
                            .getFree() + "MB" + "/"
                            + avsSpaceBean.getParam().getAll() + "MB");
                    break;
                }
                case 1004: {
                    Bundle data = msg.getData();
                    // Only stored for the firmware screen; both stay null if that row is tapped
                    // before this message has arrived.
                    hardVersion = data.getString("hardVersion");
                    deviceNumber = data.getString("deviceNumber");
                    break;
                }
            }
        }
    };

    /**
     * Timeout for the loop-video command: reverts the button to the last confirmed value.
     * The other switches' timeouts do the same for them.
     */
    Runnable loopVideoTimeout = new Runnable() {

        @Override
        public void run() {
            dismissDialog();
            mAutoVideoToggleButton.setChecked(loopVideo.equals("on"));
            Toast.makeText(CidAllSettingMenuActivity.this,
                    R.string.setting_page_overtime, Toast.LENGTH_LONG).show();
        }
    };

    Runnable soundTimeout = new Runnable() {

        @Override
        public void run() {
            dismissDialog();
            mSoundRecordToggleButton.setChecked(sound.equals("on"));
            Toast.makeText(CidAllSettingMenuActivity.this,
                    R.string.setting_page_overtime, Toast.LENGTH_LONG).show();
        }
    };

    Runnable indicatorLightTimeout = new Runnable() {

        @Override
        public void run() {
            dismissDialog();
            mIndicatorLightToggleButton
                    .setChecked(indicateorLight.equals("on"));
            Toast.makeText(CidAllSettingMenuActivity.this,
                    R.string.setting_page_overtime, Toast.LENGTH_LONG).show();
        }
    };

    Runnable warningToneTimeout = new Runnable() {

        @Override
        public void run() {
            dismissDialog();
            mPowerSoundToggleButton.setChecked(warningTone.equals("on"));
            Toast.makeText(CidAllSettingMenuActivity.this,
                    R.string.setting_page_overtime, Toast.LENGTH_LONG).show();
        }
    };

    Runnable parkingTimeout = new Runnable() {

        @Override
        public void run() {
            dismissDialog();
            mParkSecurityToggleButton.setChecked(parking.equals("on"));
            Toast.makeText(CidAllSettingMenuActivity.this,
                    R.string.setting_page_overtime, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cid_all_setting_menu);

        cid = getIntent().getStringExtra("serv_cid");

        customTitleBar(R.layout.athome_camera_title_bar_with_button,
                R.string.cid_cell_setting_label, R.string.back_nav_item,
                R.string.save_btn, 2);

        initView();

        // The handler and camera id are set before any request, so the replies to the three
        // requests below reach this screen.
        cmdSetHandler = CmdSetHandler.getInstance();
        cmdSetHandler.setHandler(handler);
        cmdSetHandler.setAvsCid(Long.valueOf(cid));

        // getAvsData shows the loading dialog and arms the load timeout; getSpace and
        // updateHardDrivers are answered by messages 1003 and 1004, which leave the dialog alone.
        getAvsData();

        cmdSetHandler.getSpace();
        cmdSetHandler.updateHardDrivers();
    }

    /**
     * Starts the settings request behind a loading dialog and a 12-second guard. Back on the
     * dialog marks the load canceled and closes the screen; returning false still lets the dialog
     * handle the key too. When the guard fires it always dismisses the current dialog, and it
     * closes the screen with a timeout toast only if 1002 never arrived and the user did not back
     * out.
     */
    private void getAvsData() {
        progressDialog(R.string.loading_label, false);
        // The listener goes on the inherited dialog field that progressDialog has just filled, so
        // it must follow that call.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    canceled = true;
                    finish();
                }
                return false;
            }
        });
        cmdSetHandler.getAvsData();
        // This guard is anonymous and so cannot be removed on its own; onDestroy's
        // removeCallbacksAndMessages(null) is what drops it if the screen closes early.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                if (!isGetData && !canceled) {
                    Toast.makeText(CidAllSettingMenuActivity.this,
                            R.string.setting_page_overtime, Toast.LENGTH_LONG)
                            .show();
                    finish();
                }
            }
        }, DELAY_TIME);
    }

    /**
     * Initialize all the controllers on this view
     */
    private void initView() {
        mCapacitySizeTextView = (TextView) findViewById(R.id.capacity_size);
        mFlowSizeTextView = (TextView) findViewById(R.id.flow_size);
        mAutoVideoToggleButton = (ToggleButton) findViewById(R.id.auto_video_switch);
        mSoundRecordToggleButton = (ToggleButton) findViewById(R.id.sound_record_switch);
        mIndicatorLightToggleButton = (ToggleButton) findViewById(R.id.indicator_light_switch);
        mPowerSoundToggleButton = (ToggleButton) findViewById(R.id.power_sound_switch);
        mParkSecurityToggleButton = (ToggleButton) findViewById(R.id.park_security_switch);
        mFactoryResetItemView = findViewById(R.id.factory_reset_item);
        mFactoryResetItemBackgroundImageView = (ImageView) findViewById(R.id.factory_reset_item_background_iv);

        // The activity itself listens to every row and switch; onClick tells them apart by view
        // id.
        mAutoVideoToggleButton.setOnClickListener(this);
        mSoundRecordToggleButton.setOnClickListener(this);
        mIndicatorLightToggleButton.setOnClickListener(this);
        mPowerSoundToggleButton.setOnClickListener(this);
        mParkSecurityToggleButton.setOnClickListener(this);
        mFactoryResetItemBackgroundImageView.setOnClickListener(this);

        findViewById(R.id.quality_layout).setOnClickListener(this);
        findViewById(R.id.sensitivity_layout).setOnClickListener(this);
        findViewById(R.id.capacity_layout).setOnClickListener(this);
        findViewById(R.id.flow_layout).setOnClickListener(this);
        findViewById(R.id.upgrade_layout).setOnClickListener(this);
        findViewById(R.id.reset_factory_layout).setOnClickListener(this);
        findViewById(R.id.factory_reset_tv).setOnClickListener(this);
        findViewById(R.id.factory_reset_cancel).setOnClickListener(this);

        checkMenuItemsStatus();

        // Loaded once and reused each time the reset confirmation panel slides in or out.
        push_bottom_in = AnimationUtils.loadAnimation(this,
                R.anim.push_bottom_in);
        push_bottom_out = AnimationUtils.loadAnimation(this,
                R.anim.push_bottom_out);
    }

    /**
     * Hands each settings row, with its boolean resource, to
     * SettingsMenuConfigUtil.CheckMenuItemStatus. The automatic time sync row and the park
     * security row are checked here, though onClick has no branch for their row ids; park security
     * is handled through its switch instead.
     */
    private void checkMenuItemsStatus() {
        SettingsMenuConfigUtil.CheckMenuItemStatus(
                findViewById(R.id.quality_layout), this,
                R.bool.video_quality_item);
        SettingsMenuConfigUtil.CheckMenuItemStatus(
                findViewById(R.id.auto_video_rl), this,
                R.bool.auto_loop_video_item);
        SettingsMenuConfigUtil.CheckMenuItemStatus(
                findViewById(R.id.sound_record_rl), this,
                R.bool.sound_record_item);
        SettingsMenuConfigUtil.CheckMenuItemStatus(
                findViewById(R.id.indicator_light_rl), this,
                R.bool.indicator_light_item);
        SettingsMenuConfigUtil.CheckMenuItemStatus(
                findViewById(R.id.power_sound_rl), this,
                R.bool.power_sound_item);

        SettingsMenuConfigUtil.CheckMenuItemStatus(
                findViewById(R.id.sensitivity_layout), this,
                R.bool.collision_sensitivity_item);
        SettingsMenuConfigUtil.CheckMenuItemStatus(
                findViewById(R.id.park_security_layout), this,
                R.bool.park_security_item);

        SettingsMenuConfigUtil.CheckMenuItemStatus(
                findViewById(R.id.capacity_layout), this,
                R.bool.capacity_query_item);
        SettingsMenuConfigUtil.CheckMenuItemStatus(
                findViewById(R.id.flow_layout), this,
                R.bool.flow_statistics_item);
        SettingsMenuConfigUtil.CheckMenuItemStatus(
                findViewById(R.id.auto_synchronize_time_layout), this,
                R.bool.auto_synchronize_time_item);

        SettingsMenuConfigUtil.CheckMenuItemStatus(
                findViewById(R.id.upgrade_layout), this,
                R.bool.firmware_upgrade_item);
        SettingsMenuConfigUtil.CheckMenuItemStatus(
                findViewById(R.id.reset_factory_layout), this,
                R.bool.reset_factory_item);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int vid = v.getId();

        if (vid == R.id.quality_layout) {
            intent = new Intent();
            intent.putExtra("serv_cid", cid);
            intent.putExtra("quality", videoQuality);
            intent.setClass(CidAllSettingMenuActivity.this,
                    SettingVideoQualityActivity.class);

            // Request codes 1 and 3 are used for the quality and sensitivity screens;
            // onActivityResult only defers to the base class, so neither result changes this
            // screen.
            startActivityForResult(intent, 1);

        } else if (vid == R.id.sensitivity_layout) {
            intent = new Intent();
            intent.putExtra("serv_cid", cid);
            intent.setClass(CidAllSettingMenuActivity.this,
                    SettingSensitivity.class);

            startActivityForResult(intent, 3);

        } else if (vid == R.id.auto_video_switch) {
            // Every switch branch follows the same order: show the dialog, send the requested
            // value, hook back on the dialog, then arm that switch's timeout, which the matching
            // reply code cancels.
            progressDialog(R.string.loading_label);

            if (mAutoVideoToggleButton.isChecked())
                cmdSetHandler.setLoopVideo("on");
            else
                cmdSetHandler.setLoopVideo("off");

            // Back only stops the wait on this screen: the timeout is removed and the button
            // restored from the cached value. The command already sent is not withdrawn, so a
            // later reply 1 or 2 is still handled.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        handler.removeCallbacks(loopVideoTimeout);
                        dismissDialog();
                        mAutoVideoToggleButton
                                .setChecked(loopVideo.equals("on"));
                    }
                    return false;
                }
            });

            // Armed after sending, and cleared by reply 1 or 2, by back, or by onDestroy.
            handler.postDelayed(loopVideoTimeout, DELAY_TIME);
        } else if (vid == R.id.sound_record_switch) {
            progressDialog(R.string.loading_label);

            if (mSoundRecordToggleButton.isChecked())
                cmdSetHandler.setSound("on");
            else
                cmdSetHandler.setSound("off");

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        handler.removeCallbacks(soundTimeout);
                        dismissDialog();
                        mSoundRecordToggleButton.setChecked(sound.equals("on"));
                    }
                    return false;
                }
            });

            handler.postDelayed(soundTimeout, DELAY_TIME);
        } else if (vid == R.id.indicator_light_switch) {
            progressDialog(R.string.loading_label);

            if (mIndicatorLightToggleButton.isChecked())
                cmdSetHandler.setIndicateorLight("on");
            else
                cmdSetHandler.setIndicateorLight("off");

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        handler.removeCallbacks(indicatorLightTimeout);
                        dismissDialog();
                        mIndicatorLightToggleButton.setChecked(indicateorLight
                                .equals("on"));
                    }
                    return false;
                }
            });

            handler.postDelayed(indicatorLightTimeout, DELAY_TIME);
        } else if (vid == R.id.power_sound_switch) {
            progressDialog(R.string.loading_label);

            if (mPowerSoundToggleButton.isChecked())
                cmdSetHandler.setWarningTone("on");
            else
                cmdSetHandler.setWarningTone("off");

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        handler.removeCallbacks(warningToneTimeout);
                        dismissDialog();
                        mPowerSoundToggleButton.setChecked(warningTone
                                .equals("on"));
                    }
                    return false;
                }
            });

            handler.postDelayed(warningToneTimeout, DELAY_TIME);
        } else if (vid == R.id.park_security_switch) {
            progressDialog(R.string.loading_label);

            if (mParkSecurityToggleButton.isChecked())
                cmdSetHandler.setParking("on");
            else
                cmdSetHandler.setParking("off");

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        handler.removeCallbacks(parkingTimeout);
                        dismissDialog();
                        mParkSecurityToggleButton.setChecked(parking
                                .equals("on"));
                    }
                    return false;
                }
            });

            handler.postDelayed(parkingTimeout, DELAY_TIME);
        } else if (vid == R.id.capacity_layout) {
            // Passes the raw strings from message 1003; they are null if the row is tapped before
            // it arrives.
            Intent intent = new Intent();
            intent.putExtra("totalMemory", totalMemory);
            intent.putExtra("lockedMemory", lockedMemory);
            intent.setClass(getApplicationContext(),
                    QueryStorageSpaceActivity.class);
            startActivity(intent);
        } else if (vid == R.id.flow_layout) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(),
                    FlowStatisticsActivity.class);
            // The unformatted string from 1002, including its fractional part, not the text shown
            // in the row.
            intent.putExtra("wifiGprsData", wifiGprsData);
            startActivity(intent);
        } else if (vid == R.id.upgrade_layout) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(),
                    FirmwareVersionInfoActivity.class);
            intent.putExtra("hardVersion", hardVersion);
            intent.putExtra("deviceNumber", deviceNumber);
            startActivity(intent);

        } else if (vid == R.id.reset_factory_layout) {
            // Shows the confirmation panel and the background behind it; tapping either the
            // background or cancel hides both again.
            mFactoryResetItemView.startAnimation(push_bottom_in);
            mFactoryResetItemView.setVisibility(View.VISIBLE);
            mFactoryResetItemBackgroundImageView.setVisibility(View.VISIBLE);
        } else if (vid == R.id.factory_reset_tv) {
            // Sends the reset and closes at once; no reply or timeout is awaited for this command.
            cmdSetHandler.setDefaultSettings();
            finish();
        } else if (vid == R.id.factory_reset_cancel) {
            mFactoryResetItemView.startAnimation(push_bottom_out);
            mFactoryResetItemView.setVisibility(View.GONE);
            mFactoryResetItemBackgroundImageView.setVisibility(View.GONE);
        } else if (vid == R.id.factory_reset_item_background_iv) {
            mFactoryResetItemView.startAnimation(push_bottom_out);
            mFactoryResetItemView.setVisibility(View.GONE);
            mFactoryResetItemBackgroundImageView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // CmdSetHandler is a singleton, so if another screen registered its own handler meanwhile,
        // replies would otherwise keep going there after returning.
        cmdSetHandler.setHandler(handler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops all pending timeouts and undelivered replies, so none of them touches the views or
        // dialogs of a destroyed screen.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Formats a count read as kilobytes into K, M or G text; the K/M choice is made first, then
     * replaced by G once the value reaches 1024*1024. Examples: "512" gives "512K", "1536" gives
     * "1.50M", "2097152" gives "2.00G", and "0" or a negative value gives "0B". The string must be
     * a whole number, since Long.parseLong throws NumberFormatException otherwise.
     */
    private String dataForShow(String data) {
        String rt = null;
        boolean max = Long.parseLong(data) >= 1024;
        if (max) {
            DecimalFormat format = new DecimalFormat("#.00");
            rt = format.format(Long.parseLong(data) / 1024.0) + "M";
        } else {
            boolean min = Long.parseLong(data) > 0 && Long.parseLong(data) < 1024;
            if (min)
                rt = data + "K";
            else {
                rt = "0B";
            }
        }

        // 1024 * 1024 is 1048576 and fits in an int; this check replaces the M text for large
        // values, so 1048576 gives "1.00G" rather than "1024.00M".
        if (Long.parseLong(data) >= 1024 * 1024) {
            DecimalFormat format = new DecimalFormat("#.00");
            rt = format.format(Long.parseLong(data) / 1024.0 / 1024.0 ) + "G";
        }
        return rt;
    }

    /**
     * commit finishes before showSettings reads the keys back. A null getter value passed to
     * putString removes that key, which then reads back as the default "on".
     */
    private void saveSettings(AvsDataBean avsDataBean) {
        AvsDataBean.Param param = avsDataBean.getParam();
        userInfo.edit().putString("loopvideo_status", param.getLoopVideo())
                .putString("sound_status", param.getSound())
                .putString("indicateorlight_status", param.getIndicateorLight())
                .putString("warningtone_status", param.getWarningTone())
                .putString("parking_status", param.getParking()).commit();
    }

    /**
     * Reloads the five cached strings from preferences, defaulting to "on", and sets each button
     * to match; the cache is filled from device data only here, while cases 1 to 10 flip it.
     */
    private void showSettings() {
        loopVideo = userInfo.getString("loopvideo_status", "on");
        sound = userInfo.getString("sound_status", "on");
        indicateorLight = userInfo.getString("indicateorlight_status", "on");
        warningTone = userInfo.getString("warningtone_status", "on");
        parking = userInfo.getString("parking_status", "on");

        mAutoVideoToggleButton.setChecked(loopVideo.equals("on"));
        mSoundRecordToggleButton.setChecked(sound.equals("on"));
        mIndicatorLightToggleButton.setChecked(indicateorLight.equals("on"));
        mPowerSoundToggleButton.setChecked(warningTone.equals("on"));
        mParkSecurityToggleButton.setChecked(parking.equals("on"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    /**
     * Nulls the field after dismissing, so a second call from a late reply or timeout does
     * nothing.
     */
    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
