/*
 * Asks the related-book-list endpoint for books tied to one id. The body is this object turned
 * into JSON by Gson, so it holds id and any inherited fields.
 */
package com.qualatec.daddygowhere.net;

import com.google.gson.Gson;

public class RequestGetRelatedList extends BaseRequestMessage {

	public String id;

	public RequestGetRelatedList() {
	}
	
	/**
	 * Leaves id null when the no-argument constructor is used, and Gson then leaves the key out by
	 * default.
	 */
	public RequestGetRelatedList(String id) {
		this.id = id;
	}

	@Override
	public String getUrl() {
		return "/books/getRelatedBookList";
	}

	@Override
	public String getParams() {
		return new Gson().toJson(this);
	}
}
