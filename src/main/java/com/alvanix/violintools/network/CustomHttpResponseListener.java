package com.alvanix.violintools.network;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;

/**
 * Collects one HTTP result for callers that poll isWaiting. Only content or only bytes is filled,
 * depending on binaryMode. Both stay null after failure or cancellation, and bytes also after an
 * error status, whose body is no download.
 */
public class CustomHttpResponseListener implements Net.HttpResponseListener {

	// Volatile, and cleared after the result fields are set, so a poller that sees it cleared also
	// sees the result.
	volatile boolean waiting;
	boolean connected;
	boolean binaryMode;
	
	String content;
	byte[] bytes;
	
	public CustomHttpResponseListener() {
		this.waiting = true;
		this.connected = false;
		this.binaryMode = false;
		this.content = null;
		this.bytes = null;
	}

	public CustomHttpResponseListener(boolean binaryMode) {
		this.waiting = true;
		this.connected = false;
		this.binaryMode = binaryMode;
		this.content = null;
		this.bytes = null;
	}

	public boolean isWaiting() {
		return this.waiting;
	}

	public boolean isConnected() {
		return this.connected;
	}

	public String getContent() {
		return this.content;
	}

	public byte[] getBytes() {
		return this.bytes;
	}
	
	@Override
	public void handleHttpResponse(Net.HttpResponse httpResponse) {
		
		// A status code of -1 counts as not connected, even though a body may still be read.
		this.connected = httpResponse.getStatus().getStatusCode() != -1;
		
		if (!this.binaryMode)
			this.content = httpResponse.getResultAsString();
		else if (httpResponse.getStatus().getStatusCode() / 100 == 2) {
			this.bytes = httpResponse.getResult();
			Gdx.app.log("ViolinTools", "Got bytes: " + this.bytes.length);
		}
		
		Gdx.app.log("ViolinTools", "Got response: " + httpResponse.getStatus().getStatusCode());
		
		// Cleared last, after the result fields are set.
		this.waiting = false;
	}

	@Override
	public void failed(Throwable t) {
		this.waiting = false;
		this.connected = false;

		Gdx.app.log("ViolinTools", "Failed to connect to internet");
	}

	@Override
	public void cancelled() {
		this.waiting = false;
		this.connected = false;
		
		Gdx.app.log("ViolinTools", "Network connection cancelled");
	}

}
