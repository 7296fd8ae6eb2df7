package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Stand-in backend area: users, OTPs, passwords, device tokens, delivery addresses and order
 * feedback, in memory, seeded from data/users.json (one user of each role; the seed passwords are
 * customer1, steward1, kiosk123 and counter1, for U100..U400). Users are found by mobile number.
 * A password is kept only as SHA-256 of "userAccountId:password". No SMS can be sent: each OTP is
 * a random 6-digit code written to this server's log, and the last one of a number can be read at
 * GET /debug/otp?mobileno= as a phone would receive it. loginconfig.enable_otp ACCEPT_ANY_OTP
 * accepts any 6 digits.
 */
public class UserApi implements FoodServer.Area {

    private static final Logger LOG = Logger.getLogger("food-server.sms");
    private static final String[] PRIVATE = {"passwordHash", "authToken", "storeUserConfig", "orderProductUserConfig"};
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, ObjectNode> users = new LinkedHashMap<>();
    private static final Map<String, String> otps = new HashMap<>();
    /** Accounts that proved their number with an OTP and may set a password once. */
    private static final Set<String> verified = new HashSet<>();
    private static final Map<String, JsonNode> devices = new HashMap<>();
    private static final Map<String, ArrayNode> addresses = new HashMap<>();
    private static final Map<String, JsonNode> feedback = new HashMap<>();
    private static int nextId;

    @Override
    public void load() throws IOException {
        users.clear();
        otps.clear();
        verified.clear();
        devices.clear();
        addresses.clear();
        feedback.clear();
        for (JsonNode user : FoodServer.readData("users.json")) {
            users.put(user.get("userAccountId").asText(), (ObjectNode) user);
        }
        nextId = 1000;
    }

    @Override
    public void routes() {
        FoodServer.route("GET", "/api/user/available", true, r -> registered(query(r, "mobileno")));
        FoodServer.route("POST", "/api/user/availability", true, r -> {
            String mobile = query(r, "mobileno");
            ObjectNode answer = registered(mobile);
            // A new number for the details form gets its registration OTP with this check.
            boolean send = "true".equals(r.query("sendotp")) || (!answer.get("registered").asBoolean()
                    && otpEnabled() && "WITHOUT_PASSWORD_VERIFY_OTP_AT_LOGIN".equals(r.query("logintype")));
            if (send) {
                sendOtp(mobile, query(r, "countrycode"));
            }
            answer.put("otpSent", send);
            return answer;
        });
        FoodServer.route("POST", "/api/user/signup", true, r -> {
            JsonNode body = r.json();
            String mobile = required(body, "mobileNo", "Mobile number is required");
            String otp = query(r, "otp");
            if ("true".equals(r.query("verify")) || !otp.isEmpty()
                    || (otpEnabled() && query(r, "logintype").endsWith("_AT_LOGIN"))) {
                checkOtp(mobile, otp);
            }
            ObjectNode user = byMobile(mobile);
            String password = text(body, "password");
            if (user == null) {
                user = create(body);
                if (!password.isEmpty()) {
                    setPassword(user, password);
                }
            } else if (!password.isEmpty()) {
                throw FoodServer.fail("This mobile number is already registered, please log in");
            }
            return view(user);
        });
        FoodServer.route("POST", "/api/user/otp", true, r -> {
            JsonNode body = r.json();
            String mobile = required(body, "mobileNo", "Mobile number is required");
            checkOtp(mobile, query(r, "otp"));
            ObjectNode user = byMobile(mobile);
            if (user == null) {
                user = create(body);
            }
            verified.add(user.get("userAccountId").asText());
            return view(user);
        });
        FoodServer.route("POST", "/api/user/password", true, r -> {
            JsonNode body = r.json();
            ObjectNode user = byId(text(body, "userAccountId"));
            if (user == null || !verified.contains(text(user, "userAccountId"))) {
                throw FoodServer.fail("Please verify your mobile number first");
            }
            setPassword(user, text(body, "password"));
            verified.remove(text(user, "userAccountId"));
            update(user, body);
            return true;
        });
        FoodServer.route("POST", "/api/user/login", true, r -> {
            JsonNode body = r.json();
            ObjectNode user = byMobile(text(body, "mobileNo"));
            String hash = user == null ? "" : hash(user, text(body, "password"));
            if (user == null || !hash.equals(text(user, "passwordHash"))) {
                throw FoodServer.fail("Invalid mobile number or password");
            }
            user.put("authToken", UUID.randomUUID().toString());
            ObjectNode answer = FoodServer.object();
            answer.put("user", view(user));
            answer.put("authToken", user.get("authToken"));
            answer.put("storeUserConfig", user.has("storeUserConfig") ? user.get("storeUserConfig") : FoodServer.array());
            answer.put("orderProductUserConfig", user.has("orderProductUserConfig") ? user.get("orderProductUserConfig") : FoodServer.array());
            return answer;
        });
        FoodServer.route("POST", "/api/user/update", true, r -> {
            JsonNode body = r.json();
            ObjectNode user = known(text(body, "userAccountId"));
            if (body.path("fullName").isTextual() && text(body, "fullName").trim().isEmpty()) {
                throw FoodServer.fail("Name is required");
            }
            update(user, body);
            return true;
        });
        FoodServer.route("POST", "/api/user/firebase", true, r -> {
            JsonNode body = r.json();
            String uuid = required(body, "uuid", "Device id is required");
            if (!text(body, "userId").isEmpty()) {
                known(text(body, "userId")).put("fireBaseInstanceId", body.path("fireBaseInstanceId").getTextValue());
            }
            devices.put(uuid, body);
            return true;
        });
        FoodServer.route("POST", "/api/user/steward/logout/", true, r -> {
            ObjectNode user = known(r.rest);
            if (text(user, "userRole").equals("CUSTOMER")) {
                throw FoodServer.fail("Not a staff user");
            }
            user.remove("authToken");
            return true;
        });
        FoodServer.route("GET", "/api/user/address/", true, r -> addressesOf(known(r.rest)));
        FoodServer.route("POST", "/api/user/address/", true, r -> {
            ArrayNode list = addressesOf(known(r.rest));
            JsonNode body = r.json();
            required(body, "addressLine1", "Address is required");
            ObjectNode address = (ObjectNode) body;
            address.put("addressId", "A" + (++nextId));
            list.add(address);
            return address.get("addressId").asText();
        });
        FoodServer.route("POST", "/api/order/feedback/", true, r -> {
            JsonNode body = r.json();
            boolean low = false;
            for (String rating : new String[]{"appRating", "foodRating", "serviceRating"}) {
                int value = body.path(rating).asInt();
                if (value < 1 || value > 5) {
                    throw FoodServer.fail("Please give every rating from 1 to 5");
                }
                low |= value <= 2;
            }
            if (low && text(body, "comment").trim().isEmpty()) {
                throw FoodServer.fail("Please tell us what went wrong");
            }
            feedback.put(r.rest, body);
            return true;
        });
        FoodServer.route("GET", "/debug/otp", false, r -> otps.get(query(r, "mobileno")));
    }

    /** The feedback given on an order, or null: for the orders area. */
    public static JsonNode feedback(String orderId) {
        return feedback.get(orderId);
    }

    /** The user with that account id (the live object), or null: for the other areas. */
    public static ObjectNode byId(String userAccountId) {
        return users.get(userAccountId);
    }

    private static ObjectNode registered(String mobile) {
        ObjectNode answer = FoodServer.object();
        answer.put("registered", byMobile(mobile) != null);
        return answer;
    }

    private static boolean otpEnabled() {
        String enable = AppCacheApi.config().path("loginconfig").path("enable_otp").asText();
        return enable.equalsIgnoreCase("YES") || enable.equalsIgnoreCase("ACCEPT_ANY_OTP");
    }

    /** A new random code replaces the number's last one; the log stands in for the SMS. */
    private static void sendOtp(String mobile, String countryCode) {
        if (mobile.isEmpty()) {
            throw FoodServer.fail("Mobile number is required");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        otps.put(mobile, code);
        LOG.info("SMS to " + countryCode + " " + mobile + ": your OTP is " + code);
    }

    /** The code must be the number's last one; it is used up once it matched. */
    private static void checkOtp(String mobile, String otp) {
        boolean anyOtp = AppCacheApi.config().path("loginconfig").path("enable_otp").asText().equalsIgnoreCase("ACCEPT_ANY_OTP");
        if (!(anyOtp ? otp.matches("\\d{6}") : otp.equals(otps.get(mobile)))) {
            throw FoodServer.fail("Invalid OTP");
        }
        otps.remove(mobile);
    }

    private static ObjectNode create(JsonNode body) {
        ObjectNode user = FoodServer.object();
        user.put("userAccountId", "U" + (++nextId));
        user.put("userRole", "CUSTOMER");
        user.put("mobileNo", text(body, "mobileNo"));
        user.put("guest", text(body, "fullName").isEmpty());
        update(user, body);
        users.put(user.get("userAccountId").asText(), user);
        return user;
    }

    private static void update(ObjectNode user, JsonNode body) {
        for (String field : new String[]{"countryCode", "emailId", "fullName", "fireBaseInstanceId"}) {
            if (!text(body, field).isEmpty()) {
                user.put(field, text(body, field));
            }
        }
        if (!text(user, "fullName").isEmpty()) {
            user.put("guest", false);
        }
    }

    private static void setPassword(ObjectNode user, String password) {
        if (password.length() < 6) {
            throw FoodServer.fail("Password must contain at least six characters");
        }
        user.put("passwordHash", hash(user, password));
    }

    private static String hash(JsonNode user, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((text(user, "userAccountId") + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user as the app sees it: no password hash, token or permissions. */
    private static ObjectNode view(ObjectNode user) {
        ObjectNode copy = (ObjectNode) FoodServer.MAPPER.valueToTree(user);
        copy.remove(Arrays.asList(PRIVATE));
        return copy;
    }

    private static ObjectNode byMobile(String mobile) {
        for (ObjectNode user : users.values()) {
            if (!mobile.isEmpty() && mobile.equals(text(user, "mobileNo"))) {
                return user;
            }
        }
        return null;
    }

    private static ObjectNode known(String userAccountId) {
        ObjectNode user = byId(userAccountId);
        if (user == null) {
            throw FoodServer.fail("Unknown user");
        }
        return user;
    }

    private static ArrayNode addressesOf(ObjectNode user) {
        return addresses.computeIfAbsent(text(user, "userAccountId"), id -> FoodServer.array());
    }

    private static String required(JsonNode body, String field, String message) {
        if (text(body, field).trim().isEmpty()) {
            throw FoodServer.fail(message);
        }
        return text(body, field);
    }

    /** The field's text, "" when absent or null. */
    private static String text(JsonNode node, String field) {
        JsonNode value = node == null ? null : node.get(field);
        return value == null || value.isNull() ? "" : value.asText();
    }

    /** The query value, "" when absent or the client's "null". */
    private static String query(FoodServer.Request request, String name) {
        String value = request.query(name);
        return value == null || value.equals("null") ? "" : value;
    }
}
