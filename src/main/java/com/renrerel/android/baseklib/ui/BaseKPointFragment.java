/*
 * Base fragment that owns a KPointConfig, can register itself with KPointSettingsManager for
 * settings-change events, and binds optional progress, loading-text, offline-button and network
 * views by id once its activity is created. The progress and network helpers may be called from
 * any thread. They post to the UI thread and recheck the view inside the posted work, so they
 * quietly do nothing before onActivityCreated or after resetView. The dialog helpers build an
 * AlertDialog only while the fragment is added and attached, and otherwise return null.
 */
package com.renrerel.android.baseklib.ui;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.renrerel.android.baseklib.R;
import com.renrerel.android.baseklib.core.KPointConfig;
import com.renrerel.android.baseklib.core.KPointSettingsManager;
import com.renrerel.android.baseklib.listeners.IKPointSettingsChangedListener;
import com.renrerel.android.baseklib.util.TypefaceManager;

public abstract class BaseKPointFragment extends Fragment implements IKPointSettingsChangedListener
{
	private static final String TAG = BaseKPointFragment.class.getName();

	/**
	 * Each view may stay null when the layout lacks its id; all are dropped by resetView.
	 */
	protected LinearLayout progressLayout;
	protected RelativeLayout networkLayout;
	protected Button offlineButton;
	protected ActionBar actionBar;
	protected ProgressWheel progressWheel;
	protected TextView loadingText;

	protected KPointConfig	kpointConfig;

	public BaseKPointFragment()
	{
		this.kpointConfig = new KPointConfig();
		KPointSettingsManager.getInstance(this.kpointConfig).addEventListener(this);
	}

	public BaseKPointFragment(KPointConfig config, boolean registerListener)
	{
		this.kpointConfig = config;
		// Passing false leaves the fragment out of settings-change callbacks.
		if (registerListener)
		{
			KPointSettingsManager.getInstance(this.kpointConfig).addEventListener(this);
		}
	}

	protected void hideProgress()
	{
		if (progressLayout != null && getActivity()!=null)
		{
			getActivity().runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					// Checked again because resetView may clear the field between posting and
					// running.
					if (progressLayout == null) return;
					progressLayout.setVisibility(View.GONE);
					loadingText.setVisibility(View.GONE);
				}
			});
		}
	}

	protected boolean isProgressShowing(){
		// Reads visibility on the calling thread, and gives false when the views are unbound or
		// the activity is gone.
		return (progressLayout != null && getActivity()!=null && progressLayout.getVisibility() == View.VISIBLE);
	}

	protected void runOnUi(Runnable runnable) {
		// Runs at once when already on the UI thread and posts otherwise; work is dropped silently
		// while the fragment is not added, is detached or is being removed.
		if(!isAdded() || isDetached() || isRemoving()){
			return;
		}

		if(getActivity()==null){
			return;
		}

		getActivity().runOnUiThread(runnable);
	}

	protected AlertDialog showSimpleDialog(final String message) {
		return showDialogWithListeners(message, null, null, null, true);
	}

	protected AlertDialog showDialogWithListeners(final String message, final OnClickListener positiveButtonListener,
					final OnClickListener negativeButtonListener, final OnCancelListener cancelListener, final boolean cancelable) {
		return showCustomDialog("kPoint", message, positiveButtonListener, negativeButtonListener, cancelListener, cancelable, null);
	}

	protected AlertDialog showCustomDialog(final String title, final String message, final OnClickListener positiveButtonListener,
					final OnClickListener negativeButtonListener, final OnCancelListener cancelListener, final boolean cancelable, final String positiveButtonText) {

		// Callers must handle a null return, which also follows a failed show.
		boolean AVOID_SHOWING_DIALOG = !isAdded() || isDetached() || isRemoving();

		if (AVOID_SHOWING_DIALOG) {
			return null;
		}

		final boolean SHOW_DIALOG = (getActivity() != null);
		if (!SHOW_DIALOG) {
			return null;
		}

		try {

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			builder.setTitle(title);
			builder.setMessage(message);
			builder.setCancelable(cancelable);

			// There are three cases. No listener gives an OK button that cancels, ignoring
			// positiveButtonText. A listener without text uses the platform OK label. A listener
			// with text uses that text, for example "Retry".
			if (positiveButtonListener == null) {
				// clicking on ok will just close the dialog
				builder.setPositiveButton(getString(android.R.string.ok), new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel rather than dismiss, so a cancelListener given by the caller also
						// runs.
						dialog.cancel();
					}
				});
			} else if (positiveButtonText == null) {
				builder.setPositiveButton(android.R.string.ok, positiveButtonListener);
			} else {
				builder.setPositiveButton(positiveButtonText, positiveButtonListener);
			}

			if (negativeButtonListener != null) {
				builder.setNegativeButton(android.R.string.cancel, negativeButtonListener);
			}

			if (cancelListener != null) {
				builder.setOnCancelListener(cancelListener);
			}

			AlertDialog dialog = builder.create();
			dialog.show();

			return dialog;

		} catch (Exception e) {
			// Any failure building or showing the dialog falls back to a long Toast with just the
			// message, and null is still returned.
			Log.w(TAG, "showAlertDialog:" + e.getMessage());

			try {
				Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
			} catch (Exception e2) {
				Log.w(TAG, "showAlertDialog:" + e.getMessage());
			}

			return null;
		}
	}

	protected void showProgressDialog(final String message)
	{
		Log.v(TAG, "showProgressDialog#called");

		if (progressLayout != null && getActivity()!=null)
		{
			getActivity().runOnUiThread(new Runnable()
			{
				public void run()
				{
					if (progressLayout == null) return;
					progressLayout.setVisibility(View.VISIBLE);
					// Keeps the wheel drawn above its siblings in the progress layout.
					progressWheel.bringToFront();
					// A null message hides the text line so a stale message is not left showing.
					if(message != null)
					{
						loadingText.setVisibility(View.VISIBLE);
						loadingText.setText(message);
					} else
					{
						loadingText.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	public void dismissProgressDialog()
	{
		if (progressLayout != null && getActivity()!=null)
		{
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (progressLayout == null) return;
					progressLayout.setVisibility(View.GONE);
					loadingText.setVisibility(View.GONE);
				}
			});
		}
	}

	public KPointConfig getConfig()
	{
		return kpointConfig;
	}

	/* -- LIFECYCLE -- */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// The host must be an AppCompatActivity or this cast throws; actionBar is null when the
		// activity has no support action bar.
		actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

		// getView must be non-null here, so the subclass must have returned a layout from
		// onCreateView.
		networkLayout = (RelativeLayout) getView().findViewById(R.id.kpoint_networkLayout);

		// swallow clicks on the offline layout
		if(networkLayout != null)
		{
			networkLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					//do nothing;
				}
			});
		}

		offlineButton = (Button) getView().findViewById(R.id.kpoint_no_network_show_offline);
		progressLayout = (LinearLayout) getView().findViewById(
				R.id.kpoint_progressBarLayout);
		progressWheel = (ProgressWheel) getView().findViewById(R.id.progress_wheel);
		loadingText = (TextView) getView().findViewById(R.id.kpoint_loading_text);
		// Both text views use the Roboto Light face from the shared TypefaceManager.
		Typeface roboto = TypefaceManager.getInstance(getActivity().getAssets()).getRobotoLight();
		if(offlineButton != null)offlineButton.setTypeface(roboto);
		if(loadingText != null)loadingText.setTypeface(roboto);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	/**
	 * Clears click listeners and view references. Afterwards the progress and network helpers do
	 * nothing until onActivityCreated binds the views again.
	 */
	public void resetView()
	{
		if(networkLayout != null)
		{
			networkLayout.setOnClickListener(null);
			networkLayout = null;
		}
		progressLayout = null;
		loadingText = null;
		if (offlineButton != null) offlineButton.setOnClickListener(null);
		offlineButton = null;
		progressWheel = null;
	}

	public void showNetworkStatusOnUI(final boolean show)
	{
		// Visibility is computed before posting, but the layout is checked only when the work
		// runs, so a reset in between skips the update.
		final int visibility = (show ? View.VISIBLE : View.GONE);
		if (getActivity()==null) return;
		getActivity().runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				if (networkLayout==null) return;
				networkLayout.setVisibility(visibility);
			}
		});
	}
}
