/*
 * Shows the signed-in user's avatar and name and opens the account screens: settings, print
 * history, collections, uploads, profile or login. refreshUserInfo reads AppContext.currentUser,
 * using its title as the user id, its category as the avatar path and its author and publisher as
 * the names. It runs when the views are created, on resume and whenever the page becomes visible.
 * Most items need a non-empty user id and otherwise show a toast or open login. mHandler turns a
 * user-info reply sent as message 0 into a Book, saves it through AppContext and redraws.
 */
package com.brirevan.tdprinter.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirevan.tdprinter.AppContext;
import com.brirevan.tdprinter.R;
import com.brirevan.tdprinter.activities.LoginActivity;
import com.brirevan.tdprinter.activities.MyUploadActivity;
import com.brirevan.tdprinter.activities.PersonCollectionActivity;
import com.brirevan.tdprinter.activities.PersonInfoActivity;
import com.brirevan.tdprinter.activities.PrintHisActivity;
import com.brirevan.tdprinter.activities.SettingActivity;
import com.brirevan.tdprinter.model.Book;
import com.brirevan.tdprinter.net.HttpUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonCenterFragment extends Fragment implements View.OnClickListener{
    private View rootView;
    private RelativeLayout settingsItem, printHistoryItem, collectionItem, uploadItem;
    private CircleImageView avatarView;
    private TextView nameView;

    /**
     * Only message 0 is handled. A reply without success true, or missing any of the info keys,
     * changes nothing.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // A reply that comes after the screen is left has no activity to show it in.
            if (!isAdded()) return;
            if (msg.what == 0){
                try {
                    JSONObject responseObject = new JSONObject(msg.obj.toString());
                    Log.i("登录成功","登录成功");
                    Log.i("response",msg.toString());
                    if(responseObject.getBoolean("success")){
                        Log.i("登录成功2","登录成功");
                        JSONObject infoObject = responseObject.getJSONObject("info");
                        // The username is shown at once, before the saved record is redrawn.
                        nameView.setText(infoObject.getString("username"));
                        Book book = new Book(infoObject.getString("id"),
                                infoObject.getString("username"),
                                infoObject.getString("cnName"),
                                infoObject.getString("birthday"),
                                infoObject.getString("phone"),
                                infoObject.getString("email"),
                                infoObject.getString("gender"),
                                infoObject.getString("smallAvator"),
                                infoObject.getString("bigAvator"),
                                infoObject.getString("area"),
                                infoObject.getString("address"));
                        // The record is saved through AppContext before refreshUserInfo redraws
                        // from AppContext.currentUser.
                        AppContext.getInstance().saveUserInfo(getActivity(), book);
                        refreshUserInfo();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Runs after the refresh in findViews, so it replaces any login listener set there on the name
     * with this fragment. This fragment's onClick has no case for the name view; the next
     * refreshUserInfo sets the name's listener again.
     */
    private void bindClickListeners(){
        settingsItem.setOnClickListener(this);
        printHistoryItem.setOnClickListener(this);
        collectionItem.setOnClickListener(this);
        uploadItem.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        nameView.setOnClickListener(this);
    }

    /**
     * Fills in the avatar and name as soon as the views are found, before any listeners are bound.
     */
    private void findViews(){
        settingsItem = (RelativeLayout)rootView.findViewById(R.id.layout_setting);
        printHistoryItem = (RelativeLayout)rootView.findViewById(R.id.layout_history);
        collectionItem = (RelativeLayout)rootView.findViewById(R.id.layout_collect);
        uploadItem = (RelativeLayout) rootView.findViewById(R.id.layout_upload);
        avatarView = (CircleImageView)rootView.findViewById(R.id.circleImageView);
        nameView = (TextView)rootView.findViewById(R.id.tv_name);
        refreshUserInfo();
    }

    /**
     * Only logs when currentUser is null. An empty author counts as signed out: the default title
     * and app icon are shown, and tapping the name opens login.
     */
    private void refreshUserInfo(){
        if (AppContext.currentUser != null){
            if (!TextUtils.isEmpty(AppContext.currentUser.getCategory())){
                Log.i("头像路径",AppContext.currentUser.getCategory() );
                // A value containing "http" is loaded as a full URL. Any other value is taken as
                // relative to the server, so "/img/a.png" loads HttpUtil.getBaseUrl() +
                // "/img/a.png". An empty value leaves the current image in place.
                if (AppContext.currentUser.getCategory().contains("http")){
                    AppContext.getImageLoader().displayImage(AppContext.currentUser.getCategory(),avatarView);
                }else if (AppContext.currentUser.getCategory().length() == 0){
                    avatarView.setImageResource(R.drawable.app_icon);

                }else{
                    AppContext.getImageLoader().displayImage(HttpUtil.getBaseUrl() + AppContext.currentUser.getCategory(),avatarView);
                }
            }
            if (!TextUtils.isEmpty(AppContext.currentUser.getAuthor())){
                // Publisher is shown unless it is the text "null", which org.json's getString
                // returns for a JSON null; in that case author is used.
                if (!AppContext.currentUser.getPublisher().equals("null")){
                    nameView.setText(AppContext.currentUser.getPublisher());
                    Log.i("realname222",AppContext.currentUser.getPublisher());
                }else{
                    nameView.setText(AppContext.currentUser.getAuthor());
                    Log.i("username333",AppContext.currentUser.getAuthor());
                }
                // A signed-in name gets no click handling; the listener is removed only if one is
                // set.
                if (!nameView.hasOnClickListeners()){
                    return;
                }
                nameView.setOnClickListener(null);
            }else{
                nameView.setText(R.string.book_title);
                avatarView.setImageResource(R.drawable.app_icon);
                nameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                });

            }

        }else {
            Log.i("用户资料为空","yes");
        }
    }
    @Override
    public void onClick(View view) {
        Intent intent = null;
        // An empty id here means no user is signed in.
        String userId = AppContext.getInstance().getUser(getActivity()).getTitle();
        Log.i("用户id",userId);
        switch (view.getId()){
            // The avatar opens login when no id is set and the profile otherwise.
            case R.id.circleImageView:
                if (TextUtils.isEmpty(userId)){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                intent = new Intent(getActivity(), PersonInfoActivity.class);
                break;
            case R.id.layout_setting:
                intent = new Intent(getActivity(), SettingActivity.class);
                break;
            case R.id.layout_history:
                // History, collections and uploads each need a non-empty current user title and
                // show their own toast otherwise.
                if (AppContext.currentUser.getTitle().isEmpty()){
                    Toast.makeText(getActivity(), getResources().getString(R.string.not_login_his), Toast.LENGTH_SHORT).show();
                    return;
                }
                intent = new Intent(getActivity(), PrintHisActivity.class);
                break;
            case R.id.layout_collect:
                if (AppContext.currentUser.getTitle().isEmpty()){
                    Toast.makeText(getActivity(), getResources().getString(R.string.not_login_col), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Collections and uploads are started directly and return; the other cases fall
                // through to the shared startActivity below.
                getActivity().startActivity(new Intent(getActivity(), PersonCollectionActivity.class));
                return;
            case R.id.layout_upload:
                if (AppContext.currentUser.getTitle().isEmpty()){
                    Toast.makeText(getActivity(), getResources().getString(R.string.not_login_up), Toast.LENGTH_SHORT).show();
                    return;
                }
                getActivity().startActivity(new Intent(getActivity(), MyUploadActivity.class));
                return;
            default:
                return;
        }
        startActivity(intent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.person_center_layout, container, false);
        findViews();
        bindClickListeners();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on every resume so that changes made on other screens, such as logging in, show
        // here.
        refreshUserInfo();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Also redraws each time the fragment becomes visible to the user.
        if (isVisibleToUser){
            refreshUserInfo();
        }
    }

}
