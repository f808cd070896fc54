/*
 * Robolectric tests for the PIN settings dialog opened from the dashboard, and for the PIN entry
 * dialog it launches, run against the mock server. The stored PIN flag decides which actions the
 * list offers: one when no PIN exists and four once one does. The tests check local validation
 * before any request and the form fields posted to each PIN endpoint. They also check that the PIN
 * and fingerprint flags change only after an ok reply, and that a reset still completes when the
 * dialog is dismissed mid-request.
 */
package co.melravel.AKUN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.hardware.biometrics.BiometricManager;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import co.melravel.AppTest;
import co.melravel.DASHBOARD.Dashboard_New;
import co.melravel.DialogPIN;
import co.melravel.GueUtils;
import co.melravel.R;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DialogSettingPinTest extends AppTest {
    private Dashboard_New dashboard;

    private ListView openSetting(boolean pinSet) {
        if (dashboard == null) dashboard = startApp();
        // Setting the flag before each open controls which list the dialog builds, as the first
        // test shows with counts of 1 and 4.
        GueUtils.setPinStatus(dashboard, pinSet);
        dashboard.findViewById(R.id.btn_pin).performClick();
        // The fragment and its view attach after the click, so the test waits for both before
        // looking up the list.
        waitFor(() -> setting() != null && setting().getView() != null);
        return setting().getView().findViewById(R.id.list_setting_pin);
    }

    private DialogSettingPin setting() {
        return (DialogSettingPin) dashboard.getSupportFragmentManager().findFragmentByTag("setting_pin");
    }

    private DialogPIN click(ListView list, int position) {
        // Clicking an entry opens DialogPIN under the tag pin, and the helper waits until that
        // fragment is attached.
        list.performItemClick(null, position, 0);
        waitFor(() -> dashboard.getSupportFragmentManager().findFragmentByTag("pin") != null);
        return (DialogPIN) dashboard.getSupportFragmentManager().findFragmentByTag("pin");
    }

    private static void enter(DialogPIN pin, String digits) {
        ((EditText) pin.getView().findViewById(R.id.pin_input)).setText(digits);
        pin.getView().findViewById(R.id.pin_ok).performClick();
    }

    private static String pinMessage(DialogPIN pin) {
        return text(pin.getView(), R.id.pin_message);
    }

    @Test
    public void createsAPinAndThenOffersTheOtherActions() {
        ListView list = openSetting(false);
        assertEquals(1, list.getCount());
        DialogPIN pin = click(list, 0);
        enter(pin, "123");
        // A three-digit entry is rejected locally with a message and no request. Only the
        // six-digit retry reaches set_pin.php, as the count of 1 below confirms.
        assertEquals("PIN harus 6 digit angka", pinMessage(pin));
        replies.put("akun/pin/set_pin.php", "{\"status\":\"ok\"}");
        enter(pin, "123456");
        assertEquals("123456", sent("akun/pin/set_pin.php", 1).get("pin"));
        // On an ok reply both dialogs close and the local PIN flag becomes true.
        waitFor(() -> !pin.isAdded() && setting() == null);
        assertTrue(GueUtils.getPinStatus(dashboard));
        assertEquals(1, count("akun/pin/set_pin.php"));

        list = openSetting(true);
        // Position 2 is not checked by text here. It is the reset action exercised in
        // sendsTheResetLinkToTheAccountsEmail.
        assertEquals(4, list.getCount());
        assertEquals("Ubah PIN", list.getItemAtPosition(0));
        assertEquals("Aktifkan Fingerprint lock", list.getItemAtPosition(1));
        assertEquals("Hapus PIN", list.getItemAtPosition(3));
    }

    @Test
    public void changesThePinAndRefusesAWrongCurrentOne() {
        DialogPIN pin = click(openSetting(true), 0);
        replies.put("akun/pin/ubah_pin.php", "{\"status\":\"gagal\"}");
        // Changing a PIN takes two entries, the old one then the new one, and sends both in a
        // single ubah_pin.php request.
        enter(pin, "111111");
        assertEquals("Masukkan PIN baru", text(pin.getView(), R.id.pin_title));
        enter(pin, "222222");
        Map<String, String> form = sent("akun/pin/ubah_pin.php", 1);
        assertEquals("111111", form.get("pin_lama"));
        assertEquals("222222", form.get("pin_baru"));
        // A gagal reply sends the dialog back to asking for the old PIN and keeps it open.
        waitFor(() -> pinMessage(pin).equals("PIN salah, silahkan coba lagi"));
        assertEquals("Masukkan PIN lama", text(pin.getView(), R.id.pin_title));
        assertTrue(pin.isAdded());

        replies.put("akun/pin/ubah_pin.php", "{\"status\":\"ok\"}");
        enter(pin, "123456");
        enter(pin, "654321");
        assertEquals("123456", sent("akun/pin/ubah_pin.php", 2).get("pin_lama"));
        waitFor(() -> !pin.isAdded());
    }

    @Test
    public void turnsTheFingerprintLockOnAndOff() {
        ListView list = openSetting(true);
        // Position 1 toggles the fingerprint lock through a confirmation. Once the lock is on, the
        // positive button reads Matikan Fingerprint.
        list.performItemClick(null, 1, 0);
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> GueUtils.getFingerprintLock(dashboard));
        list.performItemClick(null, 1, 0);
        assertEquals("Matikan Fingerprint", alert().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !GueUtils.getFingerprintLock(dashboard));
    }

    @Test
    public void saysBiometricsAreUnavailableAndKeepsTheLockOff() {
        ListView list = openSetting(true);
        GueUtils.setFingerprintLock(dashboard, true);
        ((ShadowBiometricManager) Shadow.extract(dashboard.getSystemService(BiometricManager.class))).setCanAuthenticate(false);
        list.performItemClick(null, 1, 0);
        assertEquals("Perangkat anda tidak memiliki fingerprint, fitur ini tidak dapat diaktifkan.", message(alert()));
        assertFalse(GueUtils.getFingerprintLock(dashboard));
    }

    @Test
    public void sendsTheResetLinkToTheAccountsEmail() {
        ListView list = openSetting(true);
        list.performItemClick(null, 2, 0);
        // A gagal reply shows a failure toast and closes the dialog.
        replies.put("akun/pin/reset_pin.php", "{\"status\":\"gagal\"}");
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Link reset gagal dikirim, silahkan coba lagi".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        list.performItemClick(null, 2, 0);
        // The confirmation quotes the email from the AKUN reply that was loaded at start.
        assertEquals("Kami akan mengirim link reset PIN ke alamat email pembeli@example.com", message(alert()));
        replies.put("akun/pin/reset_pin.php", "{\"status\":\"ok\"}");
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> count("akun/pin/reset_pin.php") == 2 && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && message(alert()).startsWith("Link reset berhasil dikirim"));
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> setting() == null);

        // The wrapping dispatcher holds the third reset request on the latch, so the settings
        // dialog can be dismissed while the request is in flight. After release, the progress
        // dialog must still close and the request is counted.
        Dispatcher answer = server.getDispatcher();
        CountDownLatch held = new CountDownLatch(1);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                held.await();
                return answer.dispatch(request);
            }
        });
        openSetting(true).performItemClick(null, 2, 0);
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Dialog progress = ShadowDialog.getLatestDialog();
        setting().dismiss();
        // Runs the dismissal now, so the fragment is gone before the held reply is released.
        dashboard.getSupportFragmentManager().executePendingTransactions();
        held.countDown();
        waitFor(() -> !progress.isShowing());
        assertEquals(3, count("akun/pin/reset_pin.php"));
    }

    @Test
    public void deletesThePinOnlyWithTheRightPin() {
        dashboard = startApp();
        // The fingerprint flag is set first, to show that deleting the PIN clears it as well.
        GueUtils.setFingerprintLock(dashboard, true);
        DialogPIN pin = click(openSetting(true), 3);
        replies.put("akun/pin/cek_pin.php", "{\"status\":\"gagal\"}");
        enter(pin, "000000");
        // Deleting posts the typed PIN with aksi=delete to cek_pin.php. A gagal reply leaves the
        // PIN flag set.
        Map<String, String> form = sent("akun/pin/cek_pin.php", 1);
        assertEquals("000000", form.get("pin"));
        assertEquals("delete", form.get("aksi"));
        waitFor(() -> pinMessage(pin).equals("PIN salah, silahkan coba lagi"));
        assertTrue(GueUtils.getPinStatus(dashboard));

        replies.put("akun/pin/cek_pin.php", "{\"status\":\"ok\"}");
        enter(pin, "123456");
        waitFor(() -> setting() == null);
        assertFalse(GueUtils.getPinStatus(dashboard));
        assertFalse(GueUtils.getFingerprintLock(dashboard));
    }
}
