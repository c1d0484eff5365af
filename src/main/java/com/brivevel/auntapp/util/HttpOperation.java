package com.brivevel.auntapp.util;

/**
 * Callback for tagged requests: success gets body, URL and tag; failure only URL.
 */
public interface HttpOperation {
	public void onSuccesOperation(Object jsonString,String url,int i);
	
	public void onFailureOperation(String url);
	
	public void httpRequest(int i);

}
