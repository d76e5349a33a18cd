/*
 * Static helpers that push login state into web view cookie stores and read a channel value from
 * the installed APK. synCookies writes one caller-given cookie into the smtt SDK cookie manager
 * and then calls synAccountCookies, which rebuilds nine name=value cookies from the AccountManager
 * singleton and writes them to the platform android.webkit cookie manager. isEmptyOrNull and
 * isEmpty are the blank checks that decide whether synCookies does anything. getChannelVersion
 * stands alone.
 */
package com.elsavia.hedantou.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import cn.bd.aide.lib.utils.PackageUtils;

import com.elsavia.hedantou.account.AccountManager;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Utils {
    
    /**
     * When url or cookie is blank or the text "null", nothing is written, account cookies
     * included. Otherwise the same cookie string is set twice, for url and for the fixed domain,
     * before the sync.
     */
    public static void synCookies(Context context, String url, String cookie) {
        if (!isEmptyOrNull(url) && !isEmptyOrNull(cookie)) {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setCookie(url, cookie);
            cookieManager.setCookie(".gameportal.example", cookie);
            CookieSyncManager.getInstance().sync();
            synAccountCookies(context);
        }
    }
    
    /**
     * The four-character string "null" also counts as empty, besides whatever isEmpty accepts.
     */
    public static boolean isEmptyOrNull(String str) {
        return "null".equals(str) || isEmpty(str);
    }
    
    /**
     * True for null, "" and strings made only of spaces, tabs, carriage returns and line feeds, so
     * " \t\n" is empty but " a " is not. Any other character, including other whitespace, counts
     * as content.
     */
    public static boolean isEmpty(String str) {
        if (str == null || "".equals(str)) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                return false;
            }
        }
        return true;
    }
    /* 同步账号Cookies */
    public static void synAccountCookies(Context context) { 
    	// setCookie takes one pair per call, so each cookie is built as its own name=value string;
    	// a missing token gives "popidfa183=" with an empty value.
    	String token = "popidfa183="+(AccountManager.getInstance().getToken()==null?"":AccountManager.getInstance().getToken() );
    	String popinfo183 = "popinfo183=''";
    	String accountToken = "userAccount2Json=''"; 
    	String phoneStr = "phone=''";
    	// With an account token, null popinfo or phone fields become empty values, and
    	// userAccount2Json holds the whole token as Gson JSON.
    	if(AccountManager.getInstance().getAccountToken()!=null){
    		popinfo183 = "popinfo183="+(AccountManager.getInstance().getAccountToken().popinfo==null? "" : AccountManager.getInstance().getAccountToken().popinfo );
    		Gson g = new Gson();
    		accountToken = "userAccount2Json="+g.toJson(AccountManager.getInstance().getAccountToken());
    		phoneStr = "phone="+(AccountManager.getInstance().getAccountToken().phone==null ? "" : AccountManager.getInstance().getAccountToken().phone);
    	}
    	String appChannelName = "appChannelName="+PackageUtils.getChannelValue(context);
    	String appVersionCode = "appVersionCode="+PackageUtils.getSelfVersionCode(context); 
    	String playerId = "playerId="+(AccountManager.getInstance().getAccountToken()==null?"" :String.valueOf(AccountManager.getInstance().getAccountToken().player_id) );
    	String type = "type="+(AccountManager.getInstance().getAccountToken()==null?"" : String.valueOf(AccountManager.getInstance().getAccountToken().type));
    	String singlegame = "singlegame=false";
    	// The platform cookie store is separate from the smtt store used by synCookies; sync runs
    	// after all nine writes.
    	final android.webkit.CookieSyncManager syn =  android.webkit.CookieSyncManager.createInstance(context);
    	android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
    	cookieManager.setCookie(".gameportal.example", token);
    	cookieManager.setCookie(".gameportal.example", popinfo183);
    	cookieManager.setCookie(".gameportal.example", appChannelName);
    	cookieManager.setCookie(".gameportal.example", appVersionCode);
    	cookieManager.setCookie(".gameportal.example", playerId);
    	cookieManager.setCookie(".gameportal.example", type);
    	cookieManager.setCookie(".gameportal.example", accountToken);
    	cookieManager.setCookie(".gameportal.example", phoneStr);
    	cookieManager.setCookie(".gameportal.example", singlegame);
    	syn.sync();
    }
    
    /**
     * For an APK entry named META-INF/gamechannel_abc_2 this returns abc, the piece after the
     * first underscore. An I/O error, no matching entry or a name without an underscore gives "",
     * because "".split("_") is a one-element array.
     */
    public static String getChannelVersion(Context context) {
        String versionStr = ""; 
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            for (Enumeration<?> entries = zipfile.entries(); entries
                    .hasMoreElements();) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith("META-INF/gamechannel")) {
                    versionStr = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the APK file after a match, after no match and after an
            // exception.
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String[] arr = versionStr.split("_");
        if(arr != null && arr.length >= 2)
        	return arr[1];
        else
        	return "";
    }
 
}
