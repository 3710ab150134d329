/*
 * Shows the privacy policy page in a WebView with JavaScript enabled. A progress dialog is shown
 * while the page loads, and an alert appears on load errors. The WebViewClient keeps clicked links
 * inside the same view, closes the progress dialog when a page finishes and shows errors in an
 * alert built up front. onDestroyView tears down both the dialog and the WebView.
 */
package valromex.notification.history.greenapple;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

public class PrivacyPolicyFragment extends Fragment {
	Context context;
    Toolbar toolbar;
    ImageView img_privacy,img_permission;
    private WebView webvw;
    private static final String TAG = "Main";
    private ProgressDialog progress;

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_privacy_policy, container, false);
		webvw = rootView.findViewById(R.id.webview);
		webvw.getSettings().setJavaScriptEnabled(true);
		webvw.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// Built once so the error callback can reuse it; each error overwrites the title and
		// message and shows the dialog again.
		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		// The progress dialog appears before loading starts and is dismissed in onPageFinished,
		// or with the view if the page has not finished by then.
		progress = ProgressDialog.show(getActivity(), "Please Wait...", "Loading...");
		webvw.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i(TAG, "Processing webview url click...");
				// Loading the URL here and returning true keeps navigation inside this WebView
				// instead of handing it to another app.
				view.loadUrl(url);

				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i(TAG, "Finished loading URL: " +url);
				// onPageFinished fires again for each later page loaded from a link click, so the
				// dialog is dismissed only while it is still showing.
				if (progress.isShowing()) {
					progress.dismiss();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.e(TAG, "Error: " + description);
				alertDialog.setTitle("Error");
				alertDialog.setMessage(description);
				// The button adds no action; the dialog closes through the default button
				// behaviour.
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
				alertDialog.show();
			}
		});

        webvw.loadUrl("https://policy.example/privacy");
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A page still loading takes its dialog with the view, and stops so no late error alert
		// comes.
		progress.dismiss();
		webvw.destroy();
	}
	
	

}
