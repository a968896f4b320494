// Test-side Robolectric shadow: makes the legacy Apache client (DefaultHttpClient) honour the
// http.proxyHost/http.proxyPort settings like Volley does, so that its requests reach the backend
// replacement on 127.0.0.1 instead of the addresses written in the app.
package backend;

import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(AbstractHttpClient.class)
public class ProxyRoutePlannerShadow {
    @RealObject
    private AbstractHttpClient client;

    @Implementation
    protected HttpRoutePlanner createHttpRoutePlanner() {
        return new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(), null);
    }
}
