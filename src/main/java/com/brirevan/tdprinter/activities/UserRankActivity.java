/*
 * Shows a paged ranking list of users with pull-to-refresh and push-to-load-more, and opens a
 * user's detail screen on tap. Each refresh, load-more or reload calls loadPage, whose OkHttp
 * callback passes the reply or failure to messageHandler. messageHandler rebuilds the shared users
 * list, resets the header and footer widgets and switches between the list and the empty layout.
 * onCreate must run initViews, then setListeners, then setupAdapter, because the handler and
 * listeners use the header, footer and adapter fields that those steps assign.
 */
package com.brirevan.tdprinter.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.adapter.UserRankAdapter;
import com.brirevan.tdprinter.model.Book;
import com.brirevan.tdprinter.base.BaseActivity;
import com.brirevan.tdprinter.net.HttpUtil;
import com.brirevan.tdprinter.common.ViewItemListener;
import com.brirevan.tdprinter.views.SuperSwipeRefreshLayout;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRankActivity extends BaseActivity implements View.OnClickListener, ViewItemListener {

    /**
     * Backing list that is handed to the adapter after every reply. A refresh reply clears it and
     * a load-more reply appends to it, and onObjectClick indexes it by adapter position.
     */
    private List<Book> users;
    /**
     * Page last requested or last reported by the server. Refresh and reload set it to 1,
     * load-more adds 1 before requesting, and a success reply overwrites it with the reply's
     * "page" value.
     */
    private int page;

    private UserRankAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LinearLayout backLayout;

    private SuperSwipeRefreshLayout swipeRefreshLayout;

    private ProgressBar headerProgress;
    private TextView headerText;
    private ImageView headerArrow;

    private ProgressBar footerProgress;
    private TextView footerText;
    private ImageView footerArrow;

    private RelativeLayout emptyLayout;
    private TextView emptyText;
    private TextView reloadButton;

    private void loadPage(int page, boolean isLoad) {
        // Asks for 10 rows per page, so page 3 requests rows 21 to 30 of the ranking.
        String url = HttpUtil.getBaseUrl() + "/mobile/listmodelsstars" + "?" + "page=" + page + "&rows=10";

        // OkHttp runs these callbacks off the main thread, so both of them only post a Message and
        // leave all view work to messageHandler.
        HttpUtil.getWithLocale(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                messageHandler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the background thread, and only the string crosses to
                // the handler.
                String responseText = response.body().string();
                Message msg = new Message();
                msg.obj = responseText;
                msg.what = 1;
                // arg1 records whether the reply is for a load-more (1) or a refresh (0).
                // messageHandler uses it to decide whether to clear the list first.
                msg.arg1 = isLoad ? 1 : 0;
                messageHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Shows the list when itemCount is above zero and the empty layout otherwise. It also hides
     * the reload button, which only the failure branch shows.
     */
    private void updateEmptyView(int itemCount) {
        reloadButton.setVisibility(View.GONE);
        emptyText.setText(getResources().getString(2131624306));
        if (itemCount > 0) {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            swipeRefreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Inflates the load-more footer with no parent and keeps its progress, arrow and text views in
     * fields. stopLoadMore and the push listener change those views later, so this must run before
     * either can.
     */
    private View createFooterView() {
        View footerView = LayoutInflater.from(swipeRefreshLayout.getContext())
                .inflate(2131361952, null);
        footerProgress = footerView.findViewById(R.id.footerProgress);
        footerArrow = footerView.findViewById(R.id.footerArrow);
        footerText = footerView.findViewById(R.id.footerText);
        footerProgress.setVisibility(View.GONE);
        footerArrow.setVisibility(View.VISIBLE);
        footerArrow.setImageResource(2131165329);
        footerText.setText(2131624427);
        return footerView;
    }

    /**
     * Builds the pull-to-refresh header the same way, storing the views that stopRefreshing and
     * the pull listener update.
     */
    private View createHeaderView() {
        View headerView = LayoutInflater.from(swipeRefreshLayout.getContext())
                .inflate(2131361953, null);
        headerProgress = headerView.findViewById(R.id.pb_view);
        headerText = headerView.findViewById(R.id.text_view);
        headerText.setText(2131624425);
        headerArrow = headerView.findViewById(R.id.image_view);
        headerArrow.setVisibility(View.VISIBLE);
        headerArrow.setImageResource(2131165329);
        headerProgress.setVisibility(View.GONE);
        return headerView;
    }

    // what 1: server reply (arg1 is 1 for load-more, 0 for refresh); what 2: request failed
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Failure messages come from sendEmptyMessage, so their arg1 is 0 and isLoad is false.
            boolean isLoad = msg.arg1 == 1;

            switch (msg.what) {
                case 1:
                    String responseText = msg.obj.toString();
                    // A refresh reply replaces the list, so it is cleared before parsing, even
                    // when the reply later fails to parse.
                    if (!isLoad && users.size() > 0) users.clear();

                    try {
                        JSONObject responseJson = new JSONObject(responseText);
                        if (responseJson.getBoolean("success")) {
                            stopRefreshing();
                            stopLoadMore();

                            // The server's page number becomes the base for the next load-more.
                            page = responseJson.getInt("page");
                            JSONArray usersJson = responseJson.getJSONArray("rows");
                            if (usersJson.length() > 0) {
                                // Any non-empty page shows the list again, including a load-more
                                // page.
                                updateEmptyView(usersJson.length());

                                for (int i = 0; i < usersJson.length(); i++) {
                                    JSONObject userJson = usersJson.getJSONObject(i);
                                    users.add(new Book(userJson.getString("id"), userJson.getString("username"), userJson.getString("cnName"), null, null,
                                            userJson.getString("gender"), userJson.getString("smallAvator"), userJson.getString("bigAvator"), null, null,
                                            userJson.getInt("count")));
                                }
                            } else {

                                // An empty load-more page keeps the current rows and only shows a
                                // toast. An empty refresh page switches to the empty layout.
                                if (isLoad) {
                                    Toast.makeText(UserRankActivity.this, getResources().getString(2131623991), Toast.LENGTH_SHORT).show();
                                } else {
                                    updateEmptyView(usersJson.length());
                                }
                            }
                        } else {

                            stopRefreshing();
                            stopLoadMore();
                        }
                        adapter.setUsers(users);
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        stopRefreshing();
                        stopLoadMore();
                        // Rows added before a parse error stay in the list and are shown.
                        adapter.setUsers(users);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // A network failure from either a refresh or a load-more hides the list and offers
                // the reload button.
                case 2:
                    stopRefreshing();
                    stopLoadMore();

                    emptyLayout.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                    emptyText.setText(getResources().getString(2131624891));
                    reloadButton.setVisibility(View.VISIBLE);
                    Toast.makeText(UserRankActivity.this, getResources().getString(2131624300), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Ends the refresh animation and hides the header spinner. The header text is left for
     * onPullEnable to set on the next pull.
     */
    private void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
        headerProgress.setVisibility(View.GONE);
    }

    /**
     * Puts the footer back into its idle arrow state and ends the load-more animation.
     */
    private void stopLoadMore() {
        footerArrow.setVisibility(View.VISIBLE);
        footerProgress.setVisibility(View.GONE);
        swipeRefreshLayout.setLoadMore(false);
    }

    /**
     * The adapter gets the same list object that messageHandler fills, and the first page is
     * requested only after the RecyclerView has its adapter.
     */
    private void setupAdapter() {

        // Keeps an existing list if one is already set, so the handler's clear and add calls never
        // see null.
        users = users == null ? new ArrayList<Book>() : users;
        adapter = new UserRankAdapter(this, users);
        adapter.setItemClickListener(this);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        page = 1;
        loadPage(page, false);
    }

    private void initViews() {
        backLayout = findViewById(2131231081);
        recyclerView = findViewById(R.id.recyclerView);
        swipeRefreshLayout = (SuperSwipeRefreshLayout) findViewById(R.id.swipe_layout);
        // Header and footer must be attached here, before setListeners, because the listeners
        // write to their child views.
        swipeRefreshLayout.setHeaderView(createHeaderView());
        swipeRefreshLayout.setFooterView(createFooterView());
        swipeRefreshLayout.setTargetScrollWithLayout(true);

        emptyLayout = findViewById(R.id.ll_empty);
        emptyLayout.setVisibility(View.GONE);
        emptyText = findViewById(R.id.tv_empty);
        reloadButton = findViewById(R.id.tv_reload);
    }

    private void setListeners() {
        reloadButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        swipeRefreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onPullDistance(int distance) {
            }

            @Override
            public void onPullEnable(boolean enable) {
                // The text and arrow swap when the pull crosses the release threshold: the arrow
                // is rotated 180 degrees when enable is true and upright otherwise.
                headerText.setText(enable ? 2131624264 :
                        2131624425);
                headerArrow.setVisibility(View.VISIBLE);
                headerArrow.setRotation(enable ? 180.0f : 0f);
            }

            @Override
            public void onRefresh() {
                headerText.setText(2131624198);
                headerArrow.setVisibility(View.GONE);
                headerProgress.setVisibility(View.VISIBLE);
                // A refresh always restarts from page 1 and uses isLoad false, so the reply
                // replaces the list.
                page = 1;
                loadPage(page, false);
            }
        });
        swipeRefreshLayout.setOnPushLoadMoreListener(new SuperSwipeRefreshLayout.OnPushLoadMoreListener() {
            @Override
            public void onLoadMore() {
                footerText.setText(2131624251);
                footerArrow.setVisibility(View.GONE);
                footerProgress.setVisibility(View.VISIBLE);
                // Example: after page 2 has loaded, this requests page 3 with isLoad true, and the
                // rows are appended.
                page += 1;
                loadPage(page, true);
            }

            @Override
            public void onPushDistance(int distance) {
            }

            @Override
            public void onPushEnable(boolean enable) {
                footerText.setText(enable ? 2131624265 :
                        2131624426);
                footerArrow.setVisibility(View.VISIBLE);
                // The footer arrow uses the opposite rotation to the header: upright when enable
                // is true, 180 degrees when it is false.
                footerArrow.setRotation(enable ? 0f : 180.0f);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131361867);

        // Order matters: views first, then listeners, then setupAdapter, which sends the first
        // request.
        initViews();

        setListeners();

        setupAdapter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 2131231081:
                finish();
                break;
            case R.id.tv_reload:
                reloadButton.setVisibility(View.GONE);
                emptyText.setText(getResources().getString(2131624252));
                // Reload behaves like a refresh: page 1 with the list replaced.
                page = 1;
                loadPage(page, false);
                break;
        }
    }

    @Override
    public void onObjectClick(View v, Object obj, int position) {
        Intent intent = new Intent(this, UserInfoActivity.class);
        // The clicked item is looked up in users by position, and obj is not used. The Book is
        // passed to UserInfoActivity as the "userInfo" extra.
        intent.putExtra("userInfo", users.get(position));
        startActivity(intent);
    }

    @Override
    public void onStringClick(View v, String data, int position) {

    }
}
