/*
 * Tests AppRepository against a local ApiServer that serves files from stubs/apiserver/data.
 * Setting the JVM's http.proxyHost and http.proxyPort to that server sends every plain-HTTP
 * request there, while the host names in the URLs stay unchanged. A Received callback catches each
 * asynchronous result, and its latch lets the test thread wait for it. The cases cover the update
 * check against the installed version code, paged home data, install and play-log reports read
 * back from the server's records, and banner fetching. They also cover failures that arrive as
 * strings, strict versus lenient JSON parsing, and release giving a fresh repository.
 */
package com.example.administrator.emu_fba.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.example.administrator.emu_fba.model.DataInfo;
import com.example.administrator.emu_fba.model.HomeInfo;
import com.example.administrator.emu_fba.model.InstallInfo;
import com.example.administrator.emu_fba.model.UpdateInfo;
import com.example.administrator.emu_fba.utils.AppUtils;
import com.example.administrator.emu_fba.utils.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class AppRepositoryTest {

    private static final File DATA = new File("stubs/apiserver/data");

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private ApiServer server;
    private Application app;
    private AppRepository repository;

    /** Keeps what reaches onResult. */
    static class Received<T> extends ResultCallback<T> {
        /**
         * Count of one: the first onResult releases get(), and any later call only overwrites
         * result.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * Volatile so that a value written on the callback's thread is seen by the test thread
         * reading it in get().
         */
        private volatile Object result;

        /**
         * Takes Object rather than T because the tests show it receives either the parsed body or,
         * on failure, a String, so callers cast after get().
         */
        @Override
        public void onResult(Object result) {
            this.result = result;
            done.countDown();
        }

        Object get() throws InterruptedException {
            // Fails the test after 30 seconds with no result instead of blocking forever.
            assertTrue("no result", done.await(30, TimeUnit.SECONDS));
            return result;
        }
    }

    /**
     * Stops any earlier server first, so a test can switch to another data folder mid-test. Port 0
     * is passed and the real port is read back with getPort for the proxy setting.
     */
    private void serve(File data) throws IOException {
        if (server != null) {
            server.stop();
        }
        server = new ApiServer(0, data);
        server.start();
        // Proxying all plain-HTTP traffic through the server is what lets absolute URLs such as
        // the banner host's reach it without changing any client code.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @Before
    public void setUp() throws IOException {
        serve(DATA);
        app = RuntimeEnvironment.getApplication();
        // Drops any repository an earlier test built, so getInstance here makes a new one for this
        // test.
        AppRepository.release();
        repository = AppRepository.getInstance(app);
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the proxy keeps later tests from sending their requests to this stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private UpdateInfo checkUpdate() throws InterruptedException {
        Received<UpdateInfo> received = new Received<UpdateInfo>() {};
        repository.checkUpdate(received);
        return (UpdateInfo) received.get();
    }

    @Test
    public void updateCheckOffersTheNewestReleaseOnlyToOlderVersions() throws Exception {
        // The unmodified app is older than the served release 5, so is_update comes back 1. After
        // the shadowed package's versionCode is raised to 5, the same check gives 0.
        UpdateInfo old = checkUpdate();
        assertEquals(200, old.getCode());
        assertEquals("5", old.getData().getVersioncode());
        assertEquals(1, old.getData().getIs_update());

        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .versionCode = 5;
        assertEquals(0, checkUpdate().getData().getIs_update());
    }

    @Test
    public void homeListingComesPageByPageWithItsBanner() throws Exception {
        Received<HomeInfo> first = new Received<HomeInfo>() {};
        Received<HomeInfo> second = new Received<HomeInfo>() {};
        // Both requests are in flight at once; each has its own callback and latch, so the pages
        // cannot be mixed up.
        repository.loadHome(first, 1);
        repository.loadHome(second, 2);
        HomeInfo.DataBean page1 = ((HomeInfo) first.get()).getData();
        HomeInfo.DataBean page2 = ((HomeInfo) second.get()).getData();

        // Page 1 holds two entries and page 2's list differs, which shows the page number reaches
        // the server.
        assertEquals(2, ((List<?>) page1.getList()).size());
        assertNotEquals(page1.getList(), page2.getList());
        assertEquals("http://www.arcade-banner.example/xuanchuan/10.jpg",
                page1.getBanner().get(0).getPicture());
    }

    @Test
    public void installReportArrivesSignedAndIsRecorded() throws Exception {
        Received<InstallInfo> received = new Received<InstallInfo>() {};
        // The install time string is sent unchanged as installtime. The test compares only_sign
        // and dress with values it computes itself through DeviceInfo and AppUtils.
        repository.reportInstall(received, "1700000000");
        InstallInfo reply = (InstallInfo) received.get();

        assertEquals(200, reply.getCode());
        // The server records the fields of each report it receives; this test sends only one, so
        // index 0 is that report.
        Map<String, String> report = server.getReports().get(0);
        assertEquals("1700000000", report.get("installtime"));
        assertEquals("1024", report.get("game_id"));
        assertEquals("breakrev", report.get("rom_name"));
        assertEquals("180", report.get("version"));
        assertEquals(DeviceInfo.getOnlySign(app), report.get("only_sign"));
        assertEquals(AppUtils.encode(DeviceInfo.getDeviceModel(app)), report.get("dress"));
    }

    @Test
    public void playLogReportCarriesTheSession() throws Exception {
        Received<InstallInfo> received = new Received<InstallInfo>() {};
        repository.reportLog(received,
                new DataInfo(null, 1000L, 300L, "quit", "phone-1", "10.1.2.3", "7", null));

        assertEquals(200, ((InstallInfo) received.get()).getCode());
        Map<String, String> report = server.getReports().get(0);
        assertEquals("1000", report.get("starttime"));
        assertEquals("300", report.get("onlinetime"));
        assertEquals("10.1.2.3", report.get("dress"));
        assertEquals("phone-1", report.get("phone_sign"));
    }

    @Test
    public void bannerComesFromTheBannerHost() throws Exception {
        Received<Object> received = new Received<Object>() {};
        repository.loadBanner(received);
        // The expected value is the file's bytes read as UTF-8 text, because loadBanner delivers
        // the body as a String rather than as image bytes.
        byte[] picture = Files.readAllBytes(new File(DATA, "files/xuanchuan/10.jpg").toPath());
        assertEquals(new String(picture, StandardCharsets.UTF_8), received.get());
    }

    @Test
    public void failuresReachTheCallbackAsAString() throws Exception {
        // A request with only version_num makes the server answer 400, and the wrapper passes an
        // error String containing code=400 to onResult instead of a parsed UpdateInfo.
        Map<String, String> noId = new HashMap<>();
        noId.put("version_num", "1");
        Received<UpdateInfo> badRequest = new Received<UpdateInfo>() {};
        new CallWrapper<String, UpdateInfo>(ApiClient.getInstance().create(ApiService.class)
                .updateData(noId)).enqueue(badRequest);
        assertTrue(((String) badRequest.get()).contains("code=400"));

        // With the server stopped, the proxied connection fails. enqueue still calls back, this
        // time with a String, and execute returns null instead of throwing.
        server.stop();
        Received<UpdateInfo> down = new Received<UpdateInfo>() {};
        repository.checkUpdate(down);
        assertTrue(down.get() instanceof String);
        assertNull(new CallWrapper<String, Object>(
                ApiClient.getInstance().create(ApiService.class).updateData(noId)).execute());
    }

    @Test
    public void lenientCallAcceptsWhatTheStrictOneRefuses() throws Exception {
        // The body uses unquoted names and single quotes. It is written into a temporary data
        // folder, and serve then restarts the server on that folder.
        File banner = new File(temp.getRoot(), "files/xuanchuan/10.jpg");
        assertTrue(banner.getParentFile().mkdirs());
        Files.write(banner.toPath(), "{code: 200, status: 'ok'}".getBytes(StandardCharsets.UTF_8));
        serve(temp.getRoot());
        BannerService service = MameApiClient.getInstance().create(BannerService.class);

        Received<InstallInfo> strict = new Received<InstallInfo>() {};
        new CallWrapper<String, InstallInfo>(service.fetchBanner()).enqueue(strict);
        Received<InstallInfo> lenient = new Received<InstallInfo>() {};
        new CallWrapper<String, InstallInfo>(service.fetchBanner()).enqueueLenient(lenient);

        // The strict call cannot parse the body and hands over the raw text, while the lenient one
        // parses it into an InstallInfo with status ok. execute with an Object result also yields
        // the raw text.
        assertEquals("{code: 200, status: 'ok'}", strict.get());
        assertEquals("ok", ((InstallInfo) lenient.get()).getStatus());
        assertEquals("{code: 200, status: 'ok'}",
                new CallWrapper<String, Object>(service.fetchBanner()).execute());
    }

    @Test
    public void releaseGivesFreshServicesThatWork() throws Exception {
        AppRepository.release();
        AppRepository fresh = AppRepository.getInstance(app);
        // assertNotSame shows getInstance built a new object after release, and the update check
        // shows the new object's services still reach the server.
        assertNotSame(repository, fresh);
        repository = fresh;
        assertEquals(200, checkUpdate().getCode());
    }
}
