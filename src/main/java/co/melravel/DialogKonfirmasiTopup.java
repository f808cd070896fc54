/*
 * Displays the given saldo text and asks akun/saldo/get_konfirmasi_topup.php for the pending
 * top-up amount each time the dialog builds its view. display stores the saldo before calling
 * show, so onCreateView can read it. If the dialog is shown any other way, the saldo stays the
 * empty string.
 */
package co.melravel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;

import org.json.JSONObject;

/** Shows the top-up that waits for payment, from get_konfirmasi_topup.php, with the saldo text given. */
public class DialogKonfirmasiTopup extends DialogFragment implements AsyncTaskCompleteListener {
    private String saldo = "";
    private TextView jumlah_topup;

    public void display(FragmentManager fragmentManager, String saldo) {
        this.saldo = saldo;
        show(fragmentManager, "konfirmasi_topup");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_konfirmasi_topup, container, false);
        jumlah_topup = v.findViewById(R.id.jumlah_topup);
        ((TextView) v.findViewById(R.id.saldo_konfirmasi)).setText("Saldo anda: " + saldo);
        v.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        HashMap<String, String> params = new HashMap<>();
        params.put("url", getString(R.string.endpoint) + "akun/saldo/get_konfirmasi_topup.php");
        // No progress dialog is opened here; the amount fills in whenever the reply arrives.
        new HttpRequesterNew(getActivity(), params, 1, this);
        return v;
    }

    @Override
    public void onTaskCompleted(String response, int apicode) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.optString("status").equals("ok")) {
                // optInt falls back to 0, so an ok reply without jumlah_topup shows "Rp 0". A
                // reply that is not ok leaves the field as the layout set it.
                jumlah_topup.setText(GueUtils.getAngkaHarga(object.optInt("jumlah_topup")));
            }
        } catch (Exception e) {
            // the amount stays empty
        }
    }

    @Override
    public void onTimeOut() {
    }
}
