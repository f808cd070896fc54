/*
 * Callback that carries the outcome of a PIN check as one boolean.
 */
package co.melravel;

/** Told by DialogPIN when the server accepted the PIN. */
public interface OnPinChecked {
    void isPinValid(boolean isValid);
}
