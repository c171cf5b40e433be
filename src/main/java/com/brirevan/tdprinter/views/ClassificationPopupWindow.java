/*
 * Full-screen two-level category picker with a parent list and a child list built from a FileNode
 * tree. The current selection lives in static AppContext fields, so it carries over between
 * popups. The constructor fills both name lists from the stored parent position and scrolls each
 * list to its stored position. Tapping a parent rebuilds the child list in place. Tapping a child
 * that differs from the current one records it and reports the child's path, the category key and
 * a first-child flag to the StatusListener.
 */
package com.brirevan.tdprinter.views;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.adapter.ModelChildDirAdapter;
import com.brirevan.tdprinter.adapter.ModelParentDirAdapter;
import com.brirevan.tdprinter.model.FileNode;
import com.brirevan.tdprinter.common.StatusListener;
import com.brirevan.tdprinter.common.ViewItemListener;

import java.util.ArrayList;
import java.util.List;

/**分类
 **/
public class ClassificationPopupWindow extends PopupWindow implements ViewItemListener {

    private View contentView;

    private RecyclerView parentRecycler;
    private LinearLayoutManager parentLayoutManager;
    private ModelParentDirAdapter parentAdapter;
    private RecyclerView childRecycler;
    private LinearLayoutManager childLayoutManager;
    private ModelChildDirAdapter childAdapter;
    private LinearLayout mask;
    private StatusListener listener;

    /**
     * Parent positions index this list directly; child positions index the children of the stored
     * parent.
     */
    private List<FileNode> categories;
    private String categoryKey;
    /**
     * parentNames matches categories one to one. childNames holds the names of the selected
     * parent's children and is the list given to childAdapter.
     */
    private List<String> parentNames = new ArrayList<>();
    private List<String> childNames = new ArrayList<>();
    /**
     * Static, so the last tapped parent name survives into later popups. It is copied into
     * AppContext.parentDirName when a child is picked.
     */
    private static String selectedParentName = "人物角色";

    /**
     * 获取弹窗实例
     *
     * @param activity    活动界面
     * @param categories  一二级目录树
     */
    public ClassificationPopupWindow(Activity activity, List<FileNode> categories, String type) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.item_classification, null);
        final int h = activity.getWindowManager().getDefaultDisplay().getHeight();
        final int w = activity.getWindowManager().getDefaultDisplay().getWidth();
        this.setContentView(contentView);
        this.setWidth(w);
        this.setHeight(h);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        this.update();
        ColorDrawable dw = new ColorDrawable(0x50efeff4);
        this.setBackgroundDrawable(dw);

        // Tapping the mask area closes the popup and leaves the selection unchanged.
        mask = contentView.findViewById(R.id.mask);
        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        this.categories = categories;
        this.categoryKey = type;

        Log.i("一级位置", AppContext.parentDirPosition + "");
        Log.i("二级位置", AppContext.childDirPosition + "");
        // The name lists must be filled before the adapters are built on them.
        fillNames(categories);
        setupParentList(activity);
        setupChildList(activity);
    }

    private void setupChildList(Activity activity) {
        childRecycler = contentView.findViewById(R.id.modelChildDirectoryRC);
        childAdapter = new ModelChildDirAdapter(activity, childNames, new int[]{2131231832, 2131231607});
        childAdapter.setOnItemClickListener(this);
        childLayoutManager = new LinearLayoutManager(activity);
        childRecycler.setLayoutManager(childLayoutManager);
        childRecycler.setAdapter(childAdapter);
        // Restores the child list to the stored child position.
        childRecycler.scrollToPosition(AppContext.childDirPosition);
    }

    /**
     * Parent names come from every node. Child names are filled for the stored parent position,
     * including the first one, when that node exists and has children (the library's leading
     * "all" node has none).
     */
    private void fillNames(List<FileNode> categories) {
        for (int i = 0; i < categories.size(); i++) {
            parentNames.add(categories.get(i).getName());
        }
        // When the stored parent position is past the end of the tree, or that node's children are
        // null, the child list stays empty. For example, a stored position of 5 with only 3
        // categories shows no children.
        if (AppContext.parentDirPosition < categories.size() && categories.get(AppContext.parentDirPosition).getChildren() != null) {
            if (categories.get(AppContext.parentDirPosition).getChildren().size() > 0) {
                for (int i = 0; i < categories.get(AppContext.parentDirPosition).getChildren().size(); i++) {
                    childNames.add(((FileNode) categories.get(AppContext.parentDirPosition).getChildren().get(i)).getName());
                }
            }
        } else {
            childNames.clear();
        }
    }

    private void setupParentList(Activity activity) {
        int[] resIds = {2131231607};
        parentRecycler = contentView.findViewById(R.id.modelParentDirectoryRC);
        parentLayoutManager = new LinearLayoutManager(activity);
        parentAdapter = new ModelParentDirAdapter(activity, parentNames, resIds);
        parentAdapter.setItemClickListener(this);
        parentRecycler.setLayoutManager(parentLayoutManager);
        parentRecycler.setAdapter(parentAdapter);
        //定位到选中的一级目录
        parentRecycler.scrollToPosition(AppContext.parentDirPosition);
    }

    public void showAt(View anchorView) {
        if (!isShowing()) {
            // The popup drops directly under the anchor with no offset.
            this.showAsDropDown(anchorView, 0, 0);
        } else {
            dismiss();
        }
    }

    @Override
    public void onObjectClick(View view, Object object, int position) {
    }

    @Override
    public void onStringClick(View view, String data, int position) {
        switch (view.getId()) {
            case R.id.childDirItemLL:
                Log.i("一级目录", AppContext.parentDirName);
                Log.i("二级目录", AppContext.childDirName);
                // Picking the child that is already selected only closes the popup; nothing is
                // reported.
                if (!AppContext.childDirName.equals(data)) {
                    AppContext.childDirPosition = position;
                    AppContext.childDirName = data;
                    AppContext.parentDirName = selectedParentName;
                    //刷新
                    childAdapter.notifyDataSetChanged();
                    if (listener != null) {
                        // Reports the path of the child at this position under the stored parent,
                        // the category key, and true only for the first child.
                        listener.onStatusChanged(position == 0 ? ((FileNode) categories.get(AppContext.parentDirPosition).getChildren().get(position)).getPath() : ((FileNode) categories.get(AppContext.parentDirPosition).getChildren().get(position)).getPath(), categoryKey, position == 0 ? true : false);
                    }
                }
                dismiss();
                break;
            case R.id.parentDirItemLL:
                //防止出现反复
                childNames.clear();
                // The parent selection is stored right away, before any child is chosen, so a
                // reopened popup shows this parent.
                AppContext.parentDirPosition = position;
                selectedParentName = parentNames.get(position);
                AppContext.parentDirName = data;
                parentAdapter.notifyDataSetChanged();
                // A children list that is non-null but empty leaves the child list empty and keeps
                // the popup open.
                if (categories.get(position).getChildren() != null) {
                    if (categories.get(position).getChildren().size() > 0) {
                        for (int i = 0; i < categories.get(position).getChildren().size(); i++) {
                            childNames.add(((FileNode) categories.get(position).getChildren().get(i)).getName());
                        }
                    }
                } else {
                    // A parent whose children are null is handled as a leaf: an empty path is
                    // reported, the child name becomes the parent name, and the popup closes.
                    listener.onStatusChanged("",categoryKey, false);
                    AppContext.childDirName = data;
                    dismiss();
                }
                // Whichever branch ran, the child list is reset to its first row.
                childAdapter.setDirs(childNames);
                AppContext.childDirPosition = 0;
                childAdapter.notifyDataSetChanged();
                break;
        }
    }

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }
}
