/*
 * Posts a feedback type, text and contact string to the feedback server on a background thread,
 * then shows a success or failure toast on the UI thread. The three values come in as execute
 * arguments in that order, and only a success closes FeedbackActivity.
 */
package com.lorbetor.xiyangjing.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import com.lorbetor.xiyangjing.MyApplication;
import com.lorbetor.xiyangjing.R;
import com.lorbetor.xiyangjing.network.ApiClient;
import com.lorbetor.xiyangjing.util.LogUtils;
import com.lorbetor.xiyangjing.util.ServerUrls;

import java.util.HashMap;
import java.util.Map;

class FeedbackSubmitTask extends AsyncTask<String, Void, String> {
	final FeedbackActivity parent;

	FeedbackSubmitTask(FeedbackActivity activity) {
		parent = activity;
	}

	@Override
	protected String doInBackground(String... params) {
		// Fewer than three arguments logs an error and returns null, which onPostExecute then
		// reports as a failed submit.
		if (params == null || params.length < 3) {
			LogUtils.error("FeedbackActivity", "doInBackground: params is null");
			return null;
		}

		ApiClient client = new ApiClient();

		Map<String, String> feedMap = new HashMap<String, String>();
		feedMap.put("feedtype", params[0]);
		feedMap.put("feeddata", params[1]);
		feedMap.put("contact", params[2]);
		// The server's reply text is returned as is; only null counts as failure, so an empty
		// reply still closes the screen.
		return client.postText(ServerUrls.getFeedbackServer(), feedMap);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// Nothing was sent: the screen stays open with what the user wrote, to submit again.
		if (result == null) {
			Toast.makeText(MyApplication.getAppContext(), R.string.feedback_submit_failed,
					Toast.LENGTH_SHORT).show();
			return;
		}
		String msg = String.format(parent.getString(R.string.feedback_submit_success),
				parent.getString(R.string.app_name));
		Toast.makeText(MyApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();

		parent.finish();
	}
}
