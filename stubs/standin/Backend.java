/*
 * Part of the stand-in for the app's backend and the outside servers it calls: the app's own
 * backend (api.sample-host.example, ports 80 and 168) and getinfo.php. Accounts, orders and
 * conf.txt come from stubs/data; SMS codes are kept and printed, as none can be sent.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class Backend {
    private final Shop shop;
    private final Map<String, String> conf = new LinkedHashMap<>();
    private final List<Map<String, String>> accounts;
    private final List<Map<String, String>> orders;
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Long> smsTimes = new HashMap<>();

    Backend(File dir, Shop shop) throws IOException {
        this.shop = shop;
        JsonObject text = JsonParser.parseString(Util.readFile(dir, "conf.txt")).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : text.entrySet()) {
            conf.put(e.getKey(), e.getValue().getAsString());
        }
        accounts = Util.readTable(dir, "accounts.tsv");
        for (Map<String, String> a : accounts) {
            a.put("tgwid", "");
        }
        orders = Util.readTable(dir, "orders.tsv");
    }

    String conf(String field) {
        return conf.get(field);
    }

    void setConf(String field, String value) {
        conf.put(field, value);
    }

    String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    void activate(String username, String tgwid) {
        Map<String, String> a = account("username", username);
        if (a == null) {
            throw new IllegalArgumentException("no account " + username);
        }
        a.put("tgwid", tgwid);
    }

    Http.Response handle(Http.Request r) {
        Map<String, String> form = r.form();
        switch (r.path) {
            case "/app/conf.txt":
                return Http.Response.text(Util.GSON.toJson(conf));
            case "/fq":
                return Http.Response.text(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            case "/login":
                return Http.Response.text(login(field(form, "username"), field(form, "password")));
            case "/appgetcode":
                return Http.Response.text(sendCode(Util.decode(r.body.trim())));
            case "/appverifycode":
                return Http.Response.text(codeMatches(field(form, "phone"), field(form, "code")) ? "success" : "fail");
            case "/appregconfirm":
                return Http.Response.text(register(field(form, "phone"), field(form, "code"), field(form, "passwd")));
            case "/appchangepasswd":
                return Http.Response.text(
                        changePassword(field(form, "phone"), field(form, "code"), field(form, "passwd")));
            case "/appgetorders":
                List<Object> list = ordersOf(Util.decode(r.body.trim()));
                return list.isEmpty() ? Http.Response.text("none") : Http.Response.json(list);
            case "/appgethistorydata":
                return Http.Response.json(history(Util.decode(r.body.trim())));
            case "/getdl":
                return agents(field(form, "id"));
            case "/gettgw":
                return Http.Response.text(newInvitation(field(form, "userName"), field(form, "fcbl")));
            case "/appjihuo":
                return Http.Response.text(activation(form));
            default:
                return Http.Response.notFound();
        }
    }

    /** getinfo.php: the site name of the activated account whose tgwid ends the pid. */
    Http.Response siteName(Http.Request r) {
        if (!r.path.equals("/getinfo.php")) {
            return Http.Response.notFound();
        }
        String pid = r.param("pid");
        if (r.param("type").equals("getpid")) {
            for (Map<String, String> a : accounts) {
                String tgwid = a.get("tgwid");
                if (!tgwid.isEmpty() && (pid.equals(tgwid) || pid.endsWith("_" + tgwid))) {
                    return Http.Response.text("fq" + a.get("id"));
                }
            }
        }
        return Http.Response.text("");
    }

    private static String field(Map<String, String> form, String name) {
        String value = form.get(name);
        return value == null ? "" : value;
    }

    private Map<String, String> account(String column, String value) {
        for (Map<String, String> a : accounts) {
            if (a.get(column).equals(value)) {
                return a;
            }
        }
        return null;
    }

    private String login(String username, String password) {
        Map<String, String> a = account("username", username);
        if (a == null || password.isEmpty() || !a.get("password").equals(password)) {
            return "0";
        }
        return Util.GSON.toJson(Util.obj("id", a.get("id"), "username", a.get("username"),
                "password", a.get("password"), "tgwid", a.get("tgwid"), "sjdlid", a.get("sjdlid"), "fcbl", a.get("fcbl")));
    }

    private String sendCode(String phone) {
        if (!phone.matches("\\d{11}")) {
            return "fail";
        }
        long now = System.currentTimeMillis();
        Long issued = smsTimes.get(phone);
        if (issued != null && now - issued < 60000) {
            return String.valueOf(Math.min(60, (60000 - (now - issued) + 999) / 1000));
        }
        String code = String.format("%06d", Util.RANDOM.nextInt(1000000));
        smsCodes.put(phone, code);
        smsTimes.put(phone, now);
        System.out.println("[standin] SMS code for " + phone + ": " + code);
        return "success";
    }

    private boolean codeMatches(String phone, String code) {
        return !code.isEmpty() && code.equals(smsCodes.get(phone));
    }

    private String register(String phone, String code, String password) {
        if (account("username", phone) != null) {
            return "have";
        }
        if (!codeMatches(phone, code) || password.isEmpty()) {
            return "fail";
        }
        int id = 1000;
        for (Map<String, String> a : accounts) {
            id = Math.max(id, Integer.parseInt(a.get("id")));
        }
        Map<String, String> a = new LinkedHashMap<>();
        String[] values = {String.valueOf(id + 1), phone, password, "0", "100", "0", "0", "0", ""};
        String[] columns = {"id", "username", "password", "sjdlid", "fcbl", "clicks", "installs", "opens", "tgwid"};
        for (int i = 0; i < columns.length; i++) {
            a.put(columns[i], values[i]);
        }
        accounts.add(a);
        return "success";
    }

    private String changePassword(String phone, String code, String password) {
        Map<String, String> a = account("username", phone);
        if (a == null) {
            return "none";
        }
        if (!(code.equals("reset") || codeMatches(phone, code)) || password.isEmpty()) {
            return "fail";
        }
        a.put("password", password);
        return "success";
    }

    /** The user's orders, newest first, with the amount paid and the income worked out. */
    private List<Object> ordersOf(String username) {
        Map<String, String> a = account("username", username);
        List<Object> list = new ArrayList<>();
        if (a == null) {
            return list;
        }
        List<Map<String, String>> own = new ArrayList<>();
        for (Map<String, String> o : orders) {
            if (o.get("username").equals(username)) {
                own.add(o);
            }
        }
        own.sort((x, y) -> y.get("createTime").compareTo(x.get("createTime")));
        for (Map<String, String> o : own) {
            Map<String, String> g = shop.goods(o.get("goods_id"));
            list.add(Util.obj("title", g.get("title"), "id", o.get("id"), "state", o.get("state"),
                    "createTime", o.get("createTime"), "payAmount", Util.text(paid(o)),
                    "income", Util.text(income(o, a))));
        }
        return list;
    }

    private BigDecimal paid(Map<String, String> order) {
        return shop.finalPrice(shop.goods(order.get("goods_id"))).multiply(new BigDecimal(order.get("quantity")));
    }

    /** Paid amount x commission / 200 x the account's share; nothing for an invalid order. */
    private BigDecimal income(Map<String, String> order, Map<String, String> account) {
        if (order.get("state").equals("2")) {
            return Util.money("0");
        }
        BigDecimal rate = new BigDecimal(shop.goods(order.get("goods_id")).get("commission"))
                .multiply(new BigDecimal(account.get("fcbl"))).divide(new BigDecimal(20000));
        return Util.money(paid(order).multiply(rate).toPlainString());
    }

    /** Balance: settled income; waitIncome: paid and received orders; totalPay: all valid orders. */
    private Map<String, Object> history(String username) {
        Map<String, String> a = account("username", username);
        BigDecimal balance = Util.money("0");
        BigDecimal waiting = Util.money("0");
        BigDecimal total = Util.money("0");
        int count = 0;
        for (Map<String, String> o : orders) {
            if (a == null || !o.get("username").equals(username)) {
                continue;
            }
            count++;
            String state = o.get("state");
            if (!state.equals("2")) {
                total = total.add(paid(o));
            }
            if (state.equals("4")) {
                balance = balance.add(income(o, a));
            } else if (state.equals("1") || state.equals("3")) {
                waiting = waiting.add(income(o, a));
            }
        }
        return Util.obj("balance", Util.text(balance), "orderNum", String.valueOf(count),
                "clickNum", a == null ? "0" : a.get("clicks"), "totalPay", Util.text(total),
                "waitIncome", Util.text(waiting), "jihuoNum", a == null ? "0" : a.get("installs"),
                "openNum", a == null ? "0" : a.get("opens"));
    }

    private Http.Response agents(String id) {
        List<Object> list = new ArrayList<>();
        if (account("id", id) != null) {
            for (Map<String, String> a : accounts) {
                if (a.get("sjdlid").equals(id)) {
                    list.add(Util.obj("id", a.get("id"), "username", a.get("username"), "fcbl", a.get("fcbl")));
                }
            }
        }
        return list.isEmpty() ? Http.Response.text("0") : Http.Response.json(list);
    }

    /** A new invitation code for an activated user who grants a share of 50 to 100. */
    private String newInvitation(String username, String share) {
        Map<String, String> a = account("username", username);
        if (a == null || a.get("tgwid").isEmpty()) {
            return "404";
        }
        int percent = share.trim().matches("\\d{1,3}") ? Integer.parseInt(share.trim()) : -1;
        if (percent < 50 || percent > 100) {
            return "";
        }
        return Util.randomText(8, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
    }

    /**
     * Activation is bought, and this is where the purchase and licence are checked: the stand-in
     * holds no licences, so it always refuses; fail1 when the account does not match.
     */
    private String activation(Map<String, String> form) {
        Map<String, String> a = account("id", field(form, "id"));
        if (a == null || !a.get("username").equals(field(form, "username"))
                || !a.get("password").equals(field(form, "password"))) {
            return "fail1";
        }
        return "fail2";
    }
}
