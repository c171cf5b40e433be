/*
 * Shows one model's details and lets the user collect it, preview its STL files, or send a file to
 * a bound printer to be sliced and printed. onCreate builds the views and requests the details.
 * Every network callback wraps the response body in a Message whose what code picks a branch in
 * the shared handler, and only that handler updates the views. Printing runs as a chain: pick a
 * printer, query its state, submit a slicing job, then poll the state every five seconds while the
 * static downloadPending flag is set. The chain ends when the printer reports printing or paused,
 * and then the printing screen opens. selectedFile, collected and progressDialog carry state
 * between these steps.
 */
package com.brirevan.tdprinter.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.adapter.ModelFileListAdapter;
import com.brirevan.tdprinter.model.ModelFile;
import com.brirevan.tdprinter.base.BaseActivity;
import com.brirevan.tdprinter.net.HttpUtil;
import com.brirevan.tdprinter.common.FullyLinearLayoutManager;
import com.brirevan.tdprinter.common.ViewItemListener;
import com.brirevan.tdprinter.util.DialogFactory;
import com.brirevan.tdprinter.util.PermissionUtils;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;

import de.hdodenhof.circleimageview.CircleImageView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the back, collect and retry views and as the file list's item
 * listener. The launching intent must carry a modelId extra.
 */
public class ModelDetailsActivity extends BaseActivity implements View.OnClickListener, ViewItemListener {

    private LinearLayout backLayout;
    private TextView nameView;
    private ScrollView contentScroll;
    private ConvenientBanner imageBanner;
    private RecyclerView fileRecycler;
    private ModelFileListAdapter fileAdapter;
    private FullyLinearLayoutManager layoutManager;

    private TextView usernameView;
    private CircleImageView avatarView;
    private TextView uploadTimeView;
    private TextView downloadCountView;
    private ImageView collectIcon;
    private TextView collectionCountView;
    private TextView readCountView;
    private TextView descriptionView;
    
    private RelativeLayout emptyLayout;
    private TextView statusView;
    private TextView retryButton;
    /**
     * Holds the failure wording the layout gives statusView. It is read before the retry flow
     * replaces that text with the loading text, so code 4 can restore it.
     */
    private CharSequence loadingFailedText;

    /**
     * 模型文件列表信息
     **/
    private List<ModelFile> modelFiles;
    /**
     * Set from isCollected when the details load and flipped on each successful toggle. Code 2
     * reads it to decide which state to switch to.
     */
    private boolean collected; // 标识该模型是否已被当前用户收藏

    /**
     * Set true just before the STL preview opens and cleared in onResume, so onStop sends its
     * broadcast only when the screen is left for the preview.
     */
    private boolean previewPending = false; // 标识当前是否打开模型文件预览页面
    /**
     * Static, so its value is shared by all instances of this activity and outlives any one of
     * them. checkPrinterStatus and code 5 both branch on it.
     */
    private static boolean downloadPending; // 标识当前是否有文件切片下载打印请求发出
    /**
     * Created by checkPrinterStatus only when no download is pending, then reused for the messages
     * shown through slicing and polling. Handler branches check it for null before touching it.
     */
    private ProgressDialog progressDialog;

    private TextView collectButton;
    /**
     * Set in onStringClick; read when submitting a slicing job, recording print history, and
     * choosing a printer.
     */
    private ModelFile selectedFile; // 当前选中的文件


    /**
     * Bound to the thread that created the activity, so results from OkHttp callbacks on worker
     * threads reach the views only through messages sent here. Codes: 1 details, 2 collect toggle,
     * 3 collection count, 4 details failure, 5 printer state, 6 printer or slicing request
     * failure, 7 slicing result, 8 print history, 9 bound printers, 10 printer list failure.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            // Every sender in this class sets obj, using an empty string on failure, so toString
            // always has an object to work on. The log line records every response, including code
            // 8's.
            String msg = message.obj.toString();
            Log.i("模型详情", msg);

            switch (message.what) {
            case 1: // 模型详情
                try {
                    // A body that is not JSON, or that lacks the success key, throws
                    // JSONException. The exception is printed and the views stay as they were.
                    JSONObject result = new JSONObject(msg);
                    if (result.getBoolean("success") == true) {
                        contentScroll.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);

                        // An empty rows object skips all filling, which leaves the scroll view
                        // visible with the layout's default contents.
                        JSONObject model = result.getJSONObject("rows");
                        if (model.length() > 0) {

                            // 用户信息
                            if (model.getString("userAvatar").contains("http")) {
                                AppContext.getImageLoader().displayImage(model.getString("userAvatar"), avatarView);
                            } else {
                                if (model.getString("userAvatar").length() == 0) {
                                    avatarView.setImageResource(R.mipmap.icon_avatar);
                                } else {
                                    AppContext.getImageLoader().displayImage(HttpUtil.getBaseUrl() + model.getString("userAvatar"),
                                            avatarView);
                                }
                            }
                            // A name containing a CJK ideograph is cut when it is longer than 13
                            // characters, and any other name when it is longer than 18. The cut
                            // keeps 10 or 15 characters plus three dots. For example, a
                            // 14-character name with one ideograph shows its first 10 characters
                            // and "...", 13 in all, and a 19-character Latin name shows 15
                            // characters plus "...", 18 in all.
                            if (containsChinese(model.getString("username"))) {
                                if (model.getString("username").length() > 13) {
                                    usernameView.setText(model.getString("username").substring(0, 10) + "...");
                                } else {
                                    usernameView.setText(model.getString("username"));
                                }
                            } else {
                                if (model.getString("username").length() > 18) {
                                    usernameView.setText(model.getString("username").substring(0, 15) + "...");
                                } else {
                                    usernameView.setText(model.getString("username"));
                                }
                            }
                            uploadTimeView.setText(model.getString("uploadTime"));
                            downloadCountView.setText(model.getString("downloadCount"));
                            // Also sets collected, so the next toggle knows the starting state.
                            if (model.getBoolean("isCollected") == true) { // 已收藏
                                collectIcon.setImageResource(R.mipmap.icon_collected);
                                collectButton.setText(getResources().getString(R.string.text_cancel_collection));
                                collected = true;
                            } else {
                                collectIcon.setImageResource(R.mipmap.icon_collection);
                                collectButton.setText(getResources().getString(R.string.text_add_collection));
                                collected = false;
                            }
                            collectionCountView.setText(model.getString("collectionCount"));

                            // 模型信息
                            descriptionView.setText(model.getString("description"));
                            nameView.setText(model.getString("name"));
                            readCountView.setText(model.getString("readCount"));
                            // Each bigPath is prefixed with the base URL. The banner is built only
                            // when at least one image exists, and the first URL is stored in
                            // AppContext.modelImageUrl.
                            JSONArray images = model.getJSONArray("modelImages");
                            List<String> urls = new ArrayList<String>();
                            if (images.length() > 0) {
                                for (int i = 0; i < images.length(); i++) {
                                    urls.add(HttpUtil.getBaseUrl() + images.getJSONObject(i).getString("bigPath"));
                                }
                                showBanner(urls);
                                AppContext.modelImageUrl = urls.get(0); // 用于保存当前查看模型的图片
                            }

                            // 模型文件列表
                            JSONArray files = model.getJSONArray("modelFiles");
                            if (files.length() > 0) {
                                for (int i = 0; i < files.length(); i++) {
                                    JSONObject file = files.getJSONObject(i);
                                    ModelFile modelFile = new ModelFile(file.getString("fileExt"),
                                            file.getString("fileName"), file.getString("fileSize"),
                                            file.getString("id"), file.getString("path"));
                                    modelFiles.add(modelFile);
                                }
                                // setFiles receives the same list instance the adapter was built
                                // with, and notifyDataSetChanged redraws every row.
                                fileAdapter.setFiles(modelFiles);
                                fileAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2: // 收藏(取消收藏)模型
                try {
                    JSONObject result = new JSONObject(msg);
                    // On success, collected, the icon and the button text flip together, and
                    // loadDetails(3) then refetches the details so code 3 can update only the
                    // count. A response with success false leaves all state unchanged and shows
                    // the no-effect tip.
                    if (result.getBoolean("success") == true) {
                        Toast toast;
                        if (collected == true) {
                            collected = false;
                            collectIcon.setImageResource(R.mipmap.icon_collection);
                            collectButton.setText(getResources().getString(R.string.text_add_collection));
                            toast = Toast.makeText(ModelDetailsActivity.this,
                                    getResources().getString(R.string.tips_cancel_collection_successful), Toast.LENGTH_SHORT);
                        } else {
                            collected = true;
                            collectIcon.setImageResource(R.mipmap.icon_collected);
                            collectButton.setText(getResources().getString(R.string.text_cancel_collection));
                            toast = Toast.makeText(ModelDetailsActivity.this,
                                    getResources().getString(R.string.tips_collect_successful),
                                    Toast.LENGTH_SHORT);
                        }
                        toast.show();
                        // Code 3 calls the same endpoint as code 1, but a failure is not reported,
                        // because loadDetails sends code 4 only for code 1.
                        loadDetails(3); // 重新加载收藏数量信息
                    } else {
                        Toast toast = Toast.makeText(ModelDetailsActivity.this,
                                getResources().getString(R.string.tips_collect_no_effects), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 3: // 加载模型收藏数量
                try {
                    JSONObject result = new JSONObject(msg);
                    if (result.getBoolean("success") == true) {
                        JSONObject object = result.getJSONObject("rows");
                        if (object.length() > 0) {
                            // Code 3 reads only collectionCount and ignores the rest of the detail
                            // payload.
                            collectionCountView.setText(object.getString("collectionCount"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 4: // 模型详情加载失败
                // Hides the content and shows the empty layout with the saved failure text and the
                // retry button. onClick uses that button to call loadDetails(1) again.
                contentScroll.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                statusView.setText(loadingFailedText);
                retryButton.setVisibility(View.VISIBLE);
                break;
            case 5: // 检查打印机当前状态
                try {
                    JSONObject result = new JSONObject(msg);
                    if (result.getBoolean("success") == true) {
                        // stateStr is matched by substring. Operational with no download pending
                        // means a slicing job is submitted now. Operational with a download
                        // pending means the job has not begun printing, so the dialog text changes
                        // and checkPrinterStatus queries again after five seconds.
                        if (result.getJSONObject("rows").getString("stateStr").contains("Operational")) {
                            if (downloadPending == false) {
                                startSlicing("");
                            } else {
                                // Polling continues only while the dialog exists, and each pass
                                // through here schedules exactly one more delayed query.
                                if (progressDialog != null) {
                                    progressDialog.setMessage(getResources().getString(R.string.tips_starting_print));
                                    checkPrinterStatus();
                                }
                            }
                        } else if (result.getJSONObject("rows").getString("stateStr").contains("rinting") || result.getJSONObject(
                                "rows").getString("stateStr").contains("aused")) {
                            // "rinting" and "aused" match both capitalised and lower-case forms of
                            // the printing and paused states. With a download pending, this means
                            // the submitted job has started, so the print history is recorded and
                            // the printing screen opens. Without one, the printer is busy with
                            // another job. Any other state closes the dialog.
                            if (downloadPending == true) {
                                if (progressDialog != null) {
                                    // The dialog is dismissed and no further status query is
                                    // scheduled, so the poll loop ends here.
                                    progressDialog.dismiss();
                                    // 记录当前切片开始打印记录信息
                                    createPrintHistory();
                                    // The temperature object from rows goes to
                                    // StlPrepareSettingActivity.readHeatingState. The result is
                                    // stored on AppContext.currentPrinter, which is then passed to
                                    // PrintingActivity as the printerInfo extra.
                                    AppContext.currentPrinter.setHeater(StlPrepareSettingActivity.readHeatingState(result.getJSONObject("rows").getJSONObject("temperature")));
                                    Intent intent = new Intent(ModelDetailsActivity.this, PrintingActivity.class);
                                    intent.putExtra("printerInfo", AppContext.currentPrinter);
                                    startActivity(intent);
                                }
                            } else { // 打印模型时打印机正在打印或处于暂停状态
                                Toast.makeText(ModelDetailsActivity.this,
                                        getResources().getString(R.string.tips_printer_busy), Toast.LENGTH_SHORT).show();
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        } else {
                            // Any stateStr that matches none of the substrings above is reported
                            // as a connection failure.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                Toast.makeText(ModelDetailsActivity.this, getResources().getString(R.string.tips_connect_printer_failed),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // A status reply with success false closes the dialog, and downloadPending
                        // keeps whatever value it had.
                        Toast.makeText(ModelDetailsActivity.this, getResources().getString(R.string.tips_loading_failed), Toast.LENGTH_SHORT).show();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 6: // 连接打印机失败
                // Code 6 serves failures of both the status query and the slicing request.
                // downloadPending is left unchanged here.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    Toast toast = Toast.makeText(ModelDetailsActivity.this, getResources().getString(R.string.tips_connect_printer_failed),
                            Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;
            case 7: // 切片请求结果
                Log.i("上传切片参数", msg);
                try {
                    JSONObject result = new JSONObject(msg);
                    // Only success false together with isExisted true continues. In that case, a
                    // message containing 下载 is shown in the dialog and starts five-second polling,
                    // and any other message reports a failed job. Every other response, including
                    // one with success true, clears downloadPending and reports that the job could
                    // not be created. If success is false and isExisted is absent, getBoolean
                    // throws and the dialog stays open.
                    if (result.getBoolean("success") == false
                            && result.getBoolean("isExisted") == true) {
                        // 返回信息包含“下载”时，等待后重新查询打印机状态
                        if (result.getString("msg").contains("下载")) {
                            if (progressDialog != null) {
                                progressDialog.setMessage(result.getString("msg"));
                                // Set before checkPrinterStatus, so that call takes the delayed
                                // branch and reuses the current dialog instead of opening a new
                                // one.
                                downloadPending = true;
                                checkPrinterStatus();
                            }
                        } else { // 提示切片任务创建失败
                            if (progressDialog != null) {
                                downloadPending = false;
                                progressDialog.setMessage(getResources().getString(R.string.tips_job_creation_failed));
                                progressDialog.dismiss();
                                Toast toast = Toast.makeText(ModelDetailsActivity.this,
                                        getResources().getString(R.string.tips_job_creation_failed), Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }
                    } else {
                        if (progressDialog != null) {
                            downloadPending = false;
                            progressDialog.setMessage(getResources().getString(R.string.tips_job_creation_failed));
                            progressDialog.dismiss();
                            Toast toast = Toast.makeText(ModelDetailsActivity.this,
                                    getResources().getString(R.string.tips_job_creation_failed), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 8: // 创建切片打印记录

                // The print-history response needs no view change; the log at the top of
                // handleMessage is all that happens to it.
                break;
            case 9: // 加载绑定的打印机列表
                try {
                    JSONObject result = new JSONObject(msg);
                    if (result.getBoolean("success") == true) {
                        JSONArray rows = result.getJSONArray("rows");
                        // The first bound printer in rows becomes AppContext.currentPrinterId. An
                        // empty array makes getJSONObject(0) throw JSONException, which is printed
                        // and nothing else happens.
                        JSONObject printer = rows.getJSONObject(0);
                        AppContext.currentPrinterId = printer.getString("printerId");
                        // Cleared so checkPrinterStatus opens a fresh dialog and queries at once.
                        downloadPending = false;
                        checkPrinterStatus();
                    } else {
                        Toast.makeText(ModelDetailsActivity.this, getResources().getString(R.string.tips_loading_printer_failed),
                                Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 10: // 加载打印机列表失败
                Toast.makeText(ModelDetailsActivity.this, getResources().getString(R.string.tips_loading_printer_failed),
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Builds the detail query from the intent's modelId and, when a logged-in user has a non-empty
     * title, uses that title as userId. For example, title u1 and modelId m9 give
     * /mobile/listmodeldetails?userId=u1&modelId=m9; with no such user the path is
     * /mobile/listmodeldetails?modelId=m9. The response is posted with the caller's code: 1 for a
     * full load, 3 for a count refresh.
     */
    private void loadDetails(final int what) {
        String msg = getIntent().getStringExtra("modelId");
        // An empty modelId sends no request, so the screen keeps its initial state and shows no
        // error.
        if (!msg.isEmpty()) {
            String first = "";
            String second = "";
            if (AppContext.currentUser != null && AppContext.currentUser.getTitle().length() > 0) {
                first = "?userId=" + AppContext.currentUser.getTitle();
                second = "&modelId=" + getIntent().getStringExtra("modelId");
            } else {
                first = "?modelId=" + getIntent().getStringExtra("modelId");
            }

            HttpUtil.getWithLocale("/mobile/listmodeldetails" + first + second, new Callback() {

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String msg = response.body().string();
                    Message message = new Message();
                    message.obj = msg;
                    message.what = what;
                    handler.sendMessage(message);
                }

                @Override
                public void onFailure(Call call, IOException arg1) {
                    // Only the full load switches the screen to its failure state; a failed count
                    // refresh is dropped.
                    if (what == 1) {
                        Message message = new Message();
                        message.obj = "";
                        message.what = 4;
                        handler.sendMessage(message);
                    }
                }
            });
        }
    }

    /**
     * Gives the banner one page per URL, each page made by a LocalImageHolderView. Code 1 calls
     * this only with a non-empty list.
     */
    private void showBanner(List<String> images) {
        imageBanner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {

            @Override
            public LocalImageHolderView createHolder() {
                return new LocalImageHolderView();
            }
        }, images).setPageIndicator(new int[] { R.mipmap.indicator_unselected, R.mipmap.
                indicator_selected }).setPageIndicatorAlign(com.bigkoo.convenientbanner.ConvenientBanner.
                PageIndicatorAlign.CENTER_HORIZONTAL);
    }

    /**
     * Each banner page has one holder. createView makes the holder's ImageView, with FIT_XY
     * stretching the image to fill the banner. UpdateUI loads that page's URL into the view
     * through the shared image loader, so createView must run before UpdateUI.
     */
    public class LocalImageHolderView implements Holder<String> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }


        @Override
        public void UpdateUI(Context context, final int position, String data) {
            AppContext.getImageLoader().displayImage(data, imageView);
        }
    }

    /**
     * Returns true when at least one character lies between U+4E00 and U+9FA5, the main CJK
     * Unified Ideographs range. find stops at the first match, so "ab中" gives true and "abc" gives
     * false.
     */
    private boolean containsChinese(String username) {
        Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]+");
        Matcher m = p.matcher(username);
        return m.find();
    }

    /**
     * Must run after setContentView and before bindListeners and loadDetails, since both use the
     * fields set here.
     */
    private void initViews() {
        backLayout = findViewById(R.id.layout_back);
        nameView = findViewById(R.id.text_title);
        contentScroll = findViewById(R.id.scroll_content);
        contentScroll.setVisibility(View.VISIBLE);

        /**图片展示栏**/
        imageBanner = findViewById(R.id.convenient_slider);
        WindowManager windowsManager = getWindowManager();
        int windowsWidth = windowsManager.getDefaultDisplay().getWidth();
        // Sizes the banner to the screen width and three quarters of that as height. For example,
        // a width of 1080 pixels gives 1080 by 810.
        imageBanner.setLayoutParams(new LinearLayout.LayoutParams(windowsWidth, (int) (0.75 * windowsWidth)));

        /**模型文件展示列表**/
        modelFiles = new ArrayList<ModelFile>();
        fileRecycler = findViewById(R.id.recycler_model_file);
        fileAdapter = new ModelFileListAdapter(ModelDetailsActivity.this, modelFiles);
        fileAdapter.setItemClickListener(ModelDetailsActivity.this);
        layoutManager = new FullyLinearLayoutManager(ModelDetailsActivity.this);
        fileRecycler.setLayoutManager(layoutManager);
        fileRecycler.setAdapter(fileAdapter);

        usernameView = findViewById(R.id.text_username);
        avatarView = findViewById(R.id.image_avatar);
        uploadTimeView = findViewById(R.id.text_upload_time);
        downloadCountView = findViewById(R.id.text_download_count);
        collectIcon = findViewById(R.id.icon_collect);
        collectionCountView = findViewById(R.id.text_collection_count);
        readCountView = findViewById(R.id.text_read_count);
        collectButton = findViewById(R.id.text_collect);
        descriptionView = findViewById(R.id.text_description);

        emptyLayout = findViewById(R.id.layout_empty);
        emptyLayout.setVisibility(View.GONE);
        statusView = findViewById(R.id.text_loading_failed);
        // Read before any text change, so it keeps the layout's original failure wording.
        loadingFailedText = statusView.getText();
        retryButton = findViewById(R.id.text_loading_retry);
    }

    private void bindListeners() {
        backLayout.setOnClickListener(ModelDetailsActivity.this);
        collectButton.setOnClickListener(ModelDetailsActivity.this);
        retryButton.setOnClickListener(ModelDetailsActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_details);
        initViews();
        bindListeners();
        // Code 1 fills the whole screen from the response, and a network failure goes to code 4.
        loadDetails(1);
    }

    /**
     * Records, for the current user, that the selected file started printing. Code 5 calls this
     * once a pending job is seen printing or paused. The response is only logged through code 8,
     * and a network failure is ignored.
     */
    private void createPrintHistory() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("userId", AppContext.currentUser.getTitle());
        builder.add("modelFileId", selectedFile.getFileId());

        HttpUtil.postForm(ModelDetailsActivity.this, builder, "/mobile/createprinthistory", new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String msg = response.body().string();
                Message message = new Message();
                message.obj = msg;
                message.what = 8;
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    /**
     * Used when exactly one printer is bound but none is chosen yet. Code 9 then takes the first
     * row as the current printer and starts the status check, and code 10 reports a failure.
     */
    private void loadBoundPrinters() {
        String param = "?userId=" + AppContext.currentUser.getTitle();
        HttpUtil.getWithLocale("/mobile/listuserbindedprinters" + param, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String msg = response.body().string();
                Message message = new Message();
                message.obj = msg;
                message.what = 9;
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.obj = "";
                message.what = 10;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * With no download pending, it opens a new progress dialog and queries at once. With one
     * pending, it keeps the existing dialog and queries after five seconds on a new thread. Both
     * paths post the status to code 5, or a failure to code 6. Code 5 calls back here while the
     * printer stays Operational with a download pending, which forms the poll loop.
     */
    private void checkPrinterStatus() {

        if (downloadPending == false) {
            progressDialog = DialogFactory.createProgressDialog(ModelDetailsActivity.this, getResources().getString(R.string.tips_connecting_printer), false);
            progressDialog.show();
            String first = "?userId=" + AppContext.currentUser.getTitle();
            String second = "&printerId=" + AppContext.currentPrinterId;
            HttpUtil.getWithLocale("/mobile/listprinterstatus" + first + second, new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String msg = response.body().string();
                    Message message = new Message();
                    message.obj = msg;
                    message.what = 5;
                    handler.sendMessage(message);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i("连接失败", "yes");
                    Message message = new Message();
                    message.obj = "";
                    message.what = 6;
                    handler.sendMessage(message);
                }
            });
        } else {
            // 等待5秒后再次查询打印机状态
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // The query string is built before the sleep, so it uses the user and printer
                    // that were current when the thread started.
                    String first = "?userId=" + AppContext.currentUser.getTitle();
                    String second = "&printerId=" + AppContext.currentPrinterId;
                    try {
                        // An interrupt only cuts the wait short; the query is still sent
                        // afterwards.
                        Thread.sleep(5 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // This callback may run on another thread, but the handler delivers the result
                    // on the activity's thread.
                    HttpUtil.getWithLocale("/mobile/listprinterstatus" + first + second, new Callback() {
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String msg = response.body().string();
                            Message message = new Message();
                            message.obj = msg;
                            message.what = 5;
                            handler.sendMessage(message);
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.i("连接失败", "yes");
                            Message message = new Message();
                            message.obj = "";
                            message.what = 6;
                            handler.sendMessage(message);
                        }
                    });
                }
            });
            thread.start();
        }
    }

    /**
     * Object clicks from the file list take no action here.
     */
    @Override
    public void onObjectClick(View v, Object o, int index) {

    }

    /**
     * Every tap resets AppContext.printFlag and updates selectedFile. Only a tap on the thumbnail
     * goes on to preview or printing.
     */
    @Override
    public void onStringClick(View view, String fileName, int index) {
        Log.i("属于第几行", index + "");
        Log.i("属于第几行打印", index + "");
        AppContext.printFlag = false;
        // index must be a valid position in modelFiles; it comes from the adapter built over this
        // same list.
        selectedFile = modelFiles.get(index);
        if (view.getId() == R.id.listitem_model_file_thumbnail) {
            // From Android 6.0 the storage permission is checked at run time before preview or
            // printing. On older versions the else branch runs the same steps without a check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Marshmallow+
                int permission = ContextCompat.checkSelfPermission(ModelDetailsActivity.this,
                        storagePermissions[0]);
                if (permission == PackageManager.PERMISSION_GRANTED) {
                    // .stl文件打开预览页面，其它文件弹出打印提示
                    if (fileName.contains(".stl") || fileName.contains(".STL")) {
                        Intent intent = new Intent(ModelDetailsActivity.this, StlFilePreviewActivity.class);
                        intent.putExtra("ModelFile", modelFiles.get(index));
                        // Set before startActivity so that the onStop which follows sends the load
                        // broadcast.
                        previewPending = true;
                        startActivity(intent);
                    } else {
                        String msg = getResources().getString(R.string.tips_not_boundform_file);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A logged-in user has a non-empty title, and printerCount then
                                // chooses the route. A count of 1 uses or fetches the single
                                // printer, more than 1 opens ChoosePrinterActivity with the
                                // selected file, and 0 or less offers to open BindOptionActivity.
                                if (!TextUtils.isEmpty(AppContext.currentUser.getTitle())) {
                                    // 判断当前登陆用户是否绑定有打印机
                                    if (AppContext.printerCount > 0) {

                                        int type = AppContext.printerCount;
                                        switch (type) {
                                        case 1:
                                            // 只绑定一台打印机，判断是否已经指定打印机
                                            if (AppContext.currentPrinterId == null) { // 没有指定当前打印机
                                                loadBoundPrinters();
                                            } else { // 已指定当前打印机
                                                // 查询当前打印机状态
                                                downloadPending = false;
                                                checkPrinterStatus();
                                            }
                                            break;
                                        default:
                                            Intent intent = new Intent(ModelDetailsActivity.this, ChoosePrinterActivity.class);
                                            intent.putExtra("ModelFileFromDetail", selectedFile);
                                            startActivity(intent);
                                            break;
                                        }
                                    } else { // 提示后跳转至绑定引导页
                                        DialogFactory.createHtmlDialog(ModelDetailsActivity.this, getResources().
                                                getString(R.string.tips_not_bound),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        startActivity(new Intent(ModelDetailsActivity.this,
                                                                BindOptionActivity.class));
                                                    }
                                                }).show();
                                    }
                                } else {
                                    Toast.makeText(ModelDetailsActivity.this, getResources().getString(R.string.tips_please_login), Toast.LENGTH_SHORT).
                                            show();
                                }
                            }
                        };
                        DialogFactory.createHtmlDialog(ModelDetailsActivity.this, msg, listener).show();
                    }
                } else {
                    // Request code 16 is answered in onRequestPermissionsResult. The tap is not
                    // replayed once the permission is granted, so the user must tap again.
                    PermissionUtils.showPermissionDialog(ModelDetailsActivity.this, 16, storagePermissions,
                            getResources().getString(R.string.tips_permission_required_title),
                            getResources().getString(R.string.tips_permission_required_introduce));
                }
            } else {
                // Pre-Marshmallow
                if (fileName.contains(".stl") || fileName.contains(".STL")) {
                    Intent intent = new Intent(ModelDetailsActivity.this, StlFilePreviewActivity.class);
                    intent.putExtra("ModelFile", modelFiles.get(index));
                    previewPending = true;
                    startActivity(intent);
                } else {
                    String msg = getResources().getString(R.string.tips_not_boundform_file);
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!TextUtils.isEmpty(AppContext.currentUser.getTitle())) {
                                // 判断当前登陆用户是否绑定有打印机
                                if (AppContext.printerCount > 0) {

                                    int type = AppContext.printerCount;
                                    switch (type) {
                                    case 1:
                                        // 只绑定一台打印机，判断是否已经指定打印机
                                        if (AppContext.currentPrinterId == null) { // 没有指定当前打印机
                                            loadBoundPrinters();
                                        } else { // 已指定当前打印机
                                            // 查询当前打印机状态
                                            downloadPending = false;
                                            checkPrinterStatus();
                                        }
                                        break;
                                    default:
                                        Intent intent = new Intent(ModelDetailsActivity.this, ChoosePrinterActivity.class);
                                        intent.putExtra("ModelFileFromDetail", selectedFile);
                                        startActivity(intent);
                                        break;
                                    }
                                } else { // 提示后跳转至绑定引导页
                                    DialogFactory.createHtmlDialog(ModelDetailsActivity.this, getResources().
                                            getString(R.string.tips_not_bound),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    startActivity(new Intent(ModelDetailsActivity.this,
                                                            BindOptionActivity.class));
                                                }
                                            }).show();
                                }
                            } else {
                                Toast.makeText(ModelDetailsActivity.this, getResources().getString(R.string.tips_please_login), Toast.LENGTH_SHORT).
                                        show();
                            }
                        }
                    };
                    DialogFactory.createHtmlDialog(ModelDetailsActivity.this, msg, listener).show();
                }
            }
        }
    }

    /**
     * 提交当前选中文件的切片任务
     ***/
    private void startSlicing(String parameters) {
        // Reuses the dialog that checkPrinterStatus opened, if there is one, to show job creation
        // progress.
        if (progressDialog != null) {
            progressDialog.setMessage(getResources().getString(R.string.tips_job_creating));
        }
        // Posts the user, current printer, selected file and parameters to /mobile/sliceing. The
        // result goes to code 7, and a network failure goes to code 6, which closes the dialog.
        // selectedFile and AppContext.currentPrinterId must already be set, which the click and
        // printer steps do first.
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("userId", AppContext.currentUser.getTitle());
        builder.add("printerId", AppContext.currentPrinterId);
        builder.add("modelFileId", selectedFile.getFileId());
        builder.add("parameters", parameters);

        HttpUtil.postForm(ModelDetailsActivity.this, builder, "/mobile/sliceing", new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String msg = response.body().string();
                Message message = new Message();
                message.obj = msg;
                message.what = 7;
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                Message message = new Message();
                message.obj = "";
                message.what = 6;
                handler.sendMessage(message);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 17 is the code this class passes to showSettingsDialog. On return the permission is
        // checked again, and if it is still denied the same dialog is shown again with code 17. A
        // grant closes any progress dialog still showing.
        if(requestCode == 17) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permission = ContextCompat.checkSelfPermission(ModelDetailsActivity.this,
                        storagePermissions[0]);
                if(permission != PackageManager.PERMISSION_GRANTED) { // 拒绝
                    PermissionUtils.showSettingsDialog(ModelDetailsActivity.this, 17,
                            getResources().getString(R.string.tips_permission_required_failed_title),
                            getResources().getString(R.string.tips_permission_required_failed_introduce));
                } else {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(ModelDetailsActivity.this, getResources().getString(R.string.
                            tips_permisson_granted), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Code 16 answers the request made from onStringClick. If the permission is denied and
     * shouldShowRequestPermissionRationale returns false, the settings dialog is shown with code
     * 17. If it is denied and returns true, this screen closes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 16) {
            // An empty grantResults, which the platform delivers when the request is interrupted,
            // is ignored.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length > 0) {
                if(grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (!shouldShowRequestPermissionRationale(permissions[0])) {
                        PermissionUtils.showSettingsDialog(ModelDetailsActivity.this, 17,
                                getResources().getString(R.string.tips_permission_required_failed_title),
                                getResources().getString(R.string.tips_permission_required_failed_introduce));
                    } else {
                        finish();
                    }
                } else {
                    Toast.makeText(ModelDetailsActivity.this, getResources().getString(R.string.tips_permisson_granted), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Only the first entry is checked: onStringClick and onActivityResult read index 0.
     */
    private static String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * 收藏(取消收藏)当前模型
     ***/
    private void toggleCollection() {
        // Logs the username view's y position each time before toggling.
        Log.i("第一个选项的位置", usernameView.getY() + "");
        // getTitle serves as the user id; an empty title means no one is logged in, and then no
        // request is sent.
        if (AppContext.currentUser.getTitle().isEmpty()) {
            Toast toast = Toast.makeText(ModelDetailsActivity.this, getResources().getString
                    (R.string.tips_model_operation_login), Toast.LENGTH_SHORT);
            toast.show();
        } else {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("userId", AppContext.currentUser.getTitle());
            builder.add("modelId", getIntent().getStringExtra("modelId"));
            // The server toggles the collection by user and model. Code 2 flips the local state
            // only on success, and a network failure is dropped without any message.
            HttpUtil.postForm(ModelDetailsActivity.this, builder, "/mobile/operatecollection", new Callback() {

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String msg = response.body().string();
                    Message message = new Message();
                    message.obj = msg;
                    message.what = 2;
                    handler.sendMessage(message);
                }

                @Override
                public void onFailure(Call call, IOException e) {

                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layout_back:
            finish();
            break;
        case R.id.text_collect:
            toggleCollection();
            break;
        // Hides retry and shows the loading text while loadDetails(1) runs again. Code 1 or code 4
        // then sets the final view state.
        case R.id.text_loading_retry:
            retryButton.setVisibility(View.GONE);
            statusView.setText(getResources().getString(R.string.text_loading));
            loadDetails(1);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume moves focus to the username view and clears previewPending, so a return from
        // the preview does not resend the broadcast at the next stop.
        usernameView.setFocusable(true);
        usernameView.setFocusableInTouchMode(true);
        usernameView.requestFocus();
        previewPending = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Sends the startLoadView broadcast only when this stop follows opening the STL preview.
        if(previewPending == true) {
            Intent intent = new Intent();
            intent.setAction("com.bz.startLoadView");
            sendBroadcast(intent);
        }
    }
}
