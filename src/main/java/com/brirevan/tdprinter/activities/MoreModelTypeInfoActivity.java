/*
 * Shows model types in a vertical list and the models of one type in a three-column grid. On
 * creation, loadModelTypes fetches both the types and an initial page of models in one request.
 * populateLists then builds both lists and both adapters from that reply. Tapping a type fetches
 * that type's models and swaps them into the right adapter. Tapping a model opens
 * ModelDetailsActivity. Both requests share the progressDialog field, which the most recent
 * request replaces.
 */
package com.brirevan.tdprinter.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.adapter.MyCollectionLeftRefreshRecyclerAdapter;
import com.brirevan.tdprinter.adapter.MyCollectionRightRefreshRecyclerAdapter;
import com.brirevan.tdprinter.model.CollectionItem;
import com.brirevan.tdprinter.model.PrintFileInfo;
import com.brirevan.tdprinter.base.BaseActivity;
import com.brirevan.tdprinter.net.HttpUtil;
import com.brirevan.tdprinter.util.DialogFactory;
import com.brirevan.tdprinter.util.NetworkUtils;
import com.brirevan.tdprinter.views.DividerGridItemDecoration;
import android.support.v7.widget.DividerItemDecoration;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreModelTypeInfoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private RecyclerView leftRecyclerView;
    private RecyclerView rightRecyclerView;
    private RecyclerView.LayoutManager leftLayoutManager;
    private RecyclerView.LayoutManager rightLayoutManager;
    private MyCollectionLeftRefreshRecyclerAdapter leftAdapter;
    /**
     * This field, progressDialog and models are replaced by the left-list click's reply handler.
     */
    MyCollectionRightRefreshRecyclerAdapter rightAdapter;
    ProgressDialog progressDialog;
    /**
     * Built only in populateLists; each item holds a type's "id" and "name", and the id is what a
     * left-list tap passes back as info.
     */
    private List<CollectionItem> modelTypes;
    List<PrintFileInfo> models;

    /**
     * types must be a JSON array of objects with "id" and "name". models must be an object whose
     * "content" array holds model objects. Any missing key throws, leaving the lists partly built
     * and the adapters not set.
     */
    private void populateLists(JSONArray types, JSONObject models) throws JSONException {
        modelTypes = new ArrayList();
        for (int i = 0; i < types.length(); i++) {
            JSONObject typeOfModel = types.getJSONObject(i);
            modelTypes.add
                    (new CollectionItem(typeOfModel.getString("id"), typeOfModel.getString("name")));
        }
        // this.models is needed because the parameter named models hides the field.
        this.models = new ArrayList();
        JSONArray printModels = models.getJSONArray("content");
        for (int i = 0; i < printModels.length(); i++) {
            JSONObject model = printModels.getJSONObject(i);
            // The three null arguments are fields that this reply does not fill. The same
            // 15-argument order is repeated in the left-click handler, so both must change
            // together.
            this.models.add(new PrintFileInfo
                    (model.getString("id"),
                            model.getString("name"),
                            model.getString("smallImagePath"),
                            model.getString("collectionCount"),
                            model.getString("downloadCount"),
                            null,
                            null,
                            model.getString("description"),
                            model.getBoolean("isCollected"),
                            model.getString("createTime"),
                            null,
                            model.getString("modelStatus"),
                            model.getString("userId"),
                            model.getString("username"),
                            model.getString("userAvatar")));
        }
        // Both adapters are created here, and this method runs once per successful loadModelTypes
        // reply, which happens once from onCreate.
        leftAdapter = new MyCollectionLeftRefreshRecyclerAdapter(this, modelTypes);
        leftRecyclerView.setAdapter(leftAdapter);
        leftAdapter.setOnItemClickListener(new MyCollectionLeftRefreshRecyclerAdapter.MyCollectionLeftItemClickListener() {
            @Override
            public void onItemClick(View view, String info) {
                // Loads the models of the tapped type into the right-hand grid.
                progressDialog = DialogFactory.createProgressDialog(MoreModelTypeInfoActivity.this, R.string.processDataTips, true);
                progressDialog.show();
                // Always asks for page 1 with 10 rows. For example, a type with id "12" requests
                // "/mobile/listmodels?page=1&rows=10&secondModelTypeId=12", so a type with more
                // models shows only its first ten.
                HttpUtil.get(MoreModelTypeInfoActivity.this, "/mobile/listmodels?page=1&rows=10&secondModelTypeId=" + info, null, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // On failure only the dialog is closed; the grid keeps showing the
                        // previous models.
                        if (progressDialog != null)
                            progressDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        JSONObject jsonObj;
                        try {
                            jsonObj = new JSONObject(new String(responseBody));
                            boolean success = jsonObj.getBoolean("success");
                            if (success) {
                                // models is replaced by a new list before the adapter is updated.
                                MoreModelTypeInfoActivity.this.models = new ArrayList<>();
                                // This endpoint returns its models under "rows", while the initial
                                // load reads them from "content".
                                JSONArray models = jsonObj.getJSONArray("rows");
                                for (int i = 0; i < models.length(); i++) {
                                    JSONObject model = models.getJSONObject(i);
                                    MoreModelTypeInfoActivity.this.models.add(new PrintFileInfo(model.getString("id"),
                                            model.getString("name"), model.getString("smallImagePath"),
                                            model.getString("collectionCount"), model.getString("downloadCount"),
                                            null, null, model.getString("description"), model.getBoolean("isCollected"),
                                            model.getString("createTime"), null, model.getString("modelStatus"),
                                            model.getString("userId"), model.getString("username"), model.getString("userAvatar")));
                                }
                                // rightAdapter is assigned later in populateLists, but a tap can
                                // only arrive after populateLists has returned, so it is set by
                                // the time this runs.
                                rightAdapter.updateItems(MoreModelTypeInfoActivity.this.models);
                            } else {
                                // This local info hides the clicked type id of the same name.
                                String info = jsonObj.getString("msg");
                                Toast.makeText(MoreModelTypeInfoActivity.this, info, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        // The grid first shows the models from the initial combined reply.
        rightAdapter = new MyCollectionRightRefreshRecyclerAdapter(this.models);
        rightRecyclerView.setAdapter(rightAdapter);
        rightAdapter.setOnItemClickListener(new MyCollectionRightRefreshRecyclerAdapter.MyCollectionRightItemClickListener() {
            @Override
            public void onItemClick(View view, Object printFileInfo) {
                // Tapping a model opens its details, passing its id under the "modelId" extra.
                PrintFileInfo fileInfo = (PrintFileInfo) printFileInfo;
                Intent intent = new Intent(MoreModelTypeInfoActivity.this, ModelDetailsActivity.class);
                intent.putExtra("modelId", fileInfo.getId());
                startActivity(intent);
            }
        });
    }

    private void goBack() {
        finish();
    }

    /**
     * Builds the path from optional segments. With user id "42" and defaultId "7" the path is
     * "/modeltype/listMoreModelType/userId/42/modelTypeId/7". An empty or null value drops its
     * segment, so with neither value the bare path is requested. With no network, a toast is shown
     * and nothing is loaded.
     */
    private void loadModelTypes(String defaultId) {
        if (!NetworkUtils.isNetworkAvailable(MoreModelTypeInfoActivity.this)) {
            Toast.makeText(MoreModelTypeInfoActivity.this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog = DialogFactory.createProgressDialog(MoreModelTypeInfoActivity.this, R.string.processDataTips, true);
        progressDialog.show();
        String url;
        url = "/modeltype/listMoreModelType";
        String userId = AppContext.getInstance().getUser(MoreModelTypeInfoActivity.this).getTitle();
        if (!TextUtils.isEmpty(userId))
            url = url + "/userId/" + userId;
        if (!TextUtils.isEmpty(defaultId))
            url = url + "/modelTypeId/" + defaultId;
        HttpUtil.get(MoreModelTypeInfoActivity.this, url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (progressDialog != null)
                    progressDialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                JSONObject jsonObj;
                try {
                    jsonObj = new JSONObject(new String(responseBody));
                    boolean suc = jsonObj.getBoolean("success");
                    if (suc) {
                        // "info" is read by position: index 0 is the array of types and index 1 is
                        // the object holding the model page.
                        JSONArray dataJsons = jsonObj.getJSONArray("info");
                        JSONArray types = dataJsons.getJSONArray(0);
                        JSONObject models = dataJsons.getJSONObject(1);
                        populateLists(types, models);
                    } else {
                        String info = jsonObj.getString("msg");
                        Toast.makeText(MoreModelTypeInfoActivity.this, info, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Layout managers and decorations are set before the load starts, so the adapters set in
     * populateLists have somewhere to lay out. This method also starts the network load, so it
     * must run after bindViews.
     */
    private void initRecyclerViews() {
        leftLayoutManager = new LinearLayoutManager(this);
        leftRecyclerView.setLayoutManager(leftLayoutManager);
        leftRecyclerView.setHasFixedSize(true);
        // 1 is DividerItemDecoration.VERTICAL, which draws dividers between the rows of the
        // vertical type list.
        leftRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        rightLayoutManager = new GridLayoutManager(this, 3);
        rightRecyclerView.setLayoutManager(rightLayoutManager);
        rightRecyclerView.setHasFixedSize(true);
        rightRecyclerView.addItemDecoration(new DividerGridItemDecoration(this));
        // The "data" extra picks the type to load at first. When it is missing, getStringExtra
        // returns null and the modelTypeId segment is left out.
        String defaultId = getIntent().getStringExtra("data");
        loadModelTypes(defaultId);
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.back_image);
        leftRecyclerView = (RecyclerView) findViewById(R.id.my_collection_left_refresh_recycler_view);
        rightRecyclerView = (RecyclerView) findViewById(R.id.my_collection_right_refresh_recycler_view);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_image: {
                goBack();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle openGlesVersion) {
        // Views are bound before listeners and recycler setup, because both use the bound fields.
        super.onCreate(openGlesVersion);
        setContentView(R.layout.more_model_type_info_layout);
        bindViews();
        setListeners();
        initRecyclerViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
