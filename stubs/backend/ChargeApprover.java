package backend;

import java.util.Map;

/**
 * Stand-in for Stripe's card-charge decision (billing). BackendServer.chargeApprover decides
 * every POST /stripe/v1/charges; by default it declines everything (unpaid). Only tests install an
 * approving one.
 */
public interface ChargeApprover {
    boolean approve(Map<String, String> form);
}
