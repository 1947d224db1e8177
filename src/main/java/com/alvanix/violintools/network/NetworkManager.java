/*
 * Offers blocking HTTP GET helpers on top of Gdx.net. Each sends one request with a
 * CustomHttpResponseListener, then polls isWaiting every 100 ms up to a fixed number of tries and
 * reads whatever the listener holds at that point, so a late answer is missed. Because the calling
 * thread sleeps throughout, AdScreen calls downloadData from worker threads.
 */
package com.alvanix.violintools.network;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.alvanix.violintools.Utils;

public class NetworkManager {

	public static boolean isConnectedToInternet() {
		int attempts = 0;
		HttpRequestBuilder requestBuilder = new HttpRequestBuilder();
		Net.HttpRequest httpRequest = requestBuilder.newRequest()
												.method(Net.HttpMethods.GET)
												.url("http://www.google.com")
												.build();
		CustomHttpResponseListener listener = new CustomHttpResponseListener();
		Gdx.net.sendHttpRequest(httpRequest, listener);
		
		// At most 20 polls of 100 ms, about 2 seconds; no answer by then leaves connected false.
		while(listener.isWaiting()) {
			Utils.sleep(100L);
			attempts++;
			if (attempts >= 20) {
				break;
			}
		}
		
		return listener.isConnected();
	}

	public static JsonValue getRequest(String url) {
		int attempts = 0;
		JsonValue resp = null;
		JsonReader reader = new JsonReader();
		HttpRequestBuilder requestBuilder = new HttpRequestBuilder();
		Net.HttpRequest httpRequest = requestBuilder.newRequest()
												.method(Net.HttpMethods.GET)
												.url(url)
												.build();
		CustomHttpResponseListener listener = new CustomHttpResponseListener();
		Gdx.net.sendHttpRequest(httpRequest, listener);
		
		// Up to 50 polls, about 5 seconds.
		while(listener.isWaiting()) {
			Utils.sleep(100L);
			attempts++;
			Gdx.app.log("ViolinTools", "Sending get request to: " + url + ": " + attempts);
			if (attempts >= 50) {
				Gdx.app.log("ViolinTools", "Timeout calling" + url);
				break;
			}
		}
		
		// Content stays null after failure, cancellation or timeout; any exception from parsing is
		// turned into a null result.
		String content = listener.getContent();
		Gdx.app.log("ViolinTools", "Content: " + content);
		try {
			resp = reader.parse(content);
		}
		catch(Exception ex) {
			resp = null;
		}
		
		return resp;
	}
	
	public static byte[] downloadData(String url) {
		int attempts = 0;
		HttpRequestBuilder requestBuilder = new HttpRequestBuilder();
		Net.HttpRequest httpRequest = requestBuilder.newRequest()
												.method(Net.HttpMethods.GET)
												.url(url)
												.build();
		CustomHttpResponseListener listener = new CustomHttpResponseListener(true);
		Gdx.net.sendHttpRequest(httpRequest, listener);
		
		// Up to 100 polls, about 10 seconds. The result is null unless a 2xx response arrived in
		// time; a 404 answer, for example, gives null.
		while(listener.isWaiting()) {
			Utils.sleep(100L);
			attempts++;
			if (attempts >= 100) {
				Gdx.app.log("ViolinTools", "Timeout calling" + url);
				break;
			}
		}
		
		return listener.getBytes();
	}
	
}
