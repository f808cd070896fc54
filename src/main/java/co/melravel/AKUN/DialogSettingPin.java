/*
 * Full-screen dialog listing PIN and fingerprint-lock settings; which rows appear depends on
 * whether a PIN is stored. onCreate applies the theme, and onCreateView inflates the layout and
 * wires the close button. onStart sizes the window and calls initialize, which rebuilds the rows
 * and their click handler each time the dialog starts. Actions either open DialogPIN in a given
 * mode, change the stored flags through GueUtils, or post a PIN-reset request. The fingerprint
 * toggle does not call initialize, so its row label keeps its old wording until the dialog starts
 * again.
 */
package co.melravel.AKUN;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricManager;
import androidx.fragment.app.DialogFragment;

import co.melravel.AsyncTaskCompleteListener;
import co.melravel.DialogPIN;
import co.melravel.GueUtils;
import co.melravel.HttpRequesterNew;
import co.melravel.OnPinChecked;
import co.melravel.R;

import es.dmoral.toasty.Toasty;

import id.CircleIndicator.PinType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DialogSettingPin extends DialogFragment {

    /**
     * Bound in onCreateView. initialize depends on it, which the fragment lifecycle allows because
     * onCreateView runs before onStart.
     */
    ListView list_setting_pin;

    /**
     * Set true by initialize when GueUtils reports a stored PIN, and nothing in this class sets it
     * back. It decides whether row 0 means create or change.
     */
    boolean ispinset = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching, because the fragment adds the returned view itself.
        final View rootView = inflater.inflate(R.layout.dialog_setting_pin, container, false);
        ImageButton closeButton = rootView.findViewById(R.id.button_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        list_setting_pin = rootView.findViewById(R.id.list_setting_pin);
        return rootView;
    }

    /**
     * Row order matters because the click handler branches on position. With a PIN stored the rows
     * are 0 change, 1 fingerprint toggle, 2 reset link and 3 delete; without one there is only row
     * 0, create.
     */
    private void initialize() {
        ArrayList<String> my_list = new ArrayList<String>();
        if (GueUtils.getPinStatus(getActivity())) {
            ispinset = true;
            my_list.add("Ubah PIN");
            // The label follows the current lock flag, so it always offers the opposite action.
            if (GueUtils.getFingerprintLock(getActivity())) {
                my_list.add("Matikan Fingerprint lock");
            } else {
                my_list.add("Aktifkan Fingerprint lock");
            }
            my_list.add("Lupa PIN / Reset PIN");
            my_list.add("Hapus PIN");
        } else {
            my_list.add("Buat PIN");
        }

        // A new adapter and listener replace the old ones on every onStart.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.setting_rows, R.id.rowTextView, my_list);
        list_setting_pin.setAdapter(adapter);
        list_setting_pin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the only row when no PIN is stored, so the flag alone tells create
                // apart from change.
                if (position == 0 && !ispinset) {
                    DialogPIN dialogSetPIN = new DialogPIN();
                    dialogSetPIN.setPinType(PinType.SET_NEW);
                    // On the callback, and only while the fragment is still attached, the PIN is
                    // marked as stored and this dialog closes.
                    dialogSetPIN.setOnPinChecked(new OnPinChecked() {
                        @Override
                        public void isPinValid(boolean isValid) {
                            if (getActivity() != null) {
                                GueUtils.setPinStatus(getActivity(), true);
                                dismiss();
                            }
                        }
                    });
                    dialogSetPIN.show(getActivity().getSupportFragmentManager(), "pin");
                } else if (position == 0) {
                    // Changing the PIN is handed entirely to DialogPIN in reset mode. No callback
                    // is set, so this dialog stays open afterwards.
                    DialogPIN dialogSetPIN = new DialogPIN();
                    dialogSetPIN.setPinType(PinType.RESET_PIN);
                    dialogSetPIN.show(getActivity().getSupportFragmentManager(), "pin");
                } else if (position == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setIcon(R.drawable.fingerprint_dialog_fp_icon);
                    // The prompt depends on the hardware first. When weak biometrics are usable it
                    // offers the opposite of the current lock state; otherwise it turns the lock
                    // off outright and only explains why.
                    if (isBiometricAvailable()) {
                        if (GueUtils.getFingerprintLock(getActivity())) {
                            builder.setTitle("Matikan Fingerprint");
                            builder.setMessage("Apa anda yakin ingin mematikan fingerprint lock?");
                            builder.setPositiveButton("Matikan Fingerprint", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    GueUtils.setFingerprintLock(getActivity(), false);
                                    Toasty.success(getActivity(), "Fingerprint telah dimatikan", Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            builder.setTitle("Aktifkan Fingerprint");
                            builder.setMessage("Aktifkan fingerprint lock pada saat membuka aplikasi " + getString(R.string.app_name) + "?");
                            builder.setPositiveButton("Aktifkan Fingerprint", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    GueUtils.setFingerprintLock(getActivity(), true);
                                    Toasty.success(getActivity(), "Fingerprint telah diaktifkan", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    } else {
                        // The flag is cleared before the user answers, so a lock set earlier
                        // cannot stay on when no biometric is usable.
                        GueUtils.setFingerprintLock(getActivity(), false);
                        builder.setMessage("Perangkat anda tidak memiliki fingerprint, fitur ini tidak dapat diaktifkan.");
                        builder.setPositiveButton("tutup", null);
                    }
                    // Batal is added in every case, so the no-fingerprint message ends up with two
                    // buttons that both just close it.
                    builder.setNegativeButton("Batal", null);
                    builder.show();
                } else if (position == 2) {
                    // The email in the message comes from GueUtils; the request below sends only
                    // the URL.
                    if (getActivity() != null) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Reset PIN")
                                .setMessage("Kami akan mengirim link reset PIN ke alamat email " + GueUtils.getEmail(getActivity()))
                                .setNegativeButton("Batal", null)
                                .setPositiveButton("Kirim link reset", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, int which) {
                                        GueUtils.showSimpleProgressDialog(getActivity());
                                        Map<String, String> params = new HashMap<>();
                                        params.put("url", getString(R.string.endpoint) + "akun/pin/reset_pin.php");
                                        // The reply goes to the anonymous listener below under API
                                        // code 1, not to this fragment.
                                        new HttpRequesterNew(getActivity(), params, 1, new AsyncTaskCompleteListener() {
                                            @Override
                                            public void onTaskCompleted(String response, int apicode) {
                                                // The reply can arrive after this dialog has left
                                                // its activity; then nothing is shown.
                                                if (getActivity() == null) return;
                                                // A failed status shows an error toast and leaves
                                                // this settings dialog open for another try.
                                                if (!GueUtils.cekStatusRespon(response)) {
                                                    Toasty.error(getActivity(), "Link reset gagal dikirim, silahkan coba lagi", Toast.LENGTH_LONG).show();
                                                    return;
                                                }
                                                // The success dialog cannot be cancelled, so it
                                                // needs an explicit tap on Tutup. That tap also
                                                // closes this settings dialog while it is still
                                                // attached.
                                                new AlertDialog.Builder(getActivity())
                                                        .setTitle("Reset PIN")
                                                        .setMessage("Link reset berhasil dikirim ke Email Anda.\n" +
                                                                "Pastikan anda memeriksa folder Primary, social dan promotion pada kotak masuk email anda.\n" +
                                                                "Jika tidak ditemukan, periksa folder spam anda.")
                                                        .setPositiveButton("Tutup", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                if (getActivity() != null) {
                                                                    dismiss();
                                                                }
                                                            }
                                                        })
                                                        .setIcon(R.drawable.ic_check_circle_48px)
                                                        .setCancelable(false)
                                                        .show();
                                            }

                                            @Override
                                            public void onTimeOut() {

                                            }
                                        });
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    }
                } else if (position == 3) {
                    DialogPIN dialogSetPIN = new DialogPIN();
                    // Deleting requires the current PIN: DialogPIN runs in confirm mode with
                    // "delete" passed along, and the callback acts only on a valid entry.
                    dialogSetPIN.setPinType(PinType.CONFIRM_PAYMENT, "delete");
                    dialogSetPIN.setOnPinChecked(new OnPinChecked() {
                        @Override
                        public void isPinValid(boolean isValid) {
                            if (isValid && getActivity() != null) {
                                // The fingerprint flag is cleared along with the PIN status, so
                                // deleting the PIN never leaves the lock on.
                                GueUtils.setPinStatus(getActivity(), false);
                                GueUtils.setFingerprintLock(getActivity(), false);
                                Toasty.success(getActivity(), "PIN berhasil dihapus", Toast.LENGTH_LONG).show();
                                dismiss();
                            }
                        }
                    });
                    dialogSetPIN.show(getActivity().getSupportFragmentManager(), "pin");
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate so it applies before the dialog is created; onStart then
        // stretches the dialog to fill the screen.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
    }

    private boolean isBiometricAvailable() {
        // Only BIOMETRIC_SUCCESS for weak biometrics counts. No hardware, nothing enrolled or any
        // other status returns false.
        BiometricManager manager = BiometricManager.from(getActivity());
        return manager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is shown as an embedded view. initialize is then
        // skipped, leaving the list empty.
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
            initialize();
        }
    }
}
