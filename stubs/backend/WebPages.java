/*
 * Part of the stand-in for the app maker's HTTP backend (see BackendServer): the plain HTML
 * pages the app opens in its web views. On the API host the article pages
 * (discover/{news,learn,guide,score}/detail?id=, from the seed data's "articles"); on the web
 * hosts (artapp.example, www.artapp.example and the other share and site hosts) the fixed pages
 * (mobile/term.html, mobile/disclaimer.html, mobile/bestapps.html, mobile/review_standard.html,
 * mobile/ybean) and the share pages (share/review?id=, share/score?id=).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class WebPages {

    private static final String HTML = "text/html; charset=utf-8";

    /** Article sections by path, with their titles. */
    private static final Map<String, String> SECTIONS = new LinkedHashMap<String, String>();
    /** The fixed pages of the web hosts by path: title, then text. */
    private static final Map<String, String[]> PAGES = new LinkedHashMap<String, String[]>();

    static {
        SECTIONS.put("discover/news/detail", "艺考资讯");
        SECTIONS.put("discover/learn/detail", "每日一学");
        SECTIONS.put("discover/guide/detail", "报考指南");
        SECTIONS.put("discover/score/detail", "成绩查询");

        PAGES.put("", new String[] {"艺考帮", "艺考生的交流社区：求评、模考、画室与老师。"});
        PAGES.put("mobile/term.html", new String[] {"用户协议", "使用本应用即表示您同意遵守本协议的各项条款。"});
        PAGES.put("mobile/disclaimer.html", new String[] {"免责声明", "用户发布的内容仅代表其个人观点，与本应用无关。"});
        PAGES.put("mobile/bestapps.html", new String[] {"精品应用", "更多好用的学习应用，敬请期待。"});
        PAGES.put("mobile/review_standard.html", new String[] {"评分标准", "老师按构图、造型、色彩与完整度为作品评分。"});
        PAGES.put("mobile/ybean", new String[] {"印币说明", "印币可用于悬赏求评，每日签到与完成任务可获得印币。"});
        PAGES.put("share/review", new String[] {"作品分享", "来艺考帮看看这幅作品的点评。"});
        PAGES.put("share/score", new String[] {"成绩分享", "来艺考帮看看这次模考的成绩。"});
    }

    private WebPages() {
    }

    /** The article pages, on the API host. */
    public static void register(Map<String, Api.Handler> routes) {
        for (String path : SECTIONS.keySet()) {
            routes.put(path, WebPages::article);
        }
    }

    /** discover/<section>/detail?id=: the article with that id, or 404. */
    static void article(Exchange ex, Store store) throws IOException {
        String id = ex.param("id", "");
        for (JsonElement row : store.seed("articles")) {
            JsonObject article = row.getAsJsonObject();
            if (id.equals(Store.text(article, "id"))) {
                page(ex, 200, Store.text(article, "title"), Store.text(article, "content"));
                return;
            }
        }
        page(ex, 404, SECTIONS.get(ex.path), "没有找到这篇文章（id " + id + "）。");
    }

    /** Any page on a web host, or 404. */
    static void site(Exchange ex, Store store) throws IOException {
        String[] page = PAGES.get(ex.path);
        if (page == null) {
            page(ex, 404, "页面不存在", "没有这个页面：" + ex.host + "/" + ex.path);
            return;
        }
        String id = ex.param("id");
        page(ex, 200, page[0], id == null ? page[1] : page[1] + "（编号 " + id + "）");
    }

    private static void page(Exchange ex, int status, String title, String text) throws IOException {
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + escape(title) + "</title></head>\n<body><h1>" + escape(title) + "</h1>\n<p>"
                + escape(text) + "</p></body></html>\n";
        ex.respond(status, HTML, html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
