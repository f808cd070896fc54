/*
 * Reads the website base address from the context's R.string.website resource each time it is
 * asked for.
 */
package co.melravel;

import android.content.Context;

/** The website's address, from the app's strings. */
public class GetDomainName {
    private final Context context;

    public GetDomainName(Context context) {
        this.context = context;
    }

    public String getUrlWebsiteNew() {
        return context.getString(R.string.website);
    }
}
