/*
 * Keeps the signed-in account in one process-wide instance, loaded from AccountPreference on first
 * access and written back when a login or a token update replaces it. Callers read login state,
 * uid and token from the in-memory copy, while login, update and logout change both memory and the
 * stored copy. An inner action reads the stored token to start an auto login, and a shared flag
 * makes later attempts skip while one is marked as running. It also holds a WeChat code that is
 * handed out once.
 */
package com.elsavia.hedantou.account;

import android.content.Context;
import android.text.TextUtils;

import com.elsavia.hedantou.AppContext;

public class AccountManager {
	private static AccountManager instance;
	private AccountToken token;
	private boolean isAutoLogining = false;

	/**
	 * Lazy and synchronized, so concurrent first calls build one instance; the stored token is
	 * read only here, and it is null when no complete account was saved.
	 */
	public static synchronized AccountManager getInstance() {
		if (instance == null) {
			instance = new AccountManager();
			instance.token = AccountPreference.getAccountToken(AppContext.G());
		}
		return instance;
	}

	public Du91Loginer createUILoginer() {
		return new Du91Loginer();
	}

	private class AutoLoginAction {
		private Context context;

		AutoLoginAction(Context context) {
			this.context = context;
		}

		private void onPreAutoLogin() {
			isAutoLogining = true;
		}

		private void onPostAutoLogin() {
			isAutoLogining = false;
		}

		/**
		 * Raises the running flag first. With no stored token it lowers the flag again; otherwise
		 * it puts the token in memory when its token string is non-empty and passes it on to
		 * doAutoLogin.
		 */
		void tryAutoLogin() {
			onPreAutoLogin();

			AccountToken token = AccountPreference.getAccountToken(context);
			if (token == null) {
				onPostAutoLogin();
			} else {
				if (!TextUtils.isEmpty(token.token)) {
					setAccountToken(token);
				}
				doAutoLogin(token);
			}
		}

		private void doAutoLogin(AccountToken token) {
		}

		@SuppressWarnings("unused")
		private void onAutoLoginSuccess(AccountToken token) {
			// On success the token becomes current and is saved.
			loginAccount(token);
		}

		@SuppressWarnings("unused")
		private void onAutoLoginFail(boolean auth_fail) {
			// On failure both the stored and the in-memory token are dropped, so isLogined then
			// returns false.
			AccountPreference.clearAccountToken(context);
			setAccountToken(null);
		}
	}

	public void tryAutoLogin(Context context) {
		// Skips the attempt while the flag is set, so repeated calls don't start overlapping
		// actions.
		if (!isAutoLogining(context)) {
			new AutoLoginAction(context).tryAutoLogin();
		}
	}

	public boolean isAutoLogining(Context context) {
		return isAutoLogining;
	}

	private String mWeChatCode;

	public void setWeChatCode(String code) {
		mWeChatCode = code;
	}

	public String getWeChatCode() {
		// Read-once: after setWeChatCode("abc"), the first call returns "abc" and later calls
		// return null until a new code is set.
		String code = mWeChatCode;
		mWeChatCode = null;
		return code;
	}

	public boolean isLogined() {
		// Logged in means a token exists and its passportToken is non-empty; a token with only the
		// token string still counts as logged out.
		return token != null && !TextUtils.isEmpty(token.passportToken);
	}

	public String getToken() {
		// Returns "" rather than null when no account is held, just as getUid returns 0 then.
		return token != null ? token.token : "";
	}

	public int getUid() {
		return token != null ? token.uid : 0;
	}

	public AccountToken getAccountToken() {
		return token;
	}

	private void setAccountToken(AccountToken token) {
		// Null clears the account; a non-null token is taken only if it carries a passportToken,
		// otherwise the current one is kept.
		if (token == null || token.passportToken != null) {
			this.token = token;
		}
	}

	public void updateToken(AccountToken token) {
		if (token != null) {
			// Only a token for the same uid replaces the current one and is saved; with no current
			// account, or with uid 10 held and 11 passed, nothing changes.
			if (this.token != null && token.uid == this.token.uid) {
				this.token = token;
				AccountPreference.saveAccountToken(AppContext.G(), token);
			}
		}
	}

	public void logout(Context ctx) {
		// Memory is cleared before the stored copy, so isLogined is false at once.
		setAccountToken(null);
		AccountPreference.clearAccountToken(ctx);
	}

	public void loginAccount(AccountToken token) {
		// Replaces the current account without the passportToken check that setAccountToken makes,
		// and saves it.
		this.token = token;
		AccountPreference.saveAccountToken(AppContext.G(), token);
	}
}
