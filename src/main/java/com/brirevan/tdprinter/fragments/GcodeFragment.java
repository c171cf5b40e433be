/*
 * Provides a G-code console page. The user types a command starting with M or G, which is sent
 * with a trailing newline to the host activity's current printer through the shared SocketManager,
 * and each sent command becomes a log entry that GcodeAdapter shows in a RecyclerView. Printer
 * replies reach onText, which posts them to the handler's thread, where onResponse gathers every
 * reply line into the newest entry until the next command starts a new one. onLine instead
 * replaces the newest entry's reply through the handler and keeps that line as the starting reply
 * of the next command. The shared AppContext.stopGcodeTask flag is cleared on each send and set
 * again when the page pauses, hides or loses its view.
 */
package com.brirevan.tdprinter.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.PreparePrintActivity;
import com.brirevan.tdprinter.adapter.GcodeAdapter;
import com.brirevan.tdprinter.common.MessageListener;
import com.brirevan.tdprinter.common.SocketManager;
import com.brirevan.tdprinter.model.PrinterInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GcodeFragment extends Fragment implements SocketManager.LineListener, SocketManager.ResponseListener, MessageListener{
	private View rootView;
	private PrinterInfo printJob;
	private EditText inputEditText;
	public InputMethodManager inputMethodManager;
	private ImageButton sendButton;
	private RecyclerView recyclerView;
	/**
	 * One map per sent command, with "DataDended" holding the command and "DataRecived" the reply;
	 * the adapter reads this same list, so each change is followed by notifyDataSetChanged.
	 */
	private List<Map<String, Object>> dataList;
	private GcodeAdapter adapter;
	private int[] itemViewIds;
	/**
	 * dataList size at the last onResponse; a larger size later means a new command was added, so
	 * the reply buffer restarts.
	 */
	private int lastDataCount = 0;
	private SocketManager.GcodeTask sendTask;
	/**
	 * Latest line from onLine, used as the initial reply text of the next logged command.
	 */
	private String lastResult;
	/**
	 * Created lazily in onResponse; holds the reply lines of the newest entry only.
	 */
	private StringBuffer receiveBuffer;
	// Shows the latest result line in the last log entry on the UI thread
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Assumes at least one entry exists, and overwrites whatever reply text onResponse had
			// gathered.
			dataList.get(dataList.size() - 1).put("DataRecived", String.valueOf(msg.obj));
			Log.i("changeForDatas2",dataList.get(dataList.size()-1).get("DataRecived").toString());
			adapter.notifyDataSetChanged();
		};
	};

	private void initViews() {
		inputEditText = (EditText) rootView.findViewById(R.id.et_command);
		sendButton = (ImageButton) rootView.findViewById(R.id.ib_send);
		itemViewIds = new int[]{R.id.command,R.id.response};
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recyc_gcode_log);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		dataList = new ArrayList<>();
		adapter = new GcodeAdapter(getActivity(), recyclerView, dataList, itemViewIds);
		recyclerView.setAdapter(adapter);
		printJob = (PrinterInfo) getActivity().getIntent().getSerializableExtra("data");
		sendTask = SocketManager.getInstance().new GcodeTask(this);
	}

	private void bindListeners() {
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Automatic queries pause while this page shows (PreparePrintActivity hands the
				// board's replies to onText, the socket having one reader).
				AppContext.stopGcodeTask = false;
				String inputStr = inputEditText.getText().toString().trim();
				if(TextUtils.isEmpty(inputStr)){
					Toast.makeText(getActivity(), R.string.toast_input_agin, Toast.LENGTH_SHORT).show();
				}else{

					String strF = TextUtils.substring(inputStr,0,1);
					// The start is clamped to 0, so a one-character input like "G" yields "G"
					// rather than a negative index.
					String strE = TextUtils.substring(inputStr,inputStr.length()-2<0?0:inputStr.length()-2,inputStr.length());
					Log.i("tStr", strF);
					Log.i("tStrF", strE);
					if("G".equals(strF)){
						Log.i("tStrH", "yes");
					}else{
						Log.i("tStrH", "no");
					}
					// Compares with the two literal characters backslash and n, not a newline; the
					// result is only logged.
					if("\\n".equals(strE)){
						Log.i("tStrF", "yes");
					}
					// Case-sensitive, so "g28" is rejected and the field cleared.
					if(!("M".equals(strF) || "G".equals(strF))){
						Toast.makeText((PreparePrintActivity)getActivity(), getResources().getString(R.string.toast_input_error),Toast.LENGTH_LONG).show();
						inputEditText.setText("");
						return;
					}
					// sendCommand always returns true, so the connectFail branch is never taken
					// here.
					boolean result = sendCommand(inputStr);
					if(result){
						Map<String, Object> map = new HashMap<>();
						// Logs the field's untrimmed text, not inputStr.
						map.put("DataDended", inputEditText.getText().toString());
						if (lastResult == null) lastResult = "";
						map.put("DataRecived", lastResult);
						dataList.add(map);
						adapter.notifyDataSetChanged();
						inputEditText.setText("");
					}else{
						Toast.makeText(getActivity() , R.string.connectFail , Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	private boolean sendCommand(String value) {
		Log.i("value",value.replace("\\n","\n"));
		value = value + "\n";
		// The fragment must be hosted by PreparePrintActivity, or this cast throws.
		SocketManager.getInstance().sendCommand(((PreparePrintActivity)getActivity()).currentPrinter, value);
		return true;
	}

	@Override
	public void onResponse(String s) {
		Log.i("recieve", s);
		if(receiveBuffer == null){
			receiveBuffer = new StringBuffer();
		}
		if(s != null){
			if(dataList.get(dataList.size() - 1).containsKey("DataRecived")){
				Log.i("contains(\"DataRecive0\")",dataList.get(dataList.size() - 1).containsKey("DataRecived") + "");
				// A new command was added since the last response: start a fresh buffer
				if(dataList.size()>lastDataCount){
					Log.i("contains(\"DataRecive2\")",dataList.get(dataList.size() - 1).containsKey("DataRecived") + "");
					dataList.get(dataList.size() - 1).put("DataRecived", s);
					if(receiveBuffer.length()>0){
						receiveBuffer.replace(0,receiveBuffer.length(),"");
					}

				}
					Log.i("contains(\"DataRecive1\")",dataList.get(dataList.size() - 1).containsKey("DataRecived") + "");
				// Runs for the first reply too, so the value put just above is immediately
				// replaced by the buffer.
				receiveBuffer.append(s).append("\n");
				dataList.get(dataList.size() - 1).put("DataRecived", receiveBuffer.toString());
			}

			lastDataCount = dataList.size();
			Log.i("changeForDatas1",dataList.get(dataList.size()-1).get("DataRecived").toString());
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * While the console's page shows, the board hands it the printer's replies (see
	 * PreparePrintActivity.onPageSelected); "" only marks a pass of the board's reader.
	 */
	@Override
	public void onText(final String text) {
		if (text.length() > 0) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// A reply comes after a command; one before any goes unshown.
					if (dataList.size() > 0) {
						onResponse(text.trim());
					}
				}
			});
		}
	}

	@Override
	public void onLine(String s) {
		Log.i("Result", s == null ? "result is null" : s);
		// Stored before posting, so a command sent afterwards starts with this line even if the
		// message is still queued.
		lastResult = s;
		Message msg = new Message();
		msg.obj = s;
		handler.sendMessage(msg);

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.gcode_fragment_view, container, false);
		initViews();
		bindListeners();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		AppContext.stopGcodeTask = true;
		// The flag is set before this final M105 is sent as the view goes away.
		sendCommand("M105");

		// Cancelled only while running; a pending or finished task is left as is.
		if ((sendTask != null) && (sendTask.getStatus() == AsyncTask.Status.RUNNING)){
			sendTask.cancel(true);
		}
		super.onDestroyView();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if(hidden){
			AppContext.stopGcodeTask = true;
			sendCommand("M105");
			inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unlike hiding or view destruction, pausing sends no command.
		AppContext.stopGcodeTask = true;
	}
}
