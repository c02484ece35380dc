package com.renrerel.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.renrerel.android.baseklib.listeners.GetPopularTopicsListListener;
import com.renrerel.android.baseklib.listeners.GetSavedListListener;
import com.renrerel.android.baseklib.listeners.GetTopicsListListener;
import com.renrerel.android.baseklib.listeners.PutUserInterestTopicsListener;
import com.renrerel.android.baseklib.listeners.TermsAndConditionsListener;
import com.renrerel.android.baseklib.pojos.KPointContent;
import com.renrerel.android.baseklib.pojos.KPointContentList;
import com.renrerel.android.baseklib.pojos.Kapsule;
import com.renrerel.android.baseklib.pojos.ResultPojo;
import com.renrerel.android.baseklib.pojos.Topics;
import com.renrerel.android.baseklib.requests.GetMySavedListRequest;
import com.renrerel.android.baseklib.requests.GetPopularTopicsListRequest;
import com.renrerel.android.baseklib.requests.GetTopicsListRequest;
import com.renrerel.android.baseklib.requests.PutUserInterestTopicsRequest;
import com.renrerel.android.baseklib.requests.TermsAndConditionsRequest;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.notification.core.KPointNotificationManager;
import com.renrerel.android.notification.listeners.IKpointRegisterDeviceListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What the signed in user keeps and sets: saved lists, topics, device, terms, user search. */
public class UserJobsTest extends StandInTestBase {

    private String withParams(String url, String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return BaseKLibUtil.addQueryParamsToUrl(url, params);
    }

    /** The kapsules of a saved list, as SavedListFragment asks for them. */
    private List<String> savedList(String name) throws Exception {
        Calls<GetSavedListListener> items = listener(GetSavedListListener.class);
        new GetMySavedListRequest(items.proxy, 0, name).submitRequest(config,
                withParams(config.getKPointRESTUrlManager().getSavedUserList(), "list_name", name), null, null);
        Object[] result = items.await("onUserSavedListSuccess");
        assertEquals(name, result[1]);
        List<String> ids = new ArrayList<>();
        for (KPointContent content : new KPointContentList(new JSONObject((String) result[0]), "kapsule").getList()) {
            ids.add(((Kapsule) content).getKapsule_id());
        }
        return ids;
    }

    @Test
    public void savedListsListTheirKapsulesAndTakeAndDropOnes() throws Exception {
        signIn("ana@acme.example", "ana-pass-1");
        String url = config.getKPointRESTUrlManager().getSavedUserList();
        Calls<GetSavedListListener> lists = listener(GetSavedListListener.class);
        new GetMySavedListRequest(lists.proxy, 0, "").submitRequest(config, url, null, null);
        assertEquals(new JSONArray(Arrays.asList("Watch later", "Favorites")).toString(), lists.first("onUserSavedListSuccess"));
        assertEquals(Collections.singletonList("gcc-a03"), savedList("Watch later"));

        Calls<GetSavedListListener> added = listener(GetSavedListListener.class);
        BaseKLibUtil.kapsuleAddToSavedList("Watch later", config, "gcc-a05", added.proxy);
        assertEquals("Watch later", added.<JSONObject>first("onUserSavedToListSuccess").getString("listname"));

        // unchecking a list, as KapsuleListFragment.onListSelected does
        new GetMySavedListRequest(listener(GetSavedListListener.class).proxy, Request.Method.DELETE, "").submitRequest(config,
                withParams(url, "list_name", "Watch later", "content_id", "gcc-a03"), null, null);
        awaitRequestsDone();
        assertEquals(Collections.singletonList("gcc-a05"), savedList("Watch later"));
    }

    @Test
    public void topicsArePopularSearchableAndSetAsTheUsersInterests() throws Exception {
        signIn("ana@acme.example", "ana-pass-1");
        Calls<GetPopularTopicsListListener> popular = listener(GetPopularTopicsListListener.class);
        new GetPopularTopicsListRequest(popular.proxy).submitRequest(config,
                config.getKPointRESTUrlManager().getkPointDomainPopularTopicUrl(), null, null);
        Topics top = popular.<List<Topics>>first("OnPopularTopicListSuccess").get(0);
        assertEquals(Arrays.asList("android", 3, 100), Arrays.asList(top.getTag(), top.getCount(), top.getWeightage()));

        Calls<GetTopicsListListener> found = listener(GetTopicsListListener.class);
        new GetTopicsListRequest(found.proxy).submitRequest(config,
                withParams(config.getKPointRESTUrlManager().getkPointSearchTopicUrl(), "qtext", "sec"), null, null);
        assertEquals("security", found.<List<Topics>>first("OnTopicListSuccess").get(0).getTag());

        // OnBoardingFragment: PUT the chosen topics, then read them back
        Calls<PutUserInterestTopicsListener> set = listener(PutUserInterestTopicsListener.class);
        new PutUserInterestTopicsRequest(set.proxy, false).submitRequest(config,
                withParams(config.getKPointRESTUrlManager().getUserURL(), "topics", "cloud,data"), null, null);
        assertNull(set.first("onTopicInterestSuccess"));
        Calls<PutUserInterestTopicsListener> get = listener(PutUserInterestTopicsListener.class);
        new PutUserInterestTopicsRequest(get.proxy, true).submitRequest(config, config.getKPointRESTUrlManager().getUserURL(), null, null);
        assertEquals("[\"cloud\",\"data\"]", new JSONObject(get.<String>first("onTopicInterestSuccess")).getJSONArray("tags").toString());
    }

    @Test
    public void deviceRegistersForNotificationsAndUnregisters() {
        KPointNotificationManager notifications = KPointNotificationManager.getInstance(config);
        Calls<IKpointRegisterDeviceListener> registered = listener(IKpointRegisterDeviceListener.class);
        notifications.registerDeviceToKpointServer("Mau", "fcm-token-1", registered.proxy);
        assertTrue(registered.<ResultPojo>first("onRegisterDeviceSuccess").isResult());

        Calls<IKpointRegisterDeviceListener> unregistered = listener(IKpointRegisterDeviceListener.class);
        notifications.unRegisterDeviceToKpointServer(acme(), "Mau", "fcm-token-1", unregistered.proxy);
        assertTrue(unregistered.<ResultPojo>first("onUnRegisterDeviceSuccess").isResult());

        Calls<IKpointRegisterDeviceListener> again = listener(IKpointRegisterDeviceListener.class);
        notifications.unRegisterDeviceToKpointServer(acme(), "Mau", "fcm-token-1", again.proxy);
        assertFalse(again.<ResultPojo>first("onUnRegisterDeviceSuccess").isResult());
    }

    @Test
    public void termsOfUseArriveAsPlainText() {
        Calls<TermsAndConditionsListener> terms = listener(TermsAndConditionsListener.class);
        Map<String, String> params = new HashMap<>();
        params.put("type", "creator");
        new TermsAndConditionsRequest(terms.proxy).submitRequest(config, config.getKPointRESTUrlManager().getTermsAndCondtionsUrl(),
                params, TermsAndConditionsRequest.TermsAndConditionsRequestTAG);

        String text = terms.first("onReceivedTermsAndConditions");
        assertTrue(text, text.startsWith("Acme terms of use for creators") && text.contains("Do not upload material"));
        assertFalse(text, text.contains("<"));
    }
}
