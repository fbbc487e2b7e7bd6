package com.dortevik;

import android.os.Looper;

import org.robolectric.Shadows;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import app.alias.ResourceProvider;
import app.api.request.CreateSessionTask;
import app.api.request.FetchRouteInfoTask;
import app.api.request.MarketingConfigRequest;
import app.core.AppGlobals;
import app.payments.model.prompt.ImageBundle;
import api.response.BaseResponse;
import api.response.ValueResponse;
import bankserver.BankServer;

/**
 * Shared by the tests: the bank-server stand-in on this machine (started once), the app's own
 * routing step pointed at it, and a session made through the app's own login request.
 */
public final class BankTestSupport {

    public static final String USER = "demo";
    public static final String PASSWORD = "demo123";

    private static BankServer server;

    private BankTestSupport() {
    }

    /** Starts the stand-in once and points the app's routing URL at it. */
    public static synchronized BankServer server() throws IOException {
        if (server == null) {
            server = BankServer.start(0);
        }
        System.setProperty("dortevik.route.url", server.routeUrl());
        System.setProperty("dortevik.cardimage.url", server.base() + "/cardimage");
        return server;
    }

    /**
     * Runs the app's routing step and applies its answer as SplashScreen does (the service URIs),
     * then loads the CMS content and settings with the app's MarketingConfigRequest.
     */
    @SuppressWarnings("unchecked")
    public static void route() throws Exception {
        server();
        ImageBundle route = ((ValueResponse<ImageBundle>) ok(new FetchRouteInfoTask().call())).value;
        ResourceProvider provider = ResourceProvider.instance;
        provider.setBaseUri(route.front);
        provider.assetUri = route.back;
        provider.imageUri = route.signature;
        provider.stringUri = route.selfie;
        provider.fileUri = route.thumbnail;
        provider.jsonBaseUri = provider.fileUri.buildUpon().appendEncodedPath("securedappservices").build();
        provider.fontUri = route.document;
        MarketingConfigRequest content = new MarketingConfigRequest(AppGlobals.config.getSegment());
        content.onResultReady(ok(content.call()));
    }

    /** Fails the test with the answer's fields unless the answer is a success. */
    public static <T extends BaseResponse> T ok(T response) {
        if (!response.isSuccess()) {
            throw new AssertionError("request failed: " + response.data);
        }
        return response;
    }

    /** Routes, then logs in as the stand-in's demo customer with the app's own session request. */
    public static BaseResponse login() throws Exception {
        route();
        return new CreateSessionTask(USER, PASSWORD, null, null, null, null).call();
    }

    /** Runs the main looper until the condition holds or about thirty seconds have passed (a loaded machine is slow). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 3000; i++) {
            StartTest.keepQueuedSnackbar();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
