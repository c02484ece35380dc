/*
 * Runs a sign-in screen in which the user types an email or ID, the fragment checks it, and the
 * settings manager is asked for the domains tied to it. No domain means manual entry, one domain
 * means signing in at once, and several domains open a pick list. A chosen domain goes to the
 * session's changeKPointDomain. The DOMAIN_CHANGED event then wipes local data if the domain
 * really changed, and opens either the server's login web page or native Google sign-in. The web
 * page hands back a session ID on its redirect URL, while native sign-in posts a token through a
 * request whose success and failure callbacks land here. Views are bound in onActivityCreated and
 * nulled by reset on destroy, so later callbacks null-check them.
 */
package com.renrerel.common.ui.fragments;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.renrerel.android.animations.FadeInAnimation;
import com.renrerel.android.animations.TransferAnimation;
import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.core.KPointStorageManager;
import com.renrerel.android.baseklib.helpers.CPHelper;
import com.renrerel.android.baseklib.helpers.KPointContentProvider;
import com.renrerel.android.baseklib.listeners.IKPointSendReportListener;
import com.renrerel.android.baseklib.listeners.IKPointSettingsChangedListener;
import com.renrerel.android.baseklib.pojos.DomainPreferences.AuthType;
import com.renrerel.android.baseklib.pojos.UploadStatus;
import com.renrerel.android.baseklib.pojos.User;
import com.renrerel.android.baseklib.requests.GetGoogleAuthUserRequest;
import com.renrerel.android.baseklib.ui.Views;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.baseklib.util.TypefaceManager;
import com.renrerel.android.notification.util.NotificationUtil;
import com.renrerel.common.ui.R;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as listener for login, report and settings events from the manager and for Google API
 * client connection callbacks; the same instance is passed as the item-click listener of the
 * domain list.
 */
public class NewUserFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        IKPointSendReportListener, GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks {

	/**
	 * URL path fragment that, when the login web page navigates to it, is replaced by the native
	 * Google sign-in flow instead of a web redirect.
	 */
	private static final String GOOGLE_OAUTH_URL = "/app/extauth/google/initiate";
	private static final String TAG = NewUserFragment.class.getName();
	/**
	 * mOriginal is animated toward mTarget's position by animateView.
	 */
	private ImageView mOriginal, mTarget;

	private EditText mUserEmailText, mDomainEditText;
	private TextView mUserDisplayNameText;

	private Button mSignOutButton;
	/**
	 * Hosts the server's login page. It is nulled by reset, which is why dialog callbacks check it
	 * before use.
	 */
	private WebView mLoginWebblock;
	/**
	 * Sentinel entry appended to a multi-domain list. Choosing it, case-insensitively, reveals the
	 * manual domain field instead of signing in.
	 */
	public static final String ENTER_DOMAIN = "Enter domain manually";

	/**
	 * Built fresh for every multi-domain DEFAULT_DOMAIN event and torn down by cleanDomainsPopup
	 * before the next one.
	 */
	private PopupWindow mDomainListPopup;
	private ListView mDomainListView;
	private TextView mSelectDomainLabel;
	private LinearLayout mButtonLayout;
	private DownloadManager downloadManager;
	/**
	 * Set by setUserEmailInputText, possibly before the views exist. It is copied into the email
	 * field only while signed out and only when non-empty.
	 */
	private String mDefaultUserEmailvalue;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Sent as redirect_uri to the login page. A later navigation whose path ends with this value
	 * marks a finished web login.
	 */
	public static final String kPointLoginRedirectionUrl = "authenticate/success";
	private RelativeLayout loginLayout;
	private TextView enterEmailTextView,selectDomainTextView;
	private ImageView nextOnEmail;
	private ImageView nextOnDomain;
	/**
	 * Bound to the same view ID as mDomainListView.
	 */
	private ListView domianListView;

	public NewUserFragment() {
	}

	/**
	 * Stages three steps on handlers: fade in the icon at 0 ms, move it onto the target icon at
	 * 1000 ms, then reveal the buttons and the email field at 2000 ms.
	 */
	private void animateView() {
		FadeInAnimation fadeIn = new FadeInAnimation(mOriginal);
		fadeIn.setDuration(1000).animate();

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// reset may have nulled the icon before this delayed step runs.
				if(mOriginal == null)
					return;
				TransferAnimation transfer = new TransferAnimation(mOriginal);
				transfer.setDestinationView(mTarget).setDuration(1000).animate();
			}
		}, 1000);


		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The fragment can be detached or reset during the two-second delay, so every view
				// touched below is guarded here.
				if(getActivity() != null && isAdded() && !isDetached() && mButtonLayout != null) {
					mButtonLayout.setVisibility(View.VISIBLE);
					FadeInAnimation fadeInBt = new FadeInAnimation(mButtonLayout);
					fadeInBt.setDuration(1000).animate();

					mUserEmailText.setVisibility(View.VISIBLE);
					FadeInAnimation fadeInUn = new FadeInAnimation(mUserEmailText);
					fadeInUn.setDuration(1000).animate();

					// Focus goes to the email field once it becomes visible, so typing can start
					// straight away.
					mUserEmailText.setFocusable(true);
					mUserEmailText.requestFocus();

				}
			}
		}, 2000);
	}

	@SuppressLint("ValidFragment")
	public NewUserFragment(IMauManager mauManager) {
		super(mauManager);
		this.mauManager.getKPointLoginMgr().addEventListener(this);
	}

	/**
	 * The script's result is ignored through the null callback. An empty string is passed when
	 * onPageFinished decides nothing should be filled.
	 */
	private void autoFillEmailInWebView(String value) {
		mLoginWebblock.evaluateJavascript(value, null);
	}

	/**
	 * For one specific host package this does nothing; for any other app it makes the field
	 * focusable with black text on white.
	 */
	private void changeEditTextState(EditText editText, boolean disableTouch) {
		if(getActivity().getPackageName().equals("com.renrerel.kpointlive")){

		}else {
			if (getActivity() != null && editText != null) {
				editText.setFocusable(true);
				editText.setBackgroundColor(Color.WHITE);
				editText.setTextColor(Color.BLACK);
			}
		}
	}

	/**
	 * Empties the upload queue when the domain changes. Each row read from the provider is deleted
	 * there and from storage. The in-memory entry is still read afterwards because the whole queue
	 * was copied into a map first. Progress is uploaded chunks times 100 divided by total chunks,
	 * so 3 of 12 gives 25.
	 */
	private void checkUploadFileAndRemoveIfExits() {
		List<UploadStatus> sessionList = new ArrayList<>();
		Map<String, Map<String, Object>> uploadQueue = readDownloadQueueFromCP();

		for (Map.Entry<String, Map<String, Object>> entry : uploadQueue.entrySet()) {
			String uploadId = entry.getKey();
			deleteFromCP(uploadId);
			String status = (String) entry.getValue().get("status");
			String filePath = (String) entry.getValue().get("path");
			String filetitle = (String) entry.getValue().get("title");
			// These casts unbox the Integer values that readDownloadQueueFromCP stores with
			// getInt.
			int totalchunks = (Integer) entry.getValue().get("totalchunks");
			int uploadedchunks = (Integer) entry.getValue().get("uploadedchunks");

			sessionList.add(new UploadStatus(uploadId, filetitle, filePath, status,
					(String) entry.getValue().get("videoD"), uploadedchunks * 100 / totalchunks));

		}
	}

	/**
	 * Can be called repeatedly or before any popup exists. Dismissing before clearing the dismiss
	 * listener lets that listener still run once and hide the select-domain label.
	 */
	private void cleanDomainsPopup() {
		if (mDomainListView != null) {
			mDomainListView.setAdapter(null);
			mDomainListView.setOnItemClickListener(null);
			mDomainListView.removeAllViewsInLayout();
		}
		if(mDomainListPopup != null){
			mDomainListPopup.setContentView(null);
			mDomainListPopup.dismiss();
			mDomainListPopup.setOnDismissListener(null);
		}
		mDomainListPopup = null;
	}

	/**
	 * Clears the web view's cache and history plus every cookie in the app-wide CookieManager, so
	 * the next login page does not reuse an earlier session. Cookies are cleared even when the web
	 * view is already gone.
	 */
	private void clearWebViewCookies() {
		if(mLoginWebblock != null) {
			mLoginWebblock.clearCache(true);
			mLoginWebblock.clearHistory();
		}

		CookieManager.getInstance().removeAllCookies(null);

	}

	/**
	 * The provider row is addressed by appending the upload ID to the uploads URI. A delete count
	 * of 0 means no row matched and is only logged. The stored file is deleted next, and its
	 * failure is logged but not rethrown.
	 */
	private void deleteFromCP(String uploadId) {
		String url = "content://com.renrerel.android.provider/uploads/" + uploadId;
		final ContentResolver contentResolver = kpointConfig.getApplicationContext().getContentResolver();
		if (contentResolver.delete(Uri.parse(url), null, null) == 0) {
			Log.i(TAG, "removedEntryFromDownloadQueue: Failed to remove ");
		} else {
			Log.i(TAG, "removedEntryFromDownloadQueue: removed successfully ");
		}
		try {
			mauManager.getStorageManager().deleteUploadFile(uploadId);
		} catch (KPointApiException e) {
			e.printStackTrace();
		}
	}

	/**
	 * With a session ID, it asks the settings manager to fetch user info and hides the login page;
	 * the result returns as a USER_INFO event. With null, for example when no session cookie was
	 * found, the stored user info is emptied and the web view stays as it is.
	 */
	private void getUserInfo(String cab_sid) {
		if (cab_sid != null) {
			try {
				mauManager.getKPointSettingsMgr().getUserInfo(cab_sid, true);
			} catch (KPointApiException e) {
				Log.e(TAG, "getUserInfo: ", e);
			}
			mLoginWebblock.setVisibility(View.GONE);
			dismissProgressDialog();
		} else {
			try {
				mauManager.getKPointSettingsMgr().emptyUserInfo();
			} catch (KPointApiException e) {
				Log.e(TAG, "getUserInfo: ", e);
			}
		}
	}

	/**
	 * Builds a client that requests the account email and connects it if needed. It runs before
	 * any launchNativeGoogleAuth, because that call reads mGoogleApiClient.
	 */
	private void initNativeGoogleAuthClient() {

		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
		                                                 .requestEmail().build();
		mGoogleApiClient = new GoogleApiClient.Builder(getActivity()).addConnectionCallbacks(this)
		                                                             .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
		if (!mGoogleApiClient.isConnected()) {
			mGoogleApiClient.connect();
		}
	}

	/**
	 * Exact, case-sensitive comparison against the raw, untrimmed input.
	 */
	private boolean isUserEmailInputIsSiteadmin() {
		if (getUserEmailInput().equals("siteadmin")) {
			return true;
		}
		return false;
	}

	/**
	 * The result comes back to onActivityResult under the same request code, 3001.
	 */
	private void launchNativeGoogleAuth() {
		Intent signIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
		startActivityForResult(signIntent, 3001);
	}

	/**
	 * setWebViewClientToWB also loads the login URL, so this shows the web view and starts the
	 * page load.
	 */
	private void loadKPointLoginWebblock() {
		showLoginWebblock();
		setWebViewClientToWB();
	}

	/**
	 * Picks the login route from the domain's auth types. GOOGLE plus DEFAULT opens the web page,
	 * which can still hand off to native sign-in through GOOGLE_OAUTH_URL. GOOGLE alone launches
	 * native sign-in directly. Any other case, and a siteadmin input, use the web page. The
	 * progress dialog is dismissed by onPageFinished or getUserInfo.
	 */
	private void loadLoginWebViewOrNativeAuth() {
		showProgressDialog(null);
		clearWebViewCookies();
		List<AuthType> auth_types = mauManager.getKPointConfig().getKPointDomainPreferences()
		                                      .getAuth_types();

		if (auth_types.contains(AuthType.GOOGLE) && !isUserEmailInputIsSiteadmin()) {
			initNativeGoogleAuthClient();

			if (auth_types.contains(AuthType.DEFAULT)) {
				loadKPointLoginWebblock();
			} else {
				launchNativeGoogleAuth();
			}
		} else {
			loadKPointLoginWebblock();
		}
	}

	/**
	 * Shared by both arrow buttons and by the email field's right-hand icon.
	 */
	private void onSignInClicked() {
		BaseKLibUtil.hideKeyboard(getActivity());
		String email = getUserEmailInput();
		if( !validateEmailSyntax(email)){
			return;
		}

		// Even if user has changed url, we will replace domain with <<KPOINT_DOMAIN>> marker.
		if (BaseKLibUtil.isBindedToDomain()) {
			mDomainEditText.setText("<<KPOINT_DOMAIN>>");
		}
		// No domain entered yet: look up the domains for this email.
		if (mDomainEditText.getVisibility() != View.VISIBLE && !BaseKLibUtil.isBindedToDomain()) {
			// The domain list arrives later as a DEFAULT_DOMAIN event, whose handler dismisses
			// this progress dialog.
			showProgressDialog(null);
			mauManager.getKPointSettingsMgr().getDomainByEmail(email);
		} else {
			// The domain field is already showing or the app is bound to a domain, so its text is
			// used as it is.
			String domain = mDomainEditText.getText().toString();
			validateDomainAndSignIn(domain);
		}


	}

	/**
	 * The outcome returns through onLogoutSuccess or onLogoutFailed, and both clear the web
	 * cookies.
	 */
	private void onSignOutClicked() {
		dismissProgressDialog();
		mauManager.getKPointLoginMgr().doLogout();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebViewClientToWB() {

		mLoginWebblock.getSettings().setJavaScriptEnabled(true);
		mLoginWebblock.getSettings().setSaveFormData(false);

		try {
			Log.v(TAG, "setWebViewClientToWB: Loading webblock from " + kpointConfig
					.getKPointDomain());
			String url = kpointConfig.getKPointRESTUrlManager().getWebBlockLoginURL() +
					"?redirect_uri=" + kPointLoginRedirectionUrl;
			url += "&popup=1";
			// Check login method and add default login parameters if siteadmin
			if (isUserEmailInputIsSiteadmin()) {
				url += "&default_login=1";
			}
			mLoginWebblock.loadUrl(url);

		} catch (KPointApiException e) {
			Log.e(TAG, "loadKPointLoginWebblock: ", e);
		}


		mLoginWebblock.setWebViewClient(new WebViewClient() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				Uri uri = Uri.parse(url);
				if (url.contains(GOOGLE_OAUTH_URL)) {
					// The web flow is dropped and native sign-in is used in its place.
					view.stopLoading();
					launchNativeGoogleAuth();
					return true;
				}

				// A completed login. A sessionid query parameter, when present, is stored; the
				// ksid cookie for this URL then decides whether user info is fetched or emptied.
				// Returning true keeps the redirect page itself from loading.
				if (uri.getPath().endsWith(kPointLoginRedirectionUrl)) {
					String cab_sid = uri.getQueryParameter("sessionid");
					if (cab_sid != null) {
						updateCabs_sid(cab_sid);
					}
					String session_ksid = getSessionCookieFromWebviewCookieManager(url);
					getUserInfo(session_ksid);
					return true;
				} else {
					return false;
				}

			}

			@Override
			public void onPageFinished(WebView view, final String url) {
				super.onPageFinished(view, url);
				dismissProgressDialog();

				List<AuthType> auth_types = mauManager.getKPointConfig()
				                                      .getKPointDomainPreferences().getAuth_types();
				boolean forceLoginById = BaseKLibUtil
						.isForceLoginById(BaseKLibUtil.isBindedToDomain() ?
			                                          "<<KPOINT_DOMAIN>>" :
			                                          mauManager.getKPointConfig().getUser()
			                                                    .getDomain());
				String userEmail = getUserEmailInput();
				boolean isUserEmailInputIsSiteadmin = isUserEmailInputIsSiteadmin();
				if (auth_types.contains(AuthType.LDAP) && !isUserEmailInputIsSiteadmin) {
					return;
				}
				String value = "";
				if (isUserEmailInputIsSiteadmin ||
				    (auth_types.contains(AuthType.LDAP) && forceLoginById) ||
				    url.contains("/app/auth/login")) {
					// Sets the page element with ID "email" to the raw text typed in the email
					// field.
					value = "javascript:document.getElementById('email').value = '" + userEmail + "';";
				}

				autoFillEmailInWebView(value);
				mauManager.getKPointSettingsMgr().clearSessionInvalid();
			}

		});

		// Log JS console messages in logcat
		mLoginWebblock.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage cmsg) {
				Log.i(TAG, "onConsoleMessage:" + cmsg.message() + " : " + cmsg.lineNumber() + " : " + cmsg.sourceId());
				return true;
			}
		});
	}

	/**
	 * The dialog's button hides the login page and dismisses the progress dialog, so the user
	 * returns to the email form.
	 */
	private void showLoginErrorMessage(String msg) {
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {


			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mLoginWebblock != null) {
					mLoginWebblock.setVisibility(View.GONE);
					dismissProgressDialog();
				}
			}
		};

		showDialogWithListeners(msg, clickListener, null, null, false);
	}

	private void showLoginWebblock() {
		mLoginWebblock.setVisibility(View.VISIBLE);
	}

	/**
	 * The activity can be gone when report callbacks arrive, so the toast is skipped and any
	 * exception is only logged.
	 */
	private void showToast(String msg) {
		if (getActivity() == null) return;
		try {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
		}catch (Exception e) {
			Log.e(TAG, "Failed to display toast : " + e.getMessage());
		}
	}

	private void updateCabs_sid(String value) {
		mauManager.getKPointSettingsMgr().updateUserCabSessionId(value, true);
	}

	/**
	 * Syncs the form with the login manager. Signed in, both fields are disabled and shown with
	 * the display name and the sign-out button. Signed out, the domain field is hidden. When the
	 * session was marked invalid and a saved old email and domain both exist, they are filled in
	 * and domain validation is run again, which restarts sign-in without any input.
	 */
	private void updateUIWithUserState() {

		User user = mauManager.getKPointSettingsMgr().getUser();
		mUserEmailText.setText(user.getEmail());
		mSelectDomainLabel.setVisibility(View.GONE);

		if (mauManager.getKPointLoginMgr().isUserLoggedIn()) {
			// User is Signed In
			mUserEmailText.setEnabled(false);
			mDomainEditText.setVisibility(View.VISIBLE);
			nextOnDomain.setVisibility(View.VISIBLE);
			mDomainEditText.setEnabled(false);
			changeEditTextState(mUserEmailText, true);
			changeEditTextState(mDomainEditText, true);

			mSignOutButton.setVisibility(View.VISIBLE);
			mUserDisplayNameText.setVisibility(View.VISIBLE);
			mUserDisplayNameText.setText(user.getDisplayname());
			mDomainEditText.setText(user.getDomain());
		} else {
			// User is Signed Out

			mUserEmailText.setEnabled(true);
			// Only a non-empty preset replaces the email that was just taken from the stored user.
			if (mDefaultUserEmailvalue != null && mDefaultUserEmailvalue.length() > 0) {
				mUserEmailText.setText(mDefaultUserEmailvalue);
			}
			mDomainEditText.setVisibility(View.GONE);
			nextOnDomain.setVisibility(View.GONE);
			mDomainEditText.setEnabled(true);

			mSignOutButton.setVisibility(View.GONE);
			mUserDisplayNameText.setVisibility(View.GONE);

			if (mauManager.getKPointSettingsMgr().isSessionInvalid()) {
				String oldEmail = kpointConfig.getUser().getOldEmail();
				String oldDomain = kpointConfig.getUser().getOldDomain();
				if (oldDomain != null && oldEmail != null &&
				    oldDomain.length() > 0 && oldEmail.length() > 0) {
					mUserEmailText.setText(oldEmail);
					mDomainEditText.setText(oldDomain);
					validateDomainAndSignIn(oldDomain);
				}
			}

		}

	}

	private void validateAppOnDomain(String uri) {
		final String domain;
		// strip a leading http:// or https:// scheme
		if (uri.startsWith("http://") || uri.startsWith("https://")) {
			mauManager.getKPointSettingsMgr().saveKpointDomainHTTPMode(uri.substring(0, uri.indexOf("://")));
			uri = uri.replace("http://", " ");
			uri = uri.replace("https://", " ");
		}

		domain = uri.trim();
		if (domain.length() == 0) {
			return;
		}

		if (domain.contains(" ")) {
			Toast.makeText(getActivity(), "Domain name contains space", Toast.LENGTH_LONG).show();
			return;
		}

		if (mDomainEditText != null) {
			mDomainEditText.setText(domain);
		}

		String oldDomain = kpointConfig.getUser().getOldDomain();
		try {
			// Skips the confirmation when nothing is stored, when no old domain exists, or when
			// the domain is unchanged, since no stored data would be lost.
			if (CPHelper.readAllKapsulesFromProvider(kpointConfig).size() > 0 && oldDomain != null && !oldDomain.equals(domain)) {
				DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mauManager.getMauSession().changeKPointDomain(domain);
						showProgressDialog(null);
					}
				};

				DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				};

				String msg = getString(R.string.domain_change_okap_msg);
				showDialogWithListeners(msg, clickListener, cancelListener, null, false);
			} else {
				mauManager.getMauSession().changeKPointDomain(domain);
				showProgressDialog(null);
			}
		} catch (Exception e) {
			Log.e(TAG, "changeDomain: ", e);
			mauManager.getMauSession().changeKPointDomain(domain);
		}
	}

	/**
	 * Syntax is checked before validateAppOnDomain runs, which may change the domain.
	 */
	private void validateDomainAndSignIn(String domain) {
		if (!validateDomainNameSyntax(domain)) return;
		validateAppOnDomain(domain);
	}

	private boolean validateDomainNameSyntax(String domainString) {
		if (domainString == null || domainString.equalsIgnoreCase("")) {
			Toast.makeText(getActivity(), "Enter a domain name", Toast.LENGTH_LONG).show();
			return false;
		} else if (domainString.contains(" ")) {
			Toast.makeText(getActivity(), "Domain name contains space", Toast.LENGTH_LONG).show();
			return false;
		} else {
			if (domainString.startsWith("http://") || domainString.startsWith("https://")) {
				domainString = domainString.replace("http://", " ");
				domainString = domainString.replace("https://", " ");
			}
			domainString = domainString.trim();
			if (domainString.length() == 0) {
				Toast.makeText(getActivity(), "Enter a domain name", Toast.LENGTH_LONG).show();
				return false;
			}
		}
		return true;
	}

	/**
	 * Messages say "id" instead of "email" when the domain forces login by ID, and that mode skips
	 * the email pattern check. Because spaces are rejected before trimming, the trim check only
	 * catches other whitespace: a lone tab trims to empty and shows "Enter valid email".
	 * "siteadmin" passes in any letter case.
	 */
	private boolean validateEmailSyntax(String emailString) {

		boolean forceLoginById = BaseKLibUtil
				.isForceLoginById(BaseKLibUtil.isBindedToDomain() ?
			                                          "<<KPOINT_DOMAIN>>" :
			                                          kpointConfig.getUser().getDomain());

		if (emailString == null || emailString.length() == 0) {
			String msg = (forceLoginById) ? "id" : "email";
			Toast.makeText(getActivity(), "Enter valid " + msg, Toast.LENGTH_LONG).show();
			return false;
		} else if (emailString.contains(" ")) {
			String msg = (forceLoginById) ? "Id" : "Email";
			Toast.makeText(getActivity(), msg + " contains space", Toast.LENGTH_LONG).show();
			return false;
		}
		emailString = emailString.trim();
		if (emailString.length() == 0) {
			String msg = (forceLoginById) ? "id" : "email";
			Toast.makeText(getActivity(), "Enter valid " + msg, Toast.LENGTH_LONG).show();
			return false;
		}
		if (forceLoginById) {
			return true;
		}
		if( !emailString.equalsIgnoreCase("siteadmin") &&!Patterns.EMAIL_ADDRESS.matcher(emailString).matches()){
			Toast.makeText(getActivity(), "Enter valid email", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * Returns the value after "=" in the first ";"-separated part containing "ksid". For example
	 * "a=1; ksid=XYZ" yields "XYZ". It returns null when the URL has no cookies or no part
	 * matches.
	 */
	public String getSessionCookieFromWebviewCookieManager(String url) {

		CookieManager cookieManager = CookieManager.getInstance();

		String cookie = cookieManager.getCookie(url);
		if (cookie == null) {
			return null;
		}
		String[] temp = cookie.split(";");
		String ksid = null;
		for (String ar1 : temp) {
			if (ar1.contains("ksid")) {
				String[] temp1 = ar1.split("=");
				ksid = temp1[1];
				break;
			}
		}

		return ksid;
	}


	/**
	 * Returns "" once reset has nulled the field, so callers can compare the result without a null
	 * check.
	 */
	public String getUserEmailInput() {
		if (mUserEmailText == null) {
			return "";
		}

		return mUserEmailText.getText().toString();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		TypefaceManager typefaceManager = TypefaceManager.getInstance(getActivity().getAssets());
		Typeface RobotoLightTypeface = typefaceManager.getRobotoLight();

		loginLayout = (RelativeLayout) getView().findViewById(R.id.loginLayout);

		mSelectDomainLabel = (TextView) getView().findViewById(R.id.select_domain_label);
		mSelectDomainLabel.setTypeface(RobotoLightTypeface);

		selectDomainTextView = (TextView) getView().findViewById(R.id.selectDomainTextView);
		domianListView = (ListView) getView().findViewById(R.id.domianListView);

		mSignOutButton = (Button) getView().findViewById(R.id.show_sign_out_fragment_button);
		mSignOutButton.setTypeface(RobotoLightTypeface);
		mSignOutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSignOutClicked();
			}
		});

		mUserEmailText = (EditText) getView().findViewById(R.id.email_edit_text);
		mUserEmailText.setTypeface(RobotoLightTypeface);

		// Computed once for the domain current at this point and captured by the text watcher
		// below, so later domain changes do not update the hint or the arrow logic.
		final boolean forceLoginById = BaseKLibUtil
				.isForceLoginById(BaseKLibUtil.isBindedToDomain() ?
			                                          "<<KPOINT_DOMAIN>>" :
			                                          kpointConfig.getUser().getDomain());
		if (forceLoginById) {
			mUserEmailText.setHint(R.string.olmid_hint);
		}

		// Both arrows call the same handler, which tells the email step from the domain step by
		// whether the domain field is visible.
		nextOnEmail = (ImageView) getView().findViewById(R.id.imageView);
		nextOnEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onSignInClicked();
			}
		});

		nextOnDomain = (ImageView) getView().findViewById(R.id.imageView2);
		nextOnDomain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onSignInClicked();
			}
		});

		// On finger lift while signed out, a non-focusable email field is made editable and the
		// domain field and label are hidden, so the domain lookup starts over. Otherwise a tap
		// within the width of the right-hand compound drawable, index 2, starts sign-in and
		// consumes the event.
		mUserEmailText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (mauManager.getKPointLoginMgr().isUserLoggedIn()) {
						return false;
					}
					if (mUserEmailText != null && !mUserEmailText.isFocusable()) {
						changeEditTextState(mUserEmailText, false);
						mUserEmailText.setFocusableInTouchMode(true);
						if (mDomainEditText != null) {
							nextOnDomain.setVisibility(View.GONE);
							mDomainEditText.setVisibility(View.GONE);
						}
						if (mSelectDomainLabel != null) {
							mSelectDomainLabel.setVisibility(View.GONE);
						}
						return false;
					}
					if (mUserEmailText.getCompoundDrawables() != null &&
					    mUserEmailText.getCompoundDrawables().length != 0 &&
					    mUserEmailText.getCompoundDrawables()[2] != null) {
						if (event.getRawX() >= (mUserEmailText.getRight() -
						                        mUserEmailText.getCompoundDrawables()[2].getBounds().width())) {
							onSignInClicked();
							return true;
						}
					}
				}
				return false;
			}
		});

		mUserEmailText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// The arrow shows only for a valid email pattern, "siteadmin" in any case, or any
				// non-empty text when login is by ID.
				if (charSequence.length() > 0 && (Patterns.EMAIL_ADDRESS.matcher(
						charSequence.toString()).matches() || charSequence.toString().equalsIgnoreCase("siteadmin") || forceLoginById) ) {
					nextOnEmail.setVisibility(View.VISIBLE);
				} else {
					nextOnEmail.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		mDomainEditText = (EditText) getView().findViewById(R.id.domain_edit_text);
		mDomainEditText.setTypeface(RobotoLightTypeface);
		// Both branches return false, so touches on the domain field always fall through to normal
		// handling.
		mDomainEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mauManager.getKPointLoginMgr().isUserLoggedIn()) {
					return false;
				}
				return false;
			}
		});

		// Reused by the DEFAULT_DOMAIN case for the domain list and by onItemClick.
		mDomainListView = (ListView) getView().findViewById(R.id.domianListView);

		mOriginal = (ImageView)getView().findViewById(R.id.kpoint_icon_start);
		mTarget = (ImageView)getView().findViewById(R.id.kpoint_icon);
		mButtonLayout = (LinearLayout)getView().findViewById(R.id.buttons);

		TextView mUserRightsText = (TextView) getView().findViewById(R.id.kpoint_login_rights);
		mUserRightsText.setTypeface(RobotoLightTypeface);

		TextView kpoint_login_version = (TextView) getView().findViewById(R.id.kpoint_login_version);
		kpoint_login_version.setTypeface(RobotoLightTypeface);
		// Fixed version label shown under the form.
		kpoint_login_version.setText("Version:5.1.130008");

		mLoginWebblock = (WebView) Views.find(getView(), R.id.kpoint_accounts_login_weblock);

		mUserDisplayNameText = (TextView) getView().findViewById(R.id.username_edit_text);
		mUserDisplayNameText.setTypeface(RobotoLightTypeface);

		updateUIWithUserState();
		// For one specific host package the splash background, a rounded white email field and the
		// prompt are used, and the icons, version and rights text are hidden.
		if(getActivity().getPackageName().equals("com.renrerel.kpointlive")){
			loginLayout.setBackgroundResource(R.drawable.splashscreen);
			enterEmailTextView = (TextView)getView().findViewById(R.id.enterEmailTextView);
			enterEmailTextView.setVisibility(View.VISIBLE);
			mUserEmailText.setBackgroundResource(R.drawable.rounded);
			mUserEmailText.setPadding(30, 30, 30, 30);
			mUserEmailText.setTextColor(Color.parseColor("#000000"));
			mOriginal.setVisibility(View.INVISIBLE);
			mTarget.setVisibility(View.INVISIBLE);
			kpoint_login_version.setVisibility(View.GONE);
			mUserRightsText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);


		if (requestCode == 3001) {
			Log.i(TAG, "llllllllllllllllll : " + "NATIVE_GOOGLE_SIGN_IN ");
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			if (result.isSuccess()) {

				GoogleSignInAccount acct = result.getSignInAccount();
				String personName = acct.getDisplayName();
				String personEmail = acct.getEmail();
				String url = kpointConfig.getKPointRESTUrlManager().getPostGoogleUserURL();
				if (url == null) {
					Log.e(TAG, "GetGoogleAuthUserRequest(): url string is null");
					return;
				}

				Map<String, Object> args = new HashMap<String, Object>();
				String token = kpointConfig.generateAccessToken(personEmail, personName,
				                                          mauManager.getKPointConfig()
				                                                    .getKPointAppId(),
				                                          mauManager.getKPointConfig()
				                                                    .getKPointAppSecret(),
				                                          null);
				if (token != null && token.length() > 0) {

					try {
						// URLEncoder writes spaces as "+", and the replace below turns each of
						// those into "%2B".
						token = URLEncoder.encode(token, "UTF-8");
						token = token.replace("+", "%2B");

					} catch (Exception ee) {
						Log.w(TAG, "Could not encode token - " + ee.getLocalizedMessage());
					}

					args.put("token", token);
				}

				url = url + "?token=" + token;

				new GetGoogleAuthUserRequest(this).submitRequest(kpointConfig, url, null,
				                                                 "GetGoogleAuthUserRequestTAG");

				Log.i(TAG, "llllllllllllllllll : " + (acct.getIdToken() != null) + " , " + (acct.getServerAuthCode() != null));
				Log.i(TAG, "llllllllllllllllll : " + personName + " , " + personEmail + " , " + acct);

				// Signs the account out of the client once its details have been used, so the next
				// attempt starts without a kept sign-in.
				if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
					Auth.GoogleSignInApi.signOut(mGoogleApiClient);
				}

			} else {
				Log.w(TAG, "NATIVE_GOOGLE_SIGN_IN#" + result.getStatus());
				showLoginErrorMessage("Failed to login into you gmail account");
			}
		}
	}

	@Override
	public void onConnected(@Nullable Bundle bundle) {
		Log.e(TAG, "lllllllllllllllllllll " + " onConnected : ");
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		Log.e(TAG, "lllllllllllllllllllll " + " onConnectionFailed : " + connectionResult);
	}

	@Override
	public void onConnectionSuspended(int i) {
		Log.e(TAG, "lllllllllllllllllllll " + " onConnectionSuspended : " + i);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.go_to_kpoint_fragment, container, false);

		setRetainInstance(true);
		return view;
	}

	@Override
	public void onDestroy() {
		reset();
		super.onDestroy();
	}


	@Override
	public void onItemClick(AdapterView<?> adapter, View parent, int position, long arg3) {

		List<String> list = mauManager.getKPointSettingsMgr().getDomainList();

		mDomainListView.setVisibility(View.GONE);
		cleanDomainsPopup();


		String item = null;
		boolean entered_domain = true;

		// If preset domain list
		if (list != null && list.size() > position) {
			item = list.get(position);
			entered_domain = false;
			if (item.equalsIgnoreCase(ENTER_DOMAIN)) {
				entered_domain = true;
			}
		}

		if (entered_domain) {
			mDomainEditText.setVisibility(View.VISIBLE);
			nextOnDomain.setVisibility(View.VISIBLE);
			mSelectDomainLabel.setVisibility(View.GONE);
			mDomainEditText.setFocusable(true);
			mDomainEditText.requestFocus();
			// Pan mode keeps the soft keyboard from covering the newly shown domain field.
			getActivity().getWindow()
			             .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mDomainEditText, InputMethodManager.SHOW_FORCED);
		} else {
			validateDomainAndSignIn(item);
		}

	}


	@Override
	public void onKPointSettingsChangedEvent(
			IKPointSettingsChangedListener.KPointSettingsChangedEvent event) {

		switch (event) {

			case USER_INFO:
				final User user = mauManager.getKPointSettingsMgr().getUser();

				if (user != null && user.getEmail() != null) {
					runOnUi(new Runnable() {
						@Override
						public void run() {
							if (mUserDisplayNameText != null) {
								mUserDisplayNameText.setVisibility(View.VISIBLE);
								mUserDisplayNameText.setText(user.getDisplayname());
							}
							if (mUserEmailText != null) {
								mUserEmailText.setVisibility(View.VISIBLE);
								mUserEmailText.setText(user.getEmail());
							}
						}
					});
				}
				break;
			case NETWORK_CONNECTED:
				showNetworkStatusOnUI(false);
				break;
			case NETWORK_DISCONNECTED:
				showNetworkStatusOnUI(true);
				break;
			// Branches on the number of domains returned for the email: none shows the manual
			// field, one signs in to it directly, and two or more build a dropdown list with the
			// ENTER_DOMAIN entry appended.
			case DEFAULT_DOMAIN: {
				changeEditTextState(mUserEmailText, true);
				dismissProgressDialog();
				final List<String> domains = mauManager.getKPointSettingsMgr().getDomainList();

				if (domains == null || domains.size() == 0) {
					mDomainEditText.setVisibility(View.VISIBLE);
					nextOnDomain.setVisibility(View.VISIBLE);
					mSelectDomainLabel.setVisibility(View.GONE);
				} else if (domains.size() == 1) {
					mDomainEditText.setVisibility(View.GONE);
					nextOnDomain.setVisibility(View.GONE);
					validateDomainAndSignIn(domains.get(0));
				} else {
					mDomainEditText.setVisibility(View.GONE);
					nextOnDomain.setVisibility(View.GONE);

					try {
						cleanDomainsPopup();

					} catch (Exception e) {
						Log.w(TAG, "DomainList Popup popup is not dismissed");
					}
					nextOnEmail.setVisibility(View.GONE);


					mDomainListPopup = new PopupWindow(getActivity());
					mDomainListPopup.setFocusable(true);
					mDomainListPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
					mDomainListPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
					mSelectDomainLabel.setVisibility(View.VISIBLE);
					selectDomainTextView.setVisibility(View.VISIBLE);
					mDomainListView.setVisibility(View.VISIBLE);
					// Appends to the list object returned by the settings manager itself, and the
					// adapter below gets a copy of it as an array.
					domains.add(ENTER_DOMAIN);

					ArrayAdapter<String> entries = new ArrayAdapter<String>(getActivity(),
					                                                        R.layout
							                                                        .simple_list_item,
					                                                        domains
							                                                        .toArray(new String[0]));
					mDomainListView.setAdapter(entries);

					mDomainListView.setOnItemClickListener(this);
					mDomainListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							if (mSelectDomainLabel == null) {
								return;
							}
							mSelectDomainLabel.setVisibility(View.GONE);
						}
					});
					// Posting delays showing the popup until after the label's visibility change,
					// and anchors it 10 pixels below the select-domain text.
					mSelectDomainLabel.post(new Runnable() {

						@Override
						public void run() {
							mDomainListPopup.showAsDropDown(selectDomainTextView, 0, 10);
						}
					});

				}
			}
				break;

			// Every notification is cancelled on any domain event. Stored kapsules, downloads,
			// queued uploads and notification records are wiped only when the old and new domains
			// differ, ignoring case. A storage exception skips the rest of the wipe, but the login
			// step below still runs because it sits outside the try.
			case DOMAIN_CHANGED:
				try {
					String newDomain = kpointConfig.getUser().getDomain();
					String oldDomain = kpointConfig.getUser().getOldDomain();
					NotificationManager notificationManager =
							(NotificationManager) kpointConfig.getApplicationContext()
							                            .getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancelAll();

					if (newDomain != null && oldDomain != null &&
					    !newDomain.equalsIgnoreCase(oldDomain)) {
						Log.i(TAG,
						      "got DOMAIN_CHANGED event, deleting offline kapsules and " +
						      "notifications");
						KPointStorageManager.getInstance(kpointConfig).deleteAllKapsuleData();
						mauManager.getDownloadManager().removeAllDownloads();
						checkUploadFileAndRemoveIfExits();
						NotificationUtil.deleteAllNotifications(kpointConfig);
					}
				} catch (KPointApiException e) {
					Log.e(TAG, "Failed to clean kapsule storage : " + e.getLocalizedMessage());
				}
				runOnUi(new Runnable() {
					@Override
					public void run() {
						BaseKLibUtil.hideKeyboard(getActivity());
						loadLoginWebViewOrNativeAuth();
					}
				});
				break;

			default:
				break;
		}
	}

	@Override
	public void onLoginFailed(String error) {

	}

	@Override
	public void onLoginSuccess() {
		updateUIWithUserState();

	}

	@Override
	public void onLogoutFailed(String error) {
		clearWebViewCookies();
	}

	@Override
	public void onLogoutSuccess() {
		clearWebViewCookies();
	}

	@Override
	public void onNetworkUnavailable() {
	}

	@Override
	public void onPostGoogleUserToKPointFailure(String error) {
		if (error == null || error.length() == 0) {
			error = "Failed to authenticate user on kPoint";
		}
		showLoginErrorMessage(error);
	}

	@Override
	public void onPostGoogleUserToKPointSuccess(String cab_sid) {
		updateCabs_sid(cab_sid);
		getUserInfo(cab_sid);
	}

	@Override
	public void onSendReportFailure(final String error) {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				showToast(error);
			}
		});
	}

	@Override
	public void onSendReportSuccess() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				showToast("Report sent");
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
			Log.e(TAG, "lllllllllllllllllllll " + " disconnect : ");
		}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * read all uploads from content provider
	 *
	 * @return returns map of upload info
	 */
	public Map<String, Map<String, Object>> readDownloadQueueFromCP() {
		Map<String, Map<String, Object>> queueEntries
				= new HashMap<String, Map<String, Object>>();
		Cursor cur = kpointConfig.getApplicationContext().getContentResolver()
		                   .query(KPointContentProvider.UQ_CONTENT_URI,
		                          KPointContentProvider.uploadQueueColumns, null, null, null,
		                          null);
		cur.moveToFirst();
		while (!cur.isAfterLast()) {
			String uploadId = cur.getString(1);
			String status = cur.getString(11);

			Map<String, Object> info = new HashMap<String, Object>();
			info.put("status", status);
			info.put("path", cur.getString(2));
			info.put("title", cur.getString(3));
			info.put("videoD", cur.getString(4));
			info.put("uploadedchunks", cur.getInt(5));
			info.put("totalchunks", cur.getInt(6));

			queueEntries.put(uploadId, info);
			cur.moveToNext();
		}
		cur.close();
		return queueEntries;

	}

	/**
	 * Detaches view listeners, clears the web view's clients and cache, tears down the domain
	 * popup, nulls the view fields, and unregisters from both managers. Callbacks that run
	 * afterwards must handle the nulled fields.
	 */
	public void reset() {
		super.resetView();
		if (mUserEmailText != null) {
			mUserEmailText.setOnTouchListener(null);
		}
		mUserEmailText = null;
		mSelectDomainLabel = null;
		if (mDomainEditText != null) {
			mDomainEditText.setOnTouchListener(null);
		}
		mDomainEditText = null;
		if (mLoginWebblock != null) {
			mLoginWebblock.clearCache(true);
			mLoginWebblock.clearHistory();
			mLoginWebblock.setWebViewClient(null);
			mLoginWebblock.setWebChromeClient(null);
		}
		mLoginWebblock = null;
		if (mSignOutButton != null) {
			mSignOutButton.setOnClickListener(null);
		}
		mButtonLayout =null;
		mUserDisplayNameText = null;
		mOriginal = null;
		mTarget = null;
		cleanDomainsPopup();
		mDomainListView = null;
		mauManager.getKPointLoginMgr().removeEventListener(this);
		mauManager.getKPointSettingsMgr().removeEventListener(this);
	}

	/**
	 * Only stored here; updateUIWithUserState applies it while signed out.
	 */
	public void setUserEmailInputText(String defaultUserEmailvalue) {
		mDefaultUserEmailvalue = defaultUserEmailvalue;
	}


}
