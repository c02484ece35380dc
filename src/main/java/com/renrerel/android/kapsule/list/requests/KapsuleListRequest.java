/*
 * Fetches one page of kapsules for a single list type and reports it to an IKapsuleListListener.
 * submitRequest sends a high-priority GET. handleJsonResponse first checks the body for an
 * API-level error, then parses it with KPointContentList under the "kapsule" key. It passes on the
 * list, a position index, the total count, the type and the Count object. Failures reach
 * onKapsuleListError with either the server or network message, or a generic description followed
 * by the list type.
 */
package com.renrerel.android.kapsule.list.requests;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renrerel.android.baseklib.api.KPointErrorCode;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointRESTClient;
import com.renrerel.android.baseklib.helpers.VolleyErrorHelper;
import com.renrerel.android.baseklib.pojos.KPointContentList;
import com.renrerel.android.baseklib.requests.AbstractJSONRequest;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.kapsule.list.listeners.IKapsuleListListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KapsuleListRequest extends AbstractJSONRequest {
    private static final String TAG = KapsuleListRequest.class.getName();
    private BaseKLibUtil.KapsuleListType listType;
    private IKapsuleListListener listener;

    public KapsuleListRequest(BaseKLibUtil.KapsuleListType listType, IKapsuleListListener listener) {
        this.listType = listType;
        this.listener = listener;
    }

    @Override
    public void submitRequest(KPointConfig config, String uri, Map params, String at) {
        this.sendHighPriorityRequest(config, Request.Method.GET, uri, params, at);
    }

    @Override
    protected void handleJsonResponse(JSONObject jsonResponse) {
        // Without a listener the response is dropped, including any error it carries.
        if (listener == null) return;
        KPointRESTClient restClient = KPointRESTClient.getInstance();
        if (restClient.hasError(jsonResponse)) {
            listener.onKapsuleListError(restClient.getErrMessage());
            return;
        }
        Log.i(TAG, "onSuccess: got kapsule list:" + this.listType);
        KPointContentList kpointContentList;
        try {
            // Any exception during parsing, not only JSONException, ends in the generic error. Its
            // text is the error description with the list type's string form appended directly,
            // with no separator.
            kpointContentList = new KPointContentList(jsonResponse, "kapsule");
        } catch (Exception e) {
            Log.e(TAG, "onSuccess: couldn't parse kapsule list json.", e);
            listener.onKapsuleListError(KPointErrorCode.ERROR_FETCHING_KAPSULE_LIST.getDescription() + this.listType);
            return;
        }
        if (listType.equals(BaseKLibUtil.KapsuleListType.Trending)) // trending lists report their position through last_index instead of first
            listener.onKapsuleListResult(kpointContentList.getList(), kpointContentList.getLast_index(), kpointContentList.getTotalcount(), listType, kpointContentList.getCount());
        else
            listener.onKapsuleListResult(kpointContentList.getList(), kpointContentList.getFirst(), kpointContentList.getTotalcount(), listType, kpointContentList.getCount());
    }

    @Override
    protected void handleError(VolleyError error) {
        if (listener == null) return;
        String errorMessage = VolleyErrorHelper.getMessage(error, KPointRESTClient.getInstance().getContext());
        Log.e(TAG, "onErrorResponse: message:" + errorMessage + " , for type - " + this.listType);
        // VolleyErrorHelper may give no message. In that case the generic description plus the
        // list type is used, so the listener still gets a reason.
        if (errorMessage == null)
            listener.onKapsuleListError(KPointErrorCode.ERROR_FETCHING_KAPSULE_LIST.getDescription() + this.listType);
        else
            listener.onKapsuleListError(errorMessage);
    }

    /**
     * Left empty: when this hook runs, the listener receives neither a result nor an error from
     * this request.
     */
    @Override
    protected void handleNoConnection() {
    }
}
