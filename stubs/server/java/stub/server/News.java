// Part of the stand-in for the app's trading server: news lists and bodies read from stubs/server/news.json.
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class News {
    private static JsonObject data;

    /** stub.news 指定的文件，否则从当前目录或类所在目录向上找 stubs/server/news.json */
    private static synchronized JsonObject data() {
        if (data != null) return data;
        try {
            File f = new File(System.getProperty("stub.news", "stubs/server/news.json"));
            // 在 Robolectric 里类的 CodeSource 没有 location，所以先看当前目录
            File dir = f.isFile() ? null : new File(News.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            while (!f.isFile() && dir != null) {
                f = new File(dir, "stubs/server/news.json");
                dir = dir.getParentFile();
            }
            data = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            int id = 1;
            for (Map.Entry<String, JsonElement> e : data.entrySet()) {
                if (!e.getValue().isJsonArray()) continue;
                for (JsonElement item : e.getValue().getAsJsonArray()) item.getAsJsonObject().addProperty("ID", id++);
            }
        } catch (Exception e) {
            throw new Book.Err("500", "新闻数据不可用");
        }
        return data;
    }

    static List<Map<String, Object>> list(String type, int pageSize) {
        if (!data().has(type) || !data().get(type).isJsonArray()) throw new Book.Err("1", "没有该类型的资讯");
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonElement e : data().getAsJsonArray(type)) {
            if (out.size() >= pageSize) break;
            JsonObject o = e.getAsJsonObject();
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ID", o.get("ID").getAsInt());
            m.put("Title", o.get("Title").getAsString());
            m.put("SendTime", o.get("SendTime").getAsString());
            m.put("Status", 1);
            m.put("TypeName", type);
            out.add(m);
        }
        return out;
    }

    static Map<String, Object> detail(int id) {
        for (Map.Entry<String, JsonElement> e : data().entrySet()) {
            if (!e.getValue().isJsonArray()) continue;
            for (JsonElement item : e.getValue().getAsJsonArray()) {
                JsonObject o = item.getAsJsonObject();
                if (o.get("ID").getAsInt() != id) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("ID", id);
                m.put("Title", o.get("Title").getAsString());
                m.put("SendTime", o.get("SendTime").getAsString());
                m.put("Content", o.get("Content").getAsString());
                return m;
            }
        }
        throw new Book.Err("1", "资讯不存在");
    }
}
