/*
 * Lists the folders and files on a networked printer's storage and starts printing a chosen file.
 * requestFileList sends an HTTP listing request for currentPath, and the OkHttp callback hands the
 * reply to messageHandler. The handler fills the shared files list, updates the adapter and
 * switches between the loading, list, empty and error views through updateViewState. Tapping a
 * folder sets currentPath, requests again and pushes a breadcrumb whose path sits at the same
 * index in pathStack as its view in pathContainer. Tapping a file asks for confirmation and checks
 * the hosting NetPrinterActivity's printerStatus; printFile then sends the print request, whose
 * reply returns to the handler as message 5.
 */
package com.brirevan.tdprinter.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.NetPrinterActivity;
import com.brirevan.tdprinter.adapter.NetFileListAdapter;
import com.brirevan.tdprinter.common.ProgressListener;
import com.brirevan.tdprinter.common.ViewItemListener;
import com.brirevan.tdprinter.model.NetFile;
import com.brirevan.tdprinter.model.PrintItem;
import com.brirevan.tdprinter.net.HttpUtil;
import com.brirevan.tdprinter.util.DialogFactory;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetPrinterFileListFragment  extends Fragment implements View.OnClickListener,ViewItemListener {
    private View rootView;
    private TextView homeButton;//后退首页
    private LinearLayout pathContainer;//面包屑容器
    private RelativeLayout loadingLayout;//加载中
    private ImageView loadingIcon;//加载中的图标
    private RelativeLayout errorLayout;//加载错误
    private ImageView refreshIcon;//刷新图标
    private RelativeLayout reloadButton;//重新加载按钮
    private RelativeLayout emptyLayout;
    private RecyclerView fileList;//文件列表
    private NetFileListAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Same list instance that initData gives to the adapter; the handler clears and refills it in
     * place.
     */
    private List<NetFile> files;//文件或文件夹数据
    /**
     * Holds the path for each breadcrumb at the same index as that crumb's TextView in
     * pathContainer, so a crumb click can find its path from the view's position.
     */
    private List<String> pathStack;
    /**
     * Path that the next or pending listing request asks for; "/" is the root.
     */
    private String currentPath;
    /**
     * Path of the last listing request that got an answer, whether success or failure.
     * requestFileList compares it with currentPath to tell a move to another folder, which changes
     * the breadcrumbs, from a reload of the same folder.
     */
    private String loadedPath;
    /**
     * Position in files of the last tapped item. addBreadcrumb, printFile and the print reply all
     * read it, so it must still point at that item when they run.
     */
    private int selectedIndex;


    private ProgressDialog progressDialog;
    /**
     * Told of a successful print reply; while it is null, a success shows nothing here.
     */
    private ProgressListener listener;

    /**
     * OkHttp callbacks run off the UI thread, so results are posted here as messages: 1 is a
     * listing body, 2 a listing failure, 4 a print request failure and 5 a print reply body.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // A reply that comes after the screen is left has no activity to show it in.
            if (!isAdded()) return;
            switch (msg.what){
                case 1:
                    String response = msg.obj.toString();
                    Log.i("文件列表",response);
                    try {
                        JSONObject object = new JSONObject(response);
                        // Recorded before success is checked, so even a rejected listing counts as
                        // loaded and a retry of the same path leaves the breadcrumbs alone.
                        loadedPath = currentPath;
                        if (object.getBoolean("success")){
                            // The list is cleared before rows are read, so an empty folder also
                            // drops the old entries. The adapter is not notified in that case
                            // because the list gets hidden.
                            if (files.size() > 0){
                                files.clear();
                            }
                            loadedPath = currentPath;
                            JSONArray jsonArray = object.getJSONArray("rows");
                            if (jsonArray.length() > 0){
                                for (int i=0; i<jsonArray.length(); i++){
                                    JSONObject itemObject = jsonArray.getJSONObject(i);
                                    // Each row must have name, origin, size, path and directory
                                    // keys. A missing key throws JSONException, and the whole
                                    // reply is then shown as an error.
                                    files.add(new NetFile(
                                            itemObject.getString("name"),
                                            itemObject.getString("origin"),
                                            itemObject.getString("size"),
                                            itemObject.getString("path"),
                                            itemObject.getBoolean("directory")));
                                }
                                adapter.setFiles(files);
                                adapter.notifyDataSetChanged();
                                updateViewState(1);
                            }else{
                                updateViewState(2);
                            }
                        }else{
                            // A reply with success false is shown the same way as a failed
                            // request.
                            this.sendEmptyMessage(2);
                        }
                    } catch (JSONException e) {
                        // A reply that is not the expected JSON shows the error layout, as a
                        // network failure does.
                        e.printStackTrace();
                        this.sendEmptyMessage(2);
                    }

                    break;
                case 2:
                    loadedPath = currentPath;
                    updateViewState(3);
                    break;
                case 4:
                    // The print request never reached the server, so the waiting dialog is dropped
                    // and the failure is reported.
                    if (progressDialog != null){
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.request_failure),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    String responsePrint = msg.obj.toString();
                    Log.i("请求打印是否成功",responsePrint);
                    try {
                        JSONObject object = new JSONObject(responsePrint);
                        if (object.getBoolean("success")){
                            if (listener != null){
                                // The progress dialog is handed to the listener rather than
                                // dismissed here. The name is read from files at selectedIndex as
                                // they stand when the reply arrives.
                                listener.onProgress(files.get(selectedIndex).getName(),true,progressDialog);
                            }
                        }else{
                            if (progressDialog != null){
                                progressDialog.dismiss();
                            }
                            // The server's msg text is shown as it is.
                            Toast.makeText(getActivity(),
                                    object.getString("msg"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * 请求文件列表
     * @param refresh 是否刷新
     */
    private void requestFileList(boolean refresh){
        // The loading view goes up before the request; the reply's handler message replaces it
        // with the list, empty or error view.
        updateViewState(0);
        /*
         path 根目录 “/”
         userId
         printerId
        */
        String baseURL = HttpUtil.getBaseUrl() + "/mobile/listprintersdcardfiles";
        String userId = "?userId=" + AppContext.currentUser.getTitle();
        // The fragment must be created with a PrintItem stored under "printerInfo" in its
        // arguments.
        String printId = ((PrintItem)this.getArguments().get("printerInfo")).getId();
        String param = userId + "&printerId=" + printId;
        String tempStr = currentPath;
        // Only spaces are escaped, each as %20, so "/my dir/x" is sent as "/my%20dir/x"; other
        // characters go unchanged.
        if (currentPath.contains(" ")){
            tempStr = tempStr.replace(" ","%20");
        }
        String path = "&path=" + tempStr;
        // Breadcrumbs change only when the path differs from the one last loaded; a reload of the
        // same folder leaves them as they are.
        if (!loadedPath.equals(currentPath)){
            //添加面包屑
            updateBreadcrumbs(refresh);
        }

        // The callback runs on an OkHttp thread, so it touches no views and only posts the result
        // to messageHandler.
        HttpUtil.getWithLocale(baseURL + param + path, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = responseData;
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                messageHandler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * 更新面包屑导航栏
     */
    private void updateBreadcrumbs(boolean refresh){
        // Going to the root clears every crumb and its stored path. Elsewhere, a crumb is added
        // only for a forward move into a tapped folder (refresh false). A crumb click passes
        // refresh true because the crumb it jumps to already exists.
        if (currentPath.equals("/")){
            pathContainer.removeAllViews();
            if (pathStack.size() > 0){
                pathStack.clear();
            }
        }else{
            if (!refresh){
                // selectedIndex still names the tapped folder here, because files is only replaced
                // when the reply arrives.
                if (files.get(selectedIndex).isDirectory()){
                    //面包屑的监听
                    addBreadcrumb();
                }
            }
        }
    }

    /**
     * Adds a crumb for the folder at selectedIndex, labelled "name > ", and pushes its path so the
     * view list and pathStack grow together.
     */
    private void addBreadcrumb(){
        TextView pathTextView = new TextView(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout
                .LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        pathTextView.setLayoutParams(layoutParams);
        pathTextView.setGravity(Gravity.CENTER_VERTICAL);
        pathTextView.setText(files.get(selectedIndex).getName() + " > ");
        pathTextView.setTextColor(Color.parseColor("#939393"));
        pathStack.add(files.get(selectedIndex).getPath());
        pathContainer.addView(pathTextView);

        pathTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("view的位置",pathContainer.getChildCount() + "");
                int totalCount = pathContainer.getChildCount();
                int index = pathContainer.indexOfChild(view);
                // Removes everything after the clicked crumb from both lists. With crumbs A, B and
                // C and A clicked (index 0, total 3), the loop runs twice, each time removing the
                // view and path just after A, which leaves only A.
                for (int i=index; i<totalCount-1; i++){
                    pathContainer.removeView(pathContainer.getChildAt(pathContainer.indexOfChild(view) + 1));
                    pathStack.remove(pathContainer.indexOfChild(view) + 1);
                }
                // The clicked crumb's index in pathContainer is also the index of its path in
                // pathStack.
                currentPath = pathStack.get(pathContainer.indexOfChild(view));
                // Passing refresh true stops updateBreadcrumbs from adding a second crumb for a
                // folder that already has one.
                requestFileList(true);
            }
        });
    }

    /**
     * States are 0 loading, 1 list, 2 empty and 3 error. States 0, 2 and 3 fall through to hide
     * the list after the switch. State 1 returns early to keep the list visible, and an unknown
     * state returns without changing anything.
     */
    private void updateViewState(int state){
        switch (state){
            case 0://加载中
                //注意：区块的顺序
                startLoadingAnimation();
                loadingLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                break;
            case 1://加载完成
                // Stops the spinner that state 0 started.
                loadingIcon.clearAnimation();
                loadingLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                fileList.setVisibility(View.VISIBLE);
                return;
            case 2://无文件
                loadingIcon.clearAnimation();
                loadingLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                break;
            case 3://加载错误
                loadingIcon.clearAnimation();
                loadingLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                break;
            default:
                return;
        }
        fileList.setVisibility(View.GONE);
    }

    /**
     * Needs fileList from findViews. currentPath and loadedPath both start at "/", so the first
     * request leaves the breadcrumbs alone.
     */
    private void initData(){
        files = new ArrayList<>();
        pathStack = new ArrayList<>();
        layoutManager = new LinearLayoutManager(getActivity());
        adapter = new NetFileListAdapter(getActivity(),files);
        adapter.setItemClickListener(this);
        //设置垂直列表
        fileList.setLayoutManager(layoutManager);
        fileList.setAdapter(adapter);
        currentPath = "/";
        loadedPath = currentPath;

        // A single waiting dialog is built here and reused for every print attempt.
        progressDialog= DialogFactory.createProgressDialog(
                getActivity(),
                getResources().getString(R.string.waiting_printer),true
        );
    }

    /**
     * 查找控件
     */
    private void findViews(){
        homeButton = (TextView) rootView.findViewById(R.id.home);
        HorizontalScrollView scrollView = (HorizontalScrollView) rootView.findViewById(R.id.horizontal_scroll_view);
        pathContainer = (LinearLayout) rootView.findViewById(R.id.bread_crumb_view);

        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loadingView);
        loadingIcon = (ImageView)rootView.findViewById(R.id.loading_icon);
        errorLayout = (RelativeLayout)rootView.findViewById(R.id.errorView);
        refreshIcon = (ImageView) rootView.findViewById(R.id.refresh);
        reloadButton = (RelativeLayout)rootView.findViewById(R.id.reloadButton);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.layout_empty);
        fileList = (RecyclerView) rootView.findViewById(R.id.listview);
    }


    /**
     * 监听器
     */
    private void bindListeners(){
        homeButton.setOnClickListener(this);
        refreshIcon.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
    }

    @Override
    public void onObjectClick(View view, Object obj, int position) {
        // Stored first so that addBreadcrumb and printFile see this item.
        selectedIndex = position;
        if (files.get(position).isDirectory()){
            currentPath = files.get(position).getPath();
            requestFileList(false);
        }else{
            DialogFactory.createHtmlDialog(
                    getActivity(),
                    this.getString(R.string.wether_print),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Shown before the status check; each handled status below either
                            // dismisses it or goes on to printFile.
                            progressDialog.show();
                            // The status string is read from the hosting activity, so this
                            // fragment must sit in a NetPrinterActivity.
                            String printerStatus = ((NetPrinterActivity)(getActivity())).printerStatus;
                            //获取打印机当前状态
                            int code = -1;
                            // Maps the status text to a code. A status that is not listed keeps
                            // -1, which none of the cases below handle, so no print request is
                            // made.
                            switch (printerStatus){
                                case "Printing":
                                    code = 0;
                                    break;
                                case "Pause":
                                    code = 1;
                                    break;
                                case "Operational":
                                    code = 2;
                                    break;
                                case "error":
                                    code = 3;
                                    break;
                            }
                            switch (code){
                                // Printing (0) and paused (1) are both treated as busy.
                                case 0://0打印中
                                    if (progressDialog == null){
                                        return;
                                    }
                                    progressDialog.dismiss();
                                    Toast.makeText(
                                            getActivity(),
                                            getResources().getString(R.string.printer_busy),Toast.LENGTH_SHORT).show();
                                    break;
                                case 1://1暂停中
                                    if (progressDialog == null){
                                        return;
                                    }
                                    progressDialog.dismiss();
                                    Toast.makeText(
                                            getActivity(),
                                            getResources().getString(R.string.printer_busy),Toast.LENGTH_SHORT).show();
                                    break;
                                // Only an operational printer gets the print request.
                                case 2://2运行中可以打印
                                    printFile();
                                    break;
                                case 3://3错误
                                    if (progressDialog == null){
                                        return;
                                    }
                                    progressDialog.dismiss();
                                    Toast.makeText(
                                            getActivity(),
                                            getResources().getString(R.string.request_failure),Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    }
            ).show();
        }
    }

    @Override
    public void onStringClick(View view, String obj, int position) {

    }

    /**
     * 主动调用打印文件
     */
    private void printFile(){

        // Same user and printer query as the listing request, but the chosen file's path goes to
        // the print endpoint as filePath.
        String userId = "?userId=" + AppContext.currentUser.getTitle();
        // Needs files and selectedIndex to still point at the confirmed file.
        String printId = ((PrintItem)this.getArguments().get("printerInfo")).getId();
        String param = userId + "&printerId=" + printId;
        String tempStr = files.get(selectedIndex).getPath();
        if (tempStr.contains(" ")){
            tempStr = tempStr.replace(" ","%20");
        }
        String path = "&filePath=" + tempStr;
        Log.i("path",HttpUtil.getBaseUrl() + "/mobile/listprintersdcardfiles" + param + path);
        // Replies come back as message 5 and network failures as message 4.
        HttpUtil.getWithLocale(HttpUtil.getBaseUrl() + "/mobile/operateprinterprintsdcardfile" + param + path, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                Message msg = new Message();
                msg.what = 5;
                msg.obj = responseData;
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                messageHandler.sendEmptyMessage(4);
            }
        });
    }

    /**
     * 加载过程中的动画效果
     */
    private void startLoadingAnimation(){
        // Turns the icon once around its centre every 1000 ms. A repeat count of -1 keeps it
        // turning until another state calls clearAnimation.
        RotateAnimation rotateAnimation = new RotateAnimation
                (0f,360f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setDuration(1000);
        loadingIcon.setAnimation(rotateAnimation);
    }

    @Override
    public void onClick(View view) {
        // home has no break: it resets the path to the root and falls through to the same reload
        // that refresh and reload use.
        switch (view.getId()){
            case R.id.home://跳转首页
                currentPath = "/";
            case R.id.refresh://刷新
            case R.id.reloadButton://重新加载
                requestFileList(false);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findViews must run first because initData and bindListeners use the views it looks up;
        // the root listing is then requested at once.
        rootView = inflater.inflate(R.layout.file_list, container, false);
        findViews();
        initData();
        bindListeners();
        requestFileList(false);
        return rootView;
    }

    /**
     * Listener for successful print replies; it may stay null.
     */
    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroy() {
        // The waiting dialog is dismissed when the fragment is destroyed, and also on pause below.
        if (progressDialog != null){
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (progressDialog != null){
            progressDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
