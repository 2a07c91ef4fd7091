/*
 * Robolectric tests for the splash start-up flow, the notice and update dialogs, the HTTP client
 * used for the version check, the code-entry screen and the accessibility service. A notice
 * document is written to a temporary file, and its path goes in the stub.notice system property
 * for the splash to read. Each splash run is waited on until either a new dialog appears or the
 * MP3_4 folder exists. Helpers then check the dialog or the delayed start of MainActivity. System
 * properties set by a test are cleared after it, so they cannot reach the next test.
 */
package com.pelmera.etsvoca2018;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;

import com.pelmera.util.TTPaser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import kr.co.lorrelin.etsvoca.data.Define;
import kr.co.lorrelin.helper.SharedPreferenceHelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class StartupTest extends AppTest {
    private static final String MARKET = "market://details?id=com.pelmera.etsvoca2018";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Holds the latest dialog from before each splash launch. A new dialog is then detected by
     * reference.
     */
    private AlertDialog before;

    @After
    public void clearProperties() {
        // These properties are process-wide, so leaving them set would change how later tests read
        // notices and connect.
        System.clearProperty("stub.notice");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    /**
     * Polls up to 500 times, calling settle(20) between checks. It then asserts the condition, so
     * a timeout fails the test instead of returning.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
            settle(20);
        assertTrue(done.getAsBoolean());
    }

    private void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** Serves a notice document with a notice "msg<id>" for each id. */
    private void notices(String osmin, String appver, String... ids) throws Exception {
        // Builds one XML result with the minimum OS, the app version and a notice element per id,
        // each carrying message "msg" plus its id. For example, id 0004 gives message msg0004.
        StringBuilder xml = new StringBuilder("<result><osver_min>" + osmin + "</osver_min><appver>" + appver + "</appver>");
        for (String id : ids)
            xml.append("<notice><noticeid>").append(id).append("</noticeid><message>msg").append(id).append("</message></notice>");
        File file = tmp.newFile();
        Files.write(file.toPath(), xml.append("</result>").toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("stub.notice", file.getPath());
    }

    /** Launches the splash and runs it until it shows a notice or has made its folders (Permission reached). */
    private Activity splash() throws Exception {
        File dir = new File(Define.MP3_4_FILE_DIR);
        // Removing the folder means the wait below only sees it again once this launch has created
        // its folders.
        dir.delete();
        before = ShadowAlertDialog.getLatestAlertDialog();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Stops at whichever happens first: a notice dialog, or the folders being made.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before || dir.exists());
        return splash;
    }

    private static AlertDialog shown(String message, String posi, boolean choice) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        assertEquals(posi, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // `choice` says whether the dialog offers a negative button. An update notice with a
        // choice shows two buttons, and a confirm-only one shows just the positive button.
        assertEquals(choice, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE);
        return dialog;
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle(0);
        assertFalse(dialog.isShowing());
    }

    /** MainActivity follows 3 s after the Permission step, and the splash finishes. */
    private static void startsMain(Activity splash) {
        ShadowActivity shadow = shadowOf(splash);
        // Nothing has started at 2.9 s. After 0.2 s more, past the 3 s mark, MainActivity has
        // started and the splash is finishing.
        idle(2900);
        assertNull(shadow.getNextStartedActivity());
        idle(200);
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    private void noNotice() {
        // A run without a notice has made its folders and left the latest dialog unchanged.
        assertTrue(new File(Define.MP3_4_FILE_DIR).exists());
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void splashCreatesChannelChecksVersionAndOpensMain() throws Exception {
        grant();
        Activity splash = splash();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The notification channel is created at start-up with default importance, and the push
        // notifications use the same channel.
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, nm.getNotificationChannel("com.ybm.ybmvoca2018").getImportance());
        noNotice();
        for (String dir : new String[] {Define.DB_FILE_DIR, Define.SOUND_FILE_DIR, Define.MP3_1_FILE_DIR})
            assertTrue(new File(dir).isDirectory());
        assertNull(ShadowToast.getTextOfLatestToast());
        startsMain(splash);
    }

    @Test
    public void startupGoesOnWhenPermissionDeniedOrServerDown() throws Exception {
        // No permissions are granted, so a toast is shown, but start-up still reaches
        // MainActivity.
        Activity splash = splash();
        noNotice();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("권한"));
        startsMain(splash);

        grant();
        // Points the notice property at a file that was never created, so the notice document
        // cannot be read. Start-up then continues as if no notice existed.
        System.setProperty("stub.notice", new File(tmp.getRoot(), "missing.xml").getPath());
        splash = splash();
        noNotice();
        startsMain(splash);

        // An OS below osver_min shows no notice, not even 0004, only its toast
        notices("99", "1.0.2", "0004");
        // osver_min 99 is above the test OS level, so only the OS toast appears. Even the closing
        // notice 0004 is not shown.
        splash = splash();
        noNotice();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("최신버전의 운영체제"));
        startsMain(splash);
    }

    @Test
    public void startNoticesGoOnToMain() throws Exception {
        grant();
        for (String id : new String[] {"0002", "0003"}) {
            // Notices 0002 and 0003 offer a single confirm button, and confirming leads on to
            // MainActivity.
            notices("16", "1.0.2", id);
            Activity splash = splash();
            click(shown("msg" + id, "확인", false), AlertDialog.BUTTON_POSITIVE);
            startsMain(splash);
        }

        // 0005 (optional update, needs a newer appver): "나중에" starts the app
        notices("16", "1.0.3", "0005");
        Activity splash = splash();
        click(shown("msg0005", "업데이트", true), AlertDialog.BUTTON_NEGATIVE);
        startsMain(splash);

        // "업데이트" opens the store for a result; coming back starts the app
        splash = splash();
        click(shown("msg0005", "업데이트", true), AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult store = shadowOf(splash).getNextStartedActivityForResult();
        // The store is opened for a result with request code 0, and the splash stays open. Only
        // the returned result leads on to MainActivity.
        assertEquals(0, store.requestCode);
        assertEquals(Intent.ACTION_VIEW, store.intent.getAction());
        assertEquals(Uri.parse(MARKET), store.intent.getData());
        assertSame(store.intent, shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        shadowOf(splash).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
        startsMain(splash);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void finishNoticesCloseTheSplash() throws Exception {
        grant();
        notices("16", "1.0.2", "0004");
        Activity splash = splash();
        // Confirming 0004 finishes the splash.
        click(shown("msg0004", "확인", false), AlertDialog.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
        // the normal start that follows the notice must not open MainActivity
        settle(1500);
        idle(4000);
        assertNull(shadowOf(splash).getNextStartedActivity());

        notices("16", "1.0.3", "0006");
        splash = splash();
        // 0006 offers only an update button. It opens the store in a new task and closes the
        // splash, without starting MainActivity.
        click(shown("msg0006", "업데이트", false), AlertDialog.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(MARKET), store.getData());
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        settle(1500);
        idle(4000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());

        // no store app answers market links: a message, and the splash still closes
        shadowOf(app).checkActivities(true);
        splash = splash();
        click(shown("msg0006", "업데이트", false), AlertDialog.BUTTON_POSITIVE);
        assertEquals("구글 플레이 스토어가 설치되지 않았습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    /** The version check's HTTP client: methods tried in turn, and each request sent on its own. */
    @Test
    public void paserTriesMethodsAndSendsEachRequestAlone() throws Exception {
        // Port 0 lets the system choose a free port. The handler echoes back the method, the X-App
        // header and the body. POST is answered with 405, so only the PUT attempt returns 200.
        HttpServer echo = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        echo.createContext("/", ex -> {
            String seen = ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("X-App") + " "
                    + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] body = seen.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(seen.startsWith("POST") ? 405 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        echo.start();
        try {
            String url = "http://localhost:" + echo.getAddress().getPort() + "/";
            TTPaser paser = new TTPaser(app);
            paser.setRequestHeader("X-App", "voca");
            paser.addFactor("q", "a&b=c d", false);
            // POST is refused, so PUT follows on a new connection
            assertEquals("PUT voca q=a%26b%3Dc+d&", paser.getData(url, false));
            paser.setMethod("put");
            paser.addFactor("r", "1", false);
            // The second request carries only r=1. That shows the earlier factor is not sent
            // again.
            assertEquals("PUT voca r=1&", paser.getData(url, false));
        } finally {
            echo.stop(0);
        }
    }

    @Test
    public void severalNoticesShowInNoticeOrder() throws Exception {
        List<String> ids = new ArrayList<>(Arrays.asList("0002", "0005", "0006", "0003", "0004"));
        // Each round shows the highest remaining notice, and that id is then removed. appver 2.0
        // is newer than 1.0.2, so the update notices 0005 and 0006 also qualify.
        for (String expected : new String[] {"0004", "0003", "0006", "0005", "0002"}) {
            notices("16", "2.0", ids.toArray(new String[0]));
            splash();
            assertEquals("msg" + expected, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            ids.remove(expected);
        }
    }

    @Test
    public void updateNoticeFollowsVersionOrder() throws Exception {
        // manifest versionName 1.0.2, versionCode 3
        for (String appver : new String[] {"1.0.10", "1.1", "4"}) {
            notices("16", appver, "0005");
            splash();
            shown("msg0005", "업데이트", true);
        }
        for (String appver : new String[] {"1.0.2.0", "1.0.1", "0.10.30", "3"}) {
            notices("16", appver, "0005");
            splash();
            noNotice();
        }
    }

    private Activity auth(String code) throws Exception {
        Activity auth = Robolectric.buildActivity(AuthActivity2.class).setup().get();
        ((EditText) auth.findViewById(R.id.edtxt1)).setText(code);
        auth.findViewById(R.id.btnAuth).performClick();
        // The check runs off the main thread, so the test polls until a toast appears.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return auth;
    }

    @Test
    public void authRefusedCodeShowsToast() throws Exception {
        Activity auth = auth("abcd-1234-efgh-5678");
        assertEquals("인증코드가 올바르지 않습니다.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(auth).getNextStartedActivity());
        assertFalse(auth.isFinishing());
        // A refused code leaves the screen open, starts nothing and does not save a successful
        // result.
        assertFalse(SharedPreferenceHelper.loadBoolean(app, Define.AUTH_RESULT_KEY, false));
    }

    @Test
    public void authNetworkFailures() throws Exception {
        // the name of the way out (a proxy here) does not resolve
        System.setProperty("https.proxyHost", "proxy.invalid");
        System.setProperty("https.proxyPort", "3128");
        auth("ABCD");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("네트워크에 연결되어있지 않습니다."));

        // a refused connection is neither a timeout nor an unknown host
        ShadowToast.reset();
        // Port 1 on loopback normally has no listener, so the connection is refused quickly. That
        // gives a different toast from the unresolvable proxy above.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "1");
        auth("ABCD");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("알 수 없는 에러가 발생하였습니다."));
    }

    @Test
    public void authScreenShowsLayoutWithKeyboard() {
        Activity auth = Robolectric.buildActivity(AuthActivity.class).setup().get();
        assertTrue(auth.findViewById(R.id.edtxt1) instanceof EditText);
        assertNotNull(auth.findViewById(R.id.btnAuth));
        // Only the state bits of softInputMode are compared. They must request the keyboard shown
        // when the screen opens.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE,
                auth.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
    }

    @Test
    public void accessibilityServiceLogsWindowPackage() {
        LocalPushAccessibilityService service = Robolectric.setupService(LocalPushAccessibilityService.class);
        // A click event produces no log line. Only the window-state change is logged, with its
        // package name, so exactly one entry is expected.
        AccessibilityEvent click = new AccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
        click.setPackageName("com.example.clicked");
        service.onAccessibilityEvent(click);
        AccessibilityEvent window = new AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        window.setPackageName("com.example.other");
        service.onAccessibilityEvent(window);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("WindowChangeDetectingService");
        assertEquals(1, logs.size());
        assertEquals("Window Package: com.example.other", logs.get(0).msg);
    }
}
