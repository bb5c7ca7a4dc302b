/*
 * Web view that handles page-finished callbacks, HTTP authentication and non-web links through one
 * client, installed by both constructors. Page completion goes to an optional listener set with
 * setOnPageFinishedListener. An auth challenge opens a credentials dialog whose answer resumes or
 * cancels the held request. http and https links load in place, tel and mailto links start a
 * dialer or email intent, and all other schemes are kept from loading.
 */
package com.evrinex.a360.ui.components;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrinex.a360.ui.viewpager.CancelListener;
import com.evrinex.a360.ui.viewpager.CredentialsListener;
import com.evrinex.a360.ui.viewpager.HttpAuthDialog;

public class A360WebView extends WebView {

    /**
     * Null means page-finished events are dropped.
     */
    PageFinishedListener pageFinishedListener;

    public A360WebView(final Context context) {
        super(context);
        configureWebView();
    }

    public A360WebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        configureWebView();
    }

    private void configureWebView() {
        setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
        getSettings().setDisplayZoomControls(false);
        getSettings().setDomStorageEnabled(true);

        // A later setWebViewClient call on this view would replace this client and drop all the
        // handling below.
        this.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                if (pageFinishedListener != null) {
                    pageFinishedListener.onPageFinished();
                }
            }

            @Override
            public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String host, final String realm) {
                final Context ctx = view.getContext();
                // Without a context, no dialog opens and the handler gets neither proceed nor
                // cancel.
                if (ctx != null) {
                    final HttpAuthDialog authDialog = new HttpAuthDialog(ctx, host, realm);
                    // Both listeners are wired before show, so whichever the dialog fires answers
                    // the same held handler.
                    authDialog.credentialsListener = new CredentialsListener() {
                        @Override
                        public void onCredentials(String username, String password) {
                            // Resumes the waiting request with the entered credentials.
                            handler.proceed(username, password);
                        }
                    };
                    authDialog.cancelListener = new CancelListener() {
                        @Override
                        public void onCancel() {
                            // Aborts the authentication, so the request continues without
                            // credentials.
                            handler.cancel();
                        }
                    };
                    authDialog.dialog.show();
                    // Focus is requested after show so typing starts in the username field.
                    authDialog.usernameEdit.requestFocus();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading (WebView view, String url) {
                boolean isReturn = true;
                final Context ctx = view.getContext();

                // Returning false lets the web view load http and https URLs itself.
                if(url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                // Otherwise allow the OS to handle it
                else if (url.startsWith("tel:")) {
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    if (ctx != null) {
                        try {
                            ctx.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // No app can handle this link; leave it unhandled.
                        }
                    }
                }
                else if (url.startsWith("mailto:")) {
                    MailTo mt = MailTo.parse(url);
                    Intent i = newEmailIntent(mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
                    if (ctx != null) {
                        try {
                            ctx.startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            // No app can handle this link; leave it unhandled.
                        }
                    }
                }

                // True for every non-http(s) URL, including unknown schemes and links no app could
                // open, so the web view never loads them.
                return isReturn;
            }

            private Intent newEmailIntent(String address, String subject, String body, String cc) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                // ACTION_SEND with text/plain offers the message to any app that accepts shared
                // text.
                intent.setType("text/plain");
                // EXTRA_EMAIL takes an array, so the single address is wrapped.
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_CC, cc);
                intent.putExtra(Intent.EXTRA_TEXT, body);
                return intent;
            }
        });
    }

    /**
     * A new listener replaces the previous one, and passing null stops callbacks.
     */
    public void setOnPageFinishedListener(PageFinishedListener pageFinishedListener) {
        this.pageFinishedListener = pageFinishedListener;
    }
}
