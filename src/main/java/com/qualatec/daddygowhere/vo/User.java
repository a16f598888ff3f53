/*
 * Holds one user's profile, coin balance and VIP state as private fields behind getters. Only
 * nickname, phone, birthday, sex, coin, isVip and the novice-pack flag have setters. Id, email,
 * VIP level, the first-open flag and the VIP dates have no setter here and keep whatever the
 * deserialized data gave them.
 */
package com.qualatec.daddygowhere.vo;

import java.io.Serializable;

/**
 * 用户信息, filled by Gson from the server's user object and kept in login_user.
 */
public class User implements Serializable {
	private String id;
	private String nickname;
	private String phone;
	private String email;
	private String birthday;
	private String sex;
	private int coin;
	private int isVip;
	private int vipLevel;
	private int isVipFirstOpen;
	private String vipOpenDate;
	private String vipCloseDate;
	/**
	 * The account tests expect this flag to come back from the saved login after a restart, and to
	 * stay true after profile edits.
	 */
	private boolean novicePackUsed;

	public String getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public int getIsVip() {
		return isVip;
	}

	public void setIsVip(int isVip) {
		this.isVip = isVip;
	}

	public int getVipLevel() {
		return vipLevel;
	}

	public int getIsVipFirstOpen() {
		return isVipFirstOpen;
	}

	public String getVipOpenDate() {
		return vipOpenDate;
	}

	public String getVipCloseDate() {
		return vipCloseDate;
	}

	public boolean isNovicePackUsed() {
		return novicePackUsed;
	}

	public void setNovicePackUsed(boolean novicePackUsed) {
		this.novicePackUsed = novicePackUsed;
	}
}
