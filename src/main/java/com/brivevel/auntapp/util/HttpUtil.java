/*
 * Sends POST requests through a shared asynchronous client and routes each outcome to an
 * HttpOperation callback. The response handler passes the body, in whatever form it was parsed, to
 * onSuccesOperation with the request URL and the caller's tag; failures reach onFailureOperation
 * with the URL only.
 */
package com.brivevel.auntapp.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpUtil {
	/**
	 * One client instance is shared by every post call, so its settings apply to all requests.
	 */
	private static AsyncHttpClient client=new AsyncHttpClient();
	/**
	 * The tag is returned untouched on success, letting one callback tell apart several requests,
	 * including two to the same URL.
	 */
	public static void post(final String url, RequestParams params,
							  final HttpOperation operation, final int tag){
		client.post(url, params,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				operation.onSuccesOperation(response,url,tag);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				operation.onSuccesOperation(response,url,tag);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				operation.onSuccesOperation(responseString,url,tag);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				// Status code, headers and error body are dropped, and the tag is not passed, so
				// failures are told apart by URL alone.
				operation.onFailureOperation(url);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				operation.onFailureOperation(url);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				operation.onFailureOperation(url);
			}
		});
	}
}
