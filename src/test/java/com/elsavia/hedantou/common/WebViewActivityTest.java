/*
 * Robolectric tests of WebViewActivity, each started through its own startActivity helper with a
 * title and a URL. The first test checks the title bar, the URL with an app parameter added, the
 * forum cookie, and how the web view client handles ordinary links and the forum's own login link.
 * The second test plays a file upload from the page: the chooser started for a result, a pause and
 * resume while it covers the screen, and one delivery of the picked Uri to the page's callback.
 */
package com.elsavia.hedantou.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.valdavel.hedantou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** WebViewActivity's title, URL, cookies, links and file upload. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static ActivityController<WebViewActivity> open(String title, String url) {
        Context app = RuntimeEnvironment.getApplication();
        WebViewActivity.startActivity(app, title, url);
        // startActivity on the application context is recorded on the application's shadow.
        // Feeding that intent to buildActivity makes the title and URL arrive as they would at a
        // real launch, and setup() brings the activity to resumed.
        return Robolectric.buildActivity(WebViewActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }

    private static WebView web(Activity a) {
        // The X5 web view in this layout wraps the system WebView that the shadows work on.
        return (WebView) ((com.tencent.smtt.sdk.WebView) a.findViewById(R.id.web_view_layout)).getView();
    }

    @Test
    public void showsTitleAndPageWithCookiesAndFollowsLinks() {
        WebViewActivity a = open("论坛", "http://bbs.example/forum.php").get();
        WebView w = web(a);
        assertEquals("论坛", ((TextView) a.findViewById(R.id.head_title)).getText().toString());
        // With no query in the URL, the parameter is added after "?".
        assertEquals("http://bbs.example/forum.php?app=MobileGameForum", shadowOf(w).getLastLoadedUrl());
        // The cookie is set for the loaded URL before the page loads.
        assertEquals("srctype=android", CookieManager.getInstance().getCookie("http://bbs.example/forum.php?app=MobileGameForum"));

        assertEquals(true, shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://bbs.example/thread.php?tid=3"));
        // The link already has a query, so the parameter is added after "&". Returning true means
        // the activity loaded the link itself.
        assertEquals("http://bbs.example/thread.php?tid=3&app=MobileGameForum", shadowOf(w).getLastLoadedUrl());
        // the forum's own login and register pages are not opened here
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://bbs.example/member.php?mod=logging&action=login");
        // The last loaded URL does not change, which shows that the login link was not loaded.
        assertEquals("http://bbs.example/thread.php?tid=3&app=MobileGameForum", shadowOf(w).getLastLoadedUrl());
    }

    @Test
    public void uploadHandsThePickedFileToThePageOnce() {
        ActivityController<WebViewActivity> controller = open("上传", "http://bbs.example/post.php");
        WebViewActivity a = controller.get();
        WebView w = web(a);
        final List<Uri> received = new ArrayList<Uri>();
        ValueCallback<Uri> page = new ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(Uri value) {
                received.add(value);
            }
        };
        // the page's <input type=file>, as the web view reports it to its chrome client
        shadowOf(w).getWebChromeClient().openFileChooser(page, "image/*", "");
        ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        // The result is later matched to this chooser by request code 1024.
        assertEquals(1024, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The chooser wraps an inner intent whose MIME type is the accept type the page gave.
        assertEquals("image/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        // the chooser covers the screen for a while; the page and its form stay as they were
        controller.pause();
        Uri picked = Uri.parse("file:///sdcard/a.png");
        // The result arrives while the activity is paused, as it would from the system chooser.
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        controller.resume();
        // Resuming must not reload the page, or the form and its pending callback would be lost.
        assertEquals(0, shadowOf(w).getReloadInvocations());
        controller.destroy();
        // Checking after destroy shows that tearing down the activity does not call the page's
        // callback a second time.
        assertEquals(1, received.size());
        assertEquals(picked, received.get(0));
    }
}
