/*
 * Response holding a File reference that the caller sets through setResponseFile and reads through
 * getResponseFile; it is null until set.
 */
package com.drasaza.market.http.response;

import com.drasaza.market.util.network.http.HttpResponse;

import java.io.File;

public class EditAlbumCoverResponse extends HttpResponse {
	private static final long serialVersionUID = 1L;
	private File responseFile;

	public EditAlbumCoverResponse() {
	}

	public File getResponseFile() {
		return responseFile;
	}

	public void setResponseFile(File file) {
		responseFile = file;

	}
}
