/*
 * Fetches quiz scores as a JSON array and passes them to an IKapsuleQuizScoreListener, leaving out
 * pop quizzes. The base class routes a success to handleArrayResponse and a failure to
 * handleError, and when a listener is set each path ends in exactly one listener call.
 */
package com.renrerel.android.kapsule.view.requests;

import android.util.Log;

import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.helpers.VolleyErrorHelper;
import com.renrerel.android.baseklib.requests.AbstractJSONArrayRequest;
import com.renrerel.android.basekvlib.listeners.IKapsuleQuizScoreListener;
import com.renrerel.android.kapsule.view.pojos.artifacts.KapsuleQuizScore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GetQuizScoreRequest extends AbstractJSONArrayRequest {

    private IKapsuleQuizScoreListener listener;
    private static final String TAG = GetQuizScoreRequest.class.getCanonicalName();

    public GetQuizScoreRequest(IKapsuleQuizScoreListener listener) {
        this.listener = listener;
    }

    @Override
    protected void handleError(VolleyError error) {
        if (listener == null)
            return;

        // Falls back to a fixed message when the helper produces none.
        String errMsg = VolleyErrorHelper.getMessage(error, KPointRESTClient.getInstance().getContext());
        Log.e(TAG, "onFailure: message:" + errMsg);
        if (errMsg == null) {
            listener.onKapsuleQuizScoreError("Failed to fetch quiz score");
        } else {
            listener.onKapsuleQuizScoreError(errMsg);
        }

    }

    @Override
    protected void handleArrayResponse(JSONArray response) {
        if (listener == null)
            return;

        Log.i(TAG, "onSuccess:");
        /** A null response is passed to the success callback as null */
        if (response == null) {
            listener.onKapsuleQuizScoreSuccess(null);
            return;
        }
        /** If no error process the response, skipping pop quizzes */
        ArrayList<KapsuleQuizScore> quizScoreList = new ArrayList<KapsuleQuizScore>();
        try {
            // Filtering happens while parsing, so an array of three entries with one POPQUIZ
            // yields a list of two; a single malformed entry discards the whole list and reports
            // an error instead.
            for (int i = 0; i < response.length(); i++) {
                KapsuleQuizScore kapsuleScore = new KapsuleQuizScore(response.getJSONObject(i));
                if (kapsuleScore.getType() != KapsuleQuizScore.QuizType.POPQUIZ)
                    quizScoreList.add(kapsuleScore);
            }
            listener.onKapsuleQuizScoreSuccess(quizScoreList);
        } catch (JSONException e) {
            Log.e(TAG, "GetQuizScoreRequest#onSuccess - " + e.getLocalizedMessage());
            listener.onKapsuleQuizScoreError("Failed to fetch quiz score");
        }
    }
}
