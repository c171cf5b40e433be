/*
 * Shows a full-screen popup for setting the target temperatures of up to two nozzles and a heated
 * bed, and for switching the part fan, with its own slide-up numeric keypad used in place of the
 * soft keyboard. The constructor wires every control to this one object, so clicks, touches, text
 * changes and the fan switch all arrive at its listener methods. selectedField decides which of
 * the three target fields the keypad, the plus and minus buttons, the clamp and the cursor move
 * act on. Callers refresh the readouts through setTemperatures or updateTemperatures and open or
 * close the popup with toggle, which first records the shown targets as baselines. Apply sends
 * only the targets whose rounded value differs from its baseline, plus the fan state when the
 * switch moved, either as form posts to the server or as commands queued on the board service,
 * depending on noHeatLimit.
 */
package com.brirevan.tdprinter.views;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.common.PrinterCommands;
import com.brirevan.tdprinter.model.PrinterInfo;
import com.brirevan.tdprinter.net.HttpUtil;
import com.brirevan.tdprinter.service.BoardService;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

import java.io.IOException;

/**
 * Acts as its own listener for every control: clicks go to onClick, touches on the target fields
 * to onTouch, edits of all three fields to the shared TextWatcher methods, the fan switch to
 * onCheckedChanged and closing to onDismiss.
 */
public class TempControlPopupWindow extends PopupWindow implements View.OnClickListener, View.OnTouchListener, TextWatcher, CompoundButton.OnCheckedChangeListener,
        PopupWindow.OnDismissListener {

    /**
     * Root of the inflated layout; every view below is looked up in it.
     */
    private View conentView;
    /**
     * Tapping this area closes the popup without applying, and puts the fan switch back first.
     */
    private RelativeLayout rl_dismiss;
    /**
     * Apply button: sends the changed targets and fan state, then closes.
     */
    private TextView tv_apply;

    /**
     * Readouts of the printer's reported current and target temperature for the first nozzle; the
     * value the user edits and sends is et_tool0_target.
     */
    private TextView tv_tool0_current;
    private EditText et_tool0_target;
    private TextView tv_tool0_target;
    private Button tool0_plus;
    private Button tool0_minus;
    
    /**
     * Its enabled state, set once in the constructor from extruderCount, is what later methods
     * read to decide whether the second nozzle exists.
     */
    private LinearLayout ll_tool1_available;
    private ImageView iv_tool1;
    private TextView tv_tool1_current;
    private EditText et_tool1_target;
    private TextView tv_tool1_target;
    private Button tool1_plus;
    private Button tool1_minus;
    
    /**
     * Its enabled state, set once in the constructor from bedAvailable, is what later methods read
     * to decide whether the bed exists.
     */
    private LinearLayout ll_bed_available;
    private ImageView iv_bed;
    private TextView tv_bed_current;
    private EditText et_bed_target;
    private TextView tv_bed_target;
    private Button bed_plus;
    private Button bed_minus;
    
    /**
     * Labels beside the switch; tapping one sets the switch off or on.
     */
    private TextView fan_on;
    private TextView fan_off;
    /**
     * Shows the fan state the user wants, while fanOn holds the last state known to be on the
     * printer.
     */
    private SwitchCompat ios_switch;
    
    //标记风扇开关是否被改动过
    private boolean is_changed;
	/**
	 * Host activity, used as the toast context and passed to HttpUtil for posts.
	 */
	private Activity act;
	/**
	 * Used only when noHeatLimit is true, to queue printer commands instead of posting them.
	 */
	private BoardService.BoardBinder testService;
	/**
	 * Sent with every server post, together with the current user's title.
	 */
	private String printerId;
	
    //恒温限制
    private boolean noHeatLimit;
	//开关状态
    private boolean fanOn;

    /**
     * Custom keypad panel; onTouch slides it up and slideDownKeypad slides it back.
     */
    private LinearLayout ll_edit_temp;
    
    /**
     * Keypad keys; the text each key shows is what inputData appends.
     */
    private TextView digit0;
    private TextView digit1;
    private TextView digit2;
    private TextView digit3;
    private TextView digit4;
    private TextView digit5;
    private TextView digit6;
    private TextView digit7;
    private TextView digit8;
    private TextView digit9;
    /**
     * digit_delete removes the last character and digit_pointer enters a decimal point.
     */
    private TextView digit_delete;
    private TextView digit_pointer;
    /**
     * True while the keypad is slid up, so slideDownKeypad animates only once per opening.
     */
    private boolean down;

	/**
	 * Which target field the keypad and the shared watcher act on: 1 first nozzle, 2 second
	 * nozzle, 3 bed; any other value makes those methods do nothing.
	 */
	private int selectedField;
	
	/**
	 * Supplies highHeatEtemp and highHeatBtemp, the caps clampToLimit uses when noHeatLimit is
	 * true.
	 */
	private PrinterInfo pInfo;

	/**
	 * Baseline for the first nozzle's target, kept as text; applyChanges sends a target only if
	 * its rounded value differs from the rounded baseline.
	 */
	private String tool0_last_target;

	/**
	 * Baseline for the second nozzle; recordTargets leaves it unchanged while that section is
	 * disabled.
	 */
	private String tool1_last_target;

	/**
	 * Baseline for the bed; recordTargets leaves it unchanged while the bed section is disabled.
	 */
	private String bed_last_target;
    
    /**
     * bedAvailable and extruderCount decide which sections are enabled, the target strings fill
     * the edit fields and fanOn sets the switch. noHeatLimit picks both the send route in
     * applyChanges and the caps in clampToLimit.
     */
    @SuppressLint("WrongViewCast")
	public TempControlPopupWindow(final Activity scontext, boolean bedAvailable,
            int extruderCount, String tool0Target, String tool1Target, String bedTarget, boolean fanOn, PrinterInfo pInfo, BoardService.BoardBinder testService, boolean noHeatLimit, String printerId) {
        super(scontext);
		// 加载布局
		LayoutInflater inflater = (LayoutInflater) scontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the popup's own setWidth and setHeight decide its size.
		conentView = inflater.inflate(R.layout.set_temperature_window, null);
		// 设置弹出窗体的View
		this.setContentView(conentView);
		// Stays -1 when the platform has no status bar height resource, so subtracting it then
		// makes the popup one pixel taller than the display.
		int result = -1;
		// 获取状态栏高度
        int resourceId = scontext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
        	result = scontext.getResources().getDimensionPixelSize(resourceId);
        }
		// 设置弹出窗体的宽
		int width = scontext.getWindowManager().getDefaultDisplay().getWidth();// 获取屏幕分辨率宽度
		// Example: a 1920-pixel display with a 72-pixel status bar gives a popup 1848 pixels high.
		int height = scontext.getWindowManager().getDefaultDisplay().getHeight() - result;// 减去状态栏高度

		this.setWidth(width);
		// 设置弹出窗体的高
		this.setHeight(height);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// Focusable so the edit fields inside the popup can gain focus and show a cursor; update
		// applies the changed flags to the window.
		this.setOutsideTouchable(true);
		this.setTouchable(true);
        this.update();
		
        // 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		this.pInfo = pInfo;
		this.act = scontext;
		this.testService = testService;
		this.noHeatLimit = noHeatLimit;
		this.printerId = printerId;
        // Every id below must exist in set_temperature_window, since each view is used right away
        // without a null check.
        rl_dismiss = (RelativeLayout) conentView.findViewById(R.id.rl_set_temp_dismiss);
        tv_apply = (TextView) conentView.findViewById(R.id.tv_dialog_set_temp_apply);
        
        ll_edit_temp = (LinearLayout) conentView.findViewById(R.id.ll_edit_temp);
        
        // Only looked up; the first nozzle is always treated as present and is never disabled.
        LinearLayout ll_tool0_available = (LinearLayout) conentView.findViewById(R.id.ll_tool0_available);
        
        tv_tool0_current = (TextView) conentView.findViewById(R.id.tv_tool0_current);
        tv_tool0_target = (TextView) conentView.findViewById(R.id.tv_tool0_target);
        tool0_plus = (Button) conentView.findViewById(R.id.ib_tool0_plus);
        tool0_minus = (Button) conentView.findViewById(R.id.ib_tool0_minus);
        et_tool0_target =  (EditText) conentView.findViewById(R.id.et_tool0_target);
        
        ll_tool1_available = (LinearLayout) conentView.findViewById(R.id.ll_tool1_available);
        
        iv_tool1 =  (ImageView) conentView.findViewById(R.id.iv_tool1);
        tv_tool1_current = (TextView) conentView.findViewById(R.id.tv_tool1_current);
        tv_tool1_target = (TextView) conentView.findViewById(R.id.tv_tool1_target);
        et_tool1_target =  (EditText) conentView.findViewById(R.id.et_tool1_target);
        tool1_plus = (Button) conentView.findViewById(R.id.ib_tool1_plus);
        tool1_minus = (Button) conentView.findViewById(R.id.ib_tool1_minus);
        
        ll_bed_available = (LinearLayout) conentView.findViewById(R.id.ll_bed_available);
        
        iv_bed =  (ImageView) conentView.findViewById(R.id.iv_bed);
        tv_bed_current = (TextView) conentView.findViewById(R.id.tv_bed_current);
        tv_bed_target = (TextView) conentView.findViewById(R.id.tv_bed_target);
        et_bed_target =  (EditText) conentView.findViewById(R.id.et_bed_target);
        bed_plus = (Button) conentView.findViewById(R.id.ib_bed_plus);
        bed_minus = (Button) conentView.findViewById(R.id.ib_bed_minus);
        
        ios_switch =  (SwitchCompat) conentView.findViewById(R.id.ios_switch);
        fan_on = (TextView) conentView.findViewById(R.id.tv_temp_here);
        fan_off = (TextView) conentView.findViewById(R.id.tv_temp_off);
        
        digit0= (TextView) conentView.findViewById(R.id.digit_0);
        digit1= (TextView) conentView.findViewById(R.id.digit_1);
        digit2= (TextView) conentView.findViewById(R.id.digit_2);
        digit3= (TextView) conentView.findViewById(R.id.digit_3);
        digit4= (TextView) conentView.findViewById(R.id.digit_4);
        digit5= (TextView) conentView.findViewById(R.id.digit_5);
        digit6= (TextView) conentView.findViewById(R.id.digit_6);
        digit7= (TextView) conentView.findViewById(R.id.digit_7);
        digit8= (TextView) conentView.findViewById(R.id.digit_8);
        digit9= (TextView) conentView.findViewById(R.id.digit_9);
        digit_delete = (TextView) conentView.findViewById(R.id.digit_delete);
        digit_pointer = (TextView) conentView.findViewById(R.id.digit_pointer);
        
        //设置点击事件
     	rl_dismiss.setOnClickListener(this);
     	tv_apply.setOnClickListener(this);
     	ll_edit_temp.setOnClickListener(this);
        
     	tool0_plus.setOnClickListener(this);
     	tool0_minus.setOnClickListener(this);
     	// Touch rather than click opens the keypad, so onTouch can keep the soft keyboard hidden
     	// before the field handles the event.
     	et_tool0_target.setOnTouchListener(this);
		//设置监听输入框的改变
     	et_tool0_target.addTextChangedListener(this);
     	
     	tool1_plus.setOnClickListener(this);
     	tool1_minus.setOnClickListener(this);
     	et_tool1_target.setOnTouchListener(this);
     	et_tool1_target.addTextChangedListener(this);
     	
     	bed_plus.setOnClickListener(this);
     	bed_minus.setOnClickListener(this);
     	et_bed_target.setOnTouchListener(this);
     	et_bed_target.addTextChangedListener(this);
     	
        fan_off.setOnClickListener(this);
        fan_on.setOnClickListener(this);
     	
        // Every key routes to onClick, which hands the pressed key to inputData.
        digit1.setOnClickListener(this);
        digit2.setOnClickListener(this);
        digit3.setOnClickListener(this);
        digit4.setOnClickListener(this);
        digit5.setOnClickListener(this);
        digit6.setOnClickListener(this);
        digit7.setOnClickListener(this);
        digit8.setOnClickListener(this);
        digit9.setOnClickListener(this);
        digit0.setOnClickListener(this);
        digit_delete.setOnClickListener(this);
        digit_pointer.setOnClickListener(this);
        //设置消失时监听
        this.setOnDismissListener(this);
        
        // 初始化页面
        et_tool0_target.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); 
        // Visible-password text type, which asks soft keyboards for a plain layout without
        // suggestions; onTouch switches it off for the span of each touch.
        et_tool1_target.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); 
        et_bed_target.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); 
        
        // Set before the setText calls below, because each of them runs clampToLimit and
        // moveCursorToEnd on the field selectedField selects. pInfo, act and noHeatLimit are assigned above
        // for the same reason, since the clamp reads them.
        selectedField = 1;
        // The keypad starts slid down.
        down = false;
        
        // A disabled section keeps its edit field empty and shows the _n icon; applyChanges and
        // recordTargets then skip it.
        if (bedAvailable) {
        	ll_bed_available.setEnabled(true);
        	bed_plus.setEnabled(true);
        	bed_minus.setEnabled(true);
        	et_bed_target.setEnabled(true);
        	iv_bed.setImageResource(R.mipmap.temp_bed);
        	et_bed_target.setText(bedTarget);
		} else {
			iv_bed.setImageResource(R.mipmap.temp_bed_n);
			ll_bed_available.setEnabled(false);
			bed_plus.setEnabled(false);
			bed_minus.setEnabled(false);
			et_bed_target.setEnabled(false);
		}
        
        // A second nozzle exists only when extruderCount is above 1; 0 or 1 leave that section
        // disabled.
        if (extruderCount > 1) {
        	ll_tool1_available.setEnabled(true);
        	tool1_plus.setEnabled(true);
        	tool1_minus.setEnabled(true);
        	et_tool1_target.setEnabled(true);
        	iv_tool1.setImageResource(R.mipmap.temp_nozzle);
        	et_tool1_target.setText(tool1Target);
		} else {
			iv_tool1.setImageResource(R.mipmap.temp_nozzle_n);
			ll_tool1_available.setEnabled(false);
        	tool1_plus.setEnabled(false);
        	tool1_minus.setEnabled(false);
        	et_tool1_target.setEnabled(false);
		}
        
        // fanOn is stored before the switch is set, so the dismiss and apply paths both start from
        // the printer's reported state.
        setFanOn(fanOn);
        ios_switch.setChecked(fanOn);
        //设置监听风扇开关
        // Only now, so that showing the printer's fan state is no change of the user's.
        ios_switch.setOnCheckedChangeListener(this);
		// Set after the bed and second nozzle fields, with selectedField still 1, so the watcher's
		// clamp and cursor move act on the field that actually changed.
		et_tool0_target.setText(tool0Target);
		digit_delete.setText("<=");
		// Baselines start at "0"; toggle takes the shown targets as baselines, so that an apply
		// sends only the targets the user changed.
		tool0_last_target = "0";
		tool1_last_target = "0";
		bed_last_target = "0";
    }

	/**
	 * Opens the popup at the bottom of parent's window, or closes it if it is already showing.
	 * Recording the baselines before showing makes the targets shown at that moment count as
	 * unchanged; closing goes through onDismiss.
	 */
	public void toggle(View parent) {
        if (!isShowing()) {
        	Log.i("是否点击", parent.getLayoutParams().height + "yes");
        	recordTargets();
            this.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            this.dismiss();
        }
	}

	/**
	 * Updates only the readouts of one section, type 1 first nozzle, 2 second nozzle, 3 bed; other
	 * types are ignored and the edit fields are never touched.
	 */
	public void setTemperatures(String curTemp, String tarTemp, int type) {
		// Keeps one digit after the point: in "205.37" the point is at index 3, so substring(0, 5)
		// gives "205.3". Text without a point is shown as given.
		if (curTemp.contains(".")) {
			curTemp = curTemp.substring(0, curTemp.indexOf(".") + 2);
		}
		if (tarTemp.contains(".")) {
			tarTemp = tarTemp.substring(0, tarTemp.indexOf(".") + 2);
		}
		switch (type) {
		case 1:
			this.tv_tool0_current.setText(curTemp);
			this.tv_tool0_target.setText(tarTemp);
			break;
		case 2:
			this.tv_tool1_current.setText(curTemp);
			this.tv_tool1_target.setText(tarTemp);
			break;
		case 3:
			this.tv_bed_current.setText(curTemp);
			this.tv_bed_target.setText(tarTemp);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Refreshes all readouts at once, skipping disabled sections. The edit fields follow the
	 * printer's targets only while the popup is hidden, so values the user is typing are not
	 * overwritten, and the next toggle records these as baselines.
	 */
	public void updateTemperatures(String curTemp0, String tarTemp0, String curTemp1, String tarTemp1, String curTempBed, String tarTempBed) {
		this.tv_tool0_current.setText(curTemp0);
		this.tv_tool0_target.setText(tarTemp0);

		if(ll_tool1_available.isEnabled()) {
			this.tv_tool1_current.setText(curTemp1);
			this.tv_tool1_target.setText(tarTemp1);
			if(!isShowing()) {
				this.et_tool1_target.setText(tarTemp1);
			}
		}

		if(ll_bed_available.isEnabled()) {
			this.tv_bed_current.setText(curTempBed);
			this.tv_bed_target.setText(tarTempBed);
			if(!isShowing()) {
				this.et_bed_target.setText(tarTempBed);
			}
		}
		if(!isShowing()) {
			this.et_tool0_target.setText(tarTemp0);
		}
		
	}
	
	/**
	 * Sets both the switch and fanOn; if the switch's state actually changes, onCheckedChanged
	 * fires and marks is_changed.
	 */
	public void setFanChecked(boolean isChecked) {
		this.ios_switch.setChecked(isChecked);
		this.setFanOn(isChecked);
	}
	public boolean isFanOn() {
		return this.fanOn;
	}

	/**
	 * The three target fields share this one watcher, and its callbacks do not say which field
	 * changed, so they act on the field that selectedField selects. selectedField must therefore be set before any setText
	 * made in code on another field, or the clamp and the cursor move land on the wrong field.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		clampToLimit();
	}
	
	/**
	 * Handles the first nozzle, then the second nozzle and bed if enabled, then the fan. For each
	 * target a trailing point gets a 0 appended and the rounded field is compared with the rounded
	 * baseline, sending only on a difference; an empty field sends 0 only when the baseline rounds
	 * to non-zero.
	 */
	public void applyChanges(){
     	if (et_tool0_target.getText().toString().length() > 0) {
			if (et_tool0_target.getText().toString().contains(".")) {
					// Example: "60." becomes "60.0" before it is parsed.
					if (et_tool0_target.getText().toString().indexOf(".") == et_tool0_target.getText().toString().length() - 1) {
						//if the last char is "."
						et_tool0_target.setText(et_tool0_target.getText().toString() + "0");  // make the temp "xx.0"
					}
					// Example: field "200.6" against baseline "200" rounds to 201 and 200, so 201
					// is sent; "200.4" rounds to 200 and nothing is sent.
					if(tool0_last_target!=null && et_tool0_target.length() > 0 && Math.round(Float.parseFloat(et_tool0_target.getText().toString())) != Math.round(Float.parseFloat(tool0_last_target))){
						//save the changed temps
						if(!noHeatLimit){
							// Server route: the rounded integer goes inside a small JSON object
							// keyed by tool0, built by string concatenation.
							FormBody.Builder builder1 = new FormBody.Builder();
							builder1.add("userId", AppContext.currentUser.getTitle());
							builder1.add("printerId", printerId);
							builder1.add("command", "target");
							builder1.add("targetsValue", "{\"targets\":{\"tool0\":"+Math.round(Float.parseFloat(et_tool0_target.getText().toString()))+"}}");
							postRequest(builder1, "/mobile/operaprintert");
						} else {
							// Local route: the rounded value is queued on the board service for
							// extruder index 0.
							testService.enqueueCommand(PrinterCommands.setExtruderTemperature(0, Math.round(Float.parseFloat(et_tool0_target.getText().toString()))));
						}
					}
			} else {
				// Whole-number text takes the same comparison and send as the decimal branch.
				if(tool0_last_target!=null && et_tool0_target.length() > 0 && Math.round(Float.parseFloat(et_tool0_target.getText().toString())) != Math.round(Float.parseFloat(tool0_last_target))){
					//save the changed temps
					if(!noHeatLimit){
						FormBody.Builder builder1 = new FormBody.Builder();
						builder1.add("userId", AppContext.currentUser.getTitle());
						builder1.add("printerId", printerId);
						builder1.add("command", "target");
						builder1.add("targetsValue", "{\"targets\":{\"tool0\":"+Math.round(Float.parseFloat(et_tool0_target.getText().toString()))+"}}");
						postRequest(builder1, "/mobile/operaprintert");
					} else {
						testService.enqueueCommand(PrinterCommands.setExtruderTemperature(0, Math.round(Float.parseFloat(et_tool0_target.getText().toString()))));
					}
				}
			}
		} else {
				// An empty field means heater off: 0 is sent unless the baseline already rounds to
				// 0, so clearing a nozzle that is already off sends nothing.
				if(tool0_last_target!=null && Math.round(Float.parseFloat(tool0_last_target)) != 0){
					//save the changed temps
					if(!noHeatLimit){
						FormBody.Builder builder1 = new FormBody.Builder();
						builder1.add("userId", AppContext.currentUser.getTitle());
						builder1.add("printerId", printerId);
						builder1.add("command", "target");
						builder1.add("targetsValue", "{\"targets\":{\"tool0\":0}}");
						postRequest(builder1, "/mobile/operaprintert");
					} else {
						testService.enqueueCommand(PrinterCommands.setExtruderTemperature(0, 0));
					}
				}
		}
     	// The second nozzle repeats the same steps with key tool1 and extruder index 1.
     	if(ll_tool1_available.isEnabled()){
     		if (et_tool1_target.getText().toString().length() > 0) {
				if (et_tool1_target.getText().toString().contains(".")) {
						if (et_tool1_target.getText().toString().indexOf(".") == et_tool1_target.getText().toString().length() - 1) {
							//if the last char is "."
							et_tool1_target.setText(et_tool1_target.getText().toString() + "0");  // make the temp "xx.0"
						}
						if(tool1_last_target!=null && et_tool1_target.length() > 0 && Math.round(Float.parseFloat(et_tool1_target.getText().toString())) != Math.round(Float.parseFloat(tool1_last_target))){
							//save the changed temps
							if(!noHeatLimit){
								FormBody.Builder builder1 = new FormBody.Builder();
								builder1.add("userId", AppContext.currentUser.getTitle());
								builder1.add("printerId", printerId);
								builder1.add("command", "target");
								builder1.add("targetsValue", "{\"targets\":{\"tool1\":"+Math.round(Float.parseFloat(et_tool1_target.getText().toString()))+"}}");
								postRequest(builder1, "/mobile/operaprintert");
							} else {
								testService.enqueueCommand(PrinterCommands.setExtruderTemperature(1, Math.round(Float.parseFloat(et_tool1_target.getText().toString()))));
							}
						}
				} else {
					if(tool1_last_target!=null && et_tool1_target.length() > 0 && Math.round(Float.parseFloat(et_tool1_target.getText().toString())) != Math.round(Float.parseFloat(tool1_last_target))){
						//save the changed temps
						if(!noHeatLimit){
							FormBody.Builder builder1 = new FormBody.Builder();
							builder1.add("userId", AppContext.currentUser.getTitle());
							builder1.add("printerId", printerId);
							builder1.add("command", "target");
							builder1.add("targetsValue", "{\"targets\":{\"tool1\":"+Math.round(Float.parseFloat(et_tool1_target.getText().toString()))+"}}");
							postRequest(builder1, "/mobile/operaprintert");
						} else {
							testService.enqueueCommand(PrinterCommands.setExtruderTemperature(1, Math.round(Float.parseFloat(et_tool1_target.getText().toString()))));
						}
					}
				}
			} else {
					if(tool1_last_target!=null && Math.round(Float.parseFloat(tool1_last_target)) != 0){
						//save the changed temps
						if(!noHeatLimit){
							FormBody.Builder builder1 = new FormBody.Builder();
							builder1.add("userId", AppContext.currentUser.getTitle());
							builder1.add("printerId", printerId);
							builder1.add("command", "target");
							builder1.add("targetsValue", "{\"targets\":{\"tool1\":0}}");
							postRequest(builder1, "/mobile/operaprintert");
						} else {
							testService.enqueueCommand(PrinterCommands.setExtruderTemperature(1, 0));
						}
					}
			}
     	}
     	// The bed differs only in how it is sent: a plain target field holding the rounded
     	// integer, posted to the bed path, or setBedTemperature on the local route.
     	if(ll_bed_available.isEnabled()){
     		if (et_bed_target.getText().toString().length() > 0) {
				if (et_bed_target.getText().toString().contains(".")) {
						if (et_bed_target.getText().toString().indexOf(".") == et_bed_target.getText().toString().length() - 1) {
							//if the last char is "."
							et_bed_target.setText(et_bed_target.getText().toString() + "0");  // make the temp "xx.0"
						}
						
						if(bed_last_target!=null && et_bed_target.length() > 0 && Math.round(Float.parseFloat(et_bed_target.getText().toString())) != Math.round(Float.parseFloat(bed_last_target))){
							//save the changed temps
							if(!noHeatLimit){
								FormBody.Builder builder1 = new FormBody.Builder();
								builder1.add("userId", AppContext.currentUser.getTitle());
								builder1.add("printerId", printerId);
								builder1.add("command", "target");
								builder1.add("target", Math.round(Float.parseFloat(et_bed_target.getText().toString()))+"");
								postRequest(builder1, "/mobile/operaprinterbed");
							} else {
								testService.enqueueCommand(PrinterCommands.setBedTemperature(Math.round(Float.parseFloat(et_bed_target.getText().toString()))));
							}
						}
				} else {
					if(bed_last_target!=null && et_bed_target.length() > 0 && Math.round(Float.parseFloat(et_bed_target.getText().toString())) != Math.round(Float.parseFloat(bed_last_target))){
						//save the changed temps
						if(!noHeatLimit){
							FormBody.Builder builder1 = new FormBody.Builder();
							builder1.add("userId", AppContext.currentUser.getTitle());
							builder1.add("printerId", printerId);
							builder1.add("command", "target");
							builder1.add("target", Math.round(Float.parseFloat(et_bed_target.getText().toString()))+"");
							postRequest(builder1, "/mobile/operaprinterbed");
						} else {
							testService.enqueueCommand(PrinterCommands.setBedTemperature(Math.round(Float.parseFloat(et_bed_target.getText().toString()))));
						}
					}
				}
			} else {
					// An empty bed field sends 0 only when the bed baseline rounds to non-zero.
					if(bed_last_target!=null && Math.round(Float.parseFloat(bed_last_target)) != 0){
						//save the changed temps
						if(!noHeatLimit){
							FormBody.Builder builder1 = new FormBody.Builder();
							builder1.add("userId", AppContext.currentUser.getTitle());
							builder1.add("printerId", printerId);
							builder1.add("command", "target");
							builder1.add("target", 0+"");
							postRequest(builder1, "/mobile/operaprinterbed");
						} else {
							testService.enqueueCommand(PrinterCommands.setBedTemperature(0));
						}
					}
			}
	     }
     	
		// The fan is sent only if the switch moved since the popup opened or was last dismissed;
		// fanOn takes the switch state before sending.
		if (is_changed) {
			setFanOn(ios_switch.isChecked());
			if(ios_switch.isChecked()) {
				//save
				if(!noHeatLimit){
					FormBody.Builder builder = new FormBody.Builder();
					builder.add("userId", AppContext.currentUser.getTitle());
					builder.add("printerId", printerId);
					// M106 is the G-code fan speed command: S255 runs the fan at full speed and
					// S0, in the other branch, stops it.
					builder.add("command", "M106 S255");
					postRequest(builder, "/mobile/operaprinterarbitrarycommand");
				} else {
					// Same two speeds through the board service's fan command.
					testService.enqueueCommand(PrinterCommands.setFanSpeed(255));
				}
			} else {
				if(!noHeatLimit){
					FormBody.Builder builder = new FormBody.Builder();
					builder.add("userId", AppContext.currentUser.getTitle());
					builder.add("printerId", printerId);
					builder.add("command", "M106 S0");
					postRequest(builder, "/mobile/operaprinterarbitrarycommand");
				} else {
					testService.enqueueCommand(PrinterCommands.setFanSpeed(0));
				}
			}
		} 
		// Recorded after sending, so the next apply compares against what was just applied.
		recordTargets();
	}

	/**
	 * The targets in the fields become what an apply compares against: when the popup shows (the
	 * printer's, as given and refreshed while hidden) and after an apply. An empty field counts as
	 * "0", and disabled fields keep their previous value.
	 */
	private void recordTargets() {
		// Example: an empty first nozzle field stores "0", so a later apply with that field still
		// empty sends nothing.
		if(et_tool0_target.getText().toString().length() > 0){
			tool0_last_target = et_tool0_target.getText().toString();
		} else {
			tool0_last_target = "0";
		}
		if(ll_tool1_available.isEnabled()){
			if(et_tool1_target.getText().toString().length() > 0){
				tool1_last_target = et_tool1_target.getText().toString();
			} else {
				tool1_last_target = "0";
			}
		}
		if(ll_bed_available.isEnabled()){
			if(et_bed_target.getText().toString().length() > 0){
				bed_last_target = et_bed_target.getText().toString();
			} else {
				bed_last_target = "0";
			}
		}
	}

	/**
	 * Records the fan state without touching the switch; setFanChecked does both.
	 */
	public void setFanOn(boolean fanOn) {
		this.fanOn = fanOn;
	}

	/**
	 * Keeps the selected field's cursor at its end before each change, and onTextChanged does the
	 * same afterwards, matching the keypad's append-only editing.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		moveCursorToEnd();
	}

	/**
	 * Any change of the switch, whether by tap, by the fan labels or by setChecked in code, marks
	 * the fan for the next apply; onDismiss clears the mark.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Log.i("ischeck", isChecked==true?"true":"false");
		is_changed = true;
	}

	/**
	 * Dispatches by view id. The plus and minus cases set selectedField before calling add or
	 * minus, so the shared watcher acts on the field whose buttons were pressed.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		   //点击关闭按钮时
		   case R.id.rl_set_temp_dismiss:
                // Close without applying: the switch goes back to fanOn, so a fan toggle made here
                // is discarded.
                if(isShowing()){
                	slideDownKeypad();
                	if (isFanOn()!= ios_switch.isChecked()) {
						setFanChecked(isFanOn());
					}
                	this.dismiss();
                }
                break;
		   
		   case R.id.tv_dialog_set_temp_apply:
				// applyChanges runs while is_changed still holds the user's toggle; only the
				// dismiss afterwards clears it.
				applyChanges();
				if (isShowing()) {
					slideDownKeypad();
					this.dismiss();
				}
				break;
		   //点击键盘，收起自定义输入面板
		   case R.id.ll_edit_temp:
				// Tapping the keypad panel's own background hides the keypad.
				slideDownKeypad();
				break;
		   //喷头1温度设置加
		   case R.id.ib_tool0_plus:
				selectedField = 1;
				add();
				break;
		   //喷头1温度设置减
		   case R.id.ib_tool0_minus:
				selectedField = 1;
				minus();
				break;
		   //喷头2温度设置加
		   case R.id.ib_tool1_plus:
				selectedField = 2;
				add();
				break;
		   //喷头2温度设置减
		   case R.id.ib_tool1_minus:
				selectedField = 2;
				minus();
				break;
		   //热床温度设置加
		   case R.id.ib_bed_plus:
				selectedField = 3;
				add();
				break;
		   //热床温度设置减
		   case R.id.ib_bed_minus:
				selectedField = 3;
				minus();
				break;
		   //风扇开关
	       case R.id.tv_temp_off:
				// Only the switch changes here; onCheckedChanged marks it and applyChanges later
				// sends it.
				ios_switch.setChecked(false);
				break;
	       case R.id.tv_temp_here:
				ios_switch.setChecked(true);
				break;
				
		   //键盘回退或者删除
		   case R.id.digit_delete:
				delete();
				break;
		   //小数点
		   case R.id.digit_pointer:
				// The point key passes true so inputData applies its point rules.
				inputData(digit_pointer, true);
				break;	

		   //键盘0-9
		   case R.id.digit_0:
				inputData(digit0, false);
				break;
		   case R.id.digit_1:
				inputData(digit1, false);
				break;
		   case R.id.digit_2:
				inputData(digit2, false);
				break;
		   case R.id.digit_3:
				inputData(digit3, false);
				break;
		   case R.id.digit_4:
				inputData(digit4, false);
				break;
		   case R.id.digit_5:
				inputData(digit5, false);
				break;
		   case R.id.digit_6:
				inputData(digit6, false);
				break;
		   case R.id.digit_7:
				inputData(digit7, false);
				break;
		   case R.id.digit_8:
				inputData(digit8, false);
				break;
		   case R.id.digit_9:
				inputData(digit9, false);
				break;
		}

	}

	// 收起自定义输入面板（仅当它已弹起时）
	private void slideDownKeypad() {
		if (down) {
			// Translation 0 is the panel's laid-out place; onTouch moves it up by its height less
			// 120 pixels.
			ObjectAnimator.ofFloat(ll_edit_temp, "translationY", 0.0F).setDuration(500).start();
			down = false;
		}
	}

	/**
	 * Removes the last character of the selected field, so "205" becomes "20", and an empty field
	 * is left alone; the setText runs the shared watcher again.
	 */
	private void delete() {
		switch (selectedField) {
		case 1:
			if(et_tool0_target.getText().toString().length() > 0){
				et_tool0_target.setText(et_tool0_target.getText().toString().substring(0,  et_tool0_target.getText().toString().length()-1));
			}
			break;
		case 2:
			if(et_tool1_target.getText().toString().length() > 0){
				et_tool1_target.setText(et_tool1_target.getText().toString().substring(0,  et_tool1_target.getText().toString().length()-1));
			}
			break;
		case 3:
			if(et_bed_target.getText().toString().length() > 0){
				et_bed_target.setText(et_bed_target.getText().toString().substring(0,  et_bed_target.getText().toString().length()-1));
			}
			break;
		}
	}

	/**
	 * Appends the text of the pressed keypad key to the field selectedField selects. A lone "0" is replaced by
	 * a digit ("0" then 7 gives "7"), and a point on an empty field gives "0.". A second point is
	 * ignored once the field holds two or more characters.
	 */
	private void inputData(TextView v, boolean clickPointer) {
		switch (selectedField) {
		case 1:
			if (et_tool0_target.getText().toString().length() != 0) {
				if(et_tool0_target.getText().toString().length() == 1) {
					if(et_tool0_target.getText().toString().equals("0")) {
						if (!clickPointer) {
							et_tool0_target.setText(v.getText().toString());	
						} else {
							et_tool0_target.setText(et_tool0_target.getText().toString() + v.getText().toString());	
						}
					} else {
						et_tool0_target.setText(et_tool0_target.getText().toString() + v.getText().toString());
					}
				} else {

					// Example: "12." ignores another point but takes digit 5 to give "12.5"; "12"
					// with a point gives "12.".
					if (et_tool0_target.getText().toString().contains(".")) {
						if (clickPointer) {
							return;
						} 
					} 
					et_tool0_target.setText(et_tool0_target.getText().toString() + v.getText().toString());
				}
			} else {
				if (!clickPointer) {
					et_tool0_target.setText(v.getText().toString());	
				} else {
					et_tool0_target.setText("0" + v.getText().toString());	
				}
			}
			
			break;
		// Cases 2 and 3 repeat case 1 on the second nozzle and bed fields.
		case 2:
			if(et_tool1_target.getText().toString().length() != 0) {
				if(et_tool1_target.getText().toString().length() == 1) {
					if(et_tool1_target.getText().toString().equals("0")) {
						if (!clickPointer) {
							et_tool1_target.setText(v.getText().toString());	
						} else {
							et_tool1_target.setText(et_tool1_target.getText().toString() + v.getText().toString());	
						}
						
					} else {
						et_tool1_target.setText(et_tool1_target.getText().toString() + v.getText().toString());
					}
				} else {

					if (et_tool1_target.getText().toString().contains(".")) {
						if (clickPointer) {
							return;
						} 
					} 
					et_tool1_target.setText(et_tool1_target.getText().toString() + v.getText().toString());
				}
		} else {
			if (!clickPointer) {
				et_tool1_target.setText(v.getText().toString());	
			} else {
				et_tool1_target.setText("0" + v.getText().toString());	
			}
			
		}
		break;
		case 3:
			if(et_bed_target.getText().toString().length() != 0) {
				if(et_bed_target.getText().toString().length() == 1) {
					if(et_bed_target.getText().toString().equals("0")) {
						if (!clickPointer) {
							et_bed_target.setText(v.getText().toString());	
						} else {
							et_bed_target.setText(et_bed_target.getText().toString() + v.getText().toString());	
						}
					} else {
						et_bed_target.setText(et_bed_target.getText().toString() + v.getText().toString());
					}
					
				} else {

					if (et_bed_target.getText().toString().contains(".")) {
						if (clickPointer) {
							return;
						} 
					} 
					et_bed_target.setText(et_bed_target.getText().toString() + v.getText().toString());
				}
		} else {
			if (!clickPointer) {
				et_bed_target.setText(v.getText().toString());	
			} else {
				et_bed_target.setText("0" + v.getText().toString());	
			}
			
		}
		break;
		}
	}

	/**
	 * Lowers the whole-number part of the selected field by 1, keeping any decimals, and never
	 * goes below "0". Example: "60." gives "59", "60.5" gives "59.5", "0.5" gives "0" because 0.5
	 * - 1 is negative, and an empty field gives "0".
	 */
	private void minus() {
		// Any plus or minus press also hides the keypad.
		slideDownKeypad();
		switch (selectedField) {
		case 1:
			if(et_tool0_target.getText().toString().length() == 0){
				et_tool0_target.setText("0");
				return;
			}
			if (et_tool0_target.getText().toString().contains(".")) {
				if (et_tool0_target.getText().toString().indexOf(".") == et_tool0_target.getText().toString().length() - 1 ) {
					//if the "." is the last char
					
					if (Integer.parseInt(et_tool0_target.getText().toString().substring(0, et_tool0_target.getText().toString().indexOf("."))) - 1 < 0) {
						et_tool0_target.setText("0");
						return;
					}
					et_tool0_target.setText((Integer.parseInt(et_tool0_target.getText().toString().substring(0, et_tool0_target.getText().toString().indexOf("."))) - 1) + "");
				} else {
					if (Float.parseFloat(et_tool0_target.getText().toString()) - 1< 0) {
						et_tool0_target.setText("0");
						return;
					}
					// Example: "60.25" splits at the point into 60 and ".25", giving "59.25".
					et_tool0_target.setText((Integer.parseInt(et_tool0_target.getText().toString().substring(0, et_tool0_target.getText().toString().indexOf("."))) - 1) + et_tool0_target.getText().toString().substring(et_tool0_target.getText().toString().indexOf(".")));
				}
			} else {
				// A whole number of "0" would become -1, so it stays "0".
				if (Integer.parseInt(et_tool0_target.getText().toString()) - 1 < 0) {
					et_tool0_target.setText("0");
					return;
				}
				et_tool0_target.setText((Integer.parseInt(et_tool0_target.getText().toString()) - 1) + "");
			}
			break;
		// Cases 2 and 3 repeat case 1 on the second nozzle and bed fields.
		case 2:
			if(et_tool1_target.getText().toString().length() == 0){
				et_tool1_target.setText("0");
				return;
			}
			if (et_tool1_target.getText().toString().contains(".")) {
				if (et_tool1_target.getText().toString().indexOf(".") == et_tool1_target.getText().toString().length() - 1 ) {
					//if the "." is the last char
					if (Integer.parseInt(et_tool1_target.getText().toString().substring(0, et_tool1_target.getText().toString().indexOf("."))) - 1 < 0) {
						et_tool1_target.setText("0");
						return;
					}
					et_tool1_target.setText((Integer.parseInt(et_tool1_target.getText().toString().substring(0, et_tool1_target.getText().toString().indexOf("."))) - 1) + "");
				} else {
					if (Float.parseFloat(et_tool1_target.getText().toString()) - 1< 0) {
						et_tool1_target.setText("0");
						return;
					}
					et_tool1_target.setText((Integer.parseInt(et_tool1_target.getText().toString().substring(0, et_tool1_target.getText().toString().indexOf("."))) - 1) + et_tool1_target.getText().toString().substring(et_tool1_target.getText().toString().indexOf(".")));
				}
			} else {
				if (Integer.parseInt(et_tool1_target.getText().toString()) - 1 < 0) {
					et_tool1_target.setText("0");
					return;
				}
				et_tool1_target.setText((Integer.parseInt(et_tool1_target.getText().toString()) - 1) + "");
			}
			break;
		case 3:
			if(et_bed_target.getText().toString().length() == 0){
				et_bed_target.setText("0");
				return;
			}
			if (et_bed_target.getText().toString().contains(".")) {
				if (et_bed_target.getText().toString().indexOf(".") == et_bed_target.getText().toString().length() - 1 ) {
					//if the "." is the last char
					
					if (Integer.parseInt(et_bed_target.getText().toString().substring(0, et_bed_target.getText().toString().indexOf("."))) - 1 < 0) {
						et_bed_target.setText("0");
						return;
					}
					et_bed_target.setText((Integer.parseInt(et_bed_target.getText().toString().substring(0, et_bed_target.getText().toString().indexOf("."))) - 1) + "");
				} else {
					if (Float.parseFloat(et_bed_target.getText().toString()) - 1< 0) {
						et_bed_target.setText("0");
						return;
					}
					et_bed_target.setText((Integer.parseInt(et_bed_target.getText().toString().substring(0, et_bed_target.getText().toString().indexOf("."))) - 1) + et_bed_target.getText().toString().substring(et_bed_target.getText().toString().indexOf(".")));
				}
			} else {
				if (Integer.parseInt(et_bed_target.getText().toString()) - 1 < 0) {
					et_bed_target.setText("0");
					return;
				}
				et_bed_target.setText((Integer.parseInt(et_bed_target.getText().toString()) - 1) + "");
			}
			break;
		}
		
	}

	/**
	 * Raises the whole-number part of the selected field by 1, keeping decimals: empty gives "1",
	 * "60." gives "61", "60.5" gives "61.5". No cap is checked here; the shared watcher's clamp
	 * brings "270" plus one back to "270" when noHeatLimit is false.
	 */
	private void add() {
		slideDownKeypad();
		switch (selectedField) {
		case 1:
			if(et_tool0_target.getText().toString().length() == 0){
				et_tool0_target.setText("1");
				return;
			}
			if (et_tool0_target.getText().toString().contains(".")) {
				if (et_tool0_target.getText().toString().indexOf(".") == et_tool0_target.getText().toString().length() - 1 ) {
					//if the "." is the last char
					et_tool0_target.setText((Integer.parseInt(et_tool0_target.getText().toString().substring(0, et_tool0_target.getText().toString().indexOf("."))) + 1) + "");
				} else {
					et_tool0_target.setText((Integer.parseInt(et_tool0_target.getText().toString().substring(0, et_tool0_target.getText().toString().indexOf("."))) + 1) + et_tool0_target.getText().toString().substring(et_tool0_target.getText().toString().indexOf(".")));
				}
			} else {
				et_tool0_target.setText((Integer.parseInt(et_tool0_target.getText().toString()) + 1) + "");
			}
			break;
		// Cases 2 and 3 repeat case 1 on the second nozzle and bed fields.
		case 2:
			if(et_tool1_target.getText().toString().length() == 0){
				et_tool1_target.setText("1");
				return;
			}
			if (et_tool1_target.getText().toString().contains(".")) {
				if (et_tool1_target.getText().toString().indexOf(".") == et_tool1_target.getText().toString().length() - 1 ) {
					//if the "." is the last char
					et_tool1_target.setText((Integer.parseInt(et_tool1_target.getText().toString().substring(0, et_tool1_target.getText().toString().indexOf("."))) + 1) + "");
				} else {
					et_tool1_target.setText((Integer.parseInt(et_tool1_target.getText().toString().substring(0, et_tool1_target.getText().toString().indexOf("."))) + 1) + et_tool1_target.getText().toString().substring(et_tool1_target.getText().toString().indexOf(".")));
				}
			} else {
				et_tool1_target.setText((Integer.parseInt(et_tool1_target.getText().toString()) + 1) + "");
			}
			break;
		case 3:
			if(et_bed_target.getText().toString().length() == 0){
				et_bed_target.setText("1");
				return;
			}
			if (et_bed_target.getText().toString().contains(".")) {
				if (et_bed_target.getText().toString().indexOf(".") == et_bed_target.getText().toString().length() - 1 ) {
					//if the "." is the last char
					et_bed_target.setText((Integer.parseInt(et_bed_target.getText().toString().substring(0, et_bed_target.getText().toString().indexOf("."))) + 1) + "");
				} else {
					et_bed_target.setText((Integer.parseInt(et_bed_target.getText().toString().substring(0, et_bed_target.getText().toString().indexOf("."))) + 1) + et_bed_target.getText().toString().substring(et_bed_target.getText().toString().indexOf(".")));
				}
			} else {
				et_bed_target.setText((Integer.parseInt(et_bed_target.getText().toString()) + 1) + "");
			}
			break;
		}
		
	}

	/**
	 * Each touch on a target field selects it, slides the keypad up and lets the field place its
	 * cursor while the soft keyboard stays hidden. Returning true consumes the event, so the field
	 * sees it only through the explicit onTouchEvent call.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		   case R.id.et_tool0_target:
			   selectedField = 1;
			   down = true;
			   moveCursorToEnd();
			   // Moves the panel up by its height less 120 pixels; for a 600-pixel panel the
			   // translation is -480.
			   ObjectAnimator.ofFloat(ll_edit_temp, "translationY", -(ll_edit_temp.getHeight()-120)).setDuration(500).start();
			   int inType = et_tool0_target.getInputType(); // backup the input type
			   // With TYPE_NULL in place during its own touch handling, the field does not ask for
			   // the soft keyboard; the original type is restored right after.
			   et_tool0_target.setInputType(InputType.TYPE_NULL); // disable soft input
			   et_tool0_target.onTouchEvent(event); // let the EditText handle the touch
			   et_tool0_target.setInputType(inType); // restore input type
			   if (et_tool0_target.getText().toString().contains("-")) {
				   et_tool0_target.setText("0");
				   return true;
			   }
			   break;
		   // The second nozzle and bed cases match the first, without the extra cursor move.
		   case R.id.et_tool1_target:
			   selectedField = 2;
			   down = true;
			   ObjectAnimator.ofFloat(ll_edit_temp, "translationY", -(ll_edit_temp.getHeight()-120)).setDuration(500).start();
			   int inType1 = et_tool1_target.getInputType(); // backup the input type
			   et_tool1_target.setInputType(InputType.TYPE_NULL); // disable soft input
			   et_tool1_target.onTouchEvent(event); // let the EditText handle the touch
			   et_tool1_target.setInputType(inType1); // restore input type
			   
			   if (et_tool1_target.getText().toString().contains("-")) {
				   et_tool1_target.setText("0");
				   return true;
			   }
			   break;
		   case R.id.et_bed_target:
			   selectedField = 3;
			   down = true;
			   ObjectAnimator.ofFloat(ll_edit_temp, "translationY", -(ll_edit_temp.getHeight()-120)).setDuration(500).start();
			   int inType2 = et_bed_target.getInputType(); // backup the input type
			   et_bed_target.setInputType(InputType.TYPE_NULL); // disable soft input
			   et_bed_target.onTouchEvent(event); // let the EditText handle the touch
			   et_bed_target.setInputType(inType2); // restore input type
			   
			   if (et_bed_target.getText().toString().contains("-")) {
				   et_bed_target.setText("0");
				   return true;
			   }
		}
		return true;
	}

	@Override
	public void onDismiss() {
		Log.i("dismiss","dismiss");
		// Puts the switch back to the last known fan state and clears the fan flag, so a toggle
		// that was cancelled or already applied is not sent again by a later apply.
		if (isFanOn() != ios_switch.isChecked()) {
			setFanChecked(isFanOn());
		}
		this.is_changed = false;
	}

	/**
	 * Caps the field selectedField selects at 270 for nozzles and 150 for the bed when noHeatLimit is false,
	 * otherwise at the pInfo limits, and shows a toast. The setText re-enters afterTextChanged,
	 * which then stops because the new text equals the limit and is no longer above it. A field
	 * containing "-" is reset to "0", and an empty field is left alone.
	 */
	private void clampToLimit() {
		switch (selectedField) {
		   case 1:
				if(et_tool0_target.getText().toString().length() <= 0) return;
				if (et_tool0_target.getText().toString().contains("-")) {
					   et_tool0_target.setText("0");
					   return;
				}
				// Example with noHeatLimit false: typing 2, 8, 0 gives "280", which is above 270,
				// so the field becomes "270" and the toast shows.
				float e_temp = Float.parseFloat(et_tool0_target.getText().toString());
			if (!noHeatLimit) {
				if (e_temp > 270) {
					et_tool0_target.setText("270");
					Toast.makeText(act, act.getString(R.string.enter_heat_limit), Toast.LENGTH_SHORT).show();
				}
			} else {
				// With noHeatLimit true both nozzles share pInfo.highHeatEtemp as their cap,
				// written back as its string form.
				if (e_temp > pInfo.highHeatEtemp) {
					et_tool0_target.setText(pInfo.highHeatEtemp+"");
					Toast.makeText(act, act.getString(R.string.enter_heat_limit), Toast.LENGTH_SHORT).show();
				}
			}
				break;
		   case 2:
				if(et_tool1_target.getText().toString().length() <= 0) return;
				if (et_tool1_target.getText().toString().contains("-")) {
					et_tool1_target.setText("0");
					return;
				}
				float e1_temp = Float.parseFloat(et_tool1_target.getText().toString());
			if (!noHeatLimit) {
				if (e1_temp > 270) {
					et_tool1_target.setText("270");
					Toast.makeText(act, act.getString(R.string.enter_heat_limit), Toast.LENGTH_SHORT).show();
				}
			} else {
				if (e1_temp > pInfo.highHeatEtemp) {
					et_tool1_target.setText(pInfo.highHeatEtemp+"");
					Toast.makeText(act, act.getString(R.string.enter_heat_limit), Toast.LENGTH_SHORT).show();
				}
			}
				break;
		   case 3:
				if(et_bed_target.getText().toString().length() <= 0) return;
				if (et_bed_target.getText().toString().contains("-")) {
					et_bed_target.setText("0");
					return;
				}
				float b_temp = Float.parseFloat(et_bed_target.getText().toString());
				if (!noHeatLimit) {
					if (b_temp > 150) {
						et_bed_target.setText("150");
						Toast.makeText(act, act.getString(R.string.enter_heat_limit), Toast.LENGTH_SHORT).show();
					}
				} else {
					// The bed's cap with noHeatLimit true is pInfo.highHeatBtemp, separate from
					// the nozzles' cap.
					if (b_temp > pInfo.highHeatBtemp) {
						et_bed_target.setText(pInfo.highHeatBtemp+"");
						Toast.makeText(act, act.getString(R.string.enter_heat_limit), Toast.LENGTH_SHORT).show();
					}
				}
				break;
		}
	}

	/**
	 * Runs between beforeTextChanged and afterTextChanged, so the cursor is put at the end again
	 * once the new text is in place.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		moveCursorToEnd();
		Log.i("detail","start"+start+" before:"+before+" count:"+count);
	}
	
	/**
	 * Places the cursor after the last character of the selected field; for a selectedField
	 * outside 1 to 3 nothing moves.
	 */
	private void moveCursorToEnd() {
		switch (selectedField) {
		case 1:
				et_tool0_target.setSelection(et_tool0_target.length());
			break;
		case 2:
				et_tool1_target.setSelection(et_tool1_target.length());
			break;
		case 3:
				et_bed_target.setSelection(et_bed_target.length());
			break;
	}
	}
	
	/**
	 * Posts the form through HttpUtil to the given path, with act as context. The response body is
	 * closed at once so the connection is released; neither the reply's content nor a failure is
	 * looked at.
	 */
	private void postRequest(final FormBody.Builder builder, String url) {
		HttpUtil.postForm(act, builder, url, new Callback() {
			@Override
			public void onResponse(Call call, Response response) {
				response.body().close();

			}

			@Override
			public void onFailure(Call call, IOException e) {
			}
		});
	}
}
