/*
 * Carries the signed-in account's ids and strings between the login response, in-memory state,
 * preferences and Intents. writeToParcel and CREATOR must keep the same field order, because a
 * Parcel is read back by position. from() builds a token from a LoginResponse and copies only the
 * strings that are non-empty.
 */
package com.elsavia.hedantou.account;

import android.os.Parcel;
import android.os.Parcelable;

import cn.bd.aide.lib.utils.StringUtils;

public class AccountToken implements Parcelable {
	public int uid;
	public int player_id;
	public String username;
	public String account;
	public String passportToken;
	public String token;
	public String popinfo;
	public String expiresAt;
	public String expires_at;
	public String pwdstatus;
	public String type;
	public String password;
	public String phone;

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order is two ints, then ten strings; a new field must be added at the same position in
		// createFromParcel.
		dest.writeInt(uid);
		dest.writeInt(player_id);

		dest.writeString(username);
		dest.writeString(account);
		dest.writeString(passportToken);
		dest.writeString(token);
		dest.writeString(expiresAt);
		dest.writeString(expires_at);
		dest.writeString(pwdstatus);
		dest.writeString(type);
		dest.writeString(password);
		dest.writeString(phone);
	}

	public static final Parcelable.Creator<AccountToken> CREATOR = new Creator<AccountToken>() {

		@Override
		public AccountToken[] newArray(int size) {
			// Required by Parcelable.Creator for arrays; the elements start as null.
			return new AccountToken[size];
		}

		@Override
		public AccountToken createFromParcel(Parcel source) {
			// Reads back in exactly the write order; writeString and readString keep nulls, so a
			// null phone comes back null.
			AccountToken at = new AccountToken();
			at.uid = source.readInt();
			at.player_id = source.readInt();

			at.username = source.readString();
			at.account = source.readString();
			at.passportToken = source.readString();
			at.token = source.readString();
			at.expiresAt = source.readString();
			at.expires_at = source.readString();
			at.pwdstatus = source.readString();
			at.type = source.readString();
			at.password = source.readString();
			at.phone = source.readString();
			return at;
		}
	};

	/**
	 * response must be non-null, since its ints are read without a check.
	 */
	public static AccountToken from(LoginResponse response) {
		AccountToken account = new AccountToken();
		account.uid = response.uid;
		account.player_id = response.player_id;
		
		// Empty strings are dropped: a response with phone "" gives a token whose phone is null,
		// which AccountPreference then treats the same as a missing value.
		if (!StringUtils.isEmptyOrNull(response.username)) {
			account.username = response.username;
		}
		
		if (!StringUtils.isEmptyOrNull(response.account)) {
			account.account = response.account;
		}
		if (!StringUtils.isEmptyOrNull(response.passportToken)) {
			account.passportToken = response.passportToken;
		}
		if (!StringUtils.isEmptyOrNull(response.token)) {
			account.token = response.token;
		}
		
		if (!StringUtils.isEmptyOrNull(response.expiresAt)) {
			account.expiresAt = response.expiresAt;
		}
		
		if (!StringUtils.isEmptyOrNull(response.expires_at)) {
			account.expires_at = response.expires_at;
		}
		
		if (!StringUtils.isEmptyOrNull(response.pwdstatus)) {
			account.pwdstatus = response.pwdstatus;
		}
		
		if (!StringUtils.isEmptyOrNull(response.type)) {
			account.type = response.type;
		}
		
		if (!StringUtils.isEmptyOrNull(response.password)) {
			account.password = response.password;
		}
		
		if (!StringUtils.isEmptyOrNull(response.phone)) {
			account.phone = response.phone;
		}
		return account;
	}
}
