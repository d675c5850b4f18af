// Stand-in for the Bukkit API: the name, version and authors that plugin.yml gives.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A missing name or version gives the text "null" here, unlike Bukkit, which rejects it.
 */
public class PluginDescriptionFile {

    private final String name, version;
    private final List<String> authors = new ArrayList<>();

    public PluginDescriptionFile(Map<String, Object> yml) {
        name = String.valueOf(yml.get("name"));
        version = String.valueOf(yml.get("version"));
        if (yml.get("author") != null) {
            authors.add(String.valueOf(yml.get("author")));
        }
        if (yml.get("authors") instanceof List) {
            for (Object author : (List<?>) yml.get("authors")) {
                authors.add(String.valueOf(author));
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public List<String> getAuthors() {
        return authors;
    }
}
