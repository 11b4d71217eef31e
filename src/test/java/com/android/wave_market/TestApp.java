package com.android.wave_market;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.wave_market.application.MvpApp;
import com.android.wave_market.interfaces.ApiInterface;
import com.android.wave_market.models.DataManager;
import com.android.wave_market.models.responsedata.LoginData;
import com.android.wave_market.models.responsedata.dashboarddata.Items;
import com.android.wave_market.networks.CommonResponse;
import com.android.wave_market.networks.RestClient;
import com.android.wave_market.networks.StripeRestClient;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/** Test helper: runs the app as its users do, under Robolectric, against the backend stand-in in stubs/. */
public final class TestApp {
    private static final AtomicInteger SEQ = new AtomicInteger();
    private static final List<ActivityController<? extends Activity>> STARTED = new ArrayList<>();

    private TestApp() {}

    public static void backend() {
        backend.BackendServer.start();
    }

    /** Runs the main looper, letting answers from the network threads in, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Waits until no backend call is running and their answers are in. */
    public static void quiet() {
        Dispatcher app = ((OkHttpClient) RestClient.getRetrofitBuilder().callFactory()).dispatcher();
        Dispatcher stripe = ((OkHttpClient) StripeRestClient.getConnectRetrofitBuilder().callFactory()).dispatcher();
        do {
            waitUntil(() -> app.runningCallsCount() + stripe.runningCallsCount() == 0);
            shadowOf(getMainLooper()).idle();
        } while (app.runningCallsCount() + stripe.runningCallsCount() > 0);
    }

    /**
     * Called after each test: the backend's answers and Glide's images come in while the app is
     * still up. One that came later would reach the next test's main looper and touch this test's
     * views while Robolectric sets the next one up. The screens it started are then left, so
     * their Firestore listeners stop.
     */
    public static void endTest() {
        quiet();
        leaveAll();
        Glide.tearDown();
        shadowOf(getMainLooper()).idle();
    }

    /** The screen goes under another one (Android pauses and stops it). */
    public static void cover(Activity a) {
        for (ActivityController<? extends Activity> c : STARTED) if (c.get() == a) c.pause().stop();
    }

    /** The user leaves every screen opened so far (the app goes to the background). */
    public static void leaveAll() {
        for (int i = STARTED.size() - 1; i >= 0; i--) {
            try { STARTED.get(i).pause().stop().destroy(); } catch (RuntimeException ignored) { }
        }
        STARTED.clear();
    }

    /** Lets delayed work run (the splash's 2 s, debounces) and network answers come in. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        } while (System.currentTimeMillis() < end);
    }

    public static DataManager data() {
        return ((MvpApp) RuntimeEnvironment.getApplication()).getDataManager();
    }

    /** Starts the app as the launcher does, waits out the splash and returns the screen it opened. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher activity", launcher);
        Activity splash = start(launcher);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        return next(splash);
    }

    /** Starts the activity that {@code from} asked for, as Android would, remembering it so that the user can leave it. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
        return start(intent);
    }

    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            STARTED.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A new account made with the app's own signup call. */
    public static LoginData newAccount() throws Exception {
        String email = "user" + System.nanoTime() + "_" + SEQ.incrementAndGet() + "@example.com";
        HashMap<String, String> map = new HashMap<>();
        map.put("email", email);
        map.put("pwd", "secret12");
        map.put("confirm_pwd", "secret12");
        CommonResponse response = RestClient.getRetrofitBuilder().create(ApiInterface.class).signup(map).execute().body();
        assertEquals("200", response.getStatusCode());
        return response.toResponseModel(LoginData.class);
    }

    /**
     * Publishes an item of {@code seller} through the app's own publishItem call, with the form parts
     * SellYourItem.sendFile builds and one PNG image per name in {@code images}. categoryId as the
     * stand-in holds them (1 School Supplies .. 5 Clothing); postType "0" for sale, "1" wanted.
     * Returns the published item as the stand-in answered it.
     */
    public static Items publishItem(LoginData seller, String name, String price, String quantity, String categoryId,
                                    String postType, List<String> availability, String... images) throws Exception {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("price", price);
        builder.addFormDataPart("title", name);
        builder.addFormDataPart("itemDescription", "About " + name);
        builder.addFormDataPart("category_id", categoryId);
        builder.addFormDataPart("item_post_type", postType);
        builder.addFormDataPart("availability", new Gson().toJson(availability));
        builder.addFormDataPart("item_quantity", quantity);
        for (String image : images) {
            File file = File.createTempFile("img_" + image, ".png");
            Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            builder.addFormDataPart("images[]", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file));
        }
        CommonResponse response = RestClient.getRetrofitBuilder().create(ApiInterface.class)
                .publishItem(seller.getToken(), builder.build()).execute().body();
        assertEquals(response.getMessage(), "200", response.getStatusCode());
        JsonObject data = new Gson().toJsonTree(response.toResponseModel(Object.class)).getAsJsonObject();
        return new Gson().fromJson(data.getAsJsonArray("placeOrder").get(0), Items.class);
    }

    /** Stores a session as LoginPresenter does after a login. */
    public static void signIn(LoginData login) {
        data().saveUserData(login.getUser());
        data().saveToken(login.getToken());
        data().setLoggedIn();
    }

    /** The texts a user sees on the screen. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) texts.add(text.toString());
            else if (((TextView) view).getHint() != null) texts.add("[" + ((TextView) view).getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
