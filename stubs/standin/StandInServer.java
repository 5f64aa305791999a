/*
 * Stand-in for the app's two servers, which cannot be had here: the login server (at the root) and
 * the organisation's server (under /org), both on 127.0.0.1:18088, the app's server_url setting.
 * It answers the app's requests (log-in lookup and logon, newest version, module types and modules,
 * issue states, messages by type and their read flags, module pages) from a data file (people, modules,
 * messages, issues, the newest version) and the request itself; see the README.
 * Start: java stubs/standin/StandInServer.java [data.xml]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

public class StandInServer {

    public static final int PORT = 18088;

    private final List<Map<String, String>> persons, modules, messages, issues;
    private final Map<String, String> version;
    /** person code + " " + message id of each message read while the server runs */
    private final Set<String> read = new HashSet<>();
    private final long startTime = System.currentTimeMillis();
    private HttpServer server;

    public StandInServer(String dataXml) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(dataXml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        persons = elements(root, "person");
        modules = elements(root, "module");
        messages = elements(root, "message");
        issues = elements(root, "issue");
        List<Map<String, String>> versions = elements(root, "version");
        version = versions.isEmpty() ? new HashMap<>() : versions.get(0);
    }

    public static void main(String[] args) throws Exception {
        String file = args.length > 0 ? args[0] : "stubs/data.xml";
        new StandInServer(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).start();
        System.out.println("Stand-in server on http://127.0.0.1:" + PORT + " with " + file);
    }

    /** Each element named tag as a map of its attributes. */
    private static List<Map<String, String>> elements(Element root, String tag) {
        List<Map<String, String>> list = new ArrayList<>();
        NodeList nodes = root.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            Map<String, String> map = new HashMap<>();
            for (int j = 0; j < nodes.item(i).getAttributes().getLength(); j++) {
                map.put(nodes.item(i).getAttributes().item(j).getNodeName(), nodes.item(i).getAttributes().item(j).getNodeValue());
            }
            list.add(map);
        }
        return list;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) {
            q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        String base = "http://" + ex.getLocalAddress().getAddress().getHostAddress() + ":" + ex.getLocalAddress().getPort();
        String orgUrl = base + "/org";
        String answer;
        switch (path) {
        case "/custLoginInfo": {
            Map<String, String> p = find(persons, "mobile", q.get("mobile"));
            answer = p == null ? "<CustLoginInfos/>" : "<CustLoginInfos><CustLoginInfo>" + tag("r1Person", p.get("userName"))
                    + tag("orgUrl", orgUrl) + tag("orgCode", p.get("orgCode")) + tag("orgName", p.get("orgName"))
                    + "</CustLoginInfo></CustLoginInfos>";
            break;
        }
        case "/version":
            answer = "<Version>" + tag("versionCode", version.get("versionCode")) + tag("moduleVersion", version.get("moduleVersion"))
                    + tag("moduleVersionExplain", version.get("explain")) + tag("versionAddr", base + "/download/" + version.get("file"))
                    + tag("updateDate", version.get("updateDate")) + tag("forceFlag", version.get("forceFlag")) + "</Version>";
            break;
        case "/org/logon": {
            Map<String, String> p = find(persons, "userName", q.get("userName"));
            if (p == null || !p.get("password").equals(q.get("password"))) {
                answer = "<LogonPersons>" + tag("code", "0") + tag("msg", p == null ? "用户不存在" : "密码错误") + "</LogonPersons>";
            } else {
                answer = "<LogonPersons>" + tag("code", "1") + tag("msg", "登录成功") + "<LogonPerson>";
                for (String field : Arrays.asList("personCode", "personName", "deptCode", "deptName", "orgCode", "orgName", "sex")) {
                    answer += tag(field, p.get(field));
                }
                answer += tag("sessionCode", UUID.randomUUID().toString()) + "</LogonPerson></LogonPersons>";
            }
            break;
        }
        case "/org/appModuleTypes":
            answer = "<tabAppModuleTypes>";
            for (String type : appTypes(q.get("personCode"))) {
                answer += "<tabAppModuleType>" + tag("appType", type) + "</tabAppModuleType>";
            }
            answer += "</tabAppModuleTypes>";
            break;
        case "/org/appModules":
            answer = "<TaAppModules>";
            if (appTypes(q.get("personCode")).contains(q.get("appType"))) {
                for (Map<String, String> m : modules) {
                    if (m.get("type").equals(q.get("appType"))) {
                        answer += "<TaAppModule>" + tag("appName", m.get("name")) + tag("appUrl", orgUrl + "/" + m.get("page")) + "</TaAppModule>";
                    }
                }
            }
            answer += "</TaAppModules>";
            break;
        case "/org/issueStatus": {
            Map<String, String> issue = find(issues, "id", q.get("issueId"));
            if (issue == null) {
                send(ex, 404, "text/plain", "no such issue");
                return;
            }
            answer = issue.get("status");
            break;
        }
        case "/org/msgws/getMsgByType":
            answer = "<MESSAGES>";
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (Map<String, String> m : messages) {
                String readed = read.contains(q.get("personCode") + " " + m.get("id")) ? "1" : "0";
                if (m.get("to").equals(q.get("personCode")) && m.get("type").equals(q.get("msgType")) && readed.equals(q.get("readed"))) {
                    long sent = startTime - (long) (Double.parseDouble(m.get("age")) * 86400000L);
                    answer += "<MESSAGE>" + tag("MSG_ID", m.get("id")) + tag("MSG_TITLE", m.get("title")) + tag("MSG_CONTENT", m.get("content"))
                            + tag("MSG_TYPE", m.get("type")) + tag("SEND_DATE", format.format(sent)) + tag("SEND_PERSON_NAME", m.get("sender"))
                            + tag("SEND_DEPT_NAME", m.get("senderDept")) + (m.containsKey("urlPad") ? tag("MSG_URL_PAD", m.get("urlPad")) : "") + "</MESSAGE>";
                }
            }
            answer += "</MESSAGES>";
            break;
        case "/org/msgws/updateReadStatus": {
            Map<String, String> m = find(messages, "id", q.get("msgId"));
            if (m == null || !m.get("to").equals(q.get("personCode"))) {
                answer = "fail";
            } else {
                String key = q.get("personCode") + " " + m.get("id");
                if ("1".equals(q.get("flag"))) {
                    read.add(key);
                } else {
                    read.remove(key);
                }
                answer = "success";
            }
            break;
        }
        default:
            String page = path.startsWith("/org/") ? path.substring(5) : "";
            boolean known = page.equals("mobile-test/pages-lrp/unTreatedWork.html");
            for (Map<String, String> m : modules) {
                known |= m.get("page").split("\\?")[0].equals(page);
            }
            if (known) {
                send(ex, 200, "text/html", "<html><head><meta charset=\"UTF-8\"></head><body><h3>" + esc(page) + "</h3><p>"
                        + esc(q.toString()) + "</p></body></html>");
            } else {
                send(ex, 404, "text/plain", "not found");
            }
            return;
        }
        send(ex, 200, answer.startsWith("<") ? "text/xml" : "text/plain", answer);
    }

    private List<String> appTypes(String personCode) {
        Map<String, String> p = find(persons, "personCode", personCode);
        return p == null ? new ArrayList<>() : Arrays.asList(p.get("appTypes").split(","));
    }

    private static Map<String, String> find(List<Map<String, String>> list, String key, String value) {
        for (Map<String, String> map : list) {
            if (map.get(key) != null && map.get(key).equals(value)) {
                return map;
            }
        }
        return null;
    }

    private static Map<String, String> params(String text) {
        Map<String, String> map = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int i = pair.indexOf('=');
                String name = i < 0 ? pair : pair.substring(0, i);
                map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String tag(String name, String value) {
        return "<" + name + ">" + esc(value == null ? "" : value) + "</" + name + ">";
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
