// Part of the stand-in for the app's backend: one endpoint, registered by name with StubServer.on.
package stubserver;

import org.json.JSONArray;

/** Answers one {@code POST /service.asmx/<Name>}; the returned array is the reply body. */
@FunctionalInterface
public interface Endpoint {
    JSONArray handle(Call c) throws Exception;
}
