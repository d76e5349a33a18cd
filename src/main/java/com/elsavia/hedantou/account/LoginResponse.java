/*
 * Holds the login reply: each public field is tagged through @JsonColunm with a JSON key name, and
 * AccountToken.from copies the fields into a token.
 */
package com.elsavia.hedantou.account;

import cn.bd.aide.lib.json.JsonColunm;

import com.elsavia.hedantou.abs.AbsResponse;

public class LoginResponse extends AbsResponse {
	@JsonColunm(name = "uid")
	public int uid;
	@JsonColunm(name = "player_id")
	public int player_id;

	@JsonColunm(name = "username")
	public String username;
	@JsonColunm(name = "account")
	public String account;
	@JsonColunm(name = "passportToken")
	public String passportToken;
	
	@JsonColunm(name = "token")
	public String token;
	@JsonColunm(name = "expiresAt")
	public String expiresAt;
	/**
	 * expiresAt and expires_at are two separate keys, each kept in its own field.
	 */
	@JsonColunm(name = "expires_at")
	public String expires_at;
	@JsonColunm(name = "pwdstatus")
	public String pwdstatus;
	@JsonColunm(name = "type")
	public String type;
	@JsonColunm(name = "password")
	public String password;
	@JsonColunm(name = "phone")
	public String phone;
}
