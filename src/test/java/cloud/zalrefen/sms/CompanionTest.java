/*
 * Tests the widget's companion-app buttons. An installed, exported, unguarded app is launched and
 * the activity closes. Any other app gets an install prompt whose OK downloads the APK into the
 * hotcard folder and opens the package installer. Setup writes the APKs under a temporary folder,
 * builds UpdateServer over it, calls useAsProxy and adds a widget. Tests reach the prompt with
 * open, answer it with press, then check the hotcard file and the next started intent.
 */
package cloud.zalrefen.sms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Companion apps, their downloads and the update check, against the update server stand-in. */
public class CompanionTest extends WidgetTestBase {
    /**
     * Prefix under serverRoot where serve writes the APKs, one folder per host and path segment.
     */
    private static final String FILES = "www.apps-download.example/publicfiles/";
    /**
     * Fixed folder outside the temporary one, so clearHotcard runs before and after each test to
     * stop files leaking between tests.
     */
    private static final File HOTCARD = new File("/sdcard/hotcard/");

    @Rule
    public TemporaryFolder serverRoot = new TemporaryFolder();
    private UpdateServer server;
    private byte[] apk;
    private int id;

    @Before
    public void startServerAndAddWidget() throws Exception {
        // Byte i is i % 251, so byte 251 wraps to 0; the values vary along the array, so a lost or
        // shifted byte fails assertArrayEquals.
        apk = new byte[3000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i % 251);
        }
        for (String path : new String[] { FILES + "com.taobao.taobao.apk",
                FILES + "com.demo.launcher.apk", FILES + "cloud.zalrefen.sms.apk",
                "www.mirror-download.example/ef/com.scanmarket.android.UI.apk" }) {
            serve(path, apk);
        }
        server = new UpdateServer(serverRoot.getRoot());
        server.useAsProxy();
        clearHotcard();
        id = addWidget();
    }

    @After
    public void stopServer() {
        server.stop();
        clearHotcard();
    }

    private static void clearHotcard() {
        // listFiles gives null while the folder does not exist, which the loop treats as nothing
        // to delete; a non-empty subfolder would stay.
        File[] files = HOTCARD.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    private void serve(String path, byte[] data) throws Exception {
        File file = new File(serverRoot.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    private void installApp(String pkg, String cls, boolean exported, String permission) {
        // The returned ActivityInfo is changed and written back with addOrUpdateActivity so later
        // package lookups see the new exported flag and permission.
        ActivityInfo info = shadowOf(app.getPackageManager())
                .addActivityIfNotPresent(new ComponentName(pkg, cls));
        info.exported = exported;
        info.permission = permission;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
    }

    private static AlertDialog prompt() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null once the latest dialog is dismissed, so assertNull works after a dismiss; press and
        // the prompt checks dereference it and end in NullPointerException when no prompt shows.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void press(int button) throws InterruptedException {
        // The button's listener runs at once, and UpdateServer.awaitDownloads is called before
        // returning, so callers check the hotcard folder only after that call.
        prompt().getButton(button).performClick();
        UpdateServer.awaitDownloads();
    }

    private void assertInstallerOpenedOn(String pkg) throws Exception {
        // The file must equal apk byte for byte, which the resume test alters to what the finished
        // file should hold.
        File file = new File(HOTCARD, pkg + ".apk");
        Intent installer = nextStarted();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(Uri.fromFile(file), installer.getData());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void anInstalledExportedAppIsStartedAndTheActivityCloses() {
        installApp("com.demo.launcher", "com.demo.launcher.Launcher", true, null);
        Activity launcher = open(id, R.id.launcher, MessageLauncher.class);
        assertEquals(new ComponentName("com.demo.launcher", "com.demo.launcher.Launcher"),
                nextStarted().getComponent());
        assertTrue(launcher.isFinishing());
        assertNull(prompt());
    }

    @Test
    public void aMissingUnexportedOrGuardedAppGetsTheInstallPrompt() {
        // Three refusals share one prompt: the sync app is installed but not exported, the
        // launcher is exported but needs a permission, and the third package is not installed.
        installApp("com.scan.android.pim.general.general",
                "com.scan.android.pim.general.general.MainItemActivity", false, null);
        installApp("com.demo.launcher", "com.demo.launcher.Launcher", true, "some.PERMISSION");
        Object[][] cases = { { R.id.sync, MessageSync.class }, { R.id.launcher, MessageLauncher.class },
                { R.id.taobao, MessageTaobao.class } };
        for (Object[] c : cases) {
            Activity activity = open(id, (Integer) c[0], ((Class<?>) c[1]).asSubclass(Activity.class));
            assertNull(nextStarted());
            assertFalse(activity.isFinishing());
            assertEquals("确定", prompt().getButton(DialogInterface.BUTTON_POSITIVE).getText());
            assertEquals(app.getString(R.string.msg_yet_install_soft), ((TextView) ((ViewGroup)
                    shadowOf(prompt()).getView()).getChildAt(0)).getText().toString());
            prompt().dismiss();
        }
    }

    @Test
    public void noOnThePromptCloses() throws Exception {
        Activity sync = open(id, R.id.sync, MessageSync.class);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(sync.isFinishing());
        assertFalse(new File(HOTCARD, "com.scan.android.pim.general.general.apk").exists());
    }

    @Test
    public void okDownloadsTheApkAndOpensTheInstaller() throws Exception {
        open(id, R.id.taobao, MessageTaobao.class);
        press(DialogInterface.BUTTON_POSITIVE);
        assertInstallerOpenedOn("com.taobao.taobao");
    }

    @Test
    public void aLeftoverPartResumesWithARange() throws Exception {
        HOTCARD.mkdirs();
        // The part holds ABCDE, and apk's first five bytes become ABCDE, while the server keeps
        // the bytes from setup, which begin 0,1,2,3,4; the file matches only if the part is kept
        // and fetching resumes at offset 5.
        byte[] part = "ABCDE".getBytes(StandardCharsets.US_ASCII);
        Files.write(new File(HOTCARD, "com.demo.launcher.apk.tmp").toPath(), part);
        System.arraycopy(part, 0, apk, 0, part.length);
        open(id, R.id.launcher, MessageLauncher.class);
        press(DialogInterface.BUTTON_POSITIVE);
        assertInstallerOpenedOn("com.demo.launcher");
    }

    @Test
    public void aServerWithoutRangesSendsTheWholeApkOverALeftoverPart() throws Exception {
        // apk stays as served, so with ranges ignored the ABCDE part must be replaced by the whole
        // body, not kept in front of it.
        server.ignoreRanges();
        HOTCARD.mkdirs();
        Files.write(new File(HOTCARD, "com.demo.launcher.apk.tmp").toPath(), "ABCDE".getBytes());
        open(id, R.id.launcher, MessageLauncher.class);
        press(DialogInterface.BUTTON_POSITIVE);
        assertInstallerOpenedOn("com.demo.launcher");
    }

    @Test
    public void aFileMissingOnTheServerLeavesNoApkAndNoInstaller() throws Exception {
        // Deleted after setup, so this package has no APK on offer; OK must leave no finished file
        // and start nothing.
        new File(serverRoot.getRoot(), FILES + "com.taobao.taobao.apk").delete();
        open(id, R.id.taobao, MessageTaobao.class);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(HOTCARD, "com.taobao.taobao.apk").exists());
        assertNull(nextStarted());
    }

    @Test
    public void theSoftMarketAsksTheMarketFirst() throws Exception {
        open(id, R.id.super_soft, MessageSoftMarket.class);
        press(DialogInterface.BUTTON_POSITIVE);
        // With a market app present, OK opens a market search and downloads nothing.
        assertEquals(Uri.parse("market://search?q=pname:com.scanmarket.android.UI"),
                nextStarted().getData());
        assertFalse(new File(HOTCARD, "com.scanmarket.android.UI.apk").exists());
    }

    @Test
    public void withoutAMarketTheSoftMarketComesFromTheMirror() throws Exception {
        // After Phone.withoutMarket the same OK takes the APK served under the mirror host
        // instead.
        Phone.withoutMarket(app);
        open(id, R.id.super_soft, MessageSoftMarket.class);
        press(DialogInterface.BUTTON_POSITIVE);
        assertInstallerOpenedOn("com.scanmarket.android.UI");
    }

    @Test
    public void aNewerVersionOffersTheUpgradeWhoseOkInstallsIt() throws Exception {
        // The list holds package,versionCode pairs; only the app's own entry counts, and 2 offers
        // the upgrade here while 1 gives the latest-version toast in the next test.
        serve(FILES + "versionCode.txt", "com.taobao.taobao,100,cloud.zalrefen.sms,2".getBytes());
        tap(id, R.id.update_new_versions);
        Intent upgrade = nextStarted();
        assertEquals(MessageWidgetUpgrade.class.getName(), upgrade.getComponent().getClassName());
        assertEquals("cloud.zalrefen.sms", upgrade.getStringExtra("packageName"));
        Activity activity = Robolectric.buildActivity(MessageWidgetUpgrade.class,
                upgrade).setup().get();
        press(DialogInterface.BUTTON_POSITIVE);
        assertInstallerOpenedOn("cloud.zalrefen.sms");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void noNewerVersionSaysItIsTheLatest() throws Exception {
        // Three ways to find nothing newer: the own entry at 1, no own entry, and null meaning the
        // server is stopped first; each must start nothing and show the same toast.
        String[] lists = { "cloud.zalrefen.sms,1", "com.taobao.taobao,100", null };
        for (String list : lists) {
            if (list == null) {
                server.stop();
            } else {
                serve(FILES + "versionCode.txt", list.getBytes());
            }
            // Cleared each round so an earlier toast cannot satisfy this case; list doubles as the
            // assertion message.
            ShadowToast.reset();
            tap(id, R.id.update_new_versions);
            assertNull(list, nextStarted());
            assertEquals(list, app.getString(R.string.widget_messenger_updata_soft_is_latest),
                    ShadowToast.getTextOfLatestToast());
        }
    }
}
