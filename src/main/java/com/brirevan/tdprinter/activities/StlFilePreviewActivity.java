/*
 * Shows an STL model in an OpenGL view and lets the user rotate it by dragging and resize it by
 * pinching, by the seek bar or by the plus and minus buttons. The first onResume registers a
 * receiver. When loadAction is broadcast, the receiver reuses or downloads the file into a folder
 * on external storage, and then the handler starts StlModel's loading thread. onPositionChanged
 * turns the lists it receives into the static arrays, rebuilds the drawer on the GL thread, and
 * sets the seek bar to the model's longest side. The seek bar sets modelScale, which the renderer
 * reads every frame, and scaleDelta, which goes to the print screens.
 */
package com.brirevan.tdprinter.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.request.RequestCall;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.base.BaseActivity;
import com.brirevan.tdprinter.common.PositionCallback;
import com.brirevan.tdprinter.common.ProgressCallback;
import com.brirevan.tdprinter.gl.GlMatrixUtil;
import com.brirevan.tdprinter.gl.ModelDrawer;
import com.brirevan.tdprinter.gl.ViewConfig;
import com.brirevan.tdprinter.model.ModelFile;
import com.brirevan.tdprinter.net.HttpUtil;
import com.brirevan.tdprinter.util.DialogFactory;
import com.brirevan.tdprinter.util.FileUtils;
import com.brirevan.tdprinter.util.StlModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class StlFilePreviewActivity extends BaseActivity implements PositionCallback, View.OnClickListener, ProgressCallback, SeekBar.OnSeekBarChangeListener{
	private LinearLayout backLayout;
	private GLSurfaceView glView;
	float cameraFov = 1.0f;
	private PreviewRenderer renderer;
	private float pinchStartDistance;		//手指双触点距离
	private float pinchDistance;
	private boolean isZooming;
	private float touchX;
	private float touchY;
	private float lastY;
	private float lastX;
	private ModelDrawer modelDrawer;
	private TextView xText;
	private TextView yText;
	private TextView zText;
	/**
	 * Static, so these lists outlive any one instance; the handler's case 1 hands them to
	 * StlModel's loading thread.
	 */
	private static List<Float> vertexList = new ArrayList<Float>();
	private static List<Float> normalList = new ArrayList<Float>();
	/**
	 * Render scale used when the seek bar sits at the model's longest side; onProgressChanged
	 * moves it in proportion from this base.
	 */
	private float modelScale = 0.02f;		//模型缩放大小
	/**
	 * Export multiplies each coordinate by exportScale / 10, so the value 10 writes coordinates as
	 * stored.
	 */
	private float exportScale = 10;			//模型导出的大小
	/**
	 * Target size in millimetres for each axis after the seek bar moves; only onProgressChanged
	 * writes these.
	 */
	private static float targetX;
	private static float targetY;
	private static float targetZ;
	private LinearLayout panelLayout;
	private static ProgressDialog prepareDialog;
	private ModelFile modelFile;
	/**
	 * Static arrays that onSurfaceCreated reads when it builds a ModelDrawer; they stay empty
	 * until onPositionChanged replaces them.
	 */
	private static float[] vertexData;
	private static float[] normalData;
	/**
	 * Passed to GlMatrixUtil.rotate on every frame; initViews sets them to 0.68, 1.0 and 0.18.
	 */
	private static float scaleX = 1.0f;
	private static float scaleY = 1.0f;		
	private static float scaleZ = 1.0f;
	private String loadAction = "com.bz.startLoadView";
	private ModelDownloadReceiver receiver;
	private RoundCornerProgressBar loadingBar;
	/**
	 * Times of the last two ACTION_DOWN events, oldest first, compared by recordClick.
	 */
	private long[] clickTimestamps = new long[2];
	private SeekBar scaleSeekBar;
	private TextView valueText;
	/**
	 * The three model sizes in ascending order, so sizes[2] is the longest side; null until the
	 * first model is loaded.
	 */
	private float[] sizes;
	/**
	 * Each model load adds one key, X, Y or Z, naming the axis that has the longest side.
	 */
	private Map<String, Float> axisValues;
	/**
	 * Ratio of the chosen longest side to the model's own size on that axis, sent to the print
	 * screens as deltaChange.
	 */
	private float scaleDelta;
	private ProgressDialog downloadDialog;
	private File modelFileOnDisk;
	private static StlModel.StlLoadThread loadThread;
	private LinearLayout progressLayout;
	private String outputPath = "";
	private boolean pointerActive;
	private TextView nameText;
	private ImageView plusButton;
	private ImageView minusButton;
	/**
	 * Static, so the panel toggle state carries across instances of this screen.
	 */
	private static boolean panelVisible = false;
	/**
	 * Message codes: 1 loads the file whose path is in msg.obj, 2 and 4 report a network error, 5
	 * reports a cloud error, and 3 updates download progress; 4 and 5 also close the screen.
	 */
	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Both listeners are set on the StlModel singleton before the thread starts, so
				// the loading callbacks come back to this activity.
				try {
					FileInputStream fis = new FileInputStream(msg.obj.toString());
					loadThread = StlModel.getInstance().new StlLoadThread(fis, vertexList, normalList, msg.obj.toString());
					StlModel.getInstance().setModelListener(StlFilePreviewActivity.this);
					StlModel.getInstance().setProgressListener(StlFilePreviewActivity.this);
					loadThread.start();
				}catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				Toast.makeText(StlFilePreviewActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
				break;
			case 3:
				if(downloadDialog != null){
					// msg.obj holds the Float sent by inProgress. It is rounded and multiplied by
					// 10 to give the dialog progress, so a rounded value of 10 gives 100 and
					// closes the dialog.
					int progress = Math.round((float)msg.obj);
					downloadDialog.setProgress(progress* 10);
					if(progress* 10 == 100){
						downloadDialog.dismiss();
					}
				}
				break;
			case 4:
				Log.i("errrrr", "out");
				Toast.makeText(StlFilePreviewActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 5:
				Log.i("errrrr", "in");
				Toast.makeText(StlFilePreviewActivity.this, getString(R.string.cloud_error), Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
			
		}
	};

	/**
	 * 计算屏幕上两个触点的距离
	 */
	private float fingerDistance(MotionEvent event) {
		// Reads pointer indices 0 and 1, so the event must carry two pointers, as it does for
		// ACTION_POINTER_DOWN and for moves while zooming. Example: offsets of 30 and 40 give 50.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	
	/**
	 * Appending the separator keeps a sibling such as modelfile2 from matching modelfile;
	 * canonical paths resolve ".." segments and links before the prefix test.
	 */
	private static boolean isInsideDirectory(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
	
	private void setScale(float x, float y, float z) {
		scaleX = x;
		scaleY = y;
		scaleZ = z;
	}
	
	/**************************Render****************************/
	public class PreviewRenderer implements GLSurfaceView.Renderer {
		@Override
		public void onDrawFrame(GL10 gl) {
			// Each frame rebuilds the projection and rotation, then scales by modelScale inside a
			// pushed matrix, so a seek bar change shows on the next frame with no extra call.
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
			GlMatrixUtil.perspective(cameraFov, 0.5f, 100.0f);
			GlMatrixUtil.rotate(scaleX, scaleY, scaleZ);
			GlMatrixUtil.pushMatrix();
			GlMatrixUtil.pushMatrix();
			GlMatrixUtil.scale(modelScale, modelScale, modelScale);
			modelDrawer.draw();
			GlMatrixUtil.popMatrix();
			GlMatrixUtil.popMatrix();
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			// The frustum spans -aspect to aspect horizontally, with near 20 and far 100, and the
			// camera sits at z 30 looking at the origin; ViewConfig.aspectRatio is shared static
			// state.
			GLES20.glViewport(0, 0, width, height);
			ViewConfig.aspectRatio = (float) width / (float) height;
			float aspect = ViewConfig.aspectRatio;
			GlMatrixUtil.frustum(-aspect, aspect, -1.0f, 1.0f, 20, 100);
			GlMatrixUtil.lookAt(0, 0, 30, 0, 0, 0, 0, 1, 0);
			GlMatrixUtil.loadIdentity();
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			GLES20.glClearColor(0.46f, 0.53f, 0.60f, 1.0f);
			// Builds a new drawer from the current static arrays. This runs with empty arrays when
			// the surface is first made, and again through showModelView once model data arrives.
			modelDrawer = new ModelDrawer(glView, vertexData, normalData);
			GLES20.glEnable(GLES20.GL_DEPTH_TEST);
			GLES20.glEnable(GLES20.GL_CULL_FACE);
		}
	}

	private void recordClick() {
		// 记录本次点击时间
		System.arraycopy(clickTimestamps, 1, clickTimestamps, 0,
				clickTimestamps.length - 1);
		// The window slides left, so index 0 now holds the previous click; because the array
		// starts at zero, a first click counts as a double tap only within 500 ms of boot uptime.
		clickTimestamps[clickTimestamps.length - 1] = SystemClock
				.uptimeMillis();
		// 检查双击事件
		if (clickTimestamps[clickTimestamps.length - 1] - clickTimestamps[0] < 500) {
			// 双击事件
			Log.i("doubleclick", "click");
			// A double tap sets the seek bar back to the truncated longest side, which returns the
			// model to about its loaded size.
			scaleSeekBar.setProgress((int) sizes[2]);
		}
	}

	/**
	 * 初始化gl渲染view
	 */
	private void initGlView() {
		glView = ((GLSurfaceView) findViewById(R.id.ltstl_glview));
		glView.setEGLContextClientVersion(2);
		renderer = new PreviewRenderer();
		glView.setRenderer(renderer);
		glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		glView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While the loading bar shows, the listener consumes no touches, so no rotation or
				// zoom happens.
				if(loadingBar.getVisibility() != View.GONE){
					return false;
				}
				touchX = event.getX();
				touchY = event.getY();
				
				Log.i("动作", "" + event.getAction());
				// Masking strips the pointer index, so second-finger down and up events match
				// ACTION_POINTER_DOWN and ACTION_POINTER_UP.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
					isZooming = false;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					pinchStartDistance = fingerDistance(event);
					isZooming = true;
					break;
				case MotionEvent.ACTION_DOWN:
					recordClick();
					break;
				case MotionEvent.ACTION_POINTER_UP:
					isZooming = false;
					pointerActive = false;
					break;
				case MotionEvent.ACTION_MOVE:
					// lastX and lastY are saved at the end of every event, ACTION_DOWN included,
					// so the first move is measured from the touch point.
					if (!isZooming) {
						// 单指移动，旋转物体
						float dy = touchY - lastY;
						float dx = touchX - lastX;
						// 根据移动量计算旋转参数
						float oldFingerAngleX = modelDrawer.rotationX;
						// Each pixel of drag adds 0.5625 to the rotation: a 40-pixel horizontal
						// drag turns rotationY by 22.5, and vertical drag changes rotationX in the
						// same way.
						modelDrawer.rotationY += dx * 0.5625f;
						modelDrawer.rotationX += dy * 0.5625f;
					} else {
						// 双指移动，缩放物体
						pinchDistance = fingerDistance(event);
						Log.i("zoomd", ""+pinchDistance);
						// The 1-pixel margin ignores jitter. The step is round(spread / 300) of
						// the whole finger spread, not of its change: 450 px gives 2, and under
						// 150 px gives 0, although the reference distance still moves to the
						// current spread.
						if (pinchDistance > pinchStartDistance + 1.0f) {
							// 缩放值
							int range = Math.round(pinchDistance / 300.0f);
							// 改变模型缩放值
							scaleSeekBar.setProgress(scaleSeekBar.getProgress() + range);
							Log.i("zoom", "放大");
							pinchStartDistance = pinchDistance;
						}
						if (pinchDistance < pinchStartDistance - 1.0f) {
							// 更新缩放值
							int range = Math.round(pinchDistance / 300.0f);
							// 改变模型缩放值
							scaleSeekBar.setProgress(scaleSeekBar.getProgress() - range);
							Log.i("zoom", "缩小");
							pinchStartDistance = pinchDistance;
						}
					}
					break;
				}
				lastY = touchY;
				lastX = touchX;
				Log.i("尺寸", ""+modelScale);
				return true;
			}
		});
	}

	/**
	 * Reads modelFile's name, so onCreate must have taken the ModelFile extra first.
	 */
	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.lt_detail_back);
		panelLayout = (LinearLayout) findViewById(R.id.layout_list_panel);
		progressLayout = (LinearLayout) findViewById(R.id.lt_progress);
		nameText = (TextView) findViewById(R.id.textView_file_name);
		ImageView xIcon = (ImageView) findViewById(R.id.icon_dimention_x);
		ImageView yIcon = (ImageView) findViewById(R.id.icon_dimention_y);
		valueText = (TextView) findViewById(R.id.textView_scale_value);
		loadingBar = (RoundCornerProgressBar) findViewById(R.id.loadingBar);
		plusButton = (ImageView) findViewById(R.id.imageView_add);
		minusButton = (ImageView) findViewById(R.id.imageView_delete);
		progressLayout.setVisibility(View.GONE);
		// A name longer than 16 characters shows its first 16 characters followed by "..."; a
		// 20-character name shows 16 characters and the dots.
		if(modelFile.getFileName().length() > 16){
			nameText.setText(modelFile.getFileName().substring(0, 16)+"...");
		}else{
			nameText.setText(modelFile.getFileName());
		}
		panelLayout.setVisibility(View.INVISIBLE);
		scaleSeekBar = (SeekBar) findViewById(R.id.seekBar_scale);
		xText = (TextView) findViewById(R.id.textView_dimention_x);
		yText = (TextView) findViewById(R.id.textView_dimention_y);
		zText = (TextView) findViewById(R.id.textView_dimention_z);

		setScale(0.68f, 1.0f, 0.18f);
		axisValues = new HashMap<String, Float>();
		initGlView();
	}
	
	private void initListeners(){
		backLayout.setOnClickListener(this);
		scaleSeekBar.setOnSeekBarChangeListener(this);
		plusButton.setOnClickListener(this);
		minusButton.setOnClickListener(this);
		findViewById(R.id.layout_printset_edit).setOnClickListener(this);
		findViewById(R.id.layout_printer_select).setOnClickListener(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.previewVisible = true;
		setContentView(R.layout.icon_main);
		if(getIntent().getSerializableExtra("ModelFile") != null){
			modelFile = (ModelFile) getIntent().getSerializableExtra("ModelFile");
		}
		// Empty arrays give the first onSurfaceCreated a drawer with nothing to draw, and drop any
		// static data left by an earlier preview.
		vertexData = new float[0];
		normalData = new float[0];
		initViews();
		initListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppContext.previewVisible = false;
		// Clearing receiverRegistered lets the next preview's onResume register again;
		// StlModel.reset clears the loader's shared state.
		unregisterReceiver(receiver);
		AppContext.receiverRegistered = false;
		StlModel.reset();
		glView.destroyDrawingCache();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onPositionChanged(List<Float> vtxlst, List<Float> vtnlst) {
		Log.i("list是否为空", "" + vtxlst.size());
		// Vertices go through toCenteredArray and normals through toTriangleArray before
		// showModelView rebuilds the drawer from them.
		vertexData = StlModel.toCenteredArray(vtxlst);
		normalData = StlModel.toTriangleArray(vtnlst);
		// 更新gl view
		showModelView();
		sizes = new float[] { StlModel.getSizeX(), StlModel.getSizeY(),
				StlModel.getSizeZ() };
		// 排序
		for (int i = 1; i < sizes.length; i++) {
			int j = i - 1;
			float key = sizes[i];
			while (j >= 0 && key < sizes[j]) {
				sizes[j + 1] = sizes[j];
				j--;
			}
			sizes[j + 1] = key;
		}
		// 此时已经按照从小到大排序，sizes数组元素2为模型的最大边
		if (sizes[2] == StlModel.getSizeX()) {
			// X轴最长
			axisValues.put("X", sizes[2]);
		} else if (sizes[2] == StlModel.getSizeY()) {
			axisValues.put("Y", sizes[2]);
		} else {
			axisValues.put("Z", sizes[2]);
		}
		
		// The seek bar spans 0..220 in whole millimetres. Setting it to the truncated longest side
		// rescales in onProgressChanged, so the model's own sizes and 1.0 (unscaled) are set after.
		scaleSeekBar.setMax(220);
		scaleSeekBar.setProgress((int)sizes[2]);
		scaleDelta = 1.0f;
		modelScale = 0.02f;
		xText.setText("X(mm):" + FileUtils.formatValue(StlModel.getSizeX()));
		yText.setText("Y(mm):" + FileUtils.formatValue(StlModel.getSizeY()));
		zText.setText("Z(mm):" + FileUtils.formatValue(StlModel.getSizeZ()));
		valueText.setText("" + (int)sizes[2]);
	}

	/**
	 * 更新gl view
	 */
	public void showModelView() {
		// queueEvent runs the rebuild on the GL thread, where the GL context lives; hiding
		// loadingBar also turns on touch handling.
		glView.queueEvent(new Runnable() {
			@Override
			public void run() {
				// gl view更新
				renderer.onSurfaceCreated(null, null);
			}
		});
		loadingBar.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onProgress(int progress) {
		loadingBar.setProgress(progress);
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		valueText.setText("" + progress);
		Log.i("规格", ""+modelScale);
		// modelScale comes out as 0.02 × progress / longest side in both branches. Example: with a
		// longest side of 50, progress 100 gives 0.04 and progress 25 gives 0.01.
		modelScale = 0.02f;
		// Above the longest side, the other two axes grow by (progress - longest) / longest + 1.
		// With 50 and 100 that factor is 2, so a 20 mm side shows 40 mm, and the longest axis
		// shows the progress value itself.
		if(progress > sizes[2]){
			modelScale += (progress - sizes[2]) * (0.02f / sizes[2]);
			if(axisValues.containsKey("X")){
				targetX = progress;
				xText.setText("X(mm):" + FileUtils.formatValue(targetX));
				// scaleDelta is the target divided by the model's own size on the longest axis,
				// for example 100 / 50 = 2.
				scaleDelta = targetX / StlModel.getSizeX();
				targetY = StlModel.getSizeY() * ((progress - sizes[2]) / sizes[2] + 1);
				yText.setText("Y(mm):" + FileUtils.formatValue(targetY));
				targetZ = StlModel.getSizeZ() * ((progress - sizes[2]) / sizes[2] + 1);
				zText.setText("Z(mm):" + FileUtils.formatValue(targetZ));
			}else if(axisValues.containsKey("Y")){
				targetY = progress;
				scaleDelta = targetY / StlModel.getSizeY();
				yText.setText("Y(mm):" + FileUtils.formatValue(targetY));
				targetX = StlModel.getSizeX() * ((progress - sizes[2]) / sizes[2] + 1);
				xText.setText("X(mm):" + FileUtils.formatValue(targetX));
				targetZ = StlModel.getSizeZ() * ((progress - sizes[2]) / sizes[2] + 1);
				zText.setText("Z(mm):" + FileUtils.formatValue(targetZ));
			}else{
				targetZ = progress;
				scaleDelta = targetZ / StlModel.getSizeZ();
				zText.setText("Z(mm):" + FileUtils.formatValue(targetZ));
				targetY = StlModel.getSizeY() * ((progress - sizes[2]) / sizes[2] + 1);
				yText.setText("Y(mm):" + FileUtils.formatValue(targetY));
				targetX = StlModel.getSizeX() * ((progress - sizes[2]) / sizes[2] + 1);
				xText.setText("X(mm):" + FileUtils.formatValue(targetX));
			}
		}else{
			// At or below the longest side the factor is 1 - (longest - progress) / longest; with
			// 50 and 25 that is 0.5, the same ratio progress / longest as the other branch.
			modelScale -= (sizes[2] - progress) * (0.02f / sizes[2]);
			if(axisValues.containsKey("X")){
				targetX = progress;
				scaleDelta = targetX / StlModel.getSizeX();
				xText.setText("X(mm):" + FileUtils.formatValue(targetX));
				targetY = StlModel.getSizeY() * (1 - (sizes[2] - progress) / sizes[2]);
				yText.setText("Y(mm):" + FileUtils.formatValue(targetY));
				targetZ = StlModel.getSizeZ() * (1 - (sizes[2] - progress) / sizes[2]);
				zText.setText("Z(mm):" + FileUtils.formatValue(targetZ));
			}else if(axisValues.containsKey("Y")){
				targetY = progress;
				scaleDelta = targetY / StlModel.getSizeY();
				yText.setText("Y(mm):" + FileUtils.formatValue(targetY));
				targetX = StlModel.getSizeX() * (1 - (sizes[2] - progress) / sizes[2]);
				xText.setText("X(mm):" + FileUtils.formatValue(targetX));
				targetZ = StlModel.getSizeZ() * (1 - (sizes[2] - progress) / sizes[2]);
				zText.setText("Z(mm):" + FileUtils.formatValue(targetZ));
			}else{
				targetZ = progress;
				scaleDelta = targetZ / StlModel.getSizeZ();
				zText.setText("Z(mm):" + FileUtils.formatValue(targetZ));
				targetY = StlModel.getSizeY() * (1 - (sizes[2] - progress) / sizes[2]);
				yText.setText("Y(mm):" + FileUtils.formatValue(targetY));
				targetX = StlModel.getSizeX() * (1 - (sizes[2] - progress) / sizes[2]);
				xText.setText("X(mm):" + FileUtils.formatValue(targetX));
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lt_detail_back:
			finish();
			break;
		case R.id.imageView_add:
			// SeekBar clamps progress to the range 0 to max, so a tap past 0 or 220 leaves the
			// value as it is.
			scaleSeekBar.setProgress(scaleSeekBar.getProgress() + 1);
			break;
		case R.id.imageView_delete:
			scaleSeekBar.setProgress(scaleSeekBar.getProgress() - 1);
			break;
		case R.id.layout_printer_select:
			// A user with an empty title counts as not logged in and gets the login prompt.
			if(TextUtils.isEmpty(AppContext.currentUser.getTitle())){
				Toast.makeText(StlFilePreviewActivity.this, getResources().getString(R.string.pls_log), Toast.LENGTH_SHORT).show();
				return;
			}
			// One bound printer goes to print settings, more go to printer selection,
			// and none asks the user to bind first.
			if(AppContext.printerCount > 0){
				Intent intent = null;
				if(AppContext.printerCount == 1){
					intent = new Intent(StlFilePreviewActivity.this, StlPrepareSettingActivity.class);
				}else{
					intent = new Intent(StlFilePreviewActivity.this, ChoosePrinterActivity.class);
				}
				// The next screen receives the scale ratio and the model file.
				intent.putExtra("deltaChange", scaleDelta);
				intent.putExtra("ModelFile", modelFile);
				startActivity(intent);
			}else{
				DialogFactory.createHtmlDialog(StlFilePreviewActivity.this, getResources().getString(R.string.select_head_type), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(StlFilePreviewActivity.this, BindOptionActivity.class));   
					}
				}).show();
			}
			break;
		case R.id.layout_printset_edit:
			// Toggles the settings panel between visible and invisible; invisible keeps its space
			// in the layout.
			if(!panelVisible){
				panelLayout.setVisibility(View.VISIBLE);
				panelVisible = true;
			}else{
				panelLayout.setVisibility(View.INVISIBLE);
				panelVisible = false;
			}
			break;
		}
	}
	
	/**
	 * 将模型数据写入stl文件
	 */
	private String writeStlFile() {
		// Writes to a fixed name on external storage, replacing any earlier export, and returns
		// that path whether or not writing succeeded, since errors are only logged.
		File basePath = Environment.getExternalStorageDirectory();
		Log.e("FileName", "filename=" + basePath + "/Upload_OutPut.stl");
		outputPath = basePath + "/Upload_OutPut.stl";
		File stlFile;
		FileOutputStream stlWriter = null;
		try {
			stlFile = new File(outputPath);
			if (!stlFile.exists()) {
				stlFile.createNewFile();
			}
			stlWriter = new FileOutputStream(outputPath);
			stlWriter.write("solid Maker_Base \n".getBytes());
			// Each triangle spans 9 floats. At i % 9 == 0 it writes a facet line with normals i to
			// i+2 and "outer loop"; at each i % 3 == 0 it writes a vertex line with i to i+2; at i
			// % 9 == 6 it writes the closing lines after the third vertex. Thus i = 0, 3 and 6
			// make one facet.
			for (int i = 0; i < vertexData.length; i++) {
				if (i == 0 || (i % 9) == 0) {
					String temp = "facet normal";
					for (int j = i; j < (i + 3); j++) {
						temp += " " + normalData[j];
					}
					stlWriter.write((temp + "\n").getBytes());
					stlWriter.write("outer loop \n".getBytes());
				}
				if (i == 0 || (i % 3) == 0) {
					String temp = "vertex";
					for (int j = i; j < (i + 3); j++) {
						// With the default exportScale of 10 the factor is 1, so coordinates are
						// written as stored.
						temp += " " + vertexData[j] * (exportScale / 10.0f);
					}
					stlWriter.write((temp + "\n").getBytes());
				}
				if ((i % 9) == 6) {
					stlWriter.write("endloop \n".getBytes());
					stlWriter.write("endfacet \n".getBytes());
				}
			}
			stlWriter.write("endsolid Maker_Base\n".getBytes());
			stlWriter.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (stlWriter != null) {
				try {
					stlWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return outputPath;
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
		// Request code 0 starts the export only when permission is granted; code 1 only reports a
		// denial.
		switch (requestCode) {
		case 0:
			if (grantResult[0] == PackageManager.PERMISSION_GRANTED) {
				// 权限申请成功
				String code = "whrite code";
				new StlExportTask().execute(code);
			} else {
				// 权限申请失败
				Toast.makeText(this, "Whrite Denied", Toast.LENGTH_SHORT).show();
			}
			return;
		case 1:
			// 权限申请失败
			if (grantResult[0] != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this, "Whrite Denied", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResult);
	}
	
	/**
	 * 模型导出任务
	 */
	class StlExportTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String code = params[0];
			// Runs writeStlFile off the UI thread and hands its path to onPostExecute.
			String result = writeStlFile();
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The static dialog was created in onPreExecute, which runs on the UI thread before
			// the background work.
			if(prepareDialog != null){
				prepareDialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.e("onPreExcute", "onPreExcute");
			prepareDialog = new ProgressDialog(StlFilePreviewActivity.this);
			prepareDialog.setTitle("正在准备打印");
			prepareDialog.setMessage("正在加载模型数据");
			prepareDialog.setCancelable(false);
			prepareDialog.show();
		}
	}	

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("vonResume", "onResume");
		// This is an app-wide flag, so only the first resume registers the receiver and shows the
		// loading bar. onDestroy clears it for the next preview.
		if (!AppContext.receiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(loadAction);
			receiver = new ModelDownloadReceiver();
			registerReceiver(receiver, filter);
			loadingBar.setVisibility(View.VISIBLE);
			AppContext.receiverRegistered = true;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("vonStart", "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 3D模型下载广播接收器
	 */
	class ModelDownloadReceiver extends BroadcastReceiver {
		private GetBuilder requestBuilder;
		private RequestCall downloadCall;

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (loadAction.equals(intent.getAction())) {
					Log.i("是否接受到广播", "yes");
					// The dialog button cancels the request, deletes the file prepared for it, and
					// closes the screen.
					downloadDialog = DialogFactory.createProgressDialogWithButton(StlFilePreviewActivity.this, getResources().getString(R.string.slicing), false, false, ProgressDialog.STYLE_HORIZONTAL, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							downloadCall.cancel();
							if(modelFileOnDisk != null){
								if(modelFileOnDisk.exists()){
									modelFileOnDisk.delete();
								}
							}
							finish();
						}
					});
					downloadDialog.show();
					File sdDir = Environment.getExternalStorageDirectory();// 获取根目录
					Log.i("是否能写", sdDir.canWrite() ? "yes" : "no");
					String dirString = sdDir + "/3DPrinter/modelfile";
					File dir = new File(dirString);
					File file = new File(dirString + File.separator + modelFile.getFileName());
					// A name that resolves outside the model folder ends with message 5, before
					// any file is created.
					if (!isInsideDirectory(dir, file)) {
						downloadDialog.dismiss();
						messageHandler.sendEmptyMessage(5);
						return;
					}
					modelFileOnDisk = file;
					// A new folder gets an empty file and then a download. In an existing folder,
					// a file already present is loaded with no download; otherwise an empty file
					// is made and the download starts.
					if (!dir.exists()) {
						Log.i("文件夹名", dirString);
						dir.mkdirs();
						file.createNewFile();
					}else{
						//3d模型存在
						if(file.exists()){
							downloadDialog.setProgress(100);
							downloadDialog.dismiss();
							Message msg = new Message();
							msg.obj = dirString + File.separator + modelFile.getFileName();
							msg.what = 1;
							messageHandler.sendMessage(msg);
							return;
						}else{
							file.createNewFile();
						}
					}
					startDownload();
				}
			}catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		
		public void startDownload(){
			requestBuilder = OkHttpUtils.get();
			requestBuilder.url(HttpUtil.getBaseUrl() + modelFile.getUrlPath());
			// 请求对象
			downloadCall = requestBuilder.build();
			// 请求回调
			downloadCall.execute(new FileCallBack(Environment.getExternalStorageDirectory() + "/3DPrinter/modelfile", modelFile.getFileName()) {
				@Override
				public void onError(okhttp3.Call call, Exception e, int id) {
					String errMsg = e.getMessage();
					Log.i("net err", errMsg);
					// The file created before the download is removed, so the next preview does
					// not load it. Only a "timed out" message closes the screen.
					modelFileOnDisk.delete();
					if (errMsg.contains("timed out") == true) {
						Toast.makeText(StlFilePreviewActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
						finish();
					}
					if (errMsg.contains("Socket closed") == true) {
					}
				}

				@Override
				public void onResponse(File response, int id) {
					// 更新UI
					String path = response.getAbsolutePath();
					// The handler was created on the main thread, so case 1 opens the saved file
					// and starts the loader from there.
					Message msg = new Message();
					msg.obj = path;
					msg.what = 1;
					messageHandler.sendMessage(msg);
				}

				@Override
				public void inProgress(float progress, long total, int id) {
					Log.i("下载大小", "" + total);
					Message msg = new Message();
					// Sent as code 3; the handler rounds it and multiplies it by 10 again.
					msg.obj = progress * 10;
					msg.what = 3;
					messageHandler.sendMessage(msg);
					super.inProgress(progress, total, id);
				}
			});
		}
	}
	
}
