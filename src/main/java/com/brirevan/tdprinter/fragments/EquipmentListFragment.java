/*
 * Hosts three pager pages (NetPrinterListFragment, LanPrinterListFragment, CameraListFragment)
 * behind tab labels, and opens a popup menu whose choice starts one of three bind screens.
 * onCreateView finds the views, builds the pager and binds listeners. Each onResume requests the
 * user's bound printers over HTTP. The reply reaches the handler, which parses it into printers,
 * pairs each printer with a PrintConfig kept in printerStates, and prunes
 * AppContext.printerSettings to the ids still present. Tab colors and a sliding indicator follow
 * the pager through onPageSelected and onPageScrolled, which share currentPage.
 */
package com.brirevan.tdprinter.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.AddCamActivity;
import com.brirevan.tdprinter.activities.BindLanDeviceActivity;
import com.brirevan.tdprinter.activities.BindingDeviceActivity;
import com.brirevan.tdprinter.activities.MainActivity;
import com.brirevan.tdprinter.common.IntListener;
import com.brirevan.tdprinter.db.NetPrinterDao;
import com.brirevan.tdprinter.model.PrintConfig;
import com.brirevan.tdprinter.model.PrintItem;
import com.brirevan.tdprinter.net.HttpUtil;
import com.brirevan.tdprinter.util.EzLoginLauncher;
import com.brirevan.tdprinter.util.PermissionUtils;
import com.brirevan.tdprinter.generator.bean.NetPrinter;
import com.brirevan.tdprinter.views.BindDeviceMenuPopupWindow;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZDeviceInfo;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EquipmentListFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener, IntListener, Serializable,MainActivity.PermissionCallback {

    private static String[] phoneStatePermissions = {Manifest.permission.READ_PHONE_STATE};
    private View rootView;
    private RelativeLayout headerLayout;
    private TextView netTab, lanTab, cameraTab;
    private ImageView indicator;
    /**
     * One third of the screen width less the header's left padding, set in initIndicator;
     * onPageScrolled moves the indicator in steps of this width.
     */
    private int indicatorWidth;
    private LinearLayout addLayout;//设备添加发生器
    private BindDeviceMenuPopupWindow bindMenu;
    private NetPrinterListFragment netFragment;
    private LanPrinterListFragment lanFragment;
    private CameraListFragment cameraFragment;
    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    private int currentPage;
    private String accessToken;
    /**
     * Pager pages in tab order: 0 net, 1 LAN, 2 camera. onClick and onPageSelected rely on this
     * order.
     */
    private List<Fragment> fragments = new ArrayList<>(3);
    /**
     * Printers parsed from the last bound-printer reply, rebuilt from scratch on each one.
     */
    private List<PrintItem> printers = new ArrayList<>();
    /**
     * True when the EZOpenSDK access token is non-null and non-empty; setupViewPager, onGranted
     * and the camera branch of onCode recompute it.
     */
    private boolean hasToken = false;
    /**
     * One PrintConfig per entry of printers, at the same index, so a printer's settings object can
     * outlive a reload.
     */
    private List<PrintConfig> printerStates = new ArrayList<>();
    /**
     * Created while the fragment is constructed, so messages run on that thread's looper; the HTTP
     * callback passes its body here instead of touching fragment state itself.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what 1 (a reply body) is acted on; the failure message with what 5 falls
            // through and leaves printers as they were.
            if (msg.what == 1) {
                String data = msg.obj.toString();

                // Clearing happens before the success check, so a reply with success false leaves
                // printers empty while printerStates stays untouched.
                if (printers.size() > 0) {
                    printers.clear();
                }

                PrintItem printer;
                NetPrinter netPrinter;
                try {
                    JSONObject mainObj = new JSONObject(data);
                    if (mainObj.getBoolean("success")) {
                        JSONArray array = mainObj.getJSONArray("rows");
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                // getString and getBoolean throw JSONException on a missing key,
                                // which ends the loop in the catch below with only the earlier
                                // rows added and no state sync.
                                printer = new PrintItem(obj.getString("printerId"),
                                        obj.getString("manufacturerName"),
                                        obj.getString("printerTypeName"),
                                        obj.getString("printerAlias"),
                                        obj.getString("printerTypeImage"),
                                        obj.getString("printerSerialNumber"),
                                        obj.getBoolean("status"),null,null);
                                // A new NetPrinterDao is opened per row; a local record for this
                                // printer id supplies the stored default camera serial that
                                // setStatus receives.
                                netPrinter = new NetPrinterDao(getActivity()).findByPrinterId(printer.getId());
                                if (netPrinter != null) {
                                    printer.setStatus(netPrinter.getDefaultCamSerial());
                                }
                                printers.add(printer);
                            }
                        }

                        // Counts every row of the reply; with no rows this is 0.
                        AppContext.printerCount = array.length();
                        // A printer is made current automatically only when it is the only one;
                        // with several, the current printer is left as it was.
                        if(printers.size() == 1){
                            AppContext.currentPrinterId = printers.get(0).getId();
                            AppContext.currentPrinter = printers.get(0);
                        }

                        // Keep printerStates the same length as printers, so the loop below can
                        // pair them by index. Each PrintConfig stays with its printer across
                        // reloads while the printer keeps its place; the loop below gives a
                        // printer a new config where the one at its place was made for another.
                        if (printers.size() != printerStates.size()) {
                            if (printers.size() == 0) {
                                printerStates.clear();
                            } else if (printerStates.size() > printers.size()) {
                                // Walks both lists by index, dropping a state whose printer
                                // differs from the one at that place or lies past the end of
                                // printers, until the sizes match. E.g. printers [A, C] and states
                                // [A, B, C]: index 0 matches, index 1 holds B against C so B is
                                // removed, leaving [A, C] and ending the loop.
                                int index = 0;
                                while (index < printerStates.size()) {
                                    if (printers.size() == printerStates.size()) {
                                        break;
                                    }
                                    if (index >= printers.size() || !printers.get(index).getId().equals(printerStates.get(index).getPrinter().getId())) {
                                        printerStates.remove(index);
                                    } else {
                                        index++;
                                    }
                                }

                            } else {
                                // start equals printerStates.size(), so configs are appended only
                                // for the trailing printers. E.g. 3 printers and 1 state: diff 2,
                                // start 1, configs made for printers 1 and 2.
                                int diff = printers.size() - printerStates.size();
                                int start = printers.size() - diff;
                                for (int i = start; i < printers.size(); i++) {
                                    printerStates.add(new PrintConfig(printers.get(i)));
                                }
                            }
                        }

                        // After resizing, an index whose state belongs to another printer gets a
                        // fresh config; then every printer is handed its state through
                        // setSettings.
                        for (int i = 0; i < printers.size(); i++) {
                            if (!printers.get(i).getId().equals(printerStates.get(i).getPrinter().getId())) {
                                printerStates.set(i, new PrintConfig(printers.get(i)));
                            }
                            printers.get(i).setSettings(printerStates.get(i));

                        }
                        // Runs only after a successful reply, so settings are dropped only for
                        // printers absent from a reply that succeeded.
                        pruneBoundDevices();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Pages are served through the activity's fragment manager. The method ends by registering
     * this fragment as MainActivity's PermissionCallback, whose onGranted reads the token and
     * opens login when none exists.
     */
    private void setupViewPager() {
        initFragments();
        pagerAdapter = new FragmentPagerAdapter(getActivity().getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public android.support.v4.app.Fragment getItem(int position) {
                return fragments.get(position);
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // Without an initialized SDK, hasToken keeps its previous value, which is false on a new
        // fragment.
        if (AppContext.ezSdkInitialized) {
            hasToken = EZOpenSDK.getInstance().getEZAccessToken().getAccessToken() != null && EZOpenSDK.getInstance().getEZAccessToken().getAccessToken().length() != 0;
        }
        ((MainActivity) getActivity()).setPermissionCallback(this);
    }

    /**
     * Splits the usable width into three equal slots, one per tab. E.g. a 1080 px screen with 30
     * px padding gives 350 px per slot. It needs headerLayout, so findViews calls it last.
     */
    private void initIndicator() {
        int padding = headerLayout.getPaddingLeft();
        Log.i("左边padding", padding + "");
        indicator = (ImageView) rootView.findViewById(R.id.indicator);
        Display display = getActivity().getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        indicatorWidth = (metrics.widthPixels - padding) / 3;
    }

    private void findViews() {
        addLayout = (LinearLayout) rootView.findViewById(R.id.layout_add);
        headerLayout = (RelativeLayout) rootView.findViewById(R.id.header);
        netTab = (TextView) rootView.findViewById(R.id.tv_net_tab);
        lanTab = (TextView) rootView.findViewById(R.id.tv_lan_tab);
        cameraTab = (TextView) rootView.findViewById(R.id.tv_camera_tab);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        initIndicator();
    }

    private void bindListeners() {
        viewPager.addOnPageChangeListener(this);
        netTab.setOnClickListener(this);
        lanTab.setOnClickListener(this);
        cameraTab.setOnClickListener(this);
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showBindMenu();
            }
        });
    }

    /**
     * The bundle carries this fragment under "parentFrag", which the net and camera pages receive
     * and which needs the class to be Serializable; the LAN page gets no arguments. Pages are
     * created once, kept in their fields, then appended in tab order.
     */
    private void initFragments() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("parentFrag", this);
        if (netFragment == null) {
            netFragment = new NetPrinterListFragment();
            netFragment.setArguments(bundle);
        }

        if (lanFragment == null) {
            lanFragment = new LanPrinterListFragment();
        }

        if (cameraFragment == null) {
            cameraFragment = new CameraListFragment();
            cameraFragment.setArguments(bundle);
        }

        fragments.add(netFragment);
        fragments.add(lanFragment);
        fragments.add(cameraFragment);
    }

    /**
     * The popup is built once; as its listener, this fragment gets the chosen item through onCode.
     */
    private void showBindMenu() {
        if (bindMenu == null) {
            bindMenu = new BindDeviceMenuPopupWindow(getActivity());
            bindMenu.setListener(this);
        }
        bindMenu.showAt(addLayout);
    }

    /**
     * Removes entries from AppContext.printerSettings whose key matches no printer id in printers.
     */
    private void pruneBoundDevices(){
        boolean hasPrinter;
        // Each key is looked up in printers by a linear scan; a key found nowhere is removed
        // through the iterator, so the walk over the key set can go on.
        for(Iterator<String> it = AppContext.printerSettings.keySet().iterator(); it.hasNext();){
            String deviceId = it.next();
            hasPrinter = false;
            int i = 0;
            while(i < printers.size()){
                if(deviceId.equals(printers.get(i).getId())){
                    hasPrinter = true;
                    break;
                }
                hasPrinter = false;
                i++;
            }

            if(!hasPrinter){
                it.remove();
            }
        }
    }

    @Override
    public void onGranted() {
        if (!AppContext.ezSdkInitialized) {
            AppContext.initEzSdk();
        }
        accessToken = EZOpenSDK.getInstance().getEZAccessToken().getAccessToken();
        hasToken = accessToken != null && accessToken.length() != 0;
        if (!hasToken) {
            EzLoginLauncher.openLoginPage2(getActivity());
        }
    }

    @Override
    public void onCode(int code) {
        // 1 opens BindingDeviceActivity, but only for a user whose title is non-null and
        // non-empty, otherwise it shows the login-first message; 2 opens BindLanDeviceActivity
        // with isEdit false; 3 opens AddCamActivity once permission and token allow.
        switch (code) {
            case 1:
                if (AppContext.currentUser.getTitle() == null || AppContext.currentUser.getTitle().length() <= 0) {

                    Toast.makeText(getActivity(), getResources().getString(R.string.text_login_first), Toast.LENGTH_SHORT).show();

                } else {
                    Intent intent = new Intent(getActivity(), BindingDeviceActivity.class);
                    getActivity().startActivity(intent);
                }
                break;
            case 2:
                Intent addLanPrinter = new Intent(getActivity(), BindLanDeviceActivity.class);
                addLanPrinter.putExtra("isEdit", false);
                getActivity().startActivity(addLanPrinter);
                break;
            case 3:
                final Intent intent = new Intent(getActivity(), AddCamActivity.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Only the first of PermissionUtils.PERMISSIONS is checked; if it is denied,
                    // the dialog asks for the whole array with request code 20 and the camera
                    // screen is not opened on this tap.
                    if (ContextCompat.checkSelfPermission(getActivity(), PermissionUtils.PERMISSIONS[0]) != PackageManager.PERMISSION_GRANTED) {
                        PermissionUtils.showPermissionDialog(
                                getActivity(),
                                20,
                                PermissionUtils.PERMISSIONS,
                                getString(R.string.permission_phone_state_rationale),
                                getString(R.string.lib_permission_dialog_cancel));
                    } else {
                        if (!AppContext.ezSdkInitialized) {
                            AppContext.initEzSdk();
                        }
                        // The same token check as onGranted, done inline so the camera screen
                        // opens on this tap when a token exists.
                        accessToken = EZOpenSDK.getInstance().getEZAccessToken().getAccessToken();
                        hasToken = accessToken != null && accessToken.length() != 0;
                        if (!hasToken) {
                            EzLoginLauncher.openLoginPage2(getActivity());
                        } else {
                            startActivity(intent);
                        }
                    }
                } else {
                    // Before Android 6.0 the permission is granted at install, so only the token
                    // is checked.
                    onGranted();
                    if (hasToken) startActivity(intent);
                }
                break;
        }


    }

    public void onDeviceListChanged(List<EZDeviceInfo> devices) {

    }


    /**
     * The current user's title is sent as userId. The callback turns both outcomes into messages
     * for handler, so parsing and list changes run on the handler's thread.
     */
    public void loadBoundPrinters() {
        String param = "?userId=" + AppContext.currentUser.getTitle();
        HttpUtil.getWithLocale("/mobile/listuserbindedprinters" + param, new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once here as text and parsed later by the handler.
                String data = response.body().string();
                Message msg = new Message();
                msg.obj = data;
                msg.what = 1;
                handler.sendMessage(msg);
            }


            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = new Message();
                msg.obj = "";
                msg.what = 5;
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i("EquipmentListFragment", "onAttach");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Tab ids map to pager pages 0 to 2 with a smooth scroll; onPageSelected then updates
            // the colors.
            case R.id.tv_net_tab:
                viewPager.setCurrentItem(0,true);
                break;
            case R.id.tv_lan_tab:
                viewPager.setCurrentItem(1,true);
                break;
            case R.id.tv_camera_tab:
                viewPager.setCurrentItem(2,true);
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("Thread1", Thread.currentThread().getId() + "");
        rootView = inflater.inflate(R.layout.fragment_equipment_list, container, false);
        findViews();
        setupViewPager();
        bindListeners();
        return rootView;
    }

    @Override
    public void onDetach() {
        Log.i("EquipmentListFragment", "onDetach");
        super.onDetach();

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Places the indicator from the page being left (currentPage), the page at the left of the
     * swipe (position) and positionOffset; pages 0 and 2 are inset by a sixth of a slot. With a
     * 350 px slot and offset 0.5: from page 0 the margin is 0+175+58 = 233; from page 1 it is
     * 350-175 = 175 swiping left or 350+175 = 525 swiping right; from page 2 it is 700-175-58 =
     * 467. Other pairs keep the margin.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
        if (currentPage == 0 && position == 0) {
            params.leftMargin = (int) (currentPage * indicatorWidth + positionOffset * indicatorWidth + indicatorWidth / 6);
        } else if (currentPage == 1 && position == 0) {
            params.leftMargin = (int) (currentPage * indicatorWidth + (positionOffset - 1) * indicatorWidth);
        } else if (currentPage == 2 && position == 1) {
            params.leftMargin = (int) (currentPage * indicatorWidth + (positionOffset - 1.0f) * indicatorWidth - indicatorWidth / 6);
        } else if (currentPage == 1 && position == 1) {
            params.leftMargin = (int) (currentPage * indicatorWidth + positionOffset * indicatorWidth);
        }

        indicator.setLayoutParams(params);
    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                netTab.setTextColor(getResources().getColor(R.color.colorHeaderTitle));
                lanTab.setTextColor(getResources().getColor(R.color.colorHeader));
                cameraTab.setTextColor(getResources().getColor(R.color.colorHeader));
                break;
            case 1:
                netTab.setTextColor(getResources().getColor(R.color.colorHeader));
                lanTab.setTextColor(getResources().getColor(R.color.colorHeaderTitle));
                cameraTab.setTextColor(getResources().getColor(R.color.colorHeader));
                lanFragment.reloadPrinters();
                break;
            case 2:
                netTab.setTextColor(getResources().getColor(R.color.colorHeader));
                lanTab.setTextColor(getResources().getColor(R.color.colorHeader));
                cameraTab.setTextColor(getResources().getColor(R.color.colorHeaderTitle));
                break;
        }
        currentPage = position;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("EquipmentListFragment", "onDetach");
    }

    @Override
    public void onResume() {
        Log.i("EquipmentListFragment", "onResume");
        super.onResume();
        Log.i("第几页", currentPage + "");
        if (currentPage == 1) {
            lanFragment.reloadPrinters();
            Log.i("LanPrinterListFragment", "llldldl");
        }
        loadBoundPrinters();
    }
}
