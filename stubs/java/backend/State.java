/* Part of the backend replacement for the app's server: the in-memory state (users, tokens, SMS
 * codes, orders, favourites, money, cards, messages, reviews, invites) and the seed data (cities,
 * areas, brands, hotels, rooms, prices, comments, banners, notices) read from seed.json. */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class State {

    /** A token the server issued: for a device, and for a user once signed in. */
    public static class Session {
        public String token;
        public String deviceId;
        public String userId;
        public String pushToken;
    }

    public static class User {
        public String uid;
        public String phone;
        public String password;
        public String nick = "";
        public String name = "";
        public String idcard = "";
        public String email = "";
        public String hotelCode = "";
        public String cardno;
        public String inviteCode;
        public String invitedBy;
        public String wxOpenId;
        /** Wallet balance in fen. */
        public long balance;
        public int points;
        public int level;
        public final Set<String> favourites = new LinkedHashSet<String>();
        public final List<JSONObject> bills = new ArrayList<JSONObject>();
        public final List<JSONObject> pointBills = new ArrayList<JSONObject>();
        /** brandType -> bound member card (its fields). */
        public final Map<String, JSONObject> memberCards = new LinkedHashMap<String, JSONObject>();
        /** brandType -> bound corporate set codes. */
        public final Map<String, List<String>> corps = new HashMap<String, List<String>>();
        public final List<JSONObject> messages = new ArrayList<JSONObject>();
        public final List<JSONObject> invites = new ArrayList<JSONObject>();
        public final List<JSONObject> coupons = new ArrayList<JSONObject>();
        /** Level cards: id, level, cardno. */
        public final List<JSONObject> cards = new ArrayList<JSONObject>();
        public String currentCardId;
        /** Wallet recharges asked for and not yet notified: trade number -> fen. */
        public final Map<String, Long> pendingRecharges = new HashMap<String, Long>();
        public long created = System.currentTimeMillis();
    }

    public static class Order {
        public String innerId;
        public String outId;
        public String userId;
        public String hid;
        public String roomId;
        public String ratePlanId;
        public String checkIn;
        public String checkOut;
        public int roomNum = 1;
        public String guestName = "";
        public String contactPhone = "";
        /** Total in yuan. */
        public int total;
        /** 0 reserved, 1 cancelled, 3 left, 4 checked in, 5 guaranteed (paid). */
        public int status;
        /** 0 unpaid, 1 paid, 2 refunded. */
        public int payStatus;
        public String payMethod = "";
        public long created = System.currentTimeMillis();
        public boolean deleted;
        public List<String> roomNos = new ArrayList<String>();
        public JSONObject review;
        /** "app" for orders booked here, "web" for orders booked on a hotel group's site and uploaded. */
        public String source = "app";
        public String arrival;
        public String couponCode;
        public int couponValue;
        /** Points taken off the price (100 a yuan). */
        public int pointsUsed;
        public int paidAmount;
        /** A channel payment asked for and not yet notified, and the wallet part going with it (fen). */
        public String pendingChannel;
        public long pendingBalance;
        /** Stay now, pay later credit granted. */
        public boolean alix;
        /** A room paid at the hotel on arrival: nothing to pay in the app. */
        public boolean atHotel;
        /** The member level bought with the order (0 none), granted once it is paid. */
        public int upgradeLevel;
    }

    // ------------------------------------------------------------------ seed

    public final JSONObject seed;
    public final List<JSONObject> cities = new ArrayList<JSONObject>();
    public final List<JSONObject> hotels = new ArrayList<JSONObject>();
    public final Map<String, JSONObject> hotelById = new LinkedHashMap<String, JSONObject>();

    // ------------------------------------------------------------------ state

    public final Map<String, Session> sessions = new HashMap<String, Session>();
    public final Map<String, User> users = new LinkedHashMap<String, User>();
    public final Map<String, String> smsCodes = new HashMap<String, String>();
    public final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    /** What users picked after a keyword search, per city: site name -> times. */
    public final Map<String, Map<String, Integer>> picks = new HashMap<String, Map<String, Integer>>();
    /** Activities shown on the 优惠 page, per user id (or device token). */
    private final Map<String, Set<String>> seenActivities = new HashMap<String, Set<String>>();
    /** Phones whose several accounts are to be merged before they sign in (seed): phone -> entry. */
    public final Map<String, JSONObject> merges = new HashMap<String, JSONObject>();
    /** Files uploaded (comment and message pictures): path -> bytes. */
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** Sign-ins on the hotel groups' sites: cookie value -> brandType, username. */
    public final Map<String, String[]> siteSessions = new HashMap<String, String[]>();
    /** Hotel group sign-ins the app saved for a user: uid + "/" + brandType -> username, password. */
    public final Map<String, String[]> savedLogins = new HashMap<String, String[]>();
    /** Offered app version (from the seed; a test may change it). */
    public JSONObject version;
    /** Splash image offered (from the seed; a test may clear it). */
    public String splashImage;
    public final Random random = new Random();
    public final long started = System.currentTimeMillis();
    String baseUrl = "";
    Backend backend;
    private int seq = 1000;

    State(File seedFile) throws Exception {
        FileInputStream in = new FileInputStream(seedFile);
        seed = JSON.parseObject(new String(Backend.readAll(in), "UTF-8"));
        for (Object o : seed.getJSONArray("cities")) {
            cities.add((JSONObject) o);
        }
        for (Object o : seed.getJSONArray("hotels")) {
            JSONObject h = (JSONObject) o;
            hotels.add(h);
            hotelById.put(h.getString("hid"), h);
        }
        for (Object o : seed.getJSONArray("mergeAccounts")) {
            merges.put(((JSONObject) o).getString("phone"), (JSONObject) o);
        }
        version = seed.getJSONObject("version");
        splashImage = seed.getString("splash");
    }

    // ------------------------------------------------------------------ test hooks

    /** A registered user with this phone and password (or the existing one), for a test. */
    public synchronized User addUser(String phone, String password) {
        User u = userByPhone(phone);
        if (u == null) {
            u = AccountApi.newUser(this, phone, null);
        }
        u.password = password;
        return u;
    }

    /** Sets a user's wallet balance in yuan, for a test. */
    public synchronized void setBalance(String phone, double yuan) {
        User u = userByPhone(phone);
        if (u != null) {
            u.balance = Math.round(yuan * 100);
        }
    }

    // ------------------------------------------------------------------ helpers

    Set<String> seenActivities(String viewer) {
        if (!seenActivities.containsKey(viewer)) {
            seenActivities.put(viewer, new LinkedHashSet<String>());
        }
        return seenActivities.get(viewer);
    }

    synchronized String nextId(String prefix) {
        return prefix + (++seq);
    }

    String url(String path) {
        if (path == null || path.length() == 0 || path.startsWith("http")) {
            return path;
        }
        return baseUrl + path;
    }

    User userByPhone(String phone) {
        for (User u : users.values()) {
            if (phone != null && phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    User newUser(String phone) {
        User u = new User();
        u.uid = nextId("u");
        u.phone = phone;
        u.nick = phone != null && phone.length() >= 4 ? "用户" + phone.substring(phone.length() - 4) : "用户";
        u.cardno = "8" + (10000000 + users.size() + 1);
        u.inviteCode = "IV" + u.uid.substring(1);
        users.put(u.uid, u);
        return u;
    }

    Session newSession(String deviceId, String userId) {
        Session s = new Session();
        s.token = (userId == null ? "device" : "user") + Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Integer.toHexString(sessions.size());
        s.deviceId = deviceId;
        s.userId = userId;
        sessions.put(s.token, s);
        return s;
    }

    /** A six-digit code "sent" to the phone (why: login, verify, ... for the reader); the server logs the SMS. */
    String sendSms(String phone, String why) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        backend.log("SMS " + phone + " code " + code);
        return code;
    }

    /** True when the code is the one last sent to the phone; a code works once. */
    boolean checkSms(String phone, String code) {
        String c = smsCodes.get(phone);
        if (c != null && c.equals(code)) {
            smsCodes.remove(phone);
            return true;
        }
        return false;
    }

    JSONObject city(String name) {
        if (name == null) {
            return null;
        }
        String n = name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
        for (JSONObject c : cities) {
            if (c.getString("cityName").equals(n)) {
                return c;
            }
        }
        return null;
    }

    JSONObject cityByGeocode(String geocode) {
        if (geocode == null || geocode.length() == 0) {
            return null;
        }
        for (String code : geocode.split(",")) {
            code = code.trim();
            if (code.length() < 4) {
                continue;
            }
            for (JSONObject c : cities) {
                // a district code shares the city's first four digits, or two for a municipality ("310000")
                String g = c.getString("geocode");
                int n = g.endsWith("0000") ? 2 : 4;
                if (g.equals(code) || g.substring(0, n).equals(code.substring(0, n))) {
                    return c;
                }
            }
        }
        return null;
    }

    static double cityLat(JSONObject c) {
        return Double.parseDouble(c.getString("local").split(",")[0]);
    }

    static double cityLnt(JSONObject c) {
        return Double.parseDouble(c.getString("local").split(",")[1]);
    }

    JSONObject nearestCity(double lat, double lnt) {
        JSONObject best = null;
        double bd = Double.MAX_VALUE;
        for (JSONObject c : cities) {
            double d = distance(lat, lnt, cityLat(c), cityLnt(c));
            if (d < bd) {
                bd = d;
                best = c;
            }
        }
        return best;
    }

    List<JSONObject> hotelsIn(String city) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject h : hotels) {
            if (h.getString("city").equals(city)) {
                out.add(h);
            }
        }
        return out;
    }

    List<JSONObject> areas(String city) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : seed.getJSONArray("areas")) {
            JSONObject a = (JSONObject) o;
            if (a.getString("city").equals(city)) {
                out.add(a);
            }
        }
        return out;
    }

    JSONObject brand(String key) {
        for (Object o : seed.getJSONArray("brands")) {
            JSONObject b = (JSONObject) o;
            if (b.getString("key").equals(key)) {
                return b;
            }
        }
        return null;
    }

    JSONObject room(JSONObject hotel, String roomId) {
        if (hotel == null) {
            return null;
        }
        for (Object o : hotel.getJSONArray("rooms")) {
            JSONObject r = (JSONObject) o;
            if (r.getString("id").equals(roomId)) {
                return r;
            }
        }
        return null;
    }

    /** Metres between two points. */
    static double distance(double lat1, double lnt1, double lat2, double lnt2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLnt = Math.toRadians(lnt2 - lnt1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLnt / 2) * Math.sin(dLnt / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    // ------------------------------------------------------------------ dates and prices

    static final String DAY = "yyyy-MM-dd";

    static String today() {
        return new SimpleDateFormat(DAY).format(new Date());
    }

    static String plusDays(String day, int n) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat(DAY).parse(day));
        } catch (Exception e) {
            c.setTime(new Date());
        }
        c.add(Calendar.DAY_OF_MONTH, n);
        return new SimpleDateFormat(DAY).format(c.getTime());
    }

    /**
     * Check-in date: the given one when it reads as a date not before the first night that can be
     * booked, else that night. As in the app, before 06:00 that is the night that began yesterday.
     */
    static String checkIn(String in) {
        String t = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 6 ? plusDays(today(), -1) : today();
        return valid(in) && in.compareTo(t) >= 0 ? in : t;
    }

    /** Check-out date: the given one when after check-in, else the day after. */
    static String checkOut(String in, String out) {
        return valid(out) && out.compareTo(in) > 0 ? out : plusDays(in, 1);
    }

    static boolean valid(String day) {
        if (day == null || day.length() != 10) {
            return false;
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat(DAY);
            f.setLenient(false);
            f.parse(day);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static int nights(String in, String out) {
        int n = 0;
        for (String d = in; d.compareTo(out) < 0 && n < 60; d = plusDays(d, 1)) {
            n++;
        }
        return Math.max(n, 1);
    }

    static boolean weekend(String day) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat(DAY).parse(day));
        } catch (Exception e) {
            return false;
        }
        int w = c.get(Calendar.DAY_OF_WEEK);
        return w == Calendar.FRIDAY || w == Calendar.SATURDAY;
    }

    /** Price of one room for one night: the seed price, 15% more on Friday and Saturday nights. */
    static int nightPrice(JSONObject room, String day) {
        int p = room.getIntValue("price");
        return weekend(day) ? (int) Math.round(p * 1.15) : p;
    }

    /** Price of one room for the stay. */
    static int stayPrice(JSONObject room, String in, String out) {
        int sum = 0;
        int n = nights(in, out);
        String d = in;
        for (int i = 0; i < n; i++) {
            sum += nightPrice(room, d);
            d = plusDays(d, 1);
        }
        return sum;
    }

    /** Rooms of this type still free for every night of the stay (seed stock less booked orders). */
    int roomsLeft(JSONObject hotel, JSONObject room, String in, String out) {
        int stock = room.getIntValue("stock");
        int worst = stock;
        int n = nights(in, out);
        String d = in;
        for (int i = 0; i < n; i++) {
            int used = 0;
            for (Order o : orders.values()) {
                if (o.hid.equals(hotel.getString("hid")) && o.roomId.equals(room.getString("id"))
                        && o.status != 1 && o.checkIn.compareTo(d) <= 0 && o.checkOut.compareTo(d) > 0) {
                    used += o.roomNum;
                }
            }
            worst = Math.min(worst, stock - used);
            d = plusDays(d, 1);
        }
        return Math.max(worst, 0);
    }

    /** Lowest price of one night among the rooms still free for the stay, or -1 when all are full. */
    int minPrice(JSONObject hotel, String in, String out) {
        int min = -1;
        for (Object o : hotel.getJSONArray("rooms")) {
            JSONObject r = (JSONObject) o;
            if (roomsLeft(hotel, r, in, out) > 0) {
                int p = stayPrice(r, in, out) / nights(in, out);
                if (min < 0 || p < min) {
                    min = p;
                }
            }
        }
        return min;
    }

    static String money(long fen) {
        return String.format("%.2f", fen / 100.0);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** Adds a wallet bill line (fen > 0 in, < 0 out) and changes the balance. */
    void bill(User u, long fen, String title, String orderId) {
        u.balance += fen;
        JSONObject b = new JSONObject(true);
        b.put("id", nextId("b"));
        b.put("title", title);
        b.put("amount", fen);
        b.put("balance", u.balance);
        b.put("time", now());
        b.put("orderId", orderId == null ? "" : orderId);
        u.bills.add(0, b);
        backend.log("BILL " + u.phone + " " + (fen >= 0 ? "+" : "") + money(fen) + " " + title + " balance " + money(u.balance));
    }

    /** Adds points (or takes them when negative) with a history line. */
    void points(User u, int n, String title) {
        u.points += n;
        JSONObject b = new JSONObject(true);
        b.put("id", nextId("p"));
        b.put("title", title);
        b.put("amount", n);
        b.put("time", now());
        u.pointBills.add(0, b);
    }

    /**
     * The orders of a user, newest first, the deleted ones left out. Stays whose check-out is not
     * after the first night that can be booked become "left".
     */
    List<Order> ordersOf(User u) {
        List<Order> out = new ArrayList<Order>();
        String t = checkIn(null);
        for (Order o : orders.values()) {
            if (o.userId.equals(u.uid) && !o.deleted) {
                if ((o.status == 5 || o.status == 4) && o.checkOut.compareTo(t) <= 0) {
                    o.status = 3;
                }
                out.add(0, o);
            }
        }
        return out;
    }

    JSONArray arr(String key) {
        JSONArray a = seed.getJSONArray(key);
        return a == null ? new JSONArray() : a;
    }
}
