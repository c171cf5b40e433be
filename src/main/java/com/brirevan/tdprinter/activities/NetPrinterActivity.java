/*
 * Runs a network printer screen on top of BaseCamActivity: a two-page ViewPager with the control
 * page at index 0 and the file list at index 1, plus an indicator image that slides under the tab
 * labels. The printer passed in the printerInfo extra configures the camera base class and reaches
 * both fragments through one Bundle. The fragments report back through onMessage and onProgress.
 * After each resume, the first status containing Printing records a print history row and opens
 * PrintingActivity. parseSchemeUrl must run before findLoadingViews, because it builds the pager
 * adapter that is set there.
 */
package com.brirevan.tdprinter.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.base.BaseCamActivity;
import com.brirevan.tdprinter.common.ProgressListener;
import com.brirevan.tdprinter.common.StringListener;
import com.brirevan.tdprinter.db.PrintHistoryDao;
import com.brirevan.tdprinter.fragments.NetHandelControlFragment;
import com.brirevan.tdprinter.fragments.NetPrinterFileListFragment;
import com.brirevan.tdprinter.model.PrintHistory;
import com.brirevan.tdprinter.model.PrintItem;

import java.util.ArrayList;
import java.util.List;

public class NetPrinterActivity extends BaseCamActivity implements View.OnClickListener, ViewPager.OnPageChangeListener,
		StringListener, ProgressListener,BaseCamActivity.OnPlayLayoutListener,BaseCamActivity.OnOrientationChangedListener,BaseCamActivity.OnBackPressedListener {
	private ViewPager viewPager;
	private FragmentPagerAdapter adapter;
	private List<Fragment> fragments;
	/**
	 * File list fragment, placed at page 1.
	 */
	NetPrinterFileListFragment fmFirst;
	/**
	 * Control fragment, placed at page 0; it also receives orientation, layout and back events.
	 */
	NetHandelControlFragment fmSecond;
	private TextView fileFm;
	private TextView controlFm;
	private LinearLayout fileLayout;
	private LinearLayout controlLayout;
	private ImageView img;
	/**
	 * A quarter of the screen width, used as the indicator's width and as the unit for its margin.
	 */
	private int screenOne;
	/**
	 * The page selected last, which onPageScrolled reads to pick a margin formula.
	 */
	private int currIndex;
	private PrintItem printerInfo;
	/**
	 * Latest status string from onMessage; onProgress checks it for Printing or Pause.
	 */
	public String printerStatus;
	public boolean isConnected;
	public String jobName;
	/**
	 * Set when PrintingActivity is started and cleared in onResume, so one launch happens per
	 * resume.
	 */
	private boolean isAlreadyStarted;
	private PrintHistory printingRecord;
	
	private void parseSchemeUrl(){
		// The lines below use printerInfo directly, so the extra must be present.
		if(getIntent().getSerializableExtra("printerInfo")!=null){
			printerInfo=(PrintItem)getIntent().getSerializableExtra("printerInfo");
		}
		setOnOrientationChangedListener(this);
		setTitle(printerInfo.getDescription());
		// The printer's status field is passed as the camera serial; onMessage compares it with
		// the device serial before attaching camera extras.
		setCamSerial(printerInfo.getStatus());
		setPrinterKind("net_printer");
		setPrinterSerial(printerInfo.getId());
		addControlView(R.layout.layout_net_handel_control);
		setPlayLayoutListener(this);
		setOnBackListener(this);
		
		fragments=new ArrayList<Fragment>();
		fmFirst=new NetPrinterFileListFragment();
		//传递PrintItem
		Bundle bundle = new Bundle(); 
		// Both fragments get this one Bundle and so the same printer.
		bundle.putSerializable("printerInfo",printerInfo);
		fmFirst.setArguments(bundle);
		fmFirst.setListener(this);
		
		fmSecond=new NetHandelControlFragment();
		//传递PrintItem
		fmSecond.setArguments(bundle);
		fmSecond.setStatusListener(this);
		
		// The add order sets the page numbers (control at 0, file list at 1), which onClick and
		// onPageSelected rely on.
		fragments.add(fmSecond);
		fragments.add(fmFirst);
		
		adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
			
			@Override
			public int getCount() {
				return fragments.size();
			}
		};
	}
	
	private void initData() {
		img=(ImageView)findViewById(R.id.printer_img);
		WindowManager manager = this.getWindow().getWindowManager();
	    DisplayMetrics outMetrics = new DisplayMetrics();
	    manager.getDefaultDisplay().getMetrics(outMetrics);
	    // 获取分辨率宽度
	    int screenW = outMetrics.widthPixels;
	    // 获取当前图片的长度
	    screenOne = screenW/4;
	    // 设置图片的属性
	    ViewGroup.LayoutParams lp=img.getLayoutParams();
	    lp.width=screenOne;
	    img.setLayoutParams(lp);
	    LinearLayout.LayoutParams margin = (LinearLayout.LayoutParams)img.getLayoutParams();
	    // On a 1080 px wide screen, screenOne is 270, so the indicator starts at a 135 px margin.
	    margin.leftMargin=(screenOne/2);		// 图片偏移到第一个标签位置
	}
	
	private void findLoadingViews() {
		fileFm = (TextView)findViewById(R.id.printer_file_textview);
		controlFm = (TextView)findViewById(R.id.control_textview);
		controlLayout = (LinearLayout)findViewById(R.id.control_layout);
		fileLayout=(LinearLayout)findViewById(R.id.file_layout);
		viewPager = (ViewPager)findViewById(R.id.printer_viewpage);
		initData();
		viewPager.setAdapter(adapter);
	}
	
	private void setupLayoutListener() {
		// Add ViewPager Listener
		viewPager.addOnPageChangeListener(this);
		fileFm.setOnClickListener(this);
		controlFm.setOnClickListener(this);
		fileLayout.setOnClickListener(this);
		controlLayout.setOnClickListener(this);
	}

	@Override
	public void onOrientationChanged(){
        if (fmSecond!=null){
        	fmSecond.dismissTempControl();
        }

	}

	@Override
	public void onProgress(String jobName, Boolean isConnected,ProgressDialog pdialog) {
		this.isConnected=isConnected;
		this.jobName=jobName;
		// The progress dialog closes only when the printer reports Printing or Pause;
		// printerStatus must already have been set by onMessage.
		if(printerStatus.contains("Printing")||printerStatus.contains("Pause")){
			pdialog.dismiss();	
		}
	}

	@Override
	public void onPlayLayoutChanged(boolean isLandscape) {
		if (isLandscape){
			// Landscape uses panel mode 0 and portrait uses mode 1.
			fmSecond.setPanelMode(0);
		}else{
			fmSecond.setPanelMode(1);
		}
	}

	@Override
	public void onBack(){
		if (fmSecond!=null){
        	fmSecond.dismissTempControl();
        }
	}

    @Override
	public void onMessage(String message) {
    	printerStatus = message;
		if(printerStatus.contains("Printing")){
			if(isAlreadyStarted){
				return;
			}
			PrintHistoryDao printingHistoryDao=new PrintHistoryDao(this);
			// Looks up existing history for this printer; the first match is reused, so the
			// printer keeps one record.
			List<PrintHistory> printingList=printingHistoryDao.findByPrinterId(printerInfo.getId());
			
			Log.i("打印机状态", message);
			isAlreadyStarted=true;
			Intent intent = new Intent(NetPrinterActivity.this, PrintingActivity.class);
			// Camera extras are attached only when the printer has a camera serial, device info is
			// loaded with that same serial and at least one camera exists; camCount is sent in
			// every case.
			if(printerInfo.getStatus()!=null&&printerInfo.getStatus().length()>0
					&&null!=deviceInfo
					&&deviceInfo.getDeviceSerial().equals(printerInfo.getStatus())
					&&getCamCount()>0
					){
				intent.putExtra("com.videogo.EXTRA_CAMERA_INFO",cameraInfo);
				intent.putExtra("com.videogo.EXTRA_DEVICE_INFO",deviceInfo);
			}
			intent.putExtra("camCount", getCamCount());
			
			
            // In both connection states, a missing record is inserted with id -1 and then given
            // the id the DAO returns, and an existing one is overwritten with the new job name.
            if(isConnected){
				if(printingList.size()<=0){
					printingRecord=new PrintHistory(-1L,printerInfo.getId(),jobName,"","");
			    	Long id=printingHistoryDao.insertHistory(printingRecord);
					printingRecord.setId(id);
				}else{
					printingRecord=new PrintHistory(printingList.get(0).getId(),printerInfo.getId(),jobName,"","");
					printingHistoryDao.updateHistory(printingRecord);
				}
            }else{
            	if(printingList.size()<=0){
            		printingRecord=new PrintHistory(-1L,printerInfo.getId(),jobName,"","");
			    	Long id=printingHistoryDao.insertHistory(printingRecord);
            		printingRecord.setId(id);
            	}else{
            		printingRecord=new PrintHistory(printingList.get(0).getId(),printerInfo.getId(),jobName,"","");
            		printingHistoryDao.updateHistory(printingRecord);
            	}
            }
			
			intent.putExtra("printerInfo", printerInfo);
			intent.putExtra("printHisInfo", printingRecord);
			intent.putExtra("isAreadyComplete", false);
			// Closes any temporary control before leaving this screen.
			if (fmSecond!=null){
	        	fmSecond.dismissTempControl();
	        }
			startActivity(intent);	
		}
    }
    
	/**
	 * 恢复默认颜色
	 */
	protected void exitActivity(){
		// Resets both tab labels so onPageSelected can color just the selected one green.
		fileFm.setTextColor(Color.BLACK);
		controlFm.setTextColor(Color.BLACK);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.printer_file_textview:
		case R.id.file_layout:
			// The file tab maps to page 1 and the control tab to page 0, the order set in
			// parseSchemeUrl.
			viewPager.setCurrentItem(1, true);
			break;
		case R.id.control_textview:
		case R.id.control_layout:
			viewPager.setCurrentItem(0, true);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 改变状态栏颜色
		AppContext.setStatusBarColor(this, R.color.bg_details_color);
		// Registered in the app-wide activity list; onDestroy takes it out again.
		AppContext.activityList.add(this);
		// parseSchemeUrl builds the adapter that findLoadingViews sets on the pager, so it must
		// come first.
		parseSchemeUrl();
		findLoadingViews();
		setupLayoutListener();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes only this activity from the list.
		AppContext.activityList.remove(this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		Log.i("onPageScrollState" , "" + state);
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		LinearLayout.LayoutParams margin = (LinearLayout.LayoutParams)img.getLayoutParams();
		if (currIndex == 0 && position == 0) {
				// Dragging from page 0 toward page 1 moves the indicator by positionOffset
				// quarter-screens from its starting margin: with screenOne 270 and offset 0.5, the
				// margin is 0 + 135 + 135 = 270.
				margin.leftMargin = (int)(currIndex * screenOne + positionOffset*screenOne+screenOne/2) ;
	    } else if (currIndex == 1&& position == 0) {
				// This branch comes to (positionOffset + 1.5) × screenOne; any other case leaves
				// the margin as it was.
				final double a=currIndex * screenOne + (positionOffset - 1) * screenOne;
		    	final double b=screenOne;
	    		margin.leftMargin=(int) (a+b*1.5);
	    }
	    img.setLayoutParams(margin);
	}

	@Override
	public void onPageSelected(int position) {
		exitActivity();
		switch (position) {
			case 0:
				controlFm.setTextColor(Color.parseColor("#008000"));
				break;
			case 1:
				fileFm.setTextColor(Color.parseColor("#008000"));
				break;
	
	
			default:
				break;
		}
		// Stored after coloring, so the next onPageScrolled uses the new page.
		currIndex=position;
		Log.i("mCurrentPageIndex", ""+ currIndex);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Lets the next Printing status start PrintingActivity again after the user returns here.
		isAlreadyStarted=false;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
}
