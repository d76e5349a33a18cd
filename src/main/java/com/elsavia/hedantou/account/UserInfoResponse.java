/*
 * Holds a user info reply with coin totals, profile strings and uid, each field tagged with a JSON
 * key name through @JsonColunm.
 */
package com.elsavia.hedantou.account;

import cn.bd.aide.lib.json.JsonColunm;

import com.elsavia.hedantou.abs.AbsResponse;

public class UserInfoResponse extends AbsResponse {
	@JsonColunm(name = "coin")
	public int coin;
	@JsonColunm(name = "totalCoin")
	public int totalCoin;
	@JsonColunm(name = "totalLucky")
	public int totalLucky;
	@JsonColunm(name = "nickname")
	public String nickname;
	@JsonColunm(name = "avatar")
	public String avatar;
	@JsonColunm(name = "popinfo")
	public String popinfo;
	
	@JsonColunm(name = "mobile")
	public String mobile;
	
	@JsonColunm(name = "uid")
	public int uid;
}
