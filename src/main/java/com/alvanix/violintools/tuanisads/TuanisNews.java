package com.alvanix.violintools.tuanisads;

import com.badlogic.gdx.utils.ArrayMap;

/**
 * Keeps one news item's store link and creation string, plus its content per language under the
 * keys "es", "en" and "pt".
 */
public class TuanisNews {
	private String url;
	private String created;
	
	private ArrayMap<String, String> contents;
	
	public TuanisNews(String _url, String _created, String contentES, String contentEN, String contentPT) {
		url=_url;
		created=_created;
		contents = new ArrayMap<String, String>();
		contents.put("es", contentES);
		contents.put("en", contentEN);
		contents.put("pt", contentPT);
	}
	
	public String getUrl() {
		return url;
	}
	
	public String getCreated() {
		return created;
	}
	
	/**
	 * Returns null for any lang other than those three keys, or when that language's content was
	 * null.
	 */
	public String getContent(String lang) {
		return contents.get(lang);
	}
}
