/*
 * Starts the app through AppTest's startApp and checks what start-up left behind: the saldo text
 * on the dashboard, and the email, verification status and minimum topup kept by GueUtils. It then
 * checks that each dashboard button opens its screen or dialog. The three dialog buttons are all
 * clicked before any lookup, and the wait on the fragment count holds the checks until every
 * dialog is attached.
 */
package co.melravel.DASHBOARD;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import co.melravel.AKUN.AlamatSaya;
import co.melravel.AKUN.DialogSettingPin;
import co.melravel.AKUN.FavoriteActivity;
import co.melravel.AppTest;
import co.melravel.GueUtils;
import co.melravel.KONFIRMASI.BULK.DialogListBulkTransaksi;
import co.melravel.KostumDialogTopup;
import co.melravel.R;

import org.junit.Test;

public class DashboardTest extends AppTest {
    @Test
    public void startShowsSaldoStoresAccountAndOpensEachScreen() {
        Dashboard_New dashboard = startApp();
        assertEquals("Rp 150.000", text(dashboard, R.id.txt_saldo));
        assertEquals("pembeli@example.com", GueUtils.getEmail(dashboard));
        assertEquals(4, GueUtils.getStatusVerified(dashboard, 0));
        assertEquals(10000, GueUtils.getPengaturanLanjutanSetting(dashboard).optInt("min_topup"));

        open(dashboard, R.id.btn_alamat, AlamatSaya.class);
        open(dashboard, R.id.btn_favorit, FavoriteActivity.class);
        dashboard.findViewById(R.id.btn_pin).performClick();
        dashboard.findViewById(R.id.btn_bulk).performClick();
        dashboard.findViewById(R.id.btn_topup).performClick();
        // Three fragments means the PIN, bulk list and topup dialogs are all added. Before that,
        // findFragmentByTag gives null for a pending one and the getClass call below would throw.
        waitFor(() -> dashboard.getSupportFragmentManager().getFragments().size() == 3);
        assertEquals(DialogSettingPin.class, dashboard.getSupportFragmentManager().findFragmentByTag("setting_pin").getClass());
        assertEquals(DialogListBulkTransaksi.class, dashboard.getSupportFragmentManager().findFragmentByTag("list_bulk").getClass());
        KostumDialogTopup topup = (KostumDialogTopup) dashboard.getSupportFragmentManager().findFragmentByTag("topup");
        assertEquals("Rp 150.000", ((TextView) topup.getView().findViewById(R.id.saldo_title)).getText().toString());
    }
}
