/*
 * Download progress dialog built on flyco's BaseDialog that answers the back key with a toast and
 * passes cancel taps to a CancelListener. onCreateView inflates the layout at 90% of the screen
 * width with a 200 ms zoom-in and keeps references to the status text, progress bar and cancel
 * button. setUiBeforShow attaches the click handler, so it relies on onCreateView having run
 * first.
 */
package com.brirevan.tdprinter.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.flyco.animation.BaseAnimatorSet;
import com.flyco.animation.ZoomEnter.ZoomInEnter;
import com.flyco.dialog.utils.CornerUtils;
import com.flyco.dialog.widget.base.BaseDialog;

public class CustomDownloadDialog extends BaseDialog<CustomDownloadDialog> implements View.OnClickListener {
    private TextView cancelButton;
    private Context context;
    private TextView statusText;
    private RoundCornerProgressBar progressBar;
    private CancelListener cancelListener;

    @Override
    public void onBackPressed() {
        Toast.makeText(AppContext.getAppContext(), "数据正在传输中，返回请点击取消，点击取消退出并会取消当前所有操作", Toast.LENGTH_LONG).show();
    }

    public interface CancelListener {
        void onCancel();
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is handled, and this handler does not dismiss the dialog itself.
        switch (v.getId()) {
            case R.id.cancleDownloadTV:
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView() {
        widthScale(0.9f);
        BaseAnimatorSet bas_in = new ZoomInEnter();
        bas_in.duration(200L);
        showAnim(bas_in);
        View view = View.inflate(context, R.layout.item_download_dialog, null);

        LinearLayout btns = view.findViewById(R.id.btns);
        TextView tv_title = view.findViewById(R.id.tv_title);
        RoundCornerProgressBar progress_2 = view.findViewById(R.id.progress_2);
        //取消键
        cancelButton = view.findViewById(R.id.cancleDownloadTV);
        TextView content = view.findViewById(R.id.content);
        statusText = view.findViewById(R.id.statusDownloadTV);
        TextView rightText = view.findViewById(R.id.rightText);
        statusText.setTag(100);
        TextView leftText = view.findViewById(2131231807);
        progressBar = view.findViewById(R.id.progress_4);
        progressBar.setTag(200);

        // White background with 3 dp rounded corners.
        view.setBackgroundDrawable(CornerUtils.cornerDrawable(Color.parseColor("#ffffff"), dp2px(3)));
        return view;
    }

    @Override
    public void setUiBeforShow() {
        //设置点击事件
        cancelButton.setOnClickListener(this);
    }

    protected CustomDownloadDialog(Context context) {
        super(context);
        this.context = context;
    }
}
