/*
 * Lets the user browse a printer's two storage roots, print a file found there, or send a local
 * G-code file to it. Listing is a round trip: loadDirectory shows the spinner and sends a
 * directory command through PreparePrintActivity, and the reply comes back through onListResponse
 * to the handler. The handler parses entries, tags them with the current storage type and fills in
 * their paths. currentPath, previousPath, pathNames and the crumb views in pathLayout together
 * track the position, and crumbs change only when the path does. Sending a file pauses the
 * activity's board service, runs TransFileService and relists the folder when the transfer
 * broadcast arrives.
 */
package com.brirevan.tdprinter.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.LanPrintingActivity;
import com.brirevan.tdprinter.activities.PreparePrintActivity;
import com.brirevan.tdprinter.adapter.LanFileListAdapter;
import com.brirevan.tdprinter.model.FileEntry;
import com.brirevan.tdprinter.common.PrintProgressView;
import com.brirevan.tdprinter.common.PrinterCommands;
import com.brirevan.tdprinter.common.ViewItemListener;
import com.brirevan.tdprinter.model.PrinterInfo;
import com.brirevan.tdprinter.service.BoardService;
import com.brirevan.tdprinter.service.TransFileService;
import com.brirevan.tdprinter.util.DialogFactory;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileSelectFragment extends Fragment implements View.OnClickListener, ViewItemListener {
    private View rootView;
    private TextView homeButton;
    private LinearLayout pathLayout;
    private RelativeLayout loadingLayout;
    private ImageView loadingIcon;
    private RelativeLayout errorView;
    private ImageView refreshButton;
    private RelativeLayout refreshView;
    private RelativeLayout emptyView;
    private RecyclerView fileList;
    private LanFileListAdapter fileAdapter;
    private LinearLayoutManager layoutManager;

    /**
     * Entries shown by the adapter; the handler replaces this reference with each parsed reply,
     * and selectedIndex indexes into it.
     */
    private List<FileEntry> files;

    /**
     * The two roots of the top level; initFileList tags them with storage types 1 and 2, which
     * listed entries then inherit through storageType.
     */
    private FileEntry sdCardRoot = new FileEntry("SDCard.dir","","1:");
    private FileEntry uDiskRoot = new FileEntry("UDisk.dir","","0:");

    /**
     * Names of the opened folders, one per crumb view in pathLayout and in the same order, so a
     * crumb's child index also indexes its name.
     */
    private List<String> pathNames;

    /**
     * currentPath is the name sent in the next directory command, empty for the root view;
     * previousPath is the path of the last shown list, and loadDirectory updates crumbs only when
     * the two differ.
     */
    private String currentPath,previousPath;
    /**
     * Position of the last tapped entry; crumb code reads files at this index, so it must be set
     * before loadDirectory runs.
     */
    private int selectedIndex;
    /**
     * Storage type of the root being browsed, copied onto every entry of each reply.
     */
    private int storageType;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 1 carries a reply text from onListResponse; other codes are ignored.
            if(msg.what == 1){
                Log.i("刷新列表","1");
                files = PrinterCommands.parseFileList(msg.obj.toString());

                // The spinner gives way to the list, or to the empty view when the folder has no
                // entries.
                if(files.size() > 0){
                    showState(1);
                }else{
                    showState(2);
                }

                for(int i = 0; i < files.size();i++){
                    files.get(i).setStorageType(storageType);
                }

                fileAdapter.setFiles(files);
                fileAdapter.notifyDataSetChanged();

                // Marks this path as shown, so refreshing the same folder leaves the crumbs alone.
                previousPath = currentPath;

                // A path is the last crumb name joined with the entry name, with every ".dir"
                // removed. E.g. last crumb "SDCard.dir" and entry "models.dir" give
                // "SDCard/models". With no crumbs the path is just the name.
                for(int i = 0; i < files.size();i++){
                    String path;
                    if(pathNames.size() > 0){
                        path = pathNames.get(pathNames.size() - 1) + "/" + files.get(i).getName();
                    }
                    else{
                        path = files.get(i).getName();
                    }
                    files.get(i).setPath(path.replace(".dir",""));
                }
            }
        }
    };

    /**
     * An empty currentPath means the storage roots are shown, so all crumbs are cleared. A refresh
     * never adds a crumb. Other navigation adds one only when the selected entry's name contains
     * ".dir" or ".DIR".
     */
    private void updatePathCrumbs(boolean isRefresh){
        if(currentPath.length() == 0){
            pathLayout.removeAllViews();
            if(pathNames.size() > 0){
                pathNames.clear();
            }
        }
        else {
            if(!isRefresh){
                if(files.get(selectedIndex).getName().contains(".dir") || files.get(selectedIndex).getName().contains(".DIR")){
                    addPathCrumb();
                }
            }
        }
    }

    /**
     * Adds a clickable crumb that shows the selected entry's path plus " > ", and records the
     * entry's name in pathNames at the same index.
     */
    private void addPathCrumb(){
        TextView textView = new TextView(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(files.get(selectedIndex).getPath().replace(".dir","") + " > ");
        textView.setTextColor(Color.parseColor("#939393"));
        pathNames.add(files.get(selectedIndex).getName());
        pathLayout.addView(textView);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("view的位置",pathLayout.indexOfChild(view) + "");
                // Clicking a crumb removes every crumb and name after it, then reloads that folder
                // as a refresh so no crumb is added. E.g. crumbs [SDCard, models, parts] and a
                // click on models: one pass removes parts, leaving two.
                int pathCount = pathLayout.getChildCount();
                // The bound uses the count before removal, and each pass removes the child right
                // after the clicked one, so the loop runs once per later crumb.
                for(int i = pathLayout.indexOfChild(view); i < pathCount - 1; i++){
                    pathLayout.removeView(pathLayout.getChildAt(pathLayout.indexOfChild(view )+ 1));
                    pathNames.remove(pathLayout.indexOfChild(view) + 1);
                }

                // The crumb's folder name becomes currentPath; it differs from previousPath, so
                // updatePathCrumbs runs but adds nothing because this is a refresh.
                currentPath = pathNames.get(pathLayout.indexOfChild(view));
                loadDirectory(true);
            }
        });
    }

    /**
     * Starts at the root view: the two roots, no crumbs and an empty path, so the first folder tap
     * counts as a path change.
     */
    private void initFileList(){
        files = new ArrayList<>();
        sdCardRoot.setStorageType(1);
        uDiskRoot.setStorageType(2);
        files.add(sdCardRoot);
        files.add(uDiskRoot);
        pathNames = new ArrayList<>();

        layoutManager = new LinearLayoutManager(getActivity());
        fileAdapter = new LanFileListAdapter(getActivity(),files);
        fileAdapter.setOnItemClickListener(this);
        fileList.setLayoutManager(layoutManager);
        fileList.setAdapter(fileAdapter);
        currentPath = "";
        previousPath = currentPath;

        DialogFactory.createProgressDialog(getActivity(), getResources().getString(R.string.text_reading),true);
    }

    private void findViews() {
        homeButton = (TextView) rootView.findViewById(R.id.tv_location);
        HorizontalScrollView scrollView = (HorizontalScrollView) rootView.findViewById(R.id.scrollView);
        pathLayout = (LinearLayout) rootView.findViewById(R.id.pathLayout);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loadingLayout);
        loadingIcon = (ImageView) rootView.findViewById(R.id.icon_loading);
        errorView = (RelativeLayout) rootView.findViewById(R.id.errorView);
        refreshButton = (ImageView) rootView.findViewById(R.id.icon_refresh);
        refreshView = (RelativeLayout) rootView.findViewById(R.id.refreshView);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.emptyView);
        fileList = (RecyclerView) rootView.findViewById(R.id.fileList);
    }

    private void bindListeners() {
        homeButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        refreshView.setOnClickListener(this);
        rootView.findViewById(R.id.tv_send_file).setOnClickListener(this);
    }

    /**
     * Spins the loading icon around its center, one turn per second, repeating without end (-1
     * means infinite); showState clears it once loading ends.
     */
    private void startLoadingAnimation(){
        Animation animation = new RotateAnimation(0,360,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        animation.setRepeatCount(-1);
        animation.setDuration(1000);
        loadingIcon.setAnimation(animation);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_file_select,container,false);
        findViews();
        initFileList();
        bindListeners();
        return rootView;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Home returns to the root view without any printer command: with currentPath empty,
            // updatePathCrumbs clears all crumbs and names, and previousPath is synced so a later
            // folder tap counts as a change.
            case R.id.tv_location:
                currentPath = "";
                files.clear();
                files.add(sdCardRoot);
                files.add(uDiskRoot);
                fileAdapter.setFiles(files);
                fileAdapter.notifyDataSetChanged();
                updatePathCrumbs(false);
                previousPath = currentPath;
                showState(1);
                break;
            // Relists currentPath as a refresh, so no crumb is added.
            case R.id.icon_refresh:
            case R.id.refreshView:
                loadDirectory(true);
                break;
            case R.id.tv_send_file:
                chooseLocalFile();
                break;
        }
    }

    /**
     * Offers the G-code files of the app's model folder (where model files are downloaded).
     */
    private void chooseLocalFile() {
        File folder = new File(Environment.getExternalStorageDirectory() + "/3DPrinter/modelfile");
        final File[] gcodes = folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Names are compared in lower case, so ".GCODE" matches as well.
                String name = file.getName().toLowerCase();
                return name.endsWith(".gcode") || name.endsWith(".g");
            }
        });
        // listFiles returns null when the folder is missing, which is handled the same as a folder
        // without G-code.
        if (gcodes == null || gcodes.length == 0) {
            Toast.makeText(getActivity(), getString(R.string.lan_no_local_gcode, folder.getPath()), Toast.LENGTH_LONG).show();
            return;
        }
        String[] names = new String[gcodes.length];
        for (int i = 0; i < gcodes.length; i++) {
            names[i] = gcodes[i].getName();
        }
        // The tapped index maps straight into gcodes, since names was built in the same order.
        DialogFactory.createAlertBuilder(getActivity()).setTitle(R.string.lan_send_file).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                sendFile(gcodes[i]);
            }
        }).show();
    }

    /**
     * TransFileService writes the file to the printer under its name without the extension (it adds
     * ".gco", compressing it first beside the file, for a TFT28/32 board, else ".g"). It reads the
     * printer's replies itself, so the board is paused until it ends; then the folder is listed again.
     */
    private void sendFile(File file) {
        PrinterInfo printer = PreparePrintActivity.currentPrinter;
        // The filter guarantees a dot, so only the last extension is stripped, e.g.
        // "part.v2.gcode" gives "part.v2".
        String name = file.getName().substring(0, file.getName().lastIndexOf('.'));
        Bundle params = new Bundle();
        params.putSerializable("printerInfo", printer);
        params.putSerializable("transFile", file);
        params.putString("transInfoName", name);
        // For these boards the compressed copy sits beside the source as name.gco, and the service
        // is told whether it already exists.
        if (printer.tft28or32) {
            File cprFile = new File(file.getParent(), name + ".gco");
            params.putSerializable("transCprFile", cprFile);
            params.putBoolean("isCprFileAlreadyExist", cprFile.exists());
        }
        rootView.findViewById(R.id.ll_trans_progress).setVisibility(View.VISIBLE);
        View percent = rootView.findViewById(R.id.tv_compress_progress);
        View bar = rootView.findViewById(R.id.rp_compress_progressBar);
        // The percent text and bar belong to both view sets registered with the PrintProgressView
        // singleton.
        PrintProgressView.getInstance().setPercentViews(new View[]{percent, bar});
        PrintProgressView.getInstance().setProgressViews(new View[]{rootView.findViewById(R.id.tv_current_progress), percent, bar});

        // The binder is final so the receiver below can undo these three steps when the transfer
        // ends.
        final BoardService.BoardBinder board = ((PreparePrintActivity) getActivity()).exitActivity();
        board.clearCommands();
        board.setCanSend(false);
        board.setPaused(true);
        // Registered on the application context so it still fires after this fragment goes away;
        // it unregisters itself on the first TRANSFERRED broadcast, resumes the board, relists
        // only while the fragment is added, and re-enables sending last.
        getActivity().getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                context.unregisterReceiver(this);
                board.setPaused(false);
                if (isAdded()) {
                    loadDirectory(true);
                }
                board.setCanSend(true);
            }
        }, new IntentFilter(TransFileService.TRANSFERRED));
        // The service starts only after the receiver is registered, so the end broadcast cannot
        // arrive before anyone listens.
        getActivity().startService(new Intent(getActivity(), TransFileService.class).putExtra("transParams", params));
    }



    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onObjectClick(View view, Object object, final int position) {
        // Stored first because loadDirectory, through updatePathCrumbs and addPathCrumb, reads
        // files at this index.
        selectedIndex = position;
        // An entry without ".dir" or ".DIR" in its name is a file. Printing starts only after the
        // dialog is confirmed.
        if(!files.get(position).getName().contains(".dir") && !files.get(position).getName().contains(".DIR")){
            DialogFactory.createHtmlDialog(getActivity(), getString(R.string.text_cut_paper), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(getActivity(), LanPrintingActivity.class);
                    PreparePrintActivity activity = (PreparePrintActivity)getActivity();
                    intent.putExtra("printerData", PreparePrintActivity.currentPrinter);
                    intent.putExtra("fileData",(Serializable) files.get(position));
                    getActivity().startActivity(intent);
                }
            }).show();
        }
        else{
            // The folder's name becomes the path. storageType is updated after the command is
            // sent, but the reply goes through the handler's queue, so its entries get the new
            // type; a type of 0 keeps the current one.
            currentPath = files.get(position).getName();
            loadDirectory(false);
            if(files.get(position).getStorageType() != 0){
                storageType = files.get(position).getStorageType();
            }
        }

    }


    @Override
    public void onStringClick(View view, String str, int position) {

    }

    /**
     * Shows the spinner, updates crumbs only if the path changed since the last shown list, then
     * asks the printer for currentPath; the list arrives later through onListResponse.
     */
    public void loadDirectory(boolean isRefresh){
        showState(0);
        if(!previousPath.equals(currentPath)){
            updatePathCrumbs(isRefresh);
        }
        ((PreparePrintActivity)getActivity()).sendCommand(PrinterCommands.buildDirCommand(currentPath));
    }

    // 0 loading, 1 file list, 2 empty, 3 error
    public void showState(int state){
        // State 1 returns early so the list stays visible; states 0, 2 and 3 end by hiding the
        // list, and any other value changes nothing.
        switch (state){
            case 0:
                startLoadingAnimation();
                loadingLayout.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                this.emptyView.setVisibility(View.GONE);
                break;
            case 3:
                loadingIcon.clearAnimation();
                loadingLayout.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                this.emptyView.setVisibility(View.GONE);
                break;
            case 2:
                loadingIcon.clearAnimation();
                loadingLayout.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                this.emptyView.setVisibility(View.VISIBLE);
                break;
            case 1:
                loadingIcon.clearAnimation();
                loadingLayout.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                this.emptyView.setVisibility(View.GONE);
                fileList.setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }

        fileList.setVisibility(View.GONE);
    }

    /**
     * Entry point for a directory reply; it is queued to handler, so parsing and view updates run
     * on the handler's thread, whichever thread calls this.
     */
    public void onListResponse(String data){
        Message msg = new Message();
        msg.what = 1;
        msg.obj = data;
        handler.sendMessage(msg);
    }

}
