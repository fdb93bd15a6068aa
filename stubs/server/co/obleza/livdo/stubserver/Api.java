// Stand-in routes of the stub server: the workspace API, the lock API and the lock vendor's cloud,
// each answer computed from the request and the in-memory store.
package co.obleza.livdo.stubserver;

import co.obleza.livdo.stubserver.Store.*;
import co.obleza.livdo.stubserver.StubServer.Part;
import co.obleza.livdo.stubserver.StubServer.Reply;
import co.obleza.livdo.stubserver.StubServer.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.*;
import java.util.function.Function;
import java.util.stream.Stream;

import static co.obleza.livdo.stubserver.StubServer.GSON;

/** The route table and one handler per route. */
final class Api {

    /**
     * Path prefixes the route patterns are built from. Each pattern joins a prefix to a path, and
     * it is compared whole with the request's method and path.
     */
    static final String A = "/api/v1/app/", N = "/api/v1/", L = "/lockapi/v1/", T = "/v3/";

    // The formats the app's screens parse or show.
    static final DateTimeFormatter POST_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    /**
     * Locale.ENGLISH fixes month names and the AM/PM marker whatever the JVM's default locale is.
     * ISSUE_TIME uses hh, so hours run from 01 to 12 with AM or PM after them.
     */
    static final DateTimeFormatter NOTIFICATION_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.ENGLISH);
    static final DateTimeFormatter BOOKING_DATE = DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.ENGLISH);
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);
    static final DateTimeFormatter ISSUE_TIME = DateTimeFormatter.ofPattern("dd MMM yyyy, hh:mm a", Locale.ENGLISH);
    /**
     * Used with String.matches on trimmed text, so the whole address must fit. After the @ it
     * accepts only lowercase letters and digits, then one or more dots, then lowercase letters.
     */
    static final String EMAIL = "[a-zA-Z0-9._-]+@[a-z0-9]+\\.+[a-z]+";

    /**
     * A route's handler gets the parsed request and the signed-in member, which is null on open
     * routes. It returns either a ready Reply or a JsonElement that dispatch sends with status
     * 200.
     */
    private interface Handler {
        Object handle(Req r, Member me);
    }

    /**
     * One registered route. The pattern may hold {name} placeholders, which the handlers read back
     * through r.param or r.intParam.
     */
    private static final class Route {
        final String method, pattern;
        final boolean needsToken;
        final Handler handler;

        Route(String method, String pattern, boolean needsToken, Handler handler) {
            this.method = method; this.pattern = pattern; this.needsToken = needsToken; this.handler = handler;
        }
    }

    /**
     * The in-memory store. Handlers read and change its tables directly, so every change lasts as
     * long as this Api object and its store.
     */
    private final Store s;
    private final StubServer server;
    /**
     * Kept in registration order. dispatch takes the first route that matches, so an earlier
     * pattern wins over any later one that also matches.
     */
    private final List<Route> routes = new ArrayList<>();

    /**
     * Registers every route once. Open routes get no member; token routes are refused in dispatch
     * before their handler runs when the Bearer token is unknown.
     */
    Api(Store store, StubServer server) {
        this.s = store;
        this.server = server;
        // workspace API: called before login, no token
        open("GET", A + "user/verifiyEmail", this::verifyEmail);
        open("POST", A + "user/login", this::login);
        open("POST", A + "user/forgotPassword", this::forgotPassword);
        open("PUT", A + "user/resetPassword", this::resetPassword);
        open("PUT", A + "user/logout", this::logout);
        // workspace API: "Authorization: Bearer <user token>"
        token("GET", A + "community/member/appConfig", this::appConfig);
        token("PUT", A + "community/member/device_id", this::deviceId);
        token("GET", A + "community/member/all", this::members);
        token("GET", A + "community/member/personalDetails/{alternate_id}", this::memberDetails);
        token("PUT", A + "community/member/update/{alternate_id}", this::updateMember);
        token("GET", A + "community/company/all", this::companies);
        token("GET", A + "community/company/personalDetails/{alternate_id}", this::companyDetails);
        token("PUT", A + "community/company/update/{alternate_id}", this::updateCompany);
        // Registered under N, not A, so its path has no "app/" segment, and {id} is the company's
        // numeric id, not its alternate id.
        token("GET", N + "community/company/members/{id}", this::companyMembers);
        token("GET", A + "meetingRoom/locations", this::locations);
        token("GET", A + "meetingRoom/list", this::rooms);
        token("GET", A + "meetingRoom/bookings", this::slots);
        token("POST", A + "meetingRoom/addBooking", this::addBooking);
        token("GET", A + "meetingRoom/bookingsByMember", this::memberBookings);
        token("PUT", A + "meetingRoom/updateBooking/{id}", this::updateBooking);
        token("POST", A + "meetingRoom/inviteMembersForBooking", this::invite);
        // Only records the payment. The amount and id are checked here, but no booking or invoice
        // is looked up.
        token("POST", A + "paymentCapture/razorpay", this::capturePayment);
        token("GET", A + "billing/invoice/all", this::invoices);
        token("GET", A + "billing/invoice/download", this::invoicePdf);
        token("PUT", A + "billing/invoice/updatePaymentStatus/{id}", this::updateInvoice);
        token("POST", A + "issue/add", this::addIssue);
        token("GET", A + "issue/all", this::issues);
        token("PUT", A + "issue/update/{id}", this::updateIssue);
        token("GET", A + "news_feed/post/all", this::posts);
        token("POST", A + "news_feed/post/add", this::addPost);
        token("PUT", A + "news_feed/post/update/{id}", this::updatePost);
        token("PUT", A + "news_feed/post/delete/{id}", this::deletePost);
        token("PUT", A + "news_feed/post/updateLikes/{id}", this::like);
        token("GET", A + "news_feed/comment/all/{id}", this::comments);
        token("POST", A + "news_feed/comment/add", this::addComment);
        token("GET", A + "notification/all", this::notifications);
        token("PUT", A + "notification/update/{id}", this::updateNotification);
        token("DELETE", A + "notification/remove", this::removeNotification);
        token("GET", A + "chat/getAll", this::chatList);
        token("GET", A + "chat/getAllByRecipientId", this::conversation);
        token("POST", A + "chat/add", this::addChat);
        // hosted invoice payment page (payment_url)
        open("GET", "/pay/{id}", this::paymentPage);
        // lock API and lock cloud
        open("POST", L + "user/register", this::registerLockUser);
        open("POST", L + "user/login", this::loginLockUser);
        open("POST", T + "key/syncData", this::syncKeys);
    }

    /**
     * Adapts a handler that takes only the request. The member argument is dropped, and needsToken
     * is false, so dispatch passes null for it.
     */
    private void open(String method, String pattern, Function<Req, Object> handler) {
        routes.add(new Route(method, pattern, false, (r, me) -> handler.apply(r)));
    }

    private void token(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, true, handler));
    }

    /**
     * A request that fails the token check still gets HTTP 200; the failure is carried in the
     * body's not_verified flag. A handler's Reply is passed through as it is, which is how the
     * PDF, HTML and 404 answers get out. Any other result is cast to JsonElement and sent as 200.
     * Example: GET with path A + "issue/all" and no Authorization header matches the issue route,
     * finds no member and answers {success:false, not_verified:true}.
     */
    Reply dispatch(Req r) {
        for (Route route : routes) {
            if (!r.matches(route.method, route.pattern)) continue;
            Member me = route.needsToken ? signedIn(r) : null;
            if (route.needsToken && me == null) return Reply.json(200, notVerified());
            Object result = route.handler.handle(r, me);
            return result instanceof Reply ? (Reply) result : Reply.json(200, (JsonElement) result);
        }
        return Reply.json(404, fail("No route " + r.method + " " + r.path));
    }

    /**
     * The header must begin with exactly "Bearer " (capital B, one space). Example: "Bearer 3f2a"
     * looks up "3f2a" in s.sessions, and the member id found there in s.members. An unknown token
     * gives null.
     */
    private Member signedIn(Req r) {
        String header = r.authorization;
        if (header == null || !header.startsWith("Bearer ")) return null;
        Integer id = s.sessions.get(header.substring("Bearer ".length()));
        return id == null ? null : s.members.get(id);
    }

    // ---- JSON helpers ----------------------------------------------------------------------

    /** An object from key, value pairs; values go through Gson (null becomes JSON null). */
    static JsonObject obj(Object... pairs) {
        // Pairs alternate key and value: obj("a", 1, "b", null) gives {"a":1,"b":null}. An odd
        // number of arguments throws ArrayIndexOutOfBoundsException when the last key's value is
        // read.
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) o.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        return o;
    }

    /**
     * The envelopes every workspace answer uses: success true or false, with a message or a data
     * member.
     */
    static JsonObject ok(String message) { return obj("success", true, "message", message); }
    static JsonObject fail(String message) { return obj("success", false, "message", message); }
    static JsonObject data(Object data) { return obj("success", true, "data", data); }

    /**
     * The body a token route answers when its token is missing or unknown.
     */
    static JsonObject notVerified() {
        return obj("success", false, "not_verified", true, "message", "Invalid token");
    }

    /**
     * Returns the text of a primitive, so a number 5 comes back as "5" and true as "true". An
     * absent key, JSON null, an object or an array all give null, so callers take null to mean
     * "not sent".
     */
    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    /**
     * True for null, for "" and for whitespace only, such as "  ".
     */
    static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    /** Minutes after midnight of "HH:mm" (seconds ignored), or -1 (also for null). */
    static int minutes(String time) {
        // LocalTime.parse takes ISO text with a two-digit hour. "09:30" and "09:30:15" both give
        // 570, but "9:30" fails. A null time fails on trim(), and both failures are caught here
        // and return -1.
        try {
            LocalTime t = LocalTime.parse(time.trim());
            return t.getHour() * 60 + t.getMinute();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * The reverse of minutes. 570 gives "09:30" and 1440 gives "24:00".
     */
    static String hhmm(int minutes) { return String.format("%02d:%02d", minutes / 60, minutes % 60); }

    /**
     * Goes through Double.toString so that 1.5 gives "1.5", not a long binary expansion.
     * stripTrailingZeros turns 2.0 into "2", and toPlainString keeps 1000.0 as "1000" rather than
     * "1E+3".
     */
    static String plain(double value) {
        return new BigDecimal(Double.toString(value)).stripTrailingZeros().toPlainString();
    }

    /**
     * Accepts only ISO yyyy-MM-dd text. Null or any other text gives null, which callers report as
     * an invalid date.
     */
    private static LocalDate date(String text) {
        try {
            return text == null ? null : LocalDate.parse(text.trim());
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** The numbers of a JSON array; anything else reads as empty. */
    private static List<Integer> ints(JsonElement array) {
        // Gson reads the element as an Integer array. An object, a string or a non-numeric entry
        // throws and is caught, so a bad invited_member_ids reads as an empty list. The list from
        // Arrays.asList cannot grow or shrink.
        try {
            return array == null ? new ArrayList<>() : Arrays.asList(GSON.fromJson(array, Integer[].class));
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
    }

    /** The rows as a JSON array, one object each. */
    private static <T> JsonArray array(Stream<T> rows, Function<T, JsonObject> toJson) {
        // Consumes the stream, so each call needs a fresh one.
        JsonArray out = new JsonArray();
        rows.forEach(row -> out.add(toJson.apply(row)));
        return out;
    }

    // ---- account ---------------------------------------------------------------------------

    private Object verifyEmail(Req r) {
        // The match requires a member with status 1 and the query's space_id equal to the store's
        // space. A missing space_id reads as -1, and every failure gets the same "not registered"
        // answer.
        String email = r.query("email");
        Member m = email == null ? null : s.memberByEmail(email.trim());
        if (m == null || m.status != 1 || r.intQuery("space_id", -1) != s.space.id) {
            return fail("This e-mail is not registered with " + s.space.name);
        }
        // The message and is_password_set depend only on whether a password is stored, and they
        // tell the app whether to ask for a new password or for the current one.
        JsonObject res = ok(m.password == null ? "Please set your password" : "E-mail verified, enter your password");
        res.add("data", obj("alternate_id", m.alternateId, "is_password_set", m.password != null, "space_id", s.space.id));
        return res;
    }

    private Object login(Req r) {
        String email = r.str("email");
        Member m = email == null ? null : s.memberByEmail(email.trim());
        Integer spaceId = r.integer("space_id");
        // Same checks as verifyEmail, but space_id comes from the body, and a missing one is
        // refused before it is compared.
        if (m == null || m.status != 1 || spaceId == null || spaceId != s.space.id) {
            return fail("This e-mail is not registered with " + s.space.name);
        }
        if (m.password == null) return fail("No password is set for this account yet");
        if (!m.password.equals(r.str("password"))) return fail("Incorrect password");
        // A random UUID with its hyphens removed, 32 hex characters. Every login adds a new token
        // and none are removed here, so earlier tokens of the member stay valid until logout.
        String token = UUID.randomUUID().toString().replace("-", "");
        s.sessions.put(token, m.id);
        JsonObject res = ok("Logged in successfully");
        res.addProperty("user_token", token);
        return res;
    }

    /** Drops the token it is sent. It answers success for an unknown token too: the app logs out
     *  through here when appConfig says not_verified. */
    private Object logout(Req r) {
        String header = r.authorization;
        // Tokens are removed only through this call. A header without the "Bearer " prefix removes
        // nothing and still gets the success answer.
        if (header != null && header.startsWith("Bearer ")) s.sessions.remove(header.substring("Bearer ".length()));
        return ok("Logged out successfully");
    }

    /**
     * Unlike login, the member's status and space are not checked. Only the message is returned
     * here.
     */
    private Object forgotPassword(Req r) {
        String email = r.str("email");
        Member m = email == null ? null : s.memberByEmail(email.trim());
        if (m == null) return fail("This e-mail is not registered with " + s.space.name);
        return ok("A password reset link has been sent to " + m.email);
    }

    /**
     * The member is found by alternate_id alone, with no token. The password is replaced whether
     * or not one was set before, and it is stored as sent, untrimmed.
     */
    private Object resetPassword(Req r) {
        Member m = s.memberByAlternateId(r.str("alternate_id"));
        if (m == null) return fail("Member not found");
        String password = r.str("password");
        if (blank(password)) return fail("Password cannot be empty");
        m.password = password;
        return ok("Password set successfully");
    }

    // ---- members and companies ---------------------------------------------------------------

    private Object appConfig(Req r, Member me) {
        // Builds two levels of categories: each top category with its sub_categories as id and
        // name pairs.
        JsonArray categories = new JsonArray();
        for (Category c : s.space.categories) {
            JsonArray subs = new JsonArray();
            for (Category sub : c.subs) subs.add(obj("id", sub.id, "name", sub.name));
            categories.add(obj("id", c.id, "name", c.name, "sub_categories", subs));
        }
        // space_ids is sent as an array holding the one space id. The key spellings here are the
        // ones the app reads, so they must stay as they are.
        return data(obj("space_name", s.space.name, "space_ids", new int[]{s.space.id},
                "is_door_access_enabled", s.space.doorAccessEnabled, "post_bucket_path", s.space.postBucketPath,
                "open_time", s.space.openTime, "close_time", s.space.closeTime, "categoriy_data", categories,
                "invoice_payment_enabled", s.space.invoicePaymentEnabled, "is_app_whitelabled", s.space.appWhitelabled));
    }

    private Object deviceId(Req r, Member me) {
        String deviceId = r.str("device_id");
        if (blank(deviceId)) return fail("Device id is required");
        // Stores the id on the signed-in member, replacing any earlier one.
        me.deviceId = deviceId;
        return ok("Device id updated");
    }

    private Object members(Req r, Member me) {
        // Lists only members with status 1. profilepicurl is always null.
        return data(array(s.members.values().stream().filter(m -> m.status == 1), m -> obj("name", m.name,
                "profilepicurl", null, "designation", m.designation, "alternate_id", m.alternateId)));
    }

    /** MemberDetails and UserDetails in one. For another member, hidden e-mail or mobile is sent
     *  empty (the app shows "***" for a visibility of 0), and credits and settings are left out. */
    private Object memberDetails(Req r, Member me) {
        // self compares object identity with the signed-in member, so it relies on both lookups
        // returning the same stored Member object.
        Member m = s.memberByAlternateId(r.param("alternate_id"));
        if (m == null) return fail("Member not found");
        boolean self = m == me;
        Company c = s.companies.get(m.companyId);
        Location location = s.locations.get(m.locationId);
        JsonObject d = obj("id", m.id, "alternate_id", m.alternateId, "name", m.name, "profile_pic", null,
                "email", self || m.emailVisible == 1 ? m.email : "",
                "mobile", self || m.mobileVisible == 1 ? m.mobile : "",
                "email_visible", m.emailVisible, "mobile_visible", m.mobileVisible,
                "designation", m.designation, "skills", m.skills, "added_at", DAY.format(m.addedAt),
                "company_name", c.name, "company_id", c.id, "company_alternate_id", c.alternateId, "type", m.type,
                "location", location.name, "location_id", location.id, "city", location.city,
                "social_urls", obj("linkedin", m.linkedin));
        // Credits and the two notification settings are added only for the caller's own profile.
        if (self) {
            d.addProperty("entity_credits", m.credits);
            d.addProperty("is_chat_notification_enabled", m.chatNotifications);
            d.addProperty("is_community_notification_enabled", m.communityNotifications);
        }
        return data(d);
    }

    /** Own profile only; changes only the keys sent. A changed company_name is stored on the company
     *  when its owner (type 1) sends it, and refused for a member. */
    private Object updateMember(Req r, Member me) {
        // Every check runs before the first assignment, so a refused request changes nothing. Keys
        // that are absent leave their field as it was, but a name sent as "" or "  " is refused
        // rather than ignored.
        if (!me.alternateId.equals(r.param("alternate_id"))) return fail("You can only update your own profile");
        JsonObject b = r.json();
        String name = str(b, "name"), email = str(b, "email"), mobile = str(b, "mobile");
        if (name != null && blank(name)) return fail("Name cannot be empty");
        String companyName = str(b, "company_name");
        Company company = s.companies.get(me.companyId);
        // The company name is compared after trimming, so sending the current name unchanged is
        // not a rename, and any member may send it. Example: company "Acme" and company_name "
        // Acme " gives renames false.
        boolean renames = companyName != null && !companyName.trim().equals(company.name);
        // The owner check comes before the blank check, so a non-owner who sends "" gets the owner
        // message.
        if (renames && me.type != 1) return fail("Only the company's owner can change the company name");
        if (renames && blank(companyName)) return fail("Company name cannot be empty");
        if (email != null) {
            if (!email.trim().matches(EMAIL)) return fail("Please enter a valid e-mail address");
            Member other = s.memberByEmail(email.trim());
            if (other != null && other != me) return fail("This e-mail is already in use");
        }
        // Allows an optional leading + and then 6 to 15 digits, with no spaces. "+919876543210"
        // passes and "98765" fails.
        if (mobile != null && !mobile.trim().matches("\\+?[0-9]{6,15}")) {
            return fail("Please enter a valid mobile number");
        }
        Integer emailVisible = r.integer("email_visible"), mobileVisible = r.integer("mobile_visible");
        Integer chat = r.integer("is_chat_notification_enabled"), community = r.integer("is_community_notification_enabled");
        // Each flag may be absent, 0 or 1. Example: email_visible 2 fails the whole request, even
        // when the other fields are valid.
        for (Integer flag : Arrays.asList(emailVisible, mobileVisible, chat, community)) {
            if (flag != null && flag != 0 && flag != 1) return fail("Flags must be 0 or 1");
        }
        if (name != null) me.name = name.trim();
        if (renames) company.name = companyName.trim();
        if (email != null) me.email = email.trim();
        if (mobile != null) me.mobile = mobile.trim();
        // has() rather than str() decides here, so sending designation or skills as JSON null
        // clears the field.
        if (b.has("designation")) me.designation = str(b, "designation");
        if (b.has("skills")) me.skills = str(b, "skills");
        // When social_urls is an object, linkedin is always overwritten, so an object without a
        // linkedin key clears it.
        if (b.has("social_urls") && b.get("social_urls").isJsonObject()) {
            me.linkedin = str(b.getAsJsonObject("social_urls"), "linkedin");
        }
        if (emailVisible != null) me.emailVisible = emailVisible;
        if (mobileVisible != null) me.mobileVisible = mobileVisible;
        if (chat != null) me.chatNotifications = chat;
        if (community != null) me.communityNotifications = community;
        return ok("Profile updated successfully");
    }

    private Object companies(Req r, Member me) {
        return data(array(s.companies.values().stream(), c -> obj("name", c.name, "CompanyProfileUrl", null,
                "nature", c.nature, "alternate_id", c.alternateId)));
    }

    /**
     * Any signed-in member may read any company; there is no company check here.
     */
    private Object companyDetails(Req r, Member me) {
        Company c = s.companyByAlternateId(r.param("alternate_id"));
        if (c == null) return fail("Company not found");
        Location location = s.locations.get(c.locationId);
        return data(obj("id", c.id, "alternate_id", c.alternateId, "name", c.name, "email", c.email, "about", c.about,
                "profile_pic", null, "website", c.website, "nature", c.nature, "location", location.name,
                "city", location.city, "contact_no", c.contactNo, "added_at", DAY.format(c.addedAt),
                "social_urls", obj("facebook", c.facebook, "linkedin", c.linkedin, "twitter", c.twitter)));
    }

    private Object updateCompany(Req r, Member me) {
        Company c = s.companyByAlternateId(r.param("alternate_id"));
        if (c == null) return fail("Company not found");
        // Needs both type 1 and membership of this very company, so the owner of one company
        // cannot edit another.
        if (me.type != 1 || me.companyId != c.id) return fail("Only the company owner can edit the company profile");
        JsonObject b = r.json();
        String name = str(b, "name"), email = str(b, "email");
        if (name != null && blank(name)) return fail("Company name cannot be empty");
        // A blank email passes the format check, so "" or "  " is stored as "" and clears the
        // company's address.
        if (!blank(email) && !email.trim().matches(EMAIL)) return fail("Please enter a valid e-mail address");
        if (name != null) c.name = name.trim();
        if (email != null) c.email = email.trim();
        if (b.has("about")) c.about = str(b, "about");
        if (b.has("contact_no")) c.contactNo = str(b, "contact_no");
        if (b.has("nature")) c.nature = str(b, "nature");
        if (b.has("website")) c.website = str(b, "website");
        // Unlike updateMember, only the link keys present in social_urls are changed; the others
        // are kept.
        if (b.has("social_urls") && b.get("social_urls").isJsonObject()) {
            JsonObject urls = b.getAsJsonObject("social_urls");
            if (urls.has("facebook")) c.facebook = str(urls, "facebook");
            if (urls.has("linkedin")) c.linkedin = str(urls, "linkedin");
            if (urls.has("twitter")) c.twitter = str(urls, "twitter");
        }
        return ok("Company details updated successfully");
    }

    /**
     * Lists the members of the caller's own company whatever their status, with the status sent
     * along.
     */
    private Object companyMembers(Req r, Member me) {
        int companyId = r.intParam("id");
        if (!s.companies.containsKey(companyId)) return fail("Company not found");
        if (me.companyId != companyId) return fail("You are not a member of this company");
        return data(array(s.members.values().stream().filter(m -> m.companyId == companyId),
                m -> obj("id", m.id, "name", m.name, "status", m.status)));
    }

    // ---- meeting rooms and bookings --------------------------------------------------------

    private JsonArray locationList() {
        return array(s.locations.values().stream(), l -> obj("id", l.id, "name", l.name));
    }

    private Object locations(Req r, Member me) { return data(locationList()); }

    /** location_id 0 lists the rooms of every location. */
    private Object rooms(Req r, Member me) {
        // A missing location_id also reads as 0 and lists all rooms. Each room's hours are the
        // space's, not its own.
        int locationId = r.intQuery("location_id", 0);
        JsonArray list = array(s.rooms.values().stream().filter(room -> locationId == 0 || room.locationId == locationId),
                room -> obj("id", room.id, "name", room.name, "image", room.image, "price", room.price,
                        "capacity", room.capacity, "location_name", s.locations.get(room.locationId).name,
                        "facilities", room.facilities, "open_time", s.space.openTime, "close_time", s.space.closeTime));
        return data(obj("list", list, "bucket_path", s.space.roomBucketPath, "locations", locationList()));
    }

    /** Half-hour slots of the room on the date, within the hours sent and the space's hours.
     *  display_name is "start - end": the app takes the text before the first space as the start
     *  and the text after the last space as the end, and sends them back to addBooking. */
    private Object slots(Req r, Member me) {
        // A missing or non-numeric resource_id reads as -1, which is answered as an unknown room
        // when no room has that id.
        Room room = s.rooms.get(r.intQuery("resource_id", -1));
        if (room == null) return fail("Meeting room not found");
        LocalDate day = date(r.query("date"));
        if (day == null) return fail("Invalid date");
        int spaceOpen = minutes(s.space.openTime), spaceClose = minutes(s.space.closeTime);
        int open = minutes(r.query("open_time")), close = minutes(r.query("close_time"));
        // The requested hours can only narrow the space's hours. Example: space 09:00 to 18:00
        // (540 to 1080) with 08:00 and 12:15 sent gives 540 to 735. A missing or bad time falls
        // back to the space's own.
        open = open < 0 ? spaceOpen : Math.max(open, spaceOpen);
        close = close < 0 ? spaceClose : Math.min(close, spaceClose);
        JsonArray list = new JsonArray();
        // Only whole half hours fit, starting at the clipped open time. For 540 to 735 that gives
        // six slots, the last 11:30 - 12:00, since 720 + 30 passes 735. start_time is hours as a
        // decimal, so 570 gives 9.5.
        for (int t = open; t + 30 <= close; t += 30) {
            list.add(obj("is_booked", s.overlaps(room.id, day, t, t + 30), "start_time", t / 60.0,
                    "display_name", hhmm(t) + " - " + hhmm(t + 30)));
        }
        return data(list);
    }

    /** status 1 pays with credits (one credit an hour), status 2 books to be paid with money. */
    private Object addBooking(Req r, Member me) {
        // resource_id and status come from the body. The checks run from the cheapest up, and the
        // credit balance is read only after overlap is ruled out.
        Room room = s.rooms.get(r.integer("resource_id"));
        Integer status = r.integer("status");
        if (room == null) return fail("Meeting room not found");
        LocalDate day = date(r.str("date"));
        int start = minutes(r.str("start_time")), end = minutes(r.str("end_time"));
        if (day == null || start < 0 || end <= start) return fail("Invalid date or time");
        // "Past" is judged against the server's current date; a booking for today is allowed.
        if (day.isBefore(LocalDate.now())) return fail("Cannot book a past date");
        int open = minutes(s.space.openTime), close = minutes(s.space.closeTime);
        if (start < open || end > close) {
            return fail(room.name + " can be booked between " + s.space.openTime + " and " + s.space.closeTime);
        }
        // Start must sit on the half-hour grid counted from the space's open time, and the length
        // must be whole half hours. Example: open 09:00, 10:00 to 11:30 gives 60 % 30 and 90 % 30,
        // both 0, so it is accepted.
        if ((start - open) % 30 != 0 || (end - start) % 30 != 0) return fail("Bookings are made in half-hour slots");
        if (status == null || (status != 1 && status != 2)) return fail("Invalid booking status");
        if (s.overlaps(room.id, day, start, end)) return fail("The selected slots are already booked");
        // One credit per hour, fractional. Example: 10:00 to 11:30 needs 1.5; with 1 credit the
        // answer is "1.5 needed, 1 available" and credit_diff 0.5.
        double hours = (end - start) / 60.0;
        if (status == 1 && me.credits < hours) {
            JsonObject res = fail("Not enough credits: " + plain(hours) + " needed, " + plain(me.credits) + " available");
            res.addProperty("credit_diff", hours - me.credits);
            return res;
        }
        // Credits are taken before the booking is stored. A status 2 booking records 0 credits, so
        // cancelling it refunds nothing.
        if (status == 1) me.credits -= hours;
        Booking b = Store.add(s.bookings, new Booking(Store.nextId(s.bookings), room.id, me.id, day, start, end, status,
                status == 1 ? hours : 0));
        JsonObject res = ok(status == 1 ? "Booking confirmed. " + plain(hours) + " credits deducted"
                : "Booking created, payment pending");
        res.add("data", obj("booking_id", b.id));
        return res;
    }

    private JsonObject booking(Booking b) {
        // booking_status is text derived from two fields: any status other than 1 gives
        // "Cancelled"; otherwise payMode 1 gives "Confirmed" and anything else "Payment pending".
        // duration reads like "10:00 - 11:30".
        String state = b.status != 1 ? "Cancelled" : b.payMode == 1 ? "Confirmed" : "Payment pending";
        return obj("id", b.id, "date", BOOKING_DATE.format(b.date), "duration", hhmm(b.start) + " - " + hhmm(b.end),
                "credits", b.credits, "status", b.status, "booking_status", state,
                "meeting_room_name", s.rooms.get(b.roomId).name, "resource_id", b.roomId, "is_invited", b.isInvited,
                "access_code", b.accessCode, "invited_member_ids", b.invited, "comments", b.comments);
    }

    /** type 1: the caller's bookings from the date on, soonest first; type 2: before it, latest first. */
    private Object memberBookings(Req r, Member me) {
        // Cancelled bookings are listed too; only owner and date are filtered.
        LocalDate from = date(r.query("date"));
        int type = r.intQuery("type", 0);
        if (from == null) return fail("Invalid date");
        if (type != 1 && type != 2) return fail("Invalid type");
        Comparator<Booking> order = Comparator.comparing((Booking b) -> b.date).thenComparingInt(b -> b.start);
        // (type == 1) != isBefore(from) keeps a booking dated on or after from for type 1, and one
        // before it for type 2. Example: with from equal to the booking's date, isBefore is false,
        // so type 1 keeps it and type 2 drops it.
        return data(array(s.bookings.values().stream()
                .filter(b -> b.memberId == me.id && (type == 1) != b.date.isBefore(from))
                .sorted(type == 1 ? order : order.reversed()), this::booking));
    }

    /** status 0 cancels the caller's booking and refunds time_diff credits, at most what it cost. */
    private Object updateBooking(Req r, Member me) {
        // Another member's booking answers "not found", the same as a missing one.
        Booking b = s.bookings.get(r.intParam("id"));
        if (b == null || b.memberId != me.id) return fail("Booking not found");
        Integer status = r.integer("status");
        if (status == null || status != 0) return fail("Only cancelling a booking is supported");
        if (b.status == 0) return fail("This booking is already cancelled");
        if (b.date.isBefore(LocalDate.now())) return fail("A past booking cannot be cancelled");
        Double asked = r.number("time_diff");
        // The refund is clamped to the range 0 to what the booking holds. Example: a booking
        // holding 1.5 gives 1.5 when 2 is asked, 0 when -1 is asked, and 0 when time_diff is
        // missing.
        double refund = Math.min(asked == null ? 0 : Math.max(asked, 0), b.credits);
        b.status = 0;
        // Moves the refund from the booking to the member, so a booking's credits plus what was
        // refunded stay equal to what it cost.
        b.credits -= refund;
        me.credits += refund;
        return ok("Booking cancelled. " + plain(refund) + " credits refunded");
    }

    /** Adds the ids to the booking's invitees (company members other than the caller). */
    private Object invite(Req r, Member me) {
        Booking b = s.bookings.get(r.integer("booking_id"));   // tables answer null for a null id
        if (b == null || b.memberId != me.id) return fail("Booking not found");
        if (b.status != 1) return fail("This booking is cancelled");
        // The ids come from the request's JSON body; a non-array value reads as empty and is
        // refused below.
        List<Integer> ids = ints(r.json().get("invited_member_ids"));
        if (ids.isEmpty()) return fail("Select at least one member to invite");
        // Every id is checked before any is added, so one bad id adds none. The caller and members
        // of other companies are refused.
        for (int id : ids) {
            Member m = s.members.get(id);
            if (m == null || m == me || m.companyId != me.companyId) return fail("Member " + id + " cannot be invited");
        }
        b.invited.addAll(ids);
        b.isInvited = 1;
        String comments = r.str("comments");
        if (comments != null) b.comments = comments;
        // Example: two ids give "Invitation sent to 2 members", one gives "1 member".
        return ok("Invitation sent to " + ids.size() + (ids.size() == 1 ? " member" : " members"));
    }

    /** Records a payment. The app sends no booking or invoice id, so nothing else changes. */
    private Object capturePayment(Req r, Member me) {
        String paymentId = r.str("payment_id");
        Double amount = r.number("amount");
        if (blank(paymentId)) return fail("Payment id is required");
        if (amount == null || amount <= 0) return fail("Invalid amount");
        // A payment id is accepted once; the check scans every stored payment.
        for (Payment p : s.payments) if (p.paymentId.equals(paymentId)) return fail("Payment already captured");
        s.payments.add(new Payment(paymentId, amount, me.id));
        return ok("Payment of INR " + plain(amount) + " captured");
    }

    // ---- invoices --------------------------------------------------------------------------

    private static String paidStatusName(Invoice i) {
        // paidStatus 1 and 3 are named directly. Any other value reads by the due date: a due date
        // before today gives "Overdue", so an invoice is still "Unpaid" on its due day.
        if (i.paidStatus == 1) return "Paid";
        if (i.paidStatus == 3) return "Marked as paid";
        return i.dueDate.isBefore(LocalDate.now()) ? "Overdue" : "Unpaid";
    }

    /**
     * Null for a missing invoice or for one of another company, so callers answer both the same
     * way.
     */
    private Invoice ownInvoice(Member me, Invoice i) { return i != null && i.companyId == me.companyId ? i : null; }

    /**
     * Newest issue date first. payment_url is sent only for a hosted-payment invoice with status 1
     * and paidStatus 2, and it is the server's base URL followed by pay/ and the id, the path
     * paymentPage answers.
     */
    private Object invoices(Req r, Member me) {
        return data(array(s.invoices.values().stream().filter(i -> i.companyId == me.companyId)
                .sorted(Comparator.comparing((Invoice i) -> i.issueDate).reversed()), i -> obj("id", i.id, "s_no", i.sNo,
                "total_amount", i.amount, "paid_status", i.paidStatus, "paid_status_name", paidStatusName(i),
                "status", i.status, "issue_date", DAY.format(i.issueDate), "due_date", DAY.format(i.dueDate),
                "payment_url", i.hostedPayment && i.status == 1 && i.paidStatus == 2
                        ? server.baseUrl() + "pay/" + i.id : null)));
    }

    private Object invoicePdf(Req r, Member me) {
        // The invoice is found by s_no, not by id, and the first match in table order wins. An
        // unknown or foreign invoice gets HTTP 404 here, where the JSON routes answer 200.
        Invoice i = ownInvoice(me, s.invoices.values().stream().filter(v -> v.sNo.equals(r.query("s_no")))
                .findFirst().orElse(null));
        if (i == null) return Reply.json(404, fail("Invoice not found"));
        Company c = s.companies.get(i.companyId);
        // The amount is printed with two decimals and Locale.ENGLISH, so 1180 gives "1180.00" with
        // a dot whatever the default locale.
        List<String> lines = Arrays.asList(s.space.name, "", "Tax invoice " + i.sNo, "Billed to: " + c.name,
                "Issue date: " + DAY.format(i.issueDate), "Due date: " + DAY.format(i.dueDate),
                "Total amount: INR " + String.format(Locale.ENGLISH, "%.2f", i.amount),
                "Status: " + (i.status == 1 ? paidStatusName(i) : "Cancelled"));
        return new Reply(200, "application/pdf", StubServer.pdf(lines));
    }

    private Object updateInvoice(Req r, Member me) {
        Invoice i = ownInvoice(me, s.invoices.get(r.intParam("id")));
        if (i == null) return fail("Invoice not found");
        Integer paidStatus = r.integer("paid_status");
        // Only 1 and 3 are accepted. Any current paidStatus other than 2 counts as already paid.
        if (paidStatus == null || (paidStatus != 1 && paidStatus != 3)) return fail("Invalid payment status");
        if (i.status != 1) return fail("This invoice is cancelled");
        if (i.paidStatus != 2) return fail("This invoice is already paid");
        i.paidStatus = paidStatus;
        return ok("Invoice " + i.sNo + " marked as paid");
    }

    /** The page behind payment_url. */
    private Object paymentPage(Req r) {
        // An open route, so the page is found by numeric id alone. An invoice without hosted
        // payment answers 404 like a missing one.
        Invoice i = s.invoices.get(r.intParam("id"));
        if (i == null || !i.hostedPayment) {
            return Reply.html(404, "<!DOCTYPE html><html><body><p>No payment page for this invoice.</p></body></html>");
        }
        // A cancelled invoice is named first, then unpaid (paidStatus 2) with its amount and due
        // date, and any other value reads as paid.
        String state = i.status != 1 ? "This invoice is cancelled."
                : i.paidStatus == 2 ? "Amount due: INR " + String.format(Locale.ENGLISH, "%.2f", i.amount)
                + " by " + DAY.format(i.dueDate) + "." : "This invoice is paid.";
        return Reply.html(200, "<!DOCTYPE html><html><head><title>Invoice " + i.sNo + "</title></head><body><h1>"
                + s.space.name + "</h1><p>Invoice " + i.sNo + "</p><p>" + state + "</p></body></html>");
    }

    // ---- helpdesk --------------------------------------------------------------------------

    private Object addIssue(Req r, Member me) {
        String description = r.str("description");
        Integer categoryId = r.integer("category_id"), subCategoryId = r.integer("sub_category_id");
        if (blank(description)) return fail("Please describe the issue");
        // The sub-category must be among the subs of the chosen category, so a valid sub-category
        // of another category is refused.
        Category category = categoryId == null ? null : Store.category(categoryId, s.space.categories);
        if (category == null) return fail("Please choose a category");
        if (subCategoryId == null || Store.category(subCategoryId, category.subs) == null) {
            return fail("Please choose a sub-category of " + category.name);
        }
        // The issue keeps the ids as sent and the server's current time.
        Issue i = Store.add(s.issues, new Issue(Store.nextId(s.issues), me.id, categoryId, subCategoryId,
                description.trim(), LocalDateTime.now()));
        return ok("Issue #" + i.id + " raised");
    }

    /** type 1 open, 2 resolved; the caller's own, newest first. */
    private Object issues(Req r, Member me) {
        // Only 1 and 2 are accepted; a missing type reads as 0 and is refused.
        int type = r.intQuery("type", 0);
        if (type != 1 && type != 2) return fail("Invalid type");
        return data(array(s.issues.values().stream().filter(i -> i.memberId == me.id && i.status == type)
                .sorted(Comparator.comparing((Issue i) -> i.createdAt).reversed()), i -> {
            // display_category_name reads "Category - Sub", found by the two ids the issue stored.
            Category c = Store.category(i.categoryId, s.space.categories);
            return obj("id", i.id, "description", i.description, "date_time", ISSUE_TIME.format(i.createdAt),
                    "display_category_name", c.name + " - " + Store.category(i.subCategoryId, c.subs).name,
                    "status", i.status);
        }));
    }

    private Object updateIssue(Req r, Member me) {
        Issue i = s.issues.get(r.intParam("id"));
        if (i == null || i.memberId != me.id) return fail("Issue not found");
        Integer status = r.integer("status");
        // An issue can only be moved to status 2; there is no way back here.
        if (status == null || status != 2) return fail("Invalid status");
        if (i.status == 2) return fail("Issue #" + i.id + " is already resolved");
        i.status = 2;
        return ok("Issue #" + i.id + " closed");
    }

    // ---- community -------------------------------------------------------------------------

    private Object posts(Req r, Member me) {
        // spaceIds may repeat in the query; without it only the store's own space is listed. Ids
        // are compared as text, so "7" matches space 7 but "07" does not.
        List<String> spaces = r.queries("spaceIds").isEmpty()
                ? Collections.singletonList(String.valueOf(s.space.id)) : r.queries("spaceIds");
        return data(array(s.posts.values().stream().filter(p -> spaces.contains(String.valueOf(p.spaceId)))
                .sorted(Comparator.comparing((Post p) -> p.createdAt).thenComparingInt(p -> p.id).reversed()), p -> {
            Member author = s.members.get(p.memberId);
            return obj("id", p.id, "alternate_id", author.alternateId, "name", author.name,
                    "company_name", s.companies.get(author.companyId).name,
                    "location_name", s.locations.get(author.locationId).name, "post_date", POST_TIME.format(p.createdAt),
                    "body", p.body, "total_likes", p.likes.size(),
                    "total_comments", s.comments.values().stream().filter(c -> c.postId == p.id).count(),
                    "is_liked", p.likes.contains(me.id) ? 1 : 0, "is_authorized", p.memberId == me.id ? 1 : 0,
                    "profile_pic", null, "image", p.image);
        }));
    }

    /** Multipart: text part "body", optional file part "file" kept under the post bucket path. */
    private Object addPost(Req r, Member me) {
        // Null parts means the request was not multipart, which is refused before any field is
        // read.
        Map<String, Part> parts = r.parts();
        if (parts == null) return fail("Expected a multipart form");
        Part body = parts.get("body"), file = parts.get("file");
        if (body == null || blank(body.text())) return fail("Empty post not allowed");
        // The id is taken before the post is stored. Nanos are dropped so times stop at whole
        // seconds, which makes same-second posts tie and fall back to id order.
        Post p = new Post(Store.nextId(s.posts), me.id, s.space.id, body.text().trim(), LocalDateTime.now().withNano(0));
        if (file != null && file.bytes.length > 0) {
            String name = file.filename == null ? "" : file.filename;
            int dot = name.lastIndexOf('.');
            // The extension is the text from the last dot, lowercased, or ".jpg" when there is no
            // dot after the first character. Example: "Photo.PNG" gives "post-12-<millis>.png",
            // while ".png" and "photo" give ".jpg".
            String extension = dot > 0 ? name.substring(dot).toLowerCase(Locale.ENGLISH) : ".jpg";
            p.image = "post-" + p.id + "-" + System.currentTimeMillis() + extension;
        }
        s.posts.put(p.id, p);
        return ok("Post added successfully");
    }

    /**
     * Null for a missing post and for another member's post, so neither can be edited or deleted.
     */
    private Post ownPost(Member me, Req r) {
        Post p = s.posts.get(r.intParam("id"));
        return p != null && p.memberId == me.id ? p : null;
    }

    private Object updatePost(Req r, Member me) {
        Post p = ownPost(me, r);
        if (p == null) return fail("Post not found or not yours");
        String body = r.str("body");
        if (blank(body)) return fail("Empty post not allowed");
        p.body = body.trim();
        return ok("Post updated successfully");
    }

    private Object deletePost(Req r, Member me) {
        Post p = ownPost(me, r);
        if (p == null) return fail("Post not found or not yours");
        s.posts.remove(p.id);
        // The post's comments go with it, so no comment is left pointing at a removed post.
        s.comments.values().removeIf(c -> c.postId == p.id);
        return ok("Post deleted successfully");
    }

    /** type 1 likes, type 2 unlikes; one like a member. */
    private Object like(Req r, Member me) {
        Post p = s.posts.get(r.intParam("id"));
        if (p == null) return fail("Post not found");
        int type = r.intQuery("type", 0);
        if (type == 1) {
            if (!p.likes.add(me.id)) return fail("You already like this post");
            return ok("Post liked");
        }
        if (type == 2) {
            if (!p.likes.remove(me.id)) return fail("You have not liked this post");
            return ok("Post unliked");
        }
        return fail("Invalid type");
    }

    private Object comments(Req r, Member me) {
        // Comments go oldest first, ties by id.
        int postId = r.intParam("id");
        if (!s.posts.containsKey(postId)) return fail("Post not found");
        return data(array(s.comments.values().stream().filter(c -> c.postId == postId)
                .sorted(Comparator.comparing((Comment c) -> c.createdAt).thenComparingInt(c -> c.id)), c -> {
            Member author = s.members.get(c.memberId);
            return obj("id", c.id, "name", author.name, "body", c.body, "comment_date", POST_TIME.format(c.createdAt),
                    "profile_pic", null, "company_name", s.companies.get(author.companyId).name);
        }));
    }

    private Object addComment(Req r, Member me) {
        String body = r.str("body");
        Integer postId = r.integer("post_id");
        // The text is checked before the post, so empty text on a missing post reports the text.
        if (blank(body)) return fail("Please enter some text");
        if (!s.posts.containsKey(postId)) return fail("Post not found");
        Store.add(s.comments, new Comment(Store.nextId(s.comments), postId, me.id, body.trim(),
                LocalDateTime.now().withNano(0)));
        return ok("Comment added");
    }

    // ---- notifications and chat ------------------------------------------------------------

    private Object notifications(Req r, Member me) {
        // Only the caller's notifications, newest first.
        return data(array(s.notifications.values().stream().filter(n -> n.memberId == me.id)
                .sorted(Comparator.comparing((Notification n) -> n.addedAt).reversed()), n -> obj("id", n.id,
                "title", n.title, "body", n.body, "added_at", NOTIFICATION_TIME.format(n.addedAt), "type", n.type,
                "is_seen", n.isSeen, "extension_link", n.extensionLink)));
    }

    /**
     * Null for a missing notification and for another member's, so neither can be changed or
     * removed.
     */
    private Notification ownNotification(Member me, Integer id) {
        Notification n = s.notifications.get(id);
        return n != null && n.memberId == me.id ? n : null;
    }

    private Object updateNotification(Req r, Member me) {
        Notification n = ownNotification(me, r.intParam("id"));
        if (n == null) return fail("Notification not found");
        Integer seen = r.integer("is_seen");
        if (seen == null || (seen != 0 && seen != 1)) return fail("is_seen must be 0 or 1");
        n.isSeen = seen;
        return ok("Notification updated");
    }

    private Object removeNotification(Req r, Member me) {
        // Here the id comes from the request rather than the path.
        Notification n = ownNotification(me, r.integer("id"));
        if (n == null) return fail("Notification not found");
        s.notifications.remove(n.id);
        return ok("Notification deleted");
    }

    /** One row a partner, with the last message, newest first. */
    private Object chatList(Req r, Member me) {
        // Keeps the last message for each partner in the order partners are first met; the sort
        // below sets the final order.
        Map<Integer, Chat> last = new LinkedHashMap<>();
        for (Chat c : s.chats) {
            if (c.senderId != me.id && c.recipientId != me.id) continue;
            int partner = c.senderId == me.id ? c.recipientId : c.senderId;
            Chat seen = last.get(partner);
            // >= lets a later stored message with the same timestamp replace an earlier one, so
            // ties go to the one stored last.
            if (seen == null || c.timestamp >= seen.timestamp) last.put(partner, c);
        }
        return data(array(last.entrySet().stream()
                .sorted(Comparator.comparingLong((Map.Entry<Integer, Chat> e) -> e.getValue().timestamp).reversed()),
                e -> obj("name", s.members.get(e.getKey()).name, "message", e.getValue().message, "profile_pic_url", null,
                        "timestamp", e.getValue().timestamp, "recipient_id", e.getKey())));
    }

    /** The conversation with recipient_id, oldest first; is_sender 1 marks the caller's messages. */
    private Object conversation(Req r, Member me) {
        // A missing recipient_id reads as -1 and is answered as an unknown member when no member
        // has that id.
        Member partner = s.members.get(r.intQuery("recipient_id", -1));
        if (partner == null) return fail("Member not found");
        // Both directions of the pair are taken. Stream sorting is stable here, so messages with
        // equal timestamps keep their stored order.
        return data(array(s.chats.stream()
                        .filter(c -> (c.senderId == me.id && c.recipientId == partner.id)
                                || (c.senderId == partner.id && c.recipientId == me.id))
                        .sorted(Comparator.comparingLong(c -> c.timestamp)),
                c -> obj("message", c.message, "timestamp", c.timestamp, "is_sender", c.senderId == me.id ? 1 : 0)));
    }

    /**
     * The sender cannot be the recipient, so a member cannot message themselves.
     */
    private Object addChat(Req r, Member me) {
        Member partner = s.members.get(r.integer("recipient_id"));
        if (partner == null || partner == me) return fail("Recipient not found");
        String message = r.str("message");
        if (blank(message)) return fail("Message cannot be empty");
        // A positive timestamp sent by the app is kept, with any fraction dropped by longValue; a
        // missing, zero or negative one is replaced by the server's current milliseconds.
        Double sentAt = r.number("timestamp");
        s.chats.add(new Chat(me.id, partner.id, message,
                sentAt != null && sentAt > 0 ? sentAt.longValue() : System.currentTimeMillis()));
        return ok("Message sent");
    }

    // ---- lock API and lock cloud -----------------------------------------------------------

    private Object registerLockUser(Req r) {
        // Accounts are keyed by mobile, so one account per mobile, and the password is stored as
        // sent.
        String mobile = r.str("mobile"), password = r.str("password");
        if (blank(mobile) || blank(password)) return fail("Mobile and password are required");
        if (s.lockAccounts.containsKey(mobile)) return fail("An account is already registered for this mobile");
        // Ids start at 7001 and go one past the highest taken. Example: existing 7001 and 7002
        // give 7003, and the first account gets 7001.
        int openid = 7001;
        for (LockAccount other : s.lockAccounts.values()) openid = Math.max(openid, other.openid + 1);
        s.lockAccounts.put(mobile, new LockAccount(mobile, password, r.str("name"), openid));
        return ok("Account registered");
    }

    private Object loginLockUser(Req r) {
        LockAccount a = s.lockAccounts.get(r.str("mobile"));
        if (a == null) return fail("No account is registered for this mobile");
        if (!a.password.equals(r.str("password"))) return fail("Incorrect mobile or password");
        // Each login issues new access and refresh tokens in place of the account's previous ones.
        a.accessToken = UUID.randomUUID().toString().replace("-", "");
        a.refreshToken = UUID.randomUUID().toString().replace("-", "");
        JsonObject res = ok("Logged in successfully");
        res.add("data", obj("access_token", a.accessToken, "refresh_token", a.refreshToken, "openid", a.openid));
        return res;
    }

    /** The keys assigned to the account's mobile and changed after lastUpdateDate. */
    private Object syncKeys(Req r) {
        // The token comes from the query, and the error shape is errcode and errmsg, not the
        // success envelope of the workspace routes.
        LockAccount a = s.lockAccountByToken(r.query("accessToken"));
        if (a == null) return obj("errcode", 10003, "errmsg", "invalid token");
        long since;
        try {
            // A missing lastUpdateDate reaches parseLong as null, which also throws
            // NumberFormatException, so missing or bad values both mean 0 and return every key of
            // the account.
            since = Long.parseLong(r.query("lastUpdateDate"));
        } catch (NumberFormatException e) {
            since = 0;
        }
        JsonArray list = new JsonArray();
        for (Key k : s.keys.values()) {
            // Only keys for the account's mobile that changed strictly after since. Example: since
            // T skips a key updated exactly at T.
            if (!k.mobile.equals(a.mobile) || k.updated <= since) continue;
            Lock l = s.locks.get(k.lockId);
            // The password fields are filled only for keys whose userType equals this code; other
            // keys get empty strings and keyRight 0, while lockKey and aesKeyStr are sent to every
            // key.
            boolean admin = "110301".equals(k.userType);
            list.add(obj("userType", k.userType, "lockId", l.id, "keyId", k.id, "lockVersion", obj("protocolType",
                    l.protocolType, "protocolVersion", l.protocolVersion, "scene", l.scene, "groupId", l.groupId, "orgId", l.orgId),
                    "lockName", l.name, "lockAlias", k.alias, "lockMac", l.mac, "electricQuantity", l.battery,
                    "lockFlagPos", l.flagPos, "adminPwd", admin ? l.adminPwd : "", "lockKey", l.lockKey,
                    "noKeyPwd", admin ? l.noKeyPwd : "", "deletePwd", admin ? l.deletePwd : "",
                    "pwdInfo", admin ? l.pwdInfo : "", "timestamp", k.updated, "aesKeyStr", l.aesKeyStr,
                    "startDate", k.startDate, "endDate", k.endDate,
                    "timezoneRawOffset", TimeZone.getDefault().getRawOffset(), "keyRight", admin ? 1 : 0));
        }
        // lastUpdateDate is the server's current time, for the app to send back as since on its
        // next sync. timezoneRawOffset above is the server JVM's default zone offset in
        // milliseconds.
        return obj("keyList", list, "lastUpdateDate", System.currentTimeMillis());
    }
}
