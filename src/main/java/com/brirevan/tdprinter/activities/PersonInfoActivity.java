/*
 * Shows and edits the signed-in user's profile, which is held in AppContext.currentUser. onCreate
 * binds the rows and sends their taps to onClick. onClick opens another screen, shows a gender or
 * date picker, or starts the avatar flow. onResume re-reads currentUser into the text views
 * through refreshUserInfo. Gender and birthday are sent as a form post by updateUserInfo. The
 * avatar goes from camera or gallery to the system crop screen (request 162), then to
 * handleCropResult, saveBitmap and uploadAvatar. Network callbacks report back by posting codes 0,
 * 1 or 2 to handler, which updates currentUser, the saved info and the views. On API 23 and up,
 * runtime permission checks gate the camera and storage paths.
 */
package com.brirevan.tdprinter.activities;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.base.BaseActivity;
import com.brirevan.tdprinter.net.HttpUtil;
import com.brirevan.tdprinter.util.DialogFactory;
import com.brirevan.tdprinter.util.NetworkUtils;
import com.brirevan.tdprinter.util.PermissionUtils;
import com.brirevan.tdprinter.views.SelectPicPopupWindow;

import de.hdodenhof.circleimageview.CircleImageView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import kale.ui.view.DialogInterface.OnItemClickListener;
import kale.ui.view.SingleChoiceDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate; handler case 2 saves avatar paths through it, so it must be assigned before
     * any upload can answer.
     */
    AppContext appContext = null;

    private LinearLayout backLayout;
    private CircleImageView avatarImage;
    private TextView nicknameText;
    private TextView genderText;
    private TextView birthdayText;
    private TextView phoneText;
    private TextView emailText;
    private TextView districtText;
    private TextView addressText;
    private RelativeLayout avatarLayout;
    private RelativeLayout nicknameLayout;
    private RelativeLayout phoneLayout;
    private RelativeLayout genderLayout;
    private RelativeLayout birthdayLayout;
    private RelativeLayout emailLayout;
    private RelativeLayout districtLayout;
    private RelativeLayout addressLayout;
    private RelativeLayout passwordLayout;

    /**
     * Single-element arrays; onRequestPermissionsResult reads index 0 of each to decide whether to
     * offer the settings dialog.
     */
    private String[] storagePermissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
    private String[] cameraPermissions = new String[] { Manifest.permission.CAMERA };


    /**
     * Request codes for startActivityForResult and for the permission and settings dialogs,
     * matched in onActivityResult and onRequestPermissionsResult. The crop request uses the
     * literal 162 instead.
     */
    private final static int REQUEST_CAMERA_CODE = 161;
    private final static int REQUEST_GALLERY_CODE = 160;
    private final static int REQUEST_STORAGE_PERMESSION_CODE = 16;
    private final static int RQUEST_CAMERA_PERMESSION_CODE = 18;
    private final static int REQUEST_SETTINGS_STORAGE_CODE = 17;
    private final static int REQUEST_SETTINS_CAMERA_CODE = 19;

    private ProgressDialog progressDialog;
    private SelectPicPopupWindow picPopupWindow;

    /**
     * Square crop size in pixels, passed as outputX and outputY in cropImage, so avatars come back
     * as 480 by 480.
     */
    private static int outputSize = 480;
    private static int outputSizeY = 480;

    /**
     * Created on the activity's thread, so the views are only touched here, after the HTTP
     * callbacks post one of three codes: 0 for a failed edit, 1 for a successful form edit, 2 for
     * an avatar upload reply.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if(progressDialog!=null){
                        dismissProgressDialog();
                    }
                    Toast.makeText(PersonInfoActivity.this, getResources().getString(R.string.fail_to_modify),Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    if(progressDialog!=null){
                        dismissProgressDialog();
                    }
                    // The message text is "key value", split at the first space, so "birthday
                    // 1990-5-3" gives editMessage "birthday" and value1 "1990-5-3". Anything after
                    // the first space stays in the value.
                    String editMessage = msg.obj.toString().substring(0,msg.obj.toString().indexOf(" "));
                    String value1 = msg.obj.toString().substring(msg.obj.toString().indexOf(" ")+1);

                    // Only these two keys are written into currentUser and saved; they are the
                    // only keys updateUserInfo is called with here.
                    if(editMessage.equals("gender")){
                        // Gender is kept in currentUser's language field, which refreshUserInfo
                        // reads back into genderText.
                        AppContext.currentUser.setLanguage(value1);
                        AppContext.getInstance().saveUserInfo(PersonInfoActivity.this,editMessage,value1);
                    }else if(editMessage.equals("birthday")){
                        AppContext.currentUser.setPubDate(value1);
                        AppContext.getInstance().saveUserInfo(PersonInfoActivity.this,editMessage,value1);
                    }
                    refreshUserInfo();
                    Toast.makeText(PersonInfoActivity.this, getResources().getString(R.string.success_to_modify), Toast.LENGTH_SHORT).show();
                    break;
                // The upload callback has already dismissed the dialog. If success is false,
                // nothing is saved or shown.
                case 2:
                    try {
                        Log.i("返回",msg.obj.toString());
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        if (jsonObject.getBoolean("success")) {
                            appContext.saveUserInfo(PersonInfoActivity.this,"avatar",jsonObject.getString("smallAvator"));
                            appContext.saveUserInfo(PersonInfoActivity.this,"bigAvatar",jsonObject.getString("bigAvator"));
                            // Absolute URLs are used as they are and relative paths get the base
                            // URL prefix, the same rule refreshUserInfo applies.
                            if(jsonObject.getString("smallAvator").contains("http")){
                                AppContext.getImageLoader().displayImage(jsonObject.getString("smallAvator"),avatarImage);
                            }else{
                                AppContext.getImageLoader().displayImage(HttpUtil.getBaseUrl()+jsonObject.getString("smallAvator"),avatarImage);
                            }
                            // The small avatar path goes into the category field, so
                            // refreshUserInfo keeps showing the new image on later resumes.
                            AppContext.currentUser.setCategory(jsonObject.getString("smallAvator"));
                            Toast.makeText(PersonInfoActivity.this, getResources().getString(R.string.success_to_modify), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personinfo);

        appContext = AppContext.getInstance();
        bindViews();
        setClickListeners();
    }

    /**
     * Refreshing on every resume makes changes made in the edit screens started from onClick
     * appear on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * This reads AppContext.currentUser, so the user must be loaded before onCreate runs.
     */
    private void bindViews() {
        backLayout = (LinearLayout) findViewById(R.id.layout_back);
        avatarLayout = (RelativeLayout) findViewById(R.id.avatar_layout);
        nicknameLayout = (RelativeLayout) findViewById(R.id.nickname_layout);
        genderLayout = (RelativeLayout) findViewById(R.id.layout_gender);
        emailLayout = (RelativeLayout) findViewById(R.id.layout_mail);
        birthdayLayout = (RelativeLayout) findViewById(R.id.layout_birthday);
        phoneLayout = (RelativeLayout) findViewById(R.id.layout_phone);
        districtLayout = (RelativeLayout) findViewById(R.id.layout_district);
        addressLayout = (RelativeLayout) findViewById(R.id.layout_address);
        passwordLayout = (RelativeLayout) findViewById(R.id.layout_modify_password);
        // Hides the password row when the account came from a third-party login and both the value
        // shown as email (remark) and the one shown as phone (edition) are empty. INVISIBLE keeps
        // the row's space in the layout.
        if(AppContext.currentUser.isThirdPartyLogin() && AppContext.currentUser.getRemark().length()==0 && AppContext.currentUser.getEdition().length()==0){
            passwordLayout.setVisibility(View.INVISIBLE);
        }else{
            passwordLayout.setVisibility(View.VISIBLE);
        }
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        genderText = (TextView) findViewById(R.id.tv_gender);
        birthdayText = (TextView) findViewById(R.id.tv_birthday);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        emailText = (TextView) findViewById(R.id.tv_mail);
        districtText = (TextView) findViewById(R.id.tv_district);
        addressText = (TextView) findViewById(R.id.tv_address);
        avatarImage = (CircleImageView) findViewById(R.id.personalpicture);
    }

    /**
     * The photo buttons handled in onClick are not registered here; showAvatarPicker passes the
     * activity to SelectPicPopupWindow as its listener.
     */
    private void setClickListeners() {
        backLayout.setOnClickListener(this);
        avatarLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        genderLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        districtLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
    }

    /***
     * 弹出日期选择控件，选择出生日期
     */
    private void showBirthdayPicker() {
        // The dialog opens on today's date, not on the stored birthday.
        Calendar calendar1 = Calendar.getInstance();
        int mYear = calendar1.get(Calendar.YEAR);
        int mMonth = calendar1.get(Calendar.MONTH);
        int mDay = calendar1.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            // Guard so that one dialog sends at most one update, even if onDateSet is called again
            // for it.
            boolean dateSelected = false;
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                if(dateSelected){
                    return;
                }
                dateSelected = true;
                // The month from the picker is zero-based, hence the increment. Picking 2 March
                // 1990 gives month 2 and the string "1990-3-2", with no zero padding.
                String birthday = year + "-" + (++month) + "-" + dayOfMonth;
                updateUserInfo("birthday", birthday);
            }
        }, mYear, mMonth, mDay);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    /***
     * 弹出性别选择框，选择性别
     */
    private void showGenderPicker() {
        final String[] genderArray = new String[] { getResources().getString(R.string.lb_male), getResources().getString(R.string.lb_female) };
        int select;
        String gender = genderText.getText().toString();
        // Preselects male only when the shown text matches the male label. Any other text,
        // including empty, preselects female (index 1).
        if (getResources().getString(R.string.lb_male).equalsIgnoreCase(gender)) {
            select = 0;
        } else {
            select = 1;
        }

        SingleChoiceDialog singleChoiceDialog = (SingleChoiceDialog) new SingleChoiceDialog.Builder()
                .setData(genderArray, select)
                .setOnItemSelectedListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogInterface dialog, int position) {

                        // Sends the localized label itself as the value, and handler case 1 stores
                        // it as is.
                        PersonInfoActivity.this.updateUserInfo("gender", genderArray[position]);
                        dialog.dismiss();
                    }
                })
                .create();
        singleChoiceDialog.setCancelable(true);
        singleChoiceDialog.show(getSupportFragmentManager(), "");
    }

    /**
     * 弹出图片选择框
     */
    private void showAvatarPicker() {
        picPopupWindow = new SelectPicPopupWindow(this, this);
        // Anchored to the avatar row and shown at the bottom of the screen, centred.
        picPopupWindow.showAtLocation((View) findViewById(R.id.avatar_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        picPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparency_10));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled result, whatever its request code, ends here with a toast before the switch
        // is reached.
        if (resultCode == RESULT_CANCELED) {
            Toast.makeText(getApplication(), R.string.cancel_choose, Toast.LENGTH_SHORT).show();
            return;
        }

        switch (requestCode) {
            case REQUEST_CAMERA_CODE:
                     /* 从相机中获取图像 */
                //判断存储卡是否可用，存储照片文件
                if (isSdCardMounted()) {
                    // openCamera told the camera to write to this same fixed file, and only under
                    // the same mounted check, so the photo is read back from here for cropping.
                    Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp_head_image.jpg"));
                    cropImage(uri);
                }else{
                    Toast.makeText(getApplication(), R.string.no_store_card, Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_GALLERY_CODE:
                     /* 从相册中获取图片 */
                Uri uri = data.getData();
                cropImage(uri);
                break;
            case REQUEST_SETTINGS_STORAGE_CODE:
                // After returning from the app settings screen, checks again. If the permission is
                // still missing, the settings dialog is shown again with the same code, so this
                // repeats until it is granted or cancelled.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        PermissionUtils.showSettingsDialog(PersonInfoActivity.this, REQUEST_SETTINGS_STORAGE_CODE, getResources().getString(2131624874), getResources().getString(2131624872));
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.success_to_get_permission), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case REQUEST_SETTINS_CAMERA_CODE:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        PermissionUtils.showSettingsDialog(PersonInfoActivity.this, REQUEST_SETTINS_CAMERA_CODE, getResources().getString(2131624055), getResources().getString(R.string.permission_camera_description));
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.success_to_get_permission), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Crop result; 162 is the code cropImage starts the crop screen with.
            case 162:
                if (data != null) {
                    handleCropResult(data);
                }
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static boolean isSdCardMounted() {
        String sdStatus = Environment.getExternalStorageState();
        // Only the fully mounted state counts; a read-only mount gives false.
        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * 保存方法
     * @throws IOException
     */
    public String saveBitmap(Bitmap bitmap, String picName) throws IOException {

        //判断手机设备是否有SD卡
        boolean isHasSdcard = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (isHasSdcard) {
            File sdRoot = Environment.getExternalStorageDirectory();
            // With fewer than 10000 free bytes, a toast is shown and null is returned, and
            // uploadAvatar then stops before sending anything.
            if(sdRoot.getFreeSpace()<10000){
                Toast.makeText(this,R.string.low_space,Toast.LENGTH_SHORT).show();
                return null;
            }
            // The file is <external storage>/3DPrinter/image/<picName>.png. Any existing file of
            // that name is deleted first, so each save replaces the last avatar.
            String sdCardDir = sdRoot + "/3DPrinter/image";
            File avatarFile = new File(sdCardDir + File.separator + picName + ".png");
            if(avatarFile.exists()){
                avatarFile.delete();
            }
            if(!new File(sdCardDir).exists()){
                new File(sdCardDir).mkdirs();
            }
            avatarFile.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(avatarFile);   //文件输出流
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            // The bitmap passed in is recycled, so callers must not use it afterwards.
            // uploadAvatar passes a copy for this reason. IOExceptions from the file steps reach
            // the caller.
            bitmap.recycle();
            System.gc();
            return avatarFile.getPath();
        } else {
            Toast.makeText(this,R.string.no_store_card,Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    /**
     * 裁剪图像
     * @param uri
     */
    public void cropImage(Uri uri) {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // 裁剪框的比例，1：1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", outputSize);
        intent.putExtra("outputY", outputSizeY);

        // Asks the crop screen to return the cropped bitmap inline in the extras under "data",
        // which handleCropResult reads.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 162);
    }

    /***
     * 处理图像裁剪的结果
     * @param picdata
     */
    private void handleCropResult(Intent picdata) {
         /* 取得返回的Bitmap */
        Bundle bundle = picdata.getExtras();
        // Without extras there is no bitmap; the popup stays open and nothing is uploaded.
        if (bundle != null) {
            if(picPopupWindow != null){
                picPopupWindow.dismiss();
            }
            // The preview is set before the upload starts, so it shows the new image even if the
            // upload later fails.
            Bitmap mBitmap = bundle.getParcelable("data");
            avatarImage.setImageBitmap(mBitmap);
            uploadAvatar(mBitmap);
        }
    }

    @Override
    public void onClick(View v) {
        // Stays null for actions that do their own work. Only the cases that set it start a new
        // screen at the end.
        Intent intent = null;

        switch (v.getId()) {
            case R.id.btn_take_photo:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Without camera permission, the permission dialog is shown and the tap is
                    // dropped. After granting, the user must tap again, because
                    // onRequestPermissionsResult only shows a toast.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        PermissionUtils.showPermissionDialog(PersonInfoActivity.this, RQUEST_CAMERA_PERMESSION_CODE, cameraPermissions, getResources().getString(R.string.message_camera_permission), getResources().getString(R.string.permission_camera));

                        return;
                    }
                }
                openCamera();
                break;
            case R.id.btn_pick_photo:
                // The gallery path has no permission check here, because storage permission was
                // already required before the popup opened.
                openGallery();
                break;
            case R.id.avatar_layout:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Storage permission is required before the picker opens, because saveBitmap
                    // later writes the cropped avatar to external storage.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        PermissionUtils.showPermissionDialog(PersonInfoActivity.this, REQUEST_STORAGE_PERMESSION_CODE, storagePermissions, getResources().getString(R.string.message_storage_permission), getResources().getString(R.string.permission_storage));
                        return;
                    }
                }
                showAvatarPicker();
                break;
            case R.id.nickname_layout:
                intent = new Intent(this, ModifyUserInfoActivity.class);
                // Each ModifyUserInfoActivity launch carries exactly one extra (nickName, distric
                // or address) holding the current text of that row.
                intent.putExtra("nickName", nicknameText.getText().toString());
                break;
            case R.id.layout_back:
                this.finish();
                break;
            case R.id.layout_gender:
                showGenderPicker();
                // Return instead of break, because the pickers send their own update and no screen
                // is started.
                return;
            case R.id.layout_birthday:
                showBirthdayPicker();
                return;
            case R.id.layout_phone:
                intent = new Intent(this, BindPhoneActivity.class);
                break;
            case R.id.layout_mail:
                intent = new Intent(this, BindEmailActivity.class);
                break;
            case R.id.layout_district:
                intent = new Intent(this, ModifyUserInfoActivity.class);
                intent.putExtra("distric", districtText.getText().toString());
                break;
            case R.id.layout_address:
                intent = new Intent(this, ModifyUserInfoActivity.class);
                intent.putExtra("address", addressText.getText().toString());
                break;
            case R.id.layout_modify_password:
                intent = new Intent(this, ModifyPasswordActivity.class);
        }

        if (null != intent) {
            startActivity(intent);
        }
    }

    /***
     * 打开相机
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without storage, the camera gets no output file. onActivityResult then shows the
        // no-storage toast instead of cropping.
        if (isSdCardMounted()) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp_head_image.jpg")));
        }
        startActivityForResult(intent, REQUEST_CAMERA_CODE);
    }

    /***
     * 打开相册
     */
    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, REQUEST_GALLERY_CODE);
    }

    private void updateUserInfo(final String key, final String value) {
        // When offline, only a toast is shown: no dialog is opened and no request is sent.
        if (!NetworkUtils.isNetworkAvailable(PersonInfoActivity.this)) {
            Toast.makeText(PersonInfoActivity.this,  R.string.non_network, Toast.LENGTH_SHORT).show();
            return;
        }

        // Stored in the shared progressDialog field. The handler or onFailure dismisses it, and a
        // later update or upload replaces the reference.
        progressDialog = DialogFactory.createProgressDialog(PersonInfoActivity.this, R.string.updating, false);
        progressDialog.show();
        FormBody.Builder builder = new FormBody.Builder();
        // The user's id is taken from currentUser's title field; the edited field is sent under
        // its own key.
        builder.add("userId", AppContext.currentUser.getTitle());
        builder.add(key, value);

        HttpUtil.postForm(this, builder, "/mobile/update", new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check, so it is logged for both successful
                // and failed responses.
                String responseStr = response.body().string();
                Log.i("response", responseStr);
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseStr);
                        boolean isSuccess = jsonObject.getBoolean("success");
                        if (isSuccess) {
                            Message message = new Message();
                            // Packed as "key value" for handler case 1 to split at the first
                            // space.
                            message.obj = key + " " + value;
                            message.what = 1;
                           handler.sendMessage(message);
                        } else {
                            // A server refusal, unparsable JSON or a non-2xx status all end in
                            // code 0, which dismisses the dialog and shows the failure toast.
                            handler.sendEmptyMessage(0);
                        }
                    } catch (JSONException e) {
                       e.printStackTrace();
                       handler.sendEmptyMessage(0);
                    }
                } else {
                    handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure dismisses the dialog directly and logs it, without posting
                // to handler, so no toast is shown.
                dismissProgressDialog();
                Log.i("请求结果", "无法请求");
            }
        });
    }

    /**
     * 上传新的头像
     * @param bm
     */
    private void uploadAvatar(Bitmap bm) {

        if (!NetworkUtils.isNetworkAvailable(PersonInfoActivity.this)) {
            Toast.makeText(PersonInfoActivity.this,  R.string.non_network, Toast.LENGTH_SHORT).show();
            return;
        }
        MultipartBody.Builder builder = new MultipartBody.Builder();
        // The user id here comes from getUser rather than currentUser, though the same title field
        // is sent.
        builder.addFormDataPart("userId", AppContext.getInstance().getUser(PersonInfoActivity.this).getTitle());
        try {
            // A copy is saved because saveBitmap recycles its argument, while the original stays
            // shown in avatarImage.
            String url = this.saveBitmap(bm.copy(Bitmap.Config.ARGB_8888, false), "avatar");
            // A null path means saveBitmap found no storage or too little space and has already
            // shown a toast, so the upload stops before the dialog opens.
            if (url == null) {
                return;
            }
            File file = new File(url);
            builder.addFormDataPart("avatar", url, RequestBody.create(MediaType.parse("image/png"), file));
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this,R.string.you_denied_storage,Toast.LENGTH_SHORT).show();
        }
        progressDialog = DialogFactory.createProgressDialog(PersonInfoActivity.this, R.string.updating, false);
        progressDialog.show();
        HttpUtil.postMultipart(PersonInfoActivity.this,builder,"/mobile/updateavatar",new Callback(){
            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The dialog is dismissed inside the callback itself, before anything is posted to
                // handler.
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
                // A non-2xx status dismisses the dialog but posts nothing, so no toast appears.
                if(response.isSuccessful()){
                    Log.i("当前线程",Thread.currentThread().getName());
                    String result = response.body().string();
                    Message message = new Message();
                    message.obj = result;
                    message.what = 2;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
                // A transport failure posts code 0, which shows the failure toast.
                handler.sendEmptyMessage(0);
            }
        });

    }

    private void refreshUserInfo() {
        Log.i("Avatar", AppContext.currentUser.getCategory());
        Log.i("nickName", AppContext.currentUser.getPublisher());
        Log.i("birth", AppContext.currentUser.getPubDate());
        Log.i("phone", AppContext.currentUser.getEdition());
        Log.i("gender", AppContext.currentUser.getLanguage());
        Log.i("district", AppContext.currentUser.getSummary());
        Log.i("address", AppContext.currentUser.getCode());
        // The avatar is loaded only when the category is neither empty nor the literal text
        // "null". Values containing "http" are used as is, and any other value gets the base URL
        // prefix.
        if (!AppContext.currentUser.getCategory().equals("null") && !TextUtils.isEmpty(AppContext.currentUser.getCategory())) {
            if(AppContext.currentUser.getCategory().contains("http")){
                AppContext.getImageLoader().displayImage(AppContext.currentUser.getCategory(), avatarImage);
            }else{
                AppContext.getImageLoader().displayImage(HttpUtil.getBaseUrl() + AppContext.currentUser.getCategory(), avatarImage);
            }
        }

        // The same three-way rule applies to every field below. The literal "null" clears the
        // view, an empty value leaves its current text unchanged, and anything else is shown. For
        // example, a phone "null" clears phoneText, while "" keeps whatever was there before.
        if (!AppContext.currentUser.getPublisher().equals("null")) {
            if (!TextUtils.isEmpty(AppContext.currentUser.getPublisher())) {
                nicknameText.setText(AppContext.currentUser.getPublisher());
            }
        }else{
            nicknameText.setText("");
        }

        if (!AppContext.currentUser.getLanguage().equals("null")) {
            if (!TextUtils.isEmpty(AppContext.currentUser.getLanguage())) {
                genderText.setText(AppContext.currentUser.getLanguage());
            }
        }else{
            genderText.setText("");
        }

        if (!AppContext.currentUser.getPubDate().equals("null")) {
            if (!TextUtils.isEmpty(AppContext.currentUser.getPubDate())) {
                birthdayText.setText(AppContext.currentUser.getPubDate());
            }
        }else{
            birthdayText.setText("");
        }

        if (!AppContext.currentUser.getEdition().equals("null")) {
            if (!TextUtils.isEmpty(AppContext.currentUser.getEdition())) {
                phoneText.setText(AppContext.currentUser.getEdition());
            }
        }else{
            phoneText.setText("");
        }

        if (!AppContext.currentUser.getRemark().equals("null")) {
            if (!TextUtils.isEmpty(AppContext.currentUser.getRemark())) {
                emailText.setText(AppContext.currentUser.getRemark());
            }
        }else{
            emailText.setText("");
        }

        if (!AppContext.currentUser.getSummary().equals("null")) {
            if (!TextUtils.isEmpty(AppContext.currentUser.getSummary())) {
                districtText.setText(AppContext.currentUser.getSummary());
            }
        }else{
            districtText.setText("");
        }

        if (!AppContext.currentUser.getCode().equals("null")){
            if (!TextUtils.isEmpty(AppContext.currentUser.getCode())) {
                addressText.setText(AppContext.currentUser.getCode());
            }
        }else{
            addressText.setText("");
        }


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // An empty result array, from an interrupted request, is ignored.
            if (grantResults.length == 0) {
                return;
            }
            // Only the first result is checked, since each request asks for a single permission.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                boolean showRequstPermission;
                // Any code other than the storage code is treated as the camera request.
                if (REQUEST_STORAGE_PERMESSION_CODE == requestCode) {
                    showRequstPermission = shouldShowRequestPermissionRationale(storagePermissions[0]);
                } else {
                    showRequstPermission = shouldShowRequestPermissionRationale(cameraPermissions[0]);
                }
                // After a denial, a false rationale means the system prompt will not appear again.
                // The settings dialog is offered instead, and its result returns through
                // onActivityResult.
                if (!showRequstPermission) {
                    if (REQUEST_STORAGE_PERMESSION_CODE == requestCode) {
                        PermissionUtils.showSettingsDialog(PersonInfoActivity.this, REQUEST_SETTINGS_STORAGE_CODE, getResources().getString(2131624874), getResources().getString(2131624872));
                    } else {
                        PermissionUtils.showSettingsDialog(PersonInfoActivity.this, REQUEST_SETTINS_CAMERA_CODE, getResources().getString(2131624055), getResources().getString(R.string.permission_camera_description));
                    }
                }
            } else {
                // Granting only shows a toast; the user must repeat the tap that asked for the
                // permission.
                Toast.makeText(PersonInfoActivity.this, getResources().getString(R.string.success_to_get_permission), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Null-safe, because a callback or message can arrive when no dialog has been created.
     */
    private void dismissProgressDialog(){
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
    }
}
