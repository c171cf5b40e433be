/*
 * Lets the user pick one value for a single slice parameter, received as a PrintParams in the
 * "paramsSetting" extra, and returns it through setResult. In value-list mode a tapped value is
 * posted to the server and returned only after the JSON reply reports success; new values can be
 * added through AddNewParamsActivity and are merged in sorted order. In option mode the entries
 * come from locale-specific key/value maps, and a tap is returned right away. The choice lives in
 * the global AppContext.selectedParamIndex, which loadParams seeds from the recommended value and
 * the confirm button reads. onCreate must run loadParams before initViews because the adapter is
 * built from the lists that loadParams fills.
 */
package com.brirevan.tdprinter.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.adapter.StlSettingParamsAdapter;
import com.brirevan.tdprinter.base.BaseActivity;
import com.brirevan.tdprinter.common.FullyLinearLayoutManager;
import com.brirevan.tdprinter.common.ViewItemListener;
import com.brirevan.tdprinter.model.PrintParams;
import com.brirevan.tdprinter.net.HttpUtil;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StlSettingParamsActivity extends BaseActivity implements View.OnClickListener, ViewItemListener {

    /**
     * Filled by loadParams and shown by initViews only when non-null.
     */
    private String title;
    private String subtitle;

    private LinearLayout confirmLayout;
    private RecyclerView recyclerView;
    //声明适配器
    private StlSettingParamsAdapter adapter;
    //声明列表布局管理器
    private FullyLinearLayoutManager layoutManager;
    //这个列表要显示的数据
    private List<String> dataList;
    //获取从上一个页面传过来的数据
    private Intent intent;
    //定义出参数
    private PrintParams sliceParams;
    //是否是中文界面
    private boolean chineseLocale;
    //设置item内的控件
    private int[] itemIds;
    //点击了这个list的某一项
    private int selectedIndex;
    //这个切片参数的名字，前面页面填充上去的
    private TextView titleView;
    //这个切片参数的注释 (输入)，前面页面填充上去的
    private TextView subtitleView;

    //添加新的数据按钮
    private RelativeLayout addLayout;
    //当前界面的参数索引
    private String sliceType;

    /**
     * Option-mode data: one map per option, in Chinese and English, plus keyList with the display
     * keys taken from the locale's maps. In value-list mode they stay empty, and initViews and
     * onStringClick test cnParamMaps for emptiness to tell the two modes apart.
     */
    private List<Map<String, String>> cnParamMaps;
    private List<Map<String, String>> enParamMaps;
    private List<String> keyList;



    /**
     * Created on the UI thread, so it receives the network callback's results there: what 1
     * carries the response body, and what 2 signals a request failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        String string = msg.obj.toString();
                        Log.i("newParams", string);
                        JSONObject obj = new JSONObject(string);
                        // A missing "success" key makes getBoolean throw JSONException, which is
                        // handled the same as a reported failure.
                        if (obj.getBoolean("success")) {
                            Toast.makeText(StlSettingParamsActivity.this, getResources().getString(R.string.modify_successfully), Toast.LENGTH_SHORT).show();
                            // The tapped index becomes the global selection only after the server
                            // confirms. The result carries both the chosen value and the full
                            // list.
                            AppContext.selectedParamIndex = selectedIndex;
                            adapter.notifyDataSetChanged();
                            Intent intent = new Intent();
                            intent.putExtra("paramsResult", dataList.get(AppContext.selectedParamIndex));
                            intent.putStringArrayListExtra("paramsDatas", (ArrayList<String>) dataList);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Toast.makeText(StlSettingParamsActivity.this, getResources().getString(R.string.modify_failed), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(StlSettingParamsActivity.this, getResources().getString(R.string.modify_failed), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    Toast.makeText(StlSettingParamsActivity.this, getResources().getString(R.string.tip_tips_4), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private void loadParams() {
        // Chinese mode depends on the locale's country containing "CN": zh_CN gives true, en_US
        // gives false.
        if (getResources().getConfiguration().locale.getCountry().contains("CN")) {
            chineseLocale = true;
        } else {
            chineseLocale = false;
        }
        intent = getIntent();
        if (intent.getSerializableExtra("paramsSetting") != null) {
            sliceParams = (PrintParams) intent.getSerializableExtra("paramsSetting");
            //当前界面的索引，用来请求刷新数据
            if (!sliceParams.hasNoEditIndex()) {
                // Left null when there is no edit index. It is sent as the "type" form field and
                // passed on as "slicIndex".
                sliceType = sliceParams.getEditIndex();
            }
            //获取小标题和副标题
            //如果是中文语言就是中文，如果是其他语言就是其他语言
            title = sliceParams.getParamsName();
            if (chineseLocale) {
                subtitle = sliceParams.getRemark();
            } else {
                subtitle = sliceParams.getEnRemark();
            }
            //上面获取了切片参数界面传过来的参数对象
            dataList = new ArrayList<>();
            cnParamMaps = new ArrayList<>();
            enParamMaps = new ArrayList<>();
            keyList = new ArrayList<>();

            if (sliceParams.getValueList() != null) {
                dataList = sliceParams.getValueList();


                if (sliceParams.getRecommendValue() != null) {
                    //现在只知道推荐的是什么值，需要知道值对应的索引
                    AppContext.selectedParamIndex = dataList.indexOf(sliceParams.getRecommendValue());
                    //根据索引初始化这个列表的选中项
                } else {
                    AppContext.selectedParamIndex = -1;
                }

            } else if (sliceParams.getStringParams() != null) {
                cnParamMaps = sliceParams.getStringParams();
                enParamMaps = sliceParams.getEnStringParams();
                // Each key of each locale map is added to keyList until one maps to the
                // recommended value; that map's position becomes the selection. For example, maps
                // [{A:"1"},{B:"2"}] with recommendation "2" give keyList [A,B] and selection 1.
                // With no match the selection stays -1.
                AppContext.selectedParamIndex = -1;

                for (int i = 0; i < cnParamMaps.size(); i++) {
                    if (getResources().getConfiguration().locale.getCountry().contains("CN")) {
                        for (String value : cnParamMaps.get(i).keySet()) {
                            Log.i("value", String.valueOf(sliceParams.getRecommendValue()));
                            keyList.add(value);
                            //得是有参照物的情况下，才能反向知道当前的索引
                            if (cnParamMaps.get(i).get(value).equals(sliceParams.getRecommendValue())) {
                                AppContext.selectedParamIndex = cnParamMaps.indexOf(cnParamMaps.get(i));
                                break;
                            }
                        }
                    } else {
                        for (String value : enParamMaps.get(i).keySet()) {
                            Log.i("value", String.valueOf(sliceParams.getRecommendValue()));
                            keyList.add(value);
                            //得是有参照物的情况下，才能反向知道当前的索引
                            if (enParamMaps.get(i).get(value).equals(sliceParams.getRecommendValue())) {
                                AppContext.selectedParamIndex = enParamMaps.indexOf(enParamMaps.get(i));
                                break;
                            }
                        }
                    }
                }

            }
        }

        // The two child view ids of the single list-item layout, handed to the adapter.
        itemIds = new int[]{
                //列表布局里面只有一个item 就是这个 所以看这两个ID
                R.id.param_label, R.id.param_state
        };
    }

    /**
     * Posts userId, printerId, the chosen value and the parameter type as a form. Both callbacks
     * only post messages to handler, so no view is touched from the callback.
     */
    private void uploadParam(String printParam) {
        FormBody.Builder builder = new FormBody.Builder();

        builder.add("userId", AppContext.currentUser.getTitle());
        builder.add("printerId", AppContext.currentPrinterId);
        builder.add("value", printParam);
        builder.add("type", sliceType);

        HttpUtil.postForm(this, builder, "/mobile/createcustomsliceparameters", new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseText = response.body().string();
                Message message = new Message();
                message.obj = responseText;
                message.what = 1;
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * The adapter gets the same dataList instance plus the maps and keys for the current locale.
     * The add row is hidden when fixed options exist, because those cannot be extended.
     */
    private void initViews() {
        confirmLayout = (LinearLayout) findViewById(R.id.confirm_button);
        recyclerView = (RecyclerView) findViewById(R.id.setting_recycleView);
        //适配器。用某一组数据、切片参数界面和item布局来初始化适配器
        //语言不一样，参数来源不一样
        if (getResources().getConfiguration().locale.getCountry().contains("CN")) {
            adapter = new StlSettingParamsAdapter(this, dataList, cnParamMaps, keyList, itemIds);
        } else {
            adapter = new StlSettingParamsAdapter(this, dataList, enParamMaps, keyList, itemIds);
        }

        // Taps on list rows come back through onStringClick.
        adapter.setClickListener(this);
        //初始化列表布局管理器
        //为了让列表能够跟随整个滚动布局
        layoutManager = new FullyLinearLayoutManager(this);
        //给RecycleView设置布局管理器
        recyclerView.setLayoutManager(layoutManager);
        //设置适配器
        recyclerView.setAdapter(adapter);

        //初始化标题栏控件
        titleView = (TextView) findViewById(R.id.params_title);
        subtitleView = (TextView) findViewById(R.id.params_subtitle);

        addLayout = (RelativeLayout) findViewById(R.id.add_param_layout);

        //更新标题栏
        if (title != null) {
            titleView.setText(title);
        }

        if (subtitle != null) {
            subtitleView.setText(subtitle);
        }

        //有了数据表示是给定范围的 也就是给定了选项就不需要再添加额外的选项
        if (cnParamMaps.size() > 0) {
            addLayout.setVisibility(View.GONE);
        }
    }

    private void setListeners() {
        confirmLayout.setOnClickListener(this);
        addLayout.setOnClickListener(this);
    }

    @Override
    public void onObjectClick(View view, Object object, int position) {

    }

    @Override
    public void onStringClick(View view, String data, int position) {
        // Option mode stores the selection and returns the tapped text at once, without
        // paramsDatas. Value mode sends the value to the server and waits for the reply in
        // handler.
        Log.i("选项的数据", data);
        //回传了被选中的数据的索引
        selectedIndex = position;
        //在这里来调用网络请求
        if (cnParamMaps.size() > 0 ) {
            //表示这是有对应的值的
            Toast.makeText(this, getResources().getString(R.string.modify_successfully), Toast.LENGTH_SHORT).show();
            AppContext.selectedParamIndex = selectedIndex;
            adapter.notifyDataSetChanged();
            Intent intent = new Intent();
            intent.putExtra("paramsResult", data);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            uploadParam(data);
        }
    }

    /**
     * onActivityResult负责接收待结果的Activity返回的结果
     * 在里面拿到结果并且处理，
     *
     * @param requestCode 请求码 从StartActivityForResult中传入的
     *                    表示我是从哪个地方开启了待返回值的Activity
     *                    也就是哪个按钮
     * @param resultCode  结果码
     * @param datas       Intent对象，数据都放在这里
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent datas) {
        // Request code 1 is the add-value screen opened by the add button.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case 1:
                    //获取到从另一个Activity中传过来的数据
                    dataList.add(datas.getStringExtra("addedData"));
                    String[] str = dataList.toArray(new String[0]);
                    java.util.Arrays.sort(str, java.util.Comparator.comparingDouble(Double::parseDouble));
                    // Clearing and refilling keeps the same list object that the adapter was built
                    // with, instead of replacing it.
                    dataList.clear();
                    for (int i = 0; i < str.length; i++) {
                        dataList.add(str[i]);
                    }

                    adapter.setLabels(dataList);
                    //先add完再去indexOf，就不会找不到了
                    //也不会有负数（首先要确保新的items存在，当然如果新的items不存在，那就不是新的items而是已存在的items了）
                    if (sliceParams.getRecommendValue() != null) {
                        // Selection moves to the new value only when a recommended value exists.
                        // The lookup runs after the add and the sort, so the value is present and
                        // the index reflects its sorted position.
                        AppContext.selectedParamIndex = dataList.indexOf(datas.getStringExtra("addedData"));
                    }

                    adapter.notifyDataSetChanged();

                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, datas);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm_button:
                //点击完成的时候，返回数据给切片参数的Activity
                Intent intent = new Intent();
                // No row is selected when the recommended value is not in the list: nothing to return.
                if (AppContext.selectedParamIndex < 0) {
                    finish();
                    break;
                }
                // An empty dataList means option mode, so the index selects from keyList. For
                // example, selection 1 with keyList [A,B] returns "B".
                if (dataList.size() <= 0) {
                    intent.putExtra("paramsResult", keyList.get(AppContext.selectedParamIndex));
                } else {
                    intent.putExtra("paramsResult", dataList.get(AppContext.selectedParamIndex));
                }
                intent.putStringArrayListExtra("paramsDatas", (ArrayList<String>) dataList);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.add_param_layout:
                //点击之后需要有个模态的输入框
                //输入完之后按完成，就会回调显示当前页面的onActivityResult方法
                //而这一页会根据添加src列表之后，根据indexOf方法来定真实的索引，从而设置系统选中项
                Intent intent2 = new Intent(this, AddNewParamsActivity.class);
                //下面的是当前界面的信息，同样的道理，拿过来用即可
                intent2.putExtra("paramsSetting", sliceParams);
                intent2.putExtra("slicIndex", sliceType);
                //显示编辑框，输入自己期望的新值（真实值）
                startActivityForResult(intent2, 1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stl_setting_params);
        loadParams();
        initViews();
        setListeners();
    }
}
