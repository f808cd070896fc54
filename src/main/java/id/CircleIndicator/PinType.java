/*
 * Three constants that name the modes the PIN dialog can run in.
 */
package id.CircleIndicator;

/** What DialogPIN does with the PIN that is typed. */
public enum PinType {
    SET_NEW,
    RESET_PIN,
    CONFIRM_PAYMENT
}
