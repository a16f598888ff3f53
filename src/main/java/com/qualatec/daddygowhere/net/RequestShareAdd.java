/*
 * Records a share of a book with a content URL, type and description, behind getters and setters.
 * Gson turns it into the JSON body.
 */
package com.qualatec.daddygowhere.net;

import com.google.gson.Gson;
import com.qualatec.daddygowhere.vo.LUTP;

public class RequestShareAdd extends BaseRequestMessage {
	public RequestShareAdd() {
		
	}
	
	private String bookId = "";
	/**
	 * setLutp can replace this with null, and Gson then leaves lutp out of the body by default.
	 */
	private LUTP lutp = new LUTP();
	private String ctxUrl = "";
	private String ctxType = "";
	private String description = "";
	
	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public LUTP getLutp() {
		return lutp;
	}

	public void setLutp(LUTP lutp) {
		this.lutp = lutp;
	}

	public String getCtxUrl() {
		return ctxUrl;
	}

	public void setCtxUrl(String ctxUrl) {
		this.ctxUrl = ctxUrl;
	}

	public String getCtxType() {
		return ctxType;
	}

	public void setCtxType(String ctxType) {
		this.ctxType = ctxType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getUrl() {
		return "/share/add";
	}

	/**
	 * Gson reads private fields directly, so all five fields and the inherited fields are written
	 * even though they are only reached through accessors.
	 */
	@Override
	public String getParams() {
		return new Gson().toJson(this);
	}

}
