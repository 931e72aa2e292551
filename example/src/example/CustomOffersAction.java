package example;

import com.ibm.wcm.resources.gen.WpcpmetadataGen;
import com.ibm.wcm.resources.gen.WpcpmetadataGenManager;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.rules.ICustomAction;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The example's own custom Java rule (rule CustomOffers: customImpl="example.CustomOffersAction"): the
 * offers of the content table, cheapest first (configField2 holds the price).
 */
public class CustomOffersAction implements ICustomAction {

    private String type;

    public void initializeRuleParameters() {
        type = "offer";
    }

    public Object[] runRule() {
        RequestContext context = null;
        List<WpcpmetadataGen> offers = Collections.list(new WpcpmetadataGenManager().findResourcesByProperty("type", type, context));
        offers.sort(Comparator.comparingInt(offer -> Integer.parseInt(offer.getConfigField2())));
        return offers.toArray();
    }
}
