/*
 * Process-wide singleton that pushes transfer progress into views a screen has registered. These
 * are a percent pair (label and bar) or a progress triple (byte label, percent label, bar).
 * Screens register arrays through setPercentViews or setProgressViews. The update methods read
 * them back by index, cast them, and set text and bar progress, doing nothing while no array is
 * registered. Each update touches the views directly, so calls belong on the UI thread.
 */
package com.brirevan.tdprinter.common;

import android.view.View;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

public class PrintProgressView {

    private static PrintProgressView instance;
    private View[] percentViews;
    private View[] progressViews;
    public static PrintProgressView getInstance() {
        if(instance==null)
            instance = new PrintProgressView();
        return instance;
    }

    /**
     * percentViews, when set, hold [0] a TextView and [1] a RoundCornerProgressBar. Without them
     * (no screen shows the transfer) nothing is updated.
     */
    public void updatePercent(float percent){
        if(percentViews==null)
            return;
        // setPercentViews(percentViews) stores the same array again and returns it, so here it
        // acts as a getter; the casts rely on the entry order.
        updatePercentViews(((TextView)(setPercentViews(percentViews)[0])),
                ((RoundCornerProgressBar)(setPercentViews(percentViews)[1])),
                percent);
    }
    /**
     * progressViews, when set, hold [0] the byte-position TextView, [1] the percent TextView and
     * [2] the bar. Without them nothing is updated.
     */
    public void updateProgress(long currentPos,float percent){
        if(progressViews==null)
            return;
        updateProgressViews(((TextView)(setProgressViews(progressViews)[0])),
                currentPos,((TextView)(setProgressViews(progressViews)[1])),
                percent,
                ((RoundCornerProgressBar)(setProgressViews(progressViews)[2])));
    }

    public void updateProgressViews(TextView startPos, long currentPos, TextView percentView, float percent, RoundCornerProgressBar progressBar){

        // Plain concatenation: currentPos 1024 gives "1024Byte" and percent 50f gives "50.0%",
        // with the bar set to the same 50.
        startPos.setText(currentPos+"Byte");
        percentView.setText(percent+"%");
        progressBar.setProgress(percent);
    }

    public void updatePercentViews(TextView percentView, RoundCornerProgressBar progressBar, float percent){

        percentView.setText(percent+"%");
        progressBar.setProgress(percent);
    }


    public boolean animateProgress(){

        if(percentViews==null)
            return true;
        int percent =0;
        TextView percentView = (TextView) setPercentViews(percentViews)[0];
        RoundCornerProgressBar progressBar = (RoundCornerProgressBar)setPercentViews(percentViews)[1];
       // Steps through 0, 2, … 100 in 51 passes with no pause between them, ending on "100%" and a
       // full bar; the method returns true whether or not views were registered.
       for(percent=0;percent<=100;percent+=2){
           percentView.setText(percent+"%");
           progressBar.setProgress(percent);
       }
        return true;
    }
    public View[] setPercentViews(View[] percentViews) {
        this.percentViews = percentViews;
        return percentViews;
    }
    public View[] setProgressViews(View[] progressViews) {
        this.progressViews = progressViews;
        return progressViews;
    }
}
