/*
 * Stand-in for the school's campus server and its teaching system (neither can be had here).
 * It serves the paths that res/values/strings.xml's api_* URLs name, on localhost:18080 by default,
 * and does their work from the requests as the app's callers expect (shared/backend.md): accounts,
 * system settings, enrolments and activities are held in memory, starting from the plain data files
 * of a data folder (stubs/data by default); the lists (news, phone book, campus life, services) come
 * from its tables, each entry's page from pages/ and the files pages show from files/. The teaching
 * system's students (password, record card, timetable, grades) come from students/, one file each;
 * its check-code page is a plain stand-in, as the app's log-in request does not carry the web
 * view's cookie and so the code cannot be compared. Run alone: java stubs/campus/CampusServer.java [port] [data dir]
 */
package campus;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CampusServer {

    /** The enrolment form's fields, in the order the app posts them (EnrollEnrollActivity.postNameStr). */
    static final String[] ENROLL_FIELDS = {"xueyuan", "xingming", "xingbie", "shenfenzheng", "zhengzhimianmao",
            "jiguan", "mingzu", "chushengriqi", "zhuanye", "banji", "xuehao", "shouji", "qq", "zuzhi", "diyizhiyuan",
            "dierzhiyuan", "ziwojieshao", "nyzdtwxsh", "gzsxjjy", "username"};
    /** The fields that a change of enrolment shows and takes, in EnrollModifyActivity.postNameStr order. */
    static final String[] MODIFY_FIELDS = {"xueyuan", "xingbie", "zhengzhimianmao", "jiguan", "mingzu", "chushengriqi",
            "zhuanye", "banji", "shouji", "qq", "zuzhi", "diyizhiyuan", "dierzhiyuan", "ziwojieshao", "nyzdtwxsh", "gzsxjjy"};

    final File dataDir;
    final HttpServer http;
    final Map<String, String> settings = new LinkedHashMap<>();
    final List<Map<String, String>> accounts;
    final List<Map<String, String>> enrolments;
    final List<Map<String, String>> news, phones, home, services, activities;
    final String base;
    final Map<String, Map<String, List<String>>> students = new LinkedHashMap<>();
    final Map<String, String> sessions = new LinkedHashMap<>();

    CampusServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        for (String line : lines("settings.txt")) {
            int eq = line.indexOf('=');
            if (eq > 0) settings.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
        accounts = table("accounts.tsv");
        enrolments = table("enrolments.tsv");
        news = table("news.tsv");
        phones = table("phone.tsv");
        home = table("home.tsv");
        services = table("services.tsv");
        activities = table("activities.tsv");
        base = "http://localhost:" + port + "/";
        File[] studentFiles = new File(dataDir, "students").listFiles();
        for (File file : studentFiles == null ? new File[0] : studentFiles)
            students.put(file.getName().replace(".txt", ""), sections("students/" + file.getName()));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static CampusServer start(int port, File dataDir) throws IOException {
        CampusServer server = new CampusServer(port, dataDir);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        File data = new File(args.length > 1 ? args[1] : "stubs/data");
        start(port, data);
        System.out.println("campus server on http://localhost:" + port + "/ with data from " + data);
    }

    // ---------------------------------------------------------------- data files

    /** The file's non-empty lines that are not comments (#). */
    List<String> lines(String name) throws IOException {
        List<String> out = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dataDir, name).toPath(), StandardCharsets.UTF_8))
            if (!line.isBlank() && !line.startsWith("#")) out.add(line);
        return out;
    }

    /** A tab-separated file whose first line names the columns: one map per row. */
    List<Map<String, String>> table(String name) throws IOException {
        List<String> lines = lines(name);
        String[] columns = lines.get(0).split("\t");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            String[] cells = line.split("\t", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < columns.length; i++) row.put(columns[i], i < cells.length ? cells[i] : "");
            rows.add(row);
        }
        return rows;
    }

    /** A file of [sections]: the lines before the first go under "". */
    Map<String, List<String>> sections(String name) throws IOException {
        Map<String, List<String>> sections = new LinkedHashMap<>();
        String section = "";
        sections.put(section, new ArrayList<>());
        for (String line : lines(name)) {
            if (line.startsWith("[")) sections.put(section = line.substring(1, line.indexOf(']')), new ArrayList<>());
            else sections.get(section).add(line);
        }
        return sections;
    }

    static Map<String, String> find(List<Map<String, String>> rows, String column, String value) {
        for (Map<String, String> row : rows) if (row.get(column).equals(value)) return row;
        return null;
    }

    // ---------------------------------------------------------------- HTTP

    void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> form = form(exchange);
            String path = exchange.getRequestURI().getPath().substring(1);
            if (path.startsWith("files/") && new File(dataDir, path).isFile()) {
                byte[] file = Files.readAllBytes(new File(dataDir, path).toPath());
                exchange.sendResponseHeaders(200, file.length);
                exchange.getResponseBody().write(file);
                return;
            }
            String reply;
            synchronized (this) {
                reply = route(path, form, exchange);
            }
            if (reply == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = reply.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** The request's query and url-encoded body, as one map. */
    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8);
            form.put(key, eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** One element per value, e.g. tag("h1", "a") gives {@code <h1>a</h1>}. */
    static String tag(String tag, String value) {
        return "<" + tag + ">" + escape(value) + "</" + tag + ">";
    }

    String route(String path, Map<String, String> form, HttpExchange exchange) throws IOException {
        switch (path) {
            case "system_info": return systemInfo(form);
            case "loginApi": return login(form);
            case "regApi": return register(form);
            case "modifyApi": return modify(form);
            case "enroll": return enroll(form);
            case "enroll_modify": return enrollModify(form);
            case "query": return query(form);
            case "news": case "notice": case "siyu": case "lost": return news(path);
            case "phone": return phoneBook();
            case "home": return homeList(form);
            case "server": return serviceList(form);
            case "activity": return activity(form);
            case "educationApi": return "<html><body><p>验证码</p><h1>" + (1000 + new java.util.Random().nextInt(9000)) + "</h1></body></html>";
            case "eduLoginApi": return eduLogin(form, exchange);
            case "jwxt_xjkp": return recordCard(student(exchange));
            case "jwxt_grkb": return timetable(student(exchange));
            case "jwxt_cjcx": return grades(student(exchange));
            default:
                File page = new File(dataDir, "pages/" + path.replaceFirst("^page/", "") + ".html");
                return path.startsWith("page/") && page.isFile() ? Files.readString(page.toPath()) : null;
        }
    }

    /** Each row of {@code rows} as the given tags, {@code tags[i]} holding column {@code columns[i]}. */
    static String rows(List<Map<String, String>> rows, String[] tags, String... columns) {
        StringBuilder out = new StringBuilder();
        for (Map<String, String> row : rows)
            for (int i = 0; i < Math.min(tags.length, columns.length); i++) out.append(tag(tags[i], row.get(columns[i])));
        return out.toString();
    }

    static final String[] H1_H6 = {"h1", "h2", "h3", "h4", "h5", "h6"};

    /** The rows whose column holds that value. */
    static List<Map<String, String>> where(List<Map<String, String>> rows, String column, String value) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : rows) if (row.get(column).equals(value)) out.add(row);
        return out;
    }

    /** One h1 per category, in the order of their first entry. */
    static String categories(List<Map<String, String>> rows) {
        StringBuilder out = new StringBuilder();
        List<String> seen = new ArrayList<>();
        for (Map<String, String> row : rows)
            if (!seen.contains(row.get("category"))) {
                seen.add(row.get("category"));
                out.append(tag("h1", row.get("category")));
            }
        return out.toString();
    }

    // ---------------------------------------------------------------- lists

    /** At most 20 entries of that list, their page links on this server. */
    String news(String list) {
        List<Map<String, String>> rows = where(news, "list", list);
        return rows(linked(rows.subList(0, Math.min(20, rows.size()))), H1_H6, "title", "summary", "info", "page", "category");
    }

    /** Copies of the rows whose "page" names the page's URL on this server. */
    List<Map<String, String>> linked(List<Map<String, String>> rows) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : rows) {
            out.add(new LinkedHashMap<>(row));
            out.get(out.size() - 1).put("page", base + "page/" + row.get("page"));
        }
        return out;
    }

    String phoneBook() {
        return rows(phones, H1_H6, "name", "number", "date");
    }

    String homeList(Map<String, String> form) {
        if (!form.containsKey("type")) return categories(home);
        return rows(linked(where(home, "category", form.get("type"))), H1_H6, "title", "page", "drawable", "date");
    }

    String serviceList(Map<String, String> form) {
        if (!form.containsKey("type")) return categories(services);
        return rows(where(services, "category", form.get("type")), H1_H6, "name", "description", "address", "link", "phone", "date");
    }

    // ---------------------------------------------------------------- activities

    static final String[] ACTIVITY_TAGS = {"a", "h1", "h2", "h3", "h4", "h5", "h6", "p", "li"};
    static final String[] ACTIVITY_COLUMNS = {"name", "say", "address", "time", "people", "phone", "can", "username", "status"};

    /** model 1: post (with a name) or list the approved; model 2: set a status (with a name) or list all; model 3: delete. */
    String activity(Map<String, String> form) {
        String model = form.getOrDefault("model", "");
        Map<String, String> named = find(activities, "name", form.getOrDefault("name", ""));
        if (model.equals("1") && form.containsKey("name")) {
            Map<String, String> row = new LinkedHashMap<>();
            for (String column : ACTIVITY_COLUMNS) row.put(column, form.getOrDefault(column, ""));
            row.put("status", "0");
            activities.add(row);
            return "发布成功,等待审核";
        }
        if (model.equals("1"))
            return rows(where(activities, "status", "1"), Arrays.copyOf(ACTIVITY_TAGS, 8), ACTIVITY_COLUMNS);
        if (model.equals("2") && form.containsKey("name")) {
            if (named == null) return "操作失败:没有这个活动";
            named.put("status", form.getOrDefault("static", "0"));
            return "操作成功";
        }
        if (model.equals("2")) return rows(activities, ACTIVITY_TAGS, ACTIVITY_COLUMNS);
        if (model.equals("3")) {
            if (named == null) return "删除失败:没有这个活动";
            activities.remove(named);
            return "删除成功";
        }
        return null;
    }

    // ---------------------------------------------------------------- system info

    String systemInfo(Map<String, String> form) {
        if (form.containsKey("enroll") || form.containsKey("systemmsg")) {
            Map<String, String> admin = find(accounts, "username", settings.get("admin"));
            if (admin == null || !admin.get("username").equals(form.get("superuser"))
                    || !admin.get("password").equals(form.get("userpass")))
                return "修改失败:没有管理员权限";
            if (form.containsKey("enroll")) settings.put("enroll", form.get("enroll"));
            if (form.containsKey("systemmsg")) settings.put("notice", form.get("systemmsg"));
            return "修改成功";
        }
        StringBuilder out = new StringBuilder();
        for (String key : new String[]{"appName", "version", "newestVersion", "download", "enroll", "notice", "admin"})
            out.append(tag("h2", settings.get(key)));
        return out.toString();
    }

    // ---------------------------------------------------------------- accounts

    String login(Map<String, String> form) {
        Map<String, String> account = find(accounts, "username", form.getOrDefault("username", ""));
        if (account == null || !account.get("password").equals(form.get("password")))
            return "登录失败:账号或密码错误";
        return tag("h1", account.get("username")) + tag("h2", account.get("name")) + tag("h3", account.get("email"))
                + tag("h4", account.get("stunumber")) + tag("h5", account.get("phone"));
    }

    String register(Map<String, String> form) {
        String username = form.getOrDefault("username", "");
        String password = form.getOrDefault("passwordone", "");
        if (username.isEmpty() || password.isEmpty() || form.getOrDefault("name", "").isEmpty()
                || form.getOrDefault("email", "").isEmpty())
            return "信息不完整";
        if (!password.equals(form.get("passwordtwo"))) return "两次密码不一致";
        if (find(accounts, "username", username) != null) return "用户名已被注册";
        Map<String, String> account = new LinkedHashMap<>();
        account.put("username", username);
        account.put("password", password);
        account.put("name", form.get("name"));
        account.put("email", form.get("email"));
        account.put("stunumber", "");
        account.put("phone", "");
        accounts.add(account);
        return "注册成功";
    }

    String modify(Map<String, String> form) {
        Map<String, String> account = find(accounts, "username", form.getOrDefault("username", ""));
        if (account == null || !account.get("password").equals(form.get("password")))
            return "修改失败:密码错误";
        if (!form.getOrDefault("newpassword", "").isEmpty()) account.put("password", form.get("newpassword"));
        for (String field : new String[]{"name", "email", "stunumber", "phone"})
            account.put(field, form.getOrDefault(field, ""));
        return "修改成功";
    }

    // ---------------------------------------------------------------- enrolment

    /** The enrolment of that name, student number and ID card, or null. */
    Map<String, String> enrolment(Map<String, String> form) {
        for (Map<String, String> row : enrolments)
            if (row.get("xingming").equals(form.get("xingming")) && row.get("xuehao").equals(form.get("xuehao"))
                    && row.get("shenfenzheng").equals(form.get("shenfenzheng")))
                return row;
        return null;
    }

    String enroll(Map<String, String> form) {
        if (find(enrolments, "shenfenzheng", form.getOrDefault("shenfenzheng", "")) != null)
            return "报名失败:该身份证已经报过名了";
        Map<String, String> row = new LinkedHashMap<>();
        for (String field : ENROLL_FIELDS) row.put(field, form.getOrDefault(field, ""));
        row.put("result", "0");
        enrolments.add(row);
        return "报名成功";
    }

    String enrollModify(Map<String, String> form) {
        Map<String, String> row = enrolment(form);
        if (form.containsKey(MODIFY_FIELDS[0])) {
            if (row == null) return "修改失败:没有找到报名信息";
            for (String field : MODIFY_FIELDS) row.put(field, form.getOrDefault(field, ""));
            return "修改成功";
        }
        if (row == null) return "没有找到报名信息";
        StringBuilder out = new StringBuilder();
        for (String field : MODIFY_FIELDS) out.append(tag("a", row.get(field)));
        return out.toString();
    }

    String query(Map<String, String> form) {
        Map<String, String> row = enrolment(form);
        return row == null ? "" : row.get("result");
    }

    // ---------------------------------------------------------------- teaching system

    /** The value of a "key=value" line of that section, or "". */
    static String value(List<String> lines, String key) {
        for (String line : lines) if (line.startsWith(key + "=")) return line.substring(key.length() + 1);
        return "";
    }

    String eduLogin(Map<String, String> form, HttpExchange exchange) {
        Map<String, List<String>> student = students.get(form.getOrDefault("Account", ""));
        if (student == null || !value(student.get(""), "password").equals(form.get("PWD")))
            return "<html><body><p>用户名或密码错误,请重新登录</p></body></html>";
        String session = java.util.UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, form.get("Account"));
        exchange.getResponseHeaders().add("Set-Cookie", "ASP.NET_SessionId=" + session + "; path=/; HttpOnly");
        return "<html><body><p>欢迎您," + escape(value(student.get("card"), "姓名")) + "同学!</p></body></html>";
    }

    /** The student whose session the request's cookie names, or null. */
    Map<String, List<String>> student(HttpExchange exchange) {
        for (String cookie : exchange.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String part : cookie.split(";\\s*"))
                if (part.startsWith("ASP.NET_SessionId=") && sessions.containsKey(part.substring(18)))
                    return students.get(sessions.get(part.substring(18)));
        return null;
    }

    static String cells(String... texts) {
        StringBuilder out = new StringBuilder("<tr>");
        for (String text : texts) out.append(tag("td", text));
        return out.append("</tr>").toString();
    }

    /** Three heading cells, then the first five fields as "type：value" cells, then label cells each with an input. */
    String recordCard(Map<String, List<String>> student) {
        StringBuilder out = new StringBuilder("<html><body><form><input type=\"hidden\" name=\"__VIEWSTATE\" value=\"card\">");
        out.append("<table>").append(cells("学籍卡片", "学年学期", "2016-2017-1"));
        List<String> fields = student == null ? List.of() : student.get("card");
        for (int i = 0; i < fields.size(); i++) {
            String[] field = fields.get(i).split("=", 2);
            if (i < 5) out.append(cells(field[0] + "：" + field[1]));
            else out.append("<tr>").append(tag("td", field[0])).append("<td><input value=\"")
                    .append(escape(field[1]).replace("\"", "&quot;")).append("\"></td></tr>");
        }
        return out.append("</table></form></body></html>").toString();
    }

    /** 14 heading cells, then a row of 8 cells (period, Monday to Sunday) per period, then a remarks row. */
    String timetable(Map<String, List<String>> student) {
        StringBuilder out = new StringBuilder("<html><body><table>");
        out.append(cells("个人课表", "学号", student == null ? "" : value(student.get("card"), "学号"), "姓名",
                student == null ? "" : value(student.get("card"), "姓名"), "学期"));
        out.append(cells("节次", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"));
        if (student != null) {
            for (String line : student.get("timetable")) {
                String[] period = line.split("=", 2);
                String[] days = Arrays.copyOf(period[1].split("\\|", -1), 7);
                String[] row = new String[8];
                row[0] = period[0];
                for (int d = 0; d < 7; d++) row[d + 1] = days[d] == null ? "" : days[d];
                out.append(cells(row));
            }
            out.append(cells("备注", "", "", "", "", "", "", ""));
        }
        return out.append("</table></body></html>").toString();
    }

    /** 15 heading cells, then 13 cells per course, then a closing count cell. */
    String grades(Map<String, List<String>> student) {
        StringBuilder out = new StringBuilder("<html><body><table>");
        out.append(cells("成绩查询", student == null ? "" : value(student.get("card"), "姓名")));
        out.append(cells("通过", "序号", "课程代码", "课程名称", "成绩", "学分", "学时", "课程性质", "学期", "考试性质", "补考成绩", "重修成绩", "备注"));
        if (student != null) {
            List<String> courses = student.get("grades");
            for (int i = 0; i < courses.size(); i++) {
                String[] c = courses.get(i).split("\\|", -1);
                out.append(cells(c[0], String.valueOf(i + 1), c[1], c[2], c[3], c[4], c[5], c[6], "2016-2017-1", "正常考试", "", "", ""));
            }
            out.append(cells("共" + courses.size() + "门课程"));
        }
        return out.append("</table></body></html>").toString();
    }
}
