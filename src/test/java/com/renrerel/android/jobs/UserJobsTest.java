/*
 * Calls the library's request classes and managers directly, without UI, against the signed-in
 * server, and checks what reaches each listener. listener(...) returns a Calls whose proxy is
 * passed as the listener; the callbacks it receives are read back by method name through
 * first(...). Covers popular and searched topics, setting and reading back interest topics, device
 * registration for notifications, the creator terms text, and a refusal that arrives on a list
 * listener's error callback.
 */
package com.renrerel.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renrerel.android.baseklib.listeners.GetPopularTopicsListListener;
import com.renrerel.android.baseklib.listeners.GetTopicsListListener;
import com.renrerel.android.baseklib.listeners.PutUserInterestTopicsListener;
import com.renrerel.android.baseklib.listeners.TermsAndConditionsListener;
import com.renrerel.android.baseklib.pojos.ResultPojo;
import com.renrerel.android.baseklib.pojos.Topics;
import com.renrerel.android.baseklib.requests.GetPopularTopicsListRequest;
import com.renrerel.android.baseklib.requests.GetTopicsListRequest;
import com.renrerel.android.baseklib.requests.PutUserInterestTopicsRequest;
import com.renrerel.android.baseklib.requests.TermsAndConditionsRequest;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.baseklib.util.BaseKLibUtil.KapsuleListType;
import com.renrerel.android.kapsule.list.core.KapsuleListManager;
import com.renrerel.android.kapsule.list.listeners.IKapsuleListListener;
import com.renrerel.android.notification.core.KPointNotificationManager;
import com.renrerel.android.notification.listeners.IKpointRegisterDeviceListener;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What the signed in user keeps and sets: topics, device, terms, user search; the error envelope of a refusal. */
public class UserJobsTest extends StandInTestBase {

    /**
     * Pairs the varargs as key, value, key, value, so ("qtext", "sec") gives {qtext=sec}. An odd
     * count throws ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps the
     * later value.
     */
    private String withParams(String url, String... keysAndValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return BaseKLibUtil.addQueryParamsToUrl(url, params);
    }

    @Test
    public void topicsArePopularSearchableAndSetAsTheUsersInterests() throws Exception {
        signIn("ana@acme.example", "ana-pass-1");
        Calls<GetPopularTopicsListListener> popular = listener(GetPopularTopicsListListener.class);
        new GetPopularTopicsListRequest(popular.proxy).submitRequest(config,
                config.getKPointRESTUrlManager().getkPointDomainPopularTopicUrl(), null, null);
        Topics top = popular.<List<Topics>>first("OnPopularTopicListSuccess").get(0);
        // Compares tag, count and weightage as one list, so a mismatch shows all three at once.
        assertEquals(Arrays.asList("android", 3, 100), Arrays.asList(top.getTag(), top.getCount(), top.getWeightage()));

        Calls<GetTopicsListListener> found = listener(GetTopicsListListener.class);
        new GetTopicsListRequest(found.proxy).submitRequest(config,
                withParams(config.getKPointRESTUrlManager().getkPointSearchTopicUrl(), "qtext", "sec"), null, null);
        assertEquals("security", found.<List<Topics>>first("OnTopicListSuccess").get(0).getTag());

        // OnBoardingFragment: PUT the chosen topics, then read them back
        Calls<PutUserInterestTopicsListener> set = listener(PutUserInterestTopicsListener.class);
        // The flag is false for this write and true for the read-back below, both sent to the same
        // user URL.
        new PutUserInterestTopicsRequest(set.proxy, false).submitRequest(config,
                withParams(config.getKPointRESTUrlManager().getUserURL(), "topics", "cloud,data"), null, null);
        // The write's success callback arrives with a null argument.
        assertNull(set.first("onTopicInterestSuccess"));
        Calls<PutUserInterestTopicsListener> get = listener(PutUserInterestTopicsListener.class);
        new PutUserInterestTopicsRequest(get.proxy, true).submitRequest(config, config.getKPointRESTUrlManager().getUserURL(), null, null);
        // The read-back JSON's tags are the two topics just set, in the order given.
        assertEquals("[\"cloud\",\"data\"]", new JSONObject(get.<String>first("onTopicInterestSuccess")).getJSONArray("tags").toString());
    }

    @Test
    public void deviceRegistersForNotificationsAndUnregisters() {
        KPointNotificationManager notifications = KPointNotificationManager.getInstance(config);
        Calls<IKpointRegisterDeviceListener> registered = listener(IKpointRegisterDeviceListener.class);
        notifications.registerDeviceToKpointServer("Mau", "fcm-token-1", registered.proxy);
        // Registering the token reports a true result.
        assertTrue(registered.<ResultPojo>first("onRegisterDeviceSuccess").isResult());

        Calls<IKpointRegisterDeviceListener> unregistered = listener(IKpointRegisterDeviceListener.class);
        notifications.unRegisterDeviceToKpointServer(acme(), "Mau", "fcm-token-1", unregistered.proxy);
        // The first unregister of the token succeeds.
        assertTrue(unregistered.<ResultPojo>first("onUnRegisterDeviceSuccess").isResult());

        Calls<IKpointRegisterDeviceListener> again = listener(IKpointRegisterDeviceListener.class);
        notifications.unRegisterDeviceToKpointServer(acme(), "Mau", "fcm-token-1", again.proxy);
        // Unregistering the same token again still arrives on the success callback, but with a
        // false result rather than an error.
        assertFalse(again.<ResultPojo>first("onUnRegisterDeviceSuccess").isResult());
    }

    @Test
    public void termsOfUseArriveAsPlainText() {
        Calls<TermsAndConditionsListener> terms = listener(TermsAndConditionsListener.class);
        Map<String, String> params = new HashMap<>();
        // type=creator selects the creator terms that the text below is checked against.
        params.put("type", "creator");
        new TermsAndConditionsRequest(terms.proxy).submitRequest(config, config.getKPointRESTUrlManager().getTermsAndCondtionsUrl(),
                params, TermsAndConditionsRequest.TermsAndConditionsRequestTAG);

        String text = terms.first("onReceivedTermsAndConditions");
        assertTrue(text, text.startsWith("Acme terms of use for creators") && text.contains("Do not upload material"));
        // The text must contain no '<', so no HTML tags reach the listener.
        assertFalse(text, text.contains("<"));
    }

    @Test
    public void serverErrorEnvelopeReachesTheListenersErrorCallback() {
        Calls<IKapsuleListListener> list = listener(IKapsuleListListener.class);

        // My kapsules without a signed in user
        KapsuleListManager.getInstance(config).getKapsules(KapsuleListType.My,
                config.getKPointBaseUrl() + "/api/v3/videos?scope=my", 0, 10, list.proxy, null, null);

        // Nobody is signed in in this test, so the server's refusal message arrives as the text
        // passed to onKapsuleListError.
        assertEquals("Sign in first", list.first("onKapsuleListError"));
    }
}
