/*
 * Runs one PIN exchange with the server in a dialog. setPinType picks the mode and the aksi, and
 * it must be called before the dialog is shown, because onCreateView sets the title from it. Each
 * press of ok checks for exactly six digits and clears the input. Except for the first step of
 * RESET_PIN, it then opens the progress dialog and posts to set_pin.php, ubah_pin.php or
 * cek_pin.php. onPinChecked is only ever told true; a refusal just shows a message.
 */
package co.melravel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import id.CircleIndicator.PinType;

import java.util.HashMap;

/**
 * Asks for a 6-digit PIN and sends it to the server: SET_NEW creates it, RESET_PIN asks the
 * current PIN and then the new one, CONFIRM_PAYMENT checks it with the given aksi. An ok reply
 * tells the listener and closes the dialog; any other reply keeps it open for another try.
 */
public class DialogPIN extends DialogFragment implements AsyncTaskCompleteListener {
    /**
     * CONFIRM_PAYMENT is the mode when setPinType is never called, and it is then sent with an
     * empty aksi.
     */
    private PinType pinType = PinType.CONFIRM_PAYMENT;
    private String aksi = "";
    private OnPinChecked onPinChecked;
    /** The current PIN, once RESET_PIN has it and asks for the new one. */
    private String pin_lama = null;
    private TextView pin_title;
    private EditText pin_input;
    private TextView pin_message;

    public void setPinType(PinType pinType) {
        this.pinType = pinType;
    }

    public void setPinType(PinType pinType, String aksi) {
        this.pinType = pinType;
        this.aksi = aksi;
    }

    public void setOnPinChecked(OnPinChecked onPinChecked) {
        this.onPinChecked = onPinChecked;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_pin, container, false);
        pin_title = v.findViewById(R.id.pin_title);
        pin_input = v.findViewById(R.id.pin_input);
        pin_message = v.findViewById(R.id.pin_message);
        v.findViewById(R.id.pin_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                kirimPin();
            }
        });
        tampilkanJudul();
        return v;
    }

    private void tampilkanJudul() {
        if (pinType == PinType.SET_NEW) {
            pin_title.setText("Buat PIN baru");
        } else if (pinType == PinType.RESET_PIN) {
            // RESET_PIN is the only mode with two steps, so its title depends on whether pin_lama
            // has been taken yet.
            pin_title.setText(pin_lama == null ? "Masukkan PIN lama" : "Masukkan PIN baru");
        } else {
            pin_title.setText("Masukkan PIN anda");
        }
    }

    private void kirimPin() {
        String pin = pin_input.getText().toString();
        // matches requires the whole text to be six digits, so "12345" and "1234567" are both
        // refused, and the input is kept so the user can correct it.
        if (!pin.matches("\\d{6}")) {
            pin_message.setText("PIN harus 6 digit angka");
            return;
        }
        // The input is cleared before the request, so every retry starts from an empty field.
        pin_input.setText("");
        pin_message.setText("");
        HashMap<String, String> params = new HashMap<>();
        if (pinType == PinType.SET_NEW) {
            params.put("url", getString(R.string.endpoint) + "akun/pin/set_pin.php");
            params.put("pin", pin);
        } else if (pinType == PinType.RESET_PIN) {
            // The first RESET_PIN entry is only stored; nothing is sent until the new PIN is
            // typed.
            if (pin_lama == null) {
                pin_lama = pin;
                tampilkanJudul();
                return;
            }
            params.put("url", getString(R.string.endpoint) + "akun/pin/ubah_pin.php");
            params.put("pin_lama", pin_lama);
            params.put("pin_baru", pin);
        } else {
            params.put("url", getString(R.string.endpoint) + "akun/pin/cek_pin.php");
            params.put("pin", pin);
            params.put("aksi", aksi);
        }
        GueUtils.showSimpleProgressDialog(getActivity());
        new HttpRequesterNew(getActivity(), params, 1, this);
    }

    @Override
    public void onTaskCompleted(String response, int apicode) {
        if (GueUtils.cekStatusRespon(response)) {
            if (onPinChecked != null) {
                onPinChecked.isPinValid(true);
            }
            dismiss();
        } else if (pin_message != null) {
            // RESET_PIN starts again from the current PIN, which the server refused.
            pin_lama = null;
            tampilkanJudul();
            pin_message.setText("PIN salah, silahkan coba lagi");
        }
    }

    @Override
    public void onTimeOut() {
        // A failed connection keeps pin_lama, so in RESET_PIN the user retries only the new PIN.
        if (pin_message != null) {
            pin_message.setText("Koneksi gagal, silahkan coba lagi");
        }
    }
}
