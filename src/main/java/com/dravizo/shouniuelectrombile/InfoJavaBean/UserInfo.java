package com.dravizo.shouniuelectrombile.InfoJavaBean;

import java.io.File;

/**
 * The user's account and profile, as handed to the server.
 */
public class UserInfo {
	private String phone;
	private String password;
	private String channelId;
	private String uuid;
	private long userToken;
	private File headIconFile;
	private String nickName;
	private String sex;
	private String age;
	private String profession;
	private String company;
	private String email;
	private String address;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public long getUserToken() {
		return userToken;
	}

	public void setUserToken(long userToken) {
		this.userToken = userToken;
	}

	public File getHeadIconFile() {
		return headIconFile;
	}

	public void setHeadIconFile(File headIconFile) {
		this.headIconFile = headIconFile;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
