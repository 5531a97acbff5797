/*
 * Saves a map holding one pending packet to JSON with the shared JsonHelper, then loads it back as
 * two different map types and checks that the fields survive in both.
 */
package request;

import static org.junit.Assert.assertEquals;

import com.appsflyer.JsonHelper;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.util.HashMap;

/** Saved pending packets come back with typed data (the purchase managers cast it after loading). */
public class PacketJsonTest {

    @Test
    public void pendingPacketsSurviveSaveAndLoadInBothForms() {
        HashMap<String, PendingPurchaseRequest> saved = new HashMap<>();
        // This assignment compiles only because purchase.PendingPurchaseRequest is a subtype of
        // this package's PendingPurchaseRequest.
        PendingPurchaseRequest packet = new purchase.PendingPurchaseRequest();
        packet.data.purchaseData = "{\"orderId\":\"o1\"}";
        packet.data.signature = "sig";
        saved.put("o1", packet);
        String json = JsonHelper.getInstance().toJson(saved);

        // The anonymous TypeToken subclass keeps the generic map type at run time, so Gson builds
        // the right value class.
        HashMap<String, PendingPurchaseRequest> loaded = JsonHelper.getInstance().fromJson(json,
                new TypeToken<HashMap<String, PendingPurchaseRequest>>() {
                }.getType());
        HashMap<String, purchase.PendingPurchaseRequest> loadedOther = JsonHelper.getInstance().fromJson(json,
                new TypeToken<HashMap<String, purchase.PendingPurchaseRequest>>() {
                }.getType());

        // The cast succeeds only if the loaded data is a Data instance.
        PendingPurchaseRequest.Data data = (PendingPurchaseRequest.Data) loaded.get("o1").data;
        assertEquals("sig", data.signature);
        assertEquals("{\"orderId\":\"o1\"}", data.purchaseData);
        assertEquals("sig", loadedOther.get("o1").data.signature);
    }
}
