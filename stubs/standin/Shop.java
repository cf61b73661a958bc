/*
 * Part of the stand-in for the app's backend and the outside servers it calls: everything about
 * goods, from stubs/data/goods.tsv. The goods API (openapi.qingtaoke.com), the commission-link
 * service (<conf ip>:88/get), the coupon check (uland.taobao.com), the short-link service
 * (yqt.so), the guide site's goods pages (m.coupon-site.example, <name>.shop.example) and goods
 * images.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class Shop {
    private static final int PAGE_SIZE = 20;
    private static final Pattern GOODS_ID = Pattern.compile("\\d{8}");
    /** Sort codes of the goods API: the field sorted on and which way. */
    private static final Map<String, String> SORTS = new HashMap<>();

    static {
        String sorts = "1 views desc,2 listed desc,3 sales desc,4 final asc,5 commission desc,"
                + "7 views asc,8 listed asc,9 sales asc";
        for (String s : sorts.split(",")) {
            SORTS.put(s.substring(0, 1), s.substring(2));
        }
    }

    private final List<Map<String, String>> goods;
    /** The e= token of every coupon link handed out, to the goods it is for. */
    private final Map<String, String> links = new HashMap<>();

    Shop(File dir) throws IOException {
        goods = Util.readTable(dir, "goods.tsv");
    }

    Map<String, String> goods(String id) {
        for (Map<String, String> g : goods) {
            if (g.get("goods_id").equals(id)) {
                return g;
            }
        }
        return null;
    }

    BigDecimal finalPrice(Map<String, String> g) {
        return Util.money(g.get("price")).subtract(Util.money(g.get("coupon")));
    }

    private static boolean expired(Map<String, String> g) {
        return LocalDate.parse(g.get("coupon_end")).isBefore(LocalDate.now());
    }

    /** The goods API: /qingsoulist (category, price range) and /search (keyword), sorted and paged. */
    Http.Response goodsApi(Http.Request r, boolean busy) {
        if (!r.path.equals("/qingsoulist") && !r.path.equals("/search")) {
            return Http.Response.notFound();
        }
        if (busy) {
            return Http.Response.json(Util.obj("er_code", 10001, "er_msg", "服务器繁忙，请稍后再试"));
        }
        String cat = r.param("cat");
        BigDecimal min = number(r.param("min_price"));
        BigDecimal max = number(r.param("max_price"));
        String keyword = r.param("key_word").trim().toLowerCase();
        List<Map<String, String>> hits = new ArrayList<>();
        for (Map<String, String> g : goods) {
            BigDecimal price = finalPrice(g);
            boolean wanted = (cat.isEmpty() || cat.equals("0") || cat.equals(g.get("cat")))
                    && (min == null || price.compareTo(min) >= 0) && (max == null || price.compareTo(max) <= 0);
            for (String word : keyword.split("\\s+")) {
                wanted &= g.get("title").toLowerCase().contains(word);
            }
            if (wanted) {
                hits.add(g);
            }
        }
        String[] sort = SORTS.getOrDefault(r.param("sort"), "views desc").split(" ");
        Comparator<Map<String, String>> order = Comparator.comparing((Map<String, String> g) -> sortKey(g, sort[0]));
        hits.sort((sort[1].equals("desc") ? order.reversed() : order).thenComparing(g -> g.get("goods_id")));
        BigDecimal page = number(r.param("page"));
        int from = page == null || page.intValue() < 1 ? 0 : (page.intValue() - 1) * PAGE_SIZE;
        List<Object> list = new ArrayList<>();
        for (int i = from; i < Math.min(from + PAGE_SIZE, hits.size()); i++) {
            list.add(item(hits.get(i)));
        }
        return Http.Response.json(Util.obj("er_code", 10000, "er_msg", "ok",
                "data", Util.obj("total", hits.size(), "list", list)));
    }

    private static BigDecimal number(String text) {
        try {
            return text.isEmpty() ? null : new BigDecimal(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private BigDecimal sortKey(Map<String, String> g, String field) {
        return field.equals("final") ? finalPrice(g) : new BigDecimal(g.get(field).replace("-", ""));
    }

    /** One goods in the API's shape: every value a string. */
    private Map<String, Object> item(Map<String, String> g) {
        String id = g.get("goods_id");
        return Util.obj("goods_id", id, "goods_pic", "//img.sample-cdn.example/" + id + ".jpg",
                "goods_title", g.get("title"), "goods_short_title", g.get("short_title"), "goods_cat", g.get("cat"),
                "goods_price", g.get("price"), "goods_sales", g.get("sales"), "goods_introduce", g.get("intro"),
                "is_tmall", g.get("is_tmall"), "commission", g.get("commission"),
                "commission_type", g.get("commission_type"), "seller_id", g.get("seller_id"),
                "coupon_price", g.get("coupon"), "coupon_start_time", g.get("listed"),
                "coupon_end_time", g.get("coupon_end"));
    }

    /** A fresh e= token for a link to that goods. */
    private String token(String goodsId) {
        String token;
        do {
            token = Util.randomText(24, Util.ALNUM);
        } while (links.containsKey(token));
        links.put(token, goodsId);
        return token;
    }

    /** POST /get: code 2 for unknown goods, 1 (with a full-price link) for an expired coupon, else 0. */
    Http.Response commissionLink(Http.Request r) {
        Map<?, ?> send = Util.GSON.fromJson(r.body, Map.class);
        Map<String, String> g = goods((String) send.get("goods_id"));
        if (g == null) {
            return Http.Response.json(Util.obj("code", "2", "tkl", "", "link", ""));
        }
        String kind = expired(g) ? "item" : "coupon";
        String link = "https://uland.taobao.com/" + kind + "/edetail?e=" + token(g.get("goods_id"))
                + "&pid=" + Util.encode(Objects.toString(send.get("adzoneid"), ""));
        String tkl = "￥" + Util.randomText(11, Util.ALNUM) + "￥";
        return Http.Response.json(Util.obj("code", expired(g) ? "1" : "0", "tkl", tkl, "link", link));
    }

    /** GET /cp/coupon?e=…: retStatus 2 when that goods' coupon has expired, 0 when valid, 1 unknown. */
    Http.Response couponCheck(Http.Request r) {
        if (!r.path.equals("/cp/coupon")) {
            return Http.Response.notFound();
        }
        Map<String, String> g = goods(links.get(r.param("e")));
        if (g == null) {
            Map<String, Object> result = Util.obj("retStatus", 1, "msg", "链接无效");
            return Http.Response.json(Util.obj("success", false, "result", result));
        }
        boolean over = expired(g);
        return Http.Response.json(Util.obj("success", true, "result", Util.obj("retStatus", over ? 2 : 0,
                "msg", over ? "该优惠券已过期" : "ok", "amount", g.get("coupon"), "effectiveEndTime", g.get("coupon_end"),
                "item", Util.obj("itemId", g.get("goods_id"), "title", g.get("title"), "price", g.get("price")))));
    }

    /** yqt.so: /add?url=… makes a new short link. */
    Http.Response shortLink(Http.Request r) {
        if (!r.path.equals("/add")) {
            return Http.Response.notFound();
        }
        String url = r.param("url");
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return Http.Response.json(Util.obj("url", "", "result", "网址格式不正确", "statusCode", 101));
        }
        String code = Util.randomText(6, Util.ALNUM);
        return Http.Response.json(Util.obj("url", "http://yqt.so/" + code, "result", "转换成功", "statusCode", 100));
    }

    /** A PNG of one colour per goods, 20 + its place in the data pixels wide and high. */
    Http.Response image(Http.Request r) {
        Matcher m = GOODS_ID.matcher(r.path);
        int index = m.find() ? goods.indexOf(goods(m.group())) : -1;
        if (index < 0) {
            return Http.Response.notFound();
        }
        int size = 20 + index;
        int rgb = (int) ((Long.parseLong(m.group()) * 2654435761L) & 0xFFFFFF);
        BufferedImage picture = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                picture.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Http.Response(200, "image/png", png.toByteArray());
    }

    /** The guide site: a goods page for a URL carrying a goods id. */
    Http.Response site(Http.Request r) {
        Matcher m = GOODS_ID.matcher(r.path + "?" + r.query);
        Map<String, String> g = m.find() ? goods(m.group()) : null;
        return g == null ? Http.Response.notFound() : Http.Response.html(page(g));
    }

    /**
     * A goods page in the shape MyUtil.myMatchGoods reads once white space is removed. Its
     * patterns are greedy, so each marker appears once, and the commission comes after every
     * other "元".
     */
    private String page(Map<String, String> g) {
        String id = g.get("goods_id");
        BigDecimal price = finalPrice(g);
        BigDecimal share = price.multiply(new BigDecimal(g.get("commission"))).divide(new BigDecimal(200));
        return "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n"
                + "<title>" + escape(g.get("title")) + "--优惠帮</title>\n</head>\n<body>\n"
                + "<div class=\"goods-pic\"><img src=\"https://img.alicdn.com/imgextra/i1/" + id
                + ".jpg_310x310.jpg\"></div>\n"
                + "<div class=\"goods-info\">\n<h1>" + escape(g.get("title")) + "</h1>\n"
                + "<p class=\"tkl\">淘口令：￥" + Util.randomText(11, Util.ALNUM) + "￥</p>\n"
                + "<p class=\"coupon\">优惠券：<b>" + g.get("coupon") + "</b>元</p>\n"
                + "<p class=\"price\"><b>￥" + Util.text(price) + "</b>券后价</p>\n"
                + "<p class=\"sales\">原价：" + g.get("price") + "元，已售出:" + g.get("sales") + "件</p>\n</div>\n"
                + "<div class=\"goods-reason\"><div class=\"text\"><span>推荐理由：</span>" + escape(g.get("intro"))
                + "</div></div>\n<div class=\"goods-jq clearfix\">\n"
                + "<a href=\"https://uland.taobao.com/coupon/edetail?e=" + token(id) + "&itemId=" + id
                + "&src=bdtkrj\" id=\"link1\">领券购买</a>\n"
                + "<div class=\"share\">分享赚<br/>" + Util.text(share) + "元</div>\n</div>\n</body>\n</html>\n";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
