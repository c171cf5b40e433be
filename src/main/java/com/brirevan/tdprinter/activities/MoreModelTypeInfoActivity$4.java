package com.brirevan.tdprinter.activities;

import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response handler that reads a "rows" array instead of the two-part info array used by
 * loadModelTypes, then hands activity.models to the right-hand adapter.
 */
class MoreModelTypeInfoActivity$4 extends AsyncHttpResponseHandler {
    MoreModelTypeInfoActivity activity;

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // Dismissed on both outcomes before parsing, matching the handler in loadModelTypes.
        if (activity.progressDialog != null)
            activity.progressDialog.dismiss();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        if (activity.progressDialog != null)
            activity.progressDialog.dismiss();
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(new String(responseBody));
            boolean success = jsonObj.getBoolean("success");
            if (success) {
                // activity.models is replaced by a new list before the adapter is updated.
                activity.models = new ArrayList<>();
                JSONArray models = jsonObj.getJSONArray("rows");
                for (int i = 0; i < models.length(); i++) {
                    models.getJSONObject(i);
                }
                activity.rightAdapter.updateItems(activity.models);
            } else {
                String info = jsonObj.getString("msg");
                Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
