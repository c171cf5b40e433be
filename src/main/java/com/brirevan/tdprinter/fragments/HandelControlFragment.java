/*
 * Manual control screen for a printer. Most buttons queue a command through the object returned by
 * exitActivity() on the hosting PreparePrintActivity; the temperature button opens a popup
 * instead. The jog buttons move X, Y or Z, and the extrude buttons act on the index picked in the
 * spinner; both use the step last reported by a ScaleCircleView dial through onScaleChanged. The
 * two dials are built only after their containers have had a layout pass, and setOrientation
 * chooses which control layout is shown. Printer replies arrive through postResponse and pass
 * through a Handler and PrinterCommands.parseTemperatures. They are then written to the value
 * labels and, once it exists, to the temperature popup.
 */
package com.brirevan.tdprinter.fragments;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.PreparePrintActivity;
import com.brirevan.tdprinter.common.PrinterCommands;
import com.brirevan.tdprinter.model.PrinterInfo;
import com.brirevan.tdprinter.util.DialogFactory;
import com.brirevan.tdprinter.views.IrRegularImageButton;
import com.brirevan.tdprinter.views.ScaleCircleView;
import com.brirevan.tdprinter.views.TempControlPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HandelControlFragment extends Fragment implements View.OnClickListener, ScaleCircleView.OnScaleChangeListener {

    /**
     * Read from the activity's intent at the end of bindViews. showTempPopup, setZeroPositions and
     * moveToPrintPositions all dereference it, so it must be non-null before any of their buttons
     * is pressed.
     */
    private PrinterInfo printInfo;

    private LinearLayout confirmAllButton;
    private LinearLayout homeAxesButton;
    private LinearLayout tempButton;
    private TextView statusTextOne;
    private TextView statusTextTwo;
    private TextView statusTextThree;
    private TextView valueX1;
    private TextView valueX2;
    private TextView valueY1;
    private TextView valueY2;
    private TextView valueZ1;
    private TextView valueZ2;

    private TextView tempAnchor;

    private LinearLayout horizontalLayout;
    private LinearLayout verticalLayout;
    private LinearLayout verticalScaleContainer;
    private LinearLayout horizontalScaleContainer;
    private LinearLayout extraAxisLayout;

    /**
     * Both dials stay null until their container's first global layout. The vertical one also
     * stays null until setOrientation is called with a non-horizontal value.
     */
    private ScaleCircleView horizontalScaleView;
    private ScaleCircleView verticalScaleView;

    private View rootView;

    private Spinner layerSpinner;
    private TextView verticalHintText;

    private TextView zUpText;
    private TextView zDownText;
    private IrRegularImageButton primaryButton;
    private IrRegularImageButton secondaryButton;
    private IrRegularImageButton xPlusButton;
    private IrRegularImageButton xMinusButton;
    private IrRegularImageButton yPlusButton;
    private IrRegularImageButton yMinusButton;
    private IrRegularImageButton zPlusButton;
    private IrRegularImageButton zMinusButton;

    /**
     * Created on the first temperature button press and then reused, so it is null until then.
     * updateCoordinates skips it while null.
     */
    private TempControlPopupWindow tempPopup;

    private Map<Integer,TextView> textViewsById = new HashMap<>(3);
    /**
     * Jog distance and extrude amount sent with each command. It stays 1.0 until a dial calls
     * onScaleChanged.
     */
    private Float stepScale = 1.0f;
    /**
     * Zero-based spinner position passed to PrinterCommands.extrude as the index.
     */
    private int selectedIndex = 0;

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment. So
     * postResponse can be called from any thread, and the label updates still run on that thread.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            // Only what == 1 is handled; any other message is ignored.
            switch (msg.what){
                // response text posted through postResponse
                case 1:
                    // msg.obj is always the string given to postResponse. A null response would
                    // fail here at toString().
                    updateCoordinates(PrinterCommands.parseTemperatures(msg.obj.toString()));
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_handle_control,container,false);
        Log.i("HandelControlFragment","onCreateView");

        // bindViews must run first: bindClickListeners uses the button fields it sets, and they
        // are null before that.
        bindViews();
        bindClickListeners();

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.i("HandleControlFragment","onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        Log.i("HandleControlFragment","onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.i("HandleControlFragment","onPause");
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        Log.i("HandleControlFragment","onDestroyView");
        super.onDestroyView();
    }

    private void bindViews() {

        // The z_plus and z_minus ids name these text views, and onClick sends them to
        // moveSelectedAxis (extrusion). The z_up and z_down ids, bound to zPlusButton and
        // zMinusButton, drive the Z moves.
        zUpText = (TextView)rootView.findViewById(R.id.fragment_handle_control_coordinate_container)
                .findViewById(R.id.fragment_handle_control_z_plus_button);
        zDownText = (TextView)rootView.findViewById(R.id.fragment_handle_control_coordinate_container)
                .findViewById(R.id.fragment_handle_control_z_minus_button);
        xPlusButton = (IrRegularImageButton)rootView.findViewById(R.id.fragment_handle_control_x_plus_button);
        xMinusButton = (IrRegularImageButton)rootView.findViewById(R.id.fragment_handle_control_x_minus_button);
        yPlusButton = (IrRegularImageButton)rootView.findViewById(R.id.fragment_handle_control_y_plus_button);
        yMinusButton = (IrRegularImageButton)rootView.findViewById(R.id.fragment_handle_control_y_minus_button);
        zPlusButton = (IrRegularImageButton)rootView.findViewById(R.id.fragment_handle_control_z_up_button);
        zMinusButton = (IrRegularImageButton)rootView.findViewById(R.id.fragment_handle_control_z_down_button);

        primaryButton = (IrRegularImageButton)rootView.findViewById(R.id.fragment_handle_control_play_button);
        secondaryButton = (IrRegularImageButton)rootView.findViewById(R.id.fragment_handle_control_pause_button);

        confirmAllButton = (LinearLayout) rootView.findViewById(R.id.fragment_handle_control_apply_position_button);
        homeAxesButton = (LinearLayout) rootView.findViewById(R.id.fragment_handle_control_home_all_button);
        tempButton = (LinearLayout) rootView.findViewById(R.id.fragment_handle_control_set_temp_button);

        statusTextOne = (TextView) rootView.findViewById(R.id.fragment_handle_control_status_text_one);
        statusTextTwo = (TextView) rootView.findViewById(R.id.fragment_handle_control_status_text_two);
        statusTextThree = (TextView) rootView.findViewById(R.id.fragment_handle_control_status_text_three);
        textViewsById.put(R.id.fragment_handle_control_status_text_one, statusTextOne);
        textViewsById.put(R.id.fragment_handle_control_status_text_two, statusTextTwo);
        textViewsById.put(R.id.fragment_handle_control_status_text_three, statusTextThree);

        // With one indicator the Y labels are never bound and stay null. Later code reads them
        // only when the count is 2 (updateCoordinates) or not 1 (showTempPopup).
        if (PreparePrintActivity.currentPrinter.indicatorAmount > 1) {
            valueX1 = (TextView) rootView.findViewById(R.id.fragment_handle_control_X_target_value);
            valueX2 = (TextView) rootView.findViewById(R.id.fragment_handle_control_X_current_value);
            valueY1 = (TextView) rootView.findViewById(R.id.fragment_handle_control_Y_target_value);
            valueY2 = (TextView) rootView.findViewById(R.id.fragment_handle_control_Y_current_value);
            valueZ1 = (TextView) rootView.findViewById(R.id.fragment_handle_control_Z_target_value);
            valueZ2 = (TextView) rootView.findViewById(R.id.fragment_handle_control_Z_current_value);
        }else{
            valueX1 = (TextView) rootView.findViewById(R.id.fragment_handle_control_X_target_value);
            valueX2 = (TextView) rootView.findViewById(R.id.fragment_handle_control_X_current_value);
            valueZ1 = (TextView) rootView.findViewById(R.id.fragment_handle_control_Z_target_value);
            valueZ2 = (TextView) rootView.findViewById(R.id.fragment_handle_control_Z_current_value);

            extraAxisLayout = (LinearLayout) rootView.findViewById(R.id.fragment_handle_control_extra_axis_layout);
            // Hides the row holding the Y labels, since they are not bound in this branch.
            extraAxisLayout.setVisibility(View.GONE);
        }

        this.tempAnchor = (TextView) rootView.findViewById(R.id.fragment_handle_control_temp_text);

        this.horizontalLayout = (LinearLayout) rootView.findViewById(R.id.h_control_layout);
        this.verticalLayout = (LinearLayout) rootView.findViewById(R.id.v_control_layout);
        this.verticalHintText = (TextView) rootView.findViewById(R.id.fragment_handle_control_v_hint_text);

        horizontalScaleContainer = (LinearLayout) rootView.findViewById(R.id.fragment_handle_control_coordinate_container)
                .findViewById(R.id.fragment_handle_control_horizontal_scale_container);
        // The container's size is 0 until it has been laid out, so the dial is built inside the
        // first global layout callback using the measured width and height.
        horizontalScaleContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = horizontalScaleContainer.getHeight();
                int width = horizontalScaleContainer.getWidth();

                horizontalScaleView = new ScaleCircleView(getActivity(), width, height, 1, HandelControlFragment.this, 0);
                horizontalScaleContainer.addView(horizontalScaleView);

                // The listener removes itself after the first pass so the dial is added only once.
                // Releases before JELLY_BEAN offer only the older method name.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    horizontalScaleContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    horizontalScaleContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        verticalScaleContainer = (LinearLayout) rootView.findViewById(R.id.fragment_handle_control_coordinate_container)
                .findViewById(R.id.fragment_handle_control_vertical_scale_container);

        // Starts in horizontal mode, so the vertical dial is not created yet. horizontalLayout,
        // verticalLayout and verticalHintText must already be bound when this runs.
        setOrientation(LinearLayout.HORIZONTAL);

        layerSpinner = (Spinner) rootView.findViewById(R.id.fragment_handle_control_layer_spinner);
        List<String> spinnerDataList = new ArrayList<>();
        // One spinner entry per indicator, labelled with the layer string plus a 1-based number.
        // For example, 2 indicators give the layer text followed by 1, then by 2; a count of 0
        // leaves the list empty.
        for (int i = 0; i < PreparePrintActivity.currentPrinter.indicatorAmount; ++i) {
            spinnerDataList.add(getResources().getString(R.string.layer) + (i + 1));
        }
        ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item,spinnerDataList);
        layerSpinner.setAdapter(mAdapter);
        layerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is zero-based, matching the index used by PrinterCommands.extrude.
                selectedIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });


        // Expects a Serializable PrinterInfo under the key "data". The cast fails if another type
        // is stored there, and the field stays null if the key is absent.
        printInfo = (PrinterInfo)getActivity().getIntent().getSerializableExtra("data");
    }

    private void bindClickListeners() {
        zUpText.setOnClickListener(this);
        zDownText.setOnClickListener(this);
        xPlusButton.setOnClickListener(this);
        xMinusButton.setOnClickListener(this);
        yPlusButton.setOnClickListener(this);
        yMinusButton.setOnClickListener(this);
        zPlusButton.setOnClickListener(this);
        zMinusButton.setOnClickListener(this);
        primaryButton.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);
        confirmAllButton.setOnClickListener(this);
        homeAxesButton.setOnClickListener(this);
        tempButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener variable serves both confirm dialogs. The command runs only when the dialog
        // invokes the listener, not when the button is pressed.
        DialogInterface.OnClickListener listener = null;
        switch (v.getId()) {
            case R.id.fragment_handle_control_set_temp_button:
                showTempPopup();
                break;
            case R.id.fragment_handle_control_home_all_button:
                listener =new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setZeroPositions();
                    }
                };
                // The confirmed action is setZeroPositions, which sets the extruder and bed
                // temperatures to 0.
                DialogFactory.createHtmlDialog(getActivity(), getString(R.string.dialog_fragment_print_control_confirm_restore_to_zero), listener).show();
                break;
            case R.id.fragment_handle_control_apply_position_button:
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        moveToPrintPositions();
                    }
                };
                // The confirmed action is moveToPrintPositions, which sets the preheat
                // temperatures from printInfo.
                DialogFactory.createHtmlDialog(getActivity(), getString(R.string.dialog_fragment_print_control_confirm_reset_extruder), listener).show();
                break;
            // No confirmation is asked; stopAll is queued at once.
            case R.id.fragment_handle_control_pause_button:
                sendStopCommand();
                break;
            // Queues PrinterCommands.homeAll() with no confirmation.
            case R.id.fragment_handle_control_play_button:
                ((PreparePrintActivity)getActivity()).exitActivity().enqueueCommand(PrinterCommands.homeAll());
                break;
            case R.id.fragment_handle_control_z_plus_button:
                moveSelectedAxis(true);
                break;
            case R.id.fragment_handle_control_z_minus_button:
                moveSelectedAxis(false);
                break;

            // Numeric axes here match moveAxis: 1 is X, 2 is Y, 3 is Z.
            case R.id.fragment_handle_control_x_plus_button:
                moveAxis(1,true);
                break;
            case R.id.fragment_handle_control_x_minus_button:
                moveAxis(1,false);
                break;
            case R.id.fragment_handle_control_y_plus_button:
                moveAxis(2,true);
                break;
            case R.id.fragment_handle_control_y_minus_button:
                moveAxis(2,false);
                break;
            case R.id.fragment_handle_control_z_up_button:
                moveAxis(3,true);
                break;
            case R.id.fragment_handle_control_z_down_button:
                moveAxis(3,false);
                break;
        }
    }

    /**
     * Stores the step used by later jog and extrude commands. It then copies the index to one
     * dial, chosen by whether the vertical layout is GONE. Either dial may still be null
     * before its first layout pass.
     */
    @Override
    public void onScaleChanged(int currentIndex, float currentScale) {
        this.stepScale = currentScale;
        // The dial that is not visible receives the index: the vertical one when the horizontal
        // layout is showing, and the reverse otherwise. This way both dials show the same step
        // after a switch.
        if(verticalLayout.getVisibility() == View.GONE){
            if(verticalScaleView != null)
                verticalScaleView.setScaleViewIndex(currentIndex);
        }else{
            if(horizontalScaleView != null)
                horizontalScaleView.setScaleViewIndex(currentIndex);
        }
    }

    /**
     * Only LinearLayout.HORIZONTAL selects the horizontal layout; any other value selects the
     * vertical one.
     */
    public void setOrientation(int direction){
        if (direction == LinearLayout.HORIZONTAL) {
            Log.i("改变","HORIZONTAL");
            horizontalLayout.setVisibility(View.VISIBLE);
            verticalLayout.setVisibility(View.GONE);
            verticalHintText.setVisibility(View.GONE);


        } else {
            int height = verticalScaleContainer.getHeight();
            int width = verticalScaleContainer.getWidth();

            Log.i("改变","Vertical");
            horizontalLayout.setVisibility(View.GONE);
            verticalLayout.setVisibility(View.VISIBLE);
            verticalHintText.setVisibility(View.VISIBLE);
            // Called after the vertical layout becomes VISIBLE, so the next layout pass measures
            // the container and the global layout listener gets a real size.
            ensureVerticalScaleView();
        }
    }

    /**
     * Does nothing if the popup was never created or is already hidden.
     */
    public void dismissTempPopup() {
        if(this.tempPopup != null && this.tempPopup.isShowing()){
            this.tempPopup.dismiss();
        }
    }

    /**
     * Float.parseFloat trims surrounding whitespace, and Math.round rounds half up to an int. For
     * example, "205.6" gives "206" and "-0.5" gives "0". A non-numeric string throws
     * NumberFormatException, and null throws NullPointerException.
     */
    public String formatRounded(String num) {
        return Math.round(Float.parseFloat(num)) + "";
    }

    public void ensureVerticalScaleView() {
        // The null check keeps later vertical switches from adding another dial once the first has
        // been built.
        if (verticalScaleView == null) {
            ViewTreeObserver viewTreeObserver = verticalScaleContainer.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int height = verticalScaleContainer.getHeight();
                    int width = verticalScaleContainer.getWidth();
                    Log.i("gaohekuan",height+"he"+width);

                    // Built exactly like the horizontal dial except that the last argument is 1
                    // instead of 0.
                    verticalScaleView = new ScaleCircleView(getActivity(), width, height, 1, HandelControlFragment.this, 1);
                    verticalScaleContainer.addView(verticalScaleView);

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        verticalScaleContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        verticalScaleContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    private void showTempPopup(){
        // The starting values are read once, at first creation: valueX2, then valueY2 only when
        // there is more than one indicator, then valueZ2 only with a hot bed. Otherwise empty
        // strings are passed. Later values arrive through updateTemperatures in updateCoordinates.
        if(tempPopup == null){
            tempPopup = new TempControlPopupWindow(getActivity(), printInfo.hasHotBed, printInfo.indicatorAmount,
                    valueX2.getText().toString(), (printInfo.indicatorAmount==1? "":valueY2.getText().toString()), (printInfo.hasHotBed?valueZ2.getText().toString():""),
                    true, printInfo, ((PreparePrintActivity)getActivity()).exitActivity(), true, "");

        }
        // Every press calls toggle on the same popup, anchored at the temperature text.
        tempPopup.toggle(tempAnchor);
    }


    /**
     * Extrudes on the spinner's selected index at feed 600. The down direction negates the step,
     * so a step of 5 is sent as -5.
     */
    private void moveSelectedAxis(boolean upDirection){
        ((PreparePrintActivity)getActivity()).exitActivity().enqueueCommand(
                upDirection?(PrinterCommands.extrude(this.selectedIndex, this.stepScale, 600)) :
                            (PrinterCommands.extrude(this.selectedIndex, -1 * this.stepScale, 600)));
    }

    /**
     * Axis 1 is X, 2 is Y and 3 is Z. Every move is wrapped as startMove, moveAxis, finishMove, in
     * that order. X and Y use feed 3000 and Z uses 600. A negative direction negates the step,
     * e.g. 10 becomes -10.
     */
    private void moveAxis(int axis,boolean add){
        if(add){
            if(axis==1){
                ((PreparePrintActivity)getActivity()).exitActivity().enqueueCommand(PrinterCommands.startMove());
                ((PreparePrintActivity)getActivity()).exitActivity().enqueueCommand(PrinterCommands.moveAxis("X", this.stepScale, 3000));
            }else if(axis==2){
                ((PreparePrintActivity)getActivity()).exitActivity().enqueueCommand(PrinterCommands.startMove());
                ((PreparePrintActivity)getActivity()).exitActivity().enqueueCommand(PrinterCommands.moveAxis("Y", this.stepScale, 3000));
            }else if(axis==3){
                ((PreparePrintActivity)getActivity()).exitActivity().enqueueCommand(PrinterCommands.startMove());
                ((PreparePrintActivity)getActivity()).exitActivity().enqueueCommand(PrinterCommands.moveAxis("Z", this.stepScale, 600));
            }else{
                // An axis outside 1 to 3 queues nothing. Returning here also skips finishMove, so
                // no lone finishMove is sent.
                return;
            }
        }else{
            if(axis==1){
                ((PreparePrintActivity)getActivity()).exitActivity().enqueueCommand(PrinterCommands.startMove());
                ((PreparePrintActivity)getActivity()).exitActivity().enqueueCommand(PrinterCommands.moveAxis("X", -1*this.stepScale, 3000));
            }else if(axis==2){
                ((PreparePrintActivity)getActivity()).exitActivity().enqueueCommand(PrinterCommands.startMove());
                ((PreparePrintActivity)getActivity()).exitActivity().enqueueCommand(PrinterCommands.moveAxis("Y", -1*this.stepScale, 3000));
            }else if(axis==3){
                ((PreparePrintActivity)getActivity()).exitActivity().enqueueCommand(PrinterCommands.startMove());
                ((PreparePrintActivity)getActivity()).exitActivity().enqueueCommand(PrinterCommands.moveAxis("Z", -1*this.stepScale, 600));
            }else{
                return;
            }
        }
        ((PreparePrintActivity)getActivity()).exitActivity().enqueueCommand(PrinterCommands.finishMove());
    }

    /**
     * Wraps the raw reply as a what == 1 message, so parsing and view updates happen in
     * messageHandler rather than on the caller's thread.
     */
    public void postResponse(String response){
        Message msg = new Message();
        msg.what = 1;
        msg.obj = response;
        messageHandler.sendMessage(msg);
    }

    /**
     * Expects at least three entries, each in the form "a / b". Entry 0 feeds the X labels, 1 the
     * Y labels and 2 the Z labels. For example, "200.4 / 210.0" splits into "200.4" and "210.0"
     * and is shown as "200" and "210". An entry without " / " throws
     * ArrayIndexOutOfBoundsException.
     */
    private void updateCoordinates(String[] coordinateStr) {
        Log.i("currentThread", Thread.currentThread().getName());
        // Only indicator counts of exactly 2 or 1 update anything; any other count leaves the
        // views unchanged.
        if (((PreparePrintActivity) getActivity()).currentPrinter.indicatorAmount == 2) {
            valueX1.setText(formatRounded(coordinateStr[0].split(" / ")[0]));
            valueX2.setText(formatRounded(coordinateStr[0].split(" / ")[1]));
            valueY1.setText(formatRounded(coordinateStr[1].split(" / ")[0]));
            valueY2.setText(formatRounded(coordinateStr[1].split(" / ")[1]));
            valueZ1.setText(formatRounded(coordinateStr[2].split(" / ")[0]));
            valueZ2.setText(formatRounded(coordinateStr[2].split(" / ")[1]));
            // The labels are already set at this point, so returning only skips the popup update.
            if(tempPopup == null)
                return;
            tempPopup.updateTemperatures(
                    formatRounded(coordinateStr[0].split(" / ")[0]),
                    formatRounded(coordinateStr[0].split(" / ")[1]),
                    formatRounded(coordinateStr[1].split(" / ")[0]),
                    formatRounded(coordinateStr[1].split(" / ")[1]),
                    formatRounded(coordinateStr[2].split(" / ")[0]),
                    formatRounded(coordinateStr[2].split(" / ")[1])
            );
        } else if (((PreparePrintActivity) getActivity()).currentPrinter.indicatorAmount == 1) {
            // Entry 1 is ignored here because the Y labels are unbound with a single indicator.
            valueX1.setText(formatRounded(coordinateStr[0].split(" / ")[0]));
            valueX2.setText(formatRounded(coordinateStr[0].split(" / ")[1]));
            valueZ1.setText(formatRounded(coordinateStr[2].split(" / ")[0]));
            valueZ2.setText(formatRounded(coordinateStr[2].split(" / ")[1]));
            if(tempPopup == null)
                return;
            // Empty strings fill the two Y slots so the argument order stays the same as in the
            // two-indicator call.
            tempPopup.updateTemperatures(
                    formatRounded(coordinateStr[0].split(" / ")[0]),
                    formatRounded(coordinateStr[0].split(" / ")[1]),
                    "",
                    "",
                    formatRounded(coordinateStr[2].split(" / ")[0]),
                    formatRounded(coordinateStr[2].split(" / ")[1])
            );
        }
    }

    /**
     * Queued directly, with no confirmation dialog.
     */
    private void sendStopCommand() {
        ((PreparePrintActivity)getActivity()).exitActivity().enqueueCommand(PrinterCommands.stopAll());
    }

    /**
     * Uses printInfo from the intent, not PreparePrintActivity.currentPrinter, to decide whether
     * to include extruder 1 and the bed.
     */
    private void setZeroPositions(){
        ((PreparePrintActivity)getActivity()).exitActivity().enqueueCommand(PrinterCommands.setExtruderTemperature(0,0));
        if(printInfo.indicatorAmount > 1) {
            ((PreparePrintActivity)getActivity()).exitActivity().enqueueCommand(PrinterCommands.setExtruderTemperature(1,0));
        }
        if(printInfo.hasHotBed){
            ((PreparePrintActivity)getActivity()).exitActivity().enqueueCommand(PrinterCommands.setBedTemperature(0));
        }
    }
    /**
     * The preheat values are rounded before sending; for example, 199.5 becomes 200. Extruder 1
     * and the bed follow the same printInfo checks as setZeroPositions.
     */
    private void moveToPrintPositions(){
        ((PreparePrintActivity)getActivity()).exitActivity().enqueueCommand(PrinterCommands.setExtruderTemperature(0,Math.round(printInfo.preHeatEtemp)));
        if(printInfo.indicatorAmount > 1) {
            ((PreparePrintActivity)getActivity()).exitActivity().enqueueCommand(PrinterCommands.setExtruderTemperature(1,Math.round(printInfo.preHeatEtemp)));
        }
        if(printInfo.hasHotBed){
            ((PreparePrintActivity)getActivity()).exitActivity().enqueueCommand(PrinterCommands.setBedTemperature(Math.round(printInfo.preHeatBtemp)));
        }
    }
}
