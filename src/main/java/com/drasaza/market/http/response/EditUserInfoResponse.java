/*
 * Bundles user profile edits: nickname, gender, birthday and city as strings plus an icon File,
 * each kept through a plain setter and getter pair. Nothing is validated or converted here, and
 * every field starts null, so readers see null for any value never set.
 */
package com.drasaza.market.http.response;

import com.drasaza.market.util.network.http.HttpResponse;

import java.io.File;

public class EditUserInfoResponse extends HttpResponse {
	private static final long serialVersionUID = 1L;
	private String userNickName;
	private String userGender;
	private String userBirthDay;
	private String userCity;
	private File IconFile;

	public String getUserNickName() {
		return userNickName;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	public String getUserGender() {
		return userGender;
	}

	public void setUserGender(String userGender) {
		this.userGender = userGender;
	}

	public String getUserBirthDay() {
		return userBirthDay;
	}

	public void setUserBirthDay(String userBirthDay) {
		this.userBirthDay = userBirthDay;
	}

	public String getUserCity() {
		return userCity;
	}

	public void setUserCity(String userCity) {
		this.userCity = userCity;
	}

	public File getIconFile() {
		return IconFile;
	}

	public void setIconFile(File iconFile) {
		IconFile = iconFile;
	}

}
