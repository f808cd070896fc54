/*
 * For each request exactly one of the two methods is called, never both.
 */
package co.melravel;

/**
 * Receives the reply of an HttpRequesterNew request on the main thread, with the code that the
 * request was started with.
 */
public interface AsyncTaskCompleteListener {
    void onTaskCompleted(String response, int apicode);

    void onTimeOut();
}
