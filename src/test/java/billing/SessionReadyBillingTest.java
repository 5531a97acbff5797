package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.appsflyer.q_2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import app.config.SettingsStore;
import app.core.BillingTestState;
import events2.EventBus;
import events2.EventType;
import model.SettingsResponse;

/** billing.BillingManager, bound as normal mode binds it: a ready game-server session starts its product query. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the billing code alone, without the app's start
public class SessionReadyBillingTest {

    @After
    public void tearDown() throws Exception {
        BillingTestState.reset();
    }

    @Test
    public void sessionReadyQueriesTheProductsAndReportsThem() throws Exception {
        BillingTestState.Recorder js = BillingTestState.reset();
        q_2.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingClient.addSkuDetails(new SkuDetails("gem", "inapp", "$0.99", 990000L, "USD", "Gems"));
        SettingsResponse.ProductEntry gem = new SettingsResponse.ProductEntry();
        gem.productId = "gem";
        SettingsResponse.Result settings = new SettingsResponse.Result();
        settings.content = new SettingsResponse.Content();
        settings.content.productGroups = new SettingsResponse.ProductGroups();
        settings.content.productGroups.inApp = Collections.singletonList(gem);
        SettingsStore.getInstance().setSettings(settings);
        BillingManager.getInstance().bindActivity(activity);

        // what session2.AppSession posts once connected
        EventBus.getInstance().notifyListeners(EventType.CONNECTED, null);

        assertEquals(1, js.inApp.size());
        assertEquals("gem", js.inApp.get(0).get(0).id);
        assertEquals("$0.99", js.inApp.get(0).get(0).Ie);
        // the product states are asked of the server; with no session nothing comes back
        assertTrue(js.purchases.isEmpty());
    }
}
