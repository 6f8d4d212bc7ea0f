/*
 * Drives the app's socket and HTTP request classes end to end against one ServerStandIn shared by
 * the class. Each test programs an answer for a command number or URL path and runs an API object
 * with a recorder callback. It then pumps the Robolectric main looper until the recorder's
 * onShowEnd has run. Finally it checks both the parsed response and the request the server
 * recorded. Before every test the setup waits for SupportData to finish initializing and then
 * resets the server, so answers and recorded requests do not carry over between tests.
 */
package com.quavozo.app.soup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.quavozo.app.MainData;
import com.quavozo.app.api.ApiRequestHttpUiCallback;
import com.quavozo.app.api.ApiRequestSocketUiCallback;
import com.quavozo.app.api.ApiResponse;
import com.quavozo.app.api.ApiResponseHttp;
import com.quavozo.app.api.impl.HousePictureUploadApi;
import com.quavozo.app.api.impl.OpenCityApi;
import com.quavozo.app.api.impl.entity.Picture;
import com.quavozo.app.extdata.OpenCityData.OpenCities;
import com.quavozo.app.server.ServerStandIn;
import com.quavozo.app.soup.api.http.HttpApiResponse;
import com.quavozo.app.soup.api.socket.SocketApiResponse;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import support.vx.app.SupportData;
import support.vx.lang.Available;

/**
 * The app's socket and HTTP layers against the server stand-in: a command's round trip, a refused
 * command, and a picture upload.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiTransportTest {

    /**
     * Created once in startServer and reset before each test, so every test must program its own
     * answers.
     */
    private static ServerStandIn sServer;
    private final Owner mOwner = new Owner();

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = ServerStandIn.forTests();
    }

    @Before
    public void waitForAppAndResetServer() {
        // Waiting comes before the reset, so anything the server recorded while the app was
        // initializing is cleared before the test starts.
        idleUntil(() -> SupportData.getInstance().isInitComplete());
        sServer.reset();
    }

    @Test
    public void openCityListTravelsThroughTheSocketLayer() {
        // A status 0 answer whose result object becomes the entity. Its respTimestamp is asserted
        // further down on the MainData singleton, not on the response.
        sServer.answer(3099, 0, "{\"result\":{\"v\":7,\"hotCity\":[{\"id\":\"110100\",\"name\":\"北京\",\"p\":\"39.915,116.404\"}]},"
                + "\"respTimestamp\":1796000000000}");
        OpenCityApi api = new OpenCityApi(mOwner);
        // These two setters are asserted further down as the fields v and fileName of the JSON the
        // server received.
        api.setVersion(3);
        api.setFileName("openCity.json");
        SocketRecorder<OpenCities> recorder = new SocketRecorder<>();
        api.execute(recorder);
        // The recorder's fields are read only after this returns, that is, after onShowEnd has
        // assigned them.
        idleUntil(recorder::ended);

        assertNull(recorder.exception);
        assertEquals(SocketApiResponse.SARespFrom.NETWORK, recorder.from);
        assertTrue(recorder.result.isOk());
        assertEquals(3099, recorder.result.getCommand());
        assertEquals("$KYJ$", recorder.result.getFlagAsString());
        OpenCities cities = recorder.result.getEntity().result;
        assertEquals(7, cities.v);
        assertEquals("北京", cities.hotCity.get(0).name);
        // The answer's respTimestamp ends up on MainData as a side effect of handling the
        // response.
        assertEquals(1796000000000L, ((MainData) MainData.getInstance()).respTimestamp);

        JsonObject sent = sServer.lastRequest(3099).json();
        assertEquals(3, sent.get("v").getAsInt());
        assertEquals("openCity.json", sent.get("fileName").getAsString());
        // The request also carries an extra object whose platform field is "1", although this test
        // never set it.
        assertEquals("1", sent.getAsJsonObject("extra").get("platform").getAsString());
    }

    @Test
    public void refusedCommandReachesTheCallbackWithoutEntity() {
        // A nonzero status with an empty body still reaches onShowEnd with a response and no
        // exception: isOk is false, the status is kept and the entity is null.
        sServer.answer(3099, -3050, "");
        OpenCityApi api = new OpenCityApi(mOwner);
        // A whitespace-only file name, which the assertion at the end shows is left out of the
        // request.
        api.setFileName("   ");
        SocketRecorder<OpenCities> recorder = new SocketRecorder<>();
        api.execute(recorder);
        idleUntil(recorder::ended);

        assertNull(recorder.exception);
        assertFalse(recorder.result.isOk());
        assertEquals(-3050, recorder.result.getStatusCode());
        assertNull(recorder.result.getEntity());
        // a blank value is not sent
        assertFalse(sServer.lastRequest(3099).json().has("fileName"));
    }

    @Test
    public void housePictureIsUploadedAsMultipart() throws Exception {
        File picture = File.createTempFile("house", ".jpg");
        picture.deleteOnExit();
        byte[] bytes = "not really a jpeg".getBytes(StandardCharsets.UTF_8);
        Files.write(picture.toPath(), bytes);
        sServer.answerHttp("/upload/house_picture", 200, "http://127.0.0.1/img/k1.jpg,42");

        HousePictureUploadApi api = new HousePictureUploadApi(mOwner);
        api.setGuid("g1");
        api.setPictureType("KITCHEN");
        api.setFilePath(picture.getPath());
        HttpRecorder<Picture> recorder = new HttpRecorder<>();
        api.execute(recorder);
        idleUntil(recorder::ended);

        assertNull(recorder.exception);
        assertEquals(200, recorder.result.getStatusCode());
        Picture uploaded = recorder.result.getEntity();
        assertEquals("42", uploaded.id);
        assertEquals("http://127.0.0.1/img/k1.jpg", uploaded.url);
        // The answer holds no 10; the same 10 appears as the third field of the para sent below.
        assertEquals(10, uploaded.maxnum);

        ServerStandIn.Request sent = sServer.lastRequest("/upload/house_picture");
        assertEquals("POST", sent.method);
        // para joins the guid, the picture type, 10 and 111 with '^'. The file bytes travel
        // unchanged in the multipart part Filedata.
        assertEquals("g1^KITCHEN^10^111", sent.fields.get("para"));
        assertArrayEquals(bytes, sent.files.get("Filedata"));
    }

    @Test
    public void refusedUploadEndsWithoutResult() throws Exception {
        File picture = File.createTempFile("house", ".jpg");
        picture.deleteOnExit();
        sServer.answerHttp("/upload/house_picture", 500, "");

        // No guid is set here, and the upload is still sent, as the first assertion shows.
        HousePictureUploadApi api = new HousePictureUploadApi(mOwner);
        api.setPictureType("KITCHEN");
        api.setFilePath(picture.getPath());
        HttpRecorder<Picture> recorder = new HttpRecorder<>();
        api.execute(recorder);
        idleUntil(recorder::ended);

        assertNotNull(sServer.lastRequest("/upload/house_picture"));
        assertNull(recorder.exception);
        // An HTTP 500 ends the call with neither a result nor an exception.
        assertNull(recorder.result);
    }

    /**
     * Alternates checking done, running every task queued on the main looper, and sleeping 10 ms,
     * so callbacks posted back to the main thread get delivered. The test fails once 20000 ms have
     * passed without done becoming true.
     */
    private static void idleUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("not done within 20 s", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static class Owner implements Available {
        @Override
        public boolean isAvailable() {
            return true;
        }
    }

    private static class SocketRecorder<T> extends ApiRequestSocketUiCallback.UiCallback<T> {
        /**
         * volatile so that a write from whichever thread runs onShowEnd is visible to the polling
         * loop.
         */
        volatile boolean done;
        ApiResponse<T> result;
        Exception exception;
        SocketApiResponse.SARespFrom from;

        @Override
        protected void onShowEnd(ApiResponse<T> result, Exception exception, SocketApiResponse.SARespFrom from) {
            this.result = result;
            this.exception = exception;
            this.from = from;
            // Set last, so ended() reports true only after result, exception and from have been
            // assigned.
            done = true;
        }

        boolean ended() {
            return done;
        }
    }

    private static class HttpRecorder<T> extends ApiRequestHttpUiCallback.UiCallback<T> {
        volatile boolean done;
        ApiResponseHttp<T> result;
        Exception exception;

        @Override
        protected void onShowEnd(ApiResponseHttp<T> result, Exception exception, HttpApiResponse.HARespFrom from) {
            this.result = result;
            this.exception = exception;
            done = true;
        }

        boolean ended() {
            return done;
        }
    }
}
