// Stand-in data for the stub server: the in-memory store of the workspace API, the lock API and the
// lock vendor's cloud, seeded anew for every server start with one small coworking space.
package co.obleza.livdo.stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.*;

/** Records of the stub server. Every access happens while holding the store's monitor. */
final class Store {

    /** A record with an id, kept in a table by that id. */
    abstract static class Row {
        final int id;

        Row(int id) {
            this.id = id;
        }
    }

    static final class Category extends Row {
        final String name;
        final List<Category> subs;

        Category(int id, String name, Category... subs) {
            super(id);
            this.name = name; this.subs = Arrays.asList(subs);
        }
    }

    static final class Space {
        final int id = 19;
        final String name = "Harbour Cowork";
        final String postBucketPath = "community/19/", roomBucketPath = "meeting-rooms/19/";
        final String openTime = "08:00", closeTime = "20:00";
        final int doorAccessEnabled = 1, invoicePaymentEnabled = 1;
        // 1: an unpaid invoice without a hosted payment page can be paid in the app.
        final int appWhitelabled = 1;
        final List<Category> categories = new ArrayList<>();
    }

    static final class Location extends Row {
        final String name, city;

        Location(int id, String name, String city) {
            super(id);
            this.name = name; this.city = city;
        }
    }

    static final class Company extends Row {
        final String alternateId;
        final int locationId;
        final LocalDate addedAt;
        String name, email, nature, about, website, contactNo, facebook, linkedin, twitter;

        Company(int id, String alternateId, String name, String email, String nature, int locationId, String about,
                String website, String contactNo, LocalDate addedAt) {
            super(id);
            this.alternateId = alternateId; this.name = name; this.email = email; this.nature = nature;
            this.locationId = locationId; this.about = about; this.website = website;
            this.contactNo = contactNo; this.addedAt = addedAt;
        }
    }

    static final class Member extends Row {
        final String alternateId;
        final int companyId, type;     // type 1 company owner, 2 member
        final LocalDate addedAt;
        int locationId = 1, status = 1; // status 1 active
        String name, email, password, mobile, designation, skills, linkedin, deviceId; // password null until set
        int emailVisible = 1, mobileVisible = 1, chatNotifications = 1, communityNotifications = 1;
        double credits;

        Member(int id, String alternateId, String name, String email, String password, String mobile, int companyId,
               int type, String designation, String skills, double credits) {
            super(id);
            this.alternateId = alternateId; this.name = name; this.email = email; this.password = password;
            this.mobile = mobile; this.companyId = companyId; this.type = type; this.designation = designation;
            this.skills = skills; this.credits = credits;
            this.addedAt = LocalDate.now().minusMonths(id % 10 + 2);
        }
    }

    static final class Room extends Row {
        final String name, capacity, image;
        final int locationId, price;
        final String[] facilities;

        Room(int id, String name, int locationId, int price, String capacity, String image, String... facilities) {
            super(id);
            this.name = name; this.locationId = locationId; this.price = price; this.capacity = capacity;
            this.image = image; this.facilities = facilities;
        }
    }

    static final class Booking extends Row {
        final int roomId, memberId, start, end;  // start and end in minutes after midnight
        final LocalDate date;
        final int payMode;             // 1 paid with credits, 2 to be paid with money
        double credits;                // credits deducted and not refunded
        int status = 1;                // 1 active, 0 cancelled
        int isInvited;
        Integer accessCode;
        String comments;
        final Set<Integer> invited = new LinkedHashSet<>();

        Booking(int id, int roomId, int memberId, LocalDate date, int start, int end, int payMode, double credits) {
            super(id);
            this.roomId = roomId; this.memberId = memberId; this.date = date; this.start = start;
            this.end = end; this.payMode = payMode; this.credits = credits;
        }
    }

    static final class Invoice extends Row {
        final String sNo;
        final int companyId;
        final double amount;
        final boolean hostedPayment;   // has a payment page on this server
        final LocalDate issueDate, dueDate;
        int paidStatus;                // 1 paid, 2 unpaid, 3 marked as paid
        int status = 1;                // 1 active, else cancelled

        Invoice(int id, String sNo, int companyId, double amount, int paidStatus, boolean hostedPayment,
                LocalDate issueDate, LocalDate dueDate) {
            super(id);
            this.sNo = sNo; this.companyId = companyId; this.amount = amount; this.paidStatus = paidStatus;
            this.hostedPayment = hostedPayment; this.issueDate = issueDate; this.dueDate = dueDate;
        }
    }

    static final class Payment {
        final String paymentId;
        final double amount;
        final int memberId;

        Payment(String paymentId, double amount, int memberId) {
            this.paymentId = paymentId; this.amount = amount; this.memberId = memberId;
        }
    }

    static final class Issue extends Row {
        final int memberId, categoryId, subCategoryId;
        final String description;
        final LocalDateTime createdAt;
        int status = 1;                // 1 open, 2 resolved

        Issue(int id, int memberId, int categoryId, int subCategoryId, String description, LocalDateTime createdAt) {
            super(id);
            this.memberId = memberId; this.categoryId = categoryId; this.subCategoryId = subCategoryId;
            this.description = description; this.createdAt = createdAt;
        }
    }

    static final class Post extends Row {
        final int memberId, spaceId;
        final LocalDateTime createdAt;
        String body, image;            // image is relative to the space's post bucket path
        final Set<Integer> likes = new LinkedHashSet<>();

        Post(int id, int memberId, int spaceId, String body, LocalDateTime createdAt) {
            super(id);
            this.memberId = memberId; this.spaceId = spaceId; this.body = body; this.createdAt = createdAt;
        }
    }

    static final class Comment extends Row {
        final int postId, memberId;
        final String body;
        final LocalDateTime createdAt;

        Comment(int id, int postId, int memberId, String body, LocalDateTime createdAt) {
            super(id);
            this.postId = postId; this.memberId = memberId; this.body = body; this.createdAt = createdAt;
        }
    }

    static final class Chat {
        final int senderId, recipientId;
        final String message;
        final long timestamp;

        Chat(int senderId, int recipientId, String message, long timestamp) {
            this.senderId = senderId; this.recipientId = recipientId; this.message = message;
            this.timestamp = timestamp;
        }
    }

    static final class Notification extends Row {
        final int memberId, type;
        final String title, body;
        final LocalDateTime addedAt;
        int isSeen;
        String extensionLink = "";

        Notification(int id, int memberId, int type, String title, String body, LocalDateTime addedAt) {
            super(id);
            this.memberId = memberId; this.type = type; this.title = title; this.body = body;
            this.addedAt = addedAt;
        }
    }

    /** A lock device; a key for it carries its data. The secrets are made up from its id. */
    static final class Lock extends Row {
        final String name, mac, adminPwd, lockKey, noKeyPwd, deletePwd, pwdInfo, aesKeyStr;
        final int battery, flagPos = 0, protocolType = 5, protocolVersion = 3, scene = 2, groupId = 1, orgId = 1;

        Lock(int id, String name, String mac, int battery) {
            super(id);
            this.name = name; this.mac = mac; this.battery = battery;
            Random random = new Random(id);
            adminPwd = digits(random, 10); lockKey = digits(random, 10); noKeyPwd = digits(random, 7);
            deletePwd = digits(random, 7); pwdInfo = digits(random, 16);
            StringJoiner aes = new StringJoiner(",");
            for (int i = 0; i < 16; i++) aes.add(String.format("%02x", random.nextInt(256)));
            aesKeyStr = aes.toString();
        }

        private static String digits(Random random, int count) {
            return String.format("%0" + count + "d", Math.floorMod(random.nextLong(), (long) Math.pow(10, count)));
        }
    }

    static final class LockAccount {
        final String mobile, password, name;
        final int openid;
        String accessToken, refreshToken;

        LockAccount(String mobile, String password, String name, int openid) {
            this.mobile = mobile; this.password = password; this.name = name; this.openid = openid;
        }
    }

    static final class Key extends Row {
        final int lockId;
        final String mobile, alias;
        final String userType;         // "110301" admin, "110302" user
        final long startDate, endDate; // 0 and 0 for a permanent key
        final long updated = System.currentTimeMillis();

        Key(int id, Lock lock, String mobile, String userType, long startDate, long endDate) {
            super(id);
            this.lockId = lock.id; this.alias = lock.name; this.mobile = mobile; this.userType = userType;
            this.startDate = startDate; this.endDate = endDate;
        }
    }

    final Space space = new Space();
    final Map<Integer, Location> locations = new LinkedHashMap<>();
    final Map<Integer, Company> companies = new LinkedHashMap<>();
    final Map<Integer, Member> members = new LinkedHashMap<>();
    final Map<Integer, Room> rooms = new LinkedHashMap<>();
    final Map<Integer, Booking> bookings = new LinkedHashMap<>();
    final Map<Integer, Invoice> invoices = new LinkedHashMap<>();
    final List<Payment> payments = new ArrayList<>();
    final Map<Integer, Issue> issues = new LinkedHashMap<>();
    final Map<Integer, Post> posts = new LinkedHashMap<>();
    final Map<Integer, Comment> comments = new LinkedHashMap<>();
    final List<Chat> chats = new ArrayList<>();
    final Map<Integer, Notification> notifications = new LinkedHashMap<>();
    final Map<String, Integer> sessions = new HashMap<>();      // user token -> member id
    final Map<Integer, Lock> locks = new LinkedHashMap<>();
    final Map<String, LockAccount> lockAccounts = new LinkedHashMap<>(); // mobile -> account
    final Map<Integer, Key> keys = new LinkedHashMap<>();

    static <T extends Row> T add(Map<Integer, T> table, T row) {
        table.put(row.id, row);
        return row;
    }

    static int nextId(Map<Integer, ?> table) { return table.isEmpty() ? 1 : Collections.max(table.keySet()) + 1; }

    Member memberByAlternateId(String alternateId) {
        for (Member m : members.values()) if (m.alternateId.equals(alternateId)) return m;
        return null;
    }

    Member memberByEmail(String email) {
        for (Member m : members.values()) if (m.email.equalsIgnoreCase(email)) return m;
        return null;
    }

    Company companyByAlternateId(String alternateId) {
        for (Company c : companies.values()) if (c.alternateId.equals(alternateId)) return c;
        return null;
    }

    LockAccount lockAccountByToken(String accessToken) {
        for (LockAccount a : lockAccounts.values()) if (a.accessToken != null && a.accessToken.equals(accessToken)) return a;
        return null;
    }

    static Category category(int id, List<Category> in) {
        for (Category c : in) if (c.id == id) return c;
        return null;
    }

    /** True when an active booking of the room on that date overlaps [start, end). */
    boolean overlaps(int roomId, LocalDate date, int start, int end) {
        for (Booking b : bookings.values()) {
            if (b.status == 1 && b.roomId == roomId && b.date.equals(date) && b.start < end && start < b.end) return true;
        }
        return false;
    }

    static long millis(LocalDateTime time) { return time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(); }

    // ---- seed ------------------------------------------------------------------------------

    static Store seeded() {
        Store s = new Store();
        LocalDate today = LocalDate.now();
        LocalDateTime now = LocalDateTime.now().withNano(0);

        s.space.categories.addAll(Arrays.asList(
                new Category(1, "IT", new Category(11, "Internet"), new Category(12, "Printer")),
                new Category(2, "Facilities", new Category(21, "Air conditioning"), new Category(22, "Cleaning"),
                        new Category(23, "Furniture")),
                new Category(3, "Billing", new Category(31, "Invoice query"))));

        add(s.locations, new Location(1, "Indiranagar", "Bengaluru"));
        add(s.locations, new Location(2, "Koramangala", "Bengaluru"));

        Company bright = add(s.companies, new Company(201, "c201", "Brightlabs Pvt Ltd", "contact@brightlabs.com",
                "Software", 1, "We build mobile apps for retail.", "brightlabs.com", "08041230001", today.minusYears(2)));
        bright.facebook = "brightlabs";
        bright.linkedin = "company/brightlabs";
        add(s.companies, new Company(202, "c202", "Northwind Studio", "hello@northwind.com", "Design", 2,
                "Brand and product design.", "northwind.com", "08041230002", today.minusYears(1)));

        Member owner = add(s.members, new Member(101, "m101", "Asha Rao", "owner@example.com", "owner123",
                "9876500001", 201, 1, "Founder & CEO", "Product, Strategy", 10));
        owner.linkedin = "in/asharao";
        Member member = add(s.members, new Member(102, "m102", "Vikram Shah", "member@example.com", "member123",
                "9876500002", 201, 2, "Android Developer", "Java, Kotlin", 1));
        member.emailVisible = 0;
        member.mobileVisible = 0;
        add(s.members, new Member(103, "m103", "Neha Iyer", "newmember@example.com", null,
                "9876500003", 201, 2, "Designer", "", 5));
        add(s.members, new Member(104, "m104", "Rahul Menon", "rahul@example.com", "rahul123",
                "9876500004", 202, 1, "Creative Director", "Branding", 20)).locationId = 2;

        add(s.rooms, new Room(301, "Boardroom", 1, 500, "12", "boardroom.jpg", "Projector", "Whiteboard",
                "Video conferencing"));
        add(s.rooms, new Room(302, "Huddle Room", 1, 200, "4", "huddle.jpg", "TV screen", "Whiteboard"));
        add(s.rooms, new Room(303, "Focus Pod", 2, 150, "2", "focus-pod.jpg", "Wi-Fi"));

        s.booking(401, 301, 101, today.plusDays(1), "10:00", "11:00").accessCode = 4821;
        Booking review = s.booking(402, 302, 101, today.plusDays(3), "14:00", "15:30");
        review.invited.add(102);
        review.isInvited = 1;
        review.comments = "Sprint review";
        s.booking(403, 301, 101, today.minusDays(5), "09:00", "10:00");
        Booking cancelled = s.booking(404, 302, 101, today.minusDays(10), "15:00", "16:00");
        cancelled.status = 0;
        cancelled.credits = 0;
        s.booking(405, 302, 102, today.plusDays(1), "11:00", "12:00");
        s.booking(406, 301, 104, today, "16:00", "17:00");

        add(s.invoices, new Invoice(501, "INV-1001", 201, 11800, 1, false, today.minusDays(40), today.minusDays(25)));
        add(s.invoices, new Invoice(502, "INV-1002", 201, 5900, 2, true, today.minusDays(5), today.plusDays(10)));
        add(s.invoices, new Invoice(503, "INV-1003", 201, 2360, 2, false, today.minusDays(30), today.minusDays(15)));
        add(s.invoices, new Invoice(504, "INV-1004", 201, 1180, 2, false, today.minusDays(60), today.minusDays(45)))
                .status = 2;
        add(s.invoices, new Invoice(505, "INV-1005", 202, 3540, 2, true, today.minusDays(3), today.plusDays(12)));

        add(s.issues, new Issue(601, 101, 2, 21, "The AC in cabin 4 is not cooling.", now.minusDays(1)));
        add(s.issues, new Issue(602, 101, 1, 11, "Wi-Fi keeps dropping in the lounge.", now.minusDays(6))).status = 2;
        add(s.issues, new Issue(603, 102, 1, 12, "The printer on floor 2 is out of toner.", now.minusHours(5)));

        Post welcome = add(s.posts, new Post(701, 104, s.space.id,
                "Welcome to everyone who joined this month! Say hi in the lounge.", now.minusDays(2)));
        welcome.image = "post-701-welcome.jpg";
        welcome.likes.add(101);
        add(s.posts, new Post(702, 101, s.space.id, "Pizza Friday at 5 pm in the lounge. Everyone is welcome!",
                now.minusHours(3))).likes.addAll(Arrays.asList(102, 104));
        add(s.posts, new Post(703, 102, s.space.id, "Does anyone have a spare HDMI adapter?", now.minusDays(1)));

        add(s.comments, new Comment(801, 701, 101, "Thanks Rahul!", now.minusDays(2).plusHours(1)));
        add(s.comments, new Comment(802, 702, 102, "Count me in.", now.minusHours(2)));
        add(s.comments, new Comment(803, 702, 104, "See you there.", now.minusHours(1)));
        add(s.comments, new Comment(804, 703, 101, "There is one at the front desk.", now.minusHours(20)));

        s.chats.add(new Chat(102, 101, "Hi Asha, is the boardroom free tomorrow?", millis(now.minusDays(1))));
        s.chats.add(new Chat(101, 102, "Yes, I booked it from 10.", millis(now.minusDays(1).plusMinutes(5))));
        s.chats.add(new Chat(102, 101, "Great, thanks!", millis(now.minusHours(20))));
        s.chats.add(new Chat(104, 101, "Shall we catch up over coffee?", millis(now.minusHours(3))));

        add(s.notifications, new Notification(901, 101, 1, "Welcome to " + s.space.name, "Your account is ready.",
                now.minusDays(30))).isSeen = 1;
        add(s.notifications, new Notification(902, 101, 2, "Booking confirmed",
                "Boardroom is booked for tomorrow, 10:00 - 11:00.", now.minusHours(26)));
        add(s.notifications, new Notification(903, 101, 3, "Invoice due",
                "Invoice INV-1002 of INR 5900 is due in 10 days.", now.minusDays(5)));
        add(s.notifications, new Notification(904, 101, 4, "Extend your booking",
                "Your Boardroom booking ends soon. Extend it?", now.minusMinutes(40)))
                .extensionLink = "https://apis.workspace.example/booking/extend/401";
        add(s.notifications, new Notification(905, 101, 5, "Issue resolved", "Your issue #602 has been resolved.",
                now.minusDays(4))).isSeen = 1;
        add(s.notifications, new Notification(906, 101, 6, "New post", "Rahul Menon posted in the community.",
                now.minusDays(2)));
        add(s.notifications, new Notification(907, 101, 7, "Vikram Shah has sent a message", "Great, thanks!",
                now.minusHours(20)));
        add(s.notifications, new Notification(908, 102, 2, "Booking invitation", "Asha Rao invited you to Huddle Room.",
                now.minusHours(6)));
        add(s.notifications, new Notification(909, 102, 1, "Welcome to " + s.space.name, "Your account is ready.",
                now.minusDays(20))).isSeen = 1;

        Lock mainDoor = add(s.locks, new Lock(1001, "Main Door", "5C:A3:11:7E:42:01", 86));
        Lock roomDoor = add(s.locks, new Lock(1002, "Meeting Room Door", "5C:A3:11:7E:42:02", 64));
        long midnight = millis(today.atStartOfDay()), day = 24L * 60 * 60 * 1000;
        add(s.keys, new Key(2001, mainDoor, owner.mobile, "110301", 0, 0));
        add(s.keys, new Key(2002, roomDoor, owner.mobile, "110302", midnight - 30 * day, midnight + 365 * day));
        add(s.keys, new Key(2003, mainDoor, member.mobile, "110302", midnight - 7 * day, midnight + 180 * day));
        // The app logs in to the lock service with the member's mobile and e-mail.
        s.lockAccounts.put(owner.mobile, new LockAccount(owner.mobile, owner.email, owner.name, 7001));
        return s;
    }

    /** A seeded booking paid with credits, one credit an hour. */
    private Booking booking(int id, int roomId, int memberId, LocalDate date, String start, String end) {
        int from = Api.minutes(start), to = Api.minutes(end);
        return add(bookings, new Booking(id, roomId, memberId, date, from, to, 1, (to - from) / 60.0));
    }
}
