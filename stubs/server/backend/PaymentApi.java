package backend;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Stand-in backend area for the payment gateways (billing services, not rebuilt). The payment
 * details build a gateway's request from the stored order (amount = its totalAmount, the order
 * id, the user's name, mobile and email) and the merchant settings of data/payment.json; a form
 * gateway's hash is SHA-512 of its "|"-joined fields ending with the merchant's secret (PayU's
 * layout: key|txnid|amount|productinfo|firstname|email|udf1..udf5||||||salt). Every gateway
 * address is the stand-in page /gateway/MODE/ORDERID: it refuses a posted form whose hash does not
 * fit, and only redirects (meta refresh) to the callback address that the app watches, as a
 * failed attempt unless the order is paid. Only a test's own call, POST /gateway/pay/ORDERID?mode=,
 * pays: the order gets a reference (the transaction id, nonce or card reference that the gateway
 * hands the app) and is placed, as a gateway's notification does. Status: SUCCESS once paid,
 * FAILURE after an unpaid attempt, else PENDING. The app's report of a gateway's answer holds only
 * with the paid reference. The payment-link SMS goes to the log.
 */
public class PaymentApi implements FoodServer.Area {

    private static final Logger LOG = Logger.getLogger("food-server.sms");
    private static final Map<String, String> CONFIG_KEYS = Map.of("PAYPAL", "paypal", "INSTAMOJO", "instamojo",
            "PAYUMONEY", "payu", "PAYUBIZ", "payubiz", "PAYTM", "paytm", "SQUAREUP", "squareup");
    /** Where the app's report of each mode carries the gateway's reference. */
    private static final Map<String, String> REFERENCES = Map.of("SQUAREUP", "transactionId", "PAYPAL", "nonce",
            "CARDSWIPE", "referenceId");
    private static final Map<String, ObjectNode> paid = new HashMap<>();
    private static final Set<String> attempted = new HashSet<>();
    private static JsonNode merchant;

    @Override
    public void load() throws IOException {
        merchant = FoodServer.readData("payment.json");
        paid.clear();
        attempted.clear();
    }

    @Override
    public void routes() {
        FoodServer.route("GET", "/api/payment/details/", true, r -> {
            ObjectNode order = unpaid(r.rest);
            String mode = String.valueOf(r.query("mode"));
            JsonNode config = AppCacheApi.config().path("paymentconfig");
            if (!order.path("userprofile").path("userAccountId").asText().equals(r.query("userid"))) {
                throw FoodServer.fail("Unknown order " + r.rest);
            } else if (!"YES".equals(config.path(String.valueOf(CONFIG_KEYS.get(mode))).asText())
                    && !(mode.equals("INSTAMOJO") && "YES".equals(config.path("instamojo_link").asText()))) {
                throw FoodServer.fail("Payment mode " + mode + " is not enabled");
            }
            return params(order, mode, UserApi.byId(r.query("userid")));
        });
        FoodServer.route("GET", "/api/payment/status/", true, r -> {
            if (OrderApi.order(r.rest) == null) {
                throw FoodServer.fail("Unknown order " + r.rest);
            }
            ObjectNode payment = paid.get(r.rest);
            ObjectNode answer = FoodServer.object();
            answer.put("status", payment != null ? "SUCCESS" : attempted.contains(r.rest) ? "FAILURE" : "PENDING");
            answer.put("paymentId", payment == null ? null : payment.get("reference").asText());
            answer.put("statusMessage", payment != null ? "Payment received" : attempted.contains(r.rest)
                    ? "The payment was not completed" : "Waiting for the payment");
            answer.put("gatewayName", payment == null ? null : payment.get("mode").asText());
            return answer;
        });
        FoodServer.route("POST", "/api/payment/sms/", true, r -> {
            String mobile = String.valueOf(r.query("mobileno"));
            if (OrderApi.order(r.rest) == null) {
                throw FoodServer.fail("Unknown order " + r.rest);
            } else if (!mobile.matches("\\+?\\d{10,15}")) {
                throw FoodServer.fail("Invalid mobile number");
            }
            LOG.info("SMS to " + mobile + ": " + linkMessage(OrderApi.order(r.rest)));
            return true;
        });
        FoodServer.route("POST", "/api/payment/confirm/", true, r -> {
            ObjectNode payment = paid.get(r.rest);
            String mode = String.valueOf(r.query("mode"));
            String field = REFERENCES.get(mode);
            if (payment == null || field == null || !payment.get("mode").asText().equals(mode)
                    || !payment.get("reference").asText().equals(r.json().path(field).asText())
                    || !OrderApi.order(r.rest).path("userprofile").path("userAccountId").asText().equals(r.query("userid"))) {
                throw FoodServer.fail("The payment was not received");
            }
            return true;
        });
        FoodServer.Handler page = PaymentApi::page;
        FoodServer.route("GET", "/gateway/", false, page);
        FoodServer.route("POST", "/gateway/", false, page);
        FoodServer.Handler back = r -> html("<p>Payment finished, back to the app.</p>");
        FoodServer.route("GET", "/gateway/callback/", false, back);
        FoodServer.route("POST", "/gateway/callback/", false, back);
        FoodServer.route("POST", "/gateway/pay/", false, r -> {
            ObjectNode order = unpaid(r.rest);
            String mode = String.valueOf(r.query("mode"));
            if (!mode.matches("PAYPAL|INSTAMOJO|INSTAMOJO_LINK|PAYUMONEY|PAYUBIZ|PAYTM|SQUAREUP|CARDSWIPE")) {
                throw FoodServer.fail("Unknown payment mode " + mode);
            }
            ObjectNode payment = FoodServer.object();
            payment.put("mode", mode);
            payment.put("reference", mode + "-" + r.rest + "-" + (paid.size() + 1));
            paid.put(r.rest, payment);
            order.put("payment", mode);
            order.put("statusFlag", "PAYMENT_DONE");
            if (order.path("orderStatus").asText().matches("PENDING|PAYMENTPENDING")) {
                order.put("orderStatus", "PLACED");
                order.put("placedDate", System.currentTimeMillis());
            }
            return new FoodServer.Reply(200, "text/plain; charset=UTF-8", payment.get("reference").asText().getBytes(StandardCharsets.UTF_8));
        });
    }

    /** The order, which must be neither paid nor cancelled. */
    private static ObjectNode unpaid(String orderId) {
        ObjectNode order = OrderApi.order(orderId);
        if (order == null || "CANCELLED".equals(order.path("orderStatus").asText())) {
            throw FoodServer.fail("Unknown order " + orderId);
        } else if (paid.containsKey(orderId)) {
            throw FoodServer.fail("The order is paid already");
        }
        return order;
    }

    /** The request parameters of the mode's gateway, named as the app's request classes read them. */
    static ObjectNode params(ObjectNode order, String mode, JsonNode user) {
        String id = order.get("orderId").asText();
        String amount = amount(order);
        String back = FoodServer.BASE + "/gateway/callback/" + mode.toLowerCase(Locale.US) + "/" + id;
        String[] name = (user.path("fullName").asText() + " ").split(" ", 2);
        String email = user.path("emailId").asText();
        String mobile = user.path("mobileNo").asText();
        ObjectNode p = FoodServer.object();
        p.put("paymentUrl", FoodServer.BASE + "/gateway/" + mode.toLowerCase(Locale.US) + "/" + id);
        if (mode.equals("PAYTM")) {
            JsonNode paytm = merchant.get("paytm");
            p.put("requestType", "DEFAULT");
            p.put("mid", paytm.get("mid").asText());
            p.put("orderId", id);
            p.put("customerId", user.get("userAccountId").asText());
            p.put("amount", amount);
            p.put("channelId", paytm.get("channelId").asText());
            p.put("industryTypeId", paytm.get("industryTypeId").asText());
            p.put("website", paytm.get("website").asText());
            // The checksum in this stub is a plain SHA-512 of the "|"-joined fields ending with
            // the merchant key, and the gateway page checks posted forms the same way. Paytm
            // computes its checksum differently: it adds a random salt and encrypts with the
            // merchant key. So a checksum built here would not pass at Paytm, and a real Paytm
            // checksum would not pass here.
            p.put("checksumHash", sign(paytm.get("mid").asText(), id, user.get("userAccountId").asText(), amount, paytm.get("key").asText()));
            p.put("mobileNo", mobile);
            p.put("email", email);
            p.put("orderDetails", "Order " + id + " at " + order.path("store").path("name").asText());
            p.put("callbackUrl", back);
        } else if (mode.startsWith("PAYU")) {
            JsonNode payu = merchant.get(mode.equals("PAYUBIZ") ? "payubiz" : "payu");
            String[] fields = {payu.get("key").asText(), id, amount, "Order " + id, name[0], email, "", "", "", "", "", "", "", "", "", "", payu.get("salt").asText()};
            p.put("key", fields[0]);
            p.put("txnid", id);
            p.put("amount", amount);
            p.put("productinfo", fields[3]);
            p.put("firstname", name[0]);
            p.put("lastname", name[1].trim());
            p.put("email", email);
            p.put("phone", mobile);
            p.put("surl", back + "/success");
            p.put("furl", back + "/failure");
            p.put("hash", sign(fields));
            if (mode.equals("PAYUMONEY")) {
                p.put("service_provider", payu.get("serviceProvider").asText());
                p.put("authorization", payu.get("authorization").asText());
            }
        } else if (mode.equals("INSTAMOJO")) {
            p.put("requestUrl", p.get("paymentUrl").asText());
            p.put("paymentLinkMessage", linkMessage(order));
            p.put("apiKey", merchant.path("instamojo").path("apiKey").asText());
            p.put("authenticationToken", merchant.path("instamojo").path("authenticationToken").asText());
        } else if (mode.equals("SQUAREUP")) {
            p.put("checkoutUrl", p.get("paymentUrl").asText());
            p.put("idempotency_key", id);
            p.put("order", id);
            p.put("redirect_url", back + "/placeorder");
            p.put("merchant_support_email", merchant.path("squareup").path("supportEmail").asText());
            p.put("pre_populate_buyer_email", email);
        } else if (mode.equals("PAYPAL")) {
            // In this stub the PayPal client token is only a local SHA-512 hash of the merchant
            // id, order id and amount. A real Braintree client token is issued by Braintree's
            // servers through its API.
            p.put("clientToken", sign(merchant.path("braintree").path("merchantId").asText(), id, amount));
        }
        return p;
    }

    /**
     * The stand-in gateway page: checks a posted form's hash, then redirects to the mode's
     * callback, as paid when the order is, else as a failed attempt.
     */
    private static Object page(FoodServer.Request r) throws Exception {
        String[] path = r.rest.split("/");
        ObjectNode order = path.length == 2 ? OrderApi.order(path[1]) : null;
        if (order == null || !path[0].matches("paytm|payumoney|payubiz|instamojo|squareup")) {
            throw FoodServer.fail(404, "No gateway page " + r.rest);
        }
        String mode = path[0].toUpperCase(Locale.US), id = path[1];
        Map<String, String> form = form(r.body);
        JsonNode payu = merchant.get(mode.equals("PAYUBIZ") ? "payubiz" : "payu");
        if ((mode.equals("PAYTM") && !(id.equals(form.get("ORDER_ID")) && sign(form.get("MID"), id, form.get("CUST_ID"),
                form.get("TXN_AMOUNT"), merchant.get("paytm").get("key").asText()).equals(form.get("CHECKSUMHASH"))))
                || (mode.startsWith("PAYU") && !(id.equals(form.get("txnid")) && sign(form.get("key"), id, form.get("amount"),
                form.get("productinfo"), form.get("firstname"), form.get("email"), form.get("udf1"), form.get("udf2"), form.get("udf3"),
                form.get("udf4"), form.get("udf5"), "", "", "", "", "", payu.get("salt").asText()).equals(form.get("hash"))))) {
            throw FoodServer.fail(400, "Checksum mismatch");
        }
        ObjectNode payment = paid.get(id);
        if (payment == null) {
            attempted.add(id);
        }
        String reference = payment == null ? mode + "-" + id + "-UNPAID" : payment.get("reference").asText();
        String back = FoodServer.BASE + "/gateway/callback/" + path[0] + "/" + id;
        // This page sends the browser to the callback with a plain GET, carrying at most a status
        // or reference in the query. PayU and Paytm instead post their full response fields to the
        // callback address, including the transaction details and a hash to verify.
        String target = mode.equals("PAYTM") ? back + "?ORDERID=" + id + "&STATUS=" + (payment == null ? "TXN_FAILURE" : "TXN_SUCCESS")
                : mode.startsWith("PAYU") ? back + (payment == null ? "/failure" : "/success")
                : mode.equals("INSTAMOJO") ? back + "?payment_id=" + reference + "&payment_request_id=" + id
                : back + "/placeorder?transactionId=" + reference + "&referenceId=" + id + "&orderId=" + id;
        return html("<meta http-equiv=\"refresh\" content=\"0; url=" + target + "\"><p>" + mode + " stand-in for order " + id
                + " of " + amount(order) + "</p>");
    }

    private static String linkMessage(ObjectNode order) {
        String id = order.get("orderId").asText();
        return "Pay " + amount(order) + " for your order " + id + " at " + order.path("store").path("name").asText() + ": "
                + FoodServer.BASE + "/gateway/instamojo/" + id;
    }

    private static String amount(JsonNode order) {
        return String.format(Locale.US, "%.2f", order.path("totalAmount").asDouble());
    }

    /** SHA-512 of the "|"-joined parts, in hex. */
    static String sign(String... parts) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-512").digest(String.join("|", parts).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static FoodServer.Reply html(String body) {
        return new FoodServer.Reply(200, "text/html; charset=UTF-8",
                ("<!doctype html><html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
