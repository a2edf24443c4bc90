package norterex;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import com.miratra.norterex.PurchaseUrls;

/**
 * Opens the purchase page of the product in the browser; as link listener it opens the clicked link.
 */
public class PurchaseAction extends Command implements Listener {
    public PurchaseAction() {
        super("Purchase");
    }

    @Override
    protected void openUrl() {
        BrowserLauncher.openUrl(PurchaseUrls.buildPurchaseUrl("", false));
    }

    @Override
    public void handleEvent(Event event) {
        if (event.text != null && event.text.contains("://")) {
            BrowserLauncher.openUrl(event.text);
        } else {
            run();
        }
    }
}
