/*
 * Lists rows built from maps, each showing its "DataDended" value in a read-only GcodeEditText and
 * its "DataRecived" value in a TextView. The view ids come from the caller through viewIds rather
 * than being fixed in the holder.
 */
package com.brirevan.tdprinter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.views.GcodeEditText;

import java.text.DateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GcodeAdapter extends RecyclerView.Adapter<GcodeAdapter.GcodeViewHolder> {
    private Context context;
    private List<Map<String, Object>> data;
    /**
     * viewIds[0] must name a GcodeEditText and viewIds[1] a TextView inside item_gcode, because
     * the holder reads both by index.
     */
    private int[] viewIds;

    public GcodeAdapter(Context context, RecyclerView recyclerView, List<Map<String, Object>> data, int[] viewIds){
        this. context= context;
        this.data=data;
        this.viewIds=viewIds;
    }

    @Override
    public void onBindViewHolder(GcodeViewHolder holder, final int position) {
        // Both keys must be present with non-null values, since toString is called on whatever get
        // returns.
        holder.editText.setText(data.get(position).get("DataDended").toString());
        holder.timeText.setText(data.get(position).get("DataRecived").toString());

        DateFormat df= DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
        String time= df.toString();
        Log.i("Time",time);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public GcodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cellView= LayoutInflater.from(context).inflate(R.layout.item_gcode,parent, false);
        GcodeViewHolder holder=new GcodeViewHolder(cellView);
        return holder;
    }

    class GcodeViewHolder extends RecyclerView.ViewHolder {
        GcodeEditText editText;
        TextView timeText;

        public GcodeViewHolder(View itemView) {
            super(itemView);
            this.editText=(GcodeEditText)itemView.findViewById(viewIds[0]);
            // Made non-focusable so the editor rows only display text and never take focus or
            // input.
            editText.setFocusable(false);
            timeText=(TextView)itemView.findViewById(viewIds[1]);
        }
    }
}
