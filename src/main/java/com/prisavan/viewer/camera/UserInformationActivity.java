/*
 * Shows the signed-in account's nickname, account name and profile photo, and lets the user
 * rename, change password, log out or replace the photo. A new photo goes from the gallery pick
 * (request 1) to the crop screen (request 3), is saved as a rounded PNG named from the uid,
 * uploaded to S3 by uploadUserPhotoTask, and its name is then reported to the server by
 * UploadUserPhotoInfoToFindServerThread. Logout is sent through UserLoginHandler, whose reply
 * reaches the shared handler, which clears session data and cached camera state and finishes the
 * screen. userPhotoFileName is fixed in onCreate, while userPhotoFile is rebuilt on each resume
 * and save and is read by the upload task.
 */
package com.prisavan.viewer.camera;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.http.SendToServerImplement;
import com.prisavan.viewer.camera.dao.AvsInfoCache;
import com.prisavan.viewer.camera.dao.CIdOperationToDb;
import com.prisavan.viewer.camera.data.UserLoginHandler;
import com.prisavan.viewer.camera.monitor.R;
import com.prisavan.viewer.camera.utils.CommUtil;
import com.prisavan.viewer.camera.utils.CommonUtil;
import com.prisavan.viewer.camera.utils.ConfigSetting;
import com.prisavan.viewer.camera.utils.Constants;
import com.prisavan.viewer.camera.utils.FileUtil;
import com.prisavan.viewer.camera.utils.ImageLoader;
import com.prisavan.viewer.camera.utils.SHAEncrypt;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息界面
 */
public class UserInformationActivity extends BasicActivity
{
    private static final String TAG = "UserInformation";
    
    private RelativeLayout nickname_layout;

    private TextView nickname_layout_text;

    private TextView account_layout_text;

    private RelativeLayout change_password;

    private Button logout_btn;// 登出按钮

    /**
     * Set when logout is confirmed; the handler dismisses it and resets it to null on any message,
     * so it only exists between confirmation and the reply.
     */
    private ProgressDialog progerssDialog = null;

    /**
     * Read once in onCreate; an empty value makes the logout button do nothing.
     */
    private String sessionid;

    /**
     * Hex name derived from the decrypted uid; the same name is used to read the local photo, save
     * a cropped one and report it to the server.
     */
    private String userPhotoFileName = null;

    /**
     * Reassigned by updateUserPhoto and saveBitmap; the upload task reads it, and onResume sets it
     * before any click can start an upload.
     */
    private File userPhotoFile = null;

    private ImageView img_select;
    private ImageView img_photo;

    private RelativeLayout headportrait;

    private Animation push_bottom_in;
    private Animation push_bottom_out;

    /**
     * Bottom panel of photo sources; its visibility is the toggle state checked by the
     * headportrait, user_img, img_select and cancel clicks.
     */
    private View select_headportrait;

    private UserLoginHandler loginHandler;// 用户登录辅助对象

    private CIdOperationToDb cIdOperation;// cid操作辅助

    public static final String GET_PICTURE_KEY = "picture_data";

    /**
     * When true, the account is tied to a ShareSDK platform; the change-password row is hidden and
     * logout also removes the platform authorization.
     */
    boolean isOtherLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The custom title feature has to be requested before setContentView, since window
        // features are fixed once content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        sessionid = userInfo.getString("sessionId", "");

        // The stored uid is encrypted; it is decrypted and passed through SHAEncrypt.bin2hex, so
        // each account maps to a stable photo file name.
        String uid = CommUtil.blowfishDecrypt(userInfo.getString("uid", ""));
        userPhotoFileName = SHAEncrypt.bin2hex(uid);

        cIdOperation = CIdOperationToDb.getInstance(UserInformationActivity.this);

        // The handler field is built during field initialization, before onCreate, so it is
        // non-null here and logout replies come back to handleMessage.
        loginHandler = new UserLoginHandler(UserInformationActivity.this, userInfo, handler);

        customTitleBar(R.layout.athome_camera_title_bar_with_button, R.string.user_info_personal_account,
                R.string.back_nav_item, 0, 2);
        initView();
    }

    private void initView()
    {
        logout_btn = (Button) findViewById(R.id.logout_btn);
        headportrait = (RelativeLayout) findViewById(R.id.headportrait);
        nickname_layout = (RelativeLayout) findViewById(R.id.nickname_layout);
        change_password = (RelativeLayout) findViewById(R.id.change_password);

        select_headportrait = (View) findViewById(R.id.select_headportrait);
        findViewById(R.id.select_from_gallery).setOnClickListener(this);
        findViewById(R.id.select_from_album).setOnClickListener(this);
        // The album entry is wired but hidden, so the gallery entry is the only visible photo
        // source.
        findViewById(R.id.select_from_album).setVisibility(View.GONE);

        img_select = (ImageView) findViewById(R.id.img_select);
        img_photo = (ImageView) findViewById(R.id.user_img);

        nickname_layout_text = (TextView) findViewById(R.id.nickname_layout_text);
        account_layout_text = (TextView) findViewById(R.id.account_layout_text);

        nickname_layout_text.setText(userInfo.getString("nickName", ""));

        // The account name is stored encrypted and shown decrypted.
        account_layout_text.setText(CommUtil.blowfishDecrypt(userInfo.getString("useraccount", "")));

        findViewById(R.id.change_head_cancel).setOnClickListener(this);
        findViewById(R.id.mailbox_account).setOnClickListener(this);
        headportrait.setOnClickListener(this);
        logout_btn.setOnClickListener(this);
        nickname_layout.setOnClickListener(this);
        change_password.setOnClickListener(this);
        img_select.setOnClickListener(this);
        img_photo.setOnClickListener(this);

        push_bottom_in = AnimationUtils.loadAnimation(UserInformationActivity.this, R.anim.push_bottom_in);
        push_bottom_out = AnimationUtils.loadAnimation(UserInformationActivity.this, R.anim.push_bottom_out);

        isOtherLogin = userInfo.getBoolean("otherlogin", false);
        if (isOtherLogin)
        {
            change_password.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads the photo each time the screen returns to the front, so a photo saved while
        // another screen was open is shown.
        updateUserPhoto();
    }

    private void updateUserPhoto()
    {
        // The path is <local_png_url>/<userPhotoFileName>.png, the same one saveBitmap writes;
        // when no file exists the image view keeps its layout default.
        userPhotoFile = new File(FileUtil.createFile(ConfigSetting.local_png_url) + "/" + userPhotoFileName + ".png");
        if (userPhotoFile.exists())
        {
            ImageLoader.getInstance(UserInformationActivity.this).loadImageFromPngToImageView(img_photo, userPhotoFile);
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.logout_btn)// 登出
        {
            // Confirmation is only offered when a session id was stored at creation; without one
            // the click has no effect.
            if (CommonUtil.notEmpty(sessionid))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(UserInformationActivity.this);
                builder.setMessage(R.string.logout_message);
                builder.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The non-cancelable progress dialog covers the screen until the handler
                        // receives the logout reply.
                        progerssDialog = ProgressDialog.show(UserInformationActivity.this, null,
                                getString(R.string.loading_label), true, true);
                        progerssDialog.setCancelable(false);
                        builder.create().dismiss();

                        // Request values are cleared to empty strings before the USERLOGOUT action
                        // starts.
                        loginHandler.setRequestValue("", "");
                        loginHandler.doThing(UserLoginHandler.USERLOGOUT);
                    }
                });
                builder.setNeutralButton(R.string.cancel_btn, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        builder.create().dismiss();
                    }
                });
                builder.show();
            }
        }
        else if (id == R.id.headportrait)
        {
            // Toggles the panel: slides it in when hidden, out when shown; img_select appears and
            // disappears with it, and tapping it closes the panel.
            if (select_headportrait.getVisibility() == View.GONE)
            {
                select_headportrait.startAnimation(push_bottom_in);
                select_headportrait.setVisibility(View.VISIBLE);
                img_select.setVisibility(View.VISIBLE);
            }
            else if (select_headportrait.getVisibility() == View.VISIBLE)
            {
                select_headportrait.startAnimation(push_bottom_out);
                select_headportrait.setVisibility(View.GONE);
                img_select.setVisibility(View.GONE);
            }
        }
        else if (id == R.id.user_img)
        {
            // Tapping the photo itself behaves the same as tapping the headportrait row.
            if (select_headportrait.getVisibility() == View.GONE)
            {
                select_headportrait.startAnimation(push_bottom_in);
                select_headportrait.setVisibility(View.VISIBLE);
                img_select.setVisibility(View.VISIBLE);
            }
            else if (select_headportrait.getVisibility() == View.VISIBLE)
            {
                select_headportrait.startAnimation(push_bottom_out);
                select_headportrait.setVisibility(View.GONE);
                img_select.setVisibility(View.GONE);
            }
        }
        else if (id == R.id.img_select)
        {
            select_headportrait.startAnimation(push_bottom_out);
            select_headportrait.setVisibility(View.GONE);
            img_select.setVisibility(View.GONE);
        }
        else if (id == R.id.nickname_layout)// 修改昵称
        {
            Intent intent = new Intent(UserInformationActivity.this, UserChangeNickNameActivity.class).putExtra(
                    "nickname", nickname_layout_text.getText().toString());
            // This request code is matched in onActivityResult to refresh the shown nickname.
            startActivityForResult(intent, 0x2328);
        }
        else if (id == R.id.change_password)// 修改密码
        {
            startActivity(new Intent(UserInformationActivity.this, UserChangePasswordActivity.class));
        }
        else if (id == R.id.change_head_cancel)
        {
            // Cancel only acts on an open panel, so the slide-out animation never plays on a
            // hidden one.
            if (select_headportrait.getVisibility() == View.VISIBLE)
            {
                select_headportrait.startAnimation(push_bottom_out);
                select_headportrait.setVisibility(View.GONE);
                img_select.setVisibility(View.GONE);
            }
        }
        else if (id == R.id.select_from_gallery)
        {
            goPicture();
        }
        else if (id == R.id.back_linlayout)
        {
            finish();
        }
    }

    protected void goPicture()
    {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 1 sends the picked image on to startPhotoZoom.
        startActivityForResult(intent, 1);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The nickname is reread from userInfo rather than from the result Intent, and only when
        // the edit screen returns RESULT_OK.
        if (requestCode == 0x2328)
        {
            if (resultCode == RESULT_OK)
            {
                nickname_layout_text.setText(userInfo.getString("nickName", ""));
            }
        }
        else if (requestCode == 1)
        {
            // A cancelled pick returns null data or no Uri and is ignored.
            if (data != null && data.getData() != null)
            {
                startPhotoZoom(data.getData());
            }
        }
        else if (requestCode == 3)
        {
            if (data != null)
            {
                setPicToView(data);
            }
        }
    }

    public void startPhotoZoom(Uri uri)
    {
        Log.i(TAG, "startPhotoZoom(" + uri.toString() + ")");
        // Asks the crop action for a square 1:1 crop scaled to 200 by 200, returned inline
        // ("return-data") as a bitmap extra under "data", which setPicToView reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    private void setPicToView(Intent picdata)
    {
        // The cropped bitmap is only present in extras because return-data was requested; with no
        // extras nothing is saved, shown or uploaded.
        Bundle extras = picdata.getExtras();
        if (extras != null)
        {
            Bitmap photo = extras.getParcelable("data");
            try
            {
                // The file gets the rounded-corner copy while the view shows the plain crop;
                // saveBitmap logs its own write errors, so the upload below still starts.
                saveBitmap(ImageLoader.getRoundedCornerBitmap(photo), userPhotoFileName);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            img_photo.setImageBitmap(photo);
            select_headportrait.setVisibility(View.GONE);

            // The upload starts after the file is written, because the task sends whatever
            // userPhotoFile points to.
            new uploadUserPhotoTask().execute();
        }
    }

    /**
     * Built on the main thread during field initialization, so messages from UserLoginHandler and
     * the upload thread are handled on the UI thread.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            // Every reply ends the loading state, including message codes the switch ignores.
            if (progerssDialog != null)
            {
                progerssDialog.dismiss();
                progerssDialog = null;
            }

            switch (msg.what)
            {
                // Both 8000 and 1 are handled as a completed logout.
                case 8000:
                case 1:// 登出
                    cIdOperation.deleteAllCid();
                    // Only the session keys are removed; useraccount and otherlogin stay, and both
                    // are read just below to find the platform account.
                    userInfo.edit().remove("uid").remove("sessionId")
                            .remove("synccidts").remove("hasUserAccount").commit();

                    if (userInfo.getBoolean("otherlogin", false))
                    {
                        // The platform is looked up by the decrypted account name, and its
                        // authorization is removed only when the platform exists and its auth is
                        // still valid.
                        Platform myPlatform = ShareSDK.getPlatform(CommUtil.blowfishDecrypt(userInfo.getString(
                                "useraccount", "")));
                        if (myPlatform != null && myPlatform.isAuthValid())
                        {
                            myPlatform.removeAccount();
                        }
                    }

                    // The static caches outlive this screen, so they are emptied before the
                    // activity finishes and the logout broadcast is sent.
                    AvsInfoCache.infoMap.clear();// 清空缓存
                    AvsInfoCache.cidConnectStatus.clear();
                    finish();
                    sendBroadcast(new Intent("com.taltavik.athome.camera.logout"));
                    
                    break;
                // Posted by UploadUserPhotoInfoToFindServerThread once the server accepts the
                // photo name.
                case 8001:// 修改头像
                    showToast(R.string.user_photo_upload_success);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs the S3 upload on a background thread; onPostExecute only calls the superclass, so the
     * Boolean result is not used further.
     */
    private class uploadUserPhotoTask extends AsyncTask<Void, Boolean, Boolean>
    {

        /**
         * 构造函数
         */
        public uploadUserPhotoTask()
        {
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {

            AWSCredentials myCredentials;
            try
            {

                // A failure building the credentials is rethrown as AmazonClientException outside
                // the try below, so it escapes doInBackground instead of returning false.
                myCredentials = new BasicAWSCredentials(Constants.MY_ACCESS_KEY_ID, Constants.MY_SECRET_KEY);
            }
            catch (Exception e)
            {
                throw new AmazonClientException("密钥认证有问题！", e);
            }
            AmazonS3 s3 = new AmazonS3Client(myCredentials);
            // The client is pointed at the CN_NORTH_1 region before any request is made.
            Region region = Region.getRegion(Regions.CN_NORTH_1);
            s3.setRegion(region);
            String bucketName = "prisavan";
            // The key is user_photo/ plus the local file name, for example user_photo/<hex>.png,
            // so a new upload for the same account replaces the earlier object.
            String photoObjectKey = "user_photo/" + userPhotoFile.getName();
            try
            {
                System.out.println("上传文件\n");
                // putObject blocks this background thread until the file has been sent or an
                // exception is raised.
                s3.putObject(new PutObjectRequest(bucketName, photoObjectKey, userPhotoFile));
            }
            catch (AmazonServiceException ase)
            {
                System.out
                        .println("Caught an AmazonServiceException, which means your request made it "
                                + "to Amazon S3, but was rejected with an error response for some reason.");
                // Each failure branch shows the failure message and returns false, and the server
                // is not told about the photo.
                showToast(R.string.share_video_response_failure);
                return false;
            }
            catch (AmazonClientException ace)
            {
                System.out
                        .println("Caught an AmazonClientException, which means the client encountered "
                                + "a serious internal problem while trying to communicate with S3, "
                                + "such as not being able to access the network.");
                showToast(R.string.share_video_response_failure);
                return false;
            }
            catch (Exception ex)
            {
                System.out.println("Error Message: " + ex.getMessage());
                showToast(R.string.share_video_response_failure);
                return false;
            }

            // Only a successful upload starts the server notification, on its own thread.
            new UploadUserPhotoInfoToFindServerThread().start();

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
        }
    }

    /**
     * 新建一个将用户头像文件名称上传给服务器的线程
     */
    public class UploadUserPhotoInfoToFindServerThread extends Thread
    {
        public void run()
        {
            // Sends userPhotoFileName without the .png extension; a null reply ends the thread
            // with no message.
            String result = SendToServerImplement.getImplementInstance().sendUserHeadPhotoInfoToUserAuthServer(
                    userPhotoFileName);
            if (null != result)
            {
                try
                {
                    JSONObject json = new JSONObject(result);
                    // Only code "1000" posts the 8001 success message; other codes, a missing code
                    // and malformed JSON end without feedback.
                    String errorCode = json.getString("code");
                    Message message = new Message();

                    /** 头像上传成功 */
                    if ("1000".equals(errorCode))
                    {
                        message.what = 8001;
                        handler.sendMessage(message);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the bitmap as PNG to the same path updateUserPhoto reads and repoints userPhotoFile
     * at it; stream errors are caught and logged here rather than thrown.
     */
    private void saveBitmap(Bitmap bitmap, String fileName) throws IOException
    {
        userPhotoFile = new File(FileUtil.createFile(ConfigSetting.local_png_url) + "/" + fileName + ".png");
        if (userPhotoFile.exists())
        {
            // Any earlier photo file is removed before the new one is written.
            userPhotoFile.delete();
        }

        // save to sdcard
        try
        {
            FileOutputStream out = new FileOutputStream(userPhotoFile);
            try
            {
            // Android ignores the quality value 90 for lossless PNG; flush runs only when
            // compression succeeds, and the finally block closes the stream either way.
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, out))
            {
                out.flush();
            }
            }
            finally
            {
                out.close();
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
