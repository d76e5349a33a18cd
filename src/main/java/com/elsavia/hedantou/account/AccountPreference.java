/*
 * Stores one account in the private "account_pref" SharedPreferences file, one key per
 * AccountToken field, and rebuilds the token from it. Saving wipes the whole file and writes back
 * both ints plus only the non-empty strings. Reading gives null unless every required string is
 * present and non-empty. Because of that pairing, a token saved without, say, expiresAt is written
 * fine but cannot be read back, so AccountManager then starts with no account. Clearing removes
 * exactly these keys.
 */
package com.elsavia.hedantou.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.bd.aide.lib.utils.StringUtils;

public class AccountPreference {

	/**
	 * Every key below lives in this one file, and saveAccountToken clears the whole file, so any
	 * other values kept in it are lost on each save.
	 */
	private static final String PREFERENCE = "account_pref";
	private static final String ACCOUNT_UID = "uid";
	private static final String ACCOUNT_PLAYER_ID = "player_id";
	private static final String ACCOUNT_USERNAME = "username";
	private static final String ACCOUNT_ACCOUNT = "account";
	private static final String ACCOUNT_PASSPORTTOKEN = "passportToken";
	private static final String ACCOUNT_TOKEN = "token";
	private static final String ACCOUNT_EXPIRESAT = "expiresAt";
	private static final String ACCOUNT_EXPIRES_AT = "expires_at";
	private static final String ACCOUNT_PWDSTATUS = "pwdstatus";
	private static final String ACCOUNT_TYPE = "type";
	private static final String ACCOUNT_PASSWORD = "password";
	private static final String ACCOUNT_PHONE = "phone";

	public static void saveAccountToken(Context ctx, AccountToken token) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFERENCE,
				Context.MODE_PRIVATE);
		// 先清掉上一个账号的值，新账号没有的字段不会混进来
		SharedPreferences.Editor editor = settings.edit().clear();
		// uid and player_id are always written, even when zero.
		editor.putInt(ACCOUNT_UID, token.uid);
		editor.putInt(ACCOUNT_PLAYER_ID, token.player_id);

		// Strings are written only when non-empty, so a null or "" field leaves its key absent
		// after the clear.
		if (!StringUtils.isEmptyOrNull(token.username)) {
			editor.putString(ACCOUNT_USERNAME, token.username);
		}

		if (!StringUtils.isEmptyOrNull(token.account)) {
			editor.putString(ACCOUNT_ACCOUNT, token.account);
		}

		if (!StringUtils.isEmptyOrNull(token.passportToken)) {
			editor.putString(ACCOUNT_PASSPORTTOKEN, token.passportToken);
		}

		if (!StringUtils.isEmptyOrNull(token.token)) {
			editor.putString(ACCOUNT_TOKEN, token.token);
		}
		
		if (!StringUtils.isEmptyOrNull(token.expiresAt)) {
			editor.putString(ACCOUNT_EXPIRESAT, token.expiresAt);
		}
		if (!StringUtils.isEmptyOrNull(token.expires_at)) {
			editor.putString(ACCOUNT_EXPIRES_AT, token.expires_at);
		}
		if (!StringUtils.isEmptyOrNull(token.pwdstatus)) {
			editor.putString(ACCOUNT_PWDSTATUS, token.pwdstatus);
		}
		if (!StringUtils.isEmptyOrNull(token.type)) {
			editor.putString(ACCOUNT_TYPE, token.type);
		}
		if (!StringUtils.isEmptyOrNull(token.phone)) {
			editor.putString(ACCOUNT_PHONE, token.phone);
		}
		// commit writes synchronously and returns once the file is updated, so a read right after
		// sees the new values.
		editor.commit();
	}

	public static AccountToken getAccountToken(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFERENCE,
				Context.MODE_PRIVATE);
		// Missing ints read as 0, so an absent uid cannot be told apart from a stored zero.
		int uid = settings.getInt(ACCOUNT_UID, 0);
		int player_id = settings.getInt(ACCOUNT_PLAYER_ID, 0);
		String username = settings.getString(ACCOUNT_USERNAME, null);
		
		// Each required string ends the read with null when it is absent or empty; the required
		// ones are username, account, passportToken, token, both expiry fields, pwdstatus and
		// type.
		if (TextUtils.isEmpty(username))
			return null;
		String account = settings.getString(ACCOUNT_ACCOUNT, null);
		if (TextUtils.isEmpty(account))
			return null;
		String passportToken = settings.getString(ACCOUNT_PASSPORTTOKEN, null);
		if (TextUtils.isEmpty(passportToken))
			return null;
		String token = settings.getString(ACCOUNT_TOKEN, null);
		if (TextUtils.isEmpty(token))
			return null;
		
		String expiresAt = settings.getString(ACCOUNT_EXPIRESAT, null);
		if (TextUtils.isEmpty(expiresAt))
			return null;
		String expires_at = settings.getString(ACCOUNT_EXPIRES_AT, null);
		if (TextUtils.isEmpty(expires_at))
			return null;
		String pwdstatus = settings.getString(ACCOUNT_PWDSTATUS, null);
		if (TextUtils.isEmpty(pwdstatus))
			return null;
		String type = settings.getString(ACCOUNT_TYPE, null);
		if (TextUtils.isEmpty(type))
			return null;
		// 密码不保存，手机号可以没有
		String password = settings.getString(ACCOUNT_PASSWORD, null);
		String phone = settings.getString(ACCOUNT_PHONE, null);

		// The token is built only after every required check passes, so callers get either a token
		// with all required fields or null.
		AccountToken tkn = new AccountToken();
		tkn.uid = uid;
		tkn.player_id = player_id;
		tkn.username = username;
		tkn.account = account;
		tkn.passportToken = passportToken;
		tkn.token = token;
		tkn.expiresAt = expiresAt;
		tkn.expires_at = expires_at;
		tkn.pwdstatus = pwdstatus;
		tkn.type = type;
		tkn.password = password;
		tkn.phone = phone;
		return tkn;
	}

	/**
	 * clear account token
	 * 
	 * @param ctx
	 */
	public static void clearAccountToken(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		// Keys are removed one by one instead of by clear(), so values under other keys in the
		// file stay; removing a key that is absent does nothing.
		editor.remove(ACCOUNT_UID);
		editor.remove(ACCOUNT_PLAYER_ID);
		editor.remove(ACCOUNT_USERNAME);
		editor.remove(ACCOUNT_ACCOUNT);
		editor.remove(ACCOUNT_PASSPORTTOKEN);
		editor.remove(ACCOUNT_TOKEN);
		editor.remove(ACCOUNT_EXPIRESAT);
		editor.remove(ACCOUNT_EXPIRES_AT);
		editor.remove(ACCOUNT_PWDSTATUS);
		editor.remove(ACCOUNT_TYPE);
		editor.remove(ACCOUNT_PASSWORD);
		editor.remove(ACCOUNT_PHONE);

		editor.commit();
	}

}
